/*
 * Draws a lock-screen slider and acts on where it is released. A lock icon sits on the bottom edge
 * of a half circle. Pressing it reveals phone, SMS and unlock targets, and dragging moves it
 * inside a bounded circle. onLayout measures every child at its natural size, places them and
 * builds the hit rectangles. onInterceptTouchEvent starts a drag only inside the lock,
 * onTouchEvent feeds handleMoveView, and release runs doTriggerEvent then resetMoveView. A target
 * unlocks at once when the stored "istask_timerover" flag is set; otherwise a dialog offers the
 * remaining lazy time or, in "监督" mode, a supervisor unlock that texts a random four-digit code
 * which must be typed back.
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

import java.security.SecureRandom;

import net.fennefen.mykeyguard.R;
import net.fennefen.mykeyguard.activity.MainActivity;
import net.fennefen.mykeyguard.app.App;
import net.fennefen.mykeyguard.constants.NetWorkConstant;
import net.fennefen.mykeyguard.service.LockScreenService;
import net.fennefen.mykeyguard.service.MonitorLazyTimeService;
import net.fennefen.mykeyguard.utils.ShareProUtil;
import net.fennefen.mykeyguard.utils.UploadLockTime;

/**
 * Layout is done entirely by hand in onLayout from the children's measured sizes; the children are
 * created and added in code by initViews rather than inflated.
 */
public class LockScreenUnlockView5_0 extends ViewGroup {

    /**
     * Static and reassigned by every constructor, so all instances and the dialog callbacks use
     * the context of the most recently built view.
     */
    private static Context context;

    private App app;

    private int mWidth;
    private int mHeight;
    /**
     * Horizontal centre line; every child is placed and every hit rectangle is built relative to
     * it.
     */
    private int mScreenHalfWidth;// 屏幕宽度的一半

    /**
     * Half sizes of the three target icons, halved with a right shift in getViewMeasure so each
     * icon can be centred on a point of the circle.
     */
    private int mPhoneViewHalfWidth;
    private int mPhoneViewHalfHeight;
    private int mSmsViewHalfWidth;
    private int mSmsViewHalfHeight;
    private int mUnlockViewHalfWidth;
    private int mUnlockViewHalfHeight;

    private int mLockViewWidth;
    private int mLockViewHeight;
    private int mArcViewWidth;
    private int mArcViewHeight;
    private int mSlideToUnlockViewWidth;// 拖动解锁字样textView
    private int mSlideToUnlockViewHeight;
    private int mCircleViewWidth; // 上解锁、左电话、右短信
    private int mCircleViewHeight;

    /**
     * Vertical bounds set in onLayout; the lock's top and bottom straddle the circle's bottom
     * edge, so the lock's centre rests on that edge.
     */
    private int mLockViewTop;
    private int mLockViewBottom;
    private int mCircleViewTop;
    private int mCircleViewBottom;
    /**
     * Set only by a press inside lockViewRect and cleared on UP or CANCEL; onTouchEvent ignores
     * move and release events while it is false.
     */
    private boolean isTouched = false;

    private ImageView lockView;
    private ImageView arcView;
    private TextView slideToUnlock;
    private ImageView circleView;
    private ImageView phoneView;
    private ImageView smsView;
    private ImageView unlockView;

    /**
     * Starts false, so entering a target does not vibrate until the finger has first been outside
     * all targets. After one vibration it stays false until the lock leaves every target, giving
     * one buzz per entry. resetMoveView does not touch it, so it carries over between drags.
     */
    private boolean isFirstVibrate;//震动标志

    /**
     * 锁view按钮范围
     */
    private Rect lockViewRect;

    /**
     * Hit areas for the three targets, built by getChildViewRect larger than the icons themselves.
     */
    private Rect smsRect;
    private Rect phoneRect;
    private Rect unlockRect;

    //移动过程中锁的坐标
    private float mx;
    private float my;

    private int emergentUnlockTimes;

    /**
     * Set only by makeRandomPassword when the code is texted; the entry dialog compares typed text
     * against it.
     */
    private String unlockPsw;

    /**
     * Static, so it is shared by every instance. Becomes true once a code has been texted, which
     * stops further texts and skips the confirmation dialog; each successful unlock path clears
     * it.
     */
    private static boolean isSendMessage = false;

    /**
     * Passes a default style of 0, adds all children through initViews, then casts the application
     * context to App.
     */
    public LockScreenUnlockView5_0(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
        initViews(context);
        app = (App) context.getApplicationContext();
    }

