package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.TypedValue;

import java.security.MessageDigest;

/**
 * App signature and size helpers.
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
}
