package com.lanrato.riversdk.core.monitor;

import com.lanrato.riversdk.core.monitor.handler.IEventHandler;
import com.lanrato.riversdk.core.monitor.interceptor.TrackNetworkInterceptor;

import java.util.Set;

/**
 * Event handler that also keeps a play id for the current foreground period, network tracking
 * interceptors, keywords for skipped UI shows, and a game version.
 */
public interface IRiverDataMonitor extends IEventHandler {
    
    /**
     * 获取当前生命周期PlayId
     *  
     * 
     * @return 生命周期标识
     */
    public abstract String getPlayId();

    /**
     * 添加埋点网络请求拦截器
     *  
     * 
     * @param interceptor 拦截器对象
     */
    public abstract void addTrackNetworkInterceptor(TrackNetworkInterceptor interceptor);

    /**
     * 添加不用自动埋日志的用户界面过滤包
     * 
     * 
     * @param ignoreUIPkgs 需要过滤的类名关键字
     */
    public abstract void addIgnoreUIShowList(Set<String> ignoreUIPkgs);

    /**
     * 设置游戏版本号
     *  
     * 
     * @param gameVersion 指定版本号 
     */
    public abstract void setGameVersion(String gameVersion);
    
    /**
     * 获取游戏版本号
     *  
     * 
     * @return 游戏版本号
     */
    public abstract String getGameVersion();
}
