package com.valrenia.http.builder;

import com.valrenia.http.HttpClient;
import com.valrenia.http.request.RequestCall;

import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Collects url, headers and body of one request. Used as is for get, put and delete; post and
 * postString use the subclasses, which make their own body.
 */
public class HttpRequestBuilder {
    /** Media type of a body given as a plain string. */
    static final MediaType TEXT_PLAIN = MediaType.parse("text/plain;charset=utf-8");

    private final String method;
    private String url;
    private final Headers.Builder headers = new Headers.Builder();
    private RequestBody requestBody;

    public HttpRequestBuilder(String method) {
        this.method = method;
    }

    public HttpRequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    /** Sets each header, replacing an earlier value of the same name. */
    public HttpRequestBuilder headers(Map<String, String> headers) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            this.headers.set(entry.getKey(), entry.getValue());
        }
        return this;
    }

    public HttpRequestBuilder addHeader(String name, String value) {
        headers.add(name, value);
        return this;
    }

    public HttpRequestBuilder requestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    public HttpRequestBuilder requestBody(String content) {
        return requestBody(RequestBody.create(TEXT_PLAIN, content));
    }

    protected RequestBody body() {
        return requestBody;
    }

    public RequestCall build() {
        Request request = new Request.Builder()
                .url(HttpClient.backendUrl(url))
                .headers(headers.build())
                .method(method, body())
                .build();
        return new RequestCall(request);
    }
}
