/*
 * Turns the inherited url, tag and params into one OkHttp request: either a POST with the params
 * form-encoded in the body, or a GET with them added to the url's query. The callback argument is
 * not used. Null param values are sent as empty strings. A missing or unparseable url raises
 * IllegalArgumentException.
 */
package com.lanrato.riversdk.net.okhttp.plus.builder;

import com.lanrato.riversdk.net.okhttp.plus.OkHttpPlusClient;
import com.lanrato.riversdk.net.okhttp.plus.callback.RequestCallback;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * GET with the params added to the query string, or POST with them form-encoded.
 */
public class FormBuilder extends RequestBuilder<FormBuilder> {

    private final boolean post;

    public FormBuilder(OkHttpPlusClient client, boolean post) {
        super(client);
        this.post = post;
    }

    @Override
    protected Request buildRequest(RequestCallback<?> callback) {
        Request.Builder builder = newRequestBuilder();
        if (post) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    form.add(entry.getKey(), valueOf(entry.getValue()));
                }
            }
            return builder.url(url).post(form.build()).build();
        }
        // Only the GET branch parses the url here; for POST, Request.Builder.url rejects a bad url
        // with the same exception type.
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            throw new IllegalArgumentException("malformed url: " + url);
        }
        HttpUrl.Builder query = parsed.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Appends rather than replaces, so a url with ?a=1 and a param a=2 ends up with
                // ?a=1&a=2.
                query.addQueryParameter(entry.getKey(), valueOf(entry.getValue()));
            }
        }
        return builder.url(query.build()).get().build();
    }
}
