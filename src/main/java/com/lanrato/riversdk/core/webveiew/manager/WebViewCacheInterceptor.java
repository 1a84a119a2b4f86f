/*
 * Decides for each request whether a WebView resource comes from local storage, and schedules a
 * download when it does not. interceptRequest first runs shouldIntercept. URLs on the HTML list
 * are served from an ".html" file in the cache directory. Other URLs are looked up first in
 * bundled assets, when an assets directory is set, and then in the file cache through
 * DefaultCacheStrategy. On a miss it starts a background download through PreloadManager and
 * returns null, so WebView loads from the network. The constructor creates the cache directory and
 * configures UrlFileCache and AssetCacheManager from the Builder's settings.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.lanrato.riversdk.common.encrypt.EncryptUtil;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.webveiew.config.CacheExtensionConfig;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.core.webveiew.model.UrlFileCache;
import com.lanrato.riversdk.core.webveiew.utils.CacheFileReader;
import com.lanrato.riversdk.core.webveiew.utils.DebugLogger;
import com.lanrato.riversdk.core.webveiew.utils.LoadTimeTracker;
import com.lanrato.riversdk.core.webveiew.utils.MimeTypes;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class WebViewCacheInterceptor implements CacheInterceptor {

    public static final String TAG = WebViewCacheInterceptor.class.getSimpleName();

    protected Context mContext;
    protected String mCachePath;
    protected String mAssetsDir;
    /**
     * Extension rules: isExcluded and isCacheable decide which suffixes are cached.
     */
    protected CacheExtensionConfig mCacheExtensionConfig;
    /**
     * Optional; when it is set, any url it rejects is never intercepted.
     */
    protected WebResourceFilter mWebResourceFilter;
    /**
     * Once closeIntercept sets it to true, shouldIntercept returns false for every url; no method
     * here sets it back.
     */
    protected boolean mCloseIntercept;

    /**
     * html 列表
     */
    private List<String> mHtmlList = new ArrayList<>();

    /**
     * Requires a cache path, because new File(null) throws, so a Builder without setCachePath
     * fails here.
     */
    public WebViewCacheInterceptor(Builder builder) {
        this.mCachePath = builder.cachePath;
        this.mCacheExtensionConfig = builder.cacheExtensionConfig;
        this.mAssetsDir = builder.assetsDir;
        this.mContext = builder.context;
        this.mWebResourceFilter = builder.webResourceFilter;

        // 创建缓存目录
        File file = new File(this.mCachePath);
        // mkdirs also creates any missing parent directories.
        if (null != file && !file.exists()) {
            file.mkdirs();
        }

        // 初始化一些缓存相关的配置
        UrlFileCache.getInstance()
                .setCacheDir(this.mCachePath);

        // 是否启用assets下本地资源的加载
        if (isEnableAssets()) {
            // AssetCacheManager is a singleton, so building a second interceptor with assets
            // re-initialises it and replaces its patterns.
            AssetCacheManager.getInstance()
                    .init(this.mContext)
                    .setRootDir(this.mAssetsDir);
        }


    }

    /**
     * An empty string still counts as enabled; only null turns asset loading off.
     */
    private boolean isEnableAssets() {
        return null != this.mAssetsDir;
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        // Uses only the url; the request's method and headers are ignored.
        return interceptRequest(request.getUrl().toString());
    }

    @Override
    public WebResourceResponse interceptRequest(String url) {
        // Start time for the elapsed-time log on a cache hit.
        long startTime = System.currentTimeMillis();

        // 缓存拦截器的开关控制
        if (!shouldIntercept(url)) {
            DebugLogger.logDebug("no interceptRequest url=" + url);
            LoadTimeTracker.logTimestamp("no interceptRequest:" + url);
            return null;
        }

        // 针对 html
        if (isTargetHtml(url)) {
            DebugLogger.logDebug("intercept html url=" + url);

            String htmlUrl = url.substring(0, url.indexOf("?"));
            // Uses the same file name rule as downloadHtml and PreloadManager, so a file they
            // store is found here.
            String fileName = EncryptUtil.encrypt(htmlUrl) + ".html";

            CacheEntry cacheEntry = new CacheEntry(htmlUrl);
            cacheEntry.setFileName(fileName);
            cacheEntry.setFilePath(UrlFileCache.getInstance().getCacheDir());

            InputStream inputStream = CacheFileReader.read(cacheEntry);
            // Miss: the download runs in the background, and this request still goes to the
            // network.
            if (null == inputStream) {
                DebugLogger.logDebug("interceptRequest by net，url=" + url);
                downloadHtml(htmlUrl);
                return null;
            }

            DebugLogger.logDebug("interceptRequest by SD Cache，url=" + url);

            // HTML from the cache is always served as text/html with utf-8.
            WebResourceResponse response = new WebResourceResponse("text/html", "utf-8", inputStream);

            LoadTimeTracker.logElapsed("加载html缓存花费：", startTime);

            return response;
        }


        // The MIME type comes from the url and is used for both asset and file-cache responses.
        String mime = MimeTypes.getMimeType(url);

        // 启用本地assets资源的加载
        if (isEnableAssets()) {
            // Assets take priority over the file cache.
            InputStream inputStream = AssetCacheManager.getInstance().findAsset(url);
            if (null != inputStream) {
                DebugLogger.logDebug("interceptRequest by Assets，url=" + url);
                // interceptRequest by assets
                return new WebResourceResponse(mime, "", inputStream);
            }

        }

        // 查找已缓存的资源文件
        CacheEntry cacheEntry = DefaultCacheStrategy.getInstance().getResource(mContext, url);

        // Reads the cached file for the entry found by url; no stream means a cache miss.
        InputStream inputStream = CacheFileReader.read(cacheEntry);
        if (null == inputStream) {
            DebugLogger.logDebug("interceptRequest by net，url=" + url);

            // ----- 加载网络资源 -----
            downloadResource(url);
            // Null makes WebView fetch the url itself while downloadResource fills the cache.
            return null;
        }

        DebugLogger.logDebug("interceptRequest by SD Cache，url=" + url);

        // Static resources are served with an empty encoding string.
        WebResourceResponse response = new WebResourceResponse(mime, "", inputStream);
        LoadTimeTracker.logElapsed("加载静态资源缓存花费：", startTime);
        return response;

    }

    /**
     * Checks run in this order: empty or non-http url, the closed switch, the filter, the HTML
     * list, then the extension. A url on the HTML list is intercepted even when it has no
     * cacheable extension.
     */
    @Override
    public boolean shouldIntercept(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        // The "http" prefix covers https too; "file:" and "data:" urls go straight to WebView.
        if (!url.startsWith("http")) {
            return false;
        }

        // 主动关闭缓存拦截
        if (mCloseIntercept) {
            return false;
        }

        // 是否是拦截过滤
        if (null != mWebResourceFilter
                && !mWebResourceFilter.accept(url)) {
            return false;
        }

        // html 允许拦截缓存
        if (isTargetHtml(url)) {
            return true;
        }

        String suffix = MimeTypes.getFileExtension(url);
        // Urls without an extension are not intercepted.
        if (TextUtils.isEmpty(suffix)) {
            return false;
        }

        // Exclusion is checked before the whitelist, so an extension on both lists is not cached.
        if (mCacheExtensionConfig.isExcluded(suffix)) {
            return false;
        }

        // 是否需要允许缓存
        if (!mCacheExtensionConfig.isCacheable(suffix)) {
            return false;
        }

        return true;
    }

    @Override
    public boolean shouldPreload(String url) {
        // Only the whitelist is checked; unlike shouldIntercept, the exclusions, the filter and
        // the closed switch play no part.
        String suffix = MimeTypes.getFileExtension(url);

        // 只有是缓存白名单中的资源，才需要预加载
        if (!mCacheExtensionConfig.isCacheable(suffix)) {
            return false;
        }

        return true;
    }

    @Override
    public void setHtmlList(List<String> htmlList) {
        // Replaces the list by reference; entries must be urls without a query string for
        // isTargetHtml to match them.
        this.mHtmlList = htmlList;
    }

    @Override
    public void closeIntercept() {
        // No method here opens interception again.
        this.mCloseIntercept = true;
    }

    /**
     * 降级处理，下载资源
     */
    private void downloadResource(final String url) {
        // Builds the same file name that PreloadManager.preload uses for non-html entries, and
        // queues the entry without a hash.
        LogHelper.i(TAG, "fallback downloadResource url=" + url);

        CacheEntry cacheEntry = new CacheEntry(url);
        String dir = UrlFileCache.getInstance().getCacheDir();
        String fileName = EncryptUtil.encrypt(url) + "_" + url.substring(url.lastIndexOf("/") + 1);
        cacheEntry.setFilePath(dir);
        cacheEntry.setFileName(fileName);

        PreloadManager.getInstance()
                .enqueue(mContext, cacheEntry);
    }

    /**
     * 降级处理，加载html
     */
    private void downloadHtml(final String url) {
        LogHelper.i(TAG, "fallback downloadHtml url=" + url);

        // Flags the entry as html and gives it the ".html" name that interceptRequest reads back.
        CacheEntry cacheEntry = new CacheEntry(url);

        String dir = UrlFileCache.getInstance().getCacheDir();
        String fileName = EncryptUtil.encrypt(url) + ".html";
        cacheEntry.setHtml(true);
        cacheEntry.setFilePath(dir);
        cacheEntry.setFileName(fileName);

        PreloadManager.getInstance()
                .enqueue(mContext, cacheEntry);
    }

    private boolean isTargetHtml(String url) {
        int index = url.indexOf("?");
        String urlWithoutQuery = "";
        if (index >= 0) {
            urlWithoutQuery = url.substring(0, index);
        }

        if (!TextUtils.isEmpty(urlWithoutQuery)
                && mHtmlList.contains(urlWithoutQuery)) {
            return true;
        }
        return false;
    }

    /**
     * Collects settings for the interceptor; build always returns a
     * DefaultWebViewCacheInterceptor.
     */
    public static class Builder {
        private Context context;

        /**
         * 白名单
         */
        private CacheExtensionConfig cacheExtensionConfig;
        private WebResourceFilter webResourceFilter;

        /**
         * 根目录
         */
        private String assetsDir;

        /**
         * 缓存文件的存放目录
         */
        private String cachePath;

        /**
         * 是否是Debug模式
         */
        private boolean debug = true;


        /**
         * Starts with a default CacheExtensionConfig; cachePath and assetsDir stay null until they
         * are set.
         */
        public Builder(Context context) {
            this.context = context;
            this.cacheExtensionConfig = new CacheExtensionConfig();
        }

        public Builder setCachePath(String cachePath) {
            this.cachePath = cachePath;
            return this;
        }

        public Builder setCacheExtensionConfig(CacheExtensionConfig config) {
            this.cacheExtensionConfig = config;
            return this;
        }

        /**
         * 设置自定义assets下的本地资源目录，
         * 若不设置，则不启用本地assets资源的加载
         * @param dir assets下的根目录
         */
        public Builder setAssetDir(String dir) {
            this.assetsDir = dir;
            return this;
        }


        public Builder setWebResourceFilter(WebResourceFilter filter) {
            this.webResourceFilter = filter;
            return this;
        }

        /**
         * Controls DebugLogger output, which is on by default.
         */
        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public WebViewCacheInterceptor build() {
            // The static DebugLogger switch is set at build time, before the interceptor's
            // constructor runs.
            DebugLogger.setEnabled(debug);
            return new DefaultWebViewCacheInterceptor(this);
        }
    }
}
