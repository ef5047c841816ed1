/*
 * Builds the DAOs for image items and works and registers each one under its entity class. Each
 * DAO config is cloned from the caller's map before its identity scope is set. As a result, this
 * session's entity cache is kept apart from any other session built from the same map.
 */
package data;

import android.database.sqlite.SQLiteDatabase;

import com.ixtafen.colorfit.dao.WorkDao;

import java.util.Map;

import dao.ImageItemDao;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;
import model.ImageItem;

/**
 * Holds one DAO per entity for one database connection.
 */
public class DaoSession extends AbstractDaoSession {
    private final ImageItemDao imageItemDao;
    private final WorkDao workDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // daoConfigMap must hold a config for both DAO classes; a missing one makes get return
        // null, and the clone call then throws.
        DaoConfig imageItemConfig = daoConfigMap.get(ImageItemDao.class).clone();
        imageItemConfig.initIdentityScope(type);
        DaoConfig workConfig = daoConfigMap.get(WorkDao.class).clone();
        workConfig.initIdentityScope(type);

        imageItemDao = new ImageItemDao(imageItemConfig, this);
        workDao = new WorkDao(workConfig, this);
        registerDao(ImageItem.class, imageItemDao);
        registerDao(Work.class, workDao);
    }

    public ImageItemDao getImageItemDao() {
        return imageItemDao;
    }

    public WorkDao getWorkDao() {
        return workDao;
    }
}
