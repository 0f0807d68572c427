package com.telveno.coco.entity;

/**
 * 消息缓存bean: a stored message row, known by its id only.
 */
public class Messsage {

    /**
     * Null until the row is stored, so the database assigns the key.
     */
    private Long id;

    public Messsage(Long id) {
        this.id = id;
    }

    /**
     * Leaves id null, so inserting it adds a row with a new key.
     */
    public Messsage() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
