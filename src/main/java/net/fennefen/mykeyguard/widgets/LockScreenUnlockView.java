/*
 * A full-screen lock widget that draws a lock icon in the middle of the screen, with an arc and a
 * hint text below it; pressing the icon swaps these for a ring with four targets (SMS, phone,
 * white list, unlock) around it. A drag starts only when the press lands inside lockViewRect.
 * onTouchEvent then moves the icon through handleMoveView, which keeps it inside a circle, and on
 * release doTriggerEvent acts on whichever target rectangle holds the last clamped point. The
 * unlock target either ends the lock at once, when the stored task timer has run out, or leads
 * through dialogs to emergency unlock or a supervisor code sent by SMS. Both successful unlock
 * paths reset shared state: ShareProUtil preference keys and the static timer, task, elapsedTime
 * and keyguardLock fields of LockScreenService.
 */
package net.fennefen.mykeyguard.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.security.SecureRandom;

import net.fennefen.mykeyguard.R;
import net.fennefen.mykeyguard.activity.MainActivity;
import net.fennefen.mykeyguard.app.App;
import net.fennefen.mykeyguard.bean.UnlockLeftBean;
import net.fennefen.mykeyguard.constants.NetWorkConstant;
import net.fennefen.mykeyguard.entity.UnlockLeftEntity;
import net.fennefen.mykeyguard.service.LockScreenService;
import net.fennefen.mykeyguard.service.MonitorRunAppService;
import net.fennefen.mykeyguard.utils.ShareProUtil;
import net.fennefen.mykeyguard.utils.UploadLockTime;
import net.fennefen.mykeyguard.utils.share_utlis.ShareUtils;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LockScreenUnlockView extends ViewGroup {
    /**
     * True from an ACTION_DOWN inside lockViewRect until ACTION_UP or ACTION_CANCEL; onTouchEvent
     * ignores gestures while it is false.
     */
    private boolean isTouched = false;
    /**
     * Starts false and is set true whenever the dragged point is outside all four target
     * rectangles, so the phone vibrates once for each entry into a target rather than on every
     * move inside it.
     */
    private boolean isFirstVibrate;
    private int mWidth;
    private int mHeight;
    private int mScreenHalfWidth;
    /**
     * Last clamped drag position from handleMoveView; doTriggerEvent reads these rather than the
     * release coordinates, and resetMoveView sets them back to 0.
     */
    private float mx;
    private float my;

    /**
     * Full measured sizes for the lock, arc, text and circle views; the four targets below keep
     * half sizes instead (measured size shifted right by one).
     */
    private int mLockViewWidth;
    private int mLockViewHeight;
    private int mLockViewTop;
    private int mLockViewBottom;
    private int mArcViewWidth;
    private int mArcViewHeight;
    private int mSlideToUnlockViewWidth;
    private int mSlideToUnlockViewHeight;
    private int mCircleViewWidth;
    private int mCircleViewHeight;
    private int mCircleViewTop;
    private int mCircleViewBottom;
    private int mSmsViewHalfWidth;
    private int mSmsViewHalfHeight;
    private int mPhoneViewHalfWidth;
    private int mPhoneViewHalfHeight;
    private int mWhiteListViewHalfHeight;
    private int mWhiteListViewHalfWidth;
    private int mUnlockViewHalfWidth;
    private int mUnlockViewHalfHeight;

    private ImageView lockView;
    private ImageView arcView;
    private TextView slideToUnlock;
    private ImageView circleView;
    private ImageView smsView;
    private ImageView phoneView;
    private ImageView whiteListView;
    private ImageView unlockView;
    private Rect lockViewRect;
    private Rect smsRect;
    private Rect phoneRect;
    private Rect whiteListRect;
    private Rect unlockRect;
    /**
     * Remaining emergency unlocks, read from the "unlock_times" preference (default 15) each time
     * the emergency dialog opens.
     */
    private int emergentUnlockTimes;
    /**
     * Four-digit code made by makeRandomPassword and sent by SMS; the code-entry dialog compares
     * the typed text against it.
     */
    private String unlockPsw;
    /**
     * Static so that the static methods setEmergentUnlockTimes and showWarnning can reach a
     * context; each new instance overwrites it with its own context.
     */
    private static Context context;
    private App app;

    public LockScreenUnlockView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        this.context = context;
        initViews(context);
        app = (App) context.getApplicationContext();
    }

    /**
     * Set once the supervisor SMS has gone out, so later attempts reuse the same code instead of
     * sending a new one; every successful unlock path clears it.
     */
    private static boolean isSendMessage = false;

    /**
     * Posts to SUBMIT_UNLOCK_POST and, on success, runs the same reset as the code-entry path and
     * stores the server's remaining unlock count. onError, onCancelled and onFinished do nothing,
     * so a failed request leaves every piece of state as it was.
     */
    public static void setEmergentUnlockTimes() {
        RequestParams params = new RequestParams(NetWorkConstant.SUBMIT_UNLOCK_POST);
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                Gson gson = new Gson();
                UnlockLeftEntity baseEntity = gson.fromJson(result, UnlockLeftEntity.class);
                // A negative code is treated as a server-side refusal; its error text is toasted
                // and nothing is reset.
                if (baseEntity.getCode() < 0) {
                    Toast.makeText(context, baseEntity.getError(), Toast.LENGTH_SHORT).show();
                } else {
                    //重置前台白名单应用时间
                    ShareProUtil.getInstance(context).putValue("white_app_run_time", 0L);
                    // If "start_time" was never stored, the current time is used as the lock
                    // start.
                    long lockTime = ShareProUtil.getInstance(context).getLongValue("start_time", System.currentTimeMillis());
                    int realElapsedTime = ShareProUtil.getInstance(context).getIntValue("real_elapsed_time", 0);
                    // Caps the service's counter when it runs more than 180 ahead of the stored
                    // real elapsed time. For example, elapsedTime 500 and stored 200 differ by
                    // 300, so elapsedTime becomes 200 and the stored value goes to 0; 350 against
                    // 200 differs by 150 and is kept.
                    if (LockScreenService.elapsedTime - realElapsedTime > 180) {
                        LockScreenService.elapsedTime = realElapsedTime;
                        ShareProUtil.getInstance(context).putValue("real_elapsed_time", 0);
                    }

                    // When the "sim_state_absent" flag is set, the warning dialog is shown and
                    // both uploads are skipped.
                    if (ShareProUtil.getInstance(context).getBooleanValue("sim_state_absent", false)) {
                        showWarnning();
                    } else {
                        //上传锁屏时间
                        UploadLockTime.uploadlockTime(context, lockTime, LockScreenService.elapsedTime, NetWorkConstant.SUBMIT_LOCK_TIME_POST);
                        UploadLockTime.uploadlockTime(context, lockTime, LockScreenService.elapsedTime, NetWorkConstant.SUBMIT_TASK_TIME_POST);
                    }

                    ShareProUtil.getInstance(context).putValue("is_intask", false);
                    UnlockLeftBean unlockLeftBean = baseEntity.getData();
                    // Overwrites the local count with the server's figure;
                    // showEmergentUnlockDialog reads this key, and in this file only this method
                    // writes it.
                    ShareProUtil.getInstance(context).putValue("unlock_times", unlockLeftBean.getUnlockLeft());
                    // The countdown timer is cancelled before its reference and the task are
                    // cleared, and the system keyguard is re-enabled only after that.
                    LockScreenService.timer.cancel();
                    LockScreenService.timer = null;
                    LockScreenService.task = null;
                    isSendMessage = false;
                    LockScreenService.keyguardLock.reenableKeyguard();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Recomputes sizes, child bounds and hit rectangles only when the bounds changed. r and b are
     * used directly as width and height, which holds when this view sits at its parent's origin.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed) {
            mWidth = r;
            mHeight = b;
            mScreenHalfWidth = (mWidth >> 1);
            //获得可拖动图片的宽高
            getViewMeasure();
            //根据需要的布局设置可拖动图片的上下边界
            mLockViewTop = mHeight / 2 - (mLockViewHeight >> 1);
            mLockViewBottom = mHeight / 2 + (mLockViewHeight >> 1);
            mCircleViewTop = mHeight / 2 - (mCircleViewHeight >> 1);
            mCircleViewBottom = mHeight / 2 + (mCircleViewHeight >> 1);
            setChildViewLayout();
            getChildViewRect();
            // Equals the lock icon's laid-out bounds; only a press inside this rectangle starts a
            // drag.
            lockViewRect = new Rect(mScreenHalfWidth - mLockViewWidth / 2, mLockViewTop, mScreenHalfWidth + mLockViewWidth / 2, mLockViewBottom);
        }
    }

    /**
     * Every child is centred on mScreenHalfWidth. The arc sits half an arc height below the lock,
     * and the text one text height below the arc. The SMS and phone icons sit right and left of
     * the circle, centred on its middle, each separated by a quarter of its width; e.g. circle
     * width 400 and SMS width 100 give left W/2+225 and right W/2+325. The white-list and unlock
     * icons sit above and below the circle, separated by a quarter of their height.
     */
    private void setChildViewLayout() {
        //设置可拖动图片的上下边界
        lockView.layout(mScreenHalfWidth - mLockViewWidth / 2, mLockViewTop, mScreenHalfWidth + mLockViewWidth / 2, mLockViewBottom);
        arcView.layout(mScreenHalfWidth - mArcViewWidth / 2, mLockViewBottom + mArcViewHeight / 2, mScreenHalfWidth + mArcViewWidth / 2, mLockViewBottom + 3 * mArcViewHeight / 2);
        slideToUnlock.layout(mScreenHalfWidth - mSlideToUnlockViewWidth / 2, mLockViewBottom + 3 * mArcViewHeight / 2 + mSlideToUnlockViewHeight, mScreenHalfWidth + mSlideToUnlockViewWidth / 2, mLockViewBottom + 3 * mArcViewHeight / 2 + 2 * mSlideToUnlockViewHeight);
        circleView.layout(mScreenHalfWidth - mCircleViewWidth / 2, mCircleViewTop, mScreenHalfWidth + mCircleViewWidth / 2, mCircleViewBottom);
        smsView.layout(mScreenHalfWidth + mCircleViewWidth / 2 + mSmsViewHalfWidth / 2, mCircleViewTop + mCircleViewHeight / 2 - mSmsViewHalfHeight, mScreenHalfWidth + mCircleViewWidth / 2 + mSmsViewHalfWidth * 2 + mSmsViewHalfWidth / 2, mCircleViewBottom - mCircleViewHeight / 2 + mSmsViewHalfHeight);
        phoneView.layout(mScreenHalfWidth - mCircleViewWidth / 2 - mPhoneViewHalfWidth * 2 - mPhoneViewHalfWidth / 2, mCircleViewTop + mCircleViewHeight / 2 - mPhoneViewHalfHeight, mScreenHalfWidth - mCircleViewWidth / 2 - mPhoneViewHalfWidth / 2, mCircleViewBottom - mCircleViewHeight / 2 + mPhoneViewHalfHeight);
        whiteListView.layout(mScreenHalfWidth - mWhiteListViewHalfWidth, mCircleViewTop - mWhiteListViewHalfHeight * 2 - mWhiteListViewHalfHeight / 2, mScreenHalfWidth + mWhiteListViewHalfWidth, mCircleViewTop - mWhiteListViewHalfHeight / 2);
        unlockView.layout(mScreenHalfWidth - mUnlockViewHalfWidth, mCircleViewBottom + mUnlockViewHalfHeight / 2, mScreenHalfWidth + mUnlockViewHalfWidth, mCircleViewBottom + mUnlockViewHalfHeight * 2 + mUnlockViewHalfHeight / 2);

    }

    /**
     * Children are added in the order text, lock, arc, circle, phone, SMS, white list, unlock, and
     * later children draw over earlier ones, so the ring draws over the lock icon. Only the text,
     * lock and arc start visible.
     */
    @SuppressWarnings("deprecation")
    private void initViews(Context context) {
        slideToUnlock = new TextView(context);
        slideToUnlock.setText("拖动解锁");
        slideToUnlock.setTextColor(Color.WHITE);
        slideToUnlock.setTextSize(20);
        slideToUnlock.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        slideToUnlock.setVisibility(View.VISIBLE);
        addView(slideToUnlock);

        lockView = new ImageView(context);
        lockView.setImageResource(R.mipmap.lock_screen_item_lock);
        setViewsLayout(lockView);
        lockView.setVisibility(View.VISIBLE);

        arcView = new ImageView(context);
        arcView.setImageResource(R.mipmap.lock_screen_item_arc);
        setViewsLayout(arcView);
        arcView.setVisibility(View.VISIBLE);


        circleView = new ImageView(context);
        circleView.setImageResource(R.mipmap.lock_screen_item_circle);
        setViewsLayout(circleView);
        circleView.setVisibility(View.INVISIBLE);

        phoneView = new ImageView(context);
        phoneView.setImageResource(R.mipmap.lock_screen_item_phone);
        setViewsLayout(phoneView);
        phoneView.setVisibility(View.INVISIBLE);

        smsView = new ImageView(context);
        smsView.setImageResource(R.mipmap.lock_screen_item_sms);
        setViewsLayout(smsView);
        smsView.setVisibility(View.INVISIBLE);

        whiteListView = new ImageView(context);
        whiteListView.setImageResource(R.mipmap.lock_screen_item_white_list);
        setViewsLayout(whiteListView);
        whiteListView.setVisibility(View.INVISIBLE);

        unlockView = new ImageView(context);
        unlockView.setImageResource(R.mipmap.lock_screen_item_unlock);
        setViewsLayout(unlockView);
        unlockView.setVisibility(View.INVISIBLE);
    }

    /**
     * Besides fixing the scale type (no scaling, image centred) and wrap-content params, this also
     * attaches the image to this group, so each image child is added exactly through this call.
     */
    public void setViewsLayout(ImageView image) {
        image.setScaleType(ImageView.ScaleType.CENTER);
        image.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(image);
    }

    /**
     * Measuring with UNSPECIFIED specs gives each child its natural drawable or text size. This
     * must run before setChildViewLayout and getChildViewRect, because both read these fields.
     */
    public void getViewMeasure() {
        lockView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mLockViewWidth = lockView.getMeasuredWidth();
        mLockViewHeight = lockView.getMeasuredHeight();

        arcView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mArcViewWidth = arcView.getMeasuredWidth();
        mArcViewHeight = arcView.getMeasuredHeight();

        slideToUnlock.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mSlideToUnlockViewWidth = slideToUnlock.getMeasuredWidth();
        mSlideToUnlockViewHeight = slideToUnlock.getMeasuredHeight();

        circleView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mCircleViewWidth = circleView.getMeasuredWidth();
        mCircleViewHeight = circleView.getMeasuredHeight();

        smsView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mSmsViewHalfWidth = smsView.getMeasuredWidth() >> 1;
        mSmsViewHalfHeight = smsView.getMeasuredHeight() >> 1;

        phoneView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mPhoneViewHalfWidth = phoneView.getMeasuredWidth() >> 1;
        mPhoneViewHalfHeight = phoneView.getMeasuredHeight() >> 1;

        whiteListView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mWhiteListViewHalfWidth = whiteListView.getMeasuredWidth() >> 1;
        mWhiteListViewHalfHeight = whiteListView.getMeasuredHeight() >> 1;

        unlockView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mUnlockViewHalfWidth = unlockView.getMeasuredWidth() >> 1;
        mUnlockViewHalfHeight = unlockView.getMeasuredHeight() >> 1;
    }

    /**
     * Each hit rectangle is the target's laid-out bounds grown on all sides by offset, which is
     * half the SMS icon width for all four targets; an SMS icon 100 wide widens every rectangle by
     * 50 on each side, so neighbouring rectangles can overlap.
     */
    public void getChildViewRect() {
        int offset = mSmsViewHalfWidth;
        smsRect = new Rect(mScreenHalfWidth + mCircleViewWidth / 2 + mSmsViewHalfWidth / 2 - offset, mCircleViewTop + mCircleViewHeight / 2 - mSmsViewHalfHeight - offset, mScreenHalfWidth + mCircleViewWidth / 2 + mSmsViewHalfWidth * 2 + mSmsViewHalfWidth / 2 + offset, mCircleViewBottom - mCircleViewHeight / 2 + mSmsViewHalfHeight + offset);
        phoneRect = new Rect(mScreenHalfWidth - mCircleViewWidth / 2 - mPhoneViewHalfWidth * 2 - mPhoneViewHalfWidth / 2 - offset, mCircleViewTop + mCircleViewHeight / 2 - mPhoneViewHalfHeight - offset, mScreenHalfWidth - mCircleViewWidth / 2 - mPhoneViewHalfWidth / 2 + offset, mCircleViewBottom - mCircleViewHeight / 2 + mPhoneViewHalfHeight + offset);
        whiteListRect = new Rect(mScreenHalfWidth - mWhiteListViewHalfWidth - offset, mCircleViewTop - mWhiteListViewHalfHeight * 2 - mWhiteListViewHalfHeight / 2 - offset, mScreenHalfWidth + mWhiteListViewHalfWidth + offset, mCircleViewTop - mWhiteListViewHalfHeight / 2 + offset);
        unlockRect = new Rect(mScreenHalfWidth - mUnlockViewHalfWidth - offset, mCircleViewBottom + mUnlockViewHalfHeight / 2 - offset, mScreenHalfWidth + mUnlockViewHalfWidth + offset, mCircleViewBottom + mUnlockViewHalfHeight * 2 + mUnlockViewHalfHeight / 2 + offset);
    }

    /**
     * Only an ACTION_DOWN inside lockViewRect is intercepted. Returning true sends that DOWN and
     * the rest of the gesture to onTouchEvent; any other press passes on to the children as usual.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        final int action = ev.getAction();
        final float x = ev.getX();
        final float y = ev.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (lockViewRect.contains((int) x, (int) y)) {
                    isTouched = true;
                    setViewVisible();
                    intercept = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            default:
                break;
        }
        return intercept;
    }

    /**
     * Swaps the idle arc and hint for the ring and its four targets while a drag is in progress;
     * setViewInvisible below restores the idle state.
     */
    private void setViewVisible() {
        arcView.setVisibility(View.INVISIBLE);
        slideToUnlock.setVisibility(View.INVISIBLE);
        circleView.setVisibility(View.VISIBLE);
        phoneView.setVisibility(View.VISIBLE);
        smsView.setVisibility(View.VISIBLE);
        whiteListView.setVisibility(View.VISIBLE);
        unlockView.setVisibility(View.VISIBLE);
    }

    private void setViewInvisible() {
        arcView.setVisibility(View.VISIBLE);
        slideToUnlock.setVisibility(View.VISIBLE);
        circleView.setVisibility(View.INVISIBLE);
        phoneView.setVisibility(View.INVISIBLE);
        smsView.setVisibility(View.INVISIBLE);
        whiteListView.setVisibility(View.INVISIBLE);
        unlockView.setVisibility(View.INVISIBLE);
    }

    /**
     * The intercepted DOWN also arrives here with isTouched true, falls to the default branch, and
     * returns true, which keeps the rest of the gesture coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;

        if (isTouched) {
            final int action = event.getAction();
            final float nx = event.getX();
            final float ny = event.getY();
            switch (action) {
                case MotionEvent.ACTION_UP:
                    isTouched = false;
                    // Acts on the last clamped move position, not on the release point; after a
                    // press with no move, both values are still 0 from resetMoveView. CANCEL takes
                    // the same path as UP, so a cancelled drag can still trigger a target.
                    doTriggerEvent(mx, my);
                    resetMoveView();
                    break;
                case MotionEvent.ACTION_MOVE:
                    handleMoveView(nx, ny);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    isTouched = false;
                    doTriggerEvent(mx, my);
                    resetMoveView();
                    break;
                default:
                    break;
            }
        }
        // isTouched has already been cleared on UP or CANCEL, so those events return whatever
        // super.onTouchEvent returns.
        if (isTouched || super.onTouchEvent(event)) {
            result = true;
        }
        return result;
    }

    /**
     * Puts the icon back at its laid-out place: mWidth / 2 - mLockViewWidth / 2 equals the left
     * edge used in setChildViewLayout, and the y expression reduces to lockView.getTop().
     */
    private void resetMoveView() {
        mx = 0;
        my = 0;
        lockView.setX(mWidth / 2 - mLockViewWidth / 2);
        lockView.setY(lockView.getTop() + mLockViewHeight / 2 - mLockViewHeight / 2);
        setViewInvisible();
        invalidate();
    }

    /**
     * Vibrates once for 100 ms through the static context.
     */
    private void virbate() {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
    }

    /**
     * Squared distance; callers take the square root themselves.
     */
    private float dist2(float dx, float dy) {
        return dx * dx + dy * dy;
    }

    /**
     * Keeps the icon within Radius of a fixed centre: mScreenHalfWidth across, and
     * lockView.getTop() plus half the lock width down. getTop ignores the offsets applied by setX
     * and setY, so the centre stays put during the drag. Half the width is used as the vertical
     * offset, so the centre is the icon's centre only for a square icon.
     */
    private void handleMoveView(float x, float y) {
        int mHalfLockViewWidth = mLockViewWidth >> 1;
        int Radius = mCircleViewHeight / 2 + mUnlockViewHalfHeight;
        if (Math.sqrt(dist2(x - mScreenHalfWidth, y - (lockView.getTop() + mLockViewWidth / 2))) > Radius) {
            // Scales the offset back onto the circle. For example, with Radius 250 and centre
            // (540, 960), a touch at (840, 1360) is 500 away, so scale 0.5 moves it to (690,
            // 1160).
            double scale = Radius / Math.sqrt(dist2(x - mScreenHalfWidth, y - (lockView.getTop() + mHalfLockViewWidth)));
            x = (float) (scale * (x - mScreenHalfWidth) + mScreenHalfWidth);
            y = (float) (scale * (y - (lockView.getTop() + mHalfLockViewWidth)) + lockView.getTop() + mHalfLockViewWidth);
        }
        mx = x;
        my = y;
        // Vibrates only on the first move into any target after being outside all of them.
        if (phoneRect.contains((int) x, (int) y) || smsRect.contains((int) x, (int) y) || unlockRect.contains((int) x, (int) y) || whiteListRect.contains((int) x, (int) y)) {
            if (isFirstVibrate) {
                virbate();
                isFirstVibrate = false;
            }
        } else {
            isFirstVibrate = true;
        }
        // Centres the icon on the clamped point through view offsets; the child's layout bounds
        // stay unchanged.
        lockView.setX((int) x - lockView.getWidth() / 2);
        lockView.setY((int) y - lockView.getHeight() / 2);
        invalidate();
    }

    /**
     * Rectangles are tested in the order SMS, phone, white list, unlock, and the first one that
     * contains the point wins where expanded rectangles overlap. A point outside all four does
     * nothing, and the caller then just resets the icon.
     */
    private void doTriggerEvent(float touchX, float touchY) {
        if (smsRect.contains((int) touchX, (int) touchY)) {
            LockScreenService.unlock();
            // Ends the lock, opens the messaging app by its content type in a new task (needed
            // when starting from a non-activity context), clears "WXShare" and starts
            // MonitorRunAppService.
            Intent intent = new Intent(android.content.Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setType("vnd.android-dir/mms-sms");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            ShareProUtil.getInstance(context).putValue("WXShare", "");
            context.startService(new Intent(context, MonitorRunAppService.class));
        } else if (phoneRect.contains((int) touchX, (int) touchY)) {
            LockScreenService.unlock();
            // An empty tel: URI opens the dialer with no number filled in; the rest mirrors the
            // SMS branch.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            ShareProUtil.getInstance(context).putValue("WXShare", "");
            context.startService(new Intent(context, MonitorRunAppService.class));
        } else if (whiteListRect.contains((int) touchX, (int) touchY)) {
            ShareProUtil.getInstance(context).putValue("WXShare", "");
            // "nowhitelist" is the default, so it matches only when the key was never stored; any
            // stored string, including an empty one, opens the list dialog.
            if (!ShareProUtil.getInstance(context).getStringValue("WhiteListString", "nowhitelist").equals("nowhitelist")) {
                lockScreenDialog dialog = new lockScreenDialog(context, true, false);
                dialog.setWhiteListContent();
                dialog.showDialog();
            } else {
                showNoWhiteListDialog();
            }

        } else if (unlockRect.contains((int) touchX, (int) touchY)) {
            //解锁
            boolean isTaskLockTimeOver = ShareProUtil.getInstance(context).getBooleanValue("istask_timerover", false);
            // Only when the task timer is flagged as over does the unlock target end the lock
            // directly; otherwise the mode-specific dialogs take over.
            if (isTaskLockTimeOver) {
                ShareProUtil.getInstance(context).putValue("is_intask", false);
                LockScreenService.unlock();
                isSendMessage = false;
                Intent activityIntent = new Intent(context, MainActivity.class);
                // MainActivity opens and SHARE_PLAN is broadcast only when "locktimeshare" is
                // true, which is its default; otherwise the lock just ends.
                boolean isLockTimeShare = ShareProUtil.getInstance(context).getBooleanValue("locktimeshare", true);
                //开启解锁时间分享计划
                if (isLockTimeShare) {
                    activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(activityIntent);
                    Intent intent = new Intent(LockScreenService.SHARE_PLAN);
                    context.sendBroadcast(intent);
                }
            } else {
                showTaskAlertDialog();
            }
        }
    }

    /**
     * Each dialog has its window type set to TYPE_SYSTEM_ALERT before it is shown, since it is
     * created from this view's context rather than from an activity.
     */
    private void showNoWhiteListDialog() {
        final CustomDialog customDialog = new CustomDialog(context);
        customDialog.dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        customDialog.showDialog("未设置白名单应用", "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dialogDisiss();
            }
        });
    }

    /**
     * Picks the dialog by the stored "taskmode" ("自律" by default). That mode leads to the
     * emergency unlock dialog; "监督" leads to code entry; any other value shows nothing.
     */
    private void showTaskAlertDialog() {
        final CustomDialog customDialog = new CustomDialog(context);
        customDialog.dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        String taskMode = ShareProUtil.getInstance(context).getStringValue("taskmode", "自律");

        if (taskMode.equals("自律")) {
            customDialog.showDialog("天天在手机上瞎BB，说好的未来呢？【怨妇眼神】", "算了，干活！", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialog.dialogDisiss();
                }
            }, "仍要玩手机", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showEmergentUnlockDialog();
                    customDialog.dialogDisiss();
                }
            });
        } else if (taskMode.equals("监督")) {
            // Once a code has been sent, the warning is skipped and the entry dialog opens
            // directly.
            if (!isSendMessage) {
                customDialog.showDialog("真的要打开嘛？监督人不高兴喽2333~（ta发回了密码，你才能解锁喔）", "算了", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customDialog.dialogDisiss();
                    }
                }, "仍要打开", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showEnterUnlockPswDialog();
                        customDialog.dialogDisiss();
                    }
                });
            } else {
                showEnterUnlockPswDialog();
            }
        }
    }

    /**
     * With no supervisor number stored, only a toast appears. Otherwise the SMS is sent on the
     * first call only, and each call opens an entry dialog that checks the typed text against
     * unlockPsw.
     */
    private void showEnterUnlockPswDialog() {
        final String phoneNumber = ShareProUtil.getInstance(context).getStringValue("supervisor_phone", "");
        if (!phoneNumber.equals("")) {
            if (!isSendMessage) {
                sendUnlockPswMessage(phoneNumber);
            }
            isSendMessage = true;
            final lockScreenDialog dialog = new lockScreenDialog(context, false, true);
            dialog.setContent("主人，真的要抛弃萌萌哒小拾光吗？输入密码抛弃我：");
            dialog.setOnPositiveListener("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A match ends the lock and runs the same reset as setEmergentUnlockTimes
                    // (white-app time, elapsed-time cap, upload or warning, timer teardown, flags,
                    // keyguard), but it does not touch the unlock count.
                    if (dialog.getEditText().equals(unlockPsw)) {
                        dialog.dismiss();
                        LockScreenService.lockScreenTaskName.setText("");
                        LockScreenService.lockScreenTaskName.setVisibility(View.GONE);
                        LockScreenService.unlock();
                        //重置前台白名单应用时间
                        ShareProUtil.getInstance(context).putValue("white_app_run_time", 0L);
                        long lockTime = ShareProUtil.getInstance(context).getLongValue("start_time", System.currentTimeMillis());
                        int realElapsedTime = ShareProUtil.getInstance(context).getIntValue("real_elapsed_time", 0);
                        if (LockScreenService.elapsedTime - realElapsedTime > 180) {
                            LockScreenService.elapsedTime = realElapsedTime;
                            ShareProUtil.getInstance(context).putValue("real_elapsed_time", 0);
                        }

                        if (ShareProUtil.getInstance(context).getBooleanValue("sim_state_absent", false)) {
                            showWarnning();
                        } else {
                            //上传锁屏时间
                            UploadLockTime.uploadlockTime(context, lockTime, LockScreenService.elapsedTime, NetWorkConstant.SUBMIT_LOCK_TIME_POST);
                            UploadLockTime.uploadlockTime(context, lockTime, LockScreenService.elapsedTime, NetWorkConstant.SUBMIT_TASK_TIME_POST);
                        }

                        LockScreenService.timer.cancel();
                        LockScreenService.timer = null;
                        LockScreenService.task = null;
                        ShareProUtil.getInstance(context).putValue("is_intask", false);
                        isSendMessage = false;
                        LockScreenService.keyguardLock.reenableKeyguard();
                    } else {
                        Toast.makeText(context, "解锁码不正确，请重新输入", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // The neutral button offers the emergency unlock path from inside code entry.
            dialog.setOnNeutralListener("紧急解锁", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    showEmergentUnlockDialog();
                }
            });
            dialog.setOnNegativeListener("算了", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.showDialog();
        } else {
            Toast.makeText(context, "未设置监督人", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Static so that the static network callback can reach it; it uses the static context.
     */
    public static void showWarnning() {
        final lockScreenDialog dialog = new lockScreenDialog(context, false, false);
        dialog.setContent("哈！你偷换手机刷时间被我发现了！这可不行~时间是无效的哦！");
        dialog.setOnPositiveListener("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.showDialog();
    }

    /**
     * Emergency unlock requires the "islogin" flag and a positive count, and a count of zero or
     * less shows only a message. On confirm, "WXShare" is set to "unlock" (the other paths set it
     * to empty), the monitor service starts, the task name is cleared, the lock ends, and
     * ShareUtils shares. The count itself is not changed here.
     */
    private void showEmergentUnlockDialog() {
        final CustomDialog customDialog = new CustomDialog(context);
        customDialog.dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        boolean isLogin = ShareProUtil.getInstance(context).getBooleanValue("islogin", false);
        emergentUnlockTimes = ShareProUtil.getInstance(context).getIntValue("unlock_times", 15);
        if (isLogin) {
            if (emergentUnlockTimes < 0 || emergentUnlockTimes == 0) {
                customDialog.showDialog("您本月的紧急解锁次数已经用完", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customDialog.dialogDisiss();
                    }
                });
            } else {
                customDialog.showDialog("您本月紧急次数还剩" + emergentUnlockTimes + "次，紧急解锁将分享到社交平台，你确定吗？", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customDialog.dialogDisiss();
                    }
                }, "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customDialog.dialogDisiss();
                        ShareProUtil.getInstance(context).putValue("WXShare", "unlock");
                        context.startService(new Intent(context, MonitorRunAppService.class));
                        LockScreenService.lockScreenTaskName.setText("");
                        LockScreenService.lockScreenTaskName.setVisibility(View.GONE);
                        LockScreenService.unlock();
                        ShareUtils shareUtils = new ShareUtils(context);
                        shareUtils.shareToWX();
                    }
                });
            }
        } else {
            customDialog.showDialog("未登录不能使用紧急解锁功能", "确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialog.dialogDisiss();
                }
            });
        }
    }

    /**
     * No sent or delivery intents are passed, so the result of the send is not observed. Building
     * the text calls makeRandomPassword, which stores the new code in unlockPsw as a side effect.
     */
    private void sendUnlockPswMessage(String number) {
        SmsManager smsManager = SmsManager.getDefault();
        smsManager.sendTextMessage(number, null, "我忍不住又想玩手机了呜呜，你是我的监督人ಠ_ಠ你说，让不让我玩？让就告诉我这串密码吧" + makeRandomPassword() + "～♪( ´θ｀)ノ", null, null);
    }

    /**
     * Concatenates four independent digits 0 to 9 into a string, keeping leading zeros; e.g. 0, 7,
     * 3, 9 gives "0739", one of 10,000 codes. Each call replaces the stored code.
     */
    private String makeRandomPassword() {
        SecureRandom random = new SecureRandom();
        unlockPsw = "" + random.nextInt(10) + random.nextInt(10) + random.nextInt(10) + random.nextInt(10);
        return unlockPsw;
    }
}
