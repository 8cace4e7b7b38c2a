package com.torrotro.xlt.plugin.api.testrun;

import com.google.common.base.Preconditions;

import java.util.List;

/**
 * This exception is thrown when the imported events do not form a valid 'run'. A run must have exactly one import-started
 * and one import-finished event, and either performance or functional results. This exception is similar to
 * {@link InvalidEventException}, except that it is run oriented, while {@link InvalidEventException}
 * applies to individual events.
 */
public class InvalidRunException extends RuntimeException {

    /**
     * The whole event list of the run that failed; a null list is rejected at construction.
     */
    private final List<Event> events;

    /**
     * Carries no message; use the other constructor to explain the failure.
     */
    public InvalidRunException(final List<Event> events) {
        this.events = Preconditions.checkNotNull(events);
    }

    public InvalidRunException(final List<Event> events, final String message) {
        super(message);
        this.events = Preconditions.checkNotNull(events);
    }

}
