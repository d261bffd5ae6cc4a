/*
 * Turns a LinearLayout of letter TextViews into an alphabetic scroll bar: a touch over a letter
 * asks the attached SearchBar for that letter's adapter index and scrolls the attached ListView
 * there. On each measure pass it also scales itself down when the screen diagonal is under the
 * reference size. Both the SearchBar and the ListView must be set before touches arrive, because
 * onTouch uses them without null checks.
 */
package com.vellevo.ggmobile.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vellevo.ggmobile.adapter.ModuleListAdapter;

/**
 *      A Viewgroup to handle Lists of Modules Alphabetically
 *
 *      Viewgroup which must contain letter TextViews
 */
public class SearchBarLayout extends LinearLayout implements View.OnTouchListener {

    /**
     * Diagonal in inches; a smaller screen gets a scale of its size divided by this, so a 3.7 inch
     * screen gives about 0.80.
     */
    private static final double REF_SCREENSIZE = 4.6;   // All screenSizes below this will be downscaled to fit
                                                        // the scrollbar on smaller screens

    private SearchBar<? extends ModuleListAdapter> mAttachedSearchBar;
    private ListView mModuleToScroll;
    private WindowManager mWindowManager;
    /**
     * Starts at 1 (no scaling) and changes only when a smaller screen is found; larger screens
     * keep 1.
     */
    private float mScalingFactor;

    public SearchBarLayout(Context context) {
        super(context);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mScalingFactor = 1;

    }

    public SearchBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mScalingFactor = 1;
    }

    public SearchBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mScalingFactor = 1;
    }

    public void setAttachedSearchBar(SearchBar<? extends ModuleListAdapter> pSearchBar) {
        mAttachedSearchBar = pSearchBar;
    }

    public void setModuleToScroll(ListView pModuleToScroll) {
        mModuleToScroll = pModuleToScroll;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Corrects size of the bar given device's screen size
        adaptScrollBarToDevice();

        // Apply the scaling factor
        setScaleX(mScalingFactor);
        // Scale is a drawing transform, so the bar shrinks on screen while layout still measures
        // its full size.
        setScaleY(mScalingFactor);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        invalidate();
    }

    /**
     * Method which descaling the height of the ScrollBar whenever the device's screenSize is
     * less than 4.6"
     */
    private void adaptScrollBarToDevice() {
        double vScreenSize = getScreenSize();
        if (vScreenSize < REF_SCREENSIZE) {
            mScalingFactor = (float)(vScreenSize / REF_SCREENSIZE);
        }
    }

    /**
     * Method to get a device's diagonal screen size in inches
     * @return device's diagonal screenSize
     */
    private double getScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int dens = dm.densityDpi;
        // Pixels divided by densityDpi give each side in inches, e.g. 720x1280 at 320 dpi gives
        // 2.25 and 4.0, a diagonal near 4.59.
        double wi = (double) width / (double) dens;
        double hi = (double) height / (double) dens;
        double x = Math.pow(wi, 2);
        double y = Math.pow(hi, 2);
        return Math.sqrt(x + y);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        LinearLayout vLayout = (LinearLayout) v;

        for (int i = 0; i < getChildCount(); i++) {

            View child = vLayout.getChildAt(i);
            // Child bounds are in the parent's coordinates, the same space as the event's x and y.
            Rect rect = new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());

            // Multi-touch is consumed without scrolling; the check sits in the loop, so it runs
            // only when there is a child.
            if (event.getPointerCount() > 1) {
                return true;
            }

            if (rect.contains((int) event.getX(), (int) event.getY())) {
                // Lowercased to match the SearchBar's lowercase letter keys; every child must be a
                // TextView.
                String touchedLetter = ((TextView) child).getText().toString().toLowerCase();
                // Offset 0 puts the letter's first item at the top.
                mModuleToScroll.setSelectionFromTop(mAttachedSearchBar.findIndex(touchedLetter), 0);
                return true;
            }
        }
        // Touches outside every letter are left unconsumed.
        return false;
    }
}
