/*
 * A vertical index of 27 labels whose height is split into equal slots. Each label is drawn
 * centred in its slot and highlighted while it is pressed. Touch handling maps the finger's y to a
 * slot; only when that slot changes does it notify the listener, update the optional popup
 * TextView, record the slot and redraw. Release or cancel clears the choice, the background and
 * the popup.
 */
package net.fennefen.mykeyguard.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 联系人列表右侧的 A-Z、# 索引条
 */
public class SideBar extends View {

    /**
     * The order ends with "#", matching PinyinComparator, which sorts "#" after every letter.
     */
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
            "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    // 当前按下的字母, -1 表示没有
    private int choose = -1;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView mTextDialog;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12sp is converted to pixels, so the labels follow the user's font scale.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        // A float slot height keeps rounding from building up down the bar, so the last slot
        // reaches the bottom exactly.
        float singleHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
            paint.setTypeface(i == choose ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            // ascent is negative, so this puts the text's visual middle at the slot's middle.
            // Example: slot 40, ascent -11, descent 3 gives a baseline at (40 + 11 - 3) / 2 = 24
            // below the slot top.
            float y = singleHeight * i + (singleHeight - paint.ascent() - paint.descent()) / 2;
            canvas.drawText(LETTERS[i], width / 2f, y, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Slot index from the y fraction. Example: height 540 and y 100 give (int)(100 / 540 * 27)
        // = 5, which is "F". A y past the bottom gives 27 or more and is rejected below.
        int c = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release or cancel clears the highlight and hides the popup. choose is reset to
                // -1 so pressing the same letter again fires the listener.
                setBackgroundColor(Color.TRANSPARENT);
                choose = -1;
                invalidate();
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                // The tint is set on every down and move, even when the slot does not change.
                setBackgroundColor(Color.parseColor("#22000000"));
                // Moving inside one slot does not call the listener again.
                if (c != choose && c >= 0 && c < LETTERS.length) {
                    if (onTouchingLetterChangedListener != null) {
                        onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
                    }
                    if (mTextDialog != null) {
                        mTextDialog.setText(LETTERS[c]);
                        mTextDialog.setVisibility(View.VISIBLE);
                    }
                    choose = c;
                    invalidate();
                }
                break;
        }
        // Returning true for every event keeps the whole gesture on the bar, so a list underneath
        // gets no touches from it.
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
