package com.ximalaya.ting.android.clean.local.gen;

import java.util.Map;

import com.ximalaya.ting.android.clean.local.bean.CacheFiveMinutesHttpBean;
import com.ximalaya.ting.android.clean.local.bean.CachePersistentHttpBean;

import org.b.a.a_2;
import org.b.a.c_2;
import org.b.a.e.d;

public class DaoSession extends c_2 {

    private final org.b.a.f.a cachePersistentConfig;
    private final org.b.a.f.a cacheFiveMinutesConfig;

    private final CachePersistentHttpBeanDao cachePersistentHttpBeanDao;
    private final CacheFiveMinutesHttpBeanDao cacheFiveMinutesHttpBeanDao;

    public DaoSession(org.b.a.d.a db, d type, Map<Class<? extends a_2<?, ?>>,
            org.b.a.f.a> daoConfigMap) {
        super(db);

        // daoConfigMap must hold an entry for each DAO class. A missing one makes get return null
        // and this line throw NullPointerException.
        cachePersistentConfig = daoConfigMap.get(CachePersistentHttpBeanDao.class).a();
        cachePersistentConfig.a(type);

        cacheFiveMinutesConfig = daoConfigMap.get(CacheFiveMinutesHttpBeanDao.class).a();
        cacheFiveMinutesConfig.a(type);

        // The DAOs are built only after their configs have received type, so each DAO sees this
        // session's type.
        cachePersistentHttpBeanDao = new CachePersistentHttpBeanDao(cachePersistentConfig, this);
        cacheFiveMinutesHttpBeanDao = new CacheFiveMinutesHttpBeanDao(cacheFiveMinutesConfig, this);

        a(CachePersistentHttpBean.class, cachePersistentHttpBeanDao);
        a(CacheFiveMinutesHttpBean.class, cacheFiveMinutesHttpBeanDao);
    }
    
    public void clearDaoCaches() {
        cachePersistentConfig.c();
        cacheFiveMinutesConfig.c();
    }

    public CachePersistentHttpBeanDao getCachePersistentHttpBeanDao() {
        return cachePersistentHttpBeanDao;
    }

    public CacheFiveMinutesHttpBeanDao getCacheFiveMinutesHttpBeanDao() {
        return cacheFiveMinutesHttpBeanDao;
    }

}
