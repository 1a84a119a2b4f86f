/*
 * Fetches an entry synchronously with the shared OkHttp client and reports through the callback on
 * the calling thread: onFailure for an HTTP error, onSuccess with the final file, or onError for
 * any exception.
 */
package com.lanrato.riversdk.core.webveiew.utils;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.net.NetRequestManager;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a cache entry on the calling thread. The body goes to a temp file outside the cache
 * directory first and is renamed into place, so a half-written file is never served and two
 * downloads of one URL just replace each other.
 */
public class ResourceDownloader {

    private static final String TAG = "ResourceDownloader";

    public static void download(Context context, CacheEntry cacheEntry, RequestCallback<File> callback) {
        // The entry's filePath and fileName must already be set; the final location is fixed
        // before any network work.
        File target = new File(cacheEntry.getFilePath(), cacheEntry.getFileName());
        File tmpDir = new File(context.getCacheDir(), "web_download_tmp");
        tmpDir.mkdirs();
        File tmp = null;
        Response response = null;
        try {
            Request request = new Request.Builder().url(cacheEntry.getUrl()).get().build();
            response = NetRequestManager.getInstance().getOkHttpClient().newCall(request).execute();
            ResponseBody body = response.body();
            // A non-2xx status or a missing body ends here with the HTTP code; no temp file exists
            // yet, and the finally block still closes the response.
            if (!response.isSuccessful() || body == null) {
                callback.onFailure(response.code(), "download failed, http " + response.code());
                return;
            }
            // Each call gets a unique temp name, so parallel downloads of the same URL never write
            // into one file.
            tmp = File.createTempFile("res", ".tmp", tmpDir);
            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // Closed before the rename so every byte is flushed into the temp file first.
                out.close();
            }
            target.getParentFile().mkdirs();
            // A failed rename becomes an exception, so the catch below deletes the temp file and
            // reports onError.
            if (!tmp.renameTo(target)) {
                throw new IOException("rename failed: " + target);
            }
            LogHelper.i(TAG, "downloaded " + cacheEntry.getUrl() + " -> " + target);
            callback.onSuccess(1, target);
        } catch (Exception e) {
            LogHelper.w(TAG, "download error url=" + cacheEntry.getUrl() + " " + e);
            if (tmp != null) {
                tmp.delete();
            }
            // Code 0 marks an exception; String.valueOf gives "null" when the exception has no
            // message.
            callback.onError(0, String.valueOf(e.getMessage()));
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }
}
