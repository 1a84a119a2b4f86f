package com.lanrato.riversdk.net.okhttp.plus.transfer;

import com.lanrato.riversdk.net.okhttp.plus.model.Progress;

import java.io.File;

/**
 * Result of a download into saveDir/destFileName. All three callbacks run on the main thread.
 */
public abstract class DownloadCallback {

    private final String saveDir;
    private final String destFileName;

    public DownloadCallback(String saveDir, String destFileName) {
        this.saveDir = saveDir;
        this.destFileName = destFileName;
    }

    public File getTargetFile() {
        return new File(saveDir, destFileName);
    }

    public abstract void onSuccess(File file);

    public abstract void onFailure(Exception e);

    public abstract void onUIProgress(Progress progress);
}
