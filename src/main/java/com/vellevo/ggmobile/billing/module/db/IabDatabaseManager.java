/*
 * Process-wide singleton giving create, read, update and delete calls for Purchase rows. The
 * ORMLite open helper is fetched lazily on first use and should be released with release after
 * each batch of calls; the next call fetches it again. Every operation swallows SQLException, so
 * failures are silent: reads return null and writes do nothing.
 */
package com.vellevo.ggmobile.billing.module.db;

import android.content.Context;

import com.vellevo.ggmobile.billing.module.Purchase;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public final class IabDatabaseManager {

	private static IabDatabaseManager instatnce;
	
	private final Context context;
	
	private IabDatabaseOpenHelper dbHelper;

	/**
	 * Only the first context is kept; later calls return the same instance and ignore their
	 * argument, so pass an application context, as the service does.
	 */
	public static synchronized IabDatabaseManager getInstance(final Context context) {
	    if (instatnce == null) {
            instatnce = new IabDatabaseManager(context);
        }
        return instatnce;
    }
	
	/**
	 * Throws until the Context overload has run once.
	 */
	public static IabDatabaseManager getInstance() {
        if (instatnce == null) {
            throw new RuntimeException("Call #getInstance(Context) first!");
        }
        return instatnce;
    }

	private IabDatabaseManager(Context context) {
		this.context = context;
	}

	private IabDatabaseOpenHelper getDbHelper() {
		if (dbHelper == null) {
			dbHelper = OpenHelperManager.getHelper(context, IabDatabaseOpenHelper.class);
		}
		return dbHelper;
	}
	

	/**
	 * Matches the one getHelper made since the last release; clearing dbHelper lets the next call
	 * fetch a fresh helper and stops a second release from releasing again.
	 */
	public void release() {
		if (dbHelper != null) {
			OpenHelperManager.releaseHelper();
			dbHelper = null;
		}
	}

	/**
	 * Returns null, not an empty list, when the query fails.
	 */
	public List<Purchase> readAllPurchases() {
		List<Purchase> purchases = null;
		try {
			Dao<Purchase, Integer> purchaseDao = getDbHelper().getPurchaseDao();
			purchases = purchaseDao.queryForAll();
		} catch (SQLException e) {}
		return purchases;
	}
	
	public void updatePurchase(Purchase purchase) {
		try {
			Dao<Purchase, Integer> purchaseDao = getDbHelper().getPurchaseDao();
			purchaseDao.update(purchase);
		} catch (SQLException e) {}
	}
	
	public void createPurchase(Purchase purchase) {
		try {
			Dao<Purchase, Integer> purchaseDao = getDbHelper().getPurchaseDao();
			purchaseDao.create(purchase);
		} catch (SQLException e) {}
	}
	
	public void deletePuchase(Purchase purchase) {
		try {
			Dao<Purchase, Integer> purchaseDao = getDbHelper().getPurchaseDao();
			purchaseDao.delete(purchase);
		} catch (SQLException e) {}
	}
}
