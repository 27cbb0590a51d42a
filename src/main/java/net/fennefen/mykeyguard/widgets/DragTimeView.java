/*
 * Draws a circular time picker and turns finger drags around its ring into an hour and a minute.
 * onTouchEvent converts each touch point to a clockwise angle from twelve o'clock and keeps the
 * sweep since the press in scrollAngle. angleToTime maps upAngle plus that sweep to minutes at 6
 * degrees each, and steps the hour when the minute wraps past 0. onDraw paints the ring, a yellow
 * arc of the same angle, a centre image rotated by it, and the time text. A tap in the centre
 * opens LockTimeSelectDialog, which writes its choice back through setHour, setMinute and
 * setUpAngle.
 */
package net.fennefen.mykeyguard.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import net.fennefen.mykeyguard.R;
import net.fennefen.mykeyguard.utils.ScreenUtil;

public class DragTimeView extends View {

	private final static String TAG = DragTimeView.class.getName();
	/**
	 * These fields are static, so every instance shares one centre, radius and time, and
	 * constructing a view through the two-argument constructor resets them for all.
	 */
	private static double currentAngle;
	private static int ballMoveX;
	private static int ballMoveY;
	private static int centerx;
	private static int centery;

	private static int radiusBig;
	Matrix matrix = new Matrix();
	private static int minute = 1;
	private static int minuteOld = 1;
	private static int hour = 0;
	float[] matrixArray = new float[9];
	private Paint paint = new Paint();

	private Bitmap backGroundBitmap = BitmapFactory.decodeResource(getContext()
			.getResources(), R.mipmap.center);

	/**
	 * downAngle is the angle at the press, upAngle is the hand angle committed by earlier drags,
	 * and scrollAngle is the signed sweep of the drag in progress; drawClock and angleToTime both
	 * read upAngle + scrollAngle.
	 */
	private double downAngle;
	private double upAngle;
	private double latestCurAngle = 0;
	private float scrollCircleAngle = 0;
	private double scrollAngle;
	private float realAngle;
	private float pressx;
	private float pressy;
	private Context context;
	private boolean scrollType = false;
	private LockTimeSelectDialog lockTimeSelectDialog;

	public DragTimeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DragTimeView(Context context) {
		this(context, null);
	}

	public DragTimeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
		lockTimeSelectDialog = new LockTimeSelectDialog(context, this);

		// The ring radius is 24% of screen width, e.g. 1080 px gives 259, and the centre sits at
		// 1.5 radii (388), inside the 3-radius square that onMeasure requests.
		radiusBig = ScreenUtil.getScreenWidth(context) * 24 / 100;
		centerx = radiusBig * 3 / 2;
		centery = radiusBig * 3 / 2;

