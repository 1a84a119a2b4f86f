/*
 * Wraps a request body and reports upload progress as bytes go out. writeTo sends the wrapped body
 * through a counting sink that adds up each write, and a fresh ProgressThrottle per write decides
 * which counts reach client.deliverProgress for the UploadCallback. Content type and length come
 * straight from the wrapped body.
 */
package com.lanrato.riversdk.net.okhttp.plus.transfer;

import com.lanrato.riversdk.net.okhttp.plus.OkHttpPlusClient;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Wraps a request body and reports the bytes written to the callback's onUIProgress.
 */
public class ProgressRequestBody extends RequestBody {

    private final RequestBody delegate;
    private final OkHttpPlusClient client;
    private final UploadCallback<?> callback;

    public ProgressRequestBody(RequestBody delegate, OkHttpPlusClient client, UploadCallback<?> callback) {
        this.delegate = delegate;
        this.client = client;
        this.callback = callback;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // An unknown length (a negative contentLength) becomes 0, which Progress reads as unknown,
        // and which also turns off the throttle's final-report rule.
        final long total = Math.max(contentLength(), 0);
        final ProgressThrottle throttle = new ProgressThrottle(total);
        // The counting sink is buffered, so the wrapped body's small writes reach it in batches
        // rather than byte by byte.
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            private long written;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                // Bytes are counted only after the forward succeeds, so a failed write is never
                // reported as sent.
                super.write(source, byteCount);
                written += byteCount;
                if (throttle.shouldReport(written)) {
                    client.deliverProgress(callback, new Progress(written, total));
                }
            }
        });
        delegate.writeTo(counting);
        // Without this flush, bytes still held in the counting buffer would never reach the real
        // sink and the last count would not be reported.
        counting.flush();
    }

    /**
     * Lets a report through at most every 100 ms, and always the last one.
     */
    static final class ProgressThrottle {
        private static final long INTERVAL_NANOS = 100_000_000L;
        private final long total;
        private long lastReport;

        ProgressThrottle(long total) {
            this.total = total;
        }

        boolean shouldReport(long current) {
            long now = System.nanoTime();
            // With total 1000, a write that brings current to 1000 reports even 20 ms after the
            // last one; the first call reports because lastReport is still 0.
            if ((total > 0 && current >= total) || lastReport == 0 || now - lastReport >= INTERVAL_NANOS) {
                lastReport = now;
                return true;
            }
            return false;
        }
    }
}
