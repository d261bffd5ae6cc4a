/*
 * Wraps the store's in-app billing service behind callbacks. startSetup must report success before
 * queries, purchases, consumes or price lookups, because they call the bound service directly.
 * queryInventoryAsync and consumeAsync each run on a new thread and post their result back through
 * the main-looper handler. launchPurchaseFlow hands off to the store's screen and finishes only
 * when the activity passes that screen's result to handleActivityResult. mAsyncInProgress guards
 * these three operations: each sets it on start and clears it just before its listener is called,
 * and starting another one meanwhile throws.
 */
package com.vellevo.ggmobile.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.vellevo.ggmobile.billing.module.Purchase;
import com.vellevo.ggmobile.billing.utils.Inventory;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Talks to the store's billing service (In-app Billing API version 3). Setup binds the service,
 * queries and consumes run on a worker thread, and every listener is called on the main thread.
 * A purchase counts only when its signature checks out against the app's Base64 RSA public key;
 * with no key, no purchase does. One asynchronous operation runs at a time.
 */
public class IabHelper {
    /**
     * Item types passed to the service. Only ITEM_TYPE_INAPP purchases can be consumed, and
     * ITEM_TYPE_SUBS is used only when setup found subscriptions supported.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    // Response codes of the billing service.
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * The purchase path maps a cancelled screen to IABHELPER_USER_CANCELLED instead of this code.
     */
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // The helper's own codes.
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    /**
     * These negative codes keep the helper's own failures apart from the service codes above, so
     * an IabResult code shows where a failure arose.
     */
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;
    public static final int IABHELPER_INVALID_CONSUMPTION = -1010;

    private static final String TAG = "IabHelper";
    /**
     * Every service call passes this version, and setup fails when in-app items are not supported
     * at it.
     */
    private static final int API_VERSION = 3;
    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    /**
     * The bind intent is pinned to this package, so bindService can only reach the store's own
     * service.
     */
    private static final String STORE_PACKAGE = "com.android.vending";

    /**
     * The application context, so the helper and its service binding do not hold on to the
     * activity that created them.
     */
    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Worker threads post their results here, so listeners run on the main thread whatever thread
     * called the helper.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    /**
     * Set during setup. While it is false, queryInventoryAsync skips subscriptions and
     * launchPurchaseFlow refuses them.
     */
    private boolean mSubscriptionsSupported = false;
    /**
     * Set by flagStartAsync and reset by flagEndAsync.
     */
    private boolean mAsyncInProgress = false;
    /**
     * Null until onServiceConnected runs, and null again after onServiceDisconnected.
     */
    private IInAppBillingService mService;

