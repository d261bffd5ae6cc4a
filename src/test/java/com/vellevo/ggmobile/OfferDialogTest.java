/*
 * Tests the offer dialogs MainActivity shows after an account check: a rate-us invitation on the
 * tenth visit while the offer runs, and a single shop invitation once the offer has ended. start
 * launches the activity and advances the main looper in 500 ms steps until UserCheckerUtils counts
 * a finished request. comeBack pauses and resumes for one more visit, and shown counts dialogs by
 * message. The last test drives the rate-us counter in VellevoSettings directly.
 */
package com.vellevo.ggmobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.vellevo.ggmobile.activity.MainActivity;
import com.vellevo.ggmobile.utils.UserCheckerUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** J30: the account poller's offer dialogs on the main screen. */
public class OfferDialogTest extends AppTest {

    /**
     * Kept so comeBack pauses and resumes the same activity instead of launching a new one.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void newProcess() {
        // The offer flags are process-wide and tests share one process.
        new VellevoSettings(app).setUserSawOfferPopUp(false);
    }

    private void start() throws Exception {
        main = launch(MainActivity.class, launcher());
        // The poller runs every 500 ms until the account check has finished.
        waitFor(() -> {
            // Each step runs looper tasks due within the next 500 ms, so the poller's delayed runs
            // fire before the counter is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return UserCheckerUtils.getRequestCounter() >= 1;
        });
    }

    /** Leaves and comes back to the main screen, which runs the poller once more. */
    private void comeBack() {
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The number of dialogs shown so far with this message. */
    private int shown(int message) {
        // Counts every shown AlertDialog whose message equals the resource text; String.valueOf
        // turns a null message into "null" instead of throwing.
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && app.getString(message).equals(
                    String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void activeOfferInvitesToRateAtTheTenthVisit() throws Exception {
        logIn("ada@example.com");
        start();
        // The start counts as visit 1, so visits 2 to 9 show nothing and the next comeBack, visit
        // 10, shows the dialog.
        for (int visit = 2; visit <= 9; visit++) {
            comeBack();
        }
        assertEquals(0, shown(R.string.rate_us_message));
        comeBack();
        assertEquals(1, shown(R.string.rate_us_message));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(main.get()).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        // After the positive button, twelve more visits still leave one invitation, so accepting
        // stops further ones.
        for (int visit = 0; visit < 12; visit++) {
            comeBack();
        }
        assertEquals(1, shown(R.string.rate_us_message));
    }

    @Test
    public void endedOfferInvitesToTheShopOnce() throws Exception {
        logIn("ada@example.com");
        // An end date of yesterday marks the offer as ended before the first account check.
        server.setOfferEnd("ada@example.com", LocalDate.now().minusDays(1).toString());
        start();
        assertEquals(1, shown(R.string.go_to_shop_message));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent shop = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals(server.getBaseUrl() + "/shop/", shop.getDataString());
        comeBack();
        assertEquals(1, shown(R.string.go_to_shop_message));
        assertEquals(0, shown(R.string.rate_us_message));
    }

    @Test
    public void rateUsCounterLaterAndNever() {
        VellevoSettings settings = new VellevoSettings(app);
        // Ten calls advance the counter; showRateUsDialogNextTime resets it so the next call is
        // false, and after dontShowRateUsDialog twelve more calls all stay false.
        for (int call = 1; call <= 10; call++) {
            settings.isShowRateUsDialog();
        }
        // Later starts the count again.
        settings.showRateUsDialogNextTime();
        assertFalse(settings.isShowRateUsDialog());
        settings.dontShowRateUsDialog();
        for (int call = 1; call <= 12; call++) {
            assertFalse(settings.isShowRateUsDialog());
        }
    }
}
