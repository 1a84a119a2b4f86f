/*
 * Singleton that forwards tracking calls to a TrackEventHandler created in init; until init runs,
 * every forwarding method does nothing or returns a default. It also keeps a play-time timer: on
 * each foreground it makes a new play ID and schedules MSG_TRACK_PLAY_TIME on its own
 * HandlerThread, whose handler reports play time every three minutes. On background the pending
 * message is removed and the elapsed time is saved through EventDao, and the next foreground
 * subtracts that saved time from the first delay. Some calls are filtered before forwarding:
 * network timings by registered interceptors, UI shows by ignored class-name fragments, and dollar
 * events repeated per remote configuration.
 */
package com.lanrato.riversdk.core.monitor;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.lanrato.riversdk.common.encrypt.EncryptUtil;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.firebase.remoteconfig.ConditionEvent;
import com.lanrato.riversdk.core.firebase.remoteconfig.DollarEvent;
import com.lanrato.riversdk.core.firebase.remoteconfig.RemoteConfigManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.monitor.analytics.AnalyticsProvider;
import com.lanrato.riversdk.core.monitor.analytics.IRiverDataAnalytics;
import com.lanrato.riversdk.core.monitor.dao.EventDao;
import com.lanrato.riversdk.core.monitor.dao.WebOperationsDao;
import com.lanrato.riversdk.core.monitor.handler.EmptyCustomEventHandler;
import com.lanrato.riversdk.core.monitor.handler.IBaseEventHandler;
import com.lanrato.riversdk.core.monitor.handler.IEventHandler;
import com.lanrato.riversdk.core.monitor.handler.TrackEventHandler;
import com.lanrato.riversdk.core.monitor.interceptor.TrackNetworkInterceptor;
import com.lanrato.riversdk.core.monitor.listener.ITrackEventListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.SocialType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

public final class RiverDataMonitor implements IRiverDataMonitor {
    public static final String TAG = "RiverDataMonitor";
    
    /**
     * 3 * 60 * 1000 = 180000 ms between play-time reports.
     */
    private static final long TRACK_PLAY_TIME_INTERVAL = 3 * 60 * 1000L;
    
    private static final int MSG_TRACK_PLAY_TIME = 55;
    
    /** 一元事件最大上报次数 */
    private static final int MAX_REPORT_DOLLAR_EVENT_TIMES = 100;
    
    /** 统计活跃天数，最大天数 */
    private static final int MAX_REPORT_ACTIVE_DAYS = 7;

    /**
     * volatile so the double-checked locking in getInstance never sees a half-built instance.
     */
    private volatile static RiverDataMonitor instance = null;

    private Context mContext;

    /**
     * Null until init; every forwarding method checks it, so calls made earlier are dropped.
     */
    private IEventHandler mTrackEventHandler;

    /** 生命周期标识，格式编码=encrypt(sessionId+当前时间) */
    private AtomicReference<String> mPlayId = new AtomicReference<String>();

    /** 记录埋日志时间间隔，默认为3分钟 */
    private long mInterval = TRACK_PLAY_TIME_INTERVAL;

    /** 记录最近埋日志时间 */
    private long mLastTrackPlayTime;

    /**
     * Thread whose looper runs PlayTimeHandler, so play-time reports stay off the thread that
     * delivers lifecycle callbacks.
     */
    private HandlerThread mTrackPlayTimeThread;

    private Handler mTrackPlayTimeHandler;

    /**
     * Makes init run only once; later calls, even with a different analytics object, are ignored.
     */
    private boolean mInited;
    
    /**
     * Checked in order by trackNetworkLoadTime; duplicates are not removed, so one interceptor
     * added twice is asked twice.
     */
    private List<TrackNetworkInterceptor> mTrackNetworkInterceptors = new ArrayList<TrackNetworkInterceptor>();
    
    /**
     * Class-name fragments matched by substring in trackUIShow.
     */
    private Set<String> mIgnoreShowUINameSet = new HashSet<String>();
    
    /**
     * Empty until setGameVersion is called; the setter accepts null as well.
     */
    private String mGameVersion = "";
    
