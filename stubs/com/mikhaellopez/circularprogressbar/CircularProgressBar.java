// Stand-in for the CircularProgressBar library (only a release that names these members
// otherwise is served): the members Begin calls. It draws a thin background ring and, in
// indeterminate mode, an arc that spins around it, in the colour and widths set.
package com.mikhaellopez.circularprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircularProgressBar extends View {
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean indeterminate;
    private float startAngle;

    /**
     * Reads none of the library's XML attributes; the colours and widths come only from the
     * setters.
     */
    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.BLACK);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.GRAY);
    }

    public void setColor(int color) {
        arcPaint.setColor(color);
        invalidate();
    }

    /**
     * The colour of the ring behind the arc, not of the view.
     */
    @Override
    public void setBackgroundColor(int color) {
        ringPaint.setColor(color);
        invalidate();
    }

    public void setProgressBarWidth(float width) {
        arcPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setBackgroundProgressBarWidth(float width) {
        ringPaint.setStrokeWidth(width);
        invalidate();
    }

    public void enableIndeterminateMode(boolean enable) {
        indeterminate = enable;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = Math.max(arcPaint.getStrokeWidth(), ringPaint.getStrokeWidth()) / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(bounds, ringPaint);
        if (indeterminate) {
            canvas.drawArc(bounds, startAngle, 90, false, arcPaint);
            // a full turn a second at 60 frames a second
            startAngle = (startAngle + 6) % 360;
            postInvalidateOnAnimation();
        }
    }
}
