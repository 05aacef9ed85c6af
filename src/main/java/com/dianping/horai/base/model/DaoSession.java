/*
 * Builds one greenDAO session over a Database for five entity DAOs. For each DAO the constructor
 * clones that DAO's DaoConfig from the supplied map, sets up an identity scope of the requested
 * type on the clone, builds the DAO from the clone and this session, and registers it under its
 * entity class. Each session therefore keeps its identity caches on its own cloned configs.
 * clear() empties those five caches, and the getters return the DAOs built in the constructor.
 */
package com.dianping.horai.base.model;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Master of DAO: Knows all DAOs.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig tableTypeInfoDaoConfig;
    private final DaoConfig promotionInfoDaoConfig;
    private final DaoConfig broadcastInfoDaoConfig;
    private final DaoConfig customVoiceInfoDaoConfig;
    private final DaoConfig queueInfoDaoConfig;

    private final TableTypeInfoDao tableTypeInfoDao;
    private final PromotionInfoDao promotionInfoDao;
    private final BroadcastInfoDao broadcastInfoDao;
    private final CustomVoiceInfoDao customVoiceInfoDao;
    private final QueueInfoDao queueInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // daoConfigMap must hold an entry for each of the five DAO classes; a missing one makes
        // get return null and the clone call throw NullPointerException.
        tableTypeInfoDaoConfig = daoConfigMap.get(TableTypeInfoDao.class).clone();
        tableTypeInfoDaoConfig.initIdentityScope(type);

        promotionInfoDaoConfig = daoConfigMap.get(PromotionInfoDao.class).clone();
        promotionInfoDaoConfig.initIdentityScope(type);

        broadcastInfoDaoConfig = daoConfigMap.get(BroadcastInfoDao.class).clone();
        broadcastInfoDaoConfig.initIdentityScope(type);

        customVoiceInfoDaoConfig = daoConfigMap.get(CustomVoiceInfoDao.class).clone();
        customVoiceInfoDaoConfig.initIdentityScope(type);

        queueInfoDaoConfig = daoConfigMap.get(QueueInfoDao.class).clone();
        queueInfoDaoConfig.initIdentityScope(type);

        // Every config is cloned and given its identity scope before any DAO is built, because
        // each DAO is handed its finished config.
        tableTypeInfoDao = new TableTypeInfoDao(tableTypeInfoDaoConfig, this);
        promotionInfoDao = new PromotionInfoDao(promotionInfoDaoConfig, this);
        broadcastInfoDao = new BroadcastInfoDao(broadcastInfoDaoConfig, this);
        customVoiceInfoDao = new CustomVoiceInfoDao(customVoiceInfoDaoConfig, this);
        queueInfoDao = new QueueInfoDao(queueInfoDaoConfig, this);

        // Registering each DAO under its entity class lets the base session's generic entity calls
        // find the matching DAO.
        registerDao(TableTypeInfo.class, tableTypeInfoDao);
        registerDao(PromotionInfo.class, promotionInfoDao);
        registerDao(BroadcastInfo.class, broadcastInfoDao);
        registerDao(CustomVoiceInfo.class, customVoiceInfoDao);
        registerDao(QueueInfo.class, queueInfoDao);
    }

    /**
     * Only the cached entities are dropped; rows in the database stay as they are.
     */
    public void clear() {
        tableTypeInfoDaoConfig.clearIdentityScope();
        promotionInfoDaoConfig.clearIdentityScope();
        broadcastInfoDaoConfig.clearIdentityScope();
        customVoiceInfoDaoConfig.clearIdentityScope();
        queueInfoDaoConfig.clearIdentityScope();
    }

    public TableTypeInfoDao getTableTypeInfoDao() {
        return tableTypeInfoDao;
    }

    public PromotionInfoDao getPromotionInfoDao() {
        return promotionInfoDao;
    }

    public BroadcastInfoDao getBroadcastInfoDao() {
        return broadcastInfoDao;
    }

    public CustomVoiceInfoDao getCustomVoiceInfoDao() {
        return customVoiceInfoDao;
    }

    public QueueInfoDao getQueueInfoDao() {
        return queueInfoDao;
    }

}
