package com.vellevo.ggmobile.view.pager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots, one per page of the bound ViewPager, the dot of the current page drawn larger and
 * brighter. Page events of the pager are forwarded to the listener given in
 * setOnPageChangeListener.
 */
public class IconPageIndicator extends View implements PageIndicator {

    /** Dot of the current page: white with a grey ring, readable on light and dark backgrounds. */
    private static final int SELECTED_COLOR = 0xFFFFFFFF;
    private static final int RING_COLOR = 0xFF616161;
    /** Dots of the other pages. */
    private static final int UNSELECTED_COLOR = 0xFF90A4AE;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Dot radius and space between dots, in pixels. */
    private final float radius;
    private final float gap;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int selectedIndex;

    public IconPageIndicator(Context context) {
        this(context, null);
    }

    public IconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 4 * density;
        gap = 8 * density;
    }

    @Override
    public void setViewPager(ViewPager view) {
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        selectedIndex = viewPager.getCurrentItem();
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
        selectedIndex = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        selectedIndex = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    /**
     * @return Number of pages of the bound pager, 0 before one is bound.
     */
    private int getPageCount() {
        return (viewPager == null || viewPager.getAdapter() == null) ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // The selected dot is drawn 1.5 times larger, so its size sets the height.
        int width = (int) (count * 2 * radius + Math.max(0, count - 1) * gap + 2 * radius)
                + getPaddingLeft() + getPaddingRight();
        int height = (int) (3 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        float rowWidth = count * 2 * radius + Math.max(0, count - 1) * gap;
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2 + radius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            if (i == selectedIndex) {
                paint.setColor(RING_COLOR);
                canvas.drawCircle(x, y, radius * 1.5f, paint);
                paint.setColor(SELECTED_COLOR);
                canvas.drawCircle(x, y, radius * 1.5f - radius / 3, paint);
            } else {
                paint.setColor(UNSELECTED_COLOR);
                canvas.drawCircle(x, y, radius, paint);
            }
            x += 2 * radius + gap;
        }
    }
}
