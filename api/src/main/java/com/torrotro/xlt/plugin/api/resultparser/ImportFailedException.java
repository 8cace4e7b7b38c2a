package com.torrotro.xlt.plugin.api.resultparser;

/**
 * An import that failed on the data it was given.
 */
public class ImportFailedException extends ImportException {

    /**
     * No status can be passed, so this always carries 400 from the parent.
     */
    public ImportFailedException(String message) {
        super(message);
    }
}
