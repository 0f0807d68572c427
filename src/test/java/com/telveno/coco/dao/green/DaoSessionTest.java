/*
 * Exercises the greenDAO session over the encrypted "cocoband" database. It covers insert,
 * filtered query and delete of heart-rate rows, storage of the ECG value list in its three states,
 * and dropping and recreating all tables. Each test gets a fresh helper, database and session from
 * open, and close releases the database afterwards. session.clear() empties the identity scope
 * before reads, so loaded entities are built from stored rows and not taken from cached instances.
 */
package com.telveno.coco.dao.green;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.telveno.coco.entity.BloodPressureBean;
import com.telveno.coco.entity.EcgCacheBean;
import com.telveno.coco.entity.HearRateBean;

import org.greenrobot.greendao.database.Database;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The database as MainApplication opens it ("cocoband" through getEncryptedWritableDb) and as
 * LoginActivity resets it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DaoSessionTest {

    /**
     * Both are recreated before every test, and all of the session's DAOs work on this one
     * database.
     */
    private Database db;
    private DaoSession session;

    @Before
    public void open() {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "cocoband", null);
        // greenDAO's encrypted variant opens the file through SQLCipher with this password.
        db = helper.getEncryptedWritableDb("YOUR_DB_PASSWORD");
        session = new DaoMaster(db).newSession();
    }

    @After
    public void close() {
        db.close();
    }

    @Test
    public void insertQueryDeleteRoundTrip() {
        HearRateBeanDao dao = session.getHearRateBeanDao();
        // A null id lets the DAO assign the row id on insert and write it back into the entity,
        // which the next assertion checks.
        HearRateBean early = new HearRateBean(null, 1000L, 64);
        HearRateBean late = new HearRateBean(null, 2000L, 71);
        dao.insert(early);
        dao.insert(late);
        assertNotNull(early.getId());

        // Clearing the identity scope forces the query to build new entities from the stored rows.
        session.clear();
        // Timestamp > 1500 matches only late (2000), not early (1000), so exactly one row comes
        // back.
        List<HearRateBean> found = dao.queryBuilder()
                .where(HearRateBeanDao.Properties.Timestamp.gt(1500L)).list();
        assertEquals(1, found.size());
        assertEquals(71, found.get(0).getHeart_rate());
        assertEquals(late.getId(), found.get(0).getId());

        // Deleting the matched row leaves only early, so count is 1 and the remaining heart rate
        // is 64.
        dao.delete(found.get(0));
        assertEquals(1, dao.count());
        assertEquals(64, dao.loadAll().get(0).getHeart_rate());
    }

    @Test
    public void ecgValuesListSurvivesStorage() {
        EcgCacheBeanDao dao = session.getEcgCacheBeanDao();
        // The third value contains a comma, so reading back the same three items shows that the
        // stored form keeps each item whole.
        List<String> values = Arrays.asList("1.5", "-2", "a,b");
        long withValues = dao.insert(new EcgCacheBean(null, 5L, 120, 80, 70, 60, 1, 2, 3, 4, values));
        long empty = dao.insert(new EcgCacheBean(null, 6L, 0, 0, 0, 0, 0, 0, 0, 0, new ArrayList<String>()));
        // A null list must read back as null, which is distinct from the empty list above that
        // reads back empty.
        long none = dao.insert(new EcgCacheBean(null, 7L, 0, 0, 0, 0, 0, 0, 0, 0, null));

        session.clear();
        assertEquals(values, dao.load(withValues).getValues());
        assertTrue(dao.load(empty).getValues().isEmpty());
        assertEquals(null, dao.load(none).getValues());
    }

    @Test
    public void dropAndCreateAllTablesEmptiesEveryTable() {
        session.getBloodPressureBeanDao().insert(new BloodPressureBean(null, 1L, 120, 80));
        session.getHearRateBeanDao().insert(new HearRateBean(null, 1L, 60));

        // The boolean argument is greenDAO's if-exists and if-not-exists flag, so the drop and the
        // create do not fail on absent or present tables.
        DaoMaster.dropAllTables(session.getDatabase(), true);
        DaoMaster.createAllTables(session.getDatabase(), true);
        session.clear();

        assertEquals(0, session.getBloodPressureBeanDao().count());
        assertEquals(0, session.getHearRateBeanDao().count());
    }
}
