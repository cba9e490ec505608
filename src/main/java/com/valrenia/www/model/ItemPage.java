/*
 * Holds one page of Goods with an int page_mark and a flag that starts false, all reached through
 * getters and setters.
 */
package com.valrenia.www.model;

import java.util.List;

public class ItemPage {
	private List<Goods>	data;
	private int			page_mark;
	private boolean		flag = false;

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public List<Goods> getData() {
		return data;
	}

	public void setData(List<Goods> data) {
		this.data = data;
	}

	public int getPage_mark() {
		return page_mark;
	}

	public void setPage_mark(int page_mark) {
		this.page_mark = page_mark;
	}
}
