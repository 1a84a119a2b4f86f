/*
 * Draws a horizontal invite-progress bar. It has a fill sized to the current count over the last
 * target, a count label centred on the end of the fill, one dot per target, and a marker shown
 * only when the count lands exactly on a target. The two-argument constructor inflates the layout
 * and looks up the child views. setCurrentInvitedNum stores the count, and setAwardNumList stores
 * the targets and registers a one-shot pre-draw listener that does all measuring and positioning
 * once the children have widths. The listener reads the count only when it runs, so both values
 * only need to be set before the next draw.
 */
package com.lanrato.riversdk.core.facebook.social.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;

import java.util.List;

/**
 * <pre>
 * 进度条控件
 *
 * 点状进度条.
 * </pre>
 */
public class DotProgressBar extends RelativeLayout {

    /**
     * Kept for the dot ImageViews and the resource lookups done later inside the pre-draw
     * listener.
     */
    private Context mContext;

    // 进度
    private ImageView loadingView;
    // 进度的背景
    private ImageView loadingViewBg;
    // 当前位置标记
    private ImageView currentView;
    // 到达点
    private ImageView reachView;
    // 进度条容器
    private RelativeLayout progressBarContainer;
    // 内容
    private TextView reachText;


    /**
     * Stored as a double so the divisions below are floating point; the setter takes an int, and
     * the label casts it back to int.
     */
    private double mCurrentCount;
    /**
     * Target values; the last entry is taken as the maximum, so the list must be non-empty and is
     * expected to end with its largest value.
     */
    private List<Double> mNumList;

    /**
     * Only stores the context; the child-view fields are looked up by the two-argument
     * constructor, which is the one used when this view is inflated from XML.
     */
    public DotProgressBar(Context context) {
        super(context);
        mContext = context;
    }

    public DotProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // A ViewGroup skips onDraw by default; clearing this flag makes onDraw run.
        setWillNotDraw(false);
        // Inflating with this as root attaches the layout's children directly under this view, so
        // initViewElement can find them.
        LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(mContext, "i1_sdk_fb_social_dot_progress_view"), this);
        initViewElement(context);
    }

    private void initViewElement(Context context) {
        loadingView = (ImageView) findViewById(ResourceUtils.getResourceId(context, "iv_loading"));
        loadingViewBg = (ImageView) findViewById(ResourceUtils.getResourceId(context, "iv_loading_bg"));//背景
        currentView = (ImageView) findViewById(ResourceUtils.getResourceId(context, "iv_current"));
        reachView = (ImageView) findViewById(ResourceUtils.getResourceId(context, "iv_hover"));
        reachText = (TextView) findViewById(ResourceUtils.getResourceId(context, "tv_reach_text"));
        progressBarContainer = (RelativeLayout) findViewById(ResourceUtils.getResourceId(context, "rl_container"));
    }

    public void setCurrentInvitedNum(int invitedNum) {
        // Only stores the value; nothing changes on screen until a pre-draw listener registered by
        // setAwardNumList runs.
        this.mCurrentCount = invitedNum;
    }

    /**
     * 奖励目标数
     */
    public void setAwardNumList(List<Double> awardNumList) {
        this.mNumList = awardNumList;
        updateProgressBarView();
    }

    /**
     * params:
     * mCurrentCount --- 当前值
     * mNumList --- 奖励目标值列表
     */
    private void updateProgressBarView() {
        //动态生成进度条
        ViewTreeObserver vto = loadingView.getViewTreeObserver();
        // Widths are zero until layout finishes, so all measuring waits for the pre-draw callback.
        // Each call to setAwardNumList registers a new listener, and each run adds a fresh dot per
        // target to the container.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @SuppressLint("NewApi") @Override public boolean onPreDraw() {
                if(null != mNumList){
                    int hoverPosition = 0;
                    int containerWidth = loadingViewBg.getWidth();
                    int reachWidth = reachView.getWidth();
                    int currentWidth = currentView.getWidth();
                    int textWidth = reachText.getWidth();
                    double maxNum = mNumList.get(mNumList.size() - 1);
                    // Example: count 3 with targets [5, 10] gives 3 / 10 = 0.3, so a 200-px
                    // background yields a 60-px fill.
                    double percent = mCurrentCount / maxNum;
                    ViewGroup.LayoutParams lp = loadingView.getLayoutParams();
                    lp.width = (int) (containerWidth * percent);
                    // 更新进度条
                    loadingView.setLayoutParams(lp);
                    loadingView.setVisibility(View.VISIBLE);
                    reachText.setText(String.valueOf((int) mCurrentCount) + "人");

                    // 这里减号控制到达端点不展开
                    if (containerWidth * percent + textWidth/2 >= containerWidth) {
                        reachText.setX(containerWidth - textWidth);
                    } else {
                        reachText.setX((int) (containerWidth * percent) - textWidth / 2);
                    }

                    for (double targetNum : mNumList) { //设置每一个小点的x轴坐标
                        // Dots divide by maxNum + 1 rather than maxNum: for [5, 10] at 200 px,
                        // target 5 lands at 200 * 5 / 11, about 90 px, and target 10 at 181 px.
                        double barPercent = targetNum / (maxNum + 1);
                        ImageView newDot = new ImageView(mContext);
                        // Targets below or equal to the count use the hover image and those above
                        // use the unreach image; an exact match also flags the current marker for
                        // display.
                        if (targetNum < mCurrentCount) {
                            newDot.setImageResource(ResourceUtils.getDrawableId(mContext, "i1_sdk_fb_social_progressbar_dot_hover"));
                        } else if (targetNum > mCurrentCount) {
                            newDot.setImageResource(ResourceUtils.getDrawableId(mContext, "i1_sdk_fb_social_progressbar_dot_unreach"));
                        } else if (targetNum == mCurrentCount) {//就是只有他的时候
                            hoverPosition = 1;
                            newDot.setImageResource(ResourceUtils.getDrawableId(mContext, "i1_sdk_fb_social_progressbar_dot_hover"));
                        }
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.CENTER_VERTICAL);
                        newDot.setLayoutParams(params);
                        // Each dot is shifted left by half the width of the hover view, not by its
                        // own width.
                        newDot.setX((int) (containerWidth * barPercent) - reachWidth / 2);
                        // Inserted at child index 3, so the container's children from that index
                        // on draw above the dots; the container must already hold at least three
                        // children.
                        progressBarContainer.addView(newDot, 3);
                    }

                    // With a zero count both the marker and the label are hidden; otherwise the
                    // marker uses the same maxNum + 1 scale as the dots so it lines up with a
                    // matching dot.
                    if (mCurrentCount == 0) {
                        currentView.setVisibility(View.INVISIBLE);
                        reachText.setVisibility(View.INVISIBLE);
                    } else {
                        double currentPercent = mCurrentCount / (maxNum + 1);
                        currentView.setX((int) (containerWidth * currentPercent) - currentWidth / 2);
                        if (hoverPosition != 0) {
                            //这里是你在点的时候
                            currentView.setVisibility(View.VISIBLE);
                        } else {
                            currentView.setVisibility(View.GONE);
                        }
                    }

                }
                // The observer captured before attach dies on attach, so the view's current one is asked.
                loadingView.getViewTreeObserver().removeOnPreDrawListener(this);
                // Returning false cancels this frame's drawing; setLayoutParams has requested a
                // new layout, and the next pass draws with the updated sizes.
                return false;
            }
        });
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        loadingViewBg.getWidth();
    }
}
