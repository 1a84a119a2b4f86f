/*
 * Drives the game helper's floating window through GlobalSDKApi. Each test reports a role at some
 * level, opens the helper, and inspects the ball (FloatLogo) and the MenuView. These are found
 * among the views held by Robolectric's window manager or, when overlay permission is missing,
 * inside the activity's content view. The GlobalFloatManager singleton is destroyed before and
 * after every test and overlay permission is reset to granted, so no ball carries over between
 * tests. FloatRoutes lists which float endpoints the server answered, which tells the tests what
 * the helper asked for.
 */
package com.lanrato.riversdk.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.floatview.FloatWindowHelper;
import com.lanrato.riversdk.core.floatview.view.FloatLogo;
import com.lanrato.riversdk.core.floatview.view.MenuView;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.server.FloatRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The game helper through GlobalSDKApi: config, icons, ball, menu, permission and rotation.
 */
public class GlobalFloatManagerTest extends LoginTestBase {

    /**
     * Set by open once the ball is showing; tests that only call openNoBall leave it null.
     */
    private FloatLogo logo;
    private MenuView menu;

    @Before
    public void resetHelper() {
        GlobalFloatManager.getInstance().destroy();
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void closeHelper() {
        GlobalFloatManager.getInstance().destroy();
        // Restores PRODUCTID, because helperClosedForTheGameShowsNoBall blanks it.
        config.putData("PRODUCTID", SDKConfig.PRODUCTID);
    }

    @Test
    public void openGameHelperShowsBallWithTheRolesFunctions() {
        // At level 5 the served routes include sdk_icon and notice but neither gift nor event, and
        // the menu holds two items, Notice and Forum.
        open("5");
        assertTrue(FloatRoutes.served().containsAll(Arrays.asList("sdk_icon", "notice")));
        assertFalse(FloatRoutes.served().contains("gift"));
        assertFalse(FloatRoutes.served().contains("event"));
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(2, menu.getMenuItemCount());
        assertNotNull(menu.findViewWithTag("Notice"));
        assertNotNull(menu.findViewWithTag("Forum"));

        // The helper is destroyed before reopening so that open picks up the new ball and menu;
        // level 10 then adds a Gift item, making three.
        GlobalFloatManager.getInstance().destroy();
        open("10");
        assertEquals(3, menu.getMenuItemCount());
        assertNotNull(menu.findViewWithTag("Gift"));
    }

    @Test
    public void helperClosedForTheGameShowsNoBall() {
        // With an empty PRODUCTID the helper makes no float requests and puts no ball over the
        // game.
        config.putData("PRODUCTID", "");
        openNoBall("5");
        // settle lets pending work run first, so a missing ball is truly absent and not merely not
        // yet added.
        settle();
        assertNull(find(windowViews(), FloatLogo.class));
        assertTrue(FloatRoutes.served().isEmpty());
    }

    @Test
    public void ballTogglesTheMenuAndAnItemOpensItsPage() {
        open("5");
        // Each click on the ball toggles the menu. A click on an item starts WebViewActivity with
        // that item's page URL, carrying roleId r1 and serverId s1 from the reported role, and
        // hides the menu.
        logo.performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        logo.performClick();
        assertEquals(View.GONE, menu.getVisibility());

        logo.performClick();
        menu.findViewWithTag("Notice").performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.url() + "sdk/floatView/page/notice?roleId=r1&serverId=s1", page.getStringExtra(WebViewActivity.URL));
        assertEquals(View.GONE, menu.getVisibility());
    }

    @Test
    public void redPointFollowsTheConfigAndMirrorsWithTheSide() {
        open("5");
        // The ball's red point is the second child of its first child and starts at top right.
        // Dragging by +2000 px moves it to top left, and dragging by -2000 px moves it back, so
        // the point mirrors with the ball's side.
        View ballPoint = ((ViewGroup) logo.getChildAt(0)).getChildAt(1);
        assertEquals(View.VISIBLE, ballPoint.getVisibility());
        // Notice's point is visible while Forum's is invisible, so each item's red point follows
        // its own config.
        assertEquals(View.VISIBLE, redPoint("Notice").getVisibility());
        assertEquals(View.INVISIBLE, redPoint("Forum").getVisibility());
        assertEquals(Gravity.TOP | Gravity.RIGHT, ((FrameLayout.LayoutParams) ballPoint.getLayoutParams()).gravity);

        drag(2000);
        assertEquals(Gravity.TOP | Gravity.LEFT, ((FrameLayout.LayoutParams) ballPoint.getLayoutParams()).gravity);
        drag(-2000);
        assertEquals(Gravity.TOP | Gravity.RIGHT, ((FrameLayout.LayoutParams) ballPoint.getLayoutParams()).gravity);
    }

