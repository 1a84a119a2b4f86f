package com.lanrato.riversdk.core.constant;

/**
 * Channel constants read by reflection when no Activity is current.
 */
public class ChannelConstants {

    /** AES key for stored purchase files; the same value as the "riversdk_key" string. */
    public static final String RIVER_KEY = "0123456789abcdef";
}
