/*
 * Checks imported events one at a time and as a whole run. It throws InvalidEventException for a
 * malformed event, InvalidRunException for a wrong mix of event types, and
 * DuplicateHierarchyException for a repeated functional hierarchy. validateRun passes every event
 * through validateEvent, then dispatches on @type to type-specific checks, keeping counters and a
 * set of hierarchies local to that call. Merged functional results are checked by wrapping each
 * entry in a new Event and reusing the functional checks. Most helpers skip a null value, so a
 * required property must first go through checkPresent.
 */
package com.torrotro.xlt.plugin.api.testrun;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Validates single events and sets of events that together form a test run.
 */
public final class EventValidator {
    /**
     * Only used in the error message; the switch in validateRun is what decides which types are
     * accepted, so the two must be kept in step.
     */
    private static final Set<String> VALID_EVENT_TYPES = ImmutableSet.of("importFinished", "importStarted", "performanceResult", "functionalResult");
    private static final Set<String> OUR_KEYS = ImmutableSet.of("_id", "@runId", "@createdAt", "@type", "@testSpecification", "@testedAt",
            "@tags", "@runKey", "executionStarted", "executionFinished", "importStarted",
            "importFinished", "functionalResult", "performanceResult", "OTHER", "childRunId",
            "childFinished", "childStarted", "@duration", "@result", "@firstError", "@hierarchy",
            "numberOfRequests_total", "numberOfRequests_ok", "numberOfRequests_ko", "@size", "@mergedEvents");

    /**
     * Not instantiable; all members are static.
     */
    private EventValidator() {

    }

    /**
     * Validates that the eventSet forms a valid TestRun result.
     * <ul>
     * <li>that it contains all of the requred events</li>
     * <li>that all events are valid individually</li>
     * </ul>
     *
     * @param events the events to validate
     */
    public static void validateRun(final List<Event> events) {
        // An empty list passes, so the exactly-one import counts below are not enforced for it.
        if (events.isEmpty())
            return;

        String testSpec = ""; // note: this will never be used, because the eventSet is guaranteed to have items
        String runId = null;

        // The first event fixes the reference test specification and run id; every later event
        // must match both.
        boolean firstEvent = true;
        int importStarted = 0;
        int importFinished = 0;
        int functionalResult = 0;
        int performanceResult = 0;

        final Set<String> hierarchies = new HashSet<>();

        for (final Event e : events) {
            // Runs first, so a missing @testSpecification or @runId is reported before the
            // equality checks below compare them.
            validateEvent(e);

            if (firstEvent) {
                testSpec = e.getTestSpecificationName();
                runId = e.getTestRunId();
                firstEvent = false;
            } else {
                if (!e.getTestSpecificationName().equals(testSpec))
                    throw new InvalidEventException(e, String.format("event['%s'] was not equal for all events", "@testSpecification"));

                if (!e.getTestRunId().equals(runId))
                    throw new InvalidEventException(e, String.format("event['%s'] was not equal for all events", "@runId"));
            }

            switch (e.getType()) {
                case "importStarted":
                    importStarted++;
                    break;
                case "importFinished":
                    importFinished++;
                    // Requires @size to be present before checkValue below calls equals on it.
                    checkImportFinished(e);

                    // @size must equal the length of the whole list, including this event, e.g. 4
                    // events need @size 4; equals is called against a boxed Integer, so the stored
                    // value must be an Integer.
                    checkValue(e, "@size", events.size());
                    break;

                case "functionalResult":
                    functionalResult++;
                    checkFunctionalResult(e);
                    // checkFunctionalResult has just required a non-empty @hierarchy, so
                    // normalizing it is given non-null input.
                    validateEventHierarchy(e, hierarchies, events);
                    break;

                case "performanceResult":
                    performanceResult++;
                    checkPerformanceResult(e);
                    break;
                default:
                    throw new InvalidEventException(e, String.format("event['%s'] should be one of %s (got '%s')", "@type", VALID_EVENT_TYPES, e.getType()));

            }

        }

        // Counts are checked only after the loop, so any event-level error is thrown before these
        // run-level ones.
        if (importStarted != 1)
            throw new InvalidRunException(events, String.format("Event set contained %s import-started events, while exactly 1 is allowed", importStarted));

        if (importFinished != 1)
            throw new InvalidRunException(events, String.format("Event set contained %s import-finished events, while exactly 1 is allowed", importFinished));

        if (functionalResult == 0 && performanceResult == 0)
            throw new InvalidRunException(events, "Event set did not contain a functional or performance result");

        // A run holds one kind of result: functional or performance, never both.
        if (functionalResult != 0 && performanceResult != 0)
            throw new InvalidRunException(events, "Event set contained both functional and performance results");
    }

