/*
 * Shows a floating ball and its function menu over the current game Activity. open loads the
 * function config, filters it for the role, pre-downloads icons and then builds the ball and menu,
 * handing that work to the UI thread. attach and detach move the same views between activities,
 * placing them in an overlay window when the permission is held and in the Activity's content view
 * otherwise. The ball's side, position and host size are shared by the drag listener, the size
 * watcher and the layout builders, and a delayed task changes the ball's state after a few idle
 * seconds.
 */
package com.lanrato.riversdk.global;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.callback.ConfirmCallback;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.floatview.FloatManager;
import com.lanrato.riversdk.core.floatview.FloatWindowHelper;
import com.lanrato.riversdk.core.floatview.control.FloatViewHandler;
import com.lanrato.riversdk.core.floatview.download.DownloadManager;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;
import com.lanrato.riversdk.core.floatview.size.SizeChangeListener;
import com.lanrato.riversdk.core.floatview.size.ViewSizeWatcher;
import com.lanrato.riversdk.core.floatview.view.FloatLogo;
import com.lanrato.riversdk.core.floatview.view.MenuView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The game helper: a ball over the game (an overlay window with the permission, else inside the
 * game Activity) that opens a menu of the functions the server config allows for the role.
 */
public class GlobalFloatManager extends FloatManager implements MenuView.MenuItemClickListener, SizeChangeListener {

    private static final String TAG = "GlobalFloatManager";
    private static final String OPEN = "1";
    /**
     * Milliseconds the ball waits idle, with the menu closed, before hideRunnable changes its
     * state.
     */
    private static final long HIDE_DELAY = 3000;

    private static volatile GlobalFloatManager instance;

