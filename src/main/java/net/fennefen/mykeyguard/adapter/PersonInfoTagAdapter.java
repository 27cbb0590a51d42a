/*
 * Shows tag strings as grid labels. Unless userFlag is set, the first tag is drawn black on white
 * and the rest are white on the tag background. getHeight works out a height for the grid from the
 * tallest label and a three-column layout.
 */
package net.fennefen.mykeyguard.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import net.fennefen.mykeyguard.R;

public class PersonInfoTagAdapter extends BaseArrayAdapter {

	public PersonInfoTagAdapter(Context context, Object[] data) {
		super(context, data);
	}
	
	boolean userFlag = false;
	
	public PersonInfoTagAdapter(Context context, Object[] data,boolean userFlag) {
		super(context, data);
		this.userFlag = userFlag;
	}

	@Override
	public View convertView(int position, View convertView, ViewGroup parent) {
		TextView tag;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.layout_personinfo_tag_title, null);
			tag = (TextView)convertView.findViewById(R.id.person_info_tv_tag);
			convertView.setTag(tag);
		}else{
			tag = (TextView)convertView.getTag();
		}
		
		if (position == 0 && userFlag==false) {
			tag.setBackgroundResource(R.color.white);
			tag.setTextColor(context.getResources().getColor(R.color.black));
		} else {
			tag.setBackgroundResource(R.drawable.bg_personinfo_tag);
			tag.setTextColor(context.getResources().getColor(R.color.white));
		}
		
		tag.setText(" " + data[position]);
		
		return convertView;
	}

	/**
	 * 返回GV的高度
	 */
	public int getHeight(GridView list) {
		int h = 0;
		// Row count is the item count divided by 3, rounded up: 7 tags give 2, plus 1 for the
		// remainder, so 3 rows.
		int len = getCount() / 3;
		if (getCount() % 3 != 0) {
			len++;
		}
		for (int i = 0; i < getCount(); i++) {
			// A null convertView makes getView inflate a fresh label, and measure(0, 0) is
			// unspecified in both directions, so each label reports its natural height.
			View itemView = getView(i, null, list);
			itemView.measure(0, 0);
			h = Math.max(h, itemView.getMeasuredHeight());
		}
		return h * len;
	}
}
