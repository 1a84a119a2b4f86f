/*
 * Keeps one process-wide store of device, network, app and platform facts. init gathers them once
 * through the utility classes, takes the platform code from the static config map and the platform
 * version from app resources, and loads or creates the device UUID and session id through
 * LoginStorage. After that, the initialized flag blocks initIfNeeded until reset clears it. Most
 * getters return cached fields, while the session id, device UUID, config map and data bundle are
 * reloaded on demand when empty. The config map, data bundle, app id and app context are static,
 * so every caller of getInstance shares them.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;

import com.lanrato.riversdk.common.encrypt.EncryptUtil;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.AppUtils;
import com.lanrato.riversdk.common.utils.BundleUtils;
import com.lanrato.riversdk.common.utils.CarrierUtils;
import com.lanrato.riversdk.common.utils.DeviceUtils;
import com.lanrato.riversdk.common.utils.JsonInfoBuilder;
import com.lanrato.riversdk.common.utils.NetworkUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.login.dao.LoginStorage;

/**
 * Sdk信息容器
 */
public class SdkInformation {

    public static final String TAG = "SDKInformation";
    /**
     * Read without a lock in getInstance, so volatile is needed for other threads to see a fully
     * built object.
     */
    private static volatile SdkInformation instance = null;
    private final LoginStorage loginCache;

    //标志信息，判断 Sdk 是否已经初始化
    private boolean initialized = false;

    //游戏接入时的标志信息
    private static String appId = "";
    /**
     * Set by init to the application context, or filled lazily by getContext from the current
     * activity when init has not run.
     */
    private static Context appContext = null;

    //设备的信息
    private String deviceId = "";
    private String androidId = "";
    /**
     * Filled by init from the encrypted MAC address, not from deviceId.
     */
    private String encryptedDeviceId = "";
    private String macAddress = "";
    private String simSerial = "";
    private String sessionId = "";
    private String carrierName = "";
    private String networkType = "";
    private String ipAddress = "";
    private String appSignature = "";
    private String screenResolution = "";
    private String deviceBrand = "";
    private String cpuAbi = "";
    private String romVersion = "";
    private String deviceUuid = "";
    private String platformCode = "";
    /**
     * Static and filled by ConfigLoader in the static block, so it holds data before any instance
     * exists.
     */
    private static final DataMap configMap = new SDKConfigDataMap(32);
    private static final DataBundle dataBundle = new DataBundle();
    /**
     * Monitor for both writes to dataBundle, the one in init and the one in getDataBundle.
     */
    private static final Object bundleLock = new Object();
    private String channelCode = "";
    private String gameVersion = "";
    /**
     * These defaults last only until init reads the version name and code from resources.
     */
    private String platformVersionName = "1.0";
    private String platformVersionCode = "1";
    static {
        //加载配置文件
        ConfigLoader.load(configMap);
    }

    /**
     * Double-checked locking: the unlocked check skips synchronization once the instance exists,
     * and the locked check stops two threads from each creating one.
     */
    public static SdkInformation getInstance(){
        if ( null == instance ){
            synchronized ( SdkInformation.class ){
                if ( null == instance ){
                    instance = new SdkInformation();
                }
            }
        }
        return instance;
    }

    private SdkInformation(){
        loginCache = new LoginStorage();
    }
    /**
     * context must be non-null. The MAC address is read before it is encrypted, and initialized is
     * set last, so if any step throws, the flag stays false and initIfNeeded will run init again.
     * appId is static, so this.appId writes the shared field.
     */
    public void init(Context context,String appId){
        appContext = context.getApplicationContext();
        this.appId = appId;
        this.deviceId = DeviceUtils.getDeviceId();
        this.androidId = DeviceUtils.getAndroidId();
        this.macAddress = DeviceUtils.getMacAddress(context);
        this.encryptedDeviceId = EncryptUtil.encrypt(macAddress);
        this.simSerial = DeviceUtils.getSimSerial(context);
        this.carrierName = CarrierUtils.getCarrierName(context);
        this.networkType = NetworkUtils.getNetworkType(context);
        this.ipAddress = DeviceUtils.getIpAddress();
        this.appSignature = AppUtils.getAppSignature(context);
        this.screenResolution = DeviceUtils.getScreenResolution(context);
        this.deviceBrand = DeviceUtils.getDeviceBrand();
        this.cpuAbi = DeviceUtils.getCpuAbi();
        this.romVersion = DeviceUtils.getRomVersion();
        loadDeviceUuid(context);
        this.channelCode = AppUtils.getPackageName(context);
        synchronized (bundleLock){
            this.dataBundle.putBundle(BundleUtils.getBundle(context));
        }
        this.gameVersion = AppUtils.getGameVersion(context);
        this.platformCode = configMap.getStringData("PTCODE");
        // The integer resource is turned into text; for example, 12 becomes "12".
        this.platformVersionCode = String.valueOf(context.getResources().getInteger(ResourceUtils.getIntegerId(context,"riversdk_platform_version_code")));
        this.platformVersionName = ResourceUtils.getString(context, "riversdk_platform_version_name");
        // May return before a session id exists, because a new one is generated on another thread.
        loadSessionId(context);
        //设置初始化完成标志
        initialized = true;
    }

