/*
 * Contract each registered service meets: a lookup key and setup with the Application.
 */
package com.telveno.coco.common.service;

import android.app.Application;

public interface Service {

    public String getKey();

    public void initialize(Application application);

}
