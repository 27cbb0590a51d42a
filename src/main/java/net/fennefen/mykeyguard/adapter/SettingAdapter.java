/*
 * Settings list whose rows show a title from list and a second TextView filled from values in
 * ShareProUtil. The row position decides which value, if any, goes in that second TextView.
 * getHeight adds up the measured heights of freshly inflated rows to give the list's full height.
 */
package net.fennefen.mykeyguard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.fennefen.mykeyguard.R;
import net.fennefen.mykeyguard.utils.ShareProUtil;

public class SettingAdapter extends BaseAdapter {
	
	
	List<String> list;
	Context context;
	LayoutInflater inflater;
	ShareProUtil shareProUtil;
	
	public SettingAdapter(Context context , List<String> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		shareProUtil = ShareProUtil.getInstance(context);
	}
	@Override
	public int getCount() {
		// A null list counts as empty. getView and getHeight still call the list directly.
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		View itemView;
		if(convertView == null){
			holder = new Holder();
			itemView = inflater.inflate(R.layout.layout_setting_item, null);
			holder.setting_itemtv = (TextView) itemView.findViewById(R.id.setting_itemtv);
			holder.setting_tv_msg = (TextView) itemView.findViewById(R.id.setting_tv_msg);
			itemView.setTag(holder);
		}else{
			itemView = convertView;
			holder = (Holder) itemView.getTag();
		}
		
		holder.setting_itemtv.setText(list.get(position));
		
		// Every position after 0 is shifted up by one. Row 0 shows supervisor_name, row 3 shows
		// MODE_MUSIC, and row 4 shows a red point while "helpcontext" is true, which is its
		// default.
		switch (position != 0 ? position + 1 : position) {
		case 0:
			holder.setting_tv_msg.setText(shareProUtil.getStringValue("supervisor_name", ""));
			break;
		case 1:
			holder.setting_tv_msg.setText("未启用");
			break;
		case 4:
			holder.setting_tv_msg.setText(shareProUtil.getStringValue("MODE_MUSIC", ""));
			break;
		case 5:
			if (shareProUtil.getBooleanValue("helpcontext", true)) {
				holder.setting_tv_msg.setBackgroundResource(R.mipmap.red_point);
			}else {
				holder.setting_tv_msg.setBackgroundResource(R.color.transparent);
			}
			break;
		}
		
		return itemView;
	}
	
	/**
	 * 返回ListView的高度
	 */
	public int getHeight(ListView list) {
		int h=0;
		for (int i = 0; i < this.list.size(); i++) {
			// A null convertView inflates a new row each time, and measure(0, 0) is unspecified,
			// so the sum is the natural height of all rows.
			View itemView = getView(i, null, list);
			itemView.measure(0, 0);
			h+=itemView.getMeasuredHeight();
		}
		return h;
	}
	
	private class Holder{
		TextView setting_itemtv,setting_tv_msg;
	}

}
