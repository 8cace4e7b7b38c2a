/*
 * Builds runs of events by hand, each framed by an import-started event and an import-finished
 * event whose SIZE counts all events of the run. It then checks that EventValidator accepts a
 * well-formed functional run and throws the matching exception for each kind of broken run or
 * event. The helpers give every event the same run id and specification name, so each case changes
 * only what it is about.
 */
package com.torrotro.xlt.plugin.api.testrun;

import static com.torrotro.xlt.plugin.api.testrun.Event.props;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class EventValidatorTest {

    /**
     * Adds the run id, whose absence the validator reports in the last test, and a specification
     * name.
     */
    private static Event common(Event event) {
        return event.update(Event.RUN_ID, "run-1").setTestSpecificationName("spec");
    }

    private static Event functional(String result, String... hierarchy) {
        // Duration is passed as a number; the same value as the String "5" is refused further
        // down.
        return common(Event.create(Event.TYPE_FUNCTIONAL_RESULT, Event.RESULT, result, Event.DURATION, 5, Event.HIERARCHY, Arrays.asList(hierarchy)));
    }

    private static List<Event> run(Event... results) {
        List<Event> events = new ArrayList<>();
        events.add(common(Event.createImportStartedEvent(1L)));
        events.addAll(Arrays.asList(results));
        // SIZE counts the results plus the started and finished events, e.g. 3 for one result.
        events.add(common(Event.createImportFinishedEvent(10)).update(Event.SIZE, results.length + 2));
        return events;
    }

    @Test
    public void eventIsBuiltAndReadThroughItsAccessors() {
        Event event = functional("PASSED", "suite", "login").setTags(Arrays.asList("smoke"));
        // getHierarchy hands out a list whose changes don't reach the event, as the next assertion
        // shows.
        event.getHierarchy().add("changed");

        assertEquals(Arrays.asList("suite", "login"), event.getHierarchy());
        assertEquals(Arrays.asList("smoke"), event.getTags());
        assertEquals(5, event.getDuration());
        assertEquals("run-1", event.getTestRunId());
        // Pairs given after a base map override its entries: the base's "a" = 0 becomes 1.
        assertEquals(props("a", 1, "b", 2), props(props("a", 0), "a", 1, "b", 2));
    }

    @Test
    public void acceptsAFunctionalRun() {
        EventValidator.validateRun(run(functional("PASSED", "suite", "login"), functional("FAILED", "suite", "logout")));
    }

    @Test
    public void refusesMalformedRuns() {
        // Two results with the same hierarchy ["a"] in one run.
        assertThrows(DuplicateHierarchyException.class, () -> EventValidator.validateRun(run(functional("PASSED", "a"), functional("PASSED", "a"))));

        List<Event> wrongSize = run(functional("PASSED", "a"));
        // Index 2 is the finished event; the run holds 3 events, so SIZE 4 is wrong.
        wrongSize.get(2).update(Event.SIZE, 4);
        assertThrows(InvalidEventException.class, () -> EventValidator.validateRun(wrongSize));

        // A second import-started event inside the same run.
        List<Event> twoStarts = run(functional("PASSED", "a"), common(Event.createImportStartedEvent(2L)));
        assertThrows(InvalidRunException.class, () -> EventValidator.validateRun(twoStarts));

        assertThrows(InvalidEventException.class, () -> EventValidator.validateRun(run(functional("PASSED", "a").update(Event.DURATION, "5"))));

        // Placed next to a functional result, this performance result gets the run as a whole
        // refused.
        Event performance = common(Event.create(Event.TYPE_PERFORMANCE_RESULT, "numberOfRequests_ok", 1L, "numberOfRequests_ko", 0L, "meanResponseTime_total", 3L));
        assertThrows(InvalidRunException.class, () -> EventValidator.validateRun(run(functional("PASSED", "a"), performance)));

        // Merged events under the same hierarchy with PASSED and FAILED make this one event
        // invalid.
        Event merged = functional("PASSED", "a").update(Event.MERGED_EVENTS, Arrays.asList(
                props(Event.RESULT, "PASSED", Event.HIERARCHY, Arrays.asList("a")),
                props(Event.RESULT, "FAILED", Event.HIERARCHY, Arrays.asList("a"))));
        assertThrows(InvalidEventException.class, () -> EventValidator.validateRun(run(merged)));
    }

    @Test
    public void refusesMalformedEvents() {
        assertThrows(InvalidEventException.class, () -> EventValidator.validateEvent(functional("PASSED", "a").update("@custom", 1)));
        // A creation time a minute ahead of now is refused.
        assertThrows(InvalidEventException.class, () -> EventValidator.validateEvent(functional("PASSED", "a").setCreatedAt(System.currentTimeMillis() + 60_000)));

        Event noRunId = functional("PASSED", "a");
        noRunId.remove(Event.RUN_ID);
        InvalidEventException e = assertThrows(InvalidEventException.class, () -> EventValidator.validateEvent(noRunId));
        // The message names the missing key, so Event.RUN_ID is "@runId".
        assertEquals("event['@runId'] is not present", e.getMessage());
    }
}
