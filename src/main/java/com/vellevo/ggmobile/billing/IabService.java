/*
 * Uploads purchases stored in the local billing database to the shop server when the billing lock
 * asks for it. Each intent reads all stored purchases, posts each one as JSON and deletes its row
 * only after the server answers with status 0, so a failed post leaves the row for a later run.
 * The lock is reset to NONE once the table reads back empty, and the database helper is released
 * at the end of every run that gets past the lock check.
 */
package com.vellevo.ggmobile.billing;

import android.content.Intent;

import com.google.inject.Inject;
import com.vellevo.ggmobile.VellevoConfig;
import com.vellevo.ggmobile.VellevoSettings;
import com.vellevo.ggmobile.api.GSONUtils;
import com.vellevo.ggmobile.api.SimplePOSTRequest;
import com.vellevo.ggmobile.api.json.ResponseJson;
import com.vellevo.ggmobile.billing.module.Purchase;
import com.vellevo.ggmobile.billing.module.db.IabDatabaseManager;
import com.vellevo.ggmobile.service.ServiceLock;
import com.vellevo.ggmobile.utils.When;

import java.util.List;

import roboguice.service.RoboIntentService;

public class IabService extends RoboIntentService {
	private static final String SERVICE_NAME = "Vellevo Billing Service";

	@Inject
	private VellevoConfig config;
	
	@Inject
	private VellevoSettings settings;
	
	public IabService() {
		super(SERVICE_NAME);
	}

	@Override
	protected void onHandleIntent(Intent intent) {		
		final ServiceLock iabLock = settings.getIabLock();
		// Only lock values other than NONE and CONCURRENT go on; those two end the run before the
		// database is opened.
		switch (iabLock) {
		case NONE:
		case CONCURRENT:
			return;
		default:
		}

		IabDatabaseManager dbManager = IabDatabaseManager.getInstance(getApplicationContext());
		List<Purchase> purchases = dbManager.readAllPurchases();
		if ((purchases != null) && !purchases.isEmpty()) {
			for (Purchase purchase : purchases) {
				// A failed upload is skipped so the remaining purchases are still tried; its row
				// stays stored.
				try {
					trySendPurchase(dbManager, purchase);
				} catch (Exception e) {
					continue;
				}
			}
		}
		
		// Reads the table again so the lock is reset only when no purchase is left, including rows
		// kept from earlier runs.
		purchases = dbManager.readAllPurchases();
		if (When.notNull(purchases) && purchases.isEmpty()) {
			settings.setIabLock(ServiceLock.NONE);
		}
		dbManager.release();
	}

	private void trySendPurchase(IabDatabaseManager dbManager, Purchase purchase) throws Exception {
		String purchaseJson = GSONUtils.toJson(purchase);
		String appKey = settings.getLogin().getAppKey();

		SimplePOSTRequest<ResponseJson> request = new SimplePOSTRequest<ResponseJson>(ResponseJson.class);
		request.setUrl(config.getShopUrl());
		request.addHeader("User-Agent", settings.getUserAgent());
		request.addHeader("A9_APP_KEY" , appKey);
		request.addPOSTParam("purchase", purchaseJson);

		ResponseJson response = request.execute();
		// A missing response or any non-zero status counts as failure, which skips the delete
		// below.
		if ((!When.notNull(response)) || (response.getStatus() != 0)) {
			throw new Exception();
		}

		dbManager.deletePuchase(purchase);
	}

}
