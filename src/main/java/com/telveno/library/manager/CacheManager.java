package com.telveno.library.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.telveno.coco.application.ApplicationController;
import com.telveno.library.util.JSON;
import com.telveno.library.util.Log;
import com.telveno.library.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps items across runs in SharedPreferences, as JSON text. Each item class has its own store,
 * where an item is kept under its id. A list is kept as a group: the ordered ids of its items,
 * stored apart from the items themselves.
 */
public class CacheManager {
    private static final String TAG = "CacheManager";
    private static final String CACHE_PATH = "CACHE_";
    /**
     * Each class gets one preferences file for its items and another for its groups, named by
     * prefix plus class name.
     */
    private static final String GROUP_PATH = "CACHE_GROUP_";
    private static CacheManager instance;
    private Context context;

    private CacheManager(Context context) {
        this.context = context;
    }

    public static CacheManager getInstance() {
        // Built lazily with the application context, like HttpManager.
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager(ApplicationController.getInstance().getContext());
                }
            }
        }
        return instance;
    }

    private SharedPreferences getItems(Class<?> clazz) {
        return context.getSharedPreferences(CACHE_PATH + clazz.getName(), Context.MODE_PRIVATE);
    }

    private SharedPreferences getGroups(Class<?> clazz) {
        return context.getSharedPreferences(GROUP_PATH + clazz.getName(), Context.MODE_PRIVATE);
    }

    /**
     * @return the item saved under id, or null when there is none
     */
    public synchronized <T> T get(Class<T> clazz, String id) {
        if (clazz == null || id == null) {
            Log.e(TAG, "get  clazz == null || id == null >> return null;");
            return null;
        }
        return JSON.parseObject(getItems(clazz).getString(id, null), clazz);
    }

    /**
     * Saves data under id, replacing what was there. Null data removes the item.
     */
    public synchronized <T> void save(Class<T> clazz, T data, String id) {
        if (clazz == null || id == null) {
            Log.e(TAG, "save  clazz == null || id == null >> return;");
            return;
        }
        SharedPreferences.Editor editor = getItems(clazz).edit();
        if (data == null) {
            editor.remove(id);
        } else {
            editor.putString(id, JSON.toJSONString(data));
        }
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    /**
     * Reads the items at positions start to start + count - 1 of a group.
     *
     * @return the items in their saved order, or null when nothing is cached there
     */
    public synchronized <T> List<T> getList(Class<T> clazz, String group, int start, int count) {
        List<String> ids = getIds(clazz, group);
        // A missing group, a start outside the saved ids, or a count of 0 or less gives null, not
        // an empty list.
        if (ids == null || start < 0 || start >= ids.size() || count <= 0) {
            return null;
        }
        // The end is clamped. With 25 ids, start 20 and count 10 read ids 20 to 24.
        return getItems(clazz, ids.subList(start, Math.min(ids.size(), start + count)));
    }

    /**
     * @return all items of a group in their saved order, or null when nothing is cached there
     */
    public synchronized <T> List<T> getAllList(Class<T> clazz, String group) {
        List<String> ids = getIds(clazz, group);
        return ids == null ? null : getItems(clazz, ids);
    }

    /**
     * Saves one page of a group: the first count entries of map, in its iteration order, take the
     * positions from start on. The positions before start stay; the ones after the page are
     * dropped, so saving page 0 replaces the whole list.
     */
    public synchronized <T> void saveList(Class<T> clazz, String group, Map<String, T> map, int start, int count) {
        if (clazz == null || group == null || map == null || start < 0) {
            Log.e(TAG, "saveList  clazz == null || group == null || map == null || start < 0 >> return;");
            return;
        }
        List<String> ids = getIds(clazz, group);
        List<String> newIds = new ArrayList<String>();
        if (ids != null) {
            // Ids before start are kept. With only 15 saved and start 20, all 15 stay and the page
            // follows at position 15.
            newIds.addAll(ids.subList(0, Math.min(start, ids.size())));
        }
        SharedPreferences.Editor editor = getItems(clazz).edit();
        for (Map.Entry<String, T> entry : map.entrySet()) {
            // Stops once start + count ids are held, so map entries beyond one page are not saved.
            if (newIds.size() >= start + count) {
                break;
            }
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            // An id already in an earlier position moves here, so each id appears once. Items
            // whose ids leave the group stay in the item store.
            newIds.remove(entry.getKey());
            newIds.add(entry.getKey());
            editor.putString(entry.getKey(), JSON.toJSONString(entry.getValue()));
        }
        editor.commit();
        // Items are written before the ids that point to them.
        getGroups(clazz).edit().putString(group, JSON.toJSONString(newIds)).commit();
    }

    private List<String> getIds(Class<?> clazz, String group) {
        if (clazz == null || group == null) {
            return null;
        }
        String json = getGroups(clazz).getString(group, null);
        // Missing or empty text means no group.
        return StringUtil.isEmpty(json) ? null : JSON.parseArray(json, String.class);
    }

    private <T> List<T> getItems(Class<T> clazz, List<String> ids) {
        List<T> list = new ArrayList<T>();
        for (String id : ids) {
            // get is synchronized too; the lock is re-entrant from the synchronized callers.
            T item = get(clazz, id);
            if (item != null) {
                list.add(item);
            }
        }
        // Ids whose items are gone are skipped. An all-missing result is null, like a missing
        // group.
        return list.isEmpty() ? null : list;
    }
}
