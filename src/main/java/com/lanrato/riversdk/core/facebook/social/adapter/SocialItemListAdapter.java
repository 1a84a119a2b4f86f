/*
 * Adapts a list of SocialItemParams to rows of the i1_sdk_fb_social_item_view layout. Every
 * resource is resolved by name through ResourceUtils at bind time, including the layout, view ids,
 * drawables, strings and colors. Each row is restyled from the item's checked and red-point flags
 * and tagged with the item's tag.
 */
package com.lanrato.riversdk.core.facebook.social.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.facebook.social.model.SocialItemParams;

import java.util.List;

public class SocialItemListAdapter extends BaseAdapter {

    public static final String TAG = "SocialItemListAdapter";

    private Context context;
    private List<SocialItemParams> items;

    public SocialItemListAdapter(Context context, List<SocialItemParams> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SocialItemParams item = items.get(position);
        View view;
        // A recycled row is reused as it is. Every widget below is set in both branches of each
        // check, so a reused row keeps no state from its previous item.
        if (convertView == null) {
            view = View.inflate(context, ResourceUtils.getLayoutId(context, "i1_sdk_fb_social_item_view"), null);
        } else {
            view = convertView;
        }

        // The views are found through name-resolved ids on every call, and no holder caches them.
        FrameLayout flItem = (FrameLayout) view.findViewById(ResourceUtils.getResourceId(context, "fl_item"));
        ImageView ivIcon = (ImageView) view.findViewById(ResourceUtils.getResourceId(context, "iv_icon"));
        TextView tvItemText = (TextView) view.findViewById(ResourceUtils.getResourceId(context, "tv_item_text"));
        ImageView ivItemSelector = (ImageView) view.findViewById(ResourceUtils.getResourceId(context, "iv_item_selector"));
        ImageView ivRedPoint = (ImageView) view.findViewById(ResourceUtils.getResourceId(context, "iv_red_point"));
        ivIcon.setImageResource(ResourceUtils.getDrawableId(context, item.getIconName()));
        tvItemText.setText(ResourceUtils.getString(context, item.getTextName()));
        // A checked row gets the content-area background, the checked text color and a visible
        // selector. An unchecked row goes back to the white background and the normal text color.
        if (item.isChecked()) {
            flItem.setBackgroundColor(context.getResources().getColor(ResourceUtils.getColorId(context, "i1_sdk_fb_social_fl_fb_content_area_bg")));
            tvItemText.setTextColor(context.getResources().getColor(ResourceUtils.getColorId(context, "i1_sdk_fb_social_item_text_checked")));
            ivItemSelector.setVisibility(View.VISIBLE);
        } else {
            flItem.setBackgroundColor(context.getResources().getColor(ResourceUtils.getColorId(context, "i1_sdk_fb_social_white")));
            tvItemText.setTextColor(context.getResources().getColor(ResourceUtils.getColorId(context, "i1_sdk_fb_social_item_text_normal")));
            ivItemSelector.setVisibility(View.INVISIBLE);
        }

        if (item.isShowRedPoint()) {
            ivRedPoint.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE instead of GONE keeps the dot's space, so the row layout does not shift.
            ivRedPoint.setVisibility(View.INVISIBLE);
        }

        // The row view's tag holds the item's tag, so code that has only the view can read which
        // item it shows.
        view.setTag(item.getTag());
        return view;
    }
}
