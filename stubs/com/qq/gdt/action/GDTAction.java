// Stand-in for Tencent GDT's user-action reporter, com.qq.gdt.action.GDTAction (a downloaded jar
// with no registry coordinates). The ad service cannot be reached here, so actions are not
// reported anywhere.
package com.qq.gdt.action;

import android.content.Context;

import org.json.JSONObject;

public class GDTAction {

    public static void init(Context context, String userActionSetId, String appSecretKey) {
    }

    public static void logAction(String actionType) {
    }

    public static void logAction(String actionType, JSONObject actionParam) {
    }
}
