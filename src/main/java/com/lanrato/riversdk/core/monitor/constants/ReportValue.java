/*
 * Report values: string request states "0" and "1", an "open" value, and a numeric
 * network-exception code.
 */
package com.lanrato.riversdk.core.monitor.constants;

public class ReportValue {

    //reqest
    public static final String INVOKE = "0";
    public static final String SUCCESS = "1";

    public static final String OPEN = "open";
    public static final int NETWORK_EXCEPTION = 100001;

}
