/*
 * Shows contacts in a list where a letter header sits above the first row of each letter group.
 * getView reuses rows through a ViewHolder, takes the first character of the row's sortLetters as
 * its section, and shows the header only when getPositionForSection finds this same row first.
 * Because the header goes only on the first match, grouping relies on the list being ordered by
 * letter.
 */
package net.fennefen.mykeyguard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.fennefen.mykeyguard.R;
import net.fennefen.mykeyguard.bean.ContacterSortBean;

/**
 * 联系人列表, 每个首字母的第一行显示字母标题
 */
public class SortAdapter extends BaseAdapter {

    private List<ContacterSortBean> list;
    private Context context;

    public SortAdapter(Context context, List<ContacterSortBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * 数据变化时刷新列表
     */
    public void updateListView(List<ContacterSortBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        ContacterSortBean bean = list.get(position);
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_contacter_sort, null);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.contacter_sort_tv_letter);
            viewHolder.tvName = (TextView) view.findViewById(R.id.contacter_sort_tv_name);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // 该行是其首字母的第一行时显示字母标题
        int section = getSectionForPosition(position);
        // For rows lettered A, A, B, row 1 has section 65 but its first match is row 0, so row 1
        // hides its header.
        if (position == getPositionForSection(section)) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(bean.getSortLetters());
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
        }
        viewHolder.tvName.setText(bean.getName());
        return view;
    }

    static class ViewHolder {
        TextView tvLetter;
        TextView tvName;
    }

    /**
     * 该行首字母的 char 值
     */
    public int getSectionForPosition(int position) {
        // Returns the raw char code, so 'B' gives 66; an empty sortLetters throws
        // StringIndexOutOfBoundsException.
        return list.get(position).getSortLetters().charAt(0);
    }

    /**
     * 首字母为 section 的第一行, 没有则返回 -1
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            // The letter is upper-cased before the compare, so section must be an upper-case char;
            // the linear scan costs O(n) for every row drawn.
            char firstChar = list.get(i).getSortLetters().toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }
}
