package com.renlera.lib.utils;

import android.os.Handler;

/**
 * Sends handler the message what every sleepMillis while it is not paused. It is paused and
 * resumed, never stopped.
 */
public class TimerThread extends Thread {

    private final Handler handler;
    private final int what;
    private final int sleepMillis;
    private boolean paused;

    public TimerThread(Handler handler, int what, int sleepMillis) {
        this.handler = handler;
        this.what = what;
        this.sleepMillis = sleepMillis;
        setDaemon(true);
    }

    @Override
    public void run() {
        try {
            while (true) {
                Thread.sleep(sleepMillis);
                synchronized (this) {
                    while (paused) {
                        wait();
                    }
                }
                handler.sendEmptyMessage(what);
            }
        } catch (InterruptedException e) {
            // the thread ends with the process
        }
    }

    public synchronized void pauseThread() {
        paused = true;
    }

    public synchronized void resumeThread() {
        paused = false;
        notifyAll();
    }
}
