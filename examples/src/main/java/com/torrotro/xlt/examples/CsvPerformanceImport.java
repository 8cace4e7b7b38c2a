/*
 * Reads CSV files of performance samples and turns each file into one run of three events. The run
 * holds an import-started event at the earliest timestamp, one performance result summarising the
 * samples, and an import-finished event carrying the summary's duration. main passes the files to
 * TestResultParserDriver with the specification name from the first argument, then validates and
 * prints each run the driver returns. On a line without exactly three fields, main prints the
 * message and the files and exits with status 1.
 */
package com.torrotro.xlt.examples;

import com.torrotro.overthere.OverthereFile;
import com.torrotro.xlt.plugin.api.resultparser.TestResultParser;
import com.torrotro.xlt.plugin.api.resultparser.TestResultParserDriver;
import com.torrotro.xlt.plugin.api.resultparser.UnexpectedFormatException;
import com.torrotro.xlt.plugin.api.resultparser.performance.SamplingPerformanceResultsSummary;
import com.torrotro.xlt.plugin.api.testrun.Event;
import com.torrotro.xlt.plugin.api.testrun.EventValidator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Imports CSV files of performance samples, one run a file, each line "timestamp,elapsed,success".
 * Usage: CsvPerformanceImport testSpecificationName file...
 */
public class CsvPerformanceImport implements TestResultParser {

    @Override
    public List<List<Event>> generateEventsFromFiles(List<OverthereFile> files) throws UnexpectedFormatException {
        List<List<Event>> runs = new ArrayList<>();
        for (OverthereFile file : files) {
            runs.add(eventsOf(file));
        }
        return runs;
    }

    /**
     * One summary per file, so samples of different files never mix.
     */
    private List<Event> eventsOf(OverthereFile file) throws UnexpectedFormatException {
        SamplingPerformanceResultsSummary summary = new SamplingPerformanceResultsSummary();
        long earliest = Long.MAX_VALUE;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(file.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Limit -1 keeps trailing empty fields, so "5,10," gives three fields with an
                // empty success rather than two.
                String[] fields = line.split(",", -1);
                if (fields.length != 3) {
                    throw new UnexpectedFormatException("Expected timestamp,elapsed,success but got [" + line + "]", Collections.singletonList(file));
                }
                // A non-numeric timestamp or elapsed throws NumberFormatException, which nothing
                // here catches.
                long timestamp = Long.parseLong(fields[0].trim());
                earliest = Math.min(earliest, timestamp);
                summary.updateWithSample(timestamp, Long.parseLong(fields[1].trim()), fields[2].trim());
            }
        } catch (IOException e) {
            // Wrapped because generateEventsFromFiles may only throw UnexpectedFormatException.
            throw new UncheckedIOException(e);
        }
        List<Event> events = new ArrayList<>();
        events.add(Event.createImportStartedEvent(earliest));
        events.add(summary.createPerformanceResultEvent());
        events.add(Event.createImportFinishedEvent(summary.getDuration()));
        return events;
    }

    public static void main(String[] args) throws Exception {
        SortedSet<OverthereFile> files = new TreeSet<>();
        // args[0] is the specification name, so files start at index 1; they are ordered by path,
        // and a path given twice is kept once.
        for (int i = 1; i < args.length; i++) {
            files.add(new OverthereFile(args[i]));
        }
        try {
            for (List<Event> run : new TestResultParserDriver(new CsvPerformanceImport()).run(files, args[0])) {
                // A run that fails validation throws out of main, so no later run is printed.
                EventValidator.validateRun(run);
                System.out.println("Valid run " + run.get(0).getTestRunId() + ":");
                run.forEach(event -> System.out.println("  " + event));
            }
        } catch (UnexpectedFormatException e) {
            System.err.println(e.getMessage() + " in " + e.getFiles());
            System.exit(1);
        }
    }
}
