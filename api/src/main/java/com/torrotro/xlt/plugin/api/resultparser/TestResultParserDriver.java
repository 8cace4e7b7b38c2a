/*
 * Runs a TestResultParser over a sorted set of files and turns each returned event list into one
 * test run. The events of each list are changed in place, then the list is copied into a new list
 * for the result. The set is handed over as a list in its sort order.
 */
package com.torrotro.xlt.plugin.api.resultparser;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.torrotro.overthere.OverthereFile;
import com.torrotro.xlt.plugin.api.testrun.Event;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.UUID;

public class TestResultParserDriver {
    private final TestResultParser testResultParser;

    public TestResultParserDriver(final TestResultParser testResultParser) {
        this.testResultParser = Preconditions.checkNotNull(testResultParser);
    }

    public List<List<Event>> run(final SortedSet<OverthereFile> files, final String testSpecificationName) throws ImportException {
        List<List<Event>> runs = new ArrayList<>();
        for (List<Event> eventList : testResultParser.generateEventsFromFiles(new ArrayList<>(files))) {
            // A fresh UUID per inner list keeps the runs from a single call apart.
            UUID runId = UUID.randomUUID();
            updateEvents(eventList, runId, testSpecificationName);
            setCounter(eventList);
            runs.add(new ArrayList<>(eventList));
        }
        return runs;
    }

    private void updateEvents(List<Event> eventList, UUID runId, String testSpecificationName) {
        for (Event e : eventList) {
            e.setTestRunId(runId.toString());
            // Names the parser already set are kept; only null or empty names get the caller's
            // value.
            if (Strings.isNullOrEmpty(e.getTestSpecificationName())) e.setTestSpecificationName(testSpecificationName);
        }
    }

    // Records the number of events of the run on its "importFinished" event
    private void setCounter(final List<Event> eventList) {
        // Only the first importFinished event gets the count, and the count includes that event
        // itself: a run of five events, one of them importFinished, gets @size 5.
        eventList.stream().filter(event -> event.getType().equals("importFinished")).findFirst().ifPresent(event -> {
            event.update("@size", eventList.size());
        });
    }
}
