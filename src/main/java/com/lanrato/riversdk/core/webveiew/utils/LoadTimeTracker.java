/*
 * Singleton that records timestamps for successive WebView loading stages and logs the gap between
 * each stage and the one before it. The differences assume this order of calls: markWebViewInit,
 * markFirstLoad, markLogin, markPageStartLoad, markPageFinish. Each difference reads the
 * previously stored field, which stays 0 if its mark was never called. getBlankScreenTime and
 * getInteractiveTime measure from the init mark without storing anything, and the static helpers
 * log wall-clock times on their own.
 */
package com.lanrato.riversdk.core.webveiew.utils;

import com.lanrato.riversdk.common.log.LogHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 网页加载的时间记录类
 */
public class LoadTimeTracker {

    public static final String TAG = LoadTimeTracker.class.getSimpleName();

    private static volatile LoadTimeTracker instance;

    private LoadTimeTracker(){}

    public static LoadTimeTracker getInstance(){
        if(instance == null){
            synchronized (LoadTimeTracker.class){
                if(instance == null){
                    instance = new LoadTimeTracker();
                }
            }
        }
        return instance;
    }

    // 日志开关，默认开启
    private boolean enabled = true;

    /**
     * 开始初始化WebView的时间
     */
    private long webViewInitTime;
    /**
     * 开始请求链接的时间
     */
    private long firstLoadTime;
    /**
     * 登录完成的时间
     */
    private long loginTime;
    /**
     * 开始加载页面的时间
     */
    private long pageStartLoadTime;
    /**
     * 页面加载完成的时间
     */
    private long pageFinishTime;

    /**
     * 开始初始化WebView的时间
     */
    public void markWebViewInit(long webViewInitTime) {
        this.webViewInitTime = webViewInitTime;
        if(enabled) LogHelper.i(TAG, "setWebStartInitTime---webview开始初始化的时间---" + formatTime(webViewInitTime));
    }

    /**
     * 开始请求链接的时间
     */
    public void markFirstLoad(String url, long firstLoadTime) {
        this.firstLoadTime = firstLoadTime;
        // Example: init marked at 1000 and first load at 1350 gives 350ms; without a prior init
        // mark, the result equals the raw timestamp.
        long timeCost = this.firstLoadTime - webViewInitTime;
        if(enabled) {
            LogHelper.i(TAG, "getFirstLoadTimeDiff---加载的url---" + url);
            LogHelper.i(TAG, "getFirstLoadTimeDiff---webview初始化到http请求开始时长---" + timeCost + "ms");
        }
    }

    /**
     * 登录完成的时间
     */
    public void markLogin(long loginTime) {
        this.loginTime = loginTime;
        long timeCost = this.loginTime - firstLoadTime;
        if(enabled) LogHelper.i(TAG, "getLoginTimeDiff---登录跳转需要的时长---" + timeCost + "ms");
    }

    /**
     * 开始加载URL的时间
     */
    public void markPageStartLoad(String url, long pageStartLoadTime) {
        this.pageStartLoadTime = pageStartLoadTime;
        long timeCost = this.pageStartLoadTime - loginTime;
        if(enabled) {
            LogHelper.i(TAG, "getPageStartLoadTimeDiff---加载的url---" + url);
            LogHelper.i(TAG, "getPageStartLoadTimeDiff---登录完成至页面开始加载的时长---" + timeCost + "ms");
        }

    }

    /**
     * 页面开始加载，白屏时间
     */
    public long getBlankScreenTime(long pageStartShowTime) {
        // Unlike the marks, the display time is not stored, so calling this repeatedly does not
        // change later differences.
        long timeCost = pageStartShowTime - this.webViewInitTime;
        if(enabled) LogHelper.i(TAG, "getPageStartShowTimeDiff---白屏时长---" + timeCost + "ms");
        return timeCost;
    }

    /**
     * 页面可交互时间
     */
    public long getInteractiveTime(long finishTime) {
        long timeCost = finishTime - this.webViewInitTime;
        if(enabled) LogHelper.i(TAG, "getPageStartShowTimeDiff---可交互时长---" + timeCost + "ms");
        return timeCost;
    }

    /**
     * 完成加载URL的时间
     */
    public void markPageFinish(long pageFinishTime) {
        this.pageFinishTime = pageFinishTime;
        // timeCost covers only the post-login page load, while totalTimeCost spans the whole flow
        // from WebView init.
        long timeCost = this.pageFinishTime - pageStartLoadTime;
        long totalTimeCost = this.pageFinishTime - webViewInitTime;
        if(enabled) {
            LogHelper.i(TAG, "getPageFinishTimeDiff---登录后主页面加载完成需要的时长---" + timeCost + "ms");
            LogHelper.i(TAG, "getPageFinishTimeDiff---整个加载过程总共时长---" + totalTimeCost + "ms---" + formatTime(this.pageFinishTime));
        }
    }

    /**
     * 将时间戳转成字符串
     *
     * @param time
     * @return s 格式化后的时间字符串
     */
    public static String formatTime(long time) {
        // A 10-digit value is treated as seconds and scaled to milliseconds, while 13-digit
        // millisecond values pass through unchanged; values of any other length are formatted as
        // milliseconds as given.
        if (String.valueOf(time).length() == 10) {
            time *= 1000;
        }
        // A new SimpleDateFormat per call avoids sharing the non-thread-safe formatter; it uses
        // the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        return sdf.format(new Date(time));
    }

    /**
     * Log时间戳，一般用于性能测试
     * @param tagStr
     */
    public static void logTimestamp(String tagStr){
        long cur=System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        LogHelper.i(TAG, tagStr+":"+sdf.format(new Date(cur)));
    }

    /**
     * Log用时,一般用于性能测试
     * @param tagStr
     */
    public static void logElapsed(String tagStr, long lastTime){
        long cur=System.currentTimeMillis();
        long elapsed=cur-lastTime;
        // tagStr is joined directly to the number, so include any separator in it: "load:" with
        // 250ms elapsed logs load:250ms.
        LogHelper.i(TAG, tagStr+elapsed+"ms");
    }
}
