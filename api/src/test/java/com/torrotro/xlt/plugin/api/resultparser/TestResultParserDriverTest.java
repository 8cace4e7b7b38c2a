/*
 * Runs a one-off parser through TestResultParserDriver over two files and checks what the driver
 * adds to each run. It fills in the specification name only where the parser left it empty, gives
 * all events of a run one run id, and leaves a SIZE on the finished event.
 */
package com.torrotro.xlt.plugin.api.resultparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.torrotro.overthere.OverthereFile;
import com.torrotro.xlt.plugin.api.testrun.Event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

public class TestResultParserDriverTest {

    @Test
    public void givesEachRunItsOwnIdSpecificationAndSize() throws ImportException {
        TestResultParser parser = files -> {
            List<List<Event>> runs = new ArrayList<>();
            for (OverthereFile file : files) {
                // Only file "a" names its own specification, so run 0 shows that a parser's name
                // is kept and run 1 shows that an empty one is replaced by "given".
                Event started = Event.createImportStartedEvent(1L).setTestSpecificationName(file.getPath().equals("a") ? "own" : "");
                runs.add(new ArrayList<>(Arrays.asList(started, Event.create(Event.TYPE_OTHER), Event.createImportFinishedEvent(3))));
            }
            return runs;
        };

        // The TreeSet orders files by path, so "a" becomes run 0 although "b" is listed first.
        List<List<Event>> runs = new TestResultParserDriver(parser).run(new TreeSet<>(Arrays.asList(new OverthereFile("b"), new OverthereFile("a"))), "given");

        assertEquals(2, runs.size());
        assertEquals("own", runs.get(0).get(0).getTestSpecificationName());
        assertEquals("given", runs.get(1).get(0).getTestSpecificationName());
        assertEquals(runs.get(0).get(0).getTestRunId(), runs.get(0).get(2).getTestRunId());
        assertNotEquals(runs.get(0).get(0).getTestRunId(), runs.get(1).get(0).getTestRunId());
        // The finished event of the second run carries SIZE 3, matching the three events the
        // parser put in that run.
        assertEquals(Integer.valueOf(3), runs.get(1).get(2).get(Event.SIZE));
    }
}