    private Context context;
    private FloatViewHandler handler;
    private FloatWindowHelper windowHelper;
    private FunctionInfo functionInfo;
    private FloatLogo logo;
    /**
     * The ball and menu are built once per config and reused across activities; only show and
     * destroy drop them.
     */
    private MenuView menuView;
    private Activity activity;
    private ViewSizeWatcher sizeWatcher;
    /**
     * True when the views sit in the overlay window, which decides whether moves go through
     * windowHelper or through plain layout params.
     */
    private boolean inWindow;
    /**
     * The overlay permission dialog is offered at most once, until destroy resets this.
     */
    private boolean permissionAsked;
    /**
     * The screen edge the ball rests on; it sets the x snap, the menu's side and the ball's idle
     * state.
     */
    private int side = FloatLogo.LEFT;
    private int ballSize;
    private int x;
    /**
     * A value of -1 means not yet placed, so the first addViews puts the ball a third of the way
     * down; later it keeps the dragged height.
     */
    private int y = -1;
    /**
     * Size of the Activity's content view, the bounds used by every clamp of x and y.
     */
    private int hostWidth;
    private int hostHeight;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // Skipped while the menu is open; a left-side ball gets STATE_ACTIVE and a right-side
            // ball gets STATE_ALERT.
            if (logo != null && menuView != null && menuView.getVisibility() != View.VISIBLE) {
                logo.setState(side == FloatLogo.LEFT ? FloatLogo.FloatLogoState.STATE_ACTIVE
                        : FloatLogo.FloatLogoState.STATE_ALERT);
            }
        }
    };

    private GlobalFloatManager() {
    }

    public static GlobalFloatManager getInstance() {
        if (instance == null) {
            synchronized (GlobalFloatManager.class) {
                if (instance == null) {
                    instance = new GlobalFloatManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(Context context) {
        // Runs once: repeated calls keep the first context, handler and window helper until
        // destroy clears the context.
        if (this.context != null) {
            return;
        }
        this.context = context.getApplicationContext();
        this.handler = new GlobalFloatViewHandler(this);
        this.windowHelper = new FloatWindowHelper(this.context);
    }

    /**
     * Loads the config for the role, keeps the functions it may show, pre-downloads their icons,
     * then shows the ball on the activity.
     */
    public void open(final Activity activity) {
        // Makes sure handler and windowHelper exist before they are used below.
        init(activity);
        handler.loadFunctionInfo(context, new RequestCallback<FunctionInfo>() {
            @Override
            public void onSuccess(int code, final FunctionInfo info) {
                if (!handler.canShowFloatView(activity, info)) {
                    LogHelper.i(TAG, "the float view is closed: " + info);
                    return;
                }
                List<MenuFunctionInfo> shown = new ArrayList<>();
                if (info.getFunction_lists() != null) {
                    for (MenuFunctionInfo menuInfo : info.getFunction_lists()) {
                        if (handler.canShowMenuFunction(activity, info, menuInfo)) {
                            shown.add(menuInfo);
                        }
                    }
                }
                // The filtered list replaces the config's own, so the menu, the red point and the
                // click lookup see only allowed functions.
                info.setFunction_lists(shown);
                if (!handler.canShowFunction(info)) {
                    LogHelper.i(TAG, "no function to show for this role");
                    return;
                }
                // show runs when downloading finishes even if some icons failed; isAllSuccess is
                // only logged.
                DownloadManager.getInstance().startDownload(context, info, new DownloadManager.FinishedListener() {
                    @Override
                    public void onFinished() {
                        LogHelper.i(TAG, "icons downloaded, all success = " + DownloadManager.getInstance().isAllSuccess());
                        TaskExecutor.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Moved to the UI thread because show adds and removes views.
                                show(activity, info);
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                LogHelper.w(TAG, "loadFunctionInfo failed: " + code + " " + msg);
            }

            @Override
            public void onError(int code, String msg) {
                LogHelper.e(TAG, "loadFunctionInfo error: " + msg);
            }
        });
    }

    private void show(Activity activity, FunctionInfo info) {
        // Detaching first clears this.activity, so attach below goes ahead even for the activity
        // already showing the ball.
        detach(this.activity);
        functionInfo = info;
        // Dropping the old views makes buildViews create new ones from the new config.
        logo = null;
        menuView = null;
        attach(activity);
    }

    @Override
    public void attach(final Activity activity) {
        // Nothing happens before open has a config, for the activity already hosting the views, or
        // for an activity that isActivityAlive rejects.
        if (functionInfo == null || activity == this.activity || !ActivityUtils.isActivityAlive(activity)) {
            return;
        }
        detach(this.activity);
        this.activity = activity;
        // Keeps existing views, so a move to another activity shows the same ball and menu.
        buildViews();
        if (windowHelper.hasOverlayPermission(activity)) {
            addViews(activity, true);
        } else if (!permissionAsked) {
            permissionAsked = true;
            windowHelper.showApplyPermissionDialog(activity,
                    ResourceUtils.getString(activity, "a1_floatview_permission_content"),
                    ResourceUtils.getString(activity, "a1_floatview_permission_cancel"),
                    ResourceUtils.getString(activity, "a1_floatview_permission_confirm"), new ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            // Only the permission request is made here; no views are added in this
                            // branch.
                            windowHelper.requestOverlayPermission(activity);
                        }

                        @Override
                        public void onCancel() {
                            // The user may have moved to another activity while the dialog was
                            // open; the views go only to the activity that is still current.
                            if (activity == GlobalFloatManager.this.activity) {
                                addViews(activity, false);
                            }
                        }
                    });
        } else {
            // The dialog was already offered once, so the views go straight into the activity
            // without asking again.
            addViews(activity, false);
        }
    }

    @Override
    public void detach(Activity activity) {
        // Only the activity currently hosting the views may detach them; any other call is
        // ignored.
        if (activity == null || activity != this.activity) {
            return;
        }
        mainHandler.removeCallbacks(hideRunnable);
        if (sizeWatcher != null) {
            sizeWatcher.dispose();
            sizeWatcher = null;
        }
        if (menuView != null) {
            menuView.hide();
        }
        // removeView handles both an activity parent and the overlay window, and ignores views
        // that were never added.
        removeView(menuView);
        removeView(logo);
        this.activity = null;
    }

    @Override
    public void destroy() {
        detach(activity);
        functionInfo = null;
        logo = null;
        menuView = null;
        permissionAsked = false;
        side = FloatLogo.LEFT;
        // The position resets too, so the next open places the ball on the left a third of the way
        // down.
        y = -1;
        context = null;
    }

    @Override
    public void onMenuItemClick(View v) {
        MenuFunctionInfo menuInfo = null;
        for (MenuFunctionInfo info : functionInfo.getFunction_lists()) {
            // The clicked view's tag is compared with the same localised title the menu was built
            // with; with duplicate titles, the last match wins.
            if (title(info).equals(v.getTag())) {
                menuInfo = info;
            }
        }
        // A click on an item also closes the open menu and restarts the idle timer.
        toggleMenu();
        if (menuInfo != null && activity != null) {
            handler.openPage(activity, menuInfo.getFUNCTION_TYPE(), menuInfo.getFUNCTION_NAME(), menuInfo.getFORWARD_LINK());
        }
    }

    /** The game view's new size (a rotation): the ball keeps to its side within it. */
    @Override
    public void onViewSizeChanged(View view, int width, int height) {
        hostWidth = width;
        hostHeight = height;
        // For example, width 1920 with a 120 px ball on the right gives x 1800; the left side
        // always gives 0.
        x = side == FloatLogo.LEFT ? 0 : Math.max(0, width - ballSize);
        // y is kept inside the new height; for example, 1000 with height 1080 and ball 120 becomes
        // 960.
        y = Math.max(0, Math.min(y, height - ballSize));
        moveViews();
    }

    private void buildViews() {
        if (logo != null) {
            return;
        }
        boolean redPoint = false;
        for (MenuFunctionInfo info : functionInfo.getFunction_lists()) {
            // The ball shows a red point when any menu item has SHOW_RED_POINT "1".
            redPoint |= OPEN.equals(info.getSHOW_RED_POINT());
        }
        logo = new FloatLogo.FloatLogoBuilder().setLogoResName("a1_floatview_logo")
                .setLogoImgUrl(functionInfo.getSdk_icon())
                .setRedPointPicResName("a1_floatview_red_point")
                .setHideLeftLogoResName("a1_floatview_logo_hide_left")
                .setHideRightLogoResName("a1_floatview_logo_hide_right")
                .build(context);
        // The ball's size comes from the layout params the builder gives the logo; it serves as
        // both width and height in every clamp.
        ballSize = logo.getLayoutParams().width;
        logo.setRedPointState(redPoint);
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
            }
        });
        logo.setOnTouchListener(new BallTouchListener());
        menuView = new MenuView(context, this);
        for (MenuFunctionInfo info : functionInfo.getFunction_lists()) {
            menuView.addMenuChild(info.getFUNCTION_ICON(), title(info), OPEN.equals(info.getSHOW_RED_POINT()));
        }
        menuView.hide();
    }

    private void addViews(Activity activity, boolean window) {
        inWindow = window;
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Before the first layout the content view reports 0, so the display size stands in.
        hostWidth = content.getWidth() > 0 ? content.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
        hostHeight = content.getHeight() > 0 ? content.getHeight() : context.getResources().getDisplayMetrics().heightPixels;
        if (y < 0) {
            // For example, a host 1080 px high puts the ball at y 360.
            y = hostHeight / 3;
        }
        x = side == FloatLogo.LEFT ? 0 : Math.max(0, hostWidth - ballSize);
        if (window) {
            // The menu is added before the ball so the ball is stacked above it.
            windowHelper.addView(menuView, (WindowManager.LayoutParams) menuParams());
            windowHelper.addView(logo, (WindowManager.LayoutParams) ballParams());
        } else {
            content.addView(menuView, menuParams());
            content.addView(logo, ballParams());
        }
        logo.refresh(side);
        logo.show();
        // Each attach gets a new watcher and detach disposes it, so only the current content view
        // feeds onViewSizeChanged.
        sizeWatcher = new ViewSizeWatcher(content);
        sizeWatcher.setSizeListener(this);
        sizeWatcher.setup();
        scheduleHide();
    }

    private void removeView(View view) {
        if (view == null || view.getParent() == null) {
            return;
        }
        // A view inside an activity has a ViewGroup parent; a window's root view has a parent that
        // is not a ViewGroup, so it must go through the window helper.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        } else {
            windowHelper.removeView(view);
        }
    }

    private void moveViews() {
        if (logo == null || logo.getParent() == null) {
            return;
        }
        if (inWindow) {
            windowHelper.updateView(logo, (WindowManager.LayoutParams) ballParams());
            windowHelper.updateView(menuView, (WindowManager.LayoutParams) menuParams());
        } else {
            logo.setLayoutParams(ballParams());
            menuView.setLayoutParams(menuParams());
        }
    }

    /** The ball at (x, y) from the top left. */
    private ViewGroup.LayoutParams ballParams() {
        if (inWindow) {
            WindowManager.LayoutParams lp = windowHelper.createLayoutParams(ballSize, ballSize);
            lp.x = x;
            lp.y = y;
            return lp;
        }
        // TOP|LEFT gravity makes the margins count from the top-left corner of the content view.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ballSize, ballSize, Gravity.TOP | Gravity.LEFT);
        lp.leftMargin = x;
        lp.topMargin = y;
        return lp;
    }

    /** The menu beside the ball, on the side away from the screen edge. */
    private ViewGroup.LayoutParams menuParams() {
        int gravity = Gravity.TOP | (side == FloatLogo.LEFT ? Gravity.LEFT : Gravity.RIGHT);
        // On the left the menu starts just right of the ball (x 0 with a 120 px ball gives left
        // offset 120); on the right it ends just left of the ball, measured from the right edge
        // (host 1920 with x 1800 gives right offset 120).
        int offset = side == FloatLogo.LEFT ? x + ballSize : hostWidth - x;
        int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (inWindow) {
            WindowManager.LayoutParams lp = windowHelper.createLayoutParams(wrap, wrap, gravity);
            lp.x = offset;
            lp.y = y;
            return lp;
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(wrap, wrap, gravity);
        if (side == FloatLogo.LEFT) {
            lp.leftMargin = offset;
        } else {
            lp.rightMargin = offset;
        }
        lp.topMargin = y;
        return lp;
    }

    private void toggleMenu() {
        // Opening the menu cancels the idle change and shows the ball in its normal state; closing
        // the menu restarts the timer.
        if (menuView.getVisibility() == View.VISIBLE) {
            menuView.hide();
            scheduleHide();
        } else {
            mainHandler.removeCallbacks(hideRunnable);
            logo.setState(FloatLogo.FloatLogoState.STATE_NORMAL);
            menuView.show();
        }
    }

    private void scheduleHide() {
        // Removing first means only the latest request runs, 3 seconds after the last interaction.
        mainHandler.removeCallbacks(hideRunnable);
        mainHandler.postDelayed(hideRunnable, HIDE_DELAY);
    }

    /** The name in the device language, else FUNCTION_NAME. */
    private String title(MenuFunctionInfo info) {
        Map<String, String> names = info.getFUNCTION_LANG_NAME();
        String language = context.getResources().getConfiguration().locale.getLanguage();
        if (names != null && StringUtils.isNotEmpty(names.get(language))) {
            return names.get(language);
        }
        return String.valueOf(info.getFUNCTION_NAME());
    }

    /** Drags the ball; let go, it keeps to the nearer side and the red point mirrors. A tap clicks. */
    private class BallTouchListener implements View.OnTouchListener {
        private float downX;
        private float downY;
        private int startX;
        private int startY;
        /**
         * Set once the finger passes the touch slop; until then the gesture counts as a tap.
         */
        private boolean moved;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = x;
                    startY = y;
                    moved = false;
                    // Returning true for ACTION_DOWN keeps the move and up events coming to this
                    // listener; the idle change is cancelled for the length of the touch.
                    mainHandler.removeCallbacks(hideRunnable);
                    logo.setState(FloatLogo.FloatLogoState.STATE_NORMAL);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    int slop = ViewConfiguration.get(context).getScaledTouchSlop();
                    // Jitter below the system touch slop does not start a drag.
                    if (!moved && Math.abs(dx) < slop && Math.abs(dy) < slop) {
                        return true;
                    }
                    moved = true;
                    menuView.hide();
                    // Kept fully on the host; for example, width 1920 and ball 120 allow x from 0
                    // to 1800.
                    x = Math.max(0, Math.min(startX + (int) dx, hostWidth - ballSize));
                    y = Math.max(0, Math.min(startY + (int) dy, hostHeight - ballSize));
                    moveViews();
                    return true;
                case MotionEvent.ACTION_UP:
                    if (!moved) {
                        // This listener consumes the events, so a tap is passed on as a click and
                        // the OnClickListener toggles the menu.
                        v.performClick();
                        return true;
                    }
                    // The ball's centre picks the side; for example, x 700 with ball 120 gives
                    // centre 760, which is less than 960 on a 1920 host, so the ball snaps left to
                    // 0.
                    side = x + ballSize / 2 < hostWidth / 2 ? FloatLogo.LEFT : FloatLogo.RIGHT;
                    x = side == FloatLogo.LEFT ? 0 : Math.max(0, hostWidth - ballSize);
                    logo.refresh(side);
                    moveViews();
                    scheduleHide();
                    return true;
                default:
                    // Other actions are not consumed here and leave x, y and side as they are.
                    return false;
            }
        }
    }
}
