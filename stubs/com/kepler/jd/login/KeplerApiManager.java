// Stand-in for JD Kepler's com.kepler.jd.login.KeplerApiManager (a downloaded AAR with no registry
// coordinates). The JD app cannot be reached here, so opening a JD page answers as when the JD app
// is not installed: the OpenAppAction is told so on the main thread.
package com.kepler.jd.login;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kepler.jd.Listener.AsyncInitListener;
import com.kepler.jd.Listener.OpenAppAction;
import com.kepler.jd.sdk.bean.KelperTask;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;
import com.kepler.jd.sdk.exception.KeplerBufferOverflowException;

import org.json.JSONException;

public class KeplerApiManager {

    /** Status given to OpenAppAction when the JD app is not installed. */
    private static final int STATUS_NO_JD_APP = 3;

    private static final KeplerApiManager WEB_VIEW_SERVICE = new KeplerApiManager();

    /** Sets the SDK up for the app's key; with no JD service here that fails at once. */
    public static void asyncInitSdk(Application application, String appKey, String appSecret, AsyncInitListener listener) {
        if (listener != null) {
            listener.onFailure();
        }
    }

    public static KeplerApiManager getWebViewService() {
        return WEB_VIEW_SERVICE;
    }

    /** Opens a JD item page by sku id; there is no JD page to open here. */
    public void openItemDetailsWebViewPage(String skuId, KeplerAttachParameter parameter) throws KeplerBufferOverflowException {
    }

    public KelperTask openJDUrlPage(String url, KeplerAttachParameter parameter, Context context,
                                    final OpenAppAction action, int timeout) throws KeplerBufferOverflowException, JSONException {
        KelperTask task = new KelperTask();
        if (action != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    action.onStatus(STATUS_NO_JD_APP);
                }
            });
        }
        return task;
    }
}
