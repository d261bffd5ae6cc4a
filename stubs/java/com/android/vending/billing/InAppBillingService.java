/*
 * Stand-in for the store's billing service: a bound service that answers as a store account that
 * has bought nothing. Billing is supported, nothing is owned, the SKU list has no details and no
 * purchase screen is given. Nothing in here turns it into a paying account.
 */
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

/**
 * Bound with the action "com.android.vending.billing.InAppBillingService.BIND".
 */
public class InAppBillingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new UnpaidBilling();
    }

    /**
     * The answers of an account without purchases. Public and open, so other answers come only
     * from a subclass written elsewhere.
     */
    public static class UnpaidBilling extends IInAppBillingService.Stub {
        protected static final int RESULT_OK = 0;
        protected static final int RESULT_BILLING_UNAVAILABLE = 3;
        protected static final int RESULT_ITEM_NOT_OWNED = 8;

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return RESULT_OK;
        }

        /** No SKU is known, so the details list is empty. */
        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
            return answer;
        }

        /** No purchase screen: the answer has no "BUY_INTENT". */
        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
            return answer;
        }

        /** Nothing owned, in one page. */
        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return answer;
        }

        /** Nothing is owned, so nothing can be consumed. */
        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return RESULT_ITEM_NOT_OWNED;
        }
    }
}
