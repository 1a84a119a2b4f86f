/*
 * Builds a multipart/form-data POST from the inherited params and the files collected by file().
 * The body is wrapped for upload progress only when the callback is an UploadCallback. Text fields
 * are added before any file parts, so they come first in the body. Files are not read while the
 * request is built: RequestBody.create reads each file only when the body is written.
 */
package com.lanrato.riversdk.net.okhttp.plus.builder;

import android.util.Pair;

import com.lanrato.riversdk.net.okhttp.plus.OkHttpPlusClient;
import com.lanrato.riversdk.net.okhttp.plus.callback.RequestCallback;
import com.lanrato.riversdk.net.okhttp.plus.transfer.ProgressRequestBody;
import com.lanrato.riversdk.net.okhttp.plus.transfer.UploadCallback;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * multipart/form-data POST: each file as a part named pair.first, the params as text fields.
 * With an UploadCallback the bytes sent are reported through onUIProgress.
 */
public class UploadBuilder extends RequestBuilder<UploadBuilder> {

    /**
     * Parts go out in the order file() was called, and the same name may appear more than once.
     */
    private final List<Pair<String, File>> files = new ArrayList<>();

    public UploadBuilder(OkHttpPlusClient client) {
        super(client);
    }

    public UploadBuilder file(Pair<String, File> file) {
        files.add(file);
        return this;
    }

    @Override
    protected Request buildRequest(RequestCallback<?> callback) {
        Request.Builder builder = newRequestBuilder();
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                multipart.addFormDataPart(entry.getKey(), valueOf(entry.getValue()));
            }
        }
        for (Pair<String, File> file : files) {
            // The content type is guessed from the file name, for example photo.jpg becomes
            // image/jpeg. An unknown extension gives null, which falls back to
            // application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(file.second.getName());
            MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
            multipart.addFormDataPart(file.first, file.second.getName(),
                    RequestBody.create(mediaType, file.second));
        }
        RequestBody body = multipart.build();
        // A null callback (as with execute) or any other callback type sends the plain body with
        // no progress reports.
        if (callback instanceof UploadCallback) {
            body = new ProgressRequestBody(body, client, (UploadCallback<?>) callback);
        }
        return builder.url(url).post(body).build();
    }
}
