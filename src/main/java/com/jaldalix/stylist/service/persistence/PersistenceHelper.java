/*
 * Lazily creates one shared holder of the OrmLite DatabaseHelper, obtained from OpenHelperManager
 * with the application instance. It hands out DAOs that throw runtime exceptions instead of
 * SQLException.
 */
package com.jaldalix.stylist.service.persistence;

import com.jaldalix.stylist.LoxaBeautyApp;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

public class PersistenceHelper {

    public static final String TAG = PersistenceHelper.class.getName();
    public static PersistenceHelper instance;

    public DatabaseHelper databaseHelper;

    public PersistenceHelper() {
        databaseHelper = OpenHelperManager.getHelper(LoxaBeautyApp.getInstance(),
                DatabaseHelper.class);
    }

    /**
     * Synchronized so concurrent first calls still build only one instance.
     */
    public static synchronized PersistenceHelper getInstance() {
        if (instance == null) {
            instance = new PersistenceHelper();
        }

        return instance;
    }

    /**
     * Call only before release(), which sets databaseHelper to null while getInstance keeps
     * returning this same object.
     */
    public <T> RuntimeExceptionDao<T, Long> getDao(Class<T> clazz) {
        return this.databaseHelper.getRuntimeExceptionDao(clazz);
    }

    public void release() {
        if (this.databaseHelper != null) {
            // Hands the helper back to OpenHelperManager. The null check makes a second call do
            // nothing.
            OpenHelperManager.releaseHelper();
            this.databaseHelper = null;
        }
    }
}
