package com.vellevo.ggmobile.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.vellevo.ggmobile.R;

public class StoreHandler {

    public static void sendToMarket(Context ctx)
    {
        if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(ctx) == ConnectionResult.SUCCESS)
        {
            // The app's own package name fills the id, so the page opened is this app's listing.
            Intent rate = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ctx.getPackageName()));
            ctx.startActivity(rate);
        }
        else
        {
            DialogUtils.alert(ctx, "Uh oh... We can't find Google Play. Please install it if you want to proceed!"); 
        }
    }
    
    public static void sendToMarketOurApps(Context ctx)
    {
        if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(ctx) == ConnectionResult.SUCCESS)
        {
            Uri uri = Uri.parse("market://search?q=pub:" + ctx.getString(R.string.app_publisher));
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            ctx.startActivity(goToMarket);
        }
        else
        {
            DialogUtils.alert(ctx, "Uh oh... We can't find Google Play. Please install it if you want to proceed!");
        }
    }
    
    /**
     * package_url_id is put after "id=" as it is, so it must be a bare package name and not a full
     * store link.
     */
    public static void sendToMarketOurApps(Context ctx, String package_url_id)
    {
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(ctx) == ConnectionResult.SUCCESS)
        {
            Uri uri = Uri.parse("market://details?id=" + package_url_id);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            ctx.startActivity(goToMarket);
        }
        else
        {
            DialogUtils.alert(ctx, "Uh oh... We can't find Google Play. Please install it if you want to proceed!");
        }
    }
}
