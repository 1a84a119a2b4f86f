/*
 * Robolectric tests for SDK dialogs and toasts on a bare Activity. Each test shows one dialog or
 * toast, finds views by resource name, clicks buttons, and checks visibility and which
 * ConfirmCallback methods ran. Callback calls are kept in answers in call order. Most dialogs
 * tested close on their button, while ErrorMsgDialog only hands the click to its listener and
 * stays open.
 */
package com.lanrato.riversdk.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.ConfirmCallback;
import com.lanrato.riversdk.core.login.view.CustomToast;
import com.lanrato.riversdk.core.login.view.UpdateDialog;
import com.lanrato.riversdk.core.resupply.view.ResupplyDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The dialogs and toasts of view/, login/view/ and resupply/view/: each opens with its layout and its buttons work. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private Activity activity;
    /**
     * Holds callback calls as "confirm;" or "cancel;", so a test can check their exact order, for
     * example "confirm;cancel;".
     */
    private final StringBuilder answers = new StringBuilder();
    private final ConfirmCallback callback = new ConfirmCallback() {
        @Override
        public void onConfirm() {
            answers.append("confirm;");
        }

        @Override
        public void onCancel() {
            answers.append("cancel;");
        }
    };

    @Before
    public void setUp() {
        // A freshly set-up Activity for each test gives every dialog a window to attach to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private View view(Dialog dialog, String id) {
        return dialog.findViewById(ResourceUtils.getResourceId(activity, id));
    }

    private void click(Dialog dialog, String id) {
        // performClick returns true only when a click listener ran, so this also checks that the
        // button is wired.
        assertTrue(view(dialog, id).performClick());
    }

    @Test
    public void debugTipDialogClosesOnCommit() {
        DebugTipDialog dialog = new DebugTipDialog(activity);
        dialog.show();
        assertTrue(dialog.isShowing());
        click(dialog, "btn_commit");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void dynamicGuideDialogHidesEmptyLinesAndCloses() {
        // The empty middle string hides its line (GONE) instead of showing a blank one.
        DynamicGuideDialog dialog = new DynamicGuideDialog(activity).setText("one", "", "three");
        dialog.show();
        assertEquals("one", ((TextView) view(dialog, "tv_first")).getText().toString());
        assertEquals(View.GONE, view(dialog, "tv_second").getVisibility());
        click(dialog, "btn_commit");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void errorMsgDialogHandsCommitToItsListener() {
        final Dialog[] got = new Dialog[1];
        ErrorMsgDialog dialog = new ErrorMsgDialog(activity).setText("failed")
                .setOnBtnClickListener(new ErrorMsgDialog.ButtonClickListener() {
                    @Override
                    public void onBtnClick(Dialog d, View view) {
                        got[0] = d;
                    }
                });
        dialog.show();
        assertEquals("failed", ((TextView) view(dialog, "tv_msg")).getText().toString());
        click(dialog, "btn_commit");
        assertSame(dialog, got[0]);
        // The dialog stays open after the click; closing is left to the listener.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void confirmDialogClosesThenAnswers() {
        // The ConfirmDialog is read back as the latest dialog shown.
        new ConfirmDialog(activity, "Title", "Message", "Yes", "No", callback).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Message", ((TextView) view(dialog, "tv_message")).getText().toString());
        click(dialog, "btn_negative");
        // Negative closes the dialog and reports cancel only.
        assertFalse(dialog.isShowing());
        assertEquals("cancel;", answers.toString());
    }

    @Test
    public void nonCancelableResupplyDialogIgnoresBack() {
        // With setCanceled(false) the back press below leaves the dialog showing.
        ResupplyDialog dialog = new ResupplyDialog(activity).setCanceled(false).setClickListener("Yes", "No", callback);
        dialog.show();
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        click(dialog, "tv_confirm");
        assertEquals("confirm;", answers.toString());
    }

    @Test
    public void updateDialogConfirmsAndBackCancels() {
        UpdateDialog dialog = new UpdateDialog.Builder().setContent("New version").setConfirmText("Update")
                .setOnBtnClickListener(callback).build(activity);
        dialog.show();
        // shown at its layout's width, not shrunk to its narrowest child
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.getWindow().getDecorView().getWidth() * 2 > activity.getResources().getDisplayMetrics().widthPixels);
        assertEquals("Update", ((TextView) view(dialog, "tv_confirm")).getText().toString());
        click(dialog, "tv_confirm");
        assertFalse(dialog.isShowing());
        // Shown again after the confirm; back now closes it and reports cancel, so answers becomes
        // "confirm;cancel;".
        dialog.show();
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
        assertEquals("confirm;cancel;", answers.toString());
    }

    @Test
    public void topToastShowsItsText() throws Exception {
        TopToast toast = new TopToast(activity, "Saved");
        toast.setDuration(0);
        toast.show();
        Toast shown = ShadowToast.getLatestToast();
        assertEquals("Saved", ((TextView) shown.getView().findViewById(
                ResourceUtils.getResourceId(activity, "tv_content"))).getText().toString());
        // The auto-hide task (duration 0) posts hide() to the main thread.
        Thread.sleep(200);
        // Drains the main looper so the posted hide runs before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void customToastShowsOnlyText() {
        CustomToast toast = new CustomToast(activity, "r1_sdk_top_toast_layout", "tv_content");
        // An empty message shows no toast at all.
        toast.showMessage("");
        assertEquals(0, ShadowToast.shownToastCount());
        toast.showMessage("Hello");
        // showMessage shows the CustomToast itself, so the latest toast is the same object.
        assertSame(toast, ShadowToast.getLatestToast());
        assertEquals("Hello", ((TextView) toast.getView().findViewById(
                ResourceUtils.getResourceId(activity, "tv_content"))).getText().toString());
    }
}
