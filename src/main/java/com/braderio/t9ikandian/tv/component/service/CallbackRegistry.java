/*
 * A lazily created singleton keeps a list of listeners without duplicates, and post queues each
 * event on the main looper. The list is guarded by the instance's lock. Delivery iterates a copy,
 * so a listener may register or unregister from inside onEvent without disturbing the loop.
 */
package com.braderio.t9ikandian.tv.component.service;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the service's events to the registered listeners on the main thread.
 */
public class CallbackRegistry {
    private static CallbackRegistry instance;
    private final List<EventListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized CallbackRegistry getInstance() {
        if (instance == null) {
            instance = new CallbackRegistry();
        }
        return instance;
    }

    public synchronized void register(EventListener listener) {
        // contains uses equals, so registering the same listener twice keeps one entry.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregister(EventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Posts the event to every listener registered when it is delivered.
     */
    public void post(final Object event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<EventListener> current;
                synchronized (CallbackRegistry.this) {
                    current = new ArrayList<>(listeners);
                }
                for (EventListener listener : current) {
                    listener.onEvent(event);
                }
            }
        });
    }
}
