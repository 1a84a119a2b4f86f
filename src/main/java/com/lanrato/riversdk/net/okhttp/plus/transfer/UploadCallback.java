package com.lanrato.riversdk.net.okhttp.plus.transfer;

import com.lanrato.riversdk.net.okhttp.plus.callback.RequestCallback;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;
import com.lanrato.riversdk.net.okhttp.plus.parser.Parser;

/**
 * Result of an upload, with the bytes sent so far reported on the main thread.
 */
public abstract class UploadCallback<T> extends RequestCallback<T> {

    public UploadCallback(Parser<T> parser) {
        super(parser);
    }

    public abstract void onUIProgress(Progress progress);
}
