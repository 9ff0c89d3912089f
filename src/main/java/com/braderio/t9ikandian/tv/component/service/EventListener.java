package com.braderio.t9ikandian.tv.component.service;

/**
 * Receives the service's events (a phone connecting or leaving) on the main thread.
 */
public interface EventListener {
    /**
     * The service posts Boolean true when a phone connects and false when one leaves.
     */
    void onEvent(Object event);
}
