/*
 * Replacement of MaterialShowcaseView's MaterialShowcaseSequence, written from this app's call
 * sites: shows each item's text over a mask with its target view left clear, one item at a time in
 * an overlay added to the activity's decor view; a tap goes on to the next item. A sequence made
 * without an id (the only constructor the app calls) is shown every time it is started.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Items shown in turn once {@link #start()} is called; items added later join the queue.
 */
public class MaterialShowcaseSequence {

    private final Activity activity;
    private final List<Item> items = new ArrayList<>();
    private ShowcaseConfig config = new ShowcaseConfig();
    private Overlay overlay;
    private boolean started;

    public MaterialShowcaseSequence(Activity activity) {
        this.activity = activity;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public MaterialShowcaseSequence addSequenceItem(View target, String content, String dismissText) {
        return addSequenceItem(target, "", content, dismissText, 0, false);
    }

    /** padding: pixels added on each side of the clear rectangle (negative shrinks it). */
    public MaterialShowcaseSequence addSequenceItem(View target, String content, String dismissText,
            int padding) {
        return addSequenceItem(target, "", content, dismissText, padding, false);
    }

    /** fitTarget: the clear rectangle takes the target's own size instead of the config's shape. */
    public MaterialShowcaseSequence addSequenceItem(View target, String title, String content,
            String dismissText, boolean fitTarget) {
        return addSequenceItem(target, title, content, dismissText, 0, fitTarget);
    }

    private MaterialShowcaseSequence addSequenceItem(View target, String title, String content,
            String dismissText, int padding, boolean fitTarget) {
        items.add(new Item(target, title, content, dismissText, padding, fitTarget));
        return this;
    }

    /** Shows the first item; the others follow one tap at a time. */
    public void start() {
        if (!started) {
            started = true;
            showNext();
        }
    }

    private void showNext() {
        if (items.isEmpty()) {
            overlay = null;
            return;
        }
        overlay = new Overlay(activity, items.remove(0));
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        overlay.setAlpha(0f);
        overlay.animate().alpha(1f).setDuration(config.fadeDuration);
    }

    private static class Item {
        final View target;
        final String title;
        final String content;
        final String dismissText;
        final int padding;
        final boolean fitTarget;

        Item(View target, String title, String content, String dismissText, int padding, boolean fitTarget) {
            this.target = target;
            this.title = title;
            this.content = content;
            this.dismissText = dismissText;
            this.padding = padding;
            this.fitTarget = fitTarget;
        }
    }

    /** Full-screen view drawing one item; redrawn after every layout so it follows its target. */
    private class Overlay extends View implements ViewTreeObserver.OnGlobalLayoutListener {

        private final Item item;
        private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final Rect hole = new Rect();
        private final float density;
        private boolean dismissing;

        Overlay(Context context, Item item) {
            super(context);
            this.item = item;
            density = getResources().getDisplayMetrics().density;
            maskPaint.setColor(config.maskColor);
            textPaint.setColor(Color.WHITE);
            setClickable(true);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        @Override
        protected void onDetachedFromWindow() {
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
            super.onDetachedFromWindow();
        }

        @Override
        public void onGlobalLayout() {
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            path.reset();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            boolean hasHole = item.target != null && item.target.isShown();
            if (hasHole) {
                int[] target = new int[2];
                int[] self = new int[2];
                item.target.getLocationInWindow(target);
                getLocationInWindow(self);
                int width = item.fitTarget || config.shape.getWidth() == 0 ? item.target.getWidth() : config.shape.getWidth();
                int height = item.fitTarget || config.shape.getHeight() == 0 ? item.target.getHeight() : config.shape.getHeight();
                int centerX = target[0] - self[0] + item.target.getWidth() / 2;
                int centerY = target[1] - self[1] + item.target.getHeight() / 2;
                hole.set(centerX - width / 2, centerY - height / 2, centerX + width / 2, centerY + height / 2);
                hole.inset(-item.padding, -item.padding);
                path.addRect(hole.left, hole.top, hole.right, hole.bottom, Path.Direction.CW);
            }
            canvas.drawPath(path, maskPaint);

            // Title, content and dismiss text below the clear rectangle, or above it when it sits in
            // the lower half; centred when there is no target.
            int margin = (int) (24 * density);
            int textWidth = Math.max(1, getWidth() - 2 * margin);
            List<Layout> parts = new ArrayList<>();
            addText(parts, item.title, 22, false, textWidth);
            addText(parts, item.content, 17, false, textWidth);
            addText(parts, item.dismissText, 17, true, textWidth);
            int blockHeight = 0;
            for (Layout part : parts) {
                blockHeight += part.getHeight() + margin / 2;
            }
            int top;
            if (!hasHole) {
                top = (getHeight() - blockHeight) / 2;
            } else if (hole.centerY() < getHeight() / 2) {
                top = hole.bottom + margin;
            } else {
                top = hole.top - margin - blockHeight;
            }
            canvas.save();
            canvas.translate(margin, top);
            for (Layout part : parts) {
                part.draw(canvas);
                canvas.translate(0, part.getHeight() + margin / 2);
            }
            canvas.restore();
        }

        private void addText(List<Layout> parts, String text, int sizeSp, boolean bold, int width) {
            if (text == null || text.isEmpty()) {
                return;
            }
            TextPaint paint = new TextPaint(textPaint);
            paint.setTextSize(sizeSp * getResources().getDisplayMetrics().scaledDensity);
            paint.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            parts.add(new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                    1f, 0f, false));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP && !dismissing) {
                dismissing = true;
                animate().alpha(0f).setDuration(config.fadeDuration).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        ((ViewGroup) getParent()).removeView(Overlay.this);
                        showNext();
                    }
                });
            }
            return true;
        }
    }
}
