/*
 * Tests re-delivery of unfinished Google Play purchases through saved files. In the first test, a
 * PurchaseAction runs with PrepareResupplyAction and NewResupplyAction added as chain steps. The
 * user confirms the dialog, and the test waits until the server records a grant and no saved file
 * remains, then checks that the listener saw success. The other two tests write a saved file
 * directly, let sqSDKInit restore it, report a server code until a dialog shows and confirm it. A
 * known order is then granted, while an unknown order is refused and its file stays on disk.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Dialog;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.action.BaseAction;
import com.lanrato.riversdk.core.purchase.action.NewResupplyAction;
import com.lanrato.riversdk.core.purchase.action.PrepareResupplyAction;
import com.lanrato.riversdk.core.purchase.callback.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.resupply.model.ResupplyPurchaseInfo;
import com.lanrato.riversdk.core.resupply.util.PurchaseFileUtils;
import com.lanrato.riversdk.global.GlobalPurchasePresenter;
import com.lanrato.riversdk.global.PurchaseTestBase;
import com.lanrato.riversdk.server.PurchaseRoutes;
import com.lanrato.riversdk.stubs.StoreBilling;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The old file-based re-delivery (PrepareResupplyAction, NewResupplyAction, ResupplyManager and
 * AES files): as chain steps of a purchase, and restored from its files at init and offered on
 * entering a server.
 */
public class FileResupplyChainTest extends PurchaseTestBase {

    /**
     * Completion condition used by two tests: true only once the server lists at least one grant
     * and PurchaseFileUtils loads no saved file, so a grant whose file still exists does not count
     * as finished.
     */
    private Callable<Boolean> granted() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !PurchaseRoutes.grants(server).isEmpty() && PurchaseFileUtils.loadAll(activity).isEmpty();
            }
        };
    }

    @Test
    public void unfinishedPurchaseIsRedeliveredByTheFileChainSteps() throws Exception {
        // The order is created on the server first and then held as unfinished in the Google Play
        // billing store under the same id, so the chain has a purchase to re-deliver.
        String orderId = createOrder(GEM);
        StoreBilling.get(StoreBilling.GOOGLE_PLAY).holdUnfinished(GEM, orderId);
        PurchaseInfo info = new PurchaseInfo();
        info.setProductId(GEM);
        // One-element array so the anonymous listener can store the outcome: null means no
        // callback yet, 1 success, -1 cancel, and any other value is the failure or error code
        // passed in.
        final Integer[] code = new Integer[1];
        new PurchaseAction().setPlatform(PlatformInfo.Platform.GOOGLEPLAY).setPurchaseInfo(info)
                .setServerAction(new GlobalPurchasePresenter())
                .setListener(new PurchaseListener<Bundle>() {
                    @Override
                    public void onFailure(int statusCode, String statusMessage) {
                        code[0] = statusCode;
                    }

                    @Override
                    public void onCancel() {
                        code[0] = -1;
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg, Map<String, Object> errorData) {
                        code[0] = errorCode;
                    }

                    @Override
                    public void onSuccess(Bundle result) {
                        code[0] = 1;
                    }
                })
                .addActions(new BaseAction[]{new PrepareResupplyAction(PrepareResupplyAction.NAME),
                        new NewResupplyAction(NewResupplyAction.NAME, null)})
                .purchase(activity);
        // Confirms the dialog the chain shows; without this click granted() below would never
        // become true and the await would time out.
        clickInDialog("tv_confirm");
        // Waits for the grant and, separately, for the listener, because the callback can come
        // after the server has recorded the grant.
        await(granted());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return code[0] != null;
            }
        });

        assertEquals(Integer.valueOf(1), code[0]);
        // Exactly one grant, "order:" plus the id, so the order was delivered once and not twice.
        assertEquals(Collections.singletonList("order:" + orderId), PurchaseRoutes.grants(server));
    }

    @Test
    public void savedFileIsRestoredAtInitAndDeliveredOnEnteringAServer() throws Exception {
        String orderId = createOrder(GEM);
        confirmSavedFileInGame(orderId);
        await(granted());

        assertEquals(Collections.singletonList("order:" + orderId), PurchaseRoutes.grants(server));
    }

    @Test
    public void refusedSavedFileIsKept() throws Exception {
        // An order id the server has no record of; the saved file is built the same way, but the
        // server refuses it.
        confirmSavedFileInGame("ORD-unknown");
        // A refusal changes nothing that could be awaited, so the test sleeps briefly and drains
        // the main looper before checking that nothing was granted and the single file is still
        // saved.
        Thread.sleep(500);
        idle();

        assertTrue(PurchaseRoutes.grants(server).isEmpty());
        assertEquals(1, PurchaseFileUtils.loadAll(activity).size());
    }

    /** A saved re-delivery file of the order, restored by sqSDKInit and confirmed on entering a server. */
    private void confirmSavedFileInGame(String orderId) throws Exception {
        PurchaseInfo info = new PurchaseInfo();
        info.setProductId(GEM);
        // Builds the request params the presenter sends for this order, using store data from a
        // held unfinished purchase; "url" is taken out because ResupplyPurchaseInfo gets the url
        // apart from the other params.
        Map<String, String> params = new GlobalPurchasePresenter().buildParams(activity, info,
                storeData(StoreBilling.get(StoreBilling.GOOGLE_PLAY).holdUnfinished(GEM, orderId)));
        String url = params.remove("url");
        // The sign is "sign-" plus the order id, for example "sign-ORD-unknown" in the refused
        // case.
        PurchaseFileUtils.save(activity, new ResupplyPurchaseInfo(url, "sign-" + orderId, params));
        // Waits until exactly one file loads back, so sqSDKInit below has the file to restore.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PurchaseFileUtils.loadAll(activity).size() == 1;
            }
        });

        api.sqSDKInit(activity, null);
        // The server code is reported again on each poll, with a looper drain, until a showing
        // dialog appears, so the test does not depend on how long init takes to restore the file.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                api.sqSDKReportServerCode(activity, "s1");
                idle();
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing();
            }
        });
        clickInDialog("tv_confirm");
    }
}
