/*
 * Shows each data element as one row of the platform's simple list item, with grey 14sp text on
 * the item_task background and a leading space before the text.
 */
package net.fennefen.mykeyguard.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.fennefen.mykeyguard.R;

public class HelpListAdapter extends BaseArrayAdapter {
	public HelpListAdapter(Context context, Object[] data) {
		super(context, data);
	}

	@Override
	public View convertView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(
					android.R.layout.simple_list_item_1, null);
			convertView.setBackgroundResource(R.drawable.item_task);
			TextView text1 = (TextView) convertView
					.findViewById(android.R.id.text1);
			text1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			text1.setTextColor(context.getResources().getColor(
					R.color.text_color_grey));
			// Styling is applied only when a row is inflated because it is the same for every row;
			// the tag keeps the TextView for recycled rows.
			convertView.setTag(text1);

		}
		TextView tv = (TextView) convertView.getTag();
		tv.setText(" " + data[position]);
		return convertView;
	}
}
