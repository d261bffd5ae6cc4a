/*
 * Builds the shop screen. Once the billing helper finishes setup, it starts an asynchronous
 * inventory query that copies owned subscriptions into the local purchase database. It then reads
 * each tier's offers from the bundled billing.json asset, looks up store prices for their product
 * ids, and adds one tappable card per license tier. Each card shows the tier name, the lowest
 * monthly price among its offers and a description, and passes every offer's month count and
 * formatted price to ShopLicenseActivity. Progress starts in onActivityCreated and finishes only
 * after all three tier cards are built, while a modal wait dialog covers the inventory query.
 */
package com.vellevo.ggmobile.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.google.inject.Inject;
import com.vellevo.ggmobile.VellevoConfig;
import com.vellevo.ggmobile.VellevoSettings;
import com.vellevo.ggmobile.R;
import com.vellevo.ggmobile.activity.ShopLicenseActivity;
import com.vellevo.ggmobile.billing.IabHelper;
import com.vellevo.ggmobile.billing.IabResult;
import com.vellevo.ggmobile.billing.module.Purchase;
import com.vellevo.ggmobile.billing.module.db.IabDatabaseManager;
import com.vellevo.ggmobile.billing.utils.Inventory;
import com.vellevo.ggmobile.service.ServiceLock;
import com.vellevo.ggmobile.utils.DialogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * Main Shop screen showing list of license offers (basic/premium/pro).
 */
public class ShopFragment extends GenericVellevoFragment {

    /**
     * Receives one card per tier from addMainLicense, in the order basic, premium, pro.
     */
    @InjectView(R.id.items_container)
    private LinearLayout itemsContainer;

    /**
     * Created in onViewCreated; its setup callback drives both the inventory restore and the price
     * lookup.
     */
    private IabHelper iabHelper;

    /**
     * Created lazily on the first show and reused afterwards, so repeated calls to
     * setWaitScreen(true) share one dialog.
     */
    private ProgressDialog waitDialog;

    /**
     * Static, so the font loaded in onViewCreated is shared by every instance and applied to each
     * card's logo label; cards must be built after it is assigned.
     */
    private static Typeface typeface;

    /**
     * Supplies the logo font asset path and the license key handed to the billing helper.
     */
    @Inject
    private VellevoConfig config;

    /**
     * Receives the billing lock state when an owned subscription is restored.
     */
    @Inject
    private VellevoSettings settings;

