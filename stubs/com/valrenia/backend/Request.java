/*
 * Stand-in for the app's backend: one parsed HTTP request (method, path, query, form, multipart or
 * JSON body, headers) as the handlers of the backend stand-in read it.
 */
package com.valrenia.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Request {

    /** Thrown by a handler to answer with an HTTP error (401 for a missing or unknown token). */
    public static class Fail extends RuntimeException {
        final int code;

        public Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public final String method;
    public final String path;
    public final Map<String, String> pathParams = new HashMap<>();
    public final Map<String, List<String>> query;
    public final Map<String, List<String>> form;
    public final Map<String, List<String>> headers;
    public final byte[] raw;
    /** File parts of a multipart body, by part name. */
    public final Map<String, byte[]> files = new HashMap<>();
    public final String body;
    private JSONObject json;

    Request(String method, String rawPath, String rawQuery, Map<String, List<String>> headers, byte[] raw) {
        this.method = method;
        this.path = rawPath;
        this.query = parse(rawQuery);
        this.headers = headers;
        this.raw = raw;
        this.body = new String(raw, Charset.forName("UTF-8"));
        String type = header("Content-Type");
        this.form = type != null && type.startsWith("application/x-www-form-urlencoded")
                ? parse(body) : new HashMap<String, List<String>>();
        if (type != null && type.startsWith("multipart/form-data") && type.contains("boundary=")) {
            parseMultipart(type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        }
    }

    /** Text parts of a multipart body go to form, file parts (with a filename) to files. */
    private void parseMultipart(String boundary) {
        Charset utf8 = Charset.forName("UTF-8");
        byte[] delimiter = ("--" + boundary).getBytes(utf8);
        int start = indexOf(raw, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length + 2;
            int next = indexOf(raw, delimiter, partStart);
            if (next < 0 || partStart >= raw.length) {
                break;
            }
            int headerEnd = indexOf(raw, "\r\n\r\n".getBytes(utf8), partStart);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String partHeaders = new String(raw, partStart, headerEnd - partStart, utf8);
            byte[] content = Arrays.copyOfRange(raw, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            String name = attribute(partHeaders, "name");
            if (name != null) {
                if (attribute(partHeaders, "filename") != null) {
                    files.put(name, content);
                } else {
                    List<String> values = form.get(name);
                    if (values == null) {
                        values = new ArrayList<>();
                        form.put(name, values);
                    }
                    values.add(new String(content, utf8));
                }
            }
            start = next;
        }
    }

    private static String attribute(String headers, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    public String header(String name) {
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                return e.getValue().get(0);
            }
        }
        return null;
    }

    /** The token header the app sends while a user is logged in. */
    public String token() {
        return header("token");
    }

    /** A path, query or form parameter, else a top-level field of a JSON body; null when absent. */
    public String param(String name) {
        if (pathParams.containsKey(name)) {
            return pathParams.get(name);
        }
        if (query.containsKey(name)) {
            return query.get(name).get(0);
        }
        if (form.containsKey(name)) {
            return form.get(name).get(0);
        }
        Object value = json().get(name);
        return value == null ? null : String.valueOf(value);
    }

    public String param(String name, String fallback) {
        String value = param(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    public int intParam(String name, int fallback) {
        String value = param(name);
        if (value == null || value.trim().isEmpty()) {
            return fallback;
        }
        try {
            return (int) Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Every value of a repeated query parameter (e.g. message_type_list). */
    public List<String> params(String name) {
        List<String> values = query.get(name);
        return values == null ? new ArrayList<String>() : values;
    }

    /** The body as a JSON object; an empty object when the body is not one. */
    public JSONObject json() {
        if (json == null) {
            String text = body.trim();
            json = text.startsWith("{") ? JSON.parseObject(text) : new JSONObject();
        }
        return json;
    }

    static Map<String, List<String>> parse(String text) {
        Map<String, List<String>> map = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            List<String> values = map.get(key);
            if (values == null) {
                values = new ArrayList<>();
                map.put(key, values);
            }
            values.add(value);
        }
        return map;
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }
}
