/*
 * Holds a report on a did with its type and reason. toString writes those three fields as a JSON
 * string and stores it under the key data of an outer JSON object.
 */
package com.valrenia.www.model;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ReportRequest implements Serializable {
    public String did;
    public String report_type;
    public String report_reason;		//举报原因（内容）

    @Override
    public String toString() {
        Map<String, Object> obj = new HashMap<String, Object>();
        obj.put("did", did);
        obj.put("report_type", report_type);
        obj.put("report_reason", report_reason);

        JSONObject objtotal = new JSONObject();
        objtotal.put("data", new JSONObject(obj).toString());
        return new JSONObject(objtotal).toString();
    }
}
