/*
 * Builds one TagView per string in setTags, wraps them into lines in onMeasure, and places them in
 * onLayout by the same rule. Both passes use interval as the gap between chips and between lines,
 * and both stop at MAXLINES: onMeasure stops counting the remaining children, while onLayout gives
 * them an empty rectangle. Sizes and colours are looked up by resource name and become 0 when the
 * resource is missing.
 */
package com.lanrato.riversdk.core.review.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.lanrato.riversdk.common.utils.ResourceUtils;

import java.util.List;

/**
 * Lays tag chips out left to right, wrapping onto at most TagViewConfig.MAXLINES lines; a tap on a
 * chip goes to the OnTagClickListener with its position and text.
 */
public class TagContainerLayout extends ViewGroup {

    private TagView.OnTagClickListener onTagClickListener;
    private final int interval;

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read from the VERTICALINTERVAL dimen but also used as the horizontal gap; it is 0 if
        // that resource is absent.
        interval = dimen(context, TagViewConfig.VERTICALINTERVAL);
    }

    /**
     * Replaces every existing chip; a null list throws a NullPointerException at tags.size().
     */
    public void setTags(List<String> tags) {
        removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            final int position = i;
            final TagView tagView = new TagView(getContext(), tags.get(i));
            tagView.setClickable(TagViewConfig.ISTAGVIEWCLICKABLE);
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTagClickListener != null) {
                        // Reports the index the chip was given when it was created and its current
                        // text.
                        onTagClickListener.onTagClick(position, tagView.getText().toString());
                    }
                }
            });
            addView(tagView);
        }
    }

    public void setOnTagClickListener(TagView.OnTagClickListener listener) {
        this.onTagClickListener = listener;
    }

    public TagView getTagView(int position) {
        return (TagView) getChildAt(position);
    }

    public void toggleSelectTagView(int position) {
        // Does nothing when tags are not selectable or the position is outside 0 to childCount -
        // 1.
        if (TagViewConfig.ISTAGVIEWSELECTABLE && position >= 0 && position < getChildCount()) {
            getTagView(position).toggleSelected();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        // With an UNSPECIFIED width no wrap test runs, so all chips are measured onto one line.
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int lineWidth = 0;
        int lineHeight = 0;
        int lines = 1;
        int height = 0;
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // A new line starts only when the current line already holds a chip, so a chip wider
            // than the row still gets a line of its own. For example, with a usable width of 200,
            // a gap of 10 and chips of 100, 80 and 50, the running width after two chips is 200,
            // and 200 + 50 > 200 moves the third chip down.
            if (bounded && lineWidth > 0 && lineWidth + w > maxWidth - getPaddingLeft() - getPaddingRight()) {
                // Once MAXLINES lines are used, the rest are neither measured nor counted in the
                // height.
                if (lines >= TagViewConfig.MAXLINES) {
                    break;
                }
                height += lineHeight + interval;
                lines++;
                lineWidth = 0;
                lineHeight = 0;
            }
            // The running width carries a trailing gap, which the next line removes: chips of 100
            // and 80 with a gap of 10 give lineWidth 200 but width 190.
            lineWidth += w + interval;
            lineHeight = Math.max(lineHeight, h);
            width = Math.max(width, lineWidth - interval);
        }
        // The last line adds its height with no gap below it.
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        width += getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        int lines = 1;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Applies the same test as onMeasure: x beyond the left padding means the line already
            // holds a chip.
            if (x > getPaddingLeft() && x + w > maxRight) {
                if (lines >= TagViewConfig.MAXLINES) {
                    // An overflow child gets a zero-size rectangle at the origin, so it takes no
                    // space.
                    child.layout(0, 0, 0, 0);
                    continue;
                }
                x = getPaddingLeft();
                y += lineHeight + interval;
                lineHeight = 0;
                lines++;
            }
            child.layout(x, y, x + w, y + h);
            x += w + interval;
            lineHeight = Math.max(lineHeight, h);
        }
    }

    /**
     * getIdentifier returns 0 for a name that does not exist, which is mapped to a size of 0.
     */
    static int dimen(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", context.getPackageName());
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }

    /**
     * A colour id of 0 gives colour value 0 instead of looking up a resource.
     */
    static int color(Context context, String name) {
        int id = ResourceUtils.getColorId(context, name);
        return id == 0 ? 0 : context.getResources().getColor(id);
    }
}
