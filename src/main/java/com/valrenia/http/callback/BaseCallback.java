package com.valrenia.http.callback;

import okhttp3.Call;

/** Answer of a request, called on the main thread. */
public abstract class BaseCallback {
    /** Called for a failed connection or a non-2xx answer (its code is in the message). */
    public abstract void onError(Call call, Exception e, int id);

    /** Called with the body of a 2xx answer. */
    public abstract void onResponse(String response, int id);
}
