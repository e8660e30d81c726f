/*
 * Keeps at most one listener in a process-wide instance; setListener replaces any earlier one, and
 * onNotity calls it synchronously on the caller's thread, doing nothing when none is set.
 */
package com.veltarex.scrm.Utils;

/**
 * Lets a page elsewhere (the web page screen) ask the registered screen (home) to reload.
 */
public class MyRefreshListener {
    private static final MyRefreshListener INSTANCE = new MyRefreshListener();
    private Listener listener;

    public interface Listener {
        void toNotify();
    }

    public static MyRefreshListener getInstance() {
        return INSTANCE;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Drops the listener if it is the one registered. */
    public void remove(Listener listener) {
        // Compared by identity, so a screen leaving late cannot clear a listener registered after
        // it.
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public void onNotity() {
        if (listener != null) {
            listener.toNotify();
        }
    }
}