    /**
     * APP状态监听
     */
    private RiverDataLifeCallback.AppStatusListener mAppStatusListener = new RiverDataLifeCallback.AppStatusListener() {

        @Override
        public void onForeground(boolean isFirstLaunch) {
            LogHelper.i(TAG, "onForeground isLaunch=" + isFirstLaunch);
            // 每一次进入，均生成一个生命周期标识： encrypt(sessionId+当前时间)
            generatePlayId();
            // 重新计算
            long oldTime = EventDao.getInstance().getThroughTimeInPeriod(mContext);
            // Example: 60000 ms saved from the last period gives a first delay of 120000 ms, and
            // the last-report time is moved back 60 s so a background before that report still
            // counts the saved minute. A saved time of 180000 ms or more gives a delay of zero or
            // less, which Handler treats as immediate.
            mInterval = TRACK_PLAY_TIME_INTERVAL - oldTime;
            mLastTrackPlayTime = System.currentTimeMillis() - oldTime;
            mTrackPlayTimeHandler.sendEmptyMessageDelayed(MSG_TRACK_PLAY_TIME, mInterval);
            // The first launch sends no app_foreground event; later returns from background do.
            if (!isFirstLaunch) {
                trackEvent("custom_sdk_statistics", "app_foreground", new HashMap<String, Object>());
            }
        }

        @Override
        public void onBackground() {
            // Play time of this period: since the last report, or the saved time plus this foreground.
            long period = System.currentTimeMillis() - mLastTrackPlayTime;
            LogHelper.i(TAG, "onBackground Current period through time=" + period/1000 + "s");
            // 先remove消息，避免无效消息的发送，保存经过时间
            mTrackPlayTimeHandler.removeMessages(MSG_TRACK_PLAY_TIME);
            // Example: going to background 100 s after the last report saves 100000 ms, so the
            // next foreground waits 80 s for its first report.
            EventDao.getInstance().saveThroughTimeInPeriod(mContext, period);
            trackEvent("custom_sdk_statistics", "app_background", new HashMap<String, Object>());
        }
    } ;

