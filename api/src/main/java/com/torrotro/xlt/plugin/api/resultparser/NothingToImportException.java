package com.torrotro.xlt.plugin.api.resultparser;

/**
 * Special case of an {@link ImportException}, thrown when there is nothing to import.
 */
public class NothingToImportException extends ImportException {

    public NothingToImportException(Throwable cause) {
        super(cause);
    }

    public NothingToImportException(String message) {
        super(message);
    }

    /**
     * The only constructor that sets the HTTP status; the others leave it to ImportException.
     */
    public NothingToImportException(String message, int httpStatusCode) {
        super(message, httpStatusCode);
    }

    public NothingToImportException(String message, Throwable cause) {
        super(message, cause);
    }
}
