package com.lanrato.riversdk.core.config;

/**
 * The game's SDK settings, read by reflection into the config map (ConfigLoader). Every field
 * needs a "PARAMS_&lt;field&gt;" string resource (SdkLocaleUtil.uploadAdParams).
 */
public class SDKConfig {

    /** SDK language code; "0" keeps the device language. */
    public static String LANGUAGE = "0";
    /** Platform key for SdkLoader. */
    public static String PTCODE = "global";
    public static String PRODUCTID = "1001";
    public static String GAMECODE = "demo";
    public static String SECRETKEY = "demo-secret-key";
    public static String USER_MODE = "1";
    public static String FACEBOOK_APP_ID = "100000000000001";
    public static String APPFLYER_KEY = "demoAppsFlyerDevKey";
    public static String GOOGLE_API_KEY = "demo-google-play-license-key";
    public static String ONESTORE_API_KEY = "demo-onestore-api-key";
    public static String ONESTORE_APPID = "demo-onestore-app-id";
    /** Award-share hosts (end with "/"); here the server stand-in on this machine. */
    public static String FBSOCIAL_APP_HOST = "http://127.0.0.1:18600/";
    public static String SOCIAL_APP_HOST = "http://127.0.0.1:18600/";
    /** Base address of the game backend (ends with "/"), read by ApiPaths. */
    public static String SDK_DOMAIN = "http://127.0.0.1:18600/";
}
