package com.torrotro.xlt.plugin.api.resultparser;

import com.torrotro.xlt.plugin.api.XltException;

/**
 * A failed import, with the HTTP status to answer it with: 400 (bad request) unless a constructor
 * sets another.
 */
public class ImportException extends Exception implements XltException {

    private static final int BAD_REQUEST = 400;

    private final int httpStatusCode;

    /**
     * Throwable takes the message from the cause's toString here, so getMessage is null only when
     * the cause is null.
     */
    public ImportException(Throwable cause) {
        super(cause);
        this.httpStatusCode = BAD_REQUEST;
    }

    public ImportException(String message) {
        this(message, BAD_REQUEST);
    }

    /**
     * The status is stored as given, without a range check.
     */
    public ImportException(String message, int httpStatusCode) {
        super(message);
        this.httpStatusCode = httpStatusCode;
    }

    public ImportException(String message, Throwable cause) {
        super(message, cause);
        this.httpStatusCode = BAD_REQUEST;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }
}
