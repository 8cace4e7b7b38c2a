/*
 * Turns a list of result files into a list of event lists; TestResultParserDriver treats each
 * inner list as one test run.
 */
package com.torrotro.xlt.plugin.api.resultparser;

import com.torrotro.overthere.OverthereFile;
import com.torrotro.xlt.plugin.api.testrun.Event;

import java.util.List;

public interface TestResultParser {
    List<List<Event>> generateEventsFromFiles(List<OverthereFile> files) throws ImportException;
}
