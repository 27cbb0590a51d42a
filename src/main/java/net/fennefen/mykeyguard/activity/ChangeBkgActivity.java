/*
 * Lets the user set the lock-screen background from eight bundled images or from a cropped gallery
 * picture. init builds the grid and prepares a gallery pick-and-crop intent whose output is
 * written to IMAGE_FILE_LOCATION. A grid click or a successful return from the picker saves the
 * choice under the "bkb_id" preference and at once sets it on LockScreenService.mLockView. The
 * preference holds either a drawable resource id or 8 for the custom picture; grid clicks also set
 * BkgAdapter.checkit to the same value to mark the chosen cell.
 */
package net.fennefen.mykeyguard.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;

import net.fennefen.mykeyguard.R;
import net.fennefen.mykeyguard.adapter.BkgAdapter;
import net.fennefen.mykeyguard.base.BaseActivity;
import net.fennefen.mykeyguard.service.LockScreenService;
import net.fennefen.mykeyguard.utils.BitmapLruUtil;
import net.fennefen.mykeyguard.utils.ShareProUtil;

public class ChangeBkgActivity extends BaseActivity {

	/**
	 * Resource ids shown by the grid at indices 0 to 7; position 8 lies past this array and stands
	 * for the custom picture.
	 */
	public int[] images = new int[] { R.mipmap.bg2_h, R.mipmap.bg1_h,
			R.mipmap.bg0_h, R.mipmap.bg3_h, R.mipmap.bg4_h, R.mipmap.bg5_h,
			R.mipmap.bg6_h, R.mipmap.bg7_h };

	private GridView gv;
	private BkgAdapter adapter;
	private TextView back;
	private TextView title_name;
	private TextView image;
	private static final int CHOOSE_BIG_PICTURE = 5;
	private Intent intent;
	private Uri imageUri;
	/**
	 * Fixed path that the crop activity writes to and that the custom background is read from.
	 */
	public static final String IMAGE_FILE_LOCATION = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/libersoul_src/BGtemp.jpg";
	private static final String APP_FILE_LOCATION = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/libersoul_src";
	private Display display;
	private int phoneWidth;
	private int phoneHeight;
	private ShareProUtil shareProUtil;
	private BitmapLruUtil lruUtil;

	/**
	 * Reports whether a custom picture has been saved, judged only by whether the file exists.
	 */
	public static boolean isExitUserDefindImage() {
		File file = new File(IMAGE_FILE_LOCATION);
		return file.exists();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_bg);
		init();
	}

	private void init() {
		back = (TextView) findViewById(R.id.tv_title_left);
		back.setVisibility(View.VISIBLE);

		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("锁屏壁纸");

		image = (TextView) findViewById(R.id.tv_title_right);
		image.setText("相册");

		gv = (GridView) findViewById(R.id.change_bkg_gv);
		shareProUtil = ShareProUtil.getInstance(this);
		// The cache budget is one eighth of the heap limit in KB; for example, a 256 MB limit
		// gives 262144 KB and a 32768 KB cache.
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024L);
		int cacheSize = maxMemory / 8;
		lruUtil = new BitmapLruUtil(cacheSize);
		adapter = new BkgAdapter(this, images, lruUtil);

		imageUri = Uri.parse("file://" + IMAGE_FILE_LOCATION);
		display = getWindowManager().getDefaultDisplay();
		phoneHeight = display.getHeight();
		phoneWidth = display.getWidth();
		// Creates the folder so the crop output can be written into it; mkdir creates only the
		// last level.
		isExist(APP_FILE_LOCATION);
		intent = new Intent(
				Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		back.setOnClickListener(ocl);
		image.setOnClickListener(ocl);
		gv.setAdapter(adapter);

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 8 stores 8 rather than a resource id and decodes the saved file instead
				// of a bundled image.
				if (position == 8) {
					BkgAdapter.checkit = 8;
					shareProUtil.putValue("bkb_id", position);
					Bitmap bitMap = BitmapFactory
							.decodeFile(IMAGE_FILE_LOCATION);
					(LockScreenService.mLockView)
							.setBackgroundDrawable(new BitmapDrawable(bitMap));
				} else {
					// Other positions store the drawable resource id itself, so 8 is the only
					// saved value that is not a resource id.
					BkgAdapter.checkit = images[position];
					shareProUtil.putValue("bkb_id", images[position]);
					(LockScreenService.mLockView)
							.setBackgroundDrawable(getResources().getDrawable(
									images[position]));
				}
				adapter.notifyDataSetChanged();
			}
		});
		intent.setType("image/*");
		// The crop extras ask for the screen's aspect ratio and pixel size. The result is written
		// as JPEG to imageUri rather than returned in the result intent.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", phoneWidth);
		intent.putExtra("aspectY", phoneHeight);
		intent.putExtra("outputX", phoneWidth);
		intent.putExtra("outputY", phoneHeight);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", false);
	}

	View.OnClickListener ocl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_title_left:
				finish();
				break;
			case R.id.tv_title_right:
				startActivityForResult(intent, CHOOSE_BIG_PICTURE);
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful CHOOSE_BIG_PICTURE result is applied. The picture is read back from
		// IMAGE_FILE_LOCATION, because the crop wrote it there instead of into data.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case CHOOSE_BIG_PICTURE:
				shareProUtil.putValue("bkb_id", 8);
				Bitmap bitMap = BitmapFactory.decodeFile(IMAGE_FILE_LOCATION);
				(LockScreenService.mLockView)
						.setBackgroundDrawable(new BitmapDrawable(bitMap));
				// A new adapter makes the grid redraw with the new picture; it reuses lruUtil, so
				// cached bitmaps are kept.
				adapter = new BkgAdapter(this, images, lruUtil);
				gv.setAdapter(adapter);
				break;
			}
		}
	}

	private void isExist(String path) {
		File file = new File(path);
		if (!file.exists()) {
			file.mkdir();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the adapter's bitmap cache when the screen is destroyed.
		adapter.cleanLruchache();
	}
}
