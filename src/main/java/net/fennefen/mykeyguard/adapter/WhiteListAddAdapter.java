/*
 * Builds the list of launcher apps for choosing the whitelist, with apps already saved in the
 * "WhiteListString" preference placed first and marked as selected. init reads the comma-separated
 * list once, reorders the apps, and builds parallel row maps and a selection map keyed by
 * position. whiteCheck flips a selection and keeps itemCount equal to the number of selected rows.
 * The context must be an Activity, because the preference lookup casts it to one.
 */
package net.fennefen.mykeyguard.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fennefen.mykeyguard.R;
import net.fennefen.mykeyguard.utils.ShareProUtil;
import net.fennefen.mykeyguard.utils.whitelistutils.WhiteListDataSourceAppInfo;
import net.fennefen.mykeyguard.utils.whitelistutils.WhiteListLauncherItem;

public class WhiteListAddAdapter extends BaseAdapter {
	private List<Map<String, Object>> mData;
	public List<WhiteListLauncherItem> listAppInfo;
	/**
	 * Static, so all instances share it, and each new adapter replaces it during init.
	 */
	public static Map<Integer, Boolean> isSelected;
	public int itemCount = 0;
	private LayoutInflater mInflater;
	Context context;

	public WhiteListAddAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		init();
	}

	private void init() {
		mData = new ArrayList<Map<String, Object>>();
		
		WhiteListDataSourceAppInfo dataSourceAppInfo = new WhiteListDataSourceAppInfo(context);
		listAppInfo = dataSourceAppInfo.getLuncherItemList();
		//已在白名单中的应用排在列表前面，其余应用排在后面
		String[] userWhiteLists = getWhiteListString().split(",");
		List<WhiteListLauncherItem> dataBuffer = new ArrayList<>();
		// Front rows follow the installed-app order, not the saved order. Each saved entry that
		// matches is overwritten with "null" so it cannot match a second app.
		for (int i = 0; i < listAppInfo.size(); i++) {
			for (int j = 0; j < userWhiteLists.length; j++) {
				if (userWhiteLists[j].equals(listAppInfo.get(i).packegeName)) {
					dataBuffer.add(listAppInfo.get(i));
					userWhiteLists[j]="null";
					break;
				}
			}
		}
		// The first inWhiteList rows of the reordered list are the already-whitelisted apps.
		int inWhiteList = dataBuffer.size();
		// Adds every app not already taken to the end, comparing package names one by one.
		for (int i = 0; i < listAppInfo.size(); i++) {
			boolean flag = false;
			for (int j = 0; j < dataBuffer.size(); j++) {
				if(dataBuffer.get(j).packegeName.equals(listAppInfo.get(i).packegeName)){
					flag = true;
					break;
				}
			}
			if(flag){
				continue;
			}else{
				dataBuffer.add(listAppInfo.get(i));
			}
		}
		
		listAppInfo = dataBuffer;
		for (int i = 0; i < listAppInfo.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("img",
					listAppInfo.get(i).icon);
			map.put("title",
					listAppInfo.get(i).name);
			mData.add(map);
		}

		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < listAppInfo.size(); i++) {
			// Selection is by position. The rows moved to the front start selected and itemCount
			// counts them. For example, "a,b" selects rows 0 and 1 while both are installed. The
			// "nowhitelist" marker selects none.
			if (i >= inWhiteList || userWhiteLists[0].equals("nowhitelist")) {
				isSelected.put(i, false);
			} else {
				itemCount++;
				isSelected.put(i, true);
			}
		}
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.white_list_item, null);
			holder.img = (ImageView) convertView
					.findViewById(R.id.white_list_item_iconiv);
			holder.title = (TextView) convertView
					.findViewById(R.id.white_list_item_titletv);
			holder.cBox = (ImageView) convertView
					.findViewById(R.id.white_list_item_cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.img.setImageDrawable((Drawable) mData.get(position).get("img"));
		holder.title.setText(mData.get(position).get("title").toString());
		// A position with no entry is recorded as unselected without setting the checkbox image,
		// so a reused view may still show the previous row's image until the next refresh.
		if (!isSelected.containsKey(position)) {
			isSelected.put(position, false);
		} else {
			if (isSelected.get(position)) {
				holder.cBox.setImageResource(R.mipmap.check_y);
			} else {
				holder.cBox.setImageResource(R.mipmap.check_n);
			}
		}
		return convertView;
	}

	public final class ViewHolder {
		public ImageView img;
		public TextView title;
		public ImageView cBox;
	}

	/**
	 * The position must already have an entry; itemCount goes up or down with each flip.
	 */
	public void whiteCheck(int position) {
		boolean state = isSelected.get(position);
		if (state == true) {
			itemCount--;
			isSelected.put(position, false);
		} else {
			itemCount++;
			isSelected.put(position, true);
		}
		notifyDataSetChanged();
	}
	
	String getWhiteListString() {
		String whiteListString = ShareProUtil.getInstance(
				((Activity) context).getApplication()).getStringValue("WhiteListString",
				"nowhitelist");
		return whiteListString;
	}
	
	
}