    @Test
    public void withoutOverlayPermissionConfirmAsksForIt() {
        ShadowSettings.setCanDrawOverlays(false);
        openNoBall("5");
        // Confirming the permission dialog opens the overlay permission settings screen, and no
        // ball is added either to the window manager or to the content view.
        ShadowDialog.getLatestDialog().findViewById(id("tv_confirm")).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(find(windowViews(), FloatLogo.class));
        assertNull(find(content(), FloatLogo.class));
    }

    @Test
    public void withoutOverlayPermissionCancelKeepsTheBallInTheActivity() {
        ShadowSettings.setCanDrawOverlays(false);
        openNoBall("5");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Cancelling instead places both the ball and the menu in the activity's content view and
        // none in the window manager.
        ShadowDialog.getLatestDialog().findViewById(id("tv_cancel")).performClick();
        logo = find(content(), FloatLogo.class);
        assertNotNull(logo);
        assertNotNull(find(content(), MenuView.class));
        assertNull(find(windowViews(), FloatLogo.class));
    }

    @Test
    public void sizeChangeOfTheGameViewKeepsTheBallOnItsSide() {
        open("5");
        drag(2000);
        ViewGroup content = content();
        // Swapping the content's width and height, with the new width 100 px more than the old
        // height, acts like a rotation. After the global-layout callback, the ball that was
        // dragged to the right side must sit at x = new width minus its own width.
        int width = content.getHeight() + 100;
        content.layout(0, 0, width, content.getWidth());
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(width - logo.getWidth(), ((WindowManager.LayoutParams) logo.getLayoutParams()).x);
    }

    @Test
    public void removingAViewTheWindowNeverHeldIsQuiet() {
        // Removing a view the helper never added must return without throwing; the test asserts
        // nothing else.
        new FloatWindowHelper(activity).removeView(new View(activity));
    }

    /** Reports a role of the level, opens the helper and waits for the ball over the game. */
    private void open(String level) {
        openNoBall(level);
        // Waits for the ball to reach the window manager, then takes the ball and menu from there
        // and settles so that pending layout and requests finish.
        await(() -> find(windowViews(), FloatLogo.class) != null);
        logo = find(windowViews(), FloatLogo.class);
        menu = find(windowViews(), MenuView.class);
        settle();
    }

    /**
     * Reports server s1 and role r1 at the given level, then opens the helper; without overlay
     * permission it waits for the permission dialog instead of a ball.
     */
    private void openNoBall(String level) {
        Bundle role = new Bundle();
        role.putString(RequestEntity.SERVERID, "s1");
        role.putString(RequestEntity.ROLEID, "r1");
        role.putString(RequestEntity.ROLELEVEL, level);
        api.sqSDKReportServerCode(activity, role);
        api.sqSDKOpenGameHelper(activity);
        if (!Settings.canDrawOverlays(activity)) {
            await(() -> ShadowDialog.getLatestDialog() != null);
        }
    }

    /**
     * Down, move and up at 0, 10 and 20 ms, with x going from 10 to 10 + dx while y stays at 10,
     * so only the horizontal side can change.
     */
    private void drag(int dx) {
        logo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        logo.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10 + dx, 10, 0));
        logo.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10 + dx, 10, 0));
    }

    private View redPoint(String title) {
        return ((ViewGroup) menu.findViewWithTag(title)).findViewById(id("iv_red_point"));
    }

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    /**
     * Copies the shadow window manager's views into a new list, so the views added later do not
     * change a list a caller is walking.
     */
    private List<View> windowViews() {
        WindowManager wm = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        return new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews());
    }

    /**
     * Searches only the group's direct children, not deeper descendants.
     */
    private static <T extends View> T find(ViewGroup group, Class<T> type) {
        List<View> children = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            children.add(group.getChildAt(i));
        }
        return find(children, type);
    }

    /**
     * Returns the first view of the given type, or null when none matches.
     */
    private static <T extends View> T find(List<View> views, Class<T> type) {
        for (View v : views) {
            if (type.isInstance(v)) {
                return type.cast(v);
            }
        }
        return null;
    }
}
