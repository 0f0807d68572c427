package com.telveno.coco.common.service;

import android.app.Application;
import android.os.Handler;

import com.telveno.coco.common.controller.Controller;
import com.telveno.coco.model.LocationTrackModel;
import com.telveno.coco.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Periodically triggers a location update while geofencing is on and at least one safe zone
 * exists. The period is in milliseconds and is set once from the stored interval in seconds, with
 * five minutes as the default. Ticks are posted through a Handler, so work runs on the thread that
 * called start. update changes the period, saves it back as seconds, and restarts the timer.
 */
public class GeofenceService extends AbstractService {

    /**
     * 300000 ms, or five minutes, used when no stored model or interval exists.
     */
    private static final int DEFAULT_PERIOD = 300000;

    private TimerTask task;
    private Timer timer;

    private Integer period;

    public GeofenceService() {
        super();
    }

    @Override
    public void initialize(Application application) {

    }

    public void start() {

        // Loaded only when no period is set, so after update the stored value is not read again. A
        // stored interval of 60 gives 60 * 1000 = 60000 ms. The interval must be positive, because
        // Timer.schedule rejects a period of zero or less.
        if (this.period == null) {
            LocationTrackModel value = Controller.getGeofenceDataService().get();
            if (value == null) {
                this.period = DEFAULT_PERIOD;
            } else {
                if (value.getInterval() == null) {
                    this.period = DEFAULT_PERIOD;
                } else {
                    this.period = value.getInterval() * 1000;
                }
            }
        }

        this.task = new GeofenceService.ServiceTimerTask();
        this.timer = new Timer();
        this.timer.schedule(task, 1000, this.period);
    }

    public void stop() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer.purge();
            this.timer = null;
        }
    }

    /**
     * Expects milliseconds. Integer division stores seconds, so 90000 saves 90, while 1500 saves 1
     * but keeps 1500 ms in memory.
     */
    public void update(int period) {
        this.period = period;
        LogUtil.getInstance().d("start location task update period:" + this.period);


        LocationTrackModel model = Controller.getGeofenceDataService().get();
        if (model != null) {
            model.setInterval(period / 1000);
            Controller.getGeofenceDataService().set(model);
        }

        // Stopping before starting replaces the running timer, so only one timer fires at the new
        // rate.
        this.stop();
        this.start();
    }

    /**
     * Skips the update when there is no model, geofencing is off, or the safe-zone list is null or
     * empty.
     */
    private void execute() {
        final LocationTrackModel model = Controller.getGeofenceDataService().get();

        if (model == null) {
            return;
        }
        if (!model.isGeofencing()) {
            return;
        }
        if (model.getSafeZones() == null || model.getSafeZones().size() <= 0) {
            return;
        }

        Controller.getLocationService().update();
    }


    private void onRun() {

        this.execute();
    }

    private class ServiceTimerTask extends TimerTask {

        private Handler handler;

        public ServiceTimerTask() {
            this.handler = new Handler();
        }

        @Override
        public void run() {
            handler.post(new GeofenceService.ServiceThread());
        }
    }

    private class ServiceThread implements Runnable {

        @Override
        public void run() {
            onRun();
        }
    }
}