		minute = 1;
		hour = 0;
		currentAngle = upAngle = minute * 6;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		drawClock(canvas);
		drawText(canvas);
	}

	/**
	 * Hours are drawn left of centre and minutes right, both zero-padded to two digits. The size
	 * unit is radius/7, e.g. 259/7 = 37, giving text size 74.
	 */
	public void drawText(Canvas canvas) {
		paint = new Paint();
		int unit = radiusBig / 7;
		paint.setStrokeWidth(4);
		paint.setColor(Color.WHITE);
		paint.setTextSize(unit * 2);
		paint.setTypeface(Typeface.MONOSPACE);
		if (minute < 10) {
			canvas.drawText("0" + minute + "m", centerx + unit, centery + unit / 2, paint);
		} else {
			canvas.drawText(minute + "m", centerx + unit, centery + unit / 2, paint);
		}
		if (hour < 10) {
			canvas.drawText("0" + hour + "h:", centerx - unit * 4, centery + unit / 2, paint);
		} else {
			canvas.drawText(hour + "h:", centerx - unit * 4, centery + unit / 2, paint);
		}

	}

	private void drawClock(Canvas canvas) {
		Paint paint = new Paint();
		paint.setStrokeWidth(30);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		int distance = radiusBig;
		// The arc radius is 8/9 of radiusBig, e.g. 259 * 8 / 9 = 230, which lies inside the touch
		// band tested in onTouchEvent.
		RectF oval = new RectF(centerx - distance * 8 / 9, centery - distance * 8 / 9, centerx + distance * 8 / 9, centery + distance * 8 / 9);
		paint.setColor(Color.WHITE);
		canvas.drawArc(oval, -90, 360, true, paint);

		// The float cast applies to the sum before %, and Java's % keeps the sign, so a sum of -14
		// stays -14 here and is lifted to 346 below.
		realAngle = (float) (upAngle + scrollAngle) % 360;

		if (realAngle < 0) {
			realAngle += 360;
		}
		paint.setColor(Color.rgb(244, 242, 10));

		canvas.drawArc(oval, -90, (int) realAngle, false, paint);

		float x = (backGroundBitmap.getWidth()) / 2;
		float y = (backGroundBitmap.getHeight()) / 2;

		Matrix m = new Matrix();
		m.postRotate(realAngle, centerx + (int) x, centery + (int) y);
		canvas.save(Canvas.MATRIX_SAVE_FLAG);// 保存画布
		// Rotating the canvas about the centre turns the centre bitmap with the hand; restore()
		// afterwards keeps drawText, which onDraw calls next, upright.
		canvas.rotate(realAngle, centerx, centery);// 旋转画布
		super.dispatchDraw(canvas);
		canvas.drawBitmap(backGroundBitmap, centerx - x, centery - y, paint);

		canvas.restore();
	}

	/**
	 * Resets the given matrix, fills it row-major with a rotation by degrees plus a translation to
	 * (x, y), and returns the same instance. PI / (180 / degrees) is the angle in radians; for
	 * degrees 0, 180 / 0 is infinite, so the angle is 0 and the rotation is the identity.
	 */
	private Matrix getMyMatrix(Matrix matrix, float degrees, int x, int y) {
		matrix.reset();
		float tx = x;
		float ty = y;
		float cos = (float) Math.cos(Math.PI / (180 / degrees));
		float sin = (float) Math.sin(Math.PI / (180 / degrees));

		float[] matrixArray = { cos, -sin, tx, sin, cos, ty, 0, 0, 1 };
		matrix.setValues(matrixArray);
		return matrix;

	}

	/**
	 * Always returns true so the view keeps receiving the gesture. DOWN in the ring band starts a
	 * drag, DOWN near the centre opens the dialog, MOVE updates the sweep and the time, and UP
	 * commits the sweep into upAngle.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.d(TAG, "getAction: " + event.getAction());
		float downx, downy;
		float distance;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			attemptClaimDrag();// 阻止父视图拦截拖动事件

			downx = event.getX();
			downy = event.getY();
			distance = (downx - centerx) * (downx - centerx) + (downy - centery) * (downy - centery);
			// Distances are squared, so the band runs from r²·2/3 to r²·4/3, about 0.82r to 1.15r;
			// for r = 259 that is 44720 to 89441, or about 211 to 299 px.
			if (distance > radiusBig * 2 * radiusBig / 3
					&& distance < radiusBig * 4 * radiusBig / 3) {
				scrollType = true;
				getDownAngle(downx, downy);
			} else if (distance < radiusBig * radiusBig / 3
					&& lockTimeSelectDialog != null) {
				// Within r²/3, about 0.58r or 149 px for r = 259, a tap opens the wheel dialog
				// instead of dragging.
				lockTimeSelectDialog.showDialog();
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

			pressx = event.getX();
			pressy = event.getY();

			distance = (pressx - centerx) * (pressx - centerx) + (pressy - centery) * (pressy - centery);

			if ((distance < radiusBig * 4 * radiusBig / 3
					&& distance > radiusBig * 2 * radiusBig / 3)
					|| scrollType) {
				if (!scrollType) {
					// A press outside the band starts the drag where the finger enters it.
					scrollType = true;
					getDownAngle(pressx, pressy);
				}
				getAngle();
				// Crossing twelve o'clock makes the raw angle jump. For example, 358 then 10 going
				// clockwise adds 360, so with downAngle 350 the sweep is 10 + 360 - 350 = 20, not
				// -340.
				if (currentAngle < 55.0 && latestCurAngle > 355) {
					scrollCircleAngle += 360;
				} else if (latestCurAngle < 5 && currentAngle > 355.0) {
					scrollCircleAngle -= 360;
				}
				latestCurAngle = currentAngle;
				scrollAngle = currentAngle + scrollCircleAngle - downAngle;
				angleToTime();
				invalidate();
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			scrollType = false;
			Log.d(TAG, "ACTION_UP");
			// The next drag then starts where the hand stopped; upAngle is not bounded here and is
			// reduced mod 360 wherever it is read.
			upAngle += scrollAngle;
			scrollAngle = 0;
			scrollCircleAngle = 0;

			invalidate();
		}

		return true;
	}

	private void attemptClaimDrag() {
		ViewParent mParent = getParent();
		if (mParent != null) {
			mParent.requestDisallowInterceptTouchEvent(true);
		}
	}

	/**
	 * Gives degrees clockwise from twelve o'clock in the range 0 to 360: it takes atan of the
	 * vertical over the horizontal offset and adds it to or subtracts it from 90 or 270 by
	 * quadrant. Straight right gives 90, straight down gives 90 + 90 = 180, and up-left at 45°
	 * gives 270 + 45 = 315.
	 */
	private void getAngle() {
		/*
		 * 获得当前点，与中心点所成的角度，并且根据坐标系得出真实角度
		 */
		if (pressx < centerx) {
			if (pressy < centery) {
				currentAngle = Math.atan((centery - pressy) / (centerx - pressx));
				currentAngle = currentAngle * 180 / Math.PI;
				currentAngle = 270 + currentAngle;
			} else {
				currentAngle = Math.atan((pressy - centery) / (centerx - pressx));
				currentAngle = currentAngle * 180 / Math.PI;
				currentAngle = 270 - currentAngle;

			}
		} else {
			if (pressy < centery) {
				currentAngle = Math.atan((centery - pressy) / (pressx - centerx));
				currentAngle = currentAngle * 180 / Math.PI;
				currentAngle = 90 - currentAngle;
			} else {
				currentAngle = Math.atan((pressy - centery) / (pressx - centerx));
				currentAngle = currentAngle * 180 / Math.PI;
				currentAngle = 90 + currentAngle;
			}
		}
	}

	/**
	 * Stores in ballMoveX/ballMoveY the point 40 px beyond radius at realAngle, on the same
	 * clockwise-from-top scale; 90 takes the last branch, where cos 0 = 1, giving (centerx +
	 * radius + 40, centery).
	 */
	private void getBallXY(double realAngle, double radius) {

		int tempRadius = 40;
		if (realAngle > 270) {
			ballMoveX = centerx - (int) (Math.cos(angle2Radians(realAngle - 270)) * (tempRadius + radius));
			ballMoveY = centery - (int) (Math.sin(angle2Radians(realAngle - 270)) * (tempRadius + radius));
		} else if (realAngle > 180) {
			ballMoveX = centerx - (int) (Math.cos(angle2Radians(270 - realAngle)) * (tempRadius + radius));
			ballMoveY = centery + (int) (Math.sin(angle2Radians(270 - realAngle)) * (tempRadius + radius));
		} else if (realAngle > 90) {
			ballMoveX = centerx + (int) (Math.cos(angle2Radians(realAngle - 90)) * (tempRadius + radius));
			ballMoveY = centery + (int) (Math.sin(angle2Radians(realAngle - 90)) * (tempRadius + radius));
		} else {
			ballMoveX = centerx + (int) (Math.cos(angle2Radians(90 - realAngle)) * (tempRadius + radius));
			ballMoveY = centery - (int) (Math.sin(angle2Radians(90 - realAngle)) * (tempRadius + radius));
		}
		Log.d(TAG, "realAngle: " + realAngle + "\nballMoveX: " + ballMoveX + "ballMoveY: " + ballMoveY);
	}

	// 角度转弧度
	private double angle2Radians(double angle) {
		return (angle / 180.0 * Math.PI);
	}

	// 角度换算成时间
	private void angleToTime() {
		// The double is cast to int before the division by 6, and both truncate toward zero;
		// upAngle 6 with scrollAngle -20 gives -14 / 6 = -2, which is lifted to 58.
		minute = (int) ((upAngle + scrollAngle) % 360) / 6;
		if (minute < 0) {
			minute += 60;
		}
		Log.d(TAG, "DragTime minute" + minute);
		if (minute > 59) {
			minute -= 60;
		} else if (minute < 0) {
			minute += 60;
		}
		// The hour steps only when consecutive readings straddle twelve o'clock: above 50 to below
		// 5 moves it forward and below 10 to above 55 moves it back, wrapping between 23 and 0.
		if (minute < 5 && minuteOld > 50) {
			if (hour == 23) {
				hour = 0;
			} else
				hour++;
		} else if (minute > 55 && minuteOld < 10) {
			if (hour == 0) {
				hour = 23;
			} else
				hour--;
		}
		minuteOld = minute;
	}

	// 获得按下时的角度
	private void getDownAngle(float down_X, float down_Y) {

		// Uses the same quadrant math as getAngle, so downAngle and currentAngle share one scale
		// and their difference is the sweep.
		if (down_X < centerx) {
			if (down_Y < centery) {
				downAngle = Math.atan((centery - down_Y) / (centerx - down_X));
				downAngle = downAngle * 180 / Math.PI;
				downAngle = 270 + downAngle;
			} else {
				downAngle = Math.atan((down_Y - centery) / (centerx - down_X));
				downAngle = downAngle * 180 / Math.PI;
				downAngle = 270 - downAngle;
			}
		} else {
			if (down_Y < centery) {
				downAngle = Math.atan((centery - down_Y) / (down_X - centerx));
				downAngle = downAngle * 180 / Math.PI;
				downAngle = 90 - downAngle;
			} else {
				downAngle = Math.atan((down_Y - centery) / (down_X - centerx));
				downAngle = downAngle * 180 / Math.PI;
				downAngle = 90 + downAngle;
			}
		}
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		DragTimeView.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		DragTimeView.minute = minute;
		// minuteOld follows the new minute, so the next angleToTime sees no jump such as 58 to 2
		// and does not step the hour.
		DragTimeView.minuteOld = minute;
	}

	public double getUpAngle() {
		return upAngle;
	}

	public void setUpAngle(double upAngle) {
		this.upAngle = upAngle;
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		this.setMeasuredDimension(radiusBig * 3, radiusBig * 3);

	}

	private class DrawThread implements Runnable {

		public void run() {
		}
	}

	/**
	 * Places the hand at 6 degrees per minute, e.g. 30 minutes gives 180, and matches minuteOld so
	 * that no hour step follows.
	 */
	public void makeHourMinute(int mHour, int mMin) {
		hour = mHour;
		minute = mMin;
		minuteOld = mMin;
		upAngle = mMin * 6;
		invalidate();
	}
}
