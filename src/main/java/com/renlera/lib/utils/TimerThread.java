package com.renlera.lib.utils;

import android.os.Handler;

/**
 * Sends handler the message what every sleepMillis while it is not paused. It is paused and
 * resumed, and ends when interrupted; a new sleepMillis takes effect from the next step.
 */
public class TimerThread extends Thread {

    private final Handler handler;
    private final int what;
    /**
     * Volatile so a value set from another thread is seen by the next sleep.
     */
    private volatile int sleepMillis;
    private boolean paused;

    public TimerThread(Handler handler, int what, int sleepMillis) {
        this.handler = handler;
        this.what = what;
        this.sleepMillis = sleepMillis;
        // As a daemon, a timer that was never interrupted does not hold the JVM open.
        setDaemon(true);
    }

    @Override
    public void run() {
        try {
            while (true) {
                // Pause is checked only after each sleep. A pause set during a sleep holds back
                // that step's message, and after resume that message goes out at once, with no
                // fresh sleep.
                Thread.sleep(sleepMillis);
                synchronized (this) {
                    while (paused) {
                        wait();
                    }
                }
                handler.sendEmptyMessage(what);
            }
        } catch (InterruptedException e) {
            // interrupted: the thread ends
        }
    }

    public void setSleepMillis(int sleepMillis) {
        this.sleepMillis = sleepMillis;
    }

    public synchronized void pauseThread() {
        paused = true;
    }

    public synchronized void resumeThread() {
        paused = false;
        // Wakes run from its wait() so the loop rechecks paused.
        notifyAll();
    }
}
