/*
 * Exception that keeps an offending hierarchy list for callers to read, while the run's event list
 * is passed to the InvalidRunException constructor.
 */
package com.torrotro.xlt.plugin.api.testrun;

import java.util.List;

public class DuplicateHierarchyException extends InvalidRunException {

    private final List<String> hierarchy;

    public DuplicateHierarchyException(List<Event> testRun, List<String> hierarchy) {
        super(testRun);
        this.hierarchy = hierarchy;
    }

    public List<String> getHierarchy() {
        return hierarchy;
    }
}
