/*
 * Checks pre-registration handling on Google Play.
 * GlobalPurchasePresenter.checkUserFromPreRegister reports through a PurchaseListener whether the
 * player holds the pre-registration product. A guest login while that product is held unfinished
 * in StoreBilling leads to a claim that the server grants, followed by a consume. Answer stores
 * the listener's outcome in code (cancel as -1, success as 1), and answered turns that into a poll
 * condition for await.
 */
package com.lanrato.riversdk.global;

import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.callback.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.server.PurchaseRoutes;
import com.lanrato.riversdk.stubs.StoreBilling;

import org.junit.Test;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Pre-registration: whether the player came from it, through the global presenter, and the
 * reward claim that a login starts.
 */
public class GlobalPreRegisterTest extends PurchaseTestBase {

    private static final String PRE = "pre_register_reward";

    /**
     * code stays null until any callback runs, which is exactly what answered waits for.
     */
    private static class Answer implements PurchaseListener<Bundle> {
        Integer code;
        Bundle bundle;

        @Override
        public void onFailure(int statusCode, String statusMessage) {
            code = statusCode;
        }

        @Override
        public void onCancel() {
            code = -1;
        }

        @Override
        public void onError(int errorCode, String errorMsg, Map<String, Object> errorData) {
            code = errorCode;
        }

        @Override
        public void onSuccess(Bundle result) {
            code = 1;
            bundle = result;
        }
    }

    private Callable<Boolean> answered(final Answer answer) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer.code != null;
            }
        };
    }

    @Test
    public void playerWithoutThePreRegisterProductIsNotMarked() throws Exception {
        Answer check = new Answer();
        // A player holding no product still gets a success, with isFromPreRegister false.
        new GlobalPurchasePresenter().checkUserFromPreRegister(activity, PlatformInfo.Platform.GOOGLEPLAY, new PurchaseInfo(), check);
        await(answered(check));

        assertFalse(check.bundle.getBoolean("isFromPreRegister"));
    }

    @Test
    public void preRegisteredPlayerIsMarkedAndRewardedAfterALogin() throws Exception {
        StoreBilling store = StoreBilling.get(StoreBilling.GOOGLE_PLAY);
        // holdUnfinished leaves the pre-registration purchase owned but not consumed. Waiting
        // until getConsumed fills covers the login, the claim and the consume, which all finish in
        // the background.
        store.holdUnfinished(PRE, "");
        Result login = new Result();
        api.sqSDKGuestLogin(activity, login);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !store.getConsumed().isEmpty();
            }
        });

        // The server grants it only to a claim flagged isReward; the purchase is consumed only
        // when the claim succeeds.
        assertEquals(Integer.valueOf(1), login.code);
        // After the claim the user carries the purchase flag, the server records a single grant
        // for preRegister:pre_register_reward, and the store owns no product any more.
        assertTrue(UserInformation.getInstance().isPurchaseFlag());
        assertEquals("1688", new RequestEntity().get("cid"));
        assertEquals(Collections.singletonList("preRegister:" + PRE), PurchaseRoutes.grants(server));
        assertTrue(store.getOwnedProducts().isEmpty());
    }
}
