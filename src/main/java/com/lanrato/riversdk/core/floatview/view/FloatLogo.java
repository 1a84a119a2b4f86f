/*
 * Floating logo view: a square outer frame wrapping an inner frame that holds the logo image and a
 * small red point image pinned to an upper corner. Instances are made only through
 * FloatLogoBuilder, whose single static FloatLogoParams supplies every size and drawable name.
 * setState swaps the logo image between the normal picture, which can be loaded from a URL, and
 * two alternate drawables. refresh(side) moves the inner frame and the red point so the point
 * stays on the inward corner when the logo sits at the left or right edge. show, hide and
 * setRedPointState only change visibility, and the views themselves are built once, in the
 * constructor.
 */
package com.lanrato.riversdk.core.floatview.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lanrato.riversdk.common.utils.AppUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.floatview.model.FloatLogoParams;

public class FloatLogo extends FrameLayout {

    private Context mContext;
    private FloatLogoParams mFloatLogoParams;

    /**
     * Inner frame whose gravity refresh changes to slide the logo toward the left or right.
     */
    private FrameLayout mRootView; //根布局
    private ImageView mSuspendIv; //logo 中间图层
    private ImageView mRedPointIv; //logo 红点图层

    /**
     * Side values accepted by refresh; any other value leaves the layout unchanged.
     */
    public static final int LEFT = 1;  //左边
    public static final int RIGHT = 2; //右边

    /**
     * 悬浮球状态
     */
    public static final class FloatLogoState {
        //正常
        public static final int STATE_NORMAL = 1;
        //激活状态
        public static final int STATE_ACTIVE = 2;
        //警告
        public static final int STATE_ALERT = 3;
    }

    /**
     * Private, so FloatLogoBuilder.build is the only way to create one. params must be non-null,
     * since initView reads it at once.
     */
    private FloatLogo(Context context, FloatLogoParams params) {
        super(context);
        this.mContext = context;
        this.mFloatLogoParams = params;
        initView();
    }

    /**
     * The outer size is dp2px of getLogoParams for both sides: with the default 50, the frame is
     * dp2px(50) by dp2px(50). Children wrap their content inside it.
     */
    private void initView() {
        //最外层容器
        LayoutParams lp = new FrameLayout.LayoutParams(
                AppUtils.dp2px(mContext, mFloatLogoParams.getLogoParams()),
                AppUtils.dp2px(mContext, mFloatLogoParams.getLogoParams()));
        setLayoutParams(lp);

        //根布局
        mRootView = new FrameLayout(mContext);
        FrameLayout.LayoutParams rootLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mRootView.setLayoutParams(rootLp);
        addView(mRootView);

        // 添加悬浮球
        mSuspendIv = new ImageView(mContext);
        FrameLayout.LayoutParams suspendLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Starts left-aligned, which matches the layout that refresh(LEFT) produces.
        suspendLp.gravity = Gravity.LEFT;
        mSuspendIv.setLayoutParams(suspendLp);
        // mSuspendIv is already assigned at this point, so the null check in setNormalLogoRes
        // passes and the first image is set before the view is added.
        setNormalLogoRes();
        mSuspendIv.setVisibility(View.VISIBLE);
        mRootView.addView(mSuspendIv);

        //添加红点图层
        mRedPointIv = new ImageView(mContext);
        // The red point is square, redPointParams on each side, which is 7 by default before
        // conversion.
        FrameLayout.LayoutParams redPointLp = new FrameLayout.LayoutParams(
                AppUtils.dp2px(mContext, mFloatLogoParams.getRedPointParams()),
                AppUtils.dp2px(mContext, mFloatLogoParams.getRedPointParams())
        );
        // Top-right with top and right margins equal to redPointMargin: the same placement
        // refresh(LEFT) sets.
        redPointLp.gravity = Gravity.TOP | Gravity.RIGHT;
        redPointLp.setMargins(
                0,
                AppUtils.dp2px(mContext, mFloatLogoParams.getRedPointMargin()),
                AppUtils.dp2px(mContext, mFloatLogoParams.getRedPointMargin()),
                0
        );
        mRedPointIv.setLayoutParams(redPointLp);
        // The red point starts visible and stays that way until setRedPointState(false) is called.
        mRedPointIv.setImageResource(ResourceUtils.getDrawableId(mContext, mFloatLogoParams.getRedPointPicResName()));
        mRedPointIv.setVisibility(View.VISIBLE);
        mRootView.addView(mRedPointIv);
    }

    //设置LOGO图片
    public FloatLogo setBitmap(Bitmap bitmap) {
        // A null bitmap is ignored. The bitmap lasts only until setState or setNormalLogoRes sets
        // another image, and the method returns this so calls can be chained.
        if (null != bitmap && mSuspendIv != null) {
            mSuspendIv.setImageBitmap(bitmap);
        }
        return this;
    }

    public void setNormalLogoRes() {
        if (mSuspendIv != null) {
            // With a non-empty URL, Glide loads it asynchronously and shows the logoResName
            // drawable as the placeholder and on error. The decoded size is fixed at dp2px(50) on
            // each side whatever logoParams says.
            if (StringUtils.isNotEmpty(mFloatLogoParams.getLogoImgUrl())) {
                int suspendRId = ResourceUtils.getDrawableId(mContext, mFloatLogoParams.getLogoResName());
                Glide.with(mContext.getApplicationContext())
                        .load(mFloatLogoParams.getLogoImgUrl())
                        .placeholder(suspendRId)
                        .error(suspendRId)
                        .fallback(suspendRId)
                        .centerCrop()
                        .fitCenter()
                        .override(AppUtils.dp2px(mContext, 50), AppUtils.dp2px(mContext, 50)).into(mSuspendIv);
            } else {
                // With no URL, the named drawable is set directly and synchronously.
                mSuspendIv.setImageResource(ResourceUtils.getDrawableId(mContext, mFloatLogoParams.getLogoResName()));
            }
        }
    }

