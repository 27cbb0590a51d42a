/*
 * Ranking list rows showing rank, an avatar loaded with Universal Image Loader, name, a cycling
 * colour strip, and time as hours and minutes. The constructor reads the static
 * RankListActivity.type to get the number of days in the period: 1 for type 0, days so far this
 * week for type 1, the day of the month for type 2, and 30 otherwise. convertView caps any time
 * longer than that many days just below the limit.
 */
package net.fennefen.mykeyguard.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;

import net.fennefen.mykeyguard.R;
import net.fennefen.mykeyguard.activity.RankListActivity;
import net.fennefen.mykeyguard.bean.UserRank;
import net.fennefen.mykeyguard.utils.ImageUtil;
import net.fennefen.mykeyguard.widgets.CircleImageView;

public class RankListAdapter extends BaseListAdapter<UserRank> {

	private int[] colors = new int[] { R.color.first_color, R.color.second_color, R.color.third_color,
	        R.color.fourth_color };
	private int timeTag = 30;

	public RankListAdapter(Context context, ArrayList<UserRank> data) {
		super(context, data);
		if (RankListActivity.type == 0) {
			timeTag = 1;
		} else if (RankListActivity.type == 1) {
			// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so subtracting 1 gives Monday 1
			// through Saturday 6, and Sunday's 0 is turned into 7.
			timeTag = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
			if (timeTag == 0) {
				timeTag = 7;
			}
		} else if (RankListActivity.type == 2) {
			timeTag = Calendar.getInstance().get(Calendar.DATE);
		}
	}

	@Override
	public View convertView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.ranklistview_item, null);
			viewHolder.tvRank = (TextView) convertView.findViewById(R.id.tv_rank);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.circleImageView = (CircleImageView) convertView.findViewById(R.id.civ_image);
			viewHolder.imageViewColor = (ImageView) convertView.findViewById(R.id.imageView_color);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		UserRank bean = data.get(position);
		viewHolder.tvRank.setText(bean.getRank() + "");
		displayImage(bean.getImageUrl(), viewHolder.circleImageView);
		// The four colours repeat every four rows, so position 5 gets second_color.
		viewHolder.imageViewColor.setImageResource(colors[position % colors.length]);
		viewHolder.tvName.setText(bean.getName());
		// The bean's time is divided by 1000 here and treated as seconds from then on.
		long timeBuffer = bean.getTime() / 1000;
		if (timeBuffer > timeTag * 24 * 60 * 60) {
			// Subtracts (4 × (position+1) + 0..2) minutes from the cap. For timeTag 1 and position
			// 0 that gives 86400 − 240 to 360 seconds, shown as 23 hours 54 to 56 minutes; lower
			// rows get more taken off.
			timeBuffer = (timeTag * 24 * 60 * 60) - (((position + 1) * 4 + (int) (Math.random() * 3)) * 60);
		}

		// Example: 5000 seconds gives 1 hour, and 83 total minutes minus 60 leaves 23 minutes.
		int countHour = (int) (timeBuffer / 60 / 60);
		int countMinute = (int) ((timeBuffer / 60) - (countHour * 60));
		viewHolder.tvTime.setText(countHour + "小时" + countMinute + "分钟");
		return convertView;
	}

	private void displayImage(String uri, CircleImageView circleImageView) {
		ImageLoader.getInstance().displayImage(uri, circleImageView, ImageUtil.getOptions());
	}

	private class ViewHolder {
		TextView tvRank;
		TextView tvName;
		TextView tvTime;
		CircleImageView circleImageView;
		ImageView imageViewColor;
	}
}
