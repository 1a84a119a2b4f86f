package com.lanrato.riversdk.core.resupply.request;

import com.lanrato.riversdk.core.purchase.ResupplyService;
import com.lanrato.riversdk.core.resupply.model.ResupplyResult;

/**
 * One synchronous resupply request; the service builds its url and params.
 */
public interface ResupplyRequest {

    ResupplyResult request(ResupplyService resupplyService);
}
