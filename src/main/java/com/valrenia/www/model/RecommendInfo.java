/*
 * Holds recommendation text, a url and an image list, and renders them as one flat JSON object
 * string with the keys rec_desc, editor_rec_desc, url and images.
 */
package com.valrenia.www.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class RecommendInfo {
    public  List<String> images = new ArrayList<String>();
    public  String rec_desc;
    public  String url;
    public  String editor_rec_desc;

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        JSONArray imgarray = new JSONArray();
        int count = images.size();
        // Images are copied into the JSONArray in list order; a null images list makes toString
        // throw.
        for (int i = 0; i < count; i++) {
            imgarray.add(images.get(i));
        }
        json.put("rec_desc", rec_desc);
        json.put("editor_rec_desc", editor_rec_desc);
        json.put("url", url);
        json.put("images", imgarray);

        return json.toString();
    }
}
