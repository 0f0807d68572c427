package com.telveno.library.interfaces;

/**
 * Tells CacheManager where a list of items is kept.
 *
 * @param <T> the cached item type
 */
public interface CacheCallBack<T> {

    /**
     * @return the item class, which also names the store
     */
    Class<T> getCacheClass();

    /**
     * @return the group the list is saved under, so lists of one class stay apart
     */
    String getCacheGroup();

    /**
     * @return the key of one item inside the store
     */
    String getCacheId(T data);

    /**
     * @return how many items one page of the list holds
     */
    int getCacheCount();
}
