/*
 * Opens the shop page in an external viewer by starting an ACTION_VIEW intent for the configured
 * temporary shop URL from the given context.
 */
package com.vellevo.ggmobile.billing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.inject.Inject;
import com.vellevo.ggmobile.VellevoConfig;
import com.vellevo.ggmobile.guice.Config;

public final class IabStarter {

	@Inject
	@Config
	private static VellevoConfig config;
	
	public static void startShop(final Context context) {
		Uri uri = Uri.parse(config.getTempShopUrl());
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(launchBrowser);
	}
}
