/*
 * Hosts the app's main screen and routes each launch. A launch goes to the welcome screen, the
 * guided tour, a lesson opened from a link, or the fragment host with its navigation drawer. For a
 * logged-in user, onPostLogin builds the hosted fragment and the drawer, asks billing for owned
 * subscriptions and reports each matching one to the shop server, and prepares a polling runnable.
 * onResume and onPause start and stop that runnable, which waits for the account check and then
 * may show a rate-us or go-to-shop dialog. Drawer clicks go through onMenuItemSelected, which
 * swaps the fragment in main_fragment_host while updateMenuItems keeps the drawer's highlighted
 * row in step.
 */
package com.vellevo.ggmobile.activity;

import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.andexert.library.RippleView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.apsalar.sdk.Apsalar;
import com.crashlytics.android.Crashlytics;
import com.google.inject.Inject;
import com.vellevo.ggmobile.VellevoConfig;
import com.vellevo.ggmobile.VellevoSettings;
import com.vellevo.ggmobile.R;
import com.vellevo.ggmobile.api.API;
import com.vellevo.ggmobile.api.RequestBuilder;
import com.vellevo.ggmobile.api.VolleyGsonRequest;
import com.vellevo.ggmobile.api.json.ResponseJson;
import com.vellevo.ggmobile.billing.IabHelper;
import com.vellevo.ggmobile.billing.IabResult;
import com.vellevo.ggmobile.billing.module.Purchase;
import com.vellevo.ggmobile.billing.utils.Inventory;
import com.vellevo.ggmobile.fragment.AboutFragment;
import com.vellevo.ggmobile.fragment.AccountFragment;
import com.vellevo.ggmobile.fragment.BadgesFragment;
import com.vellevo.ggmobile.fragment.GenericVellevoFragment;
import com.vellevo.ggmobile.fragment.HelpFragment;
import com.vellevo.ggmobile.fragment.LessonListFragment;
import com.vellevo.ggmobile.fragment.ModuleCategoriesListFragment;
import com.vellevo.ggmobile.fragment.OnFragmentProgressListener;
import com.vellevo.ggmobile.fragment.OurAppsFragment;
import com.vellevo.ggmobile.fragment.PedagogicalInterestsFragment;
import com.vellevo.ggmobile.fragment.PortfolioAndDiplomaFragment;
import com.vellevo.ggmobile.fragment.ReceptionFragment;
import com.vellevo.ggmobile.fragment.RecommendFragment;
import com.vellevo.ggmobile.fragment.ScoreFragment;
import com.vellevo.ggmobile.fragment.SelectedLessonFragment;
import com.vellevo.ggmobile.fragment.ShopFragment;
import com.vellevo.ggmobile.fragment.TheScienceFragment;
import com.vellevo.ggmobile.fragment.UserStoriesFragment;
import com.vellevo.ggmobile.lesson.DetailOptions;
import com.vellevo.ggmobile.lesson.LessonSaver;
import com.vellevo.ggmobile.menu.MenuItemSelectedListener;
import com.vellevo.ggmobile.menu.SlidingAction;
import com.vellevo.ggmobile.menu.SlidingMenuAdapter;
import com.vellevo.ggmobile.menu.SlidingMenuItem;
import com.vellevo.ggmobile.menu.SlidingMenuSingleton;
import com.vellevo.ggmobile.module.Lesson;
import com.vellevo.ggmobile.module.Login;
import com.vellevo.ggmobile.old.OldPrefs;
import com.vellevo.ggmobile.push.GcmHandler;
import com.vellevo.ggmobile.service.ServiceLock;
import com.vellevo.ggmobile.utils.DialogUtils;
import com.vellevo.ggmobile.utils.StoreHandler;
import com.vellevo.ggmobile.utils.UserCheckerUtils;
import com.vellevo.ggmobile.utils.When;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity implements MenuItemSelectedListener, OnFragmentProgressListener
{
    @Inject
    private VellevoConfig config;

    @Inject
    private VellevoSettings settings;

    /**
     * Name of the private SharedPreferences file where setUpSlidingMenu records, under
     * IS_FIRST_START, that the first start has happened.
     */
    public static final String PREF_NAME = "vellevo_pref";
    public static final String IS_FIRST_START = "is_first_start";
    public static final String NEED_TO_SHOW_TUTORIAL = "need_tutorial";

    /**
     * Assigned in setUpSlidingMenu, which runs from onPostLogin; onPostCreate,
     * onConfigurationChanged, onOptionsItemSelected and the drawer click listener all forward to
     * it.
     */
    protected ActionBarDrawerToggle drawerToggle;

    @InjectView(R.id.drawer_layout) protected DrawerLayout drawerLayout;

    /**
     * Index of the highlighted row in the current menu table, written by updateMenuItems and by
     * the drawer click listener.
     */
    private int selectionPosition = 0;
    @InjectView(R.id.main_host_progress) private ProgressBar progressView;

    /**
     * Created in onPostLogin; its setup and inventory query both finish through asynchronous
     * callbacks.
     */
    private IabHelper mIabHelper;
    /**
     * Handler and runnable are both created in onPostLogin; the runnable re-posts itself every 500
     * ms until it shows a dialog, and onResume and onPause start and stop it.
     */
    private Handler mAccountRequestHandler;
    private Runnable mAccountRequestRunnable;

    @InjectView(R.id.lv_navigation_drawer) protected ListView drawerMenuListView;
    @InjectView(R.id.toolbar)
    public Toolbar toolbar;

    /**
     * Registered in onCreate for the LOGOUT action so that a logout broadcast closes this screen;
     * onDestroy unregisters it to keep the pair balanced.
     */
    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing zero for both animations turns off the transition animation for this activity's
        // appearance.
        overridePendingTransition(0,0);
        super.onCreate(savedInstanceState);
        selectionPosition = 0;

        // Register regid to the server.
        GcmHandler.fireGcmRegister(getApplicationContext());

        // This has to run before the login checks below, so that a login kept only in the old
        // preferences still counts as logged in.
        tryToReadLoginFromOldPrefs();

        final IntentFilter intentFilter = new IntentFilter("com.vellevo.action.LOGOUT");
        registerReceiver(finishReceiver, intentFilter);

        if (appIsCoBranded()) {
            // Boot Apsalar to handle installs/uninstalls
            Apsalar.startSession(this, config.getApsalarApiKey(), config.getApsalarApiSecret());
        }

        // Records the offline flag so that crash reports show which mode the app was in.
        Crashlytics.setBool("offline mode", settings.isOfflineMode());

        Intent intent = getIntent();
        String action = intent.getAction();

        // Full logout sign
        if (settings.getFlushData() && !settings.getFullLessonResponse()) {
            // The stored login is cleared before the routing below, which sends the user to the
            // welcome screen. Resetting the flag makes this wipe happen only once.
            settings.clearLogin();
            settings.setFlushData(false);
        }

        if (!Intent.ACTION_VIEW.equals(action)) { // Normal boot or from pre-login
            if (When.isNull(settings.getLogin())) { // Pre-login screen
                startActivity(WelcomeActivity.class);
                finish();
            } else {
                onPostLogin(savedInstanceState);
            }
        } else {
            // A link launch carries its data as query parameters: e is an email, s is a lesson id
            // and t is the detail type.
            Uri uri = intent.getData();
            // Get the metadata from URL
            String email = uri.getQueryParameter("e");
            String lessonId = uri.getQueryParameter("s");
            String type = uri.getQueryParameter("t");

            // Since && binds tighter than ||, this reads as: no email in the link, or nobody
            // logged in, or the link's email differs from the stored one. For example, a link with
            // e=a@x while b@x is logged in clears the login and opens the guided tour at the login
            // step.
            if (When.isNull(email) || When.isNull(settings.getLogin()) || When.notNull(email) && !email.equals(settings.getLogin().getEmail())) {
                settings.clearLogin();
                Intent tourIntent = new Intent(this, GuidedTourActivity.class);
                tourIntent.putExtra(GuidedTourActivity.GET_BEFORE, GuidedTourActivity.Before.LOGIN);
                startActivity(tourIntent);
                finish();
            } else {
                if (When.notNull(settings.getLogin()) && When.notNull(settings.getLogin().getAppKey())) {
                    Crashlytics.setUserIdentifier(settings.getLogin().getAppKey());
                }

                Lesson lesson = null;
                // The lesson is looked up among the saved previous lessons. When none are saved,
                // only the saved home lesson can match the link's id.
                List<Lesson> previousLessons = LessonSaver.readPreviousLessons(this);
                List<String> previousLessonsId = new ArrayList<>();

                if (When.isNull(previousLessons)) {
                    Lesson homeLesson = LessonSaver.readHomeLesson(this);

                    if (homeLesson != null && !When.isNull(homeLesson.getId()) && homeLesson.getId().equals(lessonId)) {
                        lesson = homeLesson;
                    }
                } else {
                    for (Lesson curLesson : previousLessons) {
                        previousLessonsId.add(curLesson.getId());
                    }

                    // A missing id, or an id that is not among the saved lessons, leaves lesson
                    // null, so the normal main screen opens below.
                    if (When.isNull(lessonId) || !previousLessonsId.contains(lessonId)) {
                        lesson = null;
                    } else {
                        boolean lessonNotFound = true;
                        int i = 0;

                        // The contains check above guarantees a match, so this linear search stops
                        // on the first lesson with that id before i passes the end, and get(i) is
                        // valid.
                        while (lessonNotFound && i < previousLessons.size()) {
                            if (lessonId.equals(previousLessons.get(i).getId())) {
                                lessonNotFound = false;
                            } else {
                                i++;
                            }
                        }

                        lesson = previousLessons.get(i);
                    }
                }


                // Any failure to resolve the lesson falls back to the regular logged-in screen
                // instead of the lesson view.
                if (lesson == null || When.isNull(lessonId) || !lessonId.equals(lesson.getId())) {
                    onPostLogin(savedInstanceState);
                } else {
                    // Build LessonDetail options
                    DetailOptions.Builder detailOptionsBuilder = new DetailOptions.Builder(lesson.getHtmlHost());

                    detailOptionsBuilder.setPostUrl(lesson.getPostUrl());

                    // The type selects the page to open. t=F opens the correction URL, t=FOFF
                    // opens the vocabulary URL, and any other value, including a missing t, opens
                    // the lesson URL.
                    if ("F".equals(type)) {
                        detailOptionsBuilder.setDetailUrl(lesson.getCorrectionUrl());
                        detailOptionsBuilder.setType(DetailOptions.Type.CORRECTION);
                    } else if ("FOFF".equals(type)) {
                        detailOptionsBuilder.setDetailUrl(lesson.getVocabularyUrl());
                        detailOptionsBuilder.setType(DetailOptions.Type.VOCABULARY);
                    } else {
                        detailOptionsBuilder.setDetailUrl(lesson.getLessonUrl());
                        detailOptionsBuilder.setType(DetailOptions.Type.LESSON);
                    }

                    // Add the lesson id to the Crashlytics logs
                    Crashlytics.setString("lessonId", lesson.getId());

                    // LessonActivity receives both the built options and the lesson as parcelable
                    // extras. Finishing here removes this activity so that it does not stay
                    // underneath.
                    Intent lessonDetailIntent = new Intent(this, LessonActivity.class);
                    Bundle lessonDetailExtras = new Bundle();

                    lessonDetailExtras.putParcelable("com.vellevo.ggmobile.lesson.OptWrapper", detailOptionsBuilder.build());
                    lessonDetailExtras.putParcelable("com.gymglsih.ggmobile.module.LESSON", lesson);
                    lessonDetailIntent.putExtras(lessonDetailExtras);
                    startActivity(lessonDetailIntent);
                    finish();
                }
            }
        }
    }

    /**
     * Callers reach this only after confirming that a login is stored, because
     * getLogin().getAppKey() is dereferenced below without a null check.
     */
    private void onPostLogin(Bundle savedInstanceState) {
        /*
        * If the user login successfully, a fragment with the main
        * content of the app is created and setup is completed
        * */

        // Boot Apsalar now valid user has opened app and is logged in
        Apsalar.event("app_open_logged_in");

        // Builds the hosted fragment and the drawer before anything else here touches the UI.
        setUp(savedInstanceState);
        if (When.notNull(settings.getLogin().getAppKey())) {
            Crashlytics.setUserIdentifier(settings.getLogin().getAppKey());
        }

        // Reset the counter to let the UserOfferHandler the ability to
        // check user account if an offer is pending
        UserCheckerUtils.resetRequest();

        // The license key goes to the billing helper. startSetup reports back asynchronously, and
        // only a successful setup leads to the inventory query inside its callback.
        mIabHelper = new IabHelper(this, config.getGoogleLicenseKey());

        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result)
            {
                if (!result.isSuccess()) {
                    Log.d("renew", "IabSetup failed");
                    // Oh no, there was a problem.

                } else {
                    // List purchases
                    mIabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                        @Override
                        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
                        {
                            if (result.isFailure()) {
                                Log.d("renew", "InventoryQuery failed");
                            } else {
                                // Only subscription-type SKUs owned by the account are listed;
                                // one-time purchases are not considered.
                                List<String> subs = inventory.getAllOwnedSkus("subs");

                                if (!subs.isEmpty()) {
                                    Purchase renewPurchase = null;

                                    for (String sub : subs) {
                                        // A SKU counts for renewal when its name contains either
                                        // substring. Every matching SKU sends its own request, so
                                        // two matches send two requests. The lock is set to WORK
                                        // first, and sendRenewRequest changes it to CONCURRENT
                                        // straight away.
                                        if (sub.toString().contains("ggmobile") || sub.toString().contains("ftqmobile")) {
                                            Log.d("renew", "Renewable : " + sub.toString());
                                            renewPurchase = inventory.getPurchase(sub);
                                            settings.setIabLock(ServiceLock.WORK);
                                            Log.d("renew", "Sending request ...");
                                            sendRenewRequest(renewPurchase);
                                        }
                                    }
                                } else {
                                    Log.d("renew", "no sub found");
                                }
                            }
                        }
                    });
                }
            }
        });

        // Created while onCreate runs on the main thread, so the handler posts to the main looper
        // and the runnable can touch views.
        mAccountRequestHandler = new Handler();
        mAccountRequestRunnable = new Runnable() {
            @Override
            public void run() {
                // checkUseraccount is evaluated first on every tick, so each tick can start the
                // account check or record its result even when the fragment test that follows
                // fails. The dialog path needs a finished check and the visible home lesson
                // fragment.
                if (checkUseraccount() && getHostedFragment().isVisible() && isLessonFragment(getHostedFragment())) {
                    if (settings.getUserHasAnActiveOffer()) {
                        tryToShowRateUsDialog();
                    } else {
                        tryToShowGoToShopDialog();
                    }

                    // Removing the callbacks and not re-posting ends the polling; it starts again
                    // only when onResume posts the runnable.
                    mAccountRequestHandler.removeCallbacks(this);
                } else {
                    mAccountRequestHandler.postDelayed(this, 500);
                }
            }
        };
    }

    /**
     * Reports one purchase to the shop server as a POST with the SKU, purchase token, app key,
     * package name and a subscription flag. The lock stays CONCURRENT while the request is in
     * flight. It becomes NONE on a response with status 0, and returns to WORK on any other
     * status, a null response or a network error.
     */
    private void sendRenewRequest(Purchase renewPurchase)
    {
        settings.setIabLock(ServiceLock.CONCURRENT);

        RequestBuilder<ResponseJson> requestBuilder = new RequestBuilder<>(ResponseJson.class);

        requestBuilder.setUrl(config.getShopUrl());

        requestBuilder.setResponseListener(new Response.Listener<ResponseJson>() {
            @Override
            public void onResponse(ResponseJson response)
            {
                // A status of 0 is the only value treated as success; any other status, or no
                // response body at all, counts as failure.
                if (When.notNull(response) && response.getStatus() == 0) {
                    Log.d("renew - success", response.getMessage());
                    settings.setIabLock(ServiceLock.NONE);
                } else {
                    Log.d("renew - failure", When.notNull(response) ? response.getMessage() : "no response");
                    settings.setIabLock(ServiceLock.WORK);
                }
            }
        });

        requestBuilder.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Log.d("renew - failure", "request error");
                settings.setIabLock(ServiceLock.WORK);
            }
        });

        VolleyGsonRequest<ResponseJson> request = requestBuilder.buildPOSTwithKey();

        request.addParam("product_id", renewPurchase.getPurchaseJson().getSku());
        request.addParam("token", renewPurchase.getPurchaseJson().getToken());
        request.addParam("app_key", settings.getLogin().getAppKey());
        request.addParam("app_name", getPackageName());
        request.addParam("is_subscription", "1");

        // Volley sends the request on its own threads and calls the listeners above later, on the
        // main thread by default.
        API.getRequestQueue().add(request);
    }

    @Override
    public void onResume() {
        // Polling starts each time the screen comes to the front; onPause removes it again so that
        // no dialog appears while the screen is in the background.
        mAccountRequestHandler.post(mAccountRequestRunnable);
        super.onResume();
    }

    @Override
    public void onPause() {
        mAccountRequestHandler.removeCallbacks(mAccountRequestRunnable);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (appIsCoBranded()) {
            // Unregister Apsalar receiver on activity end
            Apsalar.unregisterApsalarReceiver();
        }

        unregisterReceiver(finishReceiver);
    }

    /**
     * Back is handled in this order. An open drawer is closed first. Otherwise, on the
     * user-stories page, the web view goes back one page if it has history. Otherwise the home
     * lesson fragment leaves through the default back, and any other fragment is replaced by the
     * home fragment.
     */
    @Override
    public void onBackPressed() {
        // When the drawer is opened and the user click back
        if (drawerLayout.isDrawerVisible(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            boolean backedInWebView = false;
            // In case of the webView is shown and the user click
            // on the back hardware key
            if (isUserStoryFragment(getHostedFragment())) {
                WebView webView = (WebView) findViewById(R.id.user_stories_web_view);

                if (webView.canGoBack()) {
                    // The back operation on the webView is executed
                    webView.goBack();
                    backedInWebView = true;
                }
            }

            if (!backedInWebView) {
                if (isLessonFragment(getHostedFragment())) {
                    super.onBackPressed();
                } else {
                    // The hosted fragment is replaced by the home screen
                    Fragment selectedFragment = new SelectedLessonFragment();
                    final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.replace(R.id.main_fragment_host, selectedFragment);
                    transaction.commit();
                    updateMenuItems(SlidingAction.HOME);
                }
            }
        }
    }

    /**
     * The toggle consumes presses on the toolbar's drawer icon to open or close the drawer; other
     * items go to the default handling.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a fragment for the chosen action. Actions that leave the screen, such as RATING
     * (store) or SHOP in its browser branch, keep fragment null, so nothing is replaced. HOME is
     * also null when home is already showing.
     */
    @Override
    public void onMenuItemSelected(SlidingAction action) {
        Fragment fragment = null;

        switch (action) {
            case HOME:
                // A SelectedLessonFragment that shows a previous lesson does not count as home
                // here, so pressing HOME replaces it with a fresh one.
                if(When.not(isHomeFragment())){
                    fragment = new SelectedLessonFragment();
                }
                break;
            case ACCOUNT:
                fragment = new AccountFragment();
                break;
            case SHOP:
                    if ("_360cnGg".contains("google")) {
                        fragment = new ShopFragment();
                        ((GenericVellevoFragment) fragment).setFragmentProgressListener(this);
                    } else {
                        // The shop link stored in settings is preferred; when it is null, the
                        // configured temporary shop URL opens in the browser instead.
                        String shopUrl = settings.getShopLink();

                        if (When.isNull(shopUrl)) {
                            shopUrl = config.getTempShopUrl();
                        }

                        Uri uri = Uri.parse(shopUrl);
                        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(launchBrowser);
                    }
                    break;
            case PEDAGOGICAL_INTEREST:
                fragment = new PedagogicalInterestsFragment();
                break;
            case MODULES:
                fragment = new ModuleCategoriesListFragment();
                break;
            case PREVIOUS_LESSONS:
                fragment = new LessonListFragment();
                break;
            case SCORE:
                // Fragments that report loading get this activity as their progress listener, so
                // their work toggles the shared progress bar through onStartProgress and
                // onFinishProgress.
                fragment = new ScoreFragment();
                ((GenericVellevoFragment) fragment).setFragmentProgressListener(this);
                break;
            case PORTFOLIO_AND_DIPLOMA:
                fragment = new PortfolioAndDiplomaFragment();
                ((GenericVellevoFragment) fragment).setFragmentProgressListener(this);
                break;
            case RECEPTION:
                fragment = new ReceptionFragment();
                ((GenericVellevoFragment) fragment).setFragmentProgressListener(this);
                break;
            case BADGES:
                fragment = new BadgesFragment();
                ((GenericVellevoFragment) fragment).setFragmentProgressListener(this);
                break;
            case HELP:
                fragment = new HelpFragment();
                break;
            case RATING:
                // Opens the store listing; fragment stays null, so the hosted screen is left as it
                // is.
                StoreHandler.sendToMarket(this);
                break;
            case RECOMMEND:
                fragment = new RecommendFragment();
                break;
            case USER_STORIES:
                fragment = new UserStoriesFragment();
                ((GenericVellevoFragment) fragment).setFragmentProgressListener(this);
                break;
            case THE_SCIENCE:
                fragment = new TheScienceFragment();
                break;
            case OUR_APPS:
                fragment = new OurAppsFragment();
                break;
            case ABOUT_US:
                fragment = new AboutFragment();
                break;
            default:

        }

        // Two cases lead to a replacement. If the class differs from the hosted one, the toolbar's
        // custom views are cleared and the fragment is swapped. If the hosted fragment has the
        // same class but is not home (for example, a previous lesson shown in
        // SelectedLessonFragment and the user taps Home), the back stack is popped once before
        // replacing.
        boolean fragmentNotNull = When.notNull(fragment);

        if (fragmentNotNull && When.not(isSameClass(fragment))) {
            if (toolbar != null && !action.equals(SlidingAction.RATING)) {
                toolbar.removeAllViews();
            }
            replaceSlideFragments(fragment);

        } else if (fragmentNotNull && isLessonFragment(fragment) && When.not(isHomeFragment())) {
            // Menu item "Home" need to have a strong replace
            // because we don't know the position in the backstack
            getSupportFragmentManager().popBackStack();
            replaceSlideFragments(fragment);
        }
    }

    @Override
    public void onStartProgress()
    {
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFinishProgress()
    {
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void setTitle(CharSequence title)
    {
        // Sends titles to the toolbar, which setUpSlidingMenu installs as the action bar.
        toolbar.setTitle(title);
    }

    /*
    *
    * Private methods
    *
    * */
    private void setUp(Bundle savedInstanceState) {
        // The hosted fragment is set up before the drawer adapter exists; updateMenuItems only
        // changes the shared item flags and invalidates the list, so that order works.
        setUpHostedFragment(savedInstanceState);
        setUpSlidingMenu();
    }

    private void setUpHostedFragment(Bundle savedInstanceState) {
        Fragment f = null;

        // After recreation the fragment manager has already restored the hosted fragment, so it is
        // reused; on a fresh start the home lesson fragment is created.
        if (When.notNull(savedInstanceState)) {
            f = getHostedFragment();
        }

        if(When.isNull(f)) {
            f = new SelectedLessonFragment();
        } else {
            assert f != null;
        }

        // A restored fragment is already added, so it needs no transaction and no menu update;
        // only a newly created fragment is committed and gets the progress listener.
        if(!f.isAdded()) {
            SlidingAction action = getActionForFragment(f);
            updateMenuItems(action);

            ((GenericVellevoFragment) f).setFragmentProgressListener(this);
            // The cast assumes every hosted fragment extends GenericVellevoFragment.
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_fragment_host, f);
            transaction.commit();
        }
    }

    private SlidingAction getActionForFragment(Fragment fragment) {
        // Maps the hosted fragment's class to its drawer action so that the matching row is
        // highlighted. Any class not listed maps to HOME, so new drawer fragments need an entry
        // here as well as in onMenuItemSelected.
        return (fragment instanceof SelectedLessonFragment) ? SlidingAction.HOME :
                (fragment instanceof AccountFragment) ? SlidingAction.ACCOUNT :
                (fragment instanceof ShopFragment) ? SlidingAction.SHOP :
                (fragment instanceof PedagogicalInterestsFragment) ? SlidingAction.PEDAGOGICAL_INTEREST :
                (fragment instanceof ModuleCategoriesListFragment) ? SlidingAction.MODULES :
                (fragment instanceof LessonListFragment) ? SlidingAction.PREVIOUS_LESSONS :
                (fragment instanceof ScoreFragment) ? SlidingAction.SCORE :
                (fragment instanceof PortfolioAndDiplomaFragment) ? SlidingAction.PORTFOLIO_AND_DIPLOMA :
                (fragment instanceof ReceptionFragment) ? SlidingAction.RECEPTION :
                (fragment instanceof BadgesFragment) ? SlidingAction.BADGES :
                (fragment instanceof HelpFragment) ? SlidingAction.HELP :
                (fragment instanceof RecommendFragment) ? SlidingAction.RECOMMEND :
                (fragment instanceof UserStoriesFragment) ? SlidingAction.USER_STORIES :
                (fragment instanceof TheScienceFragment) ? SlidingAction.THE_SCIENCE :
                (fragment instanceof OurAppsFragment) ? SlidingAction.OUR_APPS :
                (fragment instanceof AboutFragment) ? SlidingAction.ABOUT_US : SlidingAction.HOME;
    }

    /**
     * Picks one of the singleton's two menu tables; the drawer click listener uses the same test
     * so that list positions line up. Each item whose action matches is selected and all others
     * are cleared. For example, with SCORE at index 5, row 5 is marked and selectionPosition
     * becomes 5. When nothing matches, every row is cleared and selectionPosition keeps its old
     * value.
     */
    private void updateMenuItems(SlidingAction action) {
        SlidingMenuItem[] items;
        if ("gg".contains("fr")) {
            items = SlidingMenuSingleton.getSlidingMenuSingleton().getFrantastiqueTable();
        } else {
            items = SlidingMenuSingleton.getSlidingMenuSingleton().getVellevoTable();
        }

        for (int i = 0; i < items.length; i++) {
            if (items[i].getAction().equals(action)) {
                items[i].setIsSelected(true);
                selectionPosition = i;
            } else {
                items[i].setIsSelected(false);
            }
        }

        // The item objects were changed in place, so the rows are redrawn to show the new
        // selection flags.
        drawerMenuListView.invalidateViews();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Run after the state restore so that the toolbar icon matches whether the drawer is open.
        drawerToggle.syncState();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        drawerToggle.onConfigurationChanged(newConfig);
    }

    private void setUpSlidingMenu() {
        setSupportActionBar(toolbar);
        // The two string resources are the accessibility descriptions for the open and closed
        // states of the drawer.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_open_content_desc, R.string.navigation_close_content_desc);
        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerLayout.setDrawerListener(drawerToggle);
        drawerMenuListView.setAdapter(new SlidingMenuAdapter(this));

        drawerMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                RippleView rippleView = (RippleView) view;
                // The action runs only when the ripple completes, so its duration delays the
                // click. WORKBOOK drops it to 0 so that it acts at once.
                rippleView.setRippleDuration(100);
                final SlidingMenuItem item = ("gg".contains("fr"))?
                SlidingMenuSingleton.getSlidingMenuSingleton().getFrantastiqueTable()[position]:
                SlidingMenuSingleton.getSlidingMenuSingleton().getVellevoTable()[position];
                if(item.getAction() == SlidingAction.WORKBOOK) {
                    rippleView.setRippleDuration(0);
                }
                rippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView) {
                        // Items marked first in their category are ignored when tapped; they
                        // neither close the drawer nor change the selection.
                        if (!item.isFirstInCategory()) {
                            if(drawerLayout.isDrawerVisible(Gravity.START)){
                                drawerLayout.closeDrawer(Gravity.START);
                            }
                            // RATING leaves the hosted screen unchanged, so it does not move the
                            // highlighted row.
                            if(item.getAction() != SlidingAction.RATING) {
                                updateMenuItems(item.getAction());
                                selectionPosition = position;
                            }
                            onMenuItemSelected(item.getAction());
                            drawerToggle.syncState();
                        }
                    }
                });
            }
        });

        drawerMenuListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press acts as a normal click and is consumed, so no click follows it.
                drawerMenuListView.performItemClick(view, position, id);
                return true;
            }
        });

        // Sync the toggle between the sliding menu and the ActionBar
        drawerToggle.syncState();

        // Mark that the first start of the app has happened
        final SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        // A missing key reads as true, so the very first run sees true and then stores false.
        // commit writes synchronously before returning.
        boolean isFirstStart = prefs.getBoolean(IS_FIRST_START, true);

        if (isFirstStart) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(IS_FIRST_START, false);
            editor.commit();
        }
    }

    private void replaceSlideFragments(Fragment selectedFragment) {
        // This condition is used to avoid trying to replace fragment by dropping
        // an animation and at the same time
        // Have to be done on switching slide menu items and back button
        FragmentManager manager = getFragmentManager();
        // Flushes queued transactions so that the lookup below sees the fragment state after any
        // pending replace.
        manager.executePendingTransactions();

        // The transaction is committed only when the fragment manager holds no fragment under the
        // new fragment's tag.
        if (manager.findFragmentByTag(selectedFragment.getTag()) == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_fragment_host, selectedFragment);
            transaction.commit();
        }
    }

    /**
     * Returns false when either fragment is null. Otherwise it compares exact runtime classes, so
     * a subclass and its parent count as different.
     */
    private boolean isSameClass(Fragment selectedFragment) {
        boolean res = When.notNull(getHostedFragment()) && When.notNull(selectedFragment);

        if(res) {
            Class<?> hostedClass = getHostedFragment().getClass();
            Class<?> selectedClass = selectedFragment.getClass();

            res = hostedClass.equals(selectedClass);
        }

        return res;
    }

    private boolean isLessonFragment(Fragment fragment) {
        return fragment instanceof SelectedLessonFragment;
    }

    private boolean isUserStoryFragment(Fragment fragment) {
        return fragment instanceof UserStoriesFragment;
    }

    /**
     * True only when a SelectedLessonFragment is hosted and it is not showing a previous lesson;
     * an empty host gives false.
     */
    private boolean isHomeFragment() {
        boolean res = When.notNull(getHostedFragment());
        if(res) {
            res = isLessonFragment(getHostedFragment());
        }
        if(res) {
            res = !((SelectedLessonFragment) getHostedFragment()).isPreviousLesson();
        }
        return res;
    }

    private Fragment getHostedFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.main_fragment_host);
    }

    private void tryToShowRateUsDialog() {
        // The dialog appears only while the settings flag allows it; this method does not change
        // that flag.
        if (settings.isShowRateUsDialog()) {
            DialogUtils.showRateUsDialog(MainActivity.this, settings);
        }
    }

    private void tryToShowGoToShopDialog() {
        // Make a counter to show the go to shop alert dialog at the 2 times
        // the user is on the lesson screen
        if ( !settings.getUserSawOfferPopUp() && (UserCheckerUtils.getRequestCounter() >= 1)) {
            DialogUtils.showGoToShopDialog(MainActivity.this);
            // Setting the flag after showing the dialog keeps it from appearing again while the
            // flag stays true.
            settings.setUserSawOfferPopUp(true);
        }
    }

    /**
     * Migrates a login from the old preference store only when none is stored now. The old copy is
     * cleared after copying, so the migration runs at most once.
     */
    private void tryToReadLoginFromOldPrefs() {
        Login login = settings.getLogin();

        if (When.isNull(login)) {
            OldPrefs oldPrefs = new OldPrefs(this);

            login = oldPrefs.getLoginResponse();

            if (When.notNull(login)) {
                settings.setLogin(login);
                oldPrefs.clearLoginResponse();
            }
        }
    }

    public static boolean appIsCoBranded() {
        // Gates both the Apsalar session start in onCreate and the receiver unregistration in
        // onDestroy.
        return "gg".contains("lemonde");
    }

    /**
     * Make a call to check the state of the user (validated or waiting for offer)
     */
    private boolean checkUseraccount() {
        // Returns true when the caller may act, that is, when the check has finished, failed or
        // reports an unknown status. It returns false while the check is pending or has not
        // started, and the NULL case starts it. FINISHED stores the offer status in settings and
        // raises the counter that tryToShowGoToShopDialog reads.
        switch (UserCheckerUtils.getRequestStatus())
        {
            case PENDING:
                return false;
            case FINISHED:
                settings.setUserHasAnActiveOffer(UserCheckerUtils.getUserAccountStatus());
                UserCheckerUtils.incrementRequestCounter();
                Crashlytics.setBool("AccountRequest", true);
                return true;
            case ERROR:
                Crashlytics.setBool("AccountRequest", false);
                return true;
            case NULL:
                UserCheckerUtils.checkUserOffer(config);
                return false;
            default:
                return true;
        }
    }
}