    /**
     * Validates that an event is well formed.
     *
     * @param e the event to validate
     */
    public static Event validateEvent(Event e) {
        checkProperties(e);
        checkPresent(e, "@type");
        checkPresent(e, "@testSpecification");
        checkPresent(e, "@runId");
        checkPresent(e, "@createdAt");

        checkValidType(e, "@testSpecification", String.class);
        checkValidType(e, "@runId", String.class);
        checkValidType(e, "@createdAt", Long.class);
        if (e.getCreatedAt() > System.currentTimeMillis())
            throw new InvalidEventException(e, String.format("event['%s'] is in the future", "@createdAt"));

        return e;
    }

    /**
     * The set is shared across the loop in validateRun, so the second functional event with the
     * same path throws, carrying the unjoined hierarchy.
     */
    private static void validateEventHierarchy(final Event e, Set<String> hierarchies, List<Event> events) {
        final String hierarchy = makeNormalizedHierarchy(e.get("@hierarchy"));

        if (hierarchies.contains(hierarchy))
            throw new DuplicateHierarchyException(events, e.getHierarchy());

        hierarchies.add(hierarchy);
    }

    /**
     * Builds a set key from the path, e.g. ["a","b"] becomes "a>|<b".
     */
    private static String makeNormalizedHierarchy(List<String> hierarchy) {
        return Joiner.on(">|<").join(hierarchy);
    }

    private static void checkImportFinished(final Event e) {
        checkPresent(e, "@duration");
        checkPresent(e, "@size");
    }

    /**
     * Keys without a leading "@" are accepted as custom properties.
     */
    private static void checkProperties(final Event e) {
        for (final String key : e.getProperties().keySet()) {
            if (key.startsWith("@") && !OUR_KEYS.contains(key))
                throw new InvalidEventException(e, String.format("event contained a custom property starting with @ (%s). This is not valid.", key));
        }
    }

    private static void checkFunctionalResult(Event e) {

        checkHasText(e, "@result");

        checkValidType(e, "@duration", Number.class);
        checkNotNegative(e, "@duration");
        checkPresent(e, "@hierarchy");
        checkValidType(e, "@hierarchy", Collection.class);
        checkListHasContent(e, "@hierarchy");
        checkMergedEvents(e);
    }

    /**
     * All three values are required non-negative Numbers.
     */
    private static void checkPerformanceResult(Event e) {
        checkPresent(e, "numberOfRequests_ko");
        checkPresent(e, "numberOfRequests_ok");
        checkPresent(e, "meanResponseTime_total");

        checkValidType(e, "numberOfRequests_ko", Number.class);
        checkNotNegative(e, "numberOfRequests_ko");

        checkValidType(e, "numberOfRequests_ok", Number.class);
        checkNotNegative(e, "numberOfRequests_ok");

        checkValidType(e, "meanResponseTime_total", Number.class);
        checkNotNegative(e, "meanResponseTime_total");
    }

    /**
     * Measures the toString form, so the number 12345 counts as 5 characters; a null value passes.
     */
    private static void checkLength(Event e, String property, int maxLength) {
        if (e.getProperties().get(property) == null)
            return;
        if (e.getProperties().get(property).toString().length() > maxLength)
            throw new InvalidEventException(e, String.format("event['%s'] is longer than %s characters", property, maxLength));
    }

    /**
     * Order matters: checkStringContent does not handle null, so presence and String type are
     * established first.
     */
    private static void checkHasText(final Event e, final String property) {
        checkPresent(e, property);
        checkValidType(e, property, String.class);
        checkStringContent(e, property);
    }


