/*
 * Shows the saved whitelist read from the "WhiteListString" preference, one row per package name,
 * with that app's icon and label. init splits the comma-separated value and resolves each name
 * through PackageManager; both lookups write the shared appInfo field. The checkbox is hidden, and
 * the static isSelected map is reset to all false on each init.
 */
package net.fennefen.mykeyguard.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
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

/**
 * 此adapter用于白名单显示
 * 
 */
public class WhiteListMainAdapter extends BaseAdapter {
	private ApplicationInfo appInfo;
	private PackageManager pm;
	private List<Map<String, Object>> mData;
	public static Map<Integer, Boolean> isSelected;
	String userWhiteListString = null;
	private LayoutInflater mInflater;
	Context context;

	public WhiteListMainAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		init();
	}

	private void init() {
		userWhiteListString = getWhiteListString();
		String[] listData = userWhiteListString.split(",");
		mData = new ArrayList<Map<String, Object>>();
		pm = context.getPackageManager();
		for (int i = 0; i < listData.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			// The marker ends the list here, so the default preference value gives zero rows.
			if (listData[i].equals("nowhitelist")) {
				break;
			}
			// Each package name is looked up twice, once for the icon and once for the label, and
			// each lookup can fall back on its own.
			map.put("img", getDrawableFromPackegeName(listData[i]));
			map.put("title", getAppNameFromPackegeName(listData[i]));

			mData.add(map);
		}

		// Static and shared across instances; each init replaces it with every row unselected.
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < mData.size(); i++) {
			isSelected.put(i, false);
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
			// The checkbox is hidden once, when the view is inflated, and recycled views keep that
			// state.
			holder.cBox.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.img.setImageDrawable((Drawable) mData.get(position).get("img"));
		holder.title.setText(mData.get(position).get("title").toString());
		// Row text is always drawn in black.
		holder.title.setTextColor(Color.BLACK);
		return convertView;
	}

	public final class ViewHolder {
		public ImageView img;
		public TextView title;
		public ImageView cBox;
	}

	/**
	 * appInfo is a shared field. When the lookup fails (the app is no longer installed), the
	 * system's default app icon is shown.
	 */
	Drawable getDrawableFromPackegeName(String packegeName) {
		try {
			appInfo = pm.getApplicationInfo(packegeName,
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return pm.getDefaultActivityIcon();
		}
		// Reads the appInfo that the lookup above has just stored.
		Drawable appIcon = pm.getApplicationIcon(appInfo);
		return appIcon;
	}

	/**
	 * This does the same lookup as getDrawableFromPackegeName; when it fails, the package name
	 * is shown.
	 */
	String getAppNameFromPackegeName(String packegeName) {
		try {
			appInfo = pm.getApplicationInfo(packegeName,
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return packegeName;
		}
		String appName = (String) pm.getApplicationLabel(appInfo);
		return appName;
	}

	/**
	 * Returns "nowhitelist" when nothing is saved. Unlike the add adapter, this passes the context
	 * itself to ShareProUtil, so it does not have to be an Activity.
	 */
	String getWhiteListString() {
		String whiteListString = ShareProUtil.getInstance(context)
				.getStringValue("WhiteListString", "nowhitelist");
		return whiteListString;
	}
}
