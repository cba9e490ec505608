/*
 * Builds a POST with a URL-encoded form body; the base build() calls body(), which turns the
 * params collected so far into the form.
 */
package com.valrenia.http.builder;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/** POST with a form body (application/x-www-form-urlencoded); no params send an empty form. */
public class PostRequestBuilder extends HttpRequestBuilder {
    /**
     * Insertion-ordered, so form fields go out in the order they were added; a repeated key keeps
     * its first place but takes the last value.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    public PostRequestBuilder() {
        super("POST");
    }

    /**
     * Returns this subclass so params calls can follow url in one chain.
     */
    @Override
    public PostRequestBuilder url(String url) {
        super.url(url);
        return this;
    }

    public PostRequestBuilder params(Map<String, String> params) {
        this.params.putAll(params);
        return this;
    }

    public PostRequestBuilder addParams(String key, String value) {
        params.put(key, value);
        return this;
    }

    @Override
    protected RequestBody body() {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            form.add(entry.getKey(), entry.getValue());
        }
        return form.build();
    }
}
