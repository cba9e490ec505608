/*
 * Holds a list of HotWord entries, each pairing a hot_words string with a track_info string, read
 * and set through getters and setters.
 */
package com.valrenia.www.model;

import java.util.List;

/**
 * 热搜词
 */
public class SearchResult {
	private List<HotWord> result;

	public List<HotWord> getResult() {
		return result;
	}

	public void setResult(List<HotWord> result) {
		this.result = result;
	}

	/**
	 * Declared static, so a HotWord can be created without a SearchResult instance.
	 */
	public static class HotWord {
		private String 	hot_words;
		private String	track_info;

		public String getHot_words() {
			return hot_words;
		}

		public void setHot_words(String hot_words) {
			this.hot_words = hot_words;
		}

		public String getTrack_info() {
			return track_info;
		}

		public void setTrack_info(String track_info) {
			this.track_info = track_info;
		}
	}
}
