package com.torrotro.xlt.plugin.api.testrun;

import java.util.List;
import java.util.Map;

/**
 * Read access to stored test runs and their events, queried by test specification name and long
 * time bounds. Single lookups (getTestRun, getLatestTestRun, getLatestEventOfType) return null
 * when nothing matches, while getEventsForTestRun returns an empty list. The two-argument
 * getLatestTestRun behaves like the three-argument one with from set to 0. Only getEventsBetween
 * states its bounds: from is inclusive and until is exclusive. The other range queries leave this
 * open. Committed data may not show up in queries until refreshIndex is called, and that call
 * costs performance, so use it only when a read must see the latest writes.
 */
public interface TestRunsRepository {
    /**
     * Fetches a test-run by its test-run ID
     * @param testRunId unique test-run ID as declared in the test-run's event
     * @return the test-run, or null if the test-run isn't found.
     */
    TestRun getTestRun(String testRunId);

    /**
     * Returns the latest test-run that overlaps with the given time-span.
     *
     * @param testID the test specification name
     * @param from time-span start
     * @param to time-span end
     * @return the test-run or null
     */
	TestRun getLatestTestRun(final String testID, final long from, final long to);

    /**
     * Returns the latest test-run that starts before a given moment in time. This quite the same as including a time-span where the start is <code>0</code>
     * and the until is the to parameter.
     *
     * @param testID the test specification name
     * @param to the moment in time. Only tests before the end of period are taken into account.
     * @return the test-run or null
     */
    TestRun getLatestTestRun(final String testID, final long to);

    /**
     * Returns a list of previous test-runs that executed prior to the given test-run.
     *
     * @param testRun    the test-run to list the previous test-runs for.
     * @param maxResults the maximum number of test-runs returned.
     * @return the List
     */
    List<TestRun> getPreviousTestRuns(final TestRun testRun, int maxResults);


    /**
     * Returns a list of later test-runs that executed after then given test-run.
     *
     * @param testRun    the test-run to list the later test-runs for.
     * @param maxResults the maximum number of test-runs returned.
     * @return the List
     */
    List<TestRun> getLaterTestRuns(final TestRun testRun, int maxResults);

    /**
     * Returns all the test-runs of the given test specification between the given start and end date.
     *
     * @param testID the test specification name
     * @param from   for which the test-runs are looked for.
     * @param to     for which the test-runs are looked for.
     * @return the list of test-runs
     */
    List<TestRun> getTestRunsBetween(final String testID, final long from, final long to);

    /**
     * Returns true if there are test-runs for the given test specification.
     *
     * @param testID the test specification name
     * @return true if there are test-runs.
     */
    boolean hasTestRuns(final String testID);

    /**
     * Returns the test-runs between the given dates, filtered by the given field-value map.
     *
     * @param additionalFilter         field-value pairs the test-runs must match.
     * @param from                     the date for which the test-runs are looked for.
     * @param to                       the date for which the test-runs are looked for.
     * @return the list of test-runs.
     */
    List<TestRun> getTestRuns(final Map<String, Object> additionalFilter, final long from, final long to);


    /**
     * Returns the most recent event of a given type if it exists in the database between the given time-span
     *
     * @param testSpecName the test specification name
     * @param type the event type
     * @param from time-span start
     * @param to time-span end
     * @return the event or null
     */
    Event getLatestEventOfType(String testSpecName, String type, long from, long to);

    /**
     * Returns a list of events within the certain time range, optionally filtered by a map of field-value
     *
     * @param from                     the start time (inclusive)
     * @param until                    the end time (exclusive)
     * @param filter                   field-value pairs the events must match
     * @return the list of events
     */
    List<Event> getEventsBetween(long from, long until, Map<String, Object> filter);


    /**
     * Returns a list of the events that are imported as part of the given test run. If no event is found, an empty list is returned.
     *
     * @param testRun the testrun where to list the events for.
     * @param additionalFilter field-value pairs the events must match
     * @return the list of events
     */
    List<Event> getEventsForTestRun(TestRun testRun, Map<String, Object> additionalFilter);

    /**
     * Returns a list of result-events that changed from the last run.
     *
     * @param testRun the last test-run
     * @return the list of events
     */
    @Deprecated
    List<Event> getResultEventsThatChangedFromLastRun(final TestRun testRun);

    /**
     * Refreshes the index before a query is fired so all data that's been commited is searchable.
     * Attention, this may have an impact on the performance of the application. Use it only when needed.
     */
    void refreshIndex();
}
