/*
 * Builds a POST whose body is one string sent with a chosen media type; the base build() calls
 * body(), which wraps content and mediaType as they are at that moment.
 */
package com.valrenia.http.builder;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/** POST with a string body of the given media type (plain text unless set). */
public class PostStringBuilder extends HttpRequestBuilder {
    private String content;
    /**
     * Defaults to the base class's text/plain UTF-8 type; BaseApplication sets application/json
     * for its JSON event posts.
     */
    private MediaType mediaType = TEXT_PLAIN;

    public PostStringBuilder() {
        super("POST");
    }

    @Override
    public PostStringBuilder url(String url) {
        super.url(url);
        return this;
    }

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    public PostStringBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    @Override
    protected RequestBody body() {
        return RequestBody.create(mediaType, content);
    }
}
