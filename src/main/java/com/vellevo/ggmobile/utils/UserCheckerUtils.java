/*
 * Keeps static, process-wide state for one account check. checkUserOffer queues a GET for an
 * Account at the configured URL, and its listener stores whether the license end date has not yet
 * passed, along with the Account itself. Callers poll RequestStatus, which goes from NULL to
 * PENDING when the request is queued, then to FINISHED or ERROR. resetRequest sets the status back
 * to NULL and clears the account and the counter.
 */
package com.vellevo.ggmobile.utils;

import android.annotation.SuppressLint;

import com.android.volley.VolleyError;
import com.vellevo.ggmobile.VellevoConfig;
import com.vellevo.ggmobile.api.API;
import com.vellevo.ggmobile.api.RequestBuilder;
import com.vellevo.ggmobile.api.VolleyListener;
import com.vellevo.ggmobile.module.Account;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class UserCheckerUtils {

    private UserCheckerUtils()
    {}

    private static VolleyListener<Account> mAccountListener;

    // True if the end of license date of the user has not passed yet, false otherwise
    private static boolean mAccountStatus;

    /**
     * Changed only by incrementRequestCounter and resetRequest; nothing in this class reads it to
     * make a decision.
     */
    private static short mRequestCounter = 0;

    public enum RequestStatus
    {
        NULL, PENDING, ERROR, FINISHED
    }

    private static RequestStatus mRequestStatus = RequestStatus.NULL; // Default value
    private static Account mAccount;

    /**
     * Check if the user has a valid account. A valid account means having a valid end of
     * subscription date. The request is asynchronous; its state is given by
     * {@link #getRequestStatus()}.
     * 
     * @param config : the configuration giving the account URL
     */
    public static void checkUserOffer(VellevoConfig config)
    {
        // Each call replaces the stored listener with a new one.
        mAccountListener = new VolleyListener<Account>() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                UserCheckerUtils.mRequestStatus = RequestStatus.ERROR;
            }

            @Override
            public void onResponse(Account response)
            {
                // A null response updates nothing, so the status stays PENDING.
                if (When.notNull(response))
                {
                    // The validity flag and the account are written before the status becomes
                    // FINISHED.
                    setUserAccountStatus(checkExpireOffer(response));
                    mAccount = response;
                    mRequestStatus = RequestStatus.FINISHED;
                }
            }
        };
        RequestBuilder<Account> builder = new RequestBuilder<Account>(Account.class);
        builder.setUrl(config.getAccountURL());
        builder.setVolleyListener(mAccountListener);

        // Set before the request is queued, so a poller never sees NULL for a request that has
        // already been sent.
        mRequestStatus = RequestStatus.PENDING;

        API.getRequestQueue().add(builder.buildGET());
    }

    @SuppressLint("SimpleDateFormat")
    private static boolean checkExpireOffer(Account account)
    {
        boolean validOffer = false;
        // A missing end date counts as invalid, and so does one that fails to parse.
        if (When.notNull(account.getEndOfLicense()))
        {
            try
            {
                // The date is parsed as midnight at the start of that day in the device's time
                // zone. Because now must be at or before that instant, a license counts as expired
                // as soon as its end day begins.
                SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
                long now = System.currentTimeMillis();
                Date dateEnd = dateFormater.parse(account.getEndOfLicense());
                validOffer = (now <= dateEnd.getTime());
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
        }
        return validOffer;
    }

    private static synchronized void setUserAccountStatus(boolean status)
    {
        mAccountStatus = status;
    }

    public static synchronized boolean getUserAccountStatus()
    {
        return mAccountStatus;
    }

    public static synchronized RequestStatus getRequestStatus()
    {
        return mRequestStatus;
    }

    /**
     * mAccountStatus is not cleared and keeps the result of the last check.
     */
    public static synchronized void resetRequest()
    {
        mRequestCounter = 0;
        mRequestStatus = RequestStatus.NULL;
        mAccount = null;
    }

    public static short getRequestCounter()
    {
        return mRequestCounter;
    }

    public static void incrementRequestCounter()
    {
        mRequestCounter++;
    }

    public static synchronized Account getAccount()
    {
        return mAccount;
    }
}
