/*
 * A greenDAO session that owns one DAO for each of five entity types. The constructor takes each
 * DAO's config from the shared map, clones it so this session gets its own identity scope, and
 * sets up that scope with the given type. It then builds each DAO against this session and
 * registers it under its entity class. Registration lets the session's generic entity calls find
 * the right DAO by class. clear empties all five identity scopes together.
 */
package com.dianping.horai.model;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig tableTypeInfoDaoConfig;
    private final DaoConfig queueInfoDaoConfig;
    private final DaoConfig promotionInfoDaoConfig;
    private final DaoConfig customVoiceInfoDaoConfig;
    private final DaoConfig broadcastInfoDaoConfig;

    private final TableTypeInfoDao tableTypeInfoDao;
    private final QueueInfoDao queueInfoDao;
    private final PromotionInfoDao promotionInfoDao;
    private final CustomVoiceInfoDao customVoiceInfoDao;
    private final BroadcastInfoDao broadcastInfoDao;

    /**
     * daoConfigMap must hold an entry for each of the five DAO classes. A missing entry makes get
     * return null, and the following clone then throws.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning before initIdentityScope leaves the config in the shared map untouched, so other
        // sessions built from the same map keep separate caches.
        tableTypeInfoDaoConfig = daoConfigMap.get(TableTypeInfoDao.class).clone();
        tableTypeInfoDaoConfig.initIdentityScope(type);

        queueInfoDaoConfig = daoConfigMap.get(QueueInfoDao.class).clone();
        queueInfoDaoConfig.initIdentityScope(type);

        promotionInfoDaoConfig = daoConfigMap.get(PromotionInfoDao.class).clone();
        promotionInfoDaoConfig.initIdentityScope(type);

        customVoiceInfoDaoConfig = daoConfigMap.get(CustomVoiceInfoDao.class).clone();
        customVoiceInfoDaoConfig.initIdentityScope(type);

        broadcastInfoDaoConfig = daoConfigMap.get(BroadcastInfoDao.class).clone();
        broadcastInfoDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its identity scope, because each DAO
        // takes its config, with the scope already attached, at construction.
        tableTypeInfoDao = new TableTypeInfoDao(tableTypeInfoDaoConfig, this);
        queueInfoDao = new QueueInfoDao(queueInfoDaoConfig, this);
        promotionInfoDao = new PromotionInfoDao(promotionInfoDaoConfig, this);
        customVoiceInfoDao = new CustomVoiceInfoDao(customVoiceInfoDaoConfig, this);
        broadcastInfoDao = new BroadcastInfoDao(broadcastInfoDaoConfig, this);

        // Each entity class is bound to its DAO here; an entity class left out would not be found
        // by the session's class-based lookups.
        registerDao(TableTypeInfo.class, tableTypeInfoDao);
        registerDao(QueueInfo.class, queueInfoDao);
        registerDao(PromotionInfo.class, promotionInfoDao);
        registerDao(CustomVoiceInfo.class, customVoiceInfoDao);
        registerDao(BroadcastInfo.class, broadcastInfoDao);
    }

    /**
     * Only the in-memory identity caches are emptied; database rows are not touched, and later
     * loads create fresh entity instances.
     */
    public void clear() {
        tableTypeInfoDaoConfig.clearIdentityScope();
        queueInfoDaoConfig.clearIdentityScope();
        promotionInfoDaoConfig.clearIdentityScope();
        customVoiceInfoDaoConfig.clearIdentityScope();
        broadcastInfoDaoConfig.clearIdentityScope();
    }

    public TableTypeInfoDao getTableTypeInfoDao() {
        return tableTypeInfoDao;
    }

    public QueueInfoDao getQueueInfoDao() {
        return queueInfoDao;
    }

    public PromotionInfoDao getPromotionInfoDao() {
        return promotionInfoDao;
    }

    public CustomVoiceInfoDao getCustomVoiceInfoDao() {
        return customVoiceInfoDao;
    }

    public BroadcastInfoDao getBroadcastInfoDao() {
        return broadcastInfoDao;
    }

}
