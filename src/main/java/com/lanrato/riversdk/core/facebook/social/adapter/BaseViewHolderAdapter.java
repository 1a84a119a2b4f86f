/*
 * Generic list adapter that leaves row creation and recycling to ViewHolder and asks subclasses
 * only to fill a row. getView gets a holder for convertView, calls convert with the item at that
 * position, and returns the holder's root view.
 */
package com.lanrato.riversdk.core.facebook.social.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseViewHolderAdapter<T> extends BaseAdapter {

    protected List<T> datas;
    protected final int layoutId;
    protected LayoutInflater inflater;
    protected Context context;

    public BaseViewHolderAdapter(Context context, List<T> datas, int layoutId) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.datas = datas;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = createViewHolder(position, convertView, parent);
        convert(viewHolder, getItem(position), position);
        return viewHolder.getItemView();
    }

    /**
     * 重写此方法来实现自定义convertView内容
     */
    public abstract void convert(ViewHolder viewHolder, T t, int position);

    private ViewHolder createViewHolder(int position, View convertView, ViewGroup parent) {
        return ViewHolder.create(context, convertView, parent, layoutId, position);
    }

    /**
     * Only the reference is replaced; the list redraws only after notifyDataSetChanged is called.
     */
    public void setDatas(List<T> datas) {
        this.datas = datas;
    }

    public List<T> getDatas() {
        return datas;
    }
}
