/*
 * Single-line, centred TextView whose GradientDrawable background shows one of two fill colours
 * depending on a selected flag, with a fixed border stroke. toggleSelected flips the flag, and
 * refresh repaints the background and copies the flag into View's own selected state.
 */
package com.lanrato.riversdk.core.review.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * One selectable tag chip of TagContainerLayout, styled after TagViewConfig.
 */
public class TagView extends TextView {

    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        void onSelectedTagDrag(int position, String text);

        void onTagCrossClick(int position);
    }

    private boolean isViewSelected;
    private final GradientDrawable background = new GradientDrawable();
    private final int normalColor;
    private final int selectedColor;
    private final int borderColor;
    private final int borderWidth;

    public TagView(Context context, String text) {
        super(context);
        normalColor = TagContainerLayout.color(context, TagViewConfig.BACKGROUNDCOLOR);
        selectedColor = TagContainerLayout.color(context, "g1_tag_selected");
        borderColor = TagContainerLayout.color(context, TagViewConfig.BORDERCOLOR);
        // Kept at least 1 pixel, so a missing or zero border-width dimen still draws a visible
        // border.
        borderWidth = Math.max(1, TagContainerLayout.dimen(context, TagViewConfig.TAGBORDERWIDTH));
        int padding = TagContainerLayout.dimen(context, TagViewConfig.TAGHORIZONTALPADDING);
        setText(text);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, TagContainerLayout.dimen(context, TagViewConfig.TAGTEXTSIZE));
        setTextColor(0xFF333333);
        // Vertical padding is half the horizontal: a dimen of 20 px gives 20 on the sides and 10
        // on the top and bottom.
        setPadding(padding, padding / 2, padding, padding / 2);
        background.setCornerRadius(TagContainerLayout.dimen(context, TagViewConfig.TAGBORDERRADIUS));
        setBackground(background);
        refresh();
    }

    public boolean getIsViewSelected() {
        return isViewSelected;
    }

    void toggleSelected() {
        isViewSelected = !isViewSelected;
        refresh();
    }

    /**
     * Runs once from the constructor and again on every toggle; the stroke is reapplied each time
     * along with the fill colour.
     */
    private void refresh() {
        background.setColor(isViewSelected ? selectedColor : normalColor);
        background.setStroke(borderWidth, borderColor);
        setSelected(isViewSelected);
    }
}
