package com.lanrato.riversdk.core.webveiew.update;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.SpUtils;
import com.lanrato.riversdk.core.model.PrefKeys;
import com.lanrato.riversdk.core.webveiew.model.UrlFileCache;

import java.io.File;

/**
 * Version control of the web resource list. Resources are refreshed by hash when preloaded, but
 * cached HTML pages are kept while they exist, so a new list version drops them to be fetched again.
 */
public class StaticResourceUpdater {

    private static final String TAG = "StaticResourceUpdater";

    public static final String SP_FILE = "RIVERSDK_WEB_CACHE_SP";

    /**
     * @return true when the version differs from the stored one (the stored one is then replaced)
     */
    public boolean update(Context context, int version) {
        String stored = SpUtils.get(context, SP_FILE, PrefKeys.resourceVersionKey, "");
        String current = String.valueOf(version);
        if (current.equals(stored)) {
            return false;
        }
        LogHelper.i(TAG, "resource version " + stored + " -> " + current);
        SpUtils.put(context, SP_FILE, PrefKeys.resourceVersionKey, current);
        if (stored.length() > 0) {
            File[] files = new File(UrlFileCache.getInstance().getCacheDir()).listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isFile() && f.getName().endsWith(".html")) {
                        f.delete();
                    }
                }
            }
        }
        return true;
    }
}
