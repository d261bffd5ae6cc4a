/*
 * Shows the signed-in user's name, email, subscription status and a list of orders, and handles
 * logging out and opening the shop in a browser. onViewCreated binds the email, wires the shop and
 * logout buttons and puts a logout bar into the shared toolbar. onResume posts a
 * UserCheckerRunnable whose success hook runs updateViews, which reads the account from
 * UserCheckerUtils and fills the status text and order rows. Logging out goes through a
 * confirmation dialog whose listener clears stored login state and the cache, broadcasts a logout
 * action and returns to the welcome screen.
 */
package com.vellevo.ggmobile.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.vellevo.ggmobile.VellevoConfig;
import com.vellevo.ggmobile.VellevoSettings;
import com.vellevo.ggmobile.R;
import com.vellevo.ggmobile.activity.WelcomeActivity;
import com.vellevo.ggmobile.api.json.OrdersJson;
import com.vellevo.ggmobile.module.Account;
import com.vellevo.ggmobile.push.GcmHandler;
import com.vellevo.ggmobile.utils.DialogUtils;
import com.vellevo.ggmobile.utils.FileUtils;
import com.vellevo.ggmobile.utils.Pretty;
import com.vellevo.ggmobile.utils.Runnables.UserCheckerRunnable;
import com.vellevo.ggmobile.utils.UserCheckerUtils;
import com.vellevo.ggmobile.utils.When;

import java.util.Locale;

import roboguice.inject.InjectView;

/**
 * Shows the user's account and offers.
 */
public class AccountFragment extends GenericVellevoFragment implements View.OnClickListener, View.OnLongClickListener {

    // ---------------------------------
    // Attributes
    // ---------------------------------

    @InjectView(R.id.account_name)
    private TextView nameView;

    @InjectView(R.id.account_current_offer)
    private TextView currentOfferStatus;

    @InjectView(R.id.account_progress)
    private ProgressBar progressView;

    @InjectView(R.id.account_email)
    private TextView emailView;

    @Inject
    private VellevoSettings settings;

    @Inject
    private VellevoConfig config;

    /**
     * Recreated on every onResume and handed to the user check runnable, which is also posted on
     * it.
     */
    private Handler mHandler;
    /**
     * Container that updateViews empties and refills with three text rows for each order that has
     * a begin date.
     */
    private LinearLayout allOffersLayout;
    private TextView toTheShopBtn;

    // ---------------------------------
    // Lifecycle
    // ---------------------------------

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_account;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The email comes from the stored login in settings, so it is set without waiting for the
        // account check posted in onResume.
        emailView.setText(settings.getLogin().getEmail());
        allOffersLayout = view.findViewById(R.id.account_all_offers);
        toTheShopBtn = view.findViewById(R.id.account_to_the_shop);
        toTheShopBtn.setOnClickListener(this);