    /**
     * Returns null when init has not run and there is no current activity.
     */
    public Context getContext(){
    	if (appContext == null && RiverSDKApplicationProxy.getCurrentActivity() != null) {
            appContext = RiverSDKApplicationProxy.getCurrentActivity().getApplicationContext();
		}
        return appContext;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getEncryptedDeviceId() {
        return encryptedDeviceId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getSimSerial() {
        return simSerial;
    }

    /**
     * While the task in loadSessionId is still running, storage may be empty too, so this can
     * return an empty id.
     */
    public String getSessionId() {
        if (StringUtils.isEmpty(sessionId)){
            sessionId = loginCache.getSessionId(getContext());
        }
        return sessionId;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getAppSignature() {
        return appSignature;
    }

    public String getScreenResolution() {
        return screenResolution;
    }

    public String getDeviceBrand() {
        return deviceBrand;
    }

    public String getCpuAbi() {
        return cpuAbi;
    }

    public String getRomVersion() {
        return romVersion;
    }

    public String getChannelCode() {
        return this.channelCode;
    }

    public DataMap getConfigMap() {
        if ( configMap.size() == 0 ) ConfigLoader.load(configMap);
        return configMap;
    }

    /**
     * Checks the size before locking so that the common, already-filled case takes no lock. The
     * fill uses getContext, so it can run before init.
     */
    public DataBundle getDataBundle(){
        if ( dataBundle.size() == 0 ){
            synchronized (bundleLock){
                if (dataBundle.size() == 0){
                    dataBundle.putBundle( BundleUtils.getBundle(getContext()) );
                }
            }
        }
        return dataBundle ;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public String getDeviceUuid() {
        if (StringUtils.isEmpty(deviceUuid)) {
            deviceUuid = loginCache.getDeviceUuid(getContext());
        }
        return deviceUuid;
    }

    public String getPlatformCode() {
        return platformCode;
    }

    public String getPlatformVersionName() {
        return this.platformVersionName;
    }

    public String getPlatformVersionCode() {
        return this.platformVersionCode;
    }

    /**
     * 从缓存读取设备 UUID，没有时生成一个并保存
     */
    private void loadDeviceUuid(Context context) {
        String cachedUuid = loginCache.getDeviceUuid(context);
        if (StringUtils.isEmpty(cachedUuid)) {
            // With no cached UUID, the string form of what JsonInfoBuilder builds for this context
            // becomes the UUID and is stored through setDeviceUuid.
            setDeviceUuid(context, new JsonInfoBuilder(context).build().toString());
        }else {
            this.deviceUuid = cachedUuid;
        }
    }

    /**
     * Updates both the field and storage, so later reads from either agree.
     */
    public void setDeviceUuid(Context context, String deviceUuid) {
        this.deviceUuid = deviceUuid;
        loginCache.setDeviceUuid(context, this.deviceUuid);
    }

    /**
     * Writes both the field and storage. loadSessionId calls it from a TaskExecutor thread.
     */
    public void setSessionId(Context context,String sessionId){
        this.sessionId = sessionId;
        loginCache.setSessionId(context,sessionId);
    }

    private void loadSessionId(final Context context) {
        String cachedSessionId = loginCache.getSessionId(context);
        if (StringUtils.isEmpty(cachedSessionId)){
            // Generation runs off the calling thread, so init does not wait for it.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    setSessionId(context, ActivityUtils.generateSessionId(context));
                }
            });
        }else{
            this.sessionId = cachedSessionId ;
        }
    }

    /**
     * Runs init and reloads the config only while initialized is false, that is, before the first
     * init or after reset.
     */
    public void initIfNeeded(Context context,String appId){
        if ( !initialized ){
            init(context,appId);
            //重新load一遍配置
            ConfigLoader.load(configMap);
        }
    }
    /**
     * A later init replaces this value with DeviceUtils.getDeviceBrand().
     */
    public void setDeviceBrand(String deviceBrand){this.deviceBrand = deviceBrand;}
    /**
     * 重置初始化标志
     */
    public void reset(){
        // Clears only the flag. The cached fields keep their values until initIfNeeded runs init
        // again.
        initialized = false;
    }
}
