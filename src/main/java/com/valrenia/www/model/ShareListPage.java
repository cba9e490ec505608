/*
 * Holds one page of ShareItem records with an int page_mark; each ShareItem keeps ids, times,
 * names and links behind getters and setters with no checks. setResult stores the given list and
 * getResult returns that same reference, so a caller's later changes to the list show up in the
 * page.
 */
package com.valrenia.www.model;

import java.util.List;

public class ShareListPage {
	private int 			page_mark;
	private List<ShareItem>	result;

	public int getPage_mark() {
		return page_mark;
	}

	public void setPage_mark(int page_mark) {
		this.page_mark = page_mark;
	}

	public List<ShareItem> getResult() {
		return result;
	}

	public void setResult(List<ShareItem> result) {
		this.result = result;
	}

	/**
	 * Static nested, so items can be built on their own and added to any list; every numeric field
	 * is a long that is zero until set.
	 */
	public static class ShareItem {
		private long 	id;
		private long 	uid;
		private long 	did;
		private long 	item_id;
		private String 	per_face;
		private String 	tlj_name;
		/**
		 * create_time and update_time are plain longs with no unit or epoch fixed here, so the
		 * code that sets and reads them must agree on one.
		 */
		private long 	create_time;
		private long 	update_time;
		private String 	goods_title;
		private String 	image_url;
		private String 	send_url;

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public long getUid() {
			return uid;
		}

		public void setUid(long uid) {
			this.uid = uid;
		}

		public long getDid() {
			return did;
		}

		public void setDid(long did) {
			this.did = did;
		}

		public long getItem_id() {
			return item_id;
		}

		public void setItem_id(long item_id) {
			this.item_id = item_id;
		}

		public String getPer_face() {
			return per_face;
		}

		public void setPer_face(String per_face) {
			this.per_face = per_face;
		}

		public long getCreate_time() {
			return create_time;
		}

		public void setCreate_time(long create_time) {
			this.create_time = create_time;
		}

		public long getUpdate_time() {
			return update_time;
		}

		public void setUpdate_time(long update_time) {
			this.update_time = update_time;
		}

		public String getTlj_name() {
			return tlj_name;
		}

		public void setTlj_name(String tlj_name) {
			this.tlj_name = tlj_name;
		}

		public String getGoods_title() {
			return goods_title;
		}

		public void setGoods_title(String goods_title) {
			this.goods_title = goods_title;
		}

		public String getImage_url() {
			return image_url;
		}

		public void setImage_url(String image_url) {
			this.image_url = image_url;
		}

		public String getSend_url() {
			return send_url;
		}

		public void setSend_url(String send_url) {
			this.send_url = send_url;
		}
	}
}
