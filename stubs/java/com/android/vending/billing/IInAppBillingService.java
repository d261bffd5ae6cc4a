/*
 * Stand-in for the store's billing service interface (In-app Billing API version 3), written from
 * the calls the app's IabHelper makes. Only a local Stub is served: asInterface gives the object
 * behind a binder of this process, so a service bound in the same process (the stand-in
 * InAppBillingService, or one a test registers) answers the calls directly.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Calls of the billing service. Answers carry "RESPONSE_CODE" (0 = OK) in their Bundle, or return
 * it as the int result.
 */
public interface IInAppBillingService extends IInterface {

    /** Whether billing of this item type ("inapp" or "subs") works for the app: 0 if so. */
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    /** Details of the SKUs listed under "ITEM_ID_LIST": JSON strings under "DETAILS_LIST". */
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    /** A PendingIntent under "BUY_INTENT" that opens the store's purchase screen. */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    /**
     * Owned items of one type: "INAPP_PURCHASE_ITEM_LIST", "INAPP_PURCHASE_DATA_LIST",
     * "INAPP_DATA_SIGNATURE_LIST", and "INAPP_CONTINUATION_TOKEN" when more follow.
     */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    /** Uses up an owned in-app item so that it can be bought again: 0 if done. */
    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    /**
     * Base of a service implementation; the binder is the implementation itself.
     */
    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The implementation behind a binder of this process, or null when there is none (no binder,
         * or a binder of another process, which this stand-in cannot talk to).
         */
        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return (local instanceof IInAppBillingService) ? (IInAppBillingService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
