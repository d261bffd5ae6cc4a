package com.vellevo.ggmobile.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView whose image fits the view and can be zoomed with two fingers (up to MAX_SCALE times)
 * and moved with one while zoomed. A listener given to setOnTouchListener is told of every touch
 * too; the zoom keeps working whatever it returns.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    private final PointF last = new PointF();
    private ScaleGestureDetector scaleDetector;
    private OnTouchListener userTouchListener;

    /** Zoom over the fitted size, 1 when not zoomed. */
    private float saveScale = 1f;
    /** Size of the image once fitted into the view. */
    private float fittedWidth;
    private float fittedHeight;
    private boolean dragging;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        super.setOnTouchListener(new PrivateOnTouchListener());
    }

    /**
     * Keeps the listener to call after the zoom handling, instead of replacing it.
     */
    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        userTouchListener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Scales the image to fit the view, centred, and forgets the zoom.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float scale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(),
                (float) getHeight() / drawable.getIntrinsicHeight());
        fittedWidth = scale * drawable.getIntrinsicWidth();
        fittedHeight = scale * drawable.getIntrinsicHeight();
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - fittedWidth) / 2, (getHeight() - fittedHeight) / 2);
        saveScale = 1f;
        setImageMatrix(matrix);
    }

    /**
     * Moves the image back so it does not leave the view (or, when smaller, its frame).
     */
    private void fixTranslation() {
        float[] values = new float[9];
        matrix.getValues(values);
        float dx = fixTrans(values[Matrix.MTRANS_X], getWidth(), fittedWidth * saveScale);
        float dy = fixTrans(values[Matrix.MTRANS_Y], getHeight(), fittedHeight * saveScale);
        matrix.postTranslate(dx, dy);
    }

    private static float fixTrans(float trans, float viewSize, float contentSize) {
        float min = Math.min(0, viewSize - contentSize);
        float max = Math.max(0, viewSize - contentSize);
        if (trans < min) {
            return min - trans;
        }
        if (trans > max) {
            return max - trans;
        }
        return 0;
    }

    /**
     * Zoom and move, then the listener given to setOnTouchListener.
     */
    private class PrivateOnTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            scaleDetector.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    last.set(event.getX(), event.getY());
                    dragging = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (dragging && saveScale > 1f && !scaleDetector.isInProgress()) {
                        matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                        fixTranslation();
                        last.set(event.getX(), event.getY());
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    break;
                default:
                    break;
            }
            setImageMatrix(matrix);
            if (userTouchListener != null) {
                userTouchListener.onTouch(v, event);
            }
            return true;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float newScale = Math.max(1f, Math.min(MAX_SCALE, saveScale * detector.getScaleFactor()));
            float factor = newScale / saveScale;
            saveScale = newScale;
            matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            fixTranslation();
            return true;
        }
    }
}
