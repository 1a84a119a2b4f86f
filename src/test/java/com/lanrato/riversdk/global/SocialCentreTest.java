/*
 * Drives the Facebook social centre end to end. open() starts it through the SDK, builds
 * FacebookSocialActivity from the started intent, and waits for three invitable friends, an
 * FB_SOCIAL answer and one share-content request. Tests then tap views found by resource id name
 * and switch pages through the left list. They check the server's recorded requests, the Facebook
 * and Line calls, grid adapters, clipboard and toasts. The last tests build the reward, list, item
 * and invite views directly to check progress drawing, list updates, colours and the select-all
 * limit. click and item idle the main looper after each tap so posted UI work runs before the next
 * step.
 */
package com.lanrato.riversdk.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.constant.ApiPaths;
import com.lanrato.riversdk.core.facebook.social.FacebookSocialActivity;
import com.lanrato.riversdk.core.facebook.social.model.Friend;
import com.lanrato.riversdk.core.facebook.social.model.RewardItem;
import com.lanrato.riversdk.core.facebook.social.model.SocialItemParams;
import com.lanrato.riversdk.core.facebook.social.view.DotProgressBar;
import com.lanrato.riversdk.core.facebook.social.view.InviteFriendView;
import com.lanrato.riversdk.core.facebook.social.view.RewardCenterView;
import com.lanrato.riversdk.core.facebook.social.view.SocialItemListView;
import com.lanrato.riversdk.core.facebook.social.view.SocialItemView;
import com.lanrato.riversdk.core.share.SocialTestBase;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.server.SocialRoutes;
import com.lanrato.riversdk.stubs.FacebookGraphStub;
import com.lanrato.riversdk.stubs.LineStub;
import com.lanrato.riversdk.stubs.SignInService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The Facebook social centre opened through GlobalSDKApi.
 */
public class SocialCentreTest extends SocialTestBase {

    /**
     * Facebook user id the sign-in returns; the shown username and serial codes are checked
     * against values built from it.
     */
    private static final String ME = "facebookuser";

    private ActivityController<FacebookSocialActivity> controller;
    private FacebookSocialActivity centre;
    /**
     * -1 means the FB_SOCIAL callback has not answered; open() waits for any other value, and
     * tests then check 0 or 1.
     */
    private int canReceive = -1;

