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
 * Pre-registration: whether the player came from it (J5) and the reward claim (J4), through the
 * global presenter.
 */
public class GlobalPreRegisterTest extends PurchaseTestBase {

    private static final String PRE = "pre_register_reward";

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
        new GlobalPurchasePresenter().checkUserFromPreRegister(activity, PlatformInfo.Platform.GOOGLEPLAY, new PurchaseInfo(), check);
        await(answered(check));

        assertFalse(check.bundle.getBoolean("isFromPreRegister"));
    }

    @Test
    public void preRegisteredPlayerIsMarkedAndTheRewardGoesOutInTheBackground() throws Exception {
        StoreBilling.get(StoreBilling.GOOGLE_PLAY).holdUnfinished(PRE, "");
        GlobalPurchasePresenter presenter = new GlobalPurchasePresenter();
        Answer check = new Answer();
        presenter.checkUserFromPreRegister(activity, PlatformInfo.Platform.GOOGLEPLAY, new PurchaseInfo(), check);
        await(answered(check));

        assertTrue(check.bundle.getBoolean("isFromPreRegister"));
        assertTrue(UserInformation.getInstance().isPurchaseFlag());
        assertEquals("1688", new RequestEntity().get("cid"));

        PurchaseInfo info = new PurchaseInfo();
        info.setProductId(PRE);
        info.setServerId("s1");
        info.setRoleId("role-1");
        info.setReward("1");
        final Answer claim = new Answer();
        presenter.getPreRegisterReward(activity, PlatformInfo.Platform.GOOGLEPLAY, info,
                UserInformation.getInstance().getStorePurchaseData(), claim);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return claim.code != null && !PurchaseRoutes.grants(server).isEmpty();
            }
        });

        // The claim itself reports failure; the reward is re-delivered by the background queue.
        assertEquals(Integer.valueOf(10001), claim.code);
        assertEquals(Collections.singletonList("preRegister:" + PRE), PurchaseRoutes.grants(server));
    }
}