    /**
     * Recomputes only when the bounds change, taking r and b as width and height. Example: height
     * 1920 and circle height 400 give circle top 760 and bottom 1160. A lock height of 200 then
     * gives lock top 1060 and bottom 1260. getViewMeasure must run first because all of these
     * positions use its sizes.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed) {
            mWidth = r;
            mHeight = b;
            mScreenHalfWidth = mWidth >> 1;
            getViewMeasure();// 提前测好
            mCircleViewTop = mHeight / 2 - (mCircleViewHeight >> 1);
            mCircleViewBottom = mHeight / 2 + (mCircleViewHeight >> 1);
            mLockViewTop = mCircleViewBottom - (mLockViewHeight >> 1);
            mLockViewBottom = mCircleViewBottom + (mLockViewHeight >> 1);
            setChildViewLayout();
            getChildViewRect();
            // Fixed at the lock's resting place; the drag start test never follows the lock while
            // it moves.
            lockViewRect = new Rect(mScreenHalfWidth - mLockViewWidth / 2, mLockViewTop, mScreenHalfWidth + mLockViewWidth / 2, mLockViewBottom);
        }
    }

    /**
     * The arc sits half its own height below the lock, and the hint text starts two arc heights
     * below the lock. The SMS and phone icons are centred on the circle's bottom-right and
     * bottom-left corners, and the unlock icon on its top midpoint. Example: width 1080 and circle
     * width 600 centre SMS at x=840 and phone at x=240.
     */
    private void setChildViewLayout() {
        // 布局锁
        lockView.layout(mScreenHalfWidth - mLockViewWidth / 2, mLockViewTop, mScreenHalfWidth + mLockViewWidth / 2, mLockViewBottom);
        //箭头
        arcView.layout(mScreenHalfWidth - mArcViewWidth / 2, mLockViewBottom + mArcViewHeight / 2, mScreenHalfWidth + mArcViewWidth / 2,
                mLockViewBottom + mArcViewHeight * 3 / 2);
        slideToUnlock.layout(mScreenHalfWidth - mSlideToUnlockViewWidth / 2, mLockViewBottom + mArcViewHeight * 2,
                mScreenHalfWidth + mSlideToUnlockViewWidth / 2,
                mLockViewBottom + mArcViewHeight * 2 + mSlideToUnlockViewHeight);
        circleView.layout(mScreenHalfWidth - mCircleViewWidth / 2, mCircleViewTop, mScreenHalfWidth + mCircleViewWidth / 2, mCircleViewBottom);
        smsView.layout(mScreenHalfWidth + mCircleViewWidth / 2 - mSmsViewHalfWidth, mCircleViewBottom - mSmsViewHalfWidth,
                mScreenHalfWidth + mCircleViewWidth / 2 + mSmsViewHalfWidth, mCircleViewBottom + mSmsViewHalfHeight);
        phoneView.layout(mScreenHalfWidth - mCircleViewWidth / 2 - mPhoneViewHalfWidth, mCircleViewBottom - mPhoneViewHalfHeight,
                mScreenHalfWidth - mCircleViewWidth / 2 + mPhoneViewHalfWidth, mCircleViewBottom + mSmsViewHalfHeight);
        unlockView.layout(mScreenHalfWidth - mUnlockViewHalfWidth, mCircleViewTop - mUnlockViewHalfHeight, mScreenHalfWidth + mUnlockViewHalfWidth,
                mCircleViewTop + mUnlockViewHalfHeight);
    }

    /**
     * addView order sets the drawing order: hint text, lock, arc, circle, phone, SMS, unlock.
     * Children added later draw on top, so the dragged lock passes beneath the circle and the
     * target icons.
     */
    private void initViews(Context context) {
        slideToUnlock = new TextView(context); // 滑动解锁提示文字
        slideToUnlock.setText("拖动解锁");
        slideToUnlock.setTextColor(Color.WHITE);
        slideToUnlock.setTextSize(18);
        slideToUnlock.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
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
        circleView.setImageResource(R.mipmap.lock_screen_half_circle);
        setViewsLayout(circleView);
        // The circle and targets start INVISIBLE rather than GONE. They are still measured and
        // laid out, so their rectangles are valid before the first press.
        circleView.setVisibility(View.INVISIBLE);

        phoneView = new ImageView(context);
        phoneView.setImageResource(R.mipmap.lock_screen_item_phone);
        setViewsLayout(phoneView);
        phoneView.setVisibility(View.INVISIBLE);

        smsView = new ImageView(context);
        smsView.setImageResource(R.mipmap.lock_screen_item_sms);
        setViewsLayout(smsView);
        smsView.setVisibility(View.INVISIBLE);

        unlockView = new ImageView(context);
        unlockView.setImageResource(R.mipmap.lock_screen_item_unlock);
        setViewsLayout(unlockView);
        unlockView.setVisibility(View.INVISIBLE);
    }

