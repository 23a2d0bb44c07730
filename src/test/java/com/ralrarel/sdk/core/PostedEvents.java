package com.ralrarel.sdk.core;

import org.greenrobot.eventbus.Subscribe;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Collects everything posted on the EventBus while registered (EventBusPublisher.register), for a test to
 * take the next event of a type.
 */
public class PostedEvents {

    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    /** The next event of the type, passing over others; fails when none comes within 10 s. */
    public <T> T next(Class<T> type) throws InterruptedException {
        return next(type, 10000);
    }

    public <T> T next(Class<T> type, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        Object event;
        while ((event = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            if (type.isInstance(event)) {
                return type.cast(event);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Drops the events not taken yet. */
    public void clear() {
        events.clear();
    }

    /** Whether an event of the type has come and not been taken. */
    public boolean has(Class<?> type) {
        return events.stream().anyMatch(type::isInstance);
    }
}
