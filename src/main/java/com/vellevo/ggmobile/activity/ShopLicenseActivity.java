/*
 * Shows the purchase options for one license tier and runs Google Play in-app billing for them,
 * then has the server validate each completed purchase. onCreate reads the tier and a list of
 * offers from the launching intent and starts IabHelper setup. Once setup succeeds, it queries
 * owned items into the local purchase database and adds one clickable row per offer. A click
 * starts the purchase flow, and its result reaches the purchase listener through onActivityResult.
 * One-time items are consumed first; subscriptions go straight to storage and sendPurchaseRequest,
 * which sets the shared IAB lock in settings as validation proceeds.
 */
package com.vellevo.ggmobile.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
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
import com.vellevo.ggmobile.billing.module.db.IabDatabaseManager;
import com.vellevo.ggmobile.billing.utils.Inventory;
import com.vellevo.ggmobile.service.ServiceLock;
import com.vellevo.ggmobile.utils.DialogUtils;
import com.vellevo.ggmobile.utils.When;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_shop_license_info)
public class ShopLicenseActivity extends BaseActivity {
	public static final String ARG_LICENSE_TYPE = "ARG_LICENSE_TYPE";
	public static final String ARG_LICENSE_TEXT = "ARG_LICENSE_TEXT";
	public static final String ARG_INAPPPURCHASE_DETAILS = "ARG_INAPPPURCHASE_DETAILS";
	public static final String ARG_INAPPPURCHASE_NAMES = "ARG_INAPPPURCHASE_NAMES";
	public static final String PRICE_WITH_CURRENCY = "PRICE_WITH_CURRENCY";
	public static final String NUMBER_OF_MONTHS = "NUMBER_OF_MONTHS";
	/**
	 * Initial per-request timeout in milliseconds for the validation POST, handed to Volley's
	 * DefaultRetryPolicy.
	 */
	private static final int TIMEOUT = 1000;
	/**
	 * Number of Volley-level retries after a timeout or network error, separate from the app-level
	 * revalidation counted by purchaseFailed.
	 */
	private static final int MAX_RETRY_ATTEMPTS = 10;
	/**
	 * Request code for launchPurchaseFlow; IabHelper matches it when the result comes back through
	 * onActivityResult.
	 */
	private static final int RC_REQUEST = 10001;
	/**
	 * Limit on server-rejected validations; with the check purchaseFailed < 9, at most nine
	 * requests are sent for failing responses.
	 */
	private static final int MAX_PURCHASE_FAILED = 10;

	@InjectView(R.id.toolbar)
	protected Toolbar toolbar;
	@Inject
	private VellevoSettings settings;
	@Inject
	private VellevoConfig config;
	@InjectView(R.id.items_container)
	private LinearLayout itemsContainer;
	@InjectView(R.id.features_container)
	private FrameLayout featuresContainer;

