/*
 * Tests WelcomeActivity's five-page carousel: the circle view's translation during fake drags, the
 * skip and free-test buttons that open sign-up, a drag past the last page, and finishing on the
 * login broadcast.
 */
package com.vellevo.ggmobile;

import android.content.Intent;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.vellevo.ggmobile.activity.SignUpActivity;
import com.vellevo.ggmobile.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WelcomeTest extends AppTest {

    private WelcomeActivity welcome() {
        return launch(WelcomeActivity.class, new Intent(app, WelcomeActivity.class)).get();
    }

    @Test
    public void carouselSkipAndLoginBroadcast() throws Exception {
        WelcomeActivity welcome = welcome();
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.pager);
        assertEquals(5, pager.getAdapter().getCount());
        // The adapter's count alone would pass with no pages laid out; a child shows the pager has
        // been laid out.
        assertTrue(pager.getChildCount() > 0);

        // The circle slides in with the first page and out with the second to last one.
        View circle = welcome.findViewById(R.id.circle_view);
        Point size = new Point();
        welcome.getWindowManager().getDefaultDisplay().getSize(size);
        pager.beginFakeDrag();
        // A negative drag moves toward the next page, so scrollX becomes positive.
        pager.fakeDragBy(-40);
        waitFor(() -> pager.getScrollX() > 0);
        // The circle's translation is expected to be the screen width less the scroll, within one
        // pixel: on a 480-pixel screen scrolled by 40 it sits at 440.
        assertEquals(size.x - pager.getScrollX(), circle.getTranslationX(), 1f);
        pager.endFakeDrag();

        welcome.findViewById(R.id.btn_skip).performClick();
        follow(welcome, SignUpActivity.class);

        app.sendBroadcast(new Intent("com.gymglsih.action.LOGIN"));
        waitFor(welcome::isFinishing);
    }

    @Test
    public void dragPastLastPageOpensSignUp() throws Exception {
        WelcomeActivity welcome = welcome();
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.pager);
        // Page 3 is the second to last of five; false jumps to it without animation.
        pager.setCurrentItem(3, false);
        pager.beginFakeDrag();
        pager.fakeDragBy(-40);
        // Here the translation is three page widths less the scroll: dragged about 40 pixels past
        // page 3's start it is near -40, moving the circle out to the left.
        assertEquals(-pager.getScrollX() + 3 * pager.getWidth(),
                welcome.findViewById(R.id.circle_view).getTranslationX(), 1f);
        pager.endFakeDrag();
        waitFor(() -> true);
        // Dragging from the second to last page starts no activity.
        assertNull(shadowOf(welcome).getNextStartedActivity());

        // Only a drag past the last page opens sign-up.
        pager.setCurrentItem(4, false);
        pager.beginFakeDrag();
        pager.fakeDragBy(-40);
        pager.endFakeDrag();
        follow(welcome, SignUpActivity.class);
    }

    /**
     * The xlarge qualifier loads the layout that has a free-test button and no skip button;
     * opening sign-up from it leaves the welcome screen running.
     */
    @Test
    @Config(qualifiers = "xlarge")
    public void freeTestButtonOnXLarge() {
        WelcomeActivity welcome = welcome();
        assertNull(welcome.findViewById(R.id.btn_skip));
        welcome.findViewById(R.id.btn_free_test).performClick();
        follow(welcome, SignUpActivity.class);
        assertFalse(welcome.isFinishing());
    }
}
