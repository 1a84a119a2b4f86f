package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The mobile network operator.
 */
public class CarrierUtils {

    /** The operator's name, or "" when there is no SIM or service. */
    public static String getCarrierName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }
}
