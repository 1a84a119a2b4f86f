package com.lanrato.riversdk.common.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.TypedValue;

import java.security.MessageDigest;

/**
 * App signature and size helpers, and package facts: name, version, label, launcher and key hash.
 */
public class AppUtils {

    /** SHA-1 of the app's signing certificate as hex, or "" when it cannot be read. */
    public static String getAppSignature(Context context) {
        byte[] digest = signatureDigest(context, "SHA-1");
        if (digest == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    public static int dp2px(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /** Digest of the first signing certificate; null when there is none. */
    @SuppressWarnings("deprecation")
    static byte[] signatureDigest(Context context, String algorithm) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            return MessageDigest.getInstance(algorithm).digest(signatures[0].toByteArray());
        } catch (Exception e) {
            return null;
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** The versionName, or "" when unknown. */
    public static String getGameVersion(Context context) {
        PackageInfo info = packageInfo(context);
        return (info == null || info.versionName == null) ? "" : info.versionName;
    }

    /** The versionCode as text ("0" when unknown). */
    @SuppressWarnings("deprecation")
    public static String getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "0" : String.valueOf(info.versionCode);
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /** Base64 of the SHA-1 of the signing certificate (the form sign-in consoles ask for). */
    public static String getKeyHash(Context context) {
        byte[] digest = signatureDigest(context, "SHA-1");
        return digest == null ? "" : Base64.encodeToString(digest, Base64.NO_WRAP);
    }

    /** Class name of the launcher activity, or "" when there is none. */
    public static String getLauncherActivity(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = intent == null ? null : intent.getComponent();
        return component == null ? "" : component.getClassName();
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
