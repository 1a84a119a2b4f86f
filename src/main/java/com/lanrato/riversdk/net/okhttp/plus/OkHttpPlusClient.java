/*
 * Wraps one OkHttpClient, built once in the constructor with fixed timeouts and optional
 * interceptors, and hands out builders that turn url and params into requests and pass them back
 * to enqueue. The calls run on OkHttp's background threads. Every success, failure and progress
 * update sent through this class is posted to the main looper through a single Handler. Downloads
 * stream the body into a file, limit progress updates to about one per 100 ms and then send a
 * final one. cancel matches request tags against the dispatcher's queued and running calls.
 */
package com.lanrato.riversdk.net.okhttp.plus;

import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.net.okhttp.plus.builder.FormBuilder;
import com.lanrato.riversdk.net.okhttp.plus.builder.UploadBuilder;
import com.lanrato.riversdk.net.okhttp.plus.callback.RequestCallback;
import com.lanrato.riversdk.net.okhttp.plus.model.HttpConfig;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;
import com.lanrato.riversdk.net.okhttp.plus.transfer.DownloadCallback;
import com.lanrato.riversdk.net.okhttp.plus.transfer.UploadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Thin client over one shared OkHttpClient: form GET/POST, multipart upload and file download.
 * Background results and progress are handed to the main thread.
 */
public class OkHttpPlusClient {

    private static final String TAG = "OkHttpPlusClient";
    /**
     * OkHttp applies the connect limit of 15 s to opening the connection, and the 30 s limit to
     * each read and each write.
     */
    private static final int CONNECT_TIMEOUT_SECONDS = 15;
    private static final int READ_WRITE_TIMEOUT_SECONDS = 30;

    private final OkHttpClient okHttpClient;
    /**
     * Bound to the main looper when the field is set, so callbacks run on the UI thread whichever
     * thread built the client.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public OkHttpPlusClient(HttpConfig config) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(READ_WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(READ_WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        // Added first, so this interceptor wraps any interceptors from config: it logs the request
        // before they change it, and its timing includes their work.
        if (config != null && config.isDebug()) {
            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    LogHelper.d(TAG, "--> " + request.method() + " " + request.url());
                    long start = System.currentTimeMillis();
                    Response response = chain.proceed(request);
                    LogHelper.d(TAG, "<-- " + response.code() + " " + request.url() + " ("
                            + (System.currentTimeMillis() - start) + "ms)");
                    return response;
                }
            });
        }
        // With a null config the client only has the timeouts and no interceptors.
        if (config != null) {
            for (Interceptor interceptor : config.getInterceptors()) {
                builder.addInterceptor(interceptor);
            }
        }
        okHttpClient = builder.build();
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public FormBuilder get() {
        return new FormBuilder(this, false);
    }

    public FormBuilder post() {
        return new FormBuilder(this, true);
    }

    public UploadBuilder upload() {
        return new UploadBuilder(this);
    }

    /**
     * Sends the request in the background; the parsed body or the failure reaches the callback
     * on the main thread. A non-2xx answer is a failure.
     */
    public <T> void enqueue(Request request, final RequestCallback<T> callback) {
        // onFailure covers network errors, timeouts and calls cancelled through cancel.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The parser is skipped for non-2xx codes: a 404 becomes a failure such as
                    // "HTTP 404 Not Found".
                    if (!response.isSuccessful()) {
                        deliverFailure(callback, new IOException("HTTP " + response.code() + " " + response.message()));
                        return;
                    }
                    final int code = response.code();
                    // Parsing runs on the background thread before anything is posted; if it
                    // throws, the catch turns this into a failure and onSuccess is never called.
                    final T data = callback.getParser().parse(response);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(code, data);
                        }
                    });
                } catch (Exception e) {
                    deliverFailure(callback, e);
                } finally {
                    // Closed on every path, so the parser must finish reading the body inside
                    // parse.
                    response.close();
                }
            }
        });
    }

    /**
     * Downloads url into the callback's target file (tagged with the url for cancel).
     */
    public Call download(String url, final DownloadCallback callback) {
        Request request;
        // Request.Builder.url throws for a malformed or null url. The failure is posted and null
        // is returned, so callers must handle a null Call.
        try {
            // Tagging with the url lets cancel(url) stop this download.
            request = new Request.Builder().url(url).tag(url).build();
        } catch (RuntimeException e) {
            deliverDownloadFailure(callback, e);
            return null;
        }
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverDownloadFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Read before the try so the catch can delete the same file.
                final File target = callback.getTargetFile();
                try {
                    if (!response.isSuccessful() || response.body() == null) {
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                    saveBody(response.body(), target, callback);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(target);
                        }
                    });
                } catch (Exception e) {
                    // Removes a partly written file. On an HTTP error it also deletes any file
                    // already at that path, because this runs before anything is written.
                    target.delete();
                    deliverDownloadFailure(callback, e);
                } finally {
                    response.close();
                }
            }
        });
        return call;
    }

    private void saveBody(ResponseBody body, File target, final DownloadCallback callback) throws IOException {
        // contentLength is -1 when the length is unknown; it is clamped to 0, which later means an
        // unknown total.
        final long total = Math.max(body.contentLength(), 0);
        long current = 0;
        // Starting at -1 makes the final check fire even for an empty body: current 0 != -1 gives
        // Progress(0, 0).
        long reported = -1;
        long lastReport = 0;
        byte[] buffer = new byte[8192];
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(target);
        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                current += read;
                long now = System.nanoTime();
                // Limits updates to at most one per 100,000,000 ns (100 ms) of System.nanoTime,
                // however small the chunks.
                if (now - lastReport >= 100_000_000L) {
                    lastReport = now;
                    reported = current;
                    postDownloadProgress(callback, new Progress(current, total));
                }
            }
            out.flush();
        } finally {
            out.close();
            in.close();
        }
        // Sends a closing update when the last chunk was not reported, or when the total is
        // unknown. With no length, 5000 bytes read gives Progress(5000, 5000), so the UI reaches
        // full progress. A known total whose last chunk was already reported is not repeated.
        if (reported != current || total == 0) {
            postDownloadProgress(callback, new Progress(current, total == 0 ? current : total));
        }
    }

    private void postDownloadProgress(final DownloadCallback callback, final Progress progress) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onUIProgress(progress);
            }
        });
    }

    private void deliverDownloadFailure(final DownloadCallback callback, final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(e);
            }
        });
    }

    /**
     * Public so RequestBuilder.enqueue can report request-building errors through the same
     * main-thread path.
     */
    public void deliverFailure(final RequestCallback<?> callback, final Throwable e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(e);
            }
        });
    }

    /**
     * Public and may be called from any thread; the update always reaches onUIProgress on the main
     * thread.
     */
    public void deliverProgress(final UploadCallback<?> callback, final Progress progress) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onUIProgress(progress);
            }
        });
    }

    /**
     * Cancels the queued and running calls whose tag equals the given one.
     */
    public void cancel(Object tag) {
        // A null tag cancels nothing, so untagged requests can't be cancelled here.
        if (tag == null) {
            return;
        }
        Dispatcher dispatcher = okHttpClient.dispatcher();
        // Calls that are waiting for a dispatcher slot are checked first, then calls already in
        // flight. Matching uses equals, so a String url tag matches an equal string.
        for (Call call : dispatcher.queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : dispatcher.runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