    /** Opens the centre and waits until the invite page shows the invitable friends. */
    private void open() {
        // Registered before the centre is opened so its answer is not missed.
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.FB_SOCIAL, new ResultCallback() {
            @Override
            public void onResult(int code, Map<String, String> result) {
                canReceive = code;
            }
        });
        api.sqSDKPresentFacebookSocialCenter(activity, "bi.png", "https://game.example/digest", "icon.png");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        controller = Robolectric.buildActivity(FacebookSocialActivity.class, intent).setup();
        centre = controller.get();
        // Waiting on all three conditions gives each test a known start: list loaded, callback
        // answered, exactly one share-content request recorded.
        await(() -> grid("gw_invitable_firends").getCount() == 3 && canReceive != -1
                && calls(ApiPaths.FBSOCIAL_SHARE_CONTENT).size() == 1);
    }

    @Test
    public void centreOpensAndLoads() {
        open();
        assertEquals("User " + ME, text("tv_username"));
        // The invited count starts at 0, formatted into the resource string.
        assertEquals(String.format(string("i1_sdk_fb_social_invite_string"), 0), text("tv_invited_info"));
        // Opening signs in once and calls the info endpoint once, passing along the image name
        // given to the api.
        assertEquals(1, SignInService.requests().size());
        assertEquals(1, calls(ApiPaths.FBSOCIAL_INFO).size());
        assertEquals("bi.png", calls(ApiPaths.FBSOCIAL_INFO).get(0).params.get("biImageUrl"));
        assertEquals(0, canReceive);
    }

    @Test
    public void inviteFriends() {
        open();
        click("ctv_select_all");
        click("btn_social_invite");
        // Invited friends leave the grid, so after inviting all three it is empty.
        await(() -> grid("gw_invitable_firends").getCount() == 0);

        SocialRoutes.Call invite = calls(ApiPaths.FBSOCIAL_SEND_INVITE).get(0);
        // All three tokens go to the server comma-joined in list order.
        assertEquals("invite_token_1,invite_token_2,invite_token_3", invite.params.get("invitees"));
        // The requestId comes from the Facebook game request, sent with the title Join me.
        assertTrue(invite.params.get("requestId").startsWith("request_"));
        assertEquals("Join me", FacebookGraphStub.get().lastCall("gameRequest").args.getString("title"));
    }

    @Test
    public void rewardCentreFollowsInvites() {
        open();
        item(FacebookSocialActivity.REWARD_CENTER);
        await(() -> grid("gw_rewards").getCount() == 4);
        // Before any invite the second tier is in state 0.
        assertEquals(0, reward(1).getRewardState());

        item(FacebookSocialActivity.INVITE_FRIEND);
        await(() -> grid("gw_invitable_firends").getCount() == 3);
        click("ctv_select_all");
        click("btn_social_invite");
        await(() -> calls(ApiPaths.FBSOCIAL_SEND_INVITE).size() == 1);

        // Returning reloads the reward centre; the wait is on the first tier's state because the
        // grid count is already 4 before the refresh.
        item(FacebookSocialActivity.REWARD_CENTER);
        await(() -> grid("gw_rewards").getCount() == 4 && reward(0).getRewardState() == 2);
        // After three invites the first two tiers are in state 2 and the third is still 0.
        assertEquals(2, reward(1).getRewardState());
        assertEquals(0, reward(2).getRewardState());
    }

    @Test
    public void myRewardsCopySerialCode() {
        open();
        click("ctv_select_all");
        click("btn_social_invite");
        await(() -> calls(ApiPaths.FBSOCIAL_SEND_INVITE).size() == 1);
        item(FacebookSocialActivity.MY_REWARD);
        ListView list = (ListView) view("lv_my_rewards");
        // Two rewards are listed after the invite.
        await(() -> list.getAdapter().getCount() == 2);

        // Tapping the second row copies its serial code, which ends in -3, to the clipboard and
        // shows the success toast.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        ClipboardManager clipboard = (ClipboardManager) centre.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CODE-" + ME + "-3", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(string("i1_sdk_fb_social_copy_serial_num_success"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void giftsReceiveAndPresent() {
        // A gift from friend 10001 to this user is placed on the server before opening, so the
        // FB_SOCIAL callback answers 1 instead of 0.
        SocialRoutes.sendGift(server, "10001", ME);
        open();
        assertEquals(1, canReceive);
        item(FacebookSocialActivity.PRESENT_GIFT);
        await(() -> grid("gv_sendable_firends").getCount() == 3);
        // The sender, friend 0, starts in state 2 and friend 1 in state 3.
        assertEquals(2, friend(0).getState());
        assertEquals(3, friend(1).getState());

        // Receiving moves friend 0 to state 3, sends its id as list and sets the progress text to
        // 1/10.
        click("btn_social_receive_gift");
        await(() -> friend(0).getState() == 3);
        assertEquals("10001", calls(ApiPaths.FBSOCIAL_RECEIVE_GIFT).get(0).params.get("list"));
        assertEquals("1/10", text("tv_receive_progress"));

        // Presenting sends all three friend ids comma-joined, after which the last friend reaches
        // state 4.
        click("btn_social_present_gift");
        await(() -> friend(2).getState() == 4);
        assertEquals("10001,10002,10003", calls(ApiPaths.FBSOCIAL_PRESENT_GIFT).get(0).params.get("list"));
    }

    @Test
    public void likeOpensFanPage() {
        open();
        // Liking reports to the server and then opens the fan page in WebViewActivity, started
        // from the centre rather than the game activity.
        click("iv_fb_like");
        await(() -> calls(ApiPaths.FBSOCIAL_LIKE_PAGE).size() == 1);
        Intent page = shadowOf(centre).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra(WebViewActivity.URL).startsWith("https://www.facebook.example/game"));
    }

    @Test
    public void shareThenClaimReward() {
        open();
        // The first tap shares and reports a post id; the button then shows the get-button
        // drawable, compared by the resource id it was created from.
        click("iv_facebook_share");
        int claimable = centre.getResources().getIdentifier("i1_sdk_fb_social_facebook_get_btn", "drawable", centre.getPackageName());
        await(() -> shadowOf(((ImageView) view("iv_facebook_share")).getDrawable()).getCreatedFromResId() == claimable);
        assertTrue(calls(ApiPaths.FBSOCIAL_REPORT_SHARE).get(0).params.get("postId").startsWith("fbpost_"));
        // The second tap claims the reward, which leaves the button unclickable and records the
        // share reward on the server.
        click("iv_facebook_share");
        await(() -> !view("iv_facebook_share").isClickable());
        assertEquals("FACEBOOK share reward", SocialRoutes.rewards(server).get(0).name);

        click("iv_line_share");
        await(() -> LineStub.get().lastCall("text") != null);
        // Pausing and resuming mimics returning from Line; only then is the second report, of type
        // LINE, sent.
        controller.pause().resume();
        await(() -> calls(ApiPaths.FBSOCIAL_REPORT_SHARE).size() == 2);
        assertEquals("LINE", calls(ApiPaths.FBSOCIAL_REPORT_SHARE).get(1).params.get("shareType"));
    }

    @Test
    public void faqDialog() {
        open();
        click("iv_question");
        // Read straight after click, which already idled the main looper, so the dialog is showing
        // without a wait.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("How it works", ((TextView) dialog.findViewById(id("tvTitle"))).getText().toString());
    }

    @Test
    public void tapsBeforeTheCentreHasItsInfoDoNothing() {
        // Sign-in is cancelled, so the centre never gets its info and shows a toast; every later
        // tap that needs the info, invites included, must send nothing and start no page.
        SignInService.cancelNext();
        api.sqSDKPresentFacebookSocialCenter(activity, "bi.png", "https://game.example/digest", "icon.png");
        controller = Robolectric.buildActivity(FacebookSocialActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        centre = controller.get();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        click("iv_fb_like");
        click("iv_facebook_share");
        click("iv_line_share");
        item(FacebookSocialActivity.REWARD_CENTER);
        item(FacebookSocialActivity.INVITE_FRIEND);
        await(() -> grid("gw_invitable_firends").getCount() == 3);
        click("ctv_select_all");
        click("btn_social_invite");
        settle();
        // No info request was ever made and nothing was started from the centre.
        assertTrue(calls(ApiPaths.FBSOCIAL_INFO).isEmpty());
        assertNull(shadowOf(centre).getNextStartedActivity());
    }

    @Test
    public void dotBarFilledBeforeAttachOrWithoutTargets() throws Exception {
        // Built with four targets, then updated to two, and progress is set before the view is
        // attached; after layout the fill must be half the background's width.
        RewardCenterView page = new RewardCenterView(activity, 2, tiers(1, 3, 5, 10));
        page.updateData(tiers(2, 4));
        page.setProgress();
        activity.setContentView(page);
        frames();
        assertEquals(page.findViewById(id("iv_loading_bg")).getWidth() / 2, page.findViewById(id("iv_loading")).getLayoutParams().width);

        // A window asks its pre-draw listeners before each frame; true cancels the frame.
        ((DotProgressBar) page.findViewById(id("progressbar_dot"))).setAwardNumList(null);
        // The first dispatch's result is ignored; from the second on, the frame must not be
        // cancelled even when the bar has no targets.
        page.getViewTreeObserver().dispatchOnPreDraw();
        assertFalse(page.getViewTreeObserver().dispatchOnPreDraw());
    }

    @Test
    public void leftListShowsAnUpdatedListInItsColours() {
        SocialItemListView list = new SocialItemListView(activity);
        // After update only the two new items are shown, each row tagged with its id.
        list.init(items("A", "B", "C"));
        list.update(items("D", "E"));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("E", list.getAdapter().getView(1, null, list).getTag());

        SocialItemView item = new SocialItemView(activity, items("A").get(0));
        // Checking an item switches its text to the checked colour from resources.
        item.changeDisplayItemView(true);
        int checked = activity.getColor(ResourceUtils.getColorId(activity, "i1_sdk_fb_social_item_text_checked"));
        assertEquals(checked, ((TextView) item.findViewById(id("tv_item_text"))).getCurrentTextColor());
    }

    @Test
    public void selectAllUnchecksAFriendBeyondTheFirstFifty() {
        List<Friend> friends = new ArrayList<>();
        // Fifty-one friends: index 50 is checked first, then select all checks up to index 49 and
        // leaves index 50 unchecked.
        for (int i = 1; i <= 51; i++) {
            Friend friend = new Friend();
            friend.setToken("token_" + i);
            friends.add(friend);
        }
        InviteFriendView page = new InviteFriendView(activity, friends, invitees -> { });
        GridView grid = page.findViewById(id("gw_invitable_firends"));
        checkbox(grid, 50).performClick();
        page.findViewById(id("ctv_select_all")).performClick();
        assertTrue(checkbox(grid, 49).isChecked());
        assertFalse(checkbox(grid, 50).isChecked());
    }

    private View view(String name) {
        return centre.findViewById(id(name));
    }

    private String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }

    private void click(String name) {
        view(name).performClick();
        // Idling runs the UI work the tap posted before the test reads views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Adapter grid(String name) {
        View grid = view(name);
        // A grid that is not on screen reads as an empty adapter, so await conditions stay false
        // instead of throwing.
        return grid == null ? new ArrayAdapter<String>(centre, 0) : ((AdapterView<?>) grid).getAdapter();
    }

    private RewardItem reward(int position) {
        return (RewardItem) grid("gw_rewards").getItem(position);
    }

    private Friend friend(int position) {
        return (Friend) grid("gv_sendable_firends").getItem(position);
    }

    /** Taps an entry of the left list. */
    private void item(String tag) {
        ListView list = (ListView) view("lv_social_item");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (tag.equals(row.getTag())) {
                list.performItemClick(row, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no item " + tag);
    }

    /** Runs what is posted and the next frames. */
    private static void frames() {
        // Advances the main looper clock by 100 ms, so delayed posts and frames run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static List<RewardItem> tiers(int... targets) throws Exception {
        List<RewardItem> tiers = new ArrayList<>();
        for (int target : targets) {
            // Each tier is built from JSON with only TARGET set.
            tiers.add(new RewardItem(new JSONObject().put("TARGET", target)));
        }
        return tiers;
    }

    private static List<SocialItemParams> items(String... ids) {
        List<SocialItemParams> items = new ArrayList<>();
        for (String id : ids) {
            // All items share the same picture and text resource names; only the id differs.
            items.add(new SocialItemParams(id, "i1_sdk_fb_social_friends_pic", "i1_sdk_fb_social_invite_friend"));
        }
        return items;
    }

    private CheckBox checkbox(GridView grid, int position) {
        // Builds a new row view for the position and returns its checkbox.
        return (CheckBox) grid.getAdapter().getView(position, null, grid).findViewById(id("cb_friends_selector"));
    }
}