    /** 单例 */
    private RiverDataMonitor() {
    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null.
     */
    public static RiverDataMonitor getInstance() {
        if (instance == null) {
            synchronized (RiverDataMonitor.class) {
                if (instance == null) {
                    instance = new RiverDataMonitor();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        init(context, AnalyticsProvider.APPSFLYER);
    }
    
    /**
     * Keeps the application context so no activity is held. Lifecycle callbacks are registered
     * only on API 14 and above; below that onForeground never runs, so no play ID is made and no
     * play-time timer starts.
     */
    public void init(Context context, IRiverDataAnalytics riverDataAnalytics) {
        if (!mInited) {
            mContext = context.getApplicationContext();
            mLastTrackPlayTime = System.currentTimeMillis();
            mTrackEventHandler = new TrackEventHandler(mContext, riverDataAnalytics);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                Application app = (Application) context.getApplicationContext();
                // Passes this instance's listener, which ties foreground and background changes to
                // the play-time timer and the play ID.
                app.registerActivityLifecycleCallbacks(new RiverDataLifeCallback(mAppStatusListener));
                app.registerActivityLifecycleCallbacks(new RiverActivityLifecycleCallback());
            }

            // The thread has to be started before getLooper, which waits for the looper to exist.
            mTrackPlayTimeThread = new HandlerThread("TrackPlayTime Thread");
            mTrackPlayTimeThread.start();
            mTrackPlayTimeHandler = new PlayTimeHandler(mTrackPlayTimeThread.getLooper());

            WebOperationsDao.getInstance().init(mContext);
            mInited = true;
        }
    }

    /**
     * Returns false before init, whatever was reported earlier.
     */
    @Override
    public boolean hasReportedEvent(String eventName) {
        if (mTrackEventHandler != null) {
            return mTrackEventHandler.hasReportedEvent(eventName);
        }
        return false;
    }
    
    @Override
    public void registerTrackEventListener(ITrackEventListener listener) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.registerTrackEventListener(listener);
        }
    }

    /**
     * Encrypts the session ID joined with the current millisecond time, so each foreground gets a
     * new value even within one session.
     */
    private void generatePlayId() {
        String sessionId = SdkInformation.getInstance().getSessionId();
        mPlayId.set(EncryptUtil.encrypt(sessionId + System.currentTimeMillis()) );
        LogHelper.i(TAG, "playId init success! playId=" + mPlayId);
    }

    @Override
    public void trackEvent(String category, String name, String value) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackEvent(category, name, value);
        }
    }

    @Override
    public void trackEvent(String category, String name, Map<String, Object> params) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackEvent(category, name, params);
        }
    }

    @Override
    public void trackEvent(String category, String name) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackEvent(category, name);
        }
    }

    @Override
    public void trackEvent(String category, Map<String, Object> params) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackEvent(category, params);
        }
    }

    @Override
    public void trackNetErrorEvent(String url, String errorClazz, String errorMsg, String errorDetailMsg) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackNetErrorEvent(url, errorClazz, errorMsg, errorDetailMsg);
        }
    }

    @Override
    public void trackGameEvent( String eventName, String eventKey, String eventValue) {
        LogHelper.i(TAG, "trackGameEvent eventName=" + eventName + " ,eventKey=" + eventKey + " ,eventValue=" + eventValue);
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackGameEvent(eventName, eventKey, eventValue);
        }
    }

    @Override
    public String getPlayId() {
        // Null until the first foreground switch has generated an ID.
        return mPlayId.get();
    }
    
    @Override
    public void addTrackNetworkInterceptor(TrackNetworkInterceptor interceptor){
    	if (interceptor != null) {
    		mTrackNetworkInterceptors.add(interceptor);
		}
    }
    
    @Override
    public void addIgnoreUIShowList(Set<String> ignoreUIPkgs) {
    	if (ignoreUIPkgs != null) {
    		mIgnoreShowUINameSet.addAll(ignoreUIPkgs);
		}
    }
    
    @Override
    public void setGameVersion(String gameVersion){
    	LogHelper.i(TAG, "gameVersion=" + gameVersion);
    	mGameVersion = gameVersion;
    }
    
    @Override
    public String getGameVersion(){
    	return mGameVersion;
    }
    
    /**
     * Before init this returns an EmptyCustomEventHandler, so callers always get an object to
     * call.
     */
    @Override
    public IBaseEventHandler withAnalytics(IRiverDataAnalytics dataAnalytics) {
        if (mTrackEventHandler != null) {
            return mTrackEventHandler.withAnalytics(dataAnalytics);
        }

        return new EmptyCustomEventHandler();
    }


    @Override
    public void trackSDKInit() {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackSDKInit();
        }
    }

	@Override
	public void trackShowPrivacy() {
		if (mTrackEventHandler != null) {
			mTrackEventHandler.trackShowPrivacy();
		}
	}

    @Override
    public void trackCallLogin(String sdkType) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackCallLogin(sdkType);
        }
    }

    @Override
    public void trackLoginCallback(String sdkType) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackLoginCallback(sdkType);
        }
    }

    @Override
    public void trackCallBind(String bindType) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackCallBind(bindType);
        }
    }

    @Override
    public void trackBindCallback(String bindType) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackBindCallback(bindType);
        }
    }

    @Override
    public void trackCallPurchase(PurchaseInfo purchaseInfo) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackCallPurchase(purchaseInfo);
        }
    }

    @Override
    public void trackConcretePurchase(PurchaseInfo purchaseInfo, String channelId) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackConcretePurchase(purchaseInfo, channelId);
        }
    }

    @Override
    public void trackAddServer(RoleData roleData) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackAddServer(roleData);
        }
    }

    @Override
    public void trackShare(SocialType socialType, String result) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackShare(socialType, result);
        }
    }

    @Override
    public void trackInvite(SocialType socialType, String result) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackInvite(socialType, result);
        }
    }

    @Override
    public void trackUserCenter(String result) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackUserCenter(result);
        }
    }

    /**
     * 游戏生命周期埋日志
     */
    @Override
    public void trackPlayTime() {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackPlayTime();
        }
    }

    @Override
    public void trackNetworkLoadTime(Map<String, Object> params) {
        // Interceptors are asked only when params holds a non-null url, which is cast to String;
        // the first interceptor returning true drops the event, and a map without a url is always
        // forwarded.
        if (mTrackEventHandler != null && params != null) {
            String requestUrl = (String) params.get("url");
            if (requestUrl != null) {
                for (TrackNetworkInterceptor  interceptor : mTrackNetworkInterceptors) {
                    if (interceptor.intercept(requestUrl)) {
                        return;
                    }
                }
            }
            mTrackEventHandler.trackNetworkLoadTime(params);
        }
    }

    @Override
    public void trackWebLoadTime(Map<String, Object> params) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackWebLoadTime(params);
        }
    }
    
    @Override
    public void trackUIShow(Object rootView) {
        if (mTrackEventHandler != null) {
            // Substring match on the fully qualified class name, so a fragment such as "ads" hides
            // every root view whose class name contains it; a null rootView matches nothing and is
            // forwarded.
            for (String classname : mIgnoreShowUINameSet) {
            	if (rootView != null && rootView.getClass().getName().contains(classname)) {
            		return;
				}
			}
            mTrackEventHandler.trackUIShow(rootView);
        }
    }
    
    @Override
    public void trackViewClick(Object rootView, View view) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackViewClick(rootView, view);
        }
    }


    @Override
    public void trackSDKRegister(UserType registerType) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackSDKRegister(registerType);
        }
    }

    /**
     * 统计用户活跃天数，传入N日后该接口会上报N日活事件
     */
    @Override
    public void trackUserActiveDays(int days) {
        // Only days from 1 to 7 are forwarded; 0, negative or larger values are dropped silently.
        if (mTrackEventHandler != null && days > 0 && days <= MAX_REPORT_ACTIVE_DAYS) {
            mTrackEventHandler.trackUserActiveDays(days);
        }
    }
    

    @Override
    public void trackFirstPurchase(PurchaseInfo purchaseInfo) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackFirstPurchase(purchaseInfo);
        }
    }

    
    /** 一元事件，需要变成 N 次 */
    @Override
    public void trackNDollars(final float dollars) {
    	LogHelper.i(TAG, "trackNDollars dollars=" + dollars);
        if (mTrackEventHandler != null) {
        	// 获取远程配置参数中的信息
            ConditionEvent conditionEvent = RemoteConfigManager.getInstance().getConditionEvent(mContext);
            if (conditionEvent == null || dollars <= 0) {
                return ;
            }
            DollarEvent dollarEvent = conditionEvent.getDollarEvent();
            // The event fires only when the remote flag is the exact string "1".
            if (dollarEvent == null || !"1".equals(dollarEvent.getIsWork()))  {
                return;
            }
            
            try {
                // Float division rounded up: 2.5 dollars with base 1 gives 3 reports, with base 2
                // gives 2. A base that is not a number throws NumberFormatException, caught below;
                // base 0 gives Infinity, which casts to Integer.MAX_VALUE and is then capped.
                int count = (int) Math.ceil(dollars * 1.0f / (Integer.valueOf(dollarEvent.getBase())));
                LogHelper.i(TAG, "一元事件需要上报的次数为" + count + "次");
                // Caps the reports at 100 per call, e.g. 250 dollars with base 1 gives 100.
                final int execCount = count > MAX_REPORT_DOLLAR_EVENT_TIMES ? MAX_REPORT_DOLLAR_EVENT_TIMES : count;
                // The reports are sent on TaskExecutor, not the calling thread, and each one
                // passes the full dollar amount, not a share of it.
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < execCount; i++) {
                            mTrackEventHandler.trackNDollars(dollars);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void trackLoginFailed(UserType loginType, int errorCode, String errorMsg) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackLoginFailed(loginType, errorCode, errorMsg);
        }
    }

    @Override
    public void trackRegisterFailed(int errorCode, String errorMsg) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackRegisterFailed(errorCode, errorMsg);
        }
    }

    @Override
    public void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform platform, int errorCode, String errorMsg) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackPurchaseFailed(purchaseInfo, platform, errorCode, errorMsg);
        }
    }

    @Override
    public void trackWebLoadError(String url, String errorMsg, int errorCode) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackWebLoadError(url, errorMsg, errorCode);
        }
    }
    
    @Override
    public void trackAddServerFailed(RoleData roleData, int errorCode, String errorMsg) {
    	if (mTrackEventHandler != null) {
            mTrackEventHandler.trackAddServerFailed(roleData, errorCode, errorMsg);
        }
    }

    /**
     * 埋时长事件
     */
    private class PlayTimeHandler extends Handler {
        public PlayTimeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Each report restarts the full three-minute interval and reschedules itself, so
            // reporting continues until onBackground removes the pending message.
            if (MSG_TRACK_PLAY_TIME == msg.what) {
                LogHelper.i(TAG, "trackPlayTime interval time=" + mInterval / 1000 + "s");
                trackPlayTime();
                // Resetting the last-report time makes the next background save only the time
                // since this report.
                mLastTrackPlayTime = System.currentTimeMillis();
                mInterval = TRACK_PLAY_TIME_INTERVAL;
                this.sendEmptyMessageDelayed(MSG_TRACK_PLAY_TIME , mInterval);
            }
        }


    }

}
