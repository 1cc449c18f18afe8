/*
 * Creates and holds one DAO for each of the two entity types, ColorSetting and LampSerect, and
 * registers each under its entity class with the base session. Each DAO receives its own copy of
 * the shared config, and that copy gets an identity scope of the requested type. clear() empties
 * both scopes.
 */
package de.greenrobot.daoexample;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig colorSettingDaoConfig;
    private final DaoConfig lampSerectDaoConfig;

    private final ColorSettingDao colorSettingDao;
    private final LampSerectDao lampSerectDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned so that initIdentityScope changes only this session's copy, not the
        // entry in the shared map; a missing map entry makes get return null and clone throw
        // NullPointerException.
        colorSettingDaoConfig = daoConfigMap.get(ColorSettingDao.class).clone();
        colorSettingDaoConfig.initIdentityScope(type);

        lampSerectDaoConfig = daoConfigMap.get(LampSerectDao.class).clone();
        lampSerectDaoConfig.initIdentityScope(type);

        // The DAOs are built only after both configs have their identity scopes set.
        colorSettingDao = new ColorSettingDao(colorSettingDaoConfig, this);
        lampSerectDao = new LampSerectDao(lampSerectDaoConfig, this);

        registerDao(ColorSetting.class, colorSettingDao);
        registerDao(LampSerect.class, lampSerectDao);
    }
    
    /**
     * Empties the identity scopes only; rows in the database are untouched.
     */
    public void clear() {
        colorSettingDaoConfig.getIdentityScope().clear();
        lampSerectDaoConfig.getIdentityScope().clear();
    }

    public ColorSettingDao getColorSettingDao() {
        return colorSettingDao;
    }

    public LampSerectDao getLampSerectDao() {
        return lampSerectDao;
    }

}
