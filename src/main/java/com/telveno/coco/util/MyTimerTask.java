/*
 * Wraps a java.util.Timer that runs a given task at a fixed period, starting immediately. start
 * cancels any earlier timer first, so two are never left running, and stop may be called any
 * number of times.
 */
package com.telveno.coco.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs task every period ms, from start until stop.
 */
public class MyTimerTask {

    private final long period;
    private final TimerTask task;
    private Timer timer;

    public MyTimerTask(long period, TimerTask task) {
        this.period = period;
        this.task = task;
    }

    public void start() {
        stop();
        timer = new Timer();
        // The given task is wrapped because a TimerTask can be scheduled only once; the wrapper
        // lets start be called again after stop.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                task.run();
            }
        }, 0, period);
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