    // The purchase in flight, remembered until handleActivityResult.
    private int mRequestCode;
    /**
     * Type of the purchase in flight, given to the Purchase built in handleActivityResult; the
     * result intent is not read for it.
     */
    private String mPurchasingItemType;
    /**
     * Non-null only from a started purchase screen until handleActivityResult takes it. That is
     * how handleActivityResult recognises a result as its own.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    /**
     * inv holds the purchases that passed verification even when result reports a failure.
     */
    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    /**
     * info is null unless the purchase succeeded.
     */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * Receives the same Purchase object that was given to consumeAsync.
     */
    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * @param base64PublicKey the app's RSA public key (X.509, Base64) that signs its purchases.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    /**
     * Only logd honours this flag; the warnings in verifyPurchase are always logged.
     */
    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Binds the store's billing service and checks that it bills in-app items; subscriptions are
     * checked too. Without a service (no store on the device) the result is a failure.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Setup finishes in onServiceConnected, which runs after bindService has returned, so the
        // listener is called later on the main thread.
        ServiceConnection serviceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // asInterface gives null only for a null binder, and that case is reported as
                // billing unavailable.
                mService = IInAppBillingService.Stub.asInterface(service);
                if (mService == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                String packageName = mContext.getPackageName();
                try {
                    // In-app support is required: any non-OK code here ends setup with that same
                    // code.
                    int response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                    // Subscription support is optional. A non-OK code only turns
                    // mSubscriptionsSupported off, and setup still succeeds.
                    response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS);
                    mSubscriptionsSupported = response == BILLING_RESPONSE_RESULT_OK;
                    logd("Subscriptions supported: " + mSubscriptionsSupported);
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up."));
                    return;
                }
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Calls made after a disconnect find mService null.
                mService = null;
            }
        };

        Intent serviceIntent = new Intent(BIND_ACTION);
        serviceIntent.setPackage(STORE_PACKAGE);
        // A false return means no matching service could be bound, so the listener hears at once
        // instead of waiting for a connection that will not come.
        if (!mContext.bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * True while a query, purchase or consume started here has not reported yet.
     */
    public boolean getmAsyncInProgress() {
        return mAsyncInProgress;
    }

    /**
     * Reads the owned in-app items and, when supported, subscriptions. Purchases whose signature
     * fails are left out and turn the result into a failure.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // Throws on the calling thread, before any thread starts, if another operation is still
        // flagged.
        flagStartAsync("queryInventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both passes add to this one inventory, so in-app items and subscriptions arrive
                // together.
                final Inventory inventory = new Inventory();
                IabResult result;
                try {
                    result = queryPurchases(inventory, ITEM_TYPE_INAPP);
                    // Subscriptions are queried only when the in-app pass reports success and
                    // setup found them supported.
                    if (result.isSuccess() && mSubscriptionsSupported) {
                        result = queryPurchases(inventory, ITEM_TYPE_SUBS);
                    }
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                }
                final IabResult finalResult = result;
                // The flag is cleared on the main thread just before the listener runs, so the
                // listener may start the next operation.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        flagEndAsync();
                        listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    /**
     * Asks the store for its purchase screen and starts it for a result with requestCode; the
     * caller passes that result on to handleActivityResult. extraData comes back as the purchase's
     * developer payload.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        // The flag is set before any check, so each early return below has to clear it again.
        flagStartAsync("launchPurchaseFlow");
        // Fails without asking the service when setup found no subscription support.
        if (itemType.equals(ITEM_TYPE_SUBS) && !mSubscriptionsSupported) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE,
                    "Subscriptions are not available."), null);
            return;
        }
        try {
            logd("Constructing buy intent for " + sku + ", item type: " + itemType);
            // extraData is passed on unchanged and comes back as the developer payload.
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, extraData);
            int response = getResponseCode(buyIntentBundle);
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // A missing pending intent counts as failure even with an OK code. For example, code 0
            // with no BUY_INTENT gives IabResult(0, "Unable to buy item").
            if (response != BILLING_RESPONSE_RESULT_OK || pendingIntent == null) {
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            mPurchasingItemType = itemType;
            // The flag stays set after this returns; on this path only handleActivityResult clears
            // it.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Takes the result of the purchase screen started by launchPurchaseFlow.
     *
     * @return false when requestCode is not the purchase's, so the caller handles the result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for another request code, or one arriving when no purchase is pending, is left
        // to the caller and leaves the flag untouched.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the listener runs, so a second delivery of the same result returns false.
        mPurchaseListener = null;
        flagEndAsync();

        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
            return true;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                    "Unknown purchase response."), null);
            return true;
        }
        // Intent extras with no bundle give IABHELPER_BAD_RESPONSE through getResponseCode.
        int response = getResponseCode(data.getExtras());
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
            return true;
        }
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // A null or empty purchase data or signature fails here as well, because verifyPurchase
        // rejects missing data.
        if (!verifyPurchase(purchaseData, dataSignature)) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                    "Signature verification failed."), null);
            return true;
        }
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
                new Purchase(mPurchasingItemType, purchaseData, dataSignature));
        return true;
    }

    /**
     * Uses up an owned in-app item with its purchase token, so it can be bought again.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        flagStartAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                // The token comes from the parsed purchase JSON, and an empty one is rejected
                // before the service is called.
                String token = purchase.getPurchaseJson().getToken();
                // These checks fail without touching the service, yet their results still go
                // through the main-thread post like the service's answer.
                if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
                    result = new IabResult(IABHELPER_INVALID_CONSUMPTION,
                            "Items of type '" + purchase.getItemType() + "' can't be consumed.");
                } else if (TextUtils.isEmpty(token)) {
                    result = new IabResult(IABHELPER_INVALID_CONSUMPTION, "Purchase has no token.");
                } else {
                    try {
                        int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), token);
                        // The service's code is passed through unchanged, so a non-OK code here is
                        // the store's own.
                        result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Successful consume"
                                : "Error consuming sku " + purchase.getPurchaseJson().getSku());
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
                    }
                }
                final IabResult finalResult = result;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        flagEndAsync();
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    /**
     * Asks the store, on the calling thread, for the details of these SKUs of one item type.
     *
     * @return per SKU found, its "price_amount_micros" and "price_currency_code"; SKUs the store
     *         does not know are absent, and an error answer gives an empty map.
     */
    public HashMap<String, HashMap<String, String>> getPricesDev(String packageName, ArrayList<String> skus,
            String itemType) throws RemoteException, JSONException {
        HashMap<String, HashMap<String, String>> prices = new HashMap<String, HashMap<String, String>>();
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", skus);
        // Runs synchronously on the caller's thread, so a call from the main thread blocks until
        // the service answers.
        Bundle details = mService.getSkuDetails(API_VERSION, packageName, itemType, query);
        ArrayList<String> detailsList = details.getStringArrayList("DETAILS_LIST");
        if (getResponseCode(details) != BILLING_RESPONSE_RESULT_OK || detailsList == null) {
            logd("getSkuDetails failed for " + itemType);
            return prices;
        }
        for (String json : detailsList) {
            // An entry that is not valid JSON, or that has no productId, throws JSONException out
            // of the whole call, and prices read so far are lost.
            JSONObject object = new JSONObject(json);
            HashMap<String, String> price = new HashMap<String, String>();
            // optString gives "" for a missing field, so each entry always has both keys. For
            // example, {"productId":"x"} becomes x mapped to two empty strings.
            price.put("price_amount_micros", object.optString("price_amount_micros"));
            price.put("price_currency_code", object.optString("price_currency_code"));
            prices.put(object.getString("productId"), price);
        }
        return prices;
    }

    /**
     * Runs on the worker thread; reads every page of owned items of one type into inventory.
     */
    private IabResult queryPurchases(Inventory inventory, String itemType) throws RemoteException {
        // A failed signature does not stop the loop: the other purchases still reach the
        // inventory, and the failure is reported at the end.
        boolean verificationFailed = false;
        // Null asks for the first page, and each answer may carry a token for the next one.
        String continueToken = null;
        do {
            Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), itemType, continueToken);
            int response = getResponseCode(ownedItems);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                // An error on any page returns at once, and purchases added from earlier pages
                // stay in the inventory.
                return new IabResult(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The two lists are paired by index, so any length mismatch rejects the whole page.
            if (purchaseDataList == null || signatureList == null || purchaseDataList.size() != signatureList.size()) {
                return new IabResult(IABHELPER_BAD_RESPONSE, "Bad response while querying owned items.");
            }
            for (int i = 0; i < purchaseDataList.size(); i++) {
                String purchaseData = purchaseDataList.get(i);
                String signature = signatureList.get(i);
                if (verifyPurchase(purchaseData, signature)) {
                    inventory.addPurchase(new Purchase(itemType, purchaseData, signature));
                } else {
                    verificationFailed = true;
                }
            }
            // A null or empty token ends the loop.
            continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continueToken));

        return verificationFailed
                ? new IabResult(IABHELPER_VERIFICATION_FAILED, "Error refreshing inventory (verifying purchases).")
                : new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /**
     * Checks the store's SHA1withRSA signature of the purchase JSON against the app's public key.
     * Missing data, including an empty key, fails.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        // Checked before any crypto work, so missing input returns false without an exception.
        if (TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Log.w(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        try {
            // The key is decoded and parsed again on every call.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signature covers the exact UTF-8 bytes of the JSON text, so the text must be the
            // string as the store sent it.
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            if (sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
                return true;
            }
            Log.w(TAG, "Signature verification failed.");
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // IllegalArgumentException covers Base64 input that cannot be decoded, and every
            // failure falls through to false.
            Log.w(TAG, "Signature verification failed: " + e);
        }
        return false;
    }

    /**
     * A missing code counts as OK.
     */
    private int getResponseCode(Bundle bundle) {
        // A null bundle gives IABHELPER_BAD_RESPONSE. Extras without RESPONSE_CODE give 0.
        return (bundle == null) ? IABHELPER_BAD_RESPONSE : bundle.getInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
    }

    private void flagStartAsync(String operation) {
        // Throws instead of queueing, so callers can check getmAsyncInProgress first.
        if (mAsyncInProgress) {
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation is in progress.");
        }
        mAsyncInProgress = true;
        logd("Starting async operation: " + operation);
    }

    private void flagEndAsync() {
        // An unconditional reset, also used on error paths that never started any work.
        mAsyncInProgress = false;
    }

    private void logd(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }
}
