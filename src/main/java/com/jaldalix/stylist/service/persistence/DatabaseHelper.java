/*
 * Opens the stylist.db SQLite database through OrmLite, using the raw ormlite_config resource for
 * table setup. It creates a table for each class in DatabaseConfigUtil.classes, both on first
 * creation and on a version upgrade.
 */
package com.jaldalix.stylist.service.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jaldalix.stylist.R;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Raising this number makes SQLite call onUpgrade on the next open.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "stylist.db";
    public static final String TAG = DatabaseHelper.class.getName();


    public DatabaseHelper(Context context) {
        // The raw config resource lets OrmLite build table setup without scanning annotations at
        // runtime.
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
    }

    /**
     * Creates the table of each class in DatabaseConfigUtil.classes that does not exist yet.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            for (Class<?> tableClass : DatabaseConfigUtil.classes) {
                TableUtils.createTableIfNotExists(connectionSource, tableClass);
            }
        } catch (SQLException e) {
            // onCreate cannot throw a checked SQLException, so it is wrapped unchecked.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Upgrading only reruns onCreate. Missing tables are added, but existing tables keep their
        // columns and data, and nothing is dropped.
        try {
            String.format("onUpgrade from old version %d to new version %d", oldVersion, newVersion);
            onCreate(sqLiteDatabase, connectionSource);
        } catch (Exception e) {
            Log.e(TAG, "Can't drop databases", e);
            // The failure is logged and rethrown, so the open fails instead of continuing with a
            // partial schema.
            throw new RuntimeException(e);
        }
    }
}
