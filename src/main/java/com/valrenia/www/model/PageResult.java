/*
 * Holds a page of GoodsDetail items with page_mark kept as a String, unlike the int page_mark in
 * ItemPage and ShareListPage.
 */
package com.valrenia.www.model;

import com.valrenia.www.home.GoodsDetail;

import java.util.List;

public class PageResult {
	private String 				page_mark;
	private List<GoodsDetail> 	data;

	
	public String getPage_mark() {
		return page_mark;
	}

	public void setPage_mark(String page_mark) {
		this.page_mark = page_mark;
	}

	public List<GoodsDetail> getData() {
		return data;
	}

	public void setData(List<GoodsDetail> data) {
		this.data = data;
	}
	
}
