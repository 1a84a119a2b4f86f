package com.lanrato.riversdk.core.model;

/**
 * The map of the game's SDKConfig values, filled by {@link ConfigLoader}.
 */
public class SDKConfigDataMap extends DataMap {

    private static final long serialVersionUID = 3105796420981127361L;

    public SDKConfigDataMap(int initialCapacity) {
        super(initialCapacity);
    }
}
