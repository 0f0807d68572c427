/*
 * Gives every service a lookup key equal to its fully qualified class name, so each concrete
 * subclass gets a distinct key.
 */
package com.telveno.coco.common.service;

public abstract class AbstractService implements Service {

    @Override
    public String getKey() {
        return this.getClass().getName();
    }
}
