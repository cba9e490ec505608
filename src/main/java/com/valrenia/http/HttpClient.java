package com.valrenia.http;

import com.valrenia.http.builder.HttpRequestBuilder;
import com.valrenia.http.builder.PostRequestBuilder;
import com.valrenia.http.builder.PostStringBuilder;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Entry point of the app's HTTP wrapper: one builder per HTTP verb; a built request runs on
 * OkHttp and answers on the main thread (see RequestCall).
 */
public class HttpClient {
    /**
     * Base URL of the backend (system property "valrenia.backend", e.g. http://127.0.0.1:8123),
     * read once at start. When set, every request to a host ending in ".example" (the hosts the
     * code names all stand for one backend) goes to this scheme, host and port instead; path and
     * query stay. When unset, URLs stay as written.
     */
    private static final HttpUrl BACKEND;

    static {
        String backend = System.getProperty("valrenia.backend");
        BACKEND = backend == null ? null : HttpUrl.get(backend);
    }

    private static final OkHttpClient OK_HTTP_CLIENT = new OkHttpClient();

    public static OkHttpClient getOkHttpClient() {
        return OK_HTTP_CLIENT;
    }

    public static HttpUrl backendUrl(String url) {
        HttpUrl httpUrl = HttpUrl.get(url);
        if (BACKEND == null || !httpUrl.host().endsWith(".example")) {
            return httpUrl;
        }
        return httpUrl.newBuilder()
                .scheme(BACKEND.scheme())
                .host(BACKEND.host())
                .port(BACKEND.port())
                .build();
    }

    public static HttpRequestBuilder get() {
        return new HttpRequestBuilder("GET");
    }

    public static PostRequestBuilder post() {
        return new PostRequestBuilder();
    }

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    public static HttpRequestBuilder put() {
        return new HttpRequestBuilder("PUT");
    }

    public static HttpRequestBuilder delete() {
        return new HttpRequestBuilder("DELETE");
    }
}
