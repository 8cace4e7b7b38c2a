package com.torrotro.xlt.plugin.api.testrun;

/**
 * This exception is thrown when an invalid event is encountered. This exception is similar to
 * {@link InvalidRunException}, but operates on individual {@link Event}s.
 */
public class InvalidEventException extends RuntimeException {

    /**
     * The event that failed; for a failing merged event this is the enclosing parent event.
     */
    private final Event event;

    public InvalidEventException(Event event, String message) {
        super(message);
        this.event = event;
    }

    public Event getEvent() {
        return event;
    }

}
