/*
 * Runs a Looper on its own thread and creates the VideoTypeHandler there, so that posted requests
 * run away from the UI thread. getHandler waits on this object's monitor until run has created the
 * handler and called notifyAll. interrupt quits the loop through the handler's looper.
 */
package com.welsavo.library.chocomedia;

import android.os.Handler;
import android.os.Looper;

class LooperThread extends Thread {
    VideoTypeHandler handler;
    final ChocoVideoBaseControllerView owner;
    ChocoVideoBaseControllerView controller;

    LooperThread(ChocoVideoBaseControllerView controllerview, ChocoVideoBaseControllerView controller) {
        owner = controllerview;
        this.controller = controller;
    }

    public void run() {
        Looper.prepare();
        synchronized (this) {
            handler = new VideoTypeHandler(controller);
            notifyAll();
        }
        Looper.loop();
    }

    public void interrupt() {
        super.interrupt();
        handler.getLooper().quit();
    }

    /**
     * Waits until run() has created the handler, so the thread must have started first.
     */
    public synchronized Handler getHandler() {
        while (handler == null) {
            try {
                wait();
            } catch (InterruptedException e) {
                break;
            }
        }
        return handler;
    }
}