    /**
     * CENTER draws the image at its intrinsic size without scaling, and wrap_content lets
     * getViewMeasure report that size.
     */
    public void setViewsLayout(ImageView image) {
        image.setScaleType(ImageView.ScaleType.CENTER);
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.addView(image);
    }

    /**
     * An UNSPECIFIED spec lets each child report its natural size regardless of this view's
     * bounds. Every size field that onLayout, getChildViewRect and handleMoveView use comes from
     * here.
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
        // The right shift halves and rounds down; for example, a width of 75 gives 37.
        mSmsViewHalfWidth = smsView.getMeasuredWidth() >> 1;
        mSmsViewHalfHeight = smsView.getMeasuredHeight() >> 1;

        phoneView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mPhoneViewHalfWidth = phoneView.getMeasuredWidth() >> 1;
        mPhoneViewHalfHeight = phoneView.getMeasuredHeight() >> 1;

        unlockView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mUnlockViewHalfWidth = unlockView.getMeasuredWidth() >> 1;
        mUnlockViewHalfHeight = unlockView.getMeasuredHeight() >> 1;
    }

    /**
     * Each rectangle is the icon's box grown by offset, which is the SMS icon's half width, on
     * every side. Example: an SMS width of 80 gives offset 40, so the hit area spans the centre
     * ±80, which is 160 pixels or twice the icon. Must run after setChildViewLayout's inputs are
     * measured because it repeats the same coordinates.
     */
    public void getChildViewRect() {
        int offset = mSmsViewHalfWidth;
        smsRect = new Rect(mScreenHalfWidth + mCircleViewWidth / 2 - mSmsViewHalfWidth - offset,
                mCircleViewBottom - mSmsViewHalfWidth - offset,
                mScreenHalfWidth + mCircleViewWidth / 2 + mSmsViewHalfWidth + offset,
                mCircleViewBottom + mSmsViewHalfHeight + offset);
        phoneRect = new Rect(mScreenHalfWidth - mCircleViewWidth / 2 - mPhoneViewHalfWidth - offset,
                mCircleViewBottom - mPhoneViewHalfHeight - offset,
                mScreenHalfWidth - mCircleViewWidth / 2 + mPhoneViewHalfWidth + offset,
                mCircleViewBottom + mSmsViewHalfHeight + offset);
        unlockRect = new Rect(mScreenHalfWidth - mUnlockViewHalfWidth - offset,
                mCircleViewTop - mUnlockViewHalfHeight - offset,
                mScreenHalfWidth + mUnlockViewHalfWidth + offset,
                mCircleViewTop + mUnlockViewHalfHeight + offset);
    }

    /**
     * Only ACTION_DOWN is examined. Returning true there routes the rest of the gesture to
     * onTouchEvent, and a press outside the lock is left to the children and super.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        int action = ev.getAction();
        float x = ev.getX();
        float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (lockViewRect.contains((int) x, (int) y)) {
                    isTouched = true;
                    // Swaps the hint and arc for the circle and targets the moment the lock is
                    // pressed.
                    setViewVisible();
                    result = true;
                }
                break;

            default:
                break;
        }
        return result;
    }

    private void setViewVisible() {
        arcView.setVisibility(View.INVISIBLE);
        slideToUnlock.setVisibility(View.INVISIBLE);
        circleView.setVisibility(View.VISIBLE);
        phoneView.setVisibility(View.VISIBLE);
        smsView.setVisibility(View.VISIBLE);
        unlockView.setVisibility(View.VISIBLE);
    }

    private void setViewInvisible() {
        arcView.setVisibility(View.VISIBLE);
        slideToUnlock.setVisibility(View.VISIBLE);
        circleView.setVisibility(View.INVISIBLE);
        phoneView.setVisibility(View.INVISIBLE);
        smsView.setVisibility(View.INVISIBLE);
        unlockView.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns true while a drag is active so later events keep arriving. On UP or CANCEL the flag
     * is already cleared, so the result falls through to super.onTouchEvent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        if (isTouched) {
            int action = event.getAction();
            float nx = event.getX();
            float ny = event.getY();
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    handleMoveView(nx, ny);
                    break;
                case MotionEvent.ACTION_UP:
                    isTouched = false;
                    // The trigger must run before resetMoveView, which zeroes mx and my.
                    doTriggerEvent(mx, my);
                    resetMoveView();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    isTouched = false;
                    doTriggerEvent(mx, my);
                    resetMoveView();
                    break;
                default:
                    result = false;
                    break;
            }
        }
        return isTouched || result || super.onTouchEvent(event);
    }

    /**
     * The centred left edge equals the laid-out left, and the Y expression reduces to getTop().
     * setX and setY thus move the lock back to its laid-out box before the targets are hidden
     * again.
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
     * Vibrates for 100 milliseconds per call.
     */
    private void virbate() {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(100);
    }