    /**
     * @return fragment layout resource id.
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_shop;
    }

    /**
     * Load json information about products and licenses cost.
     * @return json as string
     */
    private String loadJSONFromAsset() {
        // Stays null if reading fails, so the caller gets null rather than partial text.
        String json = null;
        try {
            InputStream is = getActivity()
                    .getAssets()
                    .open("billing.json");

            // The buffer is sized from available(), and the asset is then read into it with a
            // single read call.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);
            is.close();

            // The bytes are decoded as UTF-8 before they reach the JSON parser.
            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Listener for IabHelper to restore the user's purchases.
     */
    private IabHelper.QueryInventoryFinishedListener onGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Runs when the inventory query started in the setup callback completes.
        @Override
        public void onQueryInventoryFinished(final IabResult result, final Inventory inventory) {
            // On failure the wait dialog is closed and the host activity is sent back, leaving the
            // shop.
            if (result.isFailure()) {
                showError(getString(R.string.shop_pr_error_restore));
                setWaitScreen(false);
                getActivity().onBackPressed();
            } else {
                // Only subscription-type ("subs") SKUs are restored here; owned one-off in-app
                // items are not copied.
                List<String> ownedSkus = inventory.getAllOwnedSkus("subs");

                if (!ownedSkus.isEmpty()) {
                    // The database work needs an attached fragment because getActivity() returns
                    // null once the fragment is detached; the wait dialog is still closed below
                    // either way.
                    if (isAdded()) {
                        IabDatabaseManager dbManager = IabDatabaseManager.getInstance(getActivity().getApplicationContext());
                        for (String sku : ownedSkus) {
                            Purchase purchase = inventory.getPurchase(sku);

                            // Each owned purchase is stored locally. The lock is set to WORK once
                            // per SKU, always to the same value.
                            dbManager.createPurchase(purchase);
                            settings.setIabLock(ServiceLock.WORK);
                        }
                    }
                }

                // Reached for both empty and non-empty inventories, so the dialog opened before
                // the query always closes on success.
                setWaitScreen(false);
            }
        }
    };

    /**
     * Show error dialog.
     *
     * @param message to show.
     */
    private void showError(final String message) {
        // Prefixes the localized error label, so a message X is shown as "<error label>: X".
        DialogUtils.alert(getActivity(), getString(R.string.error) + ": " + message);
    }

    /**
     * Show please wait popup.
     *
     * @param show true to show popup.
     */
    private void setWaitScreen(final boolean show) {
        // Showing needs an attached fragment because the dialog needs the activity; hiding runs
        // regardless and does nothing when no dialog has been created yet.
        if (show && isAdded()) {
            if (waitDialog == null) {
                waitDialog = new ProgressDialog(getActivity());
                waitDialog.setMessage(getString(R.string.please_wait));
                waitDialog.setCancelable(false);
            }
            waitDialog.show();
        } else {
            if (waitDialog != null) {
                waitDialog.dismiss();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set action bar title.
        if ((getHostActivity() != null) && (getHostActivity().getSupportActionBar() != null)) {
            getHostActivity().getSupportActionBar().setTitle(R.string.shop);
        }

        // Create typeface.
        typeface = Typeface.createFromAsset(getResources().getAssets(), config.getA9LogoFont());

        // Setup is asynchronous, so everything that needs the billing service happens inside the
        // callback below.
        iabHelper = new IabHelper(getActivity(), config.getGoogleLicenseKey());
        iabHelper.enableDebugLogging(true);

        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // If setup fails, a confirm dialog is shown and confirming it pops the fragment
                // back stack.
                if (!result.isSuccess()) {
                    // Something went wrong.
                    DialogUtils.confirm(getActivity(), getString(R.string.alert),
                            getString(R.string.shop_pr_error_setup),
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    });
                } else {
                    // The wait dialog covers the inventory query; onGotInventoryListener dismisses
                    // it.
                    setWaitScreen(true);
                    iabHelper.queryInventoryAsync(onGotInventoryListener);

                    try {
                        // Insertion order fixes which JSON keys are read and the order the cards
                        // appear: basic, premium, pro. Each key is also shown as its card's title.
                        final LinkedHashMap<String, ShopLicenseActivity.LicenseType> offerTypes = new LinkedHashMap<String, ShopLicenseActivity.LicenseType>();

                        offerTypes.put("basic", ShopLicenseActivity.LicenseType.BASIC);
                        offerTypes.put("premium", ShopLicenseActivity.LicenseType.PREMIUM);
                        offerTypes.put("pro", ShopLicenseActivity.LicenseType.PRO);

                        // Uses the default locale's currency format capped at two decimals; the
                        // currency itself is swapped for each offer below.
                        NumberFormat numberFormat = NumberFormat.getCurrencyInstance();
                        numberFormat.setMaximumFractionDigits(2);

                        try {
                            // billing.json needs an array under each tier key. A missing key
                            // throws JSONException, which stops all remaining cards and skips
                            // onFinishProgress.
                            JSONObject obj = new JSONObject(loadJSONFromAsset());
                            Log.d("price", obj.toString());

                            // For each license possible cost.
                            for (Map.Entry<String, ShopLicenseActivity.LicenseType> entry : offerTypes.entrySet()) {
                                final String offerType = entry.getKey();
                                final ShopLicenseActivity.LicenseType licenseType = entry.getValue();

                                String shop_desc = "";
                                try {
                                    // Looks up the string resource named shop_<tier>_desc by
                                    // reflection, e.g. shop_premium_desc for "premium".
                                    // NoSuchFieldException is not caught here and falls through to
                                    // the outer catch.
                                    java.lang.reflect.Field fld = R.string.class.getField("shop_" + offerType + "_desc");
                                    int shop_desc_id = fld.getInt(null);
                                    shop_desc = getString(shop_desc_id);
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                }

                                // Starts at Float.MAX_VALUE so the first priced offer always
                                // becomes the minimum; with no offers the cost text is built from
                                // the empty string.
                                Float minPrice = Float.MAX_VALUE;
                                String minPriceWithCurrency = "";
                                // Available in app purchases.
                                final LinkedHashMap<String, HashMap<String, String>> inAppPurchases = new LinkedHashMap<>();

                                JSONArray offers = obj.getJSONArray(offerType);
                                ArrayList<String> skus = new ArrayList<String>();
                                // months and skus are filled in step, so entry i of both comes
                                // from offer i.
                                int[] months = new int[offers.length()];

                                // A malformed offer ends the loop early. Offers read before it are
                                // kept, so skus can be shorter than months.
                                try {
                                    // Fill billing.json data.
                                    for (int i = 0; i < offers.length(); i++) {
                                        JSONObject licenseObj = offers.getJSONObject(i);
                                        months[i] = licenseObj.getInt("nb_months");
                                        skus.add(licenseObj.getString("product_id"));
                                    }
                                } catch (JSONException e) {
                                    // Something wrong with json.
                                }

                                // Get list of prices for subscriptions and in-app purchases.
                                HashMap<String, HashMap<String, String>> inAppPrices = iabHelper.getPricesDev(getActivity().getPackageName(), skus, "inapp");
                                // Both lookups run over every product id, and each id's price is
                                // then taken from the map that matches its month count.
                                HashMap<String, HashMap<String, String>> subsPrices = iabHelper.getPricesDev(getActivity().getPackageName(), skus, "subs");

                                for (int i = 0; i < skus.size(); i++) {
                                    final String sku = skus.get(i);
                                    final float price;
                                    String price_amount_micros;
                                    String price_currency_code;

                                    // Offers of exactly one month are priced as subscriptions and
                                    // all others as in-app products; the chosen map needs an entry
                                    // for the sku.
                                    if (months[i] == 1) {
                                        // Subscription.
                                        price_amount_micros = subsPrices.get(sku).get("price_amount_micros");
                                        price_currency_code = subsPrices.get(sku).get("price_currency_code");
                                    } else {
                                        price_amount_micros = inAppPrices.get(sku).get("price_amount_micros");
                                        price_currency_code = inAppPrices.get(sku).get("price_currency_code");
                                    }

                                    // Read monthly price.
                                    price = Float.valueOf(price_amount_micros) / 1000000.0f / months[i];

                                    // The price above is the store amount in micros, divided by a
                                    // million and spread over the months: 60000000 micros for 6
                                    // months gives 10.0 per month. An unknown currency code makes
                                    // getInstance throw.
                                    Currency currency = Currency.getInstance(price_currency_code);
                                    numberFormat.setCurrency(currency);
                                    // Each offer is formatted in its own currency; for example,
                                    // 10.0 in USD under a US locale becomes "$10.00".
                                    final String priceWithCurrency = String.valueOf(numberFormat.format(price));

                                    HashMap<String, String> details = new HashMap<>();

                                    details.put("NUMBER_OF_MONTHS", String.valueOf(months[i]));
                                    details.put("PRICE_WITH_CURRENCY", priceWithCurrency);

                                    inAppPurchases.put(sku, details);

                                    // Get minimal price among offers.
                                    if (price < minPrice) {
                                        // The strict less-than keeps the earlier offer when two
                                        // prices tie.
                                        minPrice = price;
                                        minPriceWithCurrency = priceWithCurrency;
                                    }
                                }

                                // The minimum compares per-month numbers, and the label shows the
                                // formatted text of the cheapest offer inside the shop_min_cost
                                // string.
                                addMainLicense(
                                        licenseType,
                                        offerType,
                                        getString(R.string.shop_min_cost, minPriceWithCurrency),
                                        shop_desc, inAppPurchases);
                            }

                            // All JSON data is ready.
                            getFragmentProgressListener().onFinishProgress();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        // Any other exception, such as a missing price entry or description
                        // resource, is only logged. Cards for later tiers are not added and
                        // progress is not finished.
                        Log.d(this.getClass().getSimpleName(), "getPrices exception: " + e.toString());
                    }
                }
            }
        });
    }

