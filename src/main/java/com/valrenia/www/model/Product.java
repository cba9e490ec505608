/*
 * Holds one product's public fields and turns them into a JSON string. Its single key, data, maps
 * to a second JSON string of the fields, so readers must parse twice.
 */
package com.valrenia.www.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Product implements Serializable {
	public String		id;
	public String		title;
	public String		mall;
	public int			price;
	public int			burst_num;
	public String		url;
	/**
	 * images starts as an empty list, and toString calls its size, so setting it to null makes
	 * toString throw.
	 */
	public List<String> images = new ArrayList<String>();
	public String		rec_desc = "";
	public String		editor_rec_desc = "";
	public String		image_url;
	public String		order_image;
	public int			category_id;
	public String		chinese_brand_name;

	@Override
	public String toString() {
		JSONArray imgarray = new JSONArray();
		JSONArray labelarray = new JSONArray();
		int imageCount = images.size();
		for (int i = 0; i < imageCount; i++) {
			imgarray.add(images.get(i));
		}

		Map<String, Object> obj = new HashMap<String, Object>();
		obj.put("id", id);
		obj.put("title", title);
		obj.put("mall", mall);
		obj.put("price", price);
		obj.put("burst_num", burst_num);
		obj.put("url", url);
		obj.put("rec_desc", rec_desc);
		obj.put("editor_rec_desc", editor_rec_desc);
		obj.put("image_url", image_url);
		obj.put("images", imgarray);
		obj.put("order_image", order_image);
		obj.put("category_id", category_id);
		obj.put("chinese_brand_name", chinese_brand_name);


		JSONObject objtotal = new JSONObject();
		// The inner object is stored as a string, not nested, so the output looks like
		// {"data":"{\"id\":...}"} with the inner quotes escaped.
		objtotal.put("data", new JSONObject(obj).toString());
		return new JSONObject(objtotal).toString();
	}
}