        // Inflated with no parent, so this custom bar has to be added to the activity's toolbar by
        // hand below.
        final RelativeLayout actionBarView = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.account_action_bar, null);
        final Button logOutBtn = actionBarView.findViewById(R.id.account_logout);
        logOutBtn.setOnClickListener(this);
        logOutBtn.setOnLongClickListener(this);
        final Toolbar toolbar = getActivity().findViewById(R.id.toolbar);

        // If the toolbar still holds a bar containing R.id.save, its RelativeLayout parent is
        // removed so the two custom bars do not sit side by side.
        if (toolbar.findViewById(R.id.save) != null) {
            final RelativeLayout removeActionBarView = (RelativeLayout) toolbar.findViewById(R.id.save).getParent();
            toolbar.removeViewInLayout(removeActionBarView);

        }
        toolbar.addView(actionBarView);
        // The toolbar is registered as the support action bar after the bar is added, and the
        // title is set on it afterwards.
        getHostActivity().setSupportActionBar(toolbar);
        getHostActivity().getSupportActionBar().setTitle(R.string.your_account);
    }

    @Override
    public void onDestroy() {

        // Turns off custom views in the action bar before the fragment is destroyed.
        getHostActivity().getSupportActionBar().setDisplayShowCustomEnabled(false);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The posted runnable checks whether the local account needs refreshing; its callOnSuccess
        // hook redraws the views.
        mHandler = new Handler();
        // check if the local account needs update
        mHandler.post(new UserCheckerRunnable(mHandler) {
            @Override
            public void callOnSuccess() {
                updateViews();
            }
        });
    }

    /**
     * Updates the views right after getting the account.
     */
    private void updateViews() {
        // The account is read after the check succeeded; the isLegalState guard below skips all
        // view work if the fragment has lost its activity in the meantime.
        Account account = UserCheckerUtils.getAccount();

        if (isLegalState()) {
            nameView.setText(account.getFirstName() + " " + account.getLastName());

            // The active-offer flag comes from settings, not from the account; with no active
            // offer only the subscription-ended text is shown.
            if (!settings.getUserHasAnActiveOffer()) {
                currentOfferStatus.setText(getString(R.string.account_subs_end));
            } else {
                // Converts the license end date from the yyyy-MM-dd form to day, full English
                // month name and year, the same conversion used for every date on this screen.
                final String readableEndDate = Pretty.displayDate(account.getEndOfLicense(), "yyyy-MM-dd", "d MMMM yyyy", Locale.ENGLISH);
                // The valid-subscription text needs both an active order and its description; if
                // either is null the status text is left as it was.
                if (When.notNull(account.getActiveOrder())) {
                    String currentOfferDescription = account.getActiveOrder().getDescription();
                if (When.notNull(currentOfferDescription))
                    currentOfferStatus.setText(getString(R.string.account_subs_valid, currentOfferDescription, readableEndDate));
                }

            }

            if (When.notNull(account.getOrders())) {
                try {
                    OrdersJson[] orders = account.getOrders();
                    // Clearing first keeps rows from being added twice when updateViews runs again
                    // on a later resume.
                    allOffersLayout.removeAllViews();

                    // Text attributes are set in code because these views are created at runtime
                    for (OrdersJson order : orders) {
                        // Orders without a begin date produce no rows at all.
                        if (When.notNull(order.getBeginDate())) // order with info only
                        {
                            // One params object is shared by all three rows: full width, height
                            // wrapping the text.
                            final ViewGroup.LayoutParams defaultLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            // Description
                            TextView offerDescription = new TextView(allOffersLayout.getContext());
                            offerDescription.setText(order.getDescription());
                            offerDescription.setLayoutParams(defaultLayoutParams);
                            offerDescription.setTypeface(null, Typeface.BOLD);
                            // Begin date
                            TextView offerBeginDate = new TextView(allOffersLayout.getContext());
                            final String readableBeginDate = Pretty.displayDate(order.getBeginDate(), "yyyy-MM-dd", "d MMMM yyyy", Locale.ENGLISH);

                            offerBeginDate.setText(getString(R.string.account_offer_begin_date, readableBeginDate));
                            offerBeginDate.setLayoutParams(defaultLayoutParams);
                            // End date
                            TextView offerEndDate = new TextView(allOffersLayout.getContext());
                            // When the order has no end date, its calculated end date is shown
                            // instead.
                            final String readableEndDate = Pretty.displayDate(When.isNull(order.getEndDate()) ? order.getCalculatedEndDate() : order.getEndDate(), "yyyy-MM-dd", "d MMMM yyyy", Locale.ENGLISH);

                            offerEndDate.setText(getString(R.string.account_offer_end_date, readableEndDate));
                            offerEndDate.setLayoutParams(defaultLayoutParams);
                            // add all the offer info
                            allOffersLayout.addView(offerDescription);
                            allOffersLayout.addView(offerBeginDate);
                            allOffersLayout.addView(offerEndDate);

                        }
                    }
                } catch (Exception e) {
                    // Any failure while building rows is printed and swallowed; rows added before
                    // the failure stay in the layout.
                    e.printStackTrace();
                }
            }
        }
    }

    // ---------------------------------
    // Listeners
    // ---------------------------------

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.account_logout) {
            // The listener passed here carries the whole logout sequence, so nothing is cleared
            // unless the dialog fires it.
            DialogUtils.confirm(
                    getHostActivity(),
                    getString(R.string.logout),
                    getString(R.string.confirmation),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // unregisters device from GCM
                            GcmHandler.fireGcmUnRegister(getHostActivity().getApplicationContext());

                            // Local login, the offer pop-up flag and the pending user check
                            // request are all reset, so the next sign-in starts from a blank
                            // state.
                            settings.clearLogin();
                            settings.setUserSawOfferPopUp(false); // reset this to false, so that the user will see again the new coming offers when log in
                            UserCheckerUtils.resetRequest();

                            // also clear the cache directory
                            FileUtils.deleteDirectory(getContext().getCacheDir());

                            // The broadcast is sent before this activity finishes, so receivers
                            // registered for the logout action hear of it while the app is still
                            // running.
                            Intent notify = new Intent(); // broadcast the logout
                            notify.setAction("com.vellevo.action.LOGOUT"); // action for the broadcast receiver
                            getHostActivity().sendBroadcast(notify);

                            // The welcome screen is started and the host activity finished, so
                            // going back does not return to the account.
                            getHostActivity().startActivity(WelcomeActivity.class);
                            getHostActivity().finish();
                        }
                    }
            );
        } else if (view.getId() == R.id.account_to_the_shop) {
            // The shop address comes from config and is opened in whatever app handles ACTION_VIEW
            // for it.
            final Uri uri = Uri.parse(config.getTempShopUrl());
            final Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(launchBrowser);
        }
    }

    @Override
    public boolean onLongClick(View v) {

        // A long press on logout behaves like a tap; every long press returns true, so it is
        // consumed either way.
        if (v.getId() == R.id.account_logout) {
            onClick(v);
        }
        return true;
    }
}
