/*
 * Mutable holder for a floating button's settings: an icon resource name or icon URL, an item size
 * and margin, and a click listener. Getters and setters store and return values unchanged, with no
 * validation.
 */
package com.lanrato.riversdk.core.floatview.model;

import android.view.View;

public class FloatButtonParams {
    private String iconResName;
    private String iconUrl;
    /**
     * Defaults apply until a setter replaces them: item size starts at 5 and margin at 3.
     */
    private int itemSize = 5;
    private int itemMargin = 3;
    /**
     * Stays null until setClickListener is called, so readers must allow for a null listener.
     */
    private View.OnClickListener clickListener;

    public FloatButtonParams() {
    }

    public String getIconResName() {
        return iconResName;
    }

    public void setIconResName(String iconResName) {
        this.iconResName = iconResName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getItemSize() {
        return itemSize;
    }

    public void setItemSize(int itemSize) {
        this.itemSize = itemSize;
    }

    public int getItemMargin() {
        return itemMargin;
    }

    public void setItemMargin(int itemMargin) {
        this.itemMargin = itemMargin;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
