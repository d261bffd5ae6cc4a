/*
 * Tests the subscription renewal that runs when the main screen starts. Each case puts a billing
 * service behind the store's bind intent and, for paid cases, a licence key matching a freshly
 * generated RSA pair. It then logs in and launches MainActivity. The outcome is read from the
 * renewal lock in VellevoSettings or the "renew" log tag, and the account is read from the test
 * server's account.json for the logged-in app key. The store and the injector override must be in
 * place before start(), because the launch is what runs the renewal.
 */
package com.vellevo.ggmobile;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.InAppBillingService;
import com.google.inject.AbstractModule;
import com.vellevo.ggmobile.activity.MainActivity;
import com.vellevo.ggmobile.service.ServiceLock;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;

import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J31: the subscription renewal at the main screen's start. */
public class RenewalTest extends AppTest {

    private static final String SKU = "ggmobile.premium.1month";

    /**
     * Set by start() and read by account(); it stays null until start() has run.
     */
    private String appKey;

    /** A store account that owns one subscription, signed with a key only this test holds. */
    private static class PaidBilling extends InAppBillingService.UnpaidBilling {
        /**
         * The signed purchase JSON and its Base64 signature, returned unchanged on every
         * subscription query.
         */
        private final String data;
        private final String signature;

        PaidBilling(String data, String signature) {
            this.data = data;
            this.signature = signature;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            // Starts from the unpaid answer and adds three parallel one-element lists only for the
            // "subs" type, so index 0 of each list describes the same purchase; other types get
            // the unpaid answer as is.
            Bundle answer = super.getPurchases(apiVersion, packageName, type, continuationToken);
            if ("subs".equals(type)) {
                answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(Collections.singletonList(SKU)));
                answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Collections.singletonList(data)));
                answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Collections.singletonList(signature)));
            }
            return answer;
        }
    }

    /** Makes the device's store answer with this billing service. */
    private void installStore(InAppBillingService.UnpaidBilling billing) {
        // Binding the store's billing action, limited to the store's package, returns this billing
        // object as the bound service from now on.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), billing);
    }

    /** A store that owns SKU bought with this token, and an app whose licence key checks its signature. */
    private PaidBilling installPaidStore(String token) throws Exception {
        // A new 2048-bit RSA pair on each call, so the signature below can be checked only with
        // the public key that is bound into the config further down.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        // The purchase names this app's package, the SKU and the given token; each test decides
        // whether the server knows that token.
        String data = "{\"orderId\":\"GPA.1\",\"packageName\":\"" + app.getPackageName() + "\",\"productId\":\"" + SKU
                + "\",\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"" + token + "\",\"autoRenewing\":true}";
        // The signature covers the exact UTF-8 bytes of data, so the JSON must not change after
        // signing or the check against the licence key fails.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        PaidBilling billing = new PaidBilling(data, Base64.getEncoder().encodeToString(signer.sign()));
        installStore(billing);
        // The public key's X.509 encoding, Base64 encoded, is what the overridden
        // getGoogleLicenseKey returns.
        final String licenceKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        // Replaces the application's injector so an injected VellevoConfig is this instance; every
        // other config method is inherited from a VellevoConfig built with app.
        RoboGuice.overrideApplicationInjector(app, new AbstractModule() {
            @Override
            protected void configure() {
                bind(VellevoConfig.class).toInstance(new VellevoConfig(app) {
                    @Override
                    public String getGoogleLicenseKey() {
                        return licenceKey;
                    }
                });
            }
        });
        return billing;
    }

    private VellevoSettings settings() {
        return new VellevoSettings(app);
    }

    private void start() {
        // Logs in first so MainActivity starts logged in, and keeps the app key that account()
        // needs.
        appKey = logIn("ada@example.com").getAppKey();
        launch(MainActivity.class, launcher());
    }

    private String account() throws Exception {
        return serverGet("/m/2/account.json", appKey);
    }

    private boolean logged(String message) {
        // Only an exact message under the "renew" tag counts; the log is read again on each call,
        // so waitFor sees lines written after it started.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("renew")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void ownedSubscriptionIsSentToTheShop() throws Exception {
        installPaidStore("tok-1");
        server.addPurchaseToken("tok-1", 1);
        // A renewal that failed before left the lock at WORK.
        settings().setIabLock(ServiceLock.WORK);
        start();
        // Waiting for NONE shows that the stale WORK value left from before did not block the
        // renewal.
        waitFor(() -> settings().getIabLock() == ServiceLock.NONE);
        String account = account();
        assertTrue(account, account.contains("\"description\":\"" + SKU + "\""));
        // The expected end is counted from today: fourteen days are added first, then one month,
        // in the order of the LocalDate calls, which near month ends can differ from adding them
        // the other way round.
        assertTrue(account, account.contains("\"end_of_license\":\"" + LocalDate.now().plusDays(14).plusMonths(1) + "\""));
    }

    @Test
    public void refusedRenewalLeavesWork() throws Exception {
        installPaidStore("unknown-token");
        start();
        // A token the server does not know leaves the lock at WORK, and the account's first order
        // is still the free trial.
        waitFor(() -> settings().getIabLock() == ServiceLock.WORK);
        assertTrue(account().contains("\"orders\":[{\"description\":\"Free trial\""));
    }

    @Test
    public void unpaidOrMissingStoreSendsNothing() throws Exception {
        // The unpaid billing object owns no subscription, so the renewal logs "no sub found", the
        // lock reads NONE and the account is unchanged.
        installStore(new InAppBillingService.UnpaidBilling());
        start();
        waitFor(() -> logged("no sub found"));
        assertEquals(ServiceLock.NONE, settings().getIabLock());
        assertTrue(account().contains("\"orders\":[{\"description\":\"Free trial\""));

        // A device without the store's billing service.
        shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        // A second launch in the same test: with the bind action unbindable, setup fails, is
        // logged and also leaves the lock at NONE.
        launch(MainActivity.class, launcher());
        waitFor(() -> logged("IabSetup failed"));
        assertEquals(ServiceLock.NONE, settings().getIabLock());
    }
}
