/*
 * Holds one DAO per cache entity for a single session, each built from its own copy of the
 * master's DaoConfig so identity-scope caches are not shared between sessions. The constructor
 * clones each config, sets the requested identity scope, builds the DAO and registers it by entity
 * class so AbstractDaoSession's generic calls reach the right DAO.
 */
package com.ximalaya.ting.android.clean.local.gen;

import java.util.Map;

import com.ximalaya.ting.android.clean.local.bean.CacheFiveMinutesHttpBean;
import com.ximalaya.ting.android.clean.local.bean.CachePersistentHttpBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig cachePersistentConfig;
    private final DaoConfig cacheFiveMinutesConfig;

    private final CachePersistentHttpBeanDao cachePersistentHttpBeanDao;
    private final CacheFiveMinutesHttpBeanDao cacheFiveMinutesHttpBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // The config is cloned before initIdentityScope so the scope belongs to this session; if
        // DaoMaster never registered the class, get returns null and clone throws
        // NullPointerException.
        cachePersistentConfig = daoConfigMap.get(CachePersistentHttpBeanDao.class).clone();
        cachePersistentConfig.initIdentityScope(type);

        cacheFiveMinutesConfig = daoConfigMap.get(CacheFiveMinutesHttpBeanDao.class).clone();
        cacheFiveMinutesConfig.initIdentityScope(type);

        cachePersistentHttpBeanDao = new CachePersistentHttpBeanDao(cachePersistentConfig, this);
        cacheFiveMinutesHttpBeanDao = new CacheFiveMinutesHttpBeanDao(cacheFiveMinutesConfig, this);

        registerDao(CachePersistentHttpBean.class, cachePersistentHttpBeanDao);
        registerDao(CacheFiveMinutesHttpBean.class, cacheFiveMinutesHttpBeanDao);
    }
    
    /**
     * Empties both identity scopes, so later loads read rows from the database instead of
     * returning cached instances.
     */
    public void clearDaoCaches() {
        cachePersistentConfig.clearIdentityScope();
        cacheFiveMinutesConfig.clearIdentityScope();
    }

    public CachePersistentHttpBeanDao getCachePersistentHttpBeanDao() {
        return cachePersistentHttpBeanDao;
    }

    public CacheFiveMinutesHttpBeanDao getCacheFiveMinutesHttpBeanDao() {
        return cacheFiveMinutesHttpBeanDao;
    }

}
