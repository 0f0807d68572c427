package com.telveno.coco.entity;

import com.telveno.library.base.BaseModel;

/**
 * 动态缓存bean: a stored feed row, known by its id only; FeedHeaderView binds it as its data. The
 * key is BaseModel's id, which stays 0 until the row is stored.
 */
public class Feed extends BaseModel {

    private static final long serialVersionUID = 1L;

    /**
     * FeedDao.readEntity builds every loaded Feed through this, passing the _id column.
     */
    public Feed(long id) {
        this.id = id;
    }

    public Feed() {
    }

    /**
     * Valid once stored: the database keys start at 1.
     */
    @Override
    protected boolean isCorrect() {
        // Both 0 (unsaved) and negative ids fail this test.
        return id > 0;
    }
}
