/*
 * Builds and holds one data-access object per entity table for a single database session. The
 * constructor copies each table's shared configuration, gives every copy an identity scope of the
 * requested type, creates the DAO on that copy with this session as its owner, and registers it
 * under its entity class so the base session can route generic calls. clear() empties all seven
 * identity scopes together.
 */
package com.f518.ixtafen.crossstitch40.database.dao;

import com.f518.ixtafen.crossstitch40.data.entity.Category;
import com.f518.ixtafen.crossstitch40.data.entity.Chosen;
import com.f518.ixtafen.crossstitch40.data.entity.PatternData;
import com.f518.ixtafen.crossstitch40.data.entity.Picture;
import com.f518.ixtafen.crossstitch40.data.entity.Subject;
import com.f518.ixtafen.crossstitch40.data.entity.User;
import com.f518.ixtafen.crossstitch40.data.entity.Work;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Master of DAO: knows all DAOs.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the configurations; each one carries the identity scope (entity cache)
     * that clear() empties.
     */
    private final DaoConfig categoryDaoConfig;
    private final DaoConfig chosenDaoConfig;
    private final DaoConfig dataDaoConfig;
    private final DaoConfig pictureDaoConfig;
    private final DaoConfig subjectDaoConfig;
    private final DaoConfig userDaoConfig;
    private final DaoConfig workDaoConfig;

    /**
     * Created once in the constructor and returned unchanged by the getters, so every caller of
     * this session shares the same DAO instances.
     */
    private final CategoryDao categoryDao;
    private final ChosenDao chosenDao;
    private final DataDao dataDao;
    private final PictureDao pictureDao;
    private final SubjectDao subjectDao;
    private final UserDao userDao;
    private final WorkDao workDao;

    /**
     * The map must hold an entry for each of the seven DAO classes; a missing entry makes get
     * return null, and the clone call then throws NullPointerException.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope initialized on the next line private to this session
        // instead of attaching it to the config held in the shared map.
        categoryDaoConfig = daoConfigMap.get(CategoryDao.class).clone();
        categoryDaoConfig.initIdentityScope(type);

        chosenDaoConfig = daoConfigMap.get(ChosenDao.class).clone();
        chosenDaoConfig.initIdentityScope(type);

        dataDaoConfig = daoConfigMap.get(DataDao.class).clone();
        dataDaoConfig.initIdentityScope(type);

        pictureDaoConfig = daoConfigMap.get(PictureDao.class).clone();
        pictureDaoConfig.initIdentityScope(type);

        subjectDaoConfig = daoConfigMap.get(SubjectDao.class).clone();
        subjectDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        workDaoConfig = daoConfigMap.get(WorkDao.class).clone();
        workDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config has its identity scope, so each DAO finds an
        // initialized scope when it takes its config.
        categoryDao = new CategoryDao(categoryDaoConfig, this);
        chosenDao = new ChosenDao(chosenDaoConfig, this);
        dataDao = new DataDao(dataDaoConfig, this);
        pictureDao = new PictureDao(pictureDaoConfig, this);
        subjectDao = new SubjectDao(subjectDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);
        workDao = new WorkDao(workDaoConfig, this);

        // Registration is keyed by entity class, which is how the base session finds the DAO for
        // generic calls; PatternData is served by DataDao.
        registerDao(Category.class, categoryDao);
        registerDao(Chosen.class, chosenDao);
        registerDao(PatternData.class, dataDao);
        registerDao(Picture.class, pictureDao);
        registerDao(Subject.class, subjectDao);
        registerDao(User.class, userDao);
        registerDao(Work.class, workDao);
    }
    
    /**
     * Drops every cached entity; after this, loading the same key returns a new object rather than
     * one handed out before the call.
     */
    public void clear() {
        categoryDaoConfig.clearIdentityScope();
        chosenDaoConfig.clearIdentityScope();
        dataDaoConfig.clearIdentityScope();
        pictureDaoConfig.clearIdentityScope();
        subjectDaoConfig.clearIdentityScope();
        userDaoConfig.clearIdentityScope();
        workDaoConfig.clearIdentityScope();
    }

    public CategoryDao getCategoryDao() {
        return categoryDao;
    }

    public ChosenDao getChosenDao() {
        return chosenDao;
    }

    public DataDao getDataDao() {
        return dataDao;
    }

    public PictureDao getPictureDao() {
        return pictureDao;
    }

    public SubjectDao getSubjectDao() {
        return subjectDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public WorkDao getWorkDao() {
        return workDao;
    }

}
