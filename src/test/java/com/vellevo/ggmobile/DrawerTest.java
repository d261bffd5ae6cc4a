/*
 * Drives the home screen's drawer. Each test logs a user in with openHome and taps rows with
 * tapDrawer. It then checks which fragment the main host shows and which rows are drawn in the
 * selected colour. The tests cover each screen opening once and back returning home, the rows'
 * look under scrolling, the rating row with and without Google Play, the web and grid screens, and
 * how the stories page reports load errors.
 */
package com.vellevo.ggmobile;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.vellevo.ggmobile.api.GSONUtils;
import com.vellevo.ggmobile.fragment.BadgesFragment;
import com.vellevo.ggmobile.fragment.SelectedLessonFragment;
import com.vellevo.ggmobile.fragment.UserStoriesFragment;
import com.vellevo.ggmobile.menu.SlidingAction;
import com.vellevo.ggmobile.menu.SlidingMenuItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawerTest extends DrawerAppTest {

    /** The actions whose rows are drawn in the selected colour. */
    private List<SlidingAction> selected() {
        // ListView only has child views for visible rows, so row() scrolls each position into view
        // before its title colour is read; this walks the whole drawer.
        int colour = main.getResources().getColor(R.color.navigation_drawer_selected);
        List<SlidingAction> selected = new ArrayList<>();
        for (int i = 0; i < drawer().getCount(); i++) {
            TextView title = (TextView) row(drawer(), i).findViewById(R.id.menu_item_text);
            if (title.getCurrentTextColor() == colour) {
                selected.add(((SlidingMenuItem) drawer().getItemAtPosition(i)).getAction());
            }
        }
        return selected;
    }

    private void assertShows(String screen, SlidingAction selection) {
        assertEquals(screen, hosted().getClass().getSimpleName());
        // Exactly one row may be selected: the list's text must be "[" plus that action plus "]".
        assertEquals("[" + selection + "]", selected().toString());
    }

    @Test
    public void drawerItemsOpenTheirScreenOnceAndBackReturnsHome() throws Exception {
        // Each entry is an action name and the fragment it opens, split at the space; for example
        // "SCORE ScoreFragment" gives action SCORE and screen ScoreFragment.
        String[] screens = {"ACCOUNT AccountFragment", "PREVIOUS_LESSONS LessonListFragment",
                "PEDAGOGICAL_INTEREST PedagogicalInterestsFragment", "MODULES ModuleCategoriesListFragment",
                "SCORE ScoreFragment", "PORTFOLIO_AND_DIPLOMA PortfolioAndDiplomaFragment",
                "RECEPTION ReceptionFragment", "BADGES BadgesFragment", "HELP HelpFragment",
                "RECOMMEND RecommendFragment", "USER_STORIES UserStoriesFragment",
                "THE_SCIENCE TheScienceFragment", "OUR_APPS OurAppsFragment", "ABOUT_US AboutFragment"};
        openHome("dora@example.com");
        assertShows("SelectedLessonFragment", SlidingAction.HOME);

        for (String screen : screens) {
            SlidingAction action = SlidingAction.valueOf(screen.split(" ")[0]);
            tapDrawer(action);
            assertShows(screen.split(" ")[1], action);
            Fragment opened = hosted();
            // Tapping the row of the screen already shown must keep the same fragment instance
            // rather than build a new one.
            tapDrawer(action);
            assertSame(opened, hosted());
            // A condition that holds at once runs the main looper a single time, so pending work
            // ends before back is pressed.
            waitFor(() -> true);
            main.onBackPressed();
            waitFor(() -> hosted() instanceof SelectedLessonFragment);
            assertShows("SelectedLessonFragment", SlidingAction.HOME);
        }

        // The workbook row only heads its sub-rows.
        Fragment home = hosted();
        // WORKBOOK only heads its sub-rows, so tapping it leaves the home fragment in place with
        // HOME still selected.
        tapDrawer(SlidingAction.WORKBOOK);
        assertSame(home, hosted());
        assertShows("SelectedLessonFragment", SlidingAction.HOME);
        tapDrawer(SlidingAction.HOME);
        assertSame(home, hosted());
        // Back on the home screen leaves the app by finishing the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void drawerRowsKeepTheirLookWhenScrolled() throws Exception {
        openHome("dora@example.com");
        // The targets jump between far-apart positions in both directions, so rows are rebound
        // from recycled views and any look left over from another row would fail the checks.
        for (int to : new int[] {17, 0, 9, 2, 17, 0}) {
            row(drawer(), to);
            for (int i = 0; i < drawer().getChildCount(); i++) {
                int position = drawer().getFirstVisiblePosition() + i;
                SlidingMenuItem item = (SlidingMenuItem) drawer().getItemAtPosition(position);
                View row = drawer().getChildAt(i);
                ImageView icon = (ImageView) row.findViewById(R.id.menu_item_icon);
                // Sub-list rows have no icon view, and their header is gone; the first row's
                // header is gone too. The action name serves as the assertion message.
                assertEquals(item.getAction().toString(), item.isSubListItem(), icon == null);
                assertEquals(item.getAction().toString(), item.isSubListItem() || position == 0,
                        row.findViewById(R.id.menu_item_header).getVisibility() == View.GONE);
            }
        }
    }

    @Test
    public void rateUsOpensTheStoreOrSaysItIsMissing() throws Exception {
        openHome("dora@example.com");
        tapDrawer(SlidingAction.RATING);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertShows("SelectedLessonFragment", SlidingAction.HOME);

        // The static availability is set only around this tap, and the finally block restores
        // SUCCESS so later tests see Play services even if the tap throws.
        GooglePlayServicesUtil.availability = ConnectionResult.SERVICE_MISSING;
        try {
            tapDrawer(SlidingAction.RATING);
        } finally {
            GooglePlayServicesUtil.availability = ConnectionResult.SUCCESS;
        }
        // Without Play services nothing is started and an alert explains why.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Uh oh... We can't find Google Play. Please install it if you want to proceed!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void staticPagesBadgesAndStoriesShowTheirContent() throws Exception {
        openHome("dora@example.com");
        tapDrawer(SlidingAction.BADGES);
        WebView badges = (WebView) main.findViewById(R.id.badges_web_view);
        // The badges page arrives from the network, so the test waits until the WebView has been
        // given data.
        waitFor(() -> page(badges) != null);
        assertTrue(page(badges).contains("Your badges"));

        tapDrawer(SlidingAction.USER_STORIES);
        WebView stories = (WebView) main.findViewById(R.id.user_stories_web_view);
        assertEquals(server.getBaseUrl() + "/stories/", shadowOf(stories).getLastLoadedUrl());
        // The reader follows a link on the page, then goes back in it, then leaves.
        shadowOf(stories).pushEntryToHistory(server.getBaseUrl() + "/stories/");
        shadowOf(stories).pushEntryToHistory(server.getBaseUrl() + "/stories/2");
        main.onBackPressed();
        assertEquals(1, shadowOf(stories).getGoBackInvocations());
        assertTrue(hosted() instanceof UserStoriesFragment);
        main.onBackPressed();
        waitFor(() -> hosted() instanceof SelectedLessonFragment);

        tapDrawer(SlidingAction.OUR_APPS);
        GridView apps = (GridView) main.findViewById(R.id.apps_container);
        String[] links = {"ggmobile", "ftqmobile", "wommobile", "vtfcmobile"};
        assertEquals(links.length, apps.getCount());
        ShadowLooper.idleMainLooper();
        // Every app shows at once.
        assertEquals(links.length, apps.getChildCount());
        for (int i = 0; i < links.length; i++) {
            // Each cell's ripple view is tapped and must open the store page of its own package,
            // in the order of links.
            tap(row(apps, i).findViewById(R.id.rippleView));
            assertEquals("market://details?id=com.vellevo." + links[i],
                    shadowOf(main).getNextStartedActivity().getDataString());
        }

        tapDrawer(SlidingAction.THE_SCIENCE);
        assertEquals(main.getString(R.string.the_science_title), main.getSupportActionBar().getTitle());
        tapDrawer(SlidingAction.ABOUT_US);
        // The about screen shows the app name, a space and the build's version name.
        assertEquals(main.getString(R.string.app_name) + " " + BuildConfig.VERSION_NAME,
                ((TextView) main.findViewById(R.id.about_version)).getText().toString());
    }

    /** The HTML a WebView reads from its last data load: without an encoding, a data URL ends at its first '#'. */
    private static String page(WebView view) {
        ShadowWebView.LoadDataWithBaseURL withBase = shadowOf(view).getLastLoadDataWithBaseURL();
        // Data loaded with a base URL is taken whole, since only the plain data load is cut at
        // '#'.
        if (withBase != null) {
            return withBase.data;
        }
        ShadowWebView.LoadData data = shadowOf(view).getLastLoadData();
        return data == null ? null : data.data.split("#")[0];
    }

    @Test
    public void badgesShowTheWholeStyledPage() throws Exception {
        openHome("dora@example.com");
        tapDrawer(SlidingAction.BADGES);
        WebView badges = (WebView) main.findViewById(R.id.badges_web_view);
        waitFor(() -> page(badges) != null);
        String html = GSONUtils.<BadgesFragment.Badges>fromJson(serverGet("/m/3/badges.json",
                new VellevoSettings(app).getLogin().getAppKey()), BadgesFragment.Badges.class).getHtmlContent();
        // The page must contain a '#', so the equality below proves the whole page reached the
        // WebView and was not cut at that sign.
        assertTrue(html.contains("#"));
        assertEquals(html, page(badges));
    }

    private static WebResourceRequest request(String url, boolean mainFrame) {
        // A minimal request for onReceivedError: only the URL and the main-frame flag vary between
        // calls.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    @Test
    public void storiesTellOfAFailedPageButNotOfAFailedImage() throws Exception {
        openHome("dora@example.com");
        tapDrawer(SlidingAction.USER_STORIES);
        WebView stories = (WebView) main.findViewById(R.id.user_stories_web_view);
        WebViewClient client = shadowOf(stories).getWebViewClient();
        // Counting the dialogs first lets the test show that a failed image, which is not the main
        // frame, adds no dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        client.onReceivedError(stories, request(server.getBaseUrl() + "/img/missing.png", false), null);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // A failed main-frame load must show the network error message; the error argument is
        // passed as null.
        client.onReceivedError(stories, request(server.getBaseUrl() + "/stories/", true), null);
        assertEquals(main.getString(R.string.network_error_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
