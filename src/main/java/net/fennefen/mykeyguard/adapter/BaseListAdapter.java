/*
 * Adapts an ArrayList: subclasses build each row in convertView, ids equal positions, and a null
 * list counts as zero rows. setData swaps the list and notifies so the attached view redraws with
 * the new rows.
 */
package net.fennefen.mykeyguard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 列表适配器基类, 数据为 ArrayList, 子类实现 convertView
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected ArrayList<T> data;

    public BaseListAdapter(Context context, ArrayList<T> data) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.data = data;
    }

    /**
     * Replaces the reference rather than copying the list; passing null empties the view because
     * getCount then returns 0.
     */
    public void setData(ArrayList<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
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
