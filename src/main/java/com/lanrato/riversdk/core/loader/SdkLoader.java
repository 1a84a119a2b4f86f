/*
 * Maps platform keys to fully qualified class names and builds instances of them by reflection. A
 * static block fills two lookup tables when the class is first loaded, one for API classes and one
 * for initializer classes, both keyed by the same platform strings. Each create method looks up
 * the key, asks ReflectUtils for a new instance and casts it to the expected interface, throwing
 * when no instance comes back.
 */
package com.lanrato.riversdk.core.loader;

import com.lanrato.riversdk.core.api.SdkApi;
import com.lanrato.riversdk.core.api.SdkInitializer;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.util.ReflectUtils;

/**
 * SdkLoader
 */
public class SdkLoader {

    /**
     * Platform key to SdkApi implementation class name; filled once by the static block and only
     * read afterwards.
     */
    private static final DataBundle apiClasses = new DataBundle();
    /**
     * Platform key to SdkInitializer implementation class name, using the same keys as apiClasses.
     */
    private static final DataBundle applicationClasses = new DataBundle();

    static {
        registerApis();
        registerApplications();
    }

    private static void registerApis() {
        apiClasses.putStringData("gm99", "com.lanrato.riversdk.gm99.GM99SDKApi");
        apiClasses.putStringData("jp37", "com.lanrato.riversdk.jp37.JPSDKApi");
        apiClasses.putStringData("ujoy", "com.lanrato.riversdk.ujoy.UjoySDKApi");
        apiClasses.putStringData("gmthai", "com.lanrato.riversdk.gmthai.GMThaiSDKApi");
        apiClasses.putStringData("vgm", "com.lanrato.riversdk.vgm.VGMSDKApi");
        apiClasses.putStringData("37games", "com.lanrato.riversdk.games37.Games37SDKApi");
        apiClasses.putStringData("kr37", "com.lanrato.riversdk.kr37.KoreaSDKApi");
        apiClasses.putStringData("global", "com.lanrato.riversdk.global.GlobalSDKApi");

    }

    private static void registerApplications() {
        applicationClasses.putStringData("gm99", "com.lanrato.riversdk.gm99.GM99Application");
        applicationClasses.putStringData("jp37", "com.lanrato.riversdk.jp37.JPApplication");
        applicationClasses.putStringData("ujoy", "com.lanrato.riversdk.ujoy.UjoyApplication");
        applicationClasses.putStringData("gmthai", "com.lanrato.riversdk.gmthai.GMThaiSDKApplication");
        applicationClasses.putStringData("vgm", "com.lanrato.riversdk.vgm.VGMApplication");
        applicationClasses.putStringData("37games", "com.lanrato.riversdk.games37.Games37Application");
        applicationClasses.putStringData("kr37", "com.lanrato.riversdk.kr37.KoreaSDKApplication");
        applicationClasses.putStringData("global", "com.lanrato.riversdk.global.GlobalSDKApplication");

    }

    /**
     * An unknown key gives whatever getStringData returns for a missing entry, and a null instance
     * leads to the RuntimeException below; a class of the wrong type fails at the cast with a
     * ClassCastException instead.
     */
    public static SdkApi createApi(String platformKey) {
        String className = apiClasses.getStringData(platformKey);
        Object object = ReflectUtils.newInstance(className);
        if (object != null) {
            return (SdkApi) object;
        }
        throw new RuntimeException(className + " RiverSDK:Create " + platformKey + " RiverSDKBaseApi Object Failed");
    }

    /**
     * Same lookup and failure rules as createApi, but against the initializer table and cast to
     * SdkInitializer.
     */
    public static SdkInitializer createApplication(String platformKey) {
        String className = applicationClasses.getStringData(platformKey);
        Object object = ReflectUtils.newInstance(className);
        if (object != null) {
            return (SdkInitializer) object;
        }
        throw new RuntimeException(className + " RiverSDK:Create " + platformKey + " Application Object Failed");
    }
}
