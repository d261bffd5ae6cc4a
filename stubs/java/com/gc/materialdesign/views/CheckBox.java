/*
 * Replacement of MaterialDesignLibrary's CheckBox (com.gc.materialdesign.views), written from this
 * app's call sites: a view drawing a square box, filled with a tick when checked. A tap toggles it
 * and calls the OnCheckListener; setChecked does not call the listener; a disabled box ignores taps.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Checkable view with the library's isCheck / setOncheckListener names.
 */
public class CheckBox extends View {

    /** Called when a tap changes the state. */
    public interface OnCheckListener {
        void onCheck(CheckBox view, boolean check);
    }

    private static final int COLOR = 0xFF1E88E5;
    private static final int DISABLED_COLOR = 0xFF9E9E9E;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tick = new Path();
    private final float density;
    private boolean check;
    private OnCheckListener onCheckListener;

    public CheckBox(Context context) {
        this(context, null);
    }

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    public void setChecked(boolean check) {
        this.check = check;
        invalidate();
    }

    public boolean isCheck() {
        return check;
    }

    public void setOncheckListener(OnCheckListener onCheckListener) {
        this.onCheckListener = onCheckListener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled() && event.getActionMasked() == MotionEvent.ACTION_UP
                && event.getX() >= 0 && event.getX() <= getWidth() && event.getY() >= 0 && event.getY() <= getHeight()) {
            check = !check;
            invalidate();
            if (onCheckListener != null) {
                onCheckListener.onCheck(this, check);
            }
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (48 * density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float side = 18 * density;
        float left = (getWidth() - side) / 2;
        float top = (getHeight() - side) / 2;
        paint.setColor(isEnabled() ? COLOR : DISABLED_COLOR);
        paint.setStrokeWidth(2 * density);
        paint.setStyle(check ? Paint.Style.FILL : Paint.Style.STROKE);
        canvas.drawRect(left, top, left + side, top + side, paint);
        if (check) {
            tick.reset();
            tick.moveTo(left + side * 0.2f, top + side * 0.5f);
            tick.lineTo(left + side * 0.42f, top + side * 0.72f);
            tick.lineTo(left + side * 0.8f, top + side * 0.3f);
            paint.setColor(0xFFFFFFFF);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(tick, paint);
        }
    }
}