    /**
     * Squared distance; callers take the square root only where they compare against or scale by
     * the radius.
     */
    private float dist2(float dx, float dy) {
        return dx * dx + dy * dy;
    }

    /**
     * The lock may move no lower than its resting bottom and no farther than Radius from the
     * circle's bottom centre. Example: circle height 400 and unlock half height 40 give Radius 200
     * + 160 = 360. With the centre at (540,1160), a touch at (540,600) lies 560 away, so it is
     * scaled by 360/560 to (540,800).
     */
    private void handleMoveView(float x, float y) {
        int mHalfLockViewWidth = mLockViewWidth >> 1;
        int Radius = mCircleViewHeight / 2 + mUnlockViewHalfHeight * 4;
        if (y > mLockViewBottom) {
            y = mLockViewBottom;
        }
        //限制滑动范围
        if (Math.sqrt(dist2(x - mScreenHalfWidth, y - mCircleViewBottom)) > Radius) {
            // Radius is an int, but dividing it by the double square root keeps the scale
            // fractional.
            double scale = Radius / Math.sqrt(dist2(x - mScreenHalfWidth, y - mCircleViewBottom));
            x = (float) (scale * (x - mScreenHalfWidth) + mScreenHalfWidth);
            y = (float) (scale * (y - mCircleViewBottom) + mCircleViewBottom);
        }
        mx = x;
        my = y;
        // Tests the clamped point, so the vibration matches where the lock is drawn.
        if (phoneRect.contains((int) x, (int) y) || smsRect.contains((int) x, (int) y) || unlockRect.contains((int) x, (int) y)) {//触在接听等图标上，震动
            if (isFirstVibrate) {
                virbate();
                isFirstVibrate = false;
            }
        } else {
            isFirstVibrate = true;
        }

        // Subtracting half the lock's size centres the icon on the clamped finger position.
        lockView.setX((int) x - lockView.getWidth() / 2);
        lockView.setY((int) y - lockView.getHeight() / 2);
        invalidate();
    }

    /**
     * Targets are tested in the order SMS, phone, unlock, so where rectangles overlap the earlier
     * one wins. In each branch the stored "istask_timerover" flag, default false, decides the
     * path. When set, the task flag is cleared, the service unlocks, isSendMessage is reset and
     * the target is opened. When not set, the lazy-time dialog opens with the target's type.
     */
    private void doTriggerEvent(float touchX, float touchY) {
        if (smsRect.contains((int) touchX, (int) touchY)) {
            boolean isTaskLockTimeOver = ShareProUtil.getInstance(context).getBooleanValue("istask_timerover", false);
            if (isTaskLockTimeOver) {
                ShareProUtil.getInstance(context).putValue("is_intask", false);
                LockScreenService.unlock();
                isSendMessage = false;
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // ACTION_MAIN with this directory MIME type opens the messaging app.
                // FLAG_ACTIVITY_NEW_TASK is required because the context here is not an Activity.
                intent.setType("vnd.android-dir/mms-sms");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                showLazyTimeDialog("sms");
            }
        } else if (phoneRect.contains((int) touchX, (int) touchY)) {
            boolean isTaskLockTimeOver = ShareProUtil.getInstance(context).getBooleanValue("istask_timerover", false);
            if (isTaskLockTimeOver) {
                ShareProUtil.getInstance(context).putValue("is_intask", false);
                LockScreenService.unlock();
                isSendMessage = false;
                // ACTION_DIAL with an empty tel: URI opens the dialer with no number entered and
                // places no call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                showLazyTimeDialog("phone");
            }
        } else if (unlockRect.contains((int) touchX, (int) touchY)) {
            boolean isTaskLockTimeOver = ShareProUtil.getInstance(context).getBooleanValue("istask_timerover", false);
            if (isTaskLockTimeOver) {
                ShareProUtil.getInstance(context).putValue("is_intask", false);
                LockScreenService.unlock();
                isSendMessage = false;
                Intent intent = new Intent(context, MainActivity.class);
                // With "locktimeshare" false, the unlock target still unlocks but opens nothing
                // and sends no SHARE_PLAN broadcast.
                if (ShareProUtil.getInstance(context).getBooleanValue("locktimeshare", true)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    Intent intent1 = new Intent(LockScreenService.SHARE_PLAN);
                    context.sendBroadcast(intent1);
                }
            } else {
                // An empty type makes the "开始偷懒" button unlock without opening any app.
                showLazyTimeDialog("");
            }
        }
    }

