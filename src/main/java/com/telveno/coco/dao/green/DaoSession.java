/*
 * Builds one session over a database by giving each of nine entity DAOs its own copy of a shared
 * DaoConfig, with an identity scope of the requested type, then constructing the DAO on that copy
 * and registering it under its entity class. Callers reach a DAO either through the getters or
 * through the base session's lookup by entity class that registerDao fills. clear empties the
 * entity caches held by those per-session config copies, while the DAOs and the database stay
 * usable afterwards.
 */
package com.telveno.coco.dao.green;

import com.telveno.coco.entity.ActiivityCacheBean;
import com.telveno.coco.entity.BloodOxygenBean;
import com.telveno.coco.entity.BloodPressureBean;
import com.telveno.coco.entity.EcgCacheBean;
import com.telveno.coco.entity.ExerciseCacheBean;
import com.telveno.coco.entity.Feed;
import com.telveno.coco.entity.HearRateBean;
import com.telveno.coco.entity.Messsage;
import com.telveno.coco.entity.SleepCacheBean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Master access point for working with the green model layer.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session config copies. Each is created in the constructor before the DAO that uses it,
     * and clear works on these copies rather than on the shared map entries.
     */
    private final DaoConfig actiivityCacheBeanDaoConfig;
    private final DaoConfig bloodOxygenBeanDaoConfig;
    private final DaoConfig bloodPressureBeanDaoConfig;
    private final DaoConfig ecgCacheBeanDaoConfig;
    private final DaoConfig exerciseCacheBeanDaoConfig;
    private final DaoConfig feedDaoConfig;
    private final DaoConfig hearRateBeanDaoConfig;
    private final DaoConfig messsageDaoConfig;
    private final DaoConfig sleepCacheBeanDaoConfig;

    /**
     * One DAO per entity, built once per session and returned as-is by the getters, so every
     * caller of this session shares the same instance and its identity scope.
     */
    private final ActiivityCacheBeanDao actiivityCacheBeanDao;
    private final BloodOxygenBeanDao bloodOxygenBeanDao;
    private final BloodPressureBeanDao bloodPressureBeanDao;
    private final EcgCacheBeanDao ecgCacheBeanDao;
    private final ExerciseCacheBeanDao exerciseCacheBeanDao;
    private final FeedDao feedDao;
    private final HearRateBeanDao hearRateBeanDao;
    private final MesssageDao messsageDao;
    private final SleepCacheBeanDao sleepCacheBeanDao;

    /**
     * daoConfigMap must hold an entry for each of the nine DAO classes. A missing entry makes get
     * return null and the clone call throw NullPointerException. The type argument decides how
     * loaded entities are cached for each DAO.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning puts the identity scope on this session's copy, so two sessions built from the
        // same map do not share cached entities.
        actiivityCacheBeanDaoConfig = daoConfigMap.get(ActiivityCacheBeanDao.class).clone();
        actiivityCacheBeanDaoConfig.initIdentityScope(type);

        bloodOxygenBeanDaoConfig = daoConfigMap.get(BloodOxygenBeanDao.class).clone();
        bloodOxygenBeanDaoConfig.initIdentityScope(type);

        bloodPressureBeanDaoConfig = daoConfigMap.get(BloodPressureBeanDao.class).clone();
        bloodPressureBeanDaoConfig.initIdentityScope(type);

        ecgCacheBeanDaoConfig = daoConfigMap.get(EcgCacheBeanDao.class).clone();
        ecgCacheBeanDaoConfig.initIdentityScope(type);

        exerciseCacheBeanDaoConfig = daoConfigMap.get(ExerciseCacheBeanDao.class).clone();
        exerciseCacheBeanDaoConfig.initIdentityScope(type);

        feedDaoConfig = daoConfigMap.get(FeedDao.class).clone();
        feedDaoConfig.initIdentityScope(type);

        hearRateBeanDaoConfig = daoConfigMap.get(HearRateBeanDao.class).clone();
        hearRateBeanDaoConfig.initIdentityScope(type);

        messsageDaoConfig = daoConfigMap.get(MesssageDao.class).clone();
        messsageDaoConfig.initIdentityScope(type);

        sleepCacheBeanDaoConfig = daoConfigMap.get(SleepCacheBeanDao.class).clone();
        sleepCacheBeanDaoConfig.initIdentityScope(type);

        // The DAOs are created only after every config has its scope, since each constructor takes
        // its config. Passing this links each DAO back to the session.
        actiivityCacheBeanDao = new ActiivityCacheBeanDao(actiivityCacheBeanDaoConfig, this);
        bloodOxygenBeanDao = new BloodOxygenBeanDao(bloodOxygenBeanDaoConfig, this);
        bloodPressureBeanDao = new BloodPressureBeanDao(bloodPressureBeanDaoConfig, this);
        ecgCacheBeanDao = new EcgCacheBeanDao(ecgCacheBeanDaoConfig, this);
        exerciseCacheBeanDao = new ExerciseCacheBeanDao(exerciseCacheBeanDaoConfig, this);
        feedDao = new FeedDao(feedDaoConfig, this);
        hearRateBeanDao = new HearRateBeanDao(hearRateBeanDaoConfig, this);
        messsageDao = new MesssageDao(messsageDaoConfig, this);
        sleepCacheBeanDao = new SleepCacheBeanDao(sleepCacheBeanDaoConfig, this);

        // Registration maps each entity class to its DAO, so the base session's generic methods
        // that take an entity or entity class (insert, update, delete, load) find the right DAO. A
        // class not registered here has no DAO for them.
        registerDao(ActiivityCacheBean.class, actiivityCacheBeanDao);
        registerDao(BloodOxygenBean.class, bloodOxygenBeanDao);
        registerDao(BloodPressureBean.class, bloodPressureBeanDao);
        registerDao(EcgCacheBean.class, ecgCacheBeanDao);
        registerDao(ExerciseCacheBean.class, exerciseCacheBeanDao);
        registerDao(Feed.class, feedDao);
        registerDao(HearRateBean.class, hearRateBeanDao);
        registerDao(Messsage.class, messsageDao);
        registerDao(SleepCacheBean.class, sleepCacheBeanDao);
    }
    
    /**
     * Drops the cached entities in each scope, so later loads build their objects from the
     * database again. No table rows are deleted.
     */
    public void clear() {
        actiivityCacheBeanDaoConfig.clearIdentityScope();
        bloodOxygenBeanDaoConfig.clearIdentityScope();
        bloodPressureBeanDaoConfig.clearIdentityScope();
        ecgCacheBeanDaoConfig.clearIdentityScope();
        exerciseCacheBeanDaoConfig.clearIdentityScope();
        feedDaoConfig.clearIdentityScope();
        hearRateBeanDaoConfig.clearIdentityScope();
        messsageDaoConfig.clearIdentityScope();
        sleepCacheBeanDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the instance built in the constructor, which is never null once
     * construction finishes.
     */
    public ActiivityCacheBeanDao getActiivityCacheBeanDao() {
        return actiivityCacheBeanDao;
    }

    public BloodOxygenBeanDao getBloodOxygenBeanDao() {
        return bloodOxygenBeanDao;
    }

    public BloodPressureBeanDao getBloodPressureBeanDao() {
        return bloodPressureBeanDao;
    }

    public EcgCacheBeanDao getEcgCacheBeanDao() {
        return ecgCacheBeanDao;
    }

    public ExerciseCacheBeanDao getExerciseCacheBeanDao() {
        return exerciseCacheBeanDao;
    }

    public FeedDao getFeedDao() {
        return feedDao;
    }

    public HearRateBeanDao getHearRateBeanDao() {
        return hearRateBeanDao;
    }

    public MesssageDao getMesssageDao() {
        return messsageDao;
    }

    public SleepCacheBeanDao getSleepCacheBeanDao() {
        return sleepCacheBeanDao;
    }

}