    /**
     * A null list passes; presence is a separate check.
     */
    private static void checkListHasContent(Event event, String property) {
        List list = event.get(property);
        if (list == null)
            return;
        if (list.isEmpty())
            throw new InvalidEventException(event, String.format("event['%s'] list has no content", property));
    }

    /**
     * Trims first, so whitespace-only text such as "  " is treated as empty.
     */
    private static void checkStringContent(final Event e, final String property) {
        if (e.getProperties().get(property).toString().trim().isEmpty())
            throw new InvalidEventException(e, String.format("event['%s'] has no text", property));
    }

    /**
     * Any non-null value passes, including an empty string.
     */
    private static void checkPresent(final Event e, final String property) {
        Preconditions.checkNotNull(property);
        final Object value = e.getProperties().get(property);
        if (value != null)
            return;

        throw new InvalidEventException(e, String.format("event['%s'] is not present", property));
    }


    /**
     * Uses isInstance, so Number accepts Integer, Long or Double, while Long rejects an Integer.
     */
    private static void checkValidType(final Event e, final String property, final Class clazz) {
        final Object value = e.getProperties().get(property);
        if (value == null)
            return;

        if (clazz.isInstance(value))
            return;

        throw new InvalidEventException(e, String.format("event['%s'] should be of type %s", property, clazz));
    }

    /**
     * The cast runs before the null check, so callers call checkValidType with Number first. Uses
     * longValue, so -0.5 truncates to 0 and passes.
     */
    private static void checkNotNegative(final Event e, final String property) {

        final Number number = (Number) e.getProperties().get(property);
        if (number == null)
            return;

        if (number.longValue() >= 0)
            return;

        throw new InvalidEventException(e, String.format("event['%s'] was negative", property));
    }

    /**
     * The stored value must be non-null, or equals throws.
     */
    private static void checkValue(final Event e, final String property, final Object value) {

        if (e.get(property).equals(value))
            return;

        throw new InvalidEventException(e, String.format("event['%s'] should be %s", property, value));
    }

    private static void checkMergedEventsHierarchy(Event event) {
        final List<Map> mergedEvents = event.get("@mergedEvents");
        final String hierarchy = Joiner.on(";").join(event.getHierarchy());
        List<Map> eventsWithDifferentHierarchy = new ArrayList<>();

        for (final Map e : mergedEvents) {
            final String eventHierarchy = Joiner.on(";").join((List<String>) e.get("@hierarchy"));
            if (!hierarchy.equals(eventHierarchy)) {
                eventsWithDifferentHierarchy.add(e);
            }
        }
        if (!eventsWithDifferentHierarchy.isEmpty())
            throw new InvalidEventException(event, "Event contains merged events with different hierarchy");
    }

    /**
     * Expected result takes the strongest merged result: FAILED over OTHER over PASSED, e.g.
     * {PASSED, OTHER} gives OTHER and {OTHER, FAILED} gives FAILED; an empty list expects PASSED.
     */
    private static void checkMergedEventsResult(Event event) {
        final List<Map> mergedEvents = event.get("@mergedEvents");

        final Set<String> results = mergedEvents.stream()
                .map(e -> e.get("@result").toString())
                .collect(Collectors.toSet());

        String expectedMergedResult = "PASSED";
        if (results.contains("FAILED")) {
            expectedMergedResult = "FAILED";
        } else if (results.contains("OTHER")) {
            expectedMergedResult = "OTHER";
        }

        if (!expectedMergedResult.equals(event.getResult()))
            throw new InvalidEventException(event, "Event result does not match merged events result");
    }

    private static void checkMergedEventsContents(Event event) {
        final List<Map> mergedEvents = event.get("@mergedEvents");

        for (final Map mergedEventMap : mergedEvents) {
            try {
                checkFunctionalResult(new Event(mergedEventMap));
            } catch (InvalidEventException e) {
                throw new InvalidEventException(event, String.format("Event contains an invalid merged event: %s", e.getMessage()));
            }
        }
    }

    private static void checkMergedEvents(Event event) {
        if (event.get("@mergedEvents") == null)
            return;
        checkMergedEventsContents(event);
        checkMergedEventsHierarchy(event);
        checkMergedEventsResult(event);
    }
}