	/**
	 * Tier chosen by the caller through ARG_LICENSE_TYPE; it selects the feature text, layout and
	 * title in onCreate.
	 */
	private LicenseType licenseType;
	private String licenseTypeText;
	private ProgressDialog waitDialog;
	/**
	 * Offer SKU mapped to its detail map (PRICE_WITH_CURRENCY, NUMBER_OF_MONTHS); insertion order
	 * sets the order of rows on screen.
	 */
	private LinkedHashMap<String, HashMap<String, String>> inAppPurchases = new LinkedHashMap<String, HashMap<String, String>>();
	private IabHelper iabHelper;
	/**
	 * Count of validation responses that were not status 0, used to show the first apology only
	 * once and to cap resends.
	 */
	private int purchaseFailed;
	private int requestFailed;
	private Purchase purchase;
	/**
	 * Runs after the inventory query started in setup; each owned subscription and in-app item is
	 * written to the purchase database and the lock is set to WORK, and the wait dialog is closed
	 * on both success and failure.
	 */
	private IabHelper.QueryInventoryFinishedListener onGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (result.isFailure()) {
				showError(getString(R.string.shop_pr_error_restore));
				setWaitScreen(false);
			} else {
				List<String> allOwnedSkus = inventory.getAllOwnedSkus(IabHelper.ITEM_TYPE_SUBS);
				if (allOwnedSkus.isEmpty() == false) {
					IabDatabaseManager mgr = IabDatabaseManager.getInstance(ShopLicenseActivity.this);
					for (String productID : allOwnedSkus) {
						Purchase purchase = inventory.getPurchase(productID);
						mgr.createPurchase(purchase);
						settings.setIabLock(ServiceLock.WORK);
					}
				}

				allOwnedSkus = inventory.getAllOwnedSkus(IabHelper.ITEM_TYPE_INAPP);
				if (allOwnedSkus.isEmpty() == false) {
					IabDatabaseManager mgr = IabDatabaseManager.getInstance(ShopLicenseActivity.this);
					for (String productID : allOwnedSkus) {
						Purchase purchase = inventory.getPurchase(productID);
						mgr.createPurchase(purchase);
						settings.setIabLock(ServiceLock.WORK);
					}
				}

				setWaitScreen(false);
			}
		}
	};
	/**
	 * Runs after an in-app item is consumed; on success it keeps the purchase, stores it and
	 * starts server validation with the same steps the subscription branch uses.
	 */
	private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {

			if (result.isFailure()) {
				Log.d("purchase consume", " failure");
				showError(getString(R.string.shop_pr_failed));
				setWaitScreen(false);
			} else {
				ShopLicenseActivity.this.purchase = purchase;

				IabDatabaseManager mgr = IabDatabaseManager.getInstance(ShopLicenseActivity.this);
				mgr.createPurchase(purchase);
				setWaitScreen(false);

				Log.d("purchase - monthly", purchase.getPurchaseJson().toString());
				requestFailed = 0;
				sendPurchaseRequest(purchase);
			}
		}
	};
	/**
	 * Result of the Play purchase flow: cancel, failure and a payload mismatch each show an error
	 * and end; a good in-app purchase is consumed first, while a subscription is stored and
	 * validated at once.
	 */
	private IabHelper.OnIabPurchaseFinishedListener onPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

			if (result.isCancel()) {
				Log.d("purchase non-consume", "cancel");
				showError("It seems that you canceled your purchase. If you didn't mean to do this, press the back button to complete your purchase.");
				setWaitScreen(false);
			} else if (result.isFailure()) {
				Log.d("purchase non-consume", "failure");
				showError("We had a problem processing your request. Please contact our technical support team: support@helpdesk.example");
				setWaitScreen(false);
			} else if (!verifyDeveloperPayload(purchase)) {
				Log.d("purchase", "failure verifyDeveloperPayload");
				showError("We had a problem processing your request. Please contact our technical support team: support@helpdesk.example");
				setWaitScreen(false);
			} else {
				Log.d("purchase", purchase.getItemType());
				// In-app items are consumed so the same SKU can be bought again; validation then
				// runs from mConsumeFinishedListener instead of here.
				if (purchase.getItemType().equals(IabHelper.ITEM_TYPE_INAPP)) {
					Log.d("purchase", "consume");
					iabHelper.consumeAsync(purchase, mConsumeFinishedListener);
				} else {
					ShopLicenseActivity.this.purchase = purchase;

					IabDatabaseManager mgr = IabDatabaseManager.getInstance(ShopLicenseActivity.this);
					mgr.createPurchase(purchase);
					setWaitScreen(false);

					Log.d("purchase - manage", purchase.getPurchaseJson().toString());
					requestFailed = 0;
					sendPurchaseRequest(purchase);
				}
			}

		}
	};

	/**
	 * Creates the non-cancelable dialog lazily and reuses it; it is not shown once the activity is
	 * finishing, and a hide request with no dialog yet does nothing.
	 */
	private void setWaitScreen(final boolean set) {
		if (set && !isFinishing()) {
			if (waitDialog == null) {
				waitDialog = new ProgressDialog(this);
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
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			default:
				flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}

	private void showError(String text) {
		DialogUtils.alert(this, text);
	}

	/**
	 * IabHelper must see the RC_REQUEST result first, or onPurchaseFinishedListener never fires;
	 * results it does not claim go to the base class.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Intent i = getIntent();
		if (i != null) {
			Bundle arguments = getIntent().getExtras();
			licenseType = (LicenseType) arguments.getSerializable(ShopLicenseActivity.ARG_LICENSE_TYPE);
			licenseTypeText = arguments.getString(ShopLicenseActivity.ARG_LICENSE_TEXT);

			// The names and details lists are parallel: index j of each is paired, so details
			// needs at least as many entries as names. A repeated name keeps its first position
			// but the later details.
			List<String> inAppPurchaseNames = (List<String>) i.getSerializableExtra(ARG_INAPPPURCHASE_NAMES);
			List<HashMap<String, String>> inAppPurchaseDetails = (List<HashMap<String, String>>) i.getSerializableExtra(ARG_INAPPPURCHASE_DETAILS);
			int iterator = inAppPurchaseNames.size();
			for (int j = 0; j < iterator; j++) {
				inAppPurchases.put(inAppPurchaseNames.get(j), inAppPurchaseDetails.get(j));
			}
		}

		TextView licenseTypeLabel = (TextView) findViewById(R.id.license_type);
		TextView licenseTypeFeatures = (TextView) findViewById(R.id.license_type_features);

		licenseTypeLabel.setText(licenseTypeText);
		TextView appLogo = (TextView) findViewById(R.id.app_logo);
		Typeface typeFace = Typeface.createFromAsset(getResources().getAssets(), config.getA9LogoFont());
		appLogo.setTypeface(typeFace);

		View featureView = null;
		String title = getString(R.string.shop);

		// Picks text, feature layout and title for the tier; with no match featureView stays null
		// and the generic shop title remains.
		switch (licenseType) {
			case BASIC:
				licenseTypeFeatures.setText(R.string.shop_basic_offer_features);
				featureView = View.inflate(this, R.layout.shop_basic_features_item, null);
				title = getString(R.string.shop_basic_title);
				break;
			case PREMIUM:
				licenseTypeFeatures.setText(R.string.shop_premium_offer_features);
				featureView = View.inflate(this, R.layout.shop_premium_features_item, null);
				title = getString(R.string.shop_premium_title);
				break;
			case PRO:
				licenseTypeFeatures.setText(R.string.shop_pro_offer_features);
				featureView = View.inflate(this, R.layout.shop_pro_features_item, null);
				title = getString(R.string.shop_pro_title);
				break;
			default:
				break;
		}
		getSupportActionBar().setTitle(title);

		if (featureView != null) {
			TextView licenseFeaturesHtmlDesc = (TextView) featureView.findViewById(R.id.license_features_html_desc);
			licenseFeaturesHtmlDesc.setText(Html.fromHtml(getText(R.string.shop_basic_features_text).toString()));
			featuresContainer.addView(featureView);
		}

		iabHelper = new IabHelper(this, config.getGoogleLicenseKey());
		iabHelper.enableDebugLogging(true);

		// Setup is asynchronous; on failure a confirm dialog finishes the activity, and on success
		// the inventory query and row building start.
		iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					DialogUtils.confirm(ShopLicenseActivity.this, getString(R.string.alert), getString(R.string.shop_pr_error_setup), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
				} else {
					// The wait dialog shown here is hidden by onGotInventoryListener when the
					// query completes.
					setWaitScreen(true);
					iabHelper.queryInventoryAsync(onGotInventoryListener);

					for (Map.Entry<String, HashMap<String, String>> entry : inAppPurchases.entrySet()) {
						String id = entry.getKey();
						HashMap<String, String> purchase = entry.getValue();

						String period = "";
						String payment = "";
						final String type;
						// Worked example: NUMBER_OF_MONTHS "1" gives a pay-as-you-go row billed as
						// a subscription, while "6" gives a six-month label, one-time payment and
						// an in-app item that is consumed after purchase. A non-numeric value
						// makes parseInt throw here.
						int months = Integer.parseInt(purchase.get(NUMBER_OF_MONTHS));
						String cost = getString(R.string.shop_cost, purchase.get(PRICE_WITH_CURRENCY));
						// Single-month offers are subscriptions, longer ones are one-time purchases
						if (months == 1) {
							period = getString(R.string.shop_pay_as_go);
							payment = getString(R.string.shop_pay_auto);
							type = iabHelper.ITEM_TYPE_SUBS;
						} else {
							period = getString(R.string.shop_month_subs, months);
							payment = getString(R.string.shop_pay_one_time);
							type = iabHelper.ITEM_TYPE_INAPP;
						}

						final String SKU = id;
						final String purchaseType = type;
						addLicenseView(period, payment, cost, SKU, purchaseType);
					}
				}
			}
		});
	}

	/**
	 * Inflates one offer row, fills its three labels and binds a click that buys SKU as
	 * purchaseType.
	 */
	private void addLicenseView(String period, String payment, String cost, final String SKU, final String purchaseType) {
		View licenseItem = View.inflate(this, R.layout.shop_sub_item, null);
		TextView licensePeriod = (TextView) licenseItem.findViewById(R.id.license_period);
		TextView licensePayment = (TextView) licenseItem.findViewById(R.id.license_payment);
		TextView licenseCost = (TextView) licenseItem.findViewById(R.id.license_cost);

		licensePeriod.setText(period);
		licensePayment.setText(payment);
		licenseCost.setText(cost);
		licenseItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// IabHelper runs one async operation at a time, so clicks are ignored while the
				// inventory query, a purchase or a consume is still running.
				if (iabHelper.getmAsyncInProgress() == false) {
					iabHelper.launchPurchaseFlow(ShopLicenseActivity.this, SKU, purchaseType, ShopLicenseActivity.RC_REQUEST, onPurchaseFinishedListener, PayLoadConstant.PAYLOAD);
				}
			}
		});
		itemsContainer.addView(licenseItem);
	}

	/**
	 * Posts the purchase to the shop URL for validation. The lock is CONCURRENT while the request
	 * is out, NONE after status 0 and WORK after any failure, and the stored purchase is deleted
	 * only on success.
	 */
	private void sendPurchaseRequest(final Purchase purchase) {
		setWaitScreen(true);
		settings.setIabLock(ServiceLock.CONCURRENT);

		RequestBuilder<ResponseJson> builder = new RequestBuilder<ResponseJson>(ResponseJson.class);
		builder.setUrl(config.getShopUrl());
		builder.setResponseListener(new Response.Listener<ResponseJson>() {
			@Override
			public void onResponse(ResponseJson response) {
				setWaitScreen(false);
				if (When.notNull(response) && response.getStatus() == 0) {
					DialogUtils.alert(ShopLicenseActivity.this, "Your purchase has been validated. Congrats! Your lessons are now available whenever you are.");
					Log.d("purchase - success", response.getMessage());
					IabDatabaseManager mgr = IabDatabaseManager.getInstance(ShopLicenseActivity.this);
					// The local record is dropped only after the server accepts it, so unvalidated
					// purchases stay in the database.
					mgr.deletePuchase(purchase);
					mgr.release();
					settings.setIabLock(ServiceLock.NONE);
				} else {
					Log.d("purchase - failure", When.notNull(response) ? String.valueOf(response.getMessage()) : "no response");
					if (purchaseFailed == 0) {
						showError("Whoops. Something went terribly wrong.\nDon't worry, we'll try to revalidate your purchase immediately.");
					}
					// Trace: failures 1 through 8 pass purchaseFailed < 9 and resend after a
					// one-second pause; the ninth failure shows the support message and stops.
					purchaseFailed++;
					settings.setIabLock(ServiceLock.WORK);
					// Retry the validation a limited number of times before giving up
					if (purchaseFailed < MAX_PURCHASE_FAILED - 1) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						sendPurchaseRequest(purchase);
					} else {
						showError("We had a problem processing your request. Please contact our technical support team: support@helpdesk.example");
					}
				}
			}
		});

		// A Volley error arrives only after its own retries run out; it does not resend or change
		// purchaseFailed, and it leaves the lock at WORK.
		builder.setErrorListener(new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("purchase - failure", "request error");
				setWaitScreen(false);
				settings.setIabLock(ServiceLock.WORK);
				showError("We had a problem processing your request. Please contact our technical support team: support@helpdesk.example");
			}
		});

		VolleyGsonRequest<ResponseJson> request = builder.buildPOSTwithKey();
		request.addParam("product_id", purchase.getPurchaseJson().getSku());
		request.addParam("token", purchase.getPurchaseJson().getToken());
		request.addParam("app_key", this.settings.getLogin().getAppKey());
		request.addParam("app_name", this.getPackageName());
		// Derived from the item type: "0" for a consumed in-app item, "1" for a subscription.
		request.addParam("is_subscription", purchase.getItemType().equals(IabHelper.ITEM_TYPE_INAPP) ? "0" : "1");

		// With DefaultRetryPolicy the timeout grows by the backoff multiplier on each of the up to
		// ten retries, starting from one second.
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, MAX_RETRY_ATTEMPTS, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		API.getRequestQueue().add(request);
	}

	/**
	 * Compares the payload returned by Play with the constant passed to launchPurchaseFlow; a
	 * mismatch makes the purchase listener show an error and stop.
	 */
	private boolean verifyDeveloperPayload(Purchase p) {
		return p.getPurchaseJson().getDeveloperPayload().equals(PayLoadConstant.PAYLOAD);
	}

	/**
	 * Sent by callers as a Serializable extra under ARG_LICENSE_TYPE.
	 */
	public enum LicenseType {
		BASIC, PREMIUM, PRO
	}

	/**
	 * Holds the developer payload string used both when launching a purchase and when verifying
	 * it.
	 */
	private static class PayLoadConstant {
		private static final String PAYLOAD = "DEVELOPER_PAYLOAD";
	}
}
