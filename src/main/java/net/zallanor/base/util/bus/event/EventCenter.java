package net.zallanor.base.util.bus.event;

/**
 * An EventBus event carrying one value.
 */
public class EventCenter<T> {

    private final T event;

    public EventCenter(T event) {
        this.event = event;
    }

    public T getEvent() {
        return event;
    }
}
