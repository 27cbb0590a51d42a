/*
 * Shows a four-page welcome pager with a row of four indicator dots and a start button on the last
 * page. initView inflates the four page layouts once and keeps them in a list that a PagerAdapter
 * adds to and removes from the pager. It also attaches a listener that swaps dot images as pages
 * are selected. Pressing the start button opens LoginActivity and finishes this screen. BitmapTask
 * decodes a drawable resource scaled to the display size on a background thread and sets it on an
 * ImageView.
 */
package net.fennefen.mykeyguard.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import java.util.ArrayList;

import net.fennefen.mykeyguard.R;
import net.fennefen.mykeyguard.base.BaseActivity;
import net.fennefen.mykeyguard.utils.BitMapUtil;

public class WelcomeActivity extends BaseActivity {
    private Button startButton;
    private Context context;
    private ViewPager mViewPager;
    private ImageView mPage0;
    private ImageView mPage1;
    private ImageView mPage2;
    private ImageView mPage3;

    private WindowManager windowManager;

    private ImageView welcomeIamge1;
    private ImageView welcomeIamge2;
    private ImageView welcomeIamge3;
    private ImageView welcomeIamge4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; Android throws if content has
        // already been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_welcome);

        // Assigned before initView, because the start button's listener builds its intent from
        // this field.
        context = this;
        windowManager = getWindowManager();
        initView();
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.welcome_viewpager);
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // With a limit of 2, the pager keeps up to two pages on each side of the current one
        // attached, so of the four pages only the one three steps away is left out, e.g. page 3
        // while page 0 is shown.
        mViewPager.setOffscreenPageLimit(2);

        mPage0 = (ImageView) findViewById(R.id.page0);
        mPage1 = (ImageView) findViewById(R.id.page1);
        mPage2 = (ImageView) findViewById(R.id.page2);
        mPage3 = (ImageView) findViewById(R.id.page3);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent, so the root element's layout_ attributes in these files are
        // dropped, and the pager supplies layout parameters when it adds each page.
        View view1 = inflater.inflate(R.layout.whats_news_gallery_1, null);
        View view2 = inflater.inflate(R.layout.whats_news_gallery_2, null);
        View view3 = inflater.inflate(R.layout.whats_news_gallery_3, null);
        View view4 = inflater.inflate(R.layout.whats_news_gallery_4, null);

        // Final so the anonymous adapter can read it; each list index equals the page position.
        final ArrayList<View> views = new ArrayList<View>();
        views.add(view1);
        views.add(view2);
        views.add(view3);
        views.add(view4);

        welcomeIamge1 = (ImageView) view1.findViewById(R.id.welcome_iv_image);
        welcomeIamge2 = (ImageView) view2.findViewById(R.id.welcome_iv_image);
        welcomeIamge3 = (ImageView) view3.findViewById(R.id.welcome_iv_image);
        welcomeIamge4 = (ImageView) view4.findViewById(R.id.welcome_iv_image);

        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // instantiateItem returns the page view itself as the key, so an identity check
                // matches a view with its key.
                return arg0 == arg1;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The same view instances are reused for the pager's lifetime, and a view can have
                // only one parent, so destroyItem must remove a page before it can be added here
                // again.
                container.addView(views.get(position));

                return views.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                container.removeView(views.get(position));
            }
        });

        // The start button is in the fourth page's layout, so it is looked up in view4 rather than
        // in the activity's content view.
        startButtonInit(view4);
    }

    private void startButtonInit(View view) {
        startButton = (Button) view.findViewById(R.id.start_btn);
        startButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LoginActivity.class);
                startActivity(intent);
                // Finishing takes the welcome screen off the back stack, so Back from the login
                // screen does not return here.
                finish();
            }
        });
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int page) {
            // Positions 0 to 3 map to mPage0 to mPage3. Each case marks the selected dot with
            // page_now and resets only its direct neighbours to page; e.g. selecting 2 lights
            // mPage2 and dims mPage1 and mPage3.
            switch (page) {
                case 0:
                    mPage0.setImageDrawable(getResources().getDrawable(
                            R.mipmap.page_now));
                    mPage1.setImageDrawable(getResources().getDrawable(
                            R.mipmap.page));
                    break;
                case 1:
                    mPage1.setImageDrawable(getResources().getDrawable(
                            R.mipmap.page_now));
                    mPage0.setImageDrawable(getResources().getDrawable(
                            R.mipmap.page));
                    mPage2.setImageDrawable(getResources().getDrawable(
                            R.mipmap.page));
                    break;
                case 2:
                    mPage2.setImageDrawable(getResources().getDrawable(
                            R.mipmap.page_now));
                    mPage1.setImageDrawable(getResources().getDrawable(
                            R.mipmap.page));
                    mPage3.setImageDrawable(getResources().getDrawable(
                            R.mipmap.page));
                    break;
                case 3:
                    mPage3.setImageDrawable(getResources().getDrawable(
                            R.mipmap.page_now));
                    mPage2.setImageDrawable(getResources().getDrawable(
                            R.mipmap.page));
                    break;

            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }

    private class BitmapTask extends AsyncTask<Integer, Void, Bitmap> {

        /**
         * Target view, set once by the constructor and written in onPostExecute.
         */
        ImageView imageView = null;

        private BitmapTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            // params[0] is a drawable resource id, decoded through BitMapUtil off the UI thread
            // with the display width and height as the requested size.
            Bitmap bitmap = BitMapUtil.decodeSampledBitmapFromResource(getResources(), params[0],
                    windowManager.getDefaultDisplay().getWidth(), windowManager.getDefaultDisplay().getHeight());
            Log.i(getClass().getName(), "--->" + bitmap.getWidth() + "---->" + bitmap.getHeight());
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // onPostExecute runs on the UI thread, which is where the ImageView may be changed.
            imageView.setImageBitmap(bitmap);
        }
    }
}
