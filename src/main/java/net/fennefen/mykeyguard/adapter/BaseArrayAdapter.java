/*
 * Adapts a plain object array and hands every row to the subclass's convertView from getView; item
 * ids are the positions, and a null array counts as zero rows.
 */
package net.fennefen.mykeyguard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 数组适配器基类, 子类实现 convertView
 */
public abstract class BaseArrayAdapter extends BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    /**
     * Holds the caller's array by reference, not a copy, so later edits to it show only after
     * notifyDataSetChanged.
     */
    protected Object[] data;

    public BaseArrayAdapter(Context context, Object[] data) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.length;
    }

    @Override
    public Object getItem(int position) {
        // There is no bounds or null check here, so position must be below getCount().
        return data[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView(position, convertView, parent);
    }

    public abstract View convertView(int position, View convertView, ViewGroup parent);
}
