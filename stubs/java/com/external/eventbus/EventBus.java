package com.external.eventbus;

/**
 * Stand-in for the framework's vendored copy of greenrobot EventBus: hands every call on to the
 * real de.greenrobot.event.EventBus 2.4, which delivers posted events to the subscribers' onEvent methods.
 */
public class EventBus {
    private static final EventBus INSTANCE = new EventBus();
    private final de.greenrobot.event.EventBus bus = de.greenrobot.event.EventBus.getDefault();

    public static EventBus getDefault() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    public boolean isregister(Object subscriber) {
        return bus.isRegistered(subscriber);
    }

    public void post(Object event) {
        bus.post(event);
    }
}