    /**
     * The remaining lazy time is lazytime minus elapsed_lazytime, floored at zero. Example: 600
     * and 650 give -50, which becomes 0 and shows the exhausted message. In "监督" mode each variant
     * also offers "监督人解锁", which leads to showTaskAlertDialog. In any other mode, such as the
     * default "自律", the exhausted case offers only cancel.
     */
    private void showLazyTimeDialog(final String type) {
        final CustomDialog dialog = new CustomDialog(context);
        // TYPE_SYSTEM_ALERT lets the dialog window appear above the lock screen without an
        // Activity behind it.
        dialog.dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        int lazyTime = ShareProUtil.getInstance(context).getIntValue("lazytime", 0);
        int eplasedLazyTime = ShareProUtil.getInstance(context).getIntValue("elapsed_lazytime", 0);
        int leftTime = lazyTime - eplasedLazyTime;
        if (leftTime < 0) {
            leftTime = 0;
        }
        // Only an exact match on "监督" enables the supervisor buttons; a missing value falls back
        // to "自律".
        if (ShareProUtil.getInstance(context).getStringValue("taskmode", "自律").equals("监督")) {
            if (leftTime == 0) {
                dialog.showDialog("对不起，偷懒时间已经用完，请耐心等待锁屏结束~~~(监督人模式可以使用解锁密码强制解锁)", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dialogDisiss();
                    }
                }, "监督人解锁", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showTaskAlertDialog();
                    }
                });
            } else {
                dialog.showDialog("偷懒时间还有" + LockScreenService.getFormatTime(leftTime) + "，确定要开始使用吗?" +
                                "(按锁屏键可以回去继续锁屏)", "取消",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dialogDisiss();
                            }
                        }, "开始偷懒", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the chosen app first, then starts MonitorLazyTimeService,
                                // then unlocks and closes the dialog.
                                if (type.equals("phone")) {
                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                } else if (type.equals("sms")) {
                                    Intent intent = new Intent(Intent.ACTION_MAIN);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.setType("vnd.android-dir/mms-sms");
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }
                                context.startService(new Intent(context, MonitorLazyTimeService.class));
                                LockScreenService.unlock();
                                dialog.dialogDisiss();
                            }
                        }, "监督人解锁", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Closes this dialog before opening the supervisor flow, unlike
                                // the exhausted-time variant above.
                                dialog.dialogDisiss();
                                showTaskAlertDialog();
                            }
                        });
            }
        } else {
            if (leftTime == 0) {
                dialog.showDialog("对不起，偷懒时间已经用完，请耐心等待锁屏结束~~~(监督人模式可以使用解锁密码强制解锁)",
                        "取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dialogDisiss();
                            }
                        });
            } else {
                dialog.showDialog("偷懒时间还有" + LockScreenService.getFormatTime(leftTime) + "，确定要开始使用吗?" +
                                "(按锁屏键可以回去继续锁屏)", "取消",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dialogDisiss();
                            }
                        }, "开始偷懒", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (type.equals("phone")) {
                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                } else if (type.equals("sms")) {
                                    Intent intent = new Intent(Intent.ACTION_MAIN);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.setType("vnd.android-dir/mms-sms");
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }
                                context.startService(new Intent(context, MonitorLazyTimeService.class));
                                LockScreenService.unlock();
                                dialog.dialogDisiss();
                            }
                        });
            }
        }
    }

    /**
     * Acts only in "监督" mode. Before a code has been sent, it asks for confirmation, and
     * confirming opens the entry dialog. Once a code is out, it goes straight to the entry dialog
     * so no second text is sent.
     */
    private void showTaskAlertDialog() {
        final lockScreenDialog dialog = new lockScreenDialog(context, false, false);
        if (ShareProUtil.getInstance(context).getStringValue("taskmode", "自律").equals("监督")) {
            if (!isSendMessage) {
                dialog.setContent("真的要打开嘛？监督人不高兴喽2333~（ta发回了密码，你才能解锁喔）");
                dialog.setOnNegativeListener("算了算了", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setOnPositiveListener("残忍打开", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showEnterUnlockPswDialog();
                        dialog.dismiss();
                    }
                });
                dialog.showDialog();
            } else {
                showEnterUnlockPswDialog();
            }
        }
    }

    /**
     * An empty "supervisor_phone" only shows a toast. Otherwise the code is texted once while
     * isSendMessage is false, and later openings reuse the same unlockPsw.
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
                    // An exact string comparison, so leading zeros count; "0427" does not match
                    // "427".
                    if (dialog.getEditText().equals(unlockPsw)) {
                        dialog.dismiss();
                        // A correct code ends the whole task. It clears the task name, unlocks,
                        // and zeroes the white-app run time and lazy time counters.
                        LockScreenService.lockScreenTaskName.setText("");
                        LockScreenService.lockScreenTaskName.setVisibility(View.GONE);
                        LockScreenService.unlock();
                        ShareProUtil.getInstance(context).putValue("white_app_run_time", 0L);
                        ShareProUtil.getInstance(context).putValue("elapsed_lazytime", 0);
                        // The task's stored start time is used for the uploads; without one, the
                        // current time is used.
                        long lockTime = ShareProUtil.getInstance(context).getLongValue("start_time", System.currentTimeMillis());
                        int realElapsedTime = ShareProUtil.getInstance(context).getIntValue("real_elapsed_time", 0);
                        // When the service's elapsed time runs more than 180 ahead of the stored
                        // real elapsed time, the stored value replaces it. Example: 1000 against
                        // 700 gives a difference of 300, so elapsedTime becomes 700. With no
                        // stored value, 200 against 0 also exceeds 180, so elapsedTime becomes 0.
                        if ((LockScreenService.elapsedTime - realElapsedTime) > 180) {
                            LockScreenService.elapsedTime = realElapsedTime;
                            ShareProUtil.getInstance(context).putValue("real_elapsed_time", 0);
                        }
                        // When "sim_state_absent" is set, a warning is shown instead of uploading.
                        // Otherwise the same start and elapsed times go to both the lock-time and
                        // task-time endpoints.
                        if (ShareProUtil.getInstance(context).getBooleanValue("sim_state_absent", false)) {
                            LockScreenUnlockView.showWarnning();
                        } else {
                            UploadLockTime.uploadlockTime(context, lockTime, LockScreenService.elapsedTime, NetWorkConstant.SUBMIT_LOCK_TIME_POST);
                            UploadLockTime.uploadlockTime(context, lockTime, LockScreenService.elapsedTime, NetWorkConstant.SUBMIT_TASK_TIME_POST);
                        }
                        // The timer is cancelled before its reference is dropped so its task stops
                        // running; the service then holds no timer or task.
                        LockScreenService.timer.cancel();
                        LockScreenService.timer = null;
                        LockScreenService.task = null;
                        ShareProUtil.getInstance(context).putValue("is_intask", false);
                        isSendMessage = false;
                        // Re-enables the system keyguard through the service's KeyguardLock as the
                        // last step.
                        LockScreenService.keyguardLock.reenableKeyguard();
                    } else {
                        Toast.makeText(context, "解锁码不正确，请重新输入", Toast.LENGTH_SHORT).show();
                    }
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
     * makeRandomPassword runs while the message text is built, so unlockPsw is set just before
     * sending. No sent or delivery intents are passed, so a failed send is not reported here.
     */
    private void sendUnlockPswMessage(String number) {
        SmsManager smsManager = SmsManager.getDefault();
        smsManager.sendTextMessage(number, null, "我忍不住又想玩手机了呜呜，你是我的监督人ಠ_ಠ你说，让不让我玩？让就告诉我这串密码吧" + makeRandomPassword() + "～♪( ´θ｀)ノ",
                null, null);
    }

    private String makeRandomPassword() {
        SecureRandom random = new SecureRandom();
        // The leading empty string makes each + a string concatenation; without it the four ints
        // would be added together. Each digit is independent from 0 to 9, so the code has 10,000
        // possible values with leading zeros kept, for example "0427".
        unlockPsw = "" + random.nextInt(10) + random.nextInt(10) + random.nextInt(10) + random.nextInt(10);
        return unlockPsw;
    }
}
