/*
 * Adds a selected flag for each row to the friend adapter, stored in a map keyed by position.
 */
package com.lanrato.riversdk.core.facebook.social.adapter;

import android.content.Context;

import com.lanrato.riversdk.core.facebook.social.model.Friend;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 实现列表的选中状态管理
 */
public abstract class SelectableListAdapter extends BaseViewHolderAdapter<Friend> {
    /**
     * Keyed by row position and not by Friend, so after setDatas or a reorder a flag stays with
     * the position, not with the friend.
     */
    private Map<Integer, Boolean> selectedMap = null;

    public SelectableListAdapter(Context context, List<Friend> datas, int layoutId) {
        super(context, datas, layoutId);
        selectedMap = new HashMap<>();
    }

    /**
     * 获取某条数据的选中状态
     */
    public boolean getIsSelected(int position) {
        Object object = selectedMap.get(position);
        boolean isSelected = false;
        // A position that was never set has no entry and reads as unselected.
        if (null != object) {
            isSelected = (boolean) object;
        }
        return isSelected;
    }

    /**
     * 设置某条数据的选中状态
     */
    public void setIsSelected(int position, boolean isSelected) {
        selectedMap.put(position, isSelected);
    }

    /**
     * 清除所有选中状态
     */
    public void clearAllSelectedState() {
        // Existing keys are kept with the value false instead of being removed. The redraw that
        // follows lets the rows show the cleared state.
        for (Map.Entry<Integer, Boolean> entry : selectedMap.entrySet()) {
            entry.setValue(false);
        }
        notifyDataSetChanged();
    }
}