    //展示
    public void show() {
        // Both the outer frame and the inner frame are toggled, so a hide followed by a show
        // restores both.
        setVisibility(View.VISIBLE);
        if (mRootView != null) {
            mRootView.setVisibility(View.VISIBLE);
        }
    }

    //隐藏
    public void hide() {
        setVisibility(View.GONE);
        if (mRootView != null) {
            mRootView.setVisibility(View.GONE);
        }
    }

    /**
     * Hidden uses GONE, so the red point takes no space while hidden.
     */
    public void setRedPointState(boolean isShow) {
        if (mRedPointIv != null) {
            if (isShow) {
                mRedPointIv.setVisibility(View.VISIBLE);
            } else {
                mRedPointIv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * STATE_ACTIVE shows the hide-left drawable and STATE_ALERT the hide-right one. Every other
     * value, STATE_NORMAL included, falls to the default case, which reloads the normal logo and
     * so starts the URL load again when a URL is set.
     */
    public void setState(int state) {
        if (mSuspendIv == null) {
            return;
        }

        switch (state) {
            case FloatLogoState.STATE_ACTIVE: {
                //激活状态
                int hideLeftLogoResId = ResourceUtils.getDrawableId(mContext, mFloatLogoParams.getHideLeftLogoResName());
                mSuspendIv.setImageResource(hideLeftLogoResId);
                break;
            }
            case FloatLogoState.STATE_ALERT: {
                //警告状态
                int hideRightLogoResId = ResourceUtils.getDrawableId(mContext, mFloatLogoParams.getHideRightLogoResName());
                mSuspendIv.setImageResource(hideRightLogoResId);
                break;
            }
            default: {
                //正常状态
                setNormalLogoRes();
                break;
            }

        }
    }


    public FloatLogoParams getParams() {
        return mFloatLogoParams;
    }

    //根据边进行刷新
    public void refresh(final int side) {
        // There are no null checks here, which is safe only because the constructor always runs
        // initView first. For example, with a margin of 5 converted to m, RIGHT sets the red point
        // margins to (m, m, 0, 0) at the top-left, and LEFT sets them to (0, m, m, 0) at the
        // top-right.
        FrameLayout.LayoutParams rootLp = (FrameLayout.LayoutParams) mRootView.getLayoutParams();
        FrameLayout.LayoutParams redPointLp = (FrameLayout.LayoutParams) mRedPointIv.getLayoutParams();
        int redPointMargin = AppUtils.dp2px(mContext, mFloatLogoParams.getRedPointMargin());

        if (side == RIGHT) {
            rootLp.gravity = Gravity.RIGHT;
            redPointLp.gravity = Gravity.TOP | Gravity.LEFT;
            redPointLp.setMargins(redPointMargin, redPointMargin, 0, 0);
        } else if (side == LEFT) {
            rootLp.gravity = Gravity.LEFT;
            redPointLp.gravity = Gravity.TOP | Gravity.RIGHT;
            redPointLp.setMargins(0, redPointMargin, redPointMargin, 0);
        }
        // The layout params are set back onto the views so the changed gravity and margins are
        // laid out again. With an unknown side, the unchanged params are simply reapplied.
        mRootView.setLayoutParams(rootLp);
        mRedPointIv.setLayoutParams(redPointLp);

    }

    /**
     * Every FloatLogo built from any builder holds this same static params object. A setter called
     * later, through any builder, therefore changes the images and sizes that existing logos use
     * the next time they call setState or refresh, and values persist from one builder to the
     * next.
     */
    public final static class FloatLogoBuilder {
        // shared by all builders
        private static FloatLogoParams params = new FloatLogoParams();

        public FloatLogoBuilder setLogoResName(String logoResName) {
            params.setLogoResName(logoResName);
            return this;
        }

        public FloatLogoBuilder setLogoImgUrl(String logoImgUrl) {
            params.setLogoImgUrl(logoImgUrl);
            return this;
        }

        public FloatLogoBuilder setLogoParams(int logoParams) {
            params.setLogoParams(logoParams);
            return this;
        }

        public FloatLogoBuilder setRedPointPicResName(String redPointPicResName) {
            params.setRedPointPicResName(redPointPicResName);
            return this;
        }

        public FloatLogoBuilder setRedPointParams(int redPointParams) {
            params.setRedPointParams(redPointParams);
            return this;
        }

        public FloatLogoBuilder setRedPointMargin(int redPointMargin) {
            params.setRedPointMargin(redPointMargin);
            return this;
        }

        public FloatLogoBuilder setHideLeftLogoResName(String hideLeftLogoResName) {
            params.setHideLeftLogoResName(hideLeftLogoResName);
            return this;
        }

        public FloatLogoBuilder setHideRightLogoResName(String hideRightLogoResName) {
            params.setHideRightLogoResName(hideRightLogoResName);
            return this;
        }


        /**
         * The params are passed by reference, not copied, so later builder calls still reach the
         * FloatLogo built here.
         */
        public FloatLogo build(Context ctx) {
            return new FloatLogo(ctx, params);
        }

    }


}
