package com.valrenia.www.html;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;

/**
 * Turns the HTML snippets of a goods description into styled text. Links become {@link LinkSpan}s:
 * still URLSpans, and their toString() gives the link address, which the detail page's touch
 * handlers hand to DeepLinkRouter.
 */
public class HtmlParser {

    public static Spanned fromHtml(String html) {
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html));
        URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            int flags = text.getSpanFlags(span);
            text.removeSpan(span);
            text.setSpan(new LinkSpan(span.getURL()), start, end, flags);
        }
        return text;
    }

    public static class LinkSpan extends URLSpan {
        public LinkSpan(String url) {
            super(url);
        }

        @Override
        public String toString() {
            return getURL();
        }
    }
}
