// Stand-in for the old (4.x) Weibo share SDK's com.sina.weibo.sdk.WbSdk (that API is not served by
// any registry; the served 11.x is another API). Weibo cannot be reached from here, so there is
// nothing to set up.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {

    public static void install(Context context, AuthInfo authInfo) {
    }
}
