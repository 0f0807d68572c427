/*
 * While active, asks the location service for a position update every five seconds, starting ten
 * seconds after start. Each timer tick is posted to a Handler, so the update runs on the thread
 * that called start, which must have a Looper. An EVENT_ECT_LEAVE event on the simple EventBus
 * stops this timer and the SOS service.
 */
package com.telveno.coco.common.service;

import android.app.Application;
import android.os.Handler;

import com.telveno.coco.common.controller.Controller;
import com.telveno.coco.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class EmergencyService extends AbstractService {

    private TimerTask task;
    private Timer timer;

    @Override
    public void initialize(Application application) {
        EventBus.getDefault().register(this);
    }

    public void start() {
        this.task = new EmergencyService.ServiceTimerTask();
        this.timer = new Timer();
        // The first run comes after 10000 ms, then one every 5000 ms.
        this.timer.schedule(task, 10000, 5000);
    }

    /**
     * Safe to call repeatedly, since the timer reference is cleared after cancelling.
     */
    public void stop() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer.purge();
            this.timer = null;
        }
    }

    @Subscriber(tag = "EVENT_ECT_LEAVE")
    private void onEmergencyStop(int event) {
        LogUtil.getInstance().w("EVENT_ECT_LEAVE");

        this.stop();
        Controller.getSOSService().stop();
    }

    private void onRun() {
        Controller.getLocationService().update();
    }

    private class ServiceTimerTask extends TimerTask {

        private Handler handler;

        public ServiceTimerTask() {
            // A Handler made without a Looper binds to the constructing thread's Looper, which is
            // the thread that called start.
            this.handler = new Handler();
        }

        @Override
        public void run() {
            handler.post(new ServiceThread());
        }
    }

    private class ServiceThread implements Runnable {

        @Override
        public void run() {
            onRun();
        }
    }

}
