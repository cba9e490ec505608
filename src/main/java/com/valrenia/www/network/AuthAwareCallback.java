/*
 * Reacts to HTTP call outcomes. On an error whose message mentions 401, it resets the stored user
 * and brings MainActivity forward unless it is already current. On success, it prints the response
 * body to the log as JSON.
 */
package com.valrenia.www.network;

import android.app.Activity;
import android.content.Intent;

import okhttp3.Call;

import com.orhanobut.logger.Logger;
import com.valrenia.http.callback.BaseCallback;
import com.valrenia.www.BaseApplication;
import com.valrenia.www.activity.MainActivity;
import com.valrenia.www.util.AppManager;
import com.valrenia.www.util.PrefsStore;

public class AuthAwareCallback extends BaseCallback{
    @Override
    public void onError(Call call, Exception e, int id) {
        // Only the message text is checked, so any exception whose message contains the substring
        // 401 takes this path; errors with no message, or without that substring, get no handling.
        if (e.getMessage() != null && e.getMessage().contains("401")) {
            PrefsStore.setmUser(BaseApplication.getInstance(), "");
            gotoMainActivity();
        }
    }

    @Override
    public void onResponse(String response, int id) {
        logRequest(response);
    }


    private void logRequest(String response) {
        try {
            // Any exception raised while formatting the text, for example a body that is not JSON,
            // is swallowed so logging never breaks the success path.
            Logger.json(response);
        } catch (Exception e) {

        }
    }

    private void gotoMainActivity() {
        Activity currentActivity = AppManager.getAppManager().currentActivity();
        // Skips the launch when MainActivity is already on top, so a second instance is not
        // stacked.
        if (currentActivity != null && currentActivity instanceof MainActivity) {
            return;
        }
        Intent intent = new Intent(BaseApplication.getInstance(), MainActivity.class);
        // The application context is not an Activity, so Android requires FLAG_ACTIVITY_NEW_TASK
        // to start an activity from it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApplication.getInstance().startActivity(intent);
    }
}
