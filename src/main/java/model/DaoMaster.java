/*
 * Opens the greenDAO schema for the image-item and work tables: createAllTables makes both tables,
 * the constructor registers both DAO classes into daoConfigMap, and each newSession hands that
 * shared map to a new DaoSession.
 */
package model;

import android.database.sqlite.SQLiteDatabase;

import com.ixtafen.colorfit.dao.WorkDao;

import dao.ImageItemDao;
import data.DaoSession;
import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Entry point of the schema: creates its tables and opens sessions on a database.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /**
     * With ifNotExists true, a table that already exists is left as it is instead of failing.
     */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        ImageItemDao.createTable(db, ifNotExists);
        WorkDao.createTable(db, ifNotExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(ImageItemDao.class);
        registerDaoClass(WorkDao.class);
    }

    @Override
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
