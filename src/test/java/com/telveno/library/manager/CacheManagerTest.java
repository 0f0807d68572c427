/*
 * Checks that CacheManager keeps data across runs. Before each test ApplicationController gets a
 * Proxy that returns the Robolectric application for getContext and null for everything else.
 * newRun then clears the private static instance field by reflection, so the next getInstance
 * builds a new CacheManager that has only what was stored to read from. Single objects are stored
 * under a key. Lists are stored in a group as pages given by a start and a count.
 */
package com.telveno.library.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.application.IApplicationController;
import com.telveno.coco.model.GoalsModel;
import com.telveno.coco.model.MemberModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * CacheManager as the screens use it: goals saved under "GOAL" + user id, and lists saved as
 * pages of a group; a new CacheManager (a new run) still reads them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CacheManagerTest {

    @Before
    public void setUp() throws Exception {
        // Every controller method other than getContext returns null.
        ApplicationController.setInstance((IApplicationController) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IApplicationController.class},
                (proxy, method, args) -> method.getName().equals("getContext") ? RuntimeEnvironment.getApplication() : null));
        // Runs in setUp too, so no test reuses a CacheManager built by an earlier test under
        // another controller.
        newRun();
    }

    @After
    public void tearDown() {
        ApplicationController.setInstance(null);
    }

    /**
     * Drops the CacheManager, as a restart of the app does.
     */
    private static void newRun() throws Exception {
        // Relies on the field being named "instance"; a rename makes getDeclaredField throw
        // NoSuchFieldException.
        Field instance = CacheManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static MemberModel member(long id, String firstName) {
        MemberModel model = new MemberModel(id);
        model.setFirstName(firstName);
        return model;
    }

    @Test
    public void savedGoalsAreReadInTheNextRun() throws Exception {
        GoalsModel goals = new GoalsModel();
        goals.setActivityGoal(8000);
        goals.setSleepGoal("8");
        // The key is "GOAL" joined with the user id, so each user's goals are kept apart.
        CacheManager.getInstance().save(GoalsModel.class, goals, "GOAL" + "u1");

        newRun();
        GoalsModel read = CacheManager.getInstance().get(GoalsModel.class, "GOAL" + "u1");
        assertEquals(Integer.valueOf(8000), read.getActivityGoal());
        assertEquals("8", read.getSleepGoal());
        // A key that was never saved gives null, not an empty model.
        assertNull(CacheManager.getInstance().get(GoalsModel.class, "GOAL" + "u2"));
    }

    @Test
    public void listPagesKeepTheirOrderAndPage0ReplacesTheList() throws Exception {
        CacheManager cm = CacheManager.getInstance();
        LinkedHashMap<String, MemberModel> page0 = new LinkedHashMap<>();
        // Keys are put out of numeric order to show the list keeps insertion order, not key order.
        page0.put("3", member(3, "C"));
        page0.put("1", member(1, "A"));
        // Page 0, starting at 0, holds up to 2 items.
        cm.saveList(MemberModel.class, "members", page0, 0, 2);
        LinkedHashMap<String, MemberModel> page1 = new LinkedHashMap<>();
        page1.put("2", member(2, "B"));
        page1.put("4", member(4, "D"));
        page1.put("5", member(5, "E"));
        // Page 1 starts at 2 and holds 2 items. Three are given, and only 4 items come back below,
        // so the third, E, is not among them.
        cm.saveList(MemberModel.class, "members", page1, 2, 2);

        newRun();
        List<MemberModel> all = CacheManager.getInstance().getAllList(MemberModel.class, "members");
        assertEquals(4, all.size());
        // C comes first because it was put first, even though its key is 3.
        assertEquals("C", all.get(0).getFirstName());
        assertEquals("B", all.get(2).getFirstName());
        // Index 1 of the page starting at 2 is the fourth item overall, D.
        assertEquals("D", CacheManager.getInstance().getList(MemberModel.class, "members", 2, 2).get(1).getFirstName());

        // A new first page drops the later pages.
        LinkedHashMap<String, MemberModel> fresh = new LinkedHashMap<>();
        fresh.put("9", member(9, "Z"));
        // Saving at start 0 again replaces the whole group: afterwards page 0 holds one item and
        // page 2 is gone.
        CacheManager.getInstance().saveList(MemberModel.class, "members", fresh, 0, 2);
        assertEquals(1, CacheManager.getInstance().getList(MemberModel.class, "members", 0, 2).size());
        assertNull(CacheManager.getInstance().getList(MemberModel.class, "members", 2, 2));
        // A group that was never saved gives null, not an empty list.
        assertNull(CacheManager.getInstance().getAllList(MemberModel.class, "other"));
    }
}
