/*
 * Import failure that passes the fixed HTTP status code 422 to ImportException.
 */
package com.torrotro.xlt.plugin.api.resultparser;

public class IncompleteTestDataException extends ImportException {
    public IncompleteTestDataException(final String message) {
        super(message, 422);
    }
}
