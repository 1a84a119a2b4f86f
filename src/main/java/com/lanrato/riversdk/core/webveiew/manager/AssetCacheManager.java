/*
 * Serves bundled asset files for request URLs that match them. setRootDir walks the asset tree
 * under a root directory and stores one end-anchored regex for each leaf file, with the path taken
 * relative to that root. findAsset tests a URL against those patterns and opens the matching
 * asset. The singleton must get init before setRootDir, because the walk uses the context and
 * fills the set that init creates.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.regex.Pattern;

public class AssetCacheManager {

    private static final String TAG = AssetCacheManager.class.getSimpleName();

    /**
     * Set by init; collectAssetPaths and openAsset both use it, so they must run after init.
     */
    private Context context;

    /**
     * Holds one pattern per leaf asset; for example, the asset "web/js/app.js" under root "web"
     * gives "js/app.js$". It is null until init runs.
     */
    private HashSet<Pattern> assetPatterns;
    private String assetDir = "";

    private AssetCacheManager() {

    }

    private static volatile AssetCacheManager instance;

    /**
     * Double-checked locking on the volatile field gives one shared instance.
     */
    public static AssetCacheManager getInstance() {
        if (null == instance) {
            synchronized (AssetCacheManager.class) {
                if (null == instance) {
                    instance = new AssetCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * Creates a new pattern set, so a second call drops every pattern collected before it.
     */
    public AssetCacheManager init(Context context) {
        this.context = context;
        this.assetPatterns = new HashSet<>();
        return this;
    }

    /**
     * Runs the whole asset walk right away and returns this for chaining.
     */
    public AssetCacheManager setRootDir(String dir) {
        this.assetDir = dir;
        return collectAssetPaths(this.assetDir);
    }

    /**
     * Returns the asset for the first pattern found at the end of the url. Because the set is a
     * HashSet, which match wins when several apply is not fixed. Returns null when nothing matches
     * or when init was never called.
     */
    public InputStream findAsset(String url) {
        if (null != assetPatterns) {
            for (Pattern pattern : assetPatterns) {
                // 找到匹配到的正则，直接返回assets下的本地资源路径
                if (pattern.matcher(url).find()) {

                    String assetPath = "";

                    if (TextUtils.isEmpty(this.assetDir)) {
                        // With no root set, the pattern text is already the asset path.
                        assetPath = pattern.pattern();
                    } else {
                        assetPath = this.assetDir + File.separator + pattern.pattern();
                    }

                    // 丢弃正则的`$`
                    int last = assetPath.length() - 1;
                    // Drops the trailing "$"; for example, pattern "js/app.js$" under root "web"
                    // becomes "web/js/app.js".
                    assetPath = assetPath.substring(0, last);

                    // May be null if the asset cannot be opened.
                    return openAsset(assetPath);
                }
            }
        }
        return null;
    }

    /**
     * Recursive walk: an entry whose own list is empty is taken as a file, and any other entry as
     * a directory to descend into.
     */
    private AssetCacheManager collectAssetPaths(String dir) {
        try {
            // 列出所有子项
            String[] files = context.getAssets().list(dir);
            for (String file : files) {
                // aa/bb/asset/url1 或者 aa/bb/asset
                String current = dir + File.separator + file;

                // 当前路径下的子项
                String[] subs = context.getAssets().list(current);

                // 最底层
                if (0 == subs.length) {
                    if (!TextUtils.isEmpty(this.assetDir)) {
                        // Strips the root prefix so the pattern matches the path as it appears at
                        // the end of a url.
                        current = current.replace(this.assetDir + File.separator, "");
                        LogHelper.i(TAG, "sub Dir=" + current);
                    }
                    this.assetPatterns.add(Pattern.compile(current + "$"));
                } else {
                    collectAssetPaths(current);
                }
            }

        } catch (IOException e) {
            // An I/O failure ends the walk at this level; patterns gathered so far are kept.
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Returns null when the asset cannot be opened; the caller owns the stream and must close it.
     */
    public InputStream openAsset(String path) {
        InputStream is = null;
        try {
            is = context.getAssets().open(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return is;
    }

}
