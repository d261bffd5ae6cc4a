package com.vellevo.ggmobile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.vellevo.ggmobile.activity.MainActivity;
import com.vellevo.ggmobile.menu.SlidingAction;
import com.vellevo.ggmobile.menu.SlidingMenuItem;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Base of the drawer screens' tests: the logged-in home as the launcher opens it, and taps on
 * drawer rows and other rows as a finger makes them. Robolectric draws no frames, so a tap draws
 * the tapped view's frames itself, which runs a ripple animation (400 ms by default) to its end.
 */
public abstract class DrawerAppTest extends AppTest {

    protected ActivityController<MainActivity> home;
    protected MainActivity main;

    /** Logs a user in and starts the app from the launcher. */
    protected void openHome(String email) throws Exception {
        logIn(email);
        home = launch(MainActivity.class, launcher());
        main = home.get();
        waitFor(() -> hosted() != null);
    }

    protected Fragment hosted() {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_host);
    }

    protected ListView drawer() {
        return (ListView) main.findViewById(R.id.lv_navigation_drawer);
    }

    protected int position(SlidingAction action) {
        for (int i = 0; i < drawer().getCount(); i++) {
            if (((SlidingMenuItem) drawer().getItemAtPosition(i)).getAction() == action) {
                return i;
            }
        }
        throw new AssertionError("no drawer row " + action);
    }

    /** Opens the drawer and taps the row of this action. */
    protected void tapDrawer(SlidingAction action) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);
        tap(row(drawer(), position(action)));
    }

    /** Swipes the list up until the row at this position shows, and returns its view. */
    protected View shown(ListView list, int position) {
        while (position > list.getLastVisiblePosition()) {
            list.scrollListBy(list.getHeight() / 2);
        }
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Scrolls the list to the row at this position and returns its view. */
    protected View row(AbsListView list, int position) {
        list.setSelection(position);
        ShadowLooper.idleMainLooper();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** A finger's tap on the middle of the view (through its list when it is a row), then frames. */
    protected void tap(View view) {
        View target = view;
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        if (view.getParent() instanceof AbsListView) {
            target = (View) view.getParent();
            x += view.getLeft();
            y += view.getTop();
        }
        long t = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()),
                Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888));
        // The parent's own save, which a ripple that ends on its first frame restores.
        canvas.save();
        for (int frame = 0; frame < 60; frame++) {
            view.draw(canvas);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }
}
