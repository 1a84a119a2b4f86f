/*
 * Exercises the review dialogs on a config fetched from the server. fetchConfig waits for
 * GameReviewManager to store the config locally, then builds the DialogParams every test uses. The
 * tests cover closing the review, the complaint dialog's tags, hint colour and character counter,
 * and the empty-text and thanks dialogs. They also check that a submitted complaint reaches the
 * server. Closing and a successful submit both leave the stored config as an empty string.
 */
package com.lanrato.riversdk.core.review.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.review.GameReviewManager;
import com.lanrato.riversdk.core.review.ReviewContent;
import com.lanrato.riversdk.core.SdkTestBase;
import com.lanrato.riversdk.server.WebRoutes;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

public class ReviewDialogsTest extends SdkTestBase {

    /**
     * Built before each test from the fetched content, its show info, the literal "level" and the
     * content's event value.
     */
    private DialogParams params;

    @Before
    public void fetchConfig() throws Exception {
        GameReviewManager.getInstance().getSDKReviewConfig(activity);
        // getSDKReviewConfig fetches asynchronously; waiting for a non-empty local config ensures
        // getReviewConfig below reads the fetched data.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !GameReviewManager.getInstance().getLocalConfig(activity).isEmpty();
            }
        });
        ReviewContent content = GameReviewManager.getInstance().getReviewConfig(activity);
        params = new DialogParams(content, content.getShowInfo(), "level", content.getEventValue());
    }

    @Test
    public void closeRemovesTheConfig() {
        GameReviewDialog review = new GameReviewDialog(activity, params);
        review.show();
        view(review, "review_close").performClick();
        assertFalse(review.isShowing());
        // The close button both hides the dialog and clears the stored config to an empty string.
        assertEquals("", GameReviewManager.getInstance().getLocalConfig(activity));
    }

    @Test
    public void complainWithTagsCounterAndSubmit() {
        GameReviewDialog review = new GameReviewDialog(activity, params);
        review.show();
        assertWide(review);
        view(review, "btn_app_complain").performClick();
        Dialog complain = ShadowDialog.getLatestDialog();
        assertTrue(complain instanceof GameComplainDialog && complain.isShowing());
        assertWide(complain);
        EditText input = (EditText) view(complain, "et_complain_content");
        // The hint colour must match the colour resource named "C999999".
        assertEquals(activity.getResources().getColor(ResourceUtils.getColorId(activity, "C999999")),
                input.getCurrentHintTextColor());
        TagContainerLayout tags = (TagContainerLayout) view(complain, "complain_tag_group");
        // Three tag views are expected in the tag group.
        assertEquals(3, tags.getChildCount());

        // Submitting with no text opens GameReviewEmptyDialog instead of the thanks dialog.
        view(complain, "btn_submit_complain").performClick();
        Dialog empty = ShadowDialog.getLatestDialog();
        assertTrue(empty instanceof GameReviewEmptyDialog);
        assertEquals("Please write something first.", ((TextView) view(empty, "tv_result_text")).getText().toString());

        input.setText("lag again ");
        // Tapping a tag appends its text to the input, and tapping it again removes it: "lag again
        // " becomes "lag again lag" and then goes back.
        tags.getTagView(0).performClick();
        assertEquals("lag again lag", input.getText().toString());
        tags.getTagView(0).performClick();
        assertEquals("lag again ", input.getText().toString());
        Spanned counter = (Spanned) ((TextView) view(complain, "limit_num_view")).getText();
        // The counter shows current length over 200; "lag again " is 10 characters, trailing space
        // included.
        assertEquals("10/200", counter.toString());
        input.setText("slow");
        counter = (Spanned) ((TextView) view(complain, "limit_num_view")).getText();
        // With "slow" the counter is "4/200"; its first colour span ends at index 1, so only the
        // one-digit current length is coloured, in black.
        ForegroundColorSpan digits = counter.getSpans(0, counter.length(), ForegroundColorSpan.class)[0];
        assertEquals(1, counter.getSpanEnd(digits));
        assertEquals(Color.BLACK, digits.getForegroundColor());

        view(complain, "btn_submit_complain").performClick();
        assertFalse(complain.isShowing());
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertTrue(thanks instanceof GameReviewResultDialog && thanks.isShowing());
        assertWide(thanks);
        assertEquals("Thank you for your feedback!", ((TextView) view(thanks, "tv_result_text")).getText().toString());
        // A successful submit also clears the stored config.
        assertEquals("", GameReviewManager.getInstance().getLocalConfig(activity));
    }

    @Test
    public void submittedComplaintReachesTheServer() {
        // The account name is the first field of the expected server entry, so it is set before
        // submitting.
        UserInformation.getInstance().setLoginAccount("u8");
        GameReviewDialog review = new GameReviewDialog(activity, params);
        review.show();
        view(review, "btn_app_complain").performClick();
        Dialog complain = ShadowDialog.getLatestDialog();
        ((EditText) view(complain, "et_complain_content")).setText("slow and ");
        ((TagContainerLayout) view(complain, "complain_tag_group")).getTagView(2).performClick();
        view(complain, "btn_submit_complain").performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The expected entry holds the account, the typed text with the third tag's text
                // appended, and the tag fields, so it shows that both the input and the tapped tag
                // were sent.
                return WebRoutes.complaints().contains("u8|slow and too hard|2;|too hard;");
            }
        });
    }

    /** Shown at its layout's width, not shrunk to its narrowest child. */
    private static void assertWide(Dialog dialog) {
        // Drains the main looper so layout has run and the decor view has a real width; more than
        // half the screen width counts as wide.
        idle();
        View decor = dialog.getWindow().getDecorView();
        assertTrue(decor.getWidth() * 2 > decor.getResources().getDisplayMetrics().widthPixels);
    }

    private static View view(Dialog dialog, String id) {
        // Ids are looked up by resource name in the dialog's own context.
        return dialog.findViewById(ResourceUtils.getResourceId(dialog.getContext(), id));
    }
}
