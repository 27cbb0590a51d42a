/*
 * Shows tag strings in a grid whose rows take their look from a position-keyed selection map that
 * the caller passes in and this adapter flips in place. Rows are reused through a ViewHolder kept
 * in the view tag, and getHeight sizes the grid for three columns. Every position that is drawn or
 * toggled must have an entry in tagMap, because the lookup result is unboxed to a boolean.
 */
package net.fennefen.mykeyguard.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import net.fennefen.mykeyguard.R;

public class TagAdapter extends BaseListAdapter{


	private Map<Integer, Boolean> tagMap;

	public TagAdapter(Context context, ArrayList data,Map<Integer, Boolean> tagMap) {
		super(context, data);
		this.tagMap = tagMap;
	}
	
	@Override
	public View convertView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder=new ViewHolder();
			convertView = inflater.inflate(
					R.layout.tag_list, null);
			viewHolder.tag_tv_name = (TextView) convertView
					.findViewById(R.id.tag_tv_name);
			viewHolder.tag_lsit_fl = (FrameLayout) convertView
					.findViewById(R.id.tag_lsit_fl);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
			viewHolder.tag_tv_name.setText((String)data.get(position));
			// A selected tag gets the filled background with white text, and an unselected one
			// gets the _f background with dark blue text.
			if(tagMap.get(position)){
				viewHolder.tag_lsit_fl.setBackgroundResource(R.drawable.bg_personinfo_tag);
				viewHolder.tag_tv_name.setTextColor(context.getResources().getColor(R.color.white));
			}else{
				viewHolder.tag_lsit_fl.setBackgroundResource(R.drawable.bg_personinfo_tag_f);
				viewHolder.tag_tv_name.setTextColor(context.getResources().getColor(R.color.dark_blue));
			}
		return convertView;
	}
	public int getHeight(GridView list) {
		int itemHeight = 0;
		
		// The row count is the ceiling of size / 3 for a three-column grid; for example, 7 tags
		// give 7 / 3 = 2 rows, and the remainder of 1 adds a third row.
		int len = data.size() / 3;
		if(data.size() % 3 != 0)
			len++;
		// Each item is inflated fresh and measured with unspecified size specs, and the tallest
		// one is kept; three rows with a tallest item of 40 px give 120.
		for (int i = 0; i < getCount(); i++) {
			View itemView = getView(i, null, list);
			itemView.measure(0, 0);
			itemHeight = Math.max(itemHeight, itemView.getMeasuredHeight());
		}
		return itemHeight * len;
	}
	

	/**
	 * Flips the entry and returns the new state; there is no notifyDataSetChanged here, so the
	 * caller must refresh the grid itself.
	 */
	public boolean isCheck(int position) {
		
		if(tagMap.get(position)){
			tagMap.put(position, false);
		}else{
			tagMap.put(position, true);
		}
		return tagMap.get(position);
	}
	
	public class ViewHolder {
		public TextView tag_tv_name;
		public FrameLayout tag_lsit_fl;
	}


}
