package com.valrenia.www.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that passes messages to a callback it holds only weakly, so a pending
 * message does not keep a closed screen alive. Messages that arrive after the callback is gone
 * are dropped.
 */
public class WeakHandler extends Handler {

    private final WeakReference<Handler.Callback> callbackRef;

    public WeakHandler(Handler.Callback callback) {
        super(Looper.getMainLooper());
        this.callbackRef = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        Handler.Callback callback = callbackRef.get();
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }
}
