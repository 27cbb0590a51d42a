/*
 * Supplies a wheel picker with zero-padded two-digit labels: 24 hour values (00 to 23) or 60
 * minute values (00 to 59), chosen once in the constructor. Rows are inflated from one item layout
 * and recycled through the view's tag, which holds its TextView. The labels never change, so
 * registering an observer does nothing and no empty item is given.
 */
package net.fennefen.mykeyguard.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kankan.wheel.widget.adapters.WheelViewAdapter;

import net.fennefen.mykeyguard.R;

public class AddTaskWheelViewAdapter implements WheelViewAdapter {

	private Context context;
	private LayoutInflater inflater;
	
	//选择时间刻度
	private String[] timeCount;
	
	public AddTaskWheelViewAdapter(Context context, boolean isHour){
		this.context = context;
		inflater = LayoutInflater.from(context);
		// isHour picks 24 labels, otherwise 60; each index below 10 gets a leading zero, so 7
		// becomes "07" and 15 stays "15".
		if(isHour){
			timeCount = new String[24];
			for (int i = 0; i < timeCount.length; i++) {
				if(i < 10){
					timeCount[i] = "0"+i;
				}else{
					timeCount[i] = i+"";
				}
			}
		}else{
			timeCount = new String[60];
			for (int i = 0; i < timeCount.length; i++) {
				if(i < 10){
					timeCount[i] = "0"+i;
				}else{
					timeCount[i] = i+"";
				}
			}
		}
	}

	@Override
	public int getItemsCount() {
		return timeCount.length;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		View itemView;
		TextView addtask_itemtv;
		if(convertView == null){
			itemView = inflater.inflate(R.layout.item_addtask_time, null);
			addtask_itemtv = (TextView) itemView.findViewById(R.id.addtask_itemtv);
			// Keeping the TextView in the tag lets a recycled view skip findViewById when it is
			// bound again.
			itemView.setTag(addtask_itemtv);
		}else{
			itemView = convertView;
			addtask_itemtv = (TextView) convertView.getTag();
		}
		addtask_itemtv.setText(timeCount[index]);
		return itemView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

}
