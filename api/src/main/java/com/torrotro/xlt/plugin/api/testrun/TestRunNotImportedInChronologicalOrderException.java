/*
 * Signals that an event's tested-at time is older than that of the latest stored event. It keeps
 * both events for the caller and puts both events and their tested-at values in the message.
 */
package com.torrotro.xlt.plugin.api.testrun;

import com.torrotro.xlt.plugin.api.resultparser.ImportException;

public class TestRunNotImportedInChronologicalOrderException extends ImportException {
    private final Event event;
    private final Event latestEvent;

    public TestRunNotImportedInChronologicalOrderException(Event event, Event latestEvent) {
        super("Unable to store event [" + event + "].\nReason: its last modified date [" + event.getTestedAt() + "] is older than the latest event's last modified date [" + latestEvent.getTestedAt() + "].\nLatest event: [" + latestEvent + "]");
        this.event = event;
        this.latestEvent = latestEvent;
    }

    public Event getEvent() {
        return event;
    }

    public Event getLatestEvent() {
        return latestEvent;
    }
}
