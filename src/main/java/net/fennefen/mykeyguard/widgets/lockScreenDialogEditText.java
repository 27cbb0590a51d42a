/*
 * EditText that draws a black line along its bottom edge after the normal text drawing, using a
 * stroke Paint set up once in the constructor; its one constructor takes XML attributes, so it is
 * created from a layout.
 */
package net.fennefen.mykeyguard.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

public class lockScreenDialogEditText extends EditText {
    private Paint mPaint = new Paint();

    public lockScreenDialogEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        // 设置画笔颜色
        mPaint.setColor(Color.BLACK);
    }

    @Override
    public  void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制下划线
        // 参数说明: startX, startY, stopX, stopY
        canvas.drawLine(0, this.getHeight() - 1,
                this.getWidth() - 1, this.getHeight() - 1, mPaint);

    }
}
