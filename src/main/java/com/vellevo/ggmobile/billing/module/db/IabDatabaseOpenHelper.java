/*
 * ORMLite SQLite helper for the purchase store, a single table mapped from Purchase in a database
 * file named after the app package. onCreate builds the table and onUpgrade drops it. The Purchase
 * DAO is created on first request and cached for the life of the helper.
 */
package com.vellevo.ggmobile.billing.module.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.vellevo.ggmobile.billing.module.Purchase;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class IabDatabaseOpenHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = ".iab_storage.db";
    private static final int DATABASE_VERSION = 1;

    private Dao<Purchase, Integer> purchaseDao = null;

    public IabDatabaseOpenHelper(Context context) {
        // The file name is the package name followed by DATABASE_NAME, for example
        // com.example.app.iab_storage.db.
        super(context, context.getPackageName()+DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Purchase.class);
        } catch (SQLException e) {
            // Rethrown unchecked because onCreate cannot declare SQLException.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true flag makes ORMLite ignore errors, for example when the table does not
            // exist.
            TableUtils.dropTable(connectionSource, Purchase.class, true);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public Dao<Purchase, Integer> getPurchaseDao() throws SQLException {
        if (purchaseDao == null) {
            purchaseDao = getDao(Purchase.class);
        }
        return purchaseDao;
    }
}
