/*
 * Grid adapter of background choices: the drawable resource ids in images, plus one more item at
 * position 8 for the user's own image file when ChangeBkgActivity reports that one exists. Each
 * cell is sized to a third of the screen width at a 480:853 ratio and shows a check overlay when
 * it matches the stored "bkb_id". Bitmaps come from the shared LRU cache or from an AsyncTask that
 * decodes, stretches, caches and then shows them. Cache keys are the resource id as a string, or
 * "8" for the user image, and cleanLruchache removes those same keys.
 */
package net.fennefen.mykeyguard.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.fennefen.mykeyguard.R;
import net.fennefen.mykeyguard.activity.ChangeBkgActivity;
import net.fennefen.mykeyguard.utils.BitMapUtil;
import net.fennefen.mykeyguard.utils.BitmapLruUtil;
import net.fennefen.mykeyguard.utils.ShareProUtil;

public class BkgAdapter extends BaseAdapter {
	/**
	 * Drawable resource ids; each one serves as the item's cache key and is passed to
	 * decodeSampledBitmapFromResource.
	 */
	int[] images;
	private int count;
	private Context context;
	private LayoutInflater inflater;
	private BitmapLruUtil lruUtil;
	// 选中的是哪个背景图
	public static int checkit;

	// 普通图片的imageView item的layout参数
	ViewGroup.LayoutParams layoutParams;

	// imageView item的 width height参数
	int setWidth;
	int setHeight;
	
	public BkgAdapter(Context context, int[] images, BitmapLruUtil lruUtil) {
		this.context = context;
		this.images = images;
		this.inflater = LayoutInflater.from(context);
		this.lruUtil = lruUtil;
		
		// 获取sp中 是哪个背景图片
		checkit = ShareProUtil.getInstance(context).getIntValue("bkb_id", 0);

		// 判断用户时候存在自定义背景图,来确定imageVIew项的个数
		userSwitch();

		// 获取屏幕宽度 设置item的宽高
		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();

		// 按480x853的比例设置item的高宽
		setWidth = display.getWidth() / 3;
		// Example with a 1080-pixel-wide screen: setWidth is 360, and setHeight is 360/480*853 =
		// 639.75, cast down to 639.
		setHeight = (int) ((display.getWidth() / 3.0f / 480) * 853);
		Log.i("ChangeBkgActivity", "width--->" + setWidth + "   height----->"
				+ setHeight);

		// 给为本地图片的image_item 设置layout参数
		layoutParams = new ViewGroup.LayoutParams(display.getWidth() / 3,
				display.getWidth() / 3 / 480 * 853);

	}

	/**
	 * 判断用户是否设置自定义图片
	 */
	private void userSwitch() {
		// 获取用户在设置图片界面 是否选取了自定义图片
		boolean userDefindImage = ChangeBkgActivity.isExitUserDefindImage();
		if (userDefindImage) {
			// One more item than images when a user image exists, so getView is asked for position
			// images.length as well.
			count = images.length + 1;
		} else {
			count = images.length;
		}
	}

	@Override
	public int getCount() {
		return count;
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
		View itemView;
		Holder holder;
		// A recycled view with no holder in its tag is inflated again, because the holder cast
		// below needs one.
		if (convertView == null || convertView.getTag() == null) {
			holder = new Holder();
			itemView = inflater.inflate(R.layout.bg_imageview_item, null);
			holder.bg_imageview_item_imagview = (ImageView) itemView
					.findViewById(R.id.bg_imageview_item_imagview);
			holder.youcheck = (ImageView) itemView.findViewById(R.id.youcheck);
			itemView.setTag(holder);
		} else {
			itemView = convertView;
			holder = (Holder) itemView.getTag();
		}
		holder.youcheck.setImageResource(R.mipmap.you_check);
		// Position 8 stands for the user image, so its check is matched against the position;
		// every other position is matched against its resource id.
		if (position == 8) {
			if (position != checkit) {
				holder.youcheck.setVisibility(View.GONE);
			} else {
				holder.youcheck.setVisibility(View.VISIBLE);
			}
		} else {
			if (images[position] != checkit) {
				holder.youcheck.setVisibility(View.GONE);
			} else {
				holder.youcheck.setVisibility(View.VISIBLE);
			}
		}

		loadBitmap(position, holder.bg_imageview_item_imagview);

		return itemView;
	}

