/*
 * Reads device facts from static Build fields, Settings.Secure, network interfaces and the Wi-Fi
 * and telephony services. Methods that need a Context take one, except getAndroidId, which finds
 * the running application through ActivityThread by reflection. The network, Wi-Fi and telephony
 * lookups catch their failures and return "".
 */
package com.lanrato.riversdk.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

/**
 * Device facts from Build, Settings, the network interfaces and system services. Values that
 * cannot be read are "".
 */
public class DeviceUtils {

    /** A stable id derived from the hardware and build fields. */
    public static String getDeviceId() {
        // The same build on the same hardware always yields the same text. The id therefore
        // survives reinstalls but changes with any update that alters FINGERPRINT.
        String info = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER
                + Build.MODEL + Build.PRODUCT + Build.FINGERPRINT;
        // nameUUIDFromBytes gives an MD5-based (type 3) UUID in the 36-character dashed form.
        // getBytes uses the platform default charset.
        return UUID.nameUUIDFromBytes(info.getBytes()).toString();
    }

    /** The ANDROID_ID of the running application. */
    public static String getAndroidId() {
        Context context = currentApplication();
        // Null when the reflective lookup fails or no application is running yet.
        if (context == null) {
            return "";
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    /** The first IPv4 address of an interface that is up and not loopback. */
    public static String getIpAddress() {
        try {
            // Any exception while listing interfaces ends the search with "".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // A 4-byte address is IPv4, so IPv6 addresses are skipped even on a matching
                    // interface.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
            // no readable interface
        }
        return "";
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getCpuAbi() {
        // SUPPORTED_ABIS is in order of preference, so the first entry is the primary ABI.
        String[] abis = Build.SUPPORTED_ABIS;
        return (abis != null && abis.length > 0) ? abis[0] : "";
    }

    public static String getRomVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The wlan0 hardware address, else the Wi-Fi connection's reported address. */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getMacAddress(Context context) {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac != null && mac.length > 0) {
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // %02x on a Byte prints its unsigned value, and the bytes are joined with
                    // colons, so {2, -1} gives "02:ff".
                    sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
                }
                return sb.toString();
            }
            // Reached when wlan0 is absent or reports no hardware address.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            if (info != null && info.getMacAddress() != null) {
                return info.getMacAddress();
            }
        } catch (Exception ignored) {
            // no permission or no interface
        }
        return "";
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getSimSerial(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String serial = tm == null ? null : tm.getSimSerialNumber();
            return serial == null ? "" : serial;
        } catch (Exception e) {
            // needs READ_PHONE_STATE (a privileged permission on recent Android)
            return "";
        }
    }

    /** "widthxheight" in pixels. */
    public static String getScreenResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // A 1080 by 2400 display gives "1080x2400".
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    /** The device's language; Locale.getDefault() holds what the SDK last set (SdkLocaleUtil.configLocale). */
    public static Locale getDefaultLocale() {
        // The system Resources carry the device-wide configuration, not the app's, so an app-level
        // locale change does not show here. From Android N the first preferred locale is used.
        Configuration config = Resources.getSystem().getConfiguration();
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? config.getLocales().get(0) : config.locale;
    }

    private static Context currentApplication() {
        try {
            // ActivityThread.currentApplication is a hidden static method reached by reflection;
            // any failure gives null.
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
