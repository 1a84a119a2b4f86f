package com.lanrato.riversdk.core.purchase;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.resupply.model.ResupplyConfig;

import java.util.Map;

/**
 * Builds the server request that re-delivers a stored store purchase.
 */
public interface ResupplyService {

    /**
     * The params for re-delivering the purchase in entity (url may be null).
     */
    Map<String, String> buildParams(String url, ResupplyConfig entity);

    /**
     * The re-delivery address for purchases of this store.
     */
    String getResupplyUrl(PlatformInfo.Platform platform);
}