	private void loadBitmap(int position, ImageView iv_show) {

		// The size is set before the bitmap arrives, so each cell keeps the same 480:853 box
		// whatever bitmap it later shows.
		iv_show.setLayoutParams(new RelativeLayout.LayoutParams(setWidth, setHeight));
		// A decode still running for the position this view showed before sees another tag and
		// leaves the view alone.
		iv_show.setTag(position);

		Bitmap bitmap;
		if (position == 8) {
			iv_show.setScaleType(ImageView.ScaleType.CENTER_CROP);
			bitmap = lruUtil.getBitMapFromCache(String.valueOf(8));
		} else {
			bitmap = lruUtil.getBitMapFromCache(String.valueOf(images[position]));
		}

		if (bitmap == null) {
			MyTask myTask = new MyTask(iv_show);
			if (position == 8) {
				myTask.execute(8);
			} else {
				myTask.execute(images[position]);
			}
		} else {
			iv_show.setImageBitmap(bitmap);
		}

	}

	/**
	 * Takes the tag that loadBitmap set as the view's position, decodes off the main thread, and
	 * shows the result only if the view still carries that tag.
	 */
	private class MyTask extends AsyncTask<Integer, Void, Bitmap> {

		ImageView iv_show = null;
		Object tag;

		MyTask(ImageView iv_show) {
			this.iv_show = iv_show;
			this.tag = iv_show.getTag();
		}

		@Override
		protected Bitmap doInBackground(Integer... params) {
			Bitmap bitmap;
			// Parameter 8 means the user's image file; any other value is a resource id. Both are
			// decoded with a requested size of 100x100.
			if (params[0] == 8) {
				bitmap = BitMapUtil
						.decodeSampledBitmapFromFile(
								ChangeBkgActivity.IMAGE_FILE_LOCATION, 100,
								100);
				
				
				//图片高度不足853时拉伸至480x853
				if(bitmap.getHeight() < 853){
					// Scales each axis on its own to 480x853; for example a 240x427 bitmap is
					// scaled by 2.0 and about 1.998. The source bitmap is recycled once the scaled
					// copy exists.
					Matrix matrix = new Matrix();
					matrix.postScale(480.0f/bitmap.getWidth(),853.0f/bitmap.getHeight());
					Bitmap rebitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					bitmap.recycle();
					bitmap =rebitmap;
				}
				
				// Stored under the same key that loadBitmap looks up, so the next bind of this
				// item skips decoding.
				lruUtil.put(String.valueOf(params[0]), bitmap);
			} else {
				bitmap = BitMapUtil.decodeSampledBitmapFromResource(
						context.getResources(), params[0], 100, 100);
				
				//图片高度不足853时拉伸至480x853
				if(bitmap.getHeight() < 853){
					Matrix matrix = new Matrix();
					matrix.postScale(480.0f/bitmap.getWidth(),853.0f/bitmap.getHeight());
					Bitmap rebitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					bitmap.recycle();
					bitmap =rebitmap;
				}
				
				lruUtil.put(String.valueOf(params[0]), bitmap);
			}
			Log.i("ChangeBkgActivity", params[0]+":---"+bitmap.getWidth()+"---"+bitmap.getHeight());
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (tag.equals(iv_show.getTag())) {
				iv_show.setImageBitmap(bitmap);
			}
		}

	}

	private class Holder {
		ImageView bg_imageview_item_imagview;
		ImageView youcheck;
	}
	
	
	
	/**------------- 清理lruCache------------*/
	
	public void cleanLruchache(){
		// Removes every resource key, and "8" only when count shows that the user item was
		// included.
		for (int i = 0; i < images.length; i++) {
			lruUtil.removeBitmap(String.valueOf(images[i]));
		}
		if(count>images.length){
			lruUtil.removeBitmap(String.valueOf(8));
		}
	}

}
