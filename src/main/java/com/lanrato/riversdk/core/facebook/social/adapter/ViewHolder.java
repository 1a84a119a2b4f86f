/*
 * Holds one inflated list row and caches its child views by id. The holder is stored as the row's
 * tag, so a recycled row gives back the same holder.
 */
package com.lanrato.riversdk.core.facebook.social.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewHolder {
    private SparseArray<View> views;//存放控件的集合
    private View itemView;//item
    private String tag;

    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.views = new SparseArray<>();
        //找到item布局并实例化
        this.itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        //设置tag，方便重用
        itemView.setTag(this);
    }

    /**
     * 判断item是否需要重用，然后进行创建对象
     */
    public static ViewHolder create(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId, position);
        } else {
            // convertView must be a row inflated by this class. A view whose tag is anything else
            // fails the cast with ClassCastException.
            return (ViewHolder) convertView.getTag();
        }
    }

    /**
     * 通过控件的id获取对应的控件，如果没有则加入views
     */
    public <T extends View> T getView(int viewId) {

        View view = views.get(viewId);

        // The first lookup of an id calls findViewById and caches the result. A missing id stores
        // null and is searched for again on the next call.
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }

        return (T) view;
    }

    /**
     * 返回整个item布局
     */
    public View getItemView() {
        return itemView;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

}
