/*
 * Process-wide file cache for downloaded web resources, stored flat in one directory, which is the
 * app cache dir unless overridden. find, remove and load agree on a file name built from the
 * encrypted full URL plus its last path segment, so one URL maps to one file. load reuses a file
 * whose content hash matches the entry's hash and otherwise hands off to ResourceDownloader.
 */
package com.lanrato.riversdk.core.webveiew.model;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.encrypt.EncryptUtil;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.webveiew.utils.ResourceDownloader;

import java.io.File;

/**
 * 该类为下载文件到本地的类,
 * 为避免并发情况用了synchronized和volatile
 */
public class UrlFileCache implements CacheStore<File> {

    private static final String TAG = "SDUrlCache";

    // 单例
    private volatile static UrlFileCache instance;
    private String cacheDir;

    private UrlFileCache() {
        // Requires RiverSDKApplicationProxy to hold the application before the first getInstance
        // call.
        this.cacheDir = RiverSDKApplicationProxy.getApplication().getApplicationContext().getCacheDir().getAbsolutePath();
    }

    public static UrlFileCache getInstance() {
        if (instance == null) {
            synchronized (UrlFileCache.class) {
                if (instance == null) {
                    instance = new UrlFileCache();
                }
            }
        }
        return instance;
    }

    public UrlFileCache setCacheDir(String cacheDir){
        // Empty or null values are ignored, so the previous directory stays in use; files already
        // cached in the old directory are not moved.
        if (!TextUtils.isEmpty(cacheDir)) {
            this.cacheDir = cacheDir;
        }
        return this;
    }

    /**
     * 1.如果是H5网页且文件已经存在，直接返回
     * 2.如果文件的hash与缓存记录一致，直接回调该文件
     * 3.否则进行Downloader下载对应文件
     *
     * @param context
     * @param cacheEntry
     * @param callback
     */
    @Override
    public void load(Context context, CacheEntry cacheEntry, RequestCallback<File> callback) {
        if(cacheEntry == null){
            return;
        }
        String filePath = cacheEntry.getFilePath() + File.separator + cacheEntry.getFileName();
        File file = new File(filePath);
        // An existing HTML file returns without invoking the callback at all, unlike the
        // hash-match branch below.
        if(cacheEntry.isHtml() && file.exists()){//内嵌网页，不需要下载
            LogHelper.i(TAG,"html file exists， url="+cacheEntry.getUrl());
            return;
        }
        // A null hash skips reuse and always downloads.
        if(cacheEntry.getHash() != null && cacheEntry.getHash().equals(EncryptUtil.hash(file))){
            callback.onSuccess(1, file);
            LogHelper.i(TAG,"resource file exists， url="+cacheEntry.getUrl());
            return;
        }
        ResourceDownloader.download(context, cacheEntry, callback);
    }

    /**
     * 从缓存里面查找文件
     * @param url
     * @return
     */
    @Override
    public CacheEntry find(String url) {
        if(TextUtils.isEmpty(url)){
            return null;
        }
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        if(TextUtils.isEmpty(fileName)){
            return null;
        }
        // Example: a URL ending in /img/logo.png is stored as the encrypted URL followed by
        // _logo.png; a URL ending in a slash has an empty last segment and already returned null
        // above.
        fileName = EncryptUtil.encrypt(url) + "_" + fileName;
        File file = new File(this.cacheDir);
        if(file == null || !file.exists()){
            return null;
        }
        for(File f : file.listFiles()){
            if(f.getName().equals(fileName)){
                // The hash is recomputed from the file on disk, so the entry reflects the current
                // contents rather than a stored record.
                CacheEntry entry = new CacheEntry(url, EncryptUtil.hash(f));
                entry.setFilePath(this.cacheDir);
                entry.setFileName(fileName);
                return entry;
            }
        }
        return null;
    }

    /**
     * 从缓存里面删除文件
     * @param url
     * @return
     */
    @Override
    public boolean remove(String url) {
        if(TextUtils.isEmpty(url)){
            return false;
        }
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        if(TextUtils.isEmpty(fileName)){
            return false;
        }
        fileName = EncryptUtil.encrypt(url) + "_" + fileName;
        File file = new File(this.cacheDir);
        if(file == null || !file.exists()){
            return false;
        }
        for(File f : file.listFiles()){
            if(f.getName().equals(fileName)){
                // Returns true once the name matches, whatever delete() reports.
                f.delete();
                return true;
            }
        }
        return false;
    }

    /**
     * 清除缓存
     */
    @Override
    public void clear() {
        File file = new File(this.cacheDir);
        if(file == null || !file.exists()){
            return;
        }
        for(File f : file.listFiles()){
            f.delete();
        }
    }


    public String getCacheDir() {
        return cacheDir;
    }
}