    /**
     * Create view for one license availability and offers.
     *
     * @param licesnseType   license type.
     * @param type           license type name.
     * @param cost           minimal cost text.
     * @param desc           license description.
     * @param inAppPurchases available purchases by sku.
     */
    private void addMainLicense(final ShopLicenseActivity.LicenseType licesnseType, final String type, final String cost, final String desc, final LinkedHashMap<String, HashMap<String, String>> inAppPurchases) {
        // Inflated without a parent. Its root must be a RippleView because the click handler casts
        // the clicked view to one.
        final View licenseView = View.inflate(getActivity(), R.layout.shop_main_item, null);

        TextView typeLabel = (TextView) licenseView.findViewById(R.id.license_type);
        TextView costLabel = (TextView) licenseView.findViewById(R.id.license_cost);
        TextView descLabel = (TextView) licenseView.findViewById(R.id.license_desc);
        TextView appLogo = (TextView) licenseView.findViewById(R.id.app_logo);

        // Applies the shared logo font loaded in onViewCreated.
        appLogo.setTypeface(typeface);

        typeLabel.setText(type);
        costLabel.setText(cost);
        descLabel.setText(desc);

        licenseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A fresh intent is built on each click from this tier's captured data.
                final Intent intent = new Intent(getActivity(), ShopLicenseActivity.class);
                Bundle args = new Bundle();

                args.putSerializable("ARG_LICENSE_TYPE", licesnseType);
                args.putString("ARG_LICENSE_TEXT", type);

                // The map is split into two parallel lists in the same order, so entry i of
                // ARG_INAPPPURCHASE_DETAILS belongs to entry i of ARG_INAPPPURCHASE_NAMES.
                ArrayList<String> keys = new ArrayList<>();
                ArrayList<HashMap<String, String>> values = new ArrayList<>();

                for (Map.Entry<String, HashMap<String, String>> inAppPurchase : inAppPurchases.entrySet()) {
                    keys.add(inAppPurchase.getKey());
                    values.add(inAppPurchase.getValue());
                }

                intent.putExtra("ARG_INAPPPURCHASE_NAMES", keys);
                intent.putExtra("ARG_INAPPPURCHASE_DETAILS", values);
                // Merges the bundle holding the license type and tier text into the intent,
                // alongside the two lists.
                intent.putExtras(args);

                // Start license details activity after ripple effect.
                RippleView rippleView = (RippleView) v;
                // The activity starts when the ripple animation completes, not on the click
                // itself; each click replaces the previous listener.
                rippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(final RippleView rippleView) {
                        startActivity(intent);
                    }
                });
            }
        });

        licenseView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                // Need to call onClick to show ripple effect.
                licenseView.performClick();
                return false;
            }
        });

        // Cards stack in the order the tiers were processed.
        itemsContainer.addView(licenseView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Progress begins here and is finished by the billing setup callback once all tier cards
        // exist.
        getFragmentProgressListener().onStartProgress();
    }
}
