/*
 * Platform identifiers as string constants; most are marked deprecated, leaving GM99 and GLOBAL as
 * the two current ones.
 */
package com.lanrato.riversdk.core.model;

/**
 * sdk需要对接的平台
 */
public final class SDKPlatform {
    public final static String GM99 = "gm99";

    /**
     * 全球平台
     */
    public final static String GLOBAL = "global";

    /**
     * VGM相关
     */
    @Deprecated
    public final static String VGM = "vgm";

    /**
     * Deprecated constants still compile but raise warnings where used.
     */
    @Deprecated
    public final static String JP37 = "jp37";

    @Deprecated
    public final static String KR37 = "kr37";

    @Deprecated
    public final static String UJOY = "ujoy";

    /**
     * 泰语平台
     */
    @Deprecated
    public final static String GMTHAI = "gmthai";

    @Deprecated
    public final static String SQGAMES = "37games";

}
