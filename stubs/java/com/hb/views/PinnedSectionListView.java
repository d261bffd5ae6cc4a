/*
 * Replacement of the PinnedSectionListView library (com.hb.views), written from this app's call
 * sites: a ListView that draws the header of the first visible section pinned at its top, pushed
 * up by the next section header. Only the members the app calls.
 */
package com.hb.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose adapter tells which view types are section headers.
 */
public class PinnedSectionListView extends ListView {

    /** Adapter that marks the view types drawn pinned at the top. */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private final GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            new int[] {0x50000000, 0x00000000});
    private final int shadowHeight;
    private boolean shadowVisible = true;
    private View pinnedView;

    public PinnedSectionListView(Context context) {
        this(context, null);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadowHeight = (int) (8 * getResources().getDisplayMetrics().density);
    }

    /** Shows or hides the shadow under the pinned header. */
    public void setShadowVisible(boolean visible) {
        shadowVisible = visible;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ListAdapter adapter = getAdapter();
        ListAdapter inner = adapter instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
        if (!(inner instanceof PinnedSectionListAdapter) || getChildCount() == 0) {
            return;
        }
        PinnedSectionListAdapter pinned = (PinnedSectionListAdapter) inner;
        int first = getFirstVisiblePosition();
        // The section of the first visible row: the nearest header at or above it.
        int section = -1;
        for (int position = first; position >= 0; position--) {
            if (isPinned(adapter, pinned, position)) {
                section = position;
                break;
            }
        }
        // A header already at (or below) the top needs no pinned copy.
        if (section < 0 || (section == first && getChildAt(0).getTop() >= getPaddingTop())) {
            return;
        }
        // Bound again on every draw so a changed data set shows; the same view is reused.
        pinnedView = adapter.getView(section, pinnedView, this);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
        pinnedView.layout(0, 0, width, pinnedView.getMeasuredHeight());
        // The next visible header pushes the pinned one up.
        int offset = 0;
        for (int i = 1; i < getChildCount(); i++) {
            if (isPinned(adapter, pinned, first + i)) {
                offset = Math.min(0, getChildAt(i).getTop() - getPaddingTop() - pinnedView.getHeight());
                break;
            }
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        pinnedView.draw(canvas);
        if (shadowVisible) {
            shadow.setBounds(0, pinnedView.getHeight(), width, pinnedView.getHeight() + shadowHeight);
            shadow.draw(canvas);
        }
        canvas.restore();
    }

    private static boolean isPinned(ListAdapter adapter, PinnedSectionListAdapter pinned, int position) {
        if (position >= adapter.getCount()) {
            return false;
        }
        int type = adapter.getItemViewType(position);
        return type >= 0 && pinned.isItemViewTypePinned(type);
    }
}
