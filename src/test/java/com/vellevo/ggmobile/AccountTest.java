/*
 * Tests the account screen, the drawer's shop entry and the offer expiry rule against the test
 * server. Each test first logs a user in (openHome or logIn), then drives the UI or
 * UserCheckerUtils and waits with waitFor until the asserted state appears. The account test goes
 * on to check the logout path: login, account check status, cache and broadcast. The @Before step
 * resets the account check first, so a test never starts with an earlier test's request status.
 */
package com.vellevo.ggmobile;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellevo.ggmobile.activity.WelcomeActivity;
import com.vellevo.ggmobile.fragment.AccountFragment;
import com.vellevo.ggmobile.menu.SlidingAction;
import com.vellevo.ggmobile.utils.Pretty;
import com.vellevo.ggmobile.utils.UserCheckerUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.LocalDate;
import java.util.Locale;

import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16 account screen and logout, J17 the drawer's shop, and the offer expiry rule. */
public class AccountTest extends DrawerAppTest {

    @Before
    public void forgetAccountCheck() {
        // The account check is process-wide state that outlives each test's app.
        UserCheckerUtils.resetRequest();
    }

    private TextView text(int id) {
        return (TextView) main.findViewById(id);
    }

    @Test
    public void accountShowsOfferAndOrdersThenLogsOut() throws Exception {
        openHome("ada@example.com");
        tapDrawer(SlidingAction.ACCOUNT);
        // Waiting for both the fragment and a non-empty name makes the assertions below run only
        // after the account fields are filled.
        waitFor(() -> hosted() instanceof AccountFragment && text(R.id.account_name).length() > 0);
        assertEquals(app.getString(R.string.your_account), shownTitle(main));
        // The new user's trial, as the server's account.json gave it.
        String end = UserCheckerUtils.getAccount().getEndOfLicense();
        assertTrue(LocalDate.parse(end).isAfter(LocalDate.now()));

        assertEquals("Ada Lovelace", text(R.id.account_name).getText().toString());
        assertEquals("ada@example.com", text(R.id.account_email).getText().toString());
        // The expected date uses this formatting, in English, so the offer text and the last order
        // row must show the end date this way.
        String shown = Pretty.displayDate(end, "yyyy-MM-dd", "d MMMM yyyy", Locale.ENGLISH);
        assertTrue(text(R.id.account_current_offer).getText().toString().endsWith("valid until " + shown));
        LinearLayout orders = (LinearLayout) main.findViewById(R.id.account_all_offers);
        // The order list is expected to hold its views in groups of three, the last child being
        // the end-date text.
        assertEquals(0, orders.getChildCount() % 3);
        assertEquals(app.getString(R.string.account_offer_end_date, shown),
                ((TextView) orders.getChildAt(orders.getChildCount() - 1)).getText().toString());

        main.findViewById(R.id.account_to_the_shop).performClick();
        Intent shop = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals(server.getBaseUrl() + "/shop/", shop.getDataString());

        // The file is created before logout so that its absence afterwards shows that logout
        // empties the cache directory.
        File cached = new File(app.getCacheDir(), "portfolio");
        assertTrue(cached.createNewFile());
        main.findViewById(R.id.account_logout).performClick();
        // Logout only goes ahead after the positive button of the confirmation dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(main::isFinishing);
        assertNull(new VellevoSettings(app).getLogin());
        assertEquals(UserCheckerUtils.RequestStatus.NULL, UserCheckerUtils.getRequestStatus());
        assertFalse(cached.exists());
        // Only the most recent broadcast is checked, so the logout broadcast must come after any
        // other broadcast sent during the test.
        Intent logout = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.vellevo.action.LOGOUT", logout.getAction());
        follow(main, WelcomeActivity.class);
    }

    @Test
    public void shopOpensTheLessonsShopLink() throws Exception {
        openHome("ada@example.com");
        // A lesson title shows that the home screen has loaded before the drawer is used.
        waitFor(() -> text(R.id.lesson_title).length() > 0);
        tapDrawer(SlidingAction.SHOP);
        Intent shop = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        // The drawer's shop opens the offers page, while the account screen's button opens the
        // shop root.
        assertEquals(server.getBaseUrl() + "/shop/offers", shop.getDataString());
    }

    @Test
    public void offerIsValidUntilItsLastDayBegins() throws Exception {
        logIn("ada@example.com");
        VellevoConfig config = RoboGuice.getInjector(app).getInstance(VellevoConfig.class);
        String[] ends = {LocalDate.now().plusDays(1).toString(), LocalDate.now().toString(),
                LocalDate.now().minusDays(1).toString()};
        // Only tomorrow's end date counts as valid, so an offer that ends today is already
        // expired.
        boolean[] valid = {true, false, false};
        for (int i = 0; i < ends.length; i++) {
            server.setOfferEnd("ada@example.com", ends[i]);
            UserCheckerUtils.checkUserOffer(config);
            // Each check must reach FINISHED before the status is read, or the previous date's
            // result would be asserted.
            waitFor(() -> UserCheckerUtils.getRequestStatus() == UserCheckerUtils.RequestStatus.FINISHED);
            assertEquals(ends[i], valid[i], UserCheckerUtils.getUserAccountStatus());
        }
    }
}
