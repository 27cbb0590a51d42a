/*
 * List adapter for message rows: the title, the first ten characters of the date, and a title
 * colour that depends on status. In delete mode (delectFlag) each row shows a checkbox. Selected
 * positions are kept as keys in map, written by the checkbox listener, isCheck and allSelect.
 * delectMsg sends one DELETE request per selected message. When the count of successes equals
 * map's size, it drops the selected rows from data, clears the selection and reports how many rows
 * were removed.
 */
package net.fennefen.mykeyguard.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.fennefen.mykeyguard.R;
import net.fennefen.mykeyguard.bean.MsgBean;
import net.fennefen.mykeyguard.constants.NetWorkConstant;
import net.fennefen.mykeyguard.utils.ProgressDialogUtil;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MsgAdapter extends BaseListAdapter {

	public MsgAdapter(Context context, ArrayList data) {
		super(context, data);
		progressDialogUtil = new ProgressDialogUtil(context);
	}

	CompoundButton.OnCheckedChangeListener occl = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// The tag is the row position set in convertView. Unchecking removes the key, so map
			// holds only selected positions.
			if (buttonView.getTag() != null) {
				int position = (Integer) buttonView.getTag();
				if (isChecked) {
					map.put(position, isChecked);
				} else {
					map.remove(position);
				}
			}
		}
	};
	
	private ProgressDialogUtil progressDialogUtil;
	
	/**
	 * Read on every bind, so a caller that toggles it must call notifyDataSetChanged for the
	 * checkboxes to appear or hide.
	 */
	public boolean delectFlag = false;
	
	boolean netFlag = false;
	/**
	 * Counts successful deletions while requests are running, then is reused as the number of rows
	 * removed.
	 */
	int count = 0;

	@Override
	public View convertView(final int position, View convertView, ViewGroup parent) {
		final ViewHolde vh;
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.view_msg_item, null);
			vh = new ViewHolde();
			vh.view_msg_date = (TextView) convertView
					.findViewById(R.id.view_msg_date);
			vh.view_msg_title = (TextView) convertView
					.findViewById(R.id.view_msg_title);
			vh.view_msg_iv = (ImageView) convertView
					.findViewById(R.id.view_msg_iv);
			vh.view_msg_cb = (CheckBox) convertView
					.findViewById(R.id.view_msg_cb);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolde) convertView.getTag();
		}
		MsgBean msgBean = (MsgBean) data.get(position);
		vh.view_msg_title.setText(msgBean.getTitle());
		// The date must be at least ten characters long, or substring throws
		// StringIndexOutOfBoundsException.
		String date = msgBean.getDate().substring(0, 10);
		vh.view_msg_date.setText(date);
		
		// A status of 1 draws the title in change_bg_press; every other status draws it in black.
		if(msgBean.getStatus()==1){
			vh.view_msg_title.setTextColor(context.getResources().
					getColor(R.color.change_bg_press));
		}else{
			vh.view_msg_title.setTextColor(context.getResources().getColor(R.color.black));
		}
			
		// The tag must be updated before setChecked, because a recycled checkbox already has occl
		// attached, and setChecked fires it with whatever tag is current.
		vh.view_msg_cb.setTag(position);
		if (delectFlag) {
			if (map.containsKey(position)) {
				vh.view_msg_cb.setChecked(map.get(position));
			} else {
				vh.view_msg_cb.setChecked(false);
			}
			vh.view_msg_cb.setVisibility(View.VISIBLE);
			vh.view_msg_cb.setOnCheckedChangeListener(occl);
		} else {
			vh.view_msg_cb.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Keys are list positions, so they only make sense against data as it is now, before any row
	 * is removed.
	 */
	public Map<Integer,Boolean> map = new HashMap<Integer,Boolean>();
	
	/**
	 * Marks every position from 0 to getCount()-1, including rows that are not on screen.
	 */
	public void allSelect() { 
		for (int i = 0; i < getCount(); i++) {
			map.put(i, true);
		}
		notifyDataSetChanged();
	}
	
	class ViewHolde{
		CheckBox view_msg_cb;
		TextView view_msg_date,view_msg_title;
		ImageView view_msg_iv;
	}

	/**
	 * Flips the selection of position. Unselecting removes the entry, as the checkbox does.
	 */
	public void isCheck(int position) {
		Log.i("MsgActivity", "------>isCheck");
			if (map.containsKey(position)) {
				if (map.get(position)) {
					map.remove(position);
				} else {
					map.put(position, true);
				}
			} else {
				map.put(position, true);
			}
			
			notifyDataSetChanged();
	}
	
	public void delectMsg(){
		Log.i(context.getClass().getName(), "----->"+map.toString());
		
		// One DELETE request is sent per position present in map. A request that fails takes its
		// position out of map, so the rows are removed once the success count reaches map.size().
		for (int position = 0; position < getCount(); position++) {
			
			if (map.containsKey(position)) {
				final MsgBean msgBean = (MsgBean) data.get(position);
				// Shown once per request; onFinished hides it only when the success count equals
				// map's size.
				progressDialogUtil.show("请稍后");
				netFlag = true;
				x.http().request(HttpMethod.DELETE, new RequestParams(NetWorkConstant.SUBMIT_MESSAGE_DELETE+msgBean.get_id()),
						new Callback.CommonCallback<String>(){
							@Override
							public void onSuccess(String result) {
								count++;
							}
	
							@Override
							public void onError(Throwable ex, boolean isOnCallback) {
								Toast.makeText(context, "删除失败,请检查网络设置", Toast.LENGTH_SHORT).show();
								netFlag = false;
								// The position is found again by indexOf, so it is the first
								// element of data that equals this bean.
								map.remove(data.indexOf(msgBean));
							}
	
							@Override
							public void onCancelled(Callback.CancelledException cex) {
								netFlag = false;
								map.remove(data.indexOf(msgBean));
							}
	
							@Override
							public void onFinished() {
								// Runs after each request's success, error or cancel, so the last
								// one to finish removes the rows deleted on the server.
								if(map.size()==count){
									Log.i(context.getClass().getName(), "count----->"+count);
									count = 0;
									progressDialogUtil.hide();
									// Walks from the end so that data.remove(i) never shifts rows
									// not yet visited. Example: with 3 selected and 1 failing, map
									// shrinks to 2, and the second success brings count to 2 and
									// triggers this block.
									for (int i = getCount()-1; i >= 0; i--) {
										if (map.containsKey(i)) {
											count++;
											data.remove(i);
											map.remove(i);
										}
									}
									notifyDataSetChanged();
									map.clear();
									if(count>0){
										Toast.makeText(context, count+"个消息已删除", Toast.LENGTH_SHORT).show();
									}
									count = 0;
								}
							}
					
				});
			}
		}
		
		// Requests finish later, so map is still full here and this runs only when nothing was
		// selected; the toast reports whatever count holds.
		if(map.isEmpty()){
			Toast.makeText(context, count+"个消息已删除", Toast.LENGTH_SHORT).show();
		}
	}
}
