/*
 * Defines the operations a client of a test server must offer: checking the connection, listing
 * test specifications by key, uploading a zipped test run, and reporting the server version.
 */
package com.torrotro.xlt.ci.server;

import com.torrotro.xlt.ci.server.domain.TestSpecification;

import hudson.FilePath;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Map;

public interface XLTestServer {

    void checkConnection();

    Map<String, TestSpecification> getTestSpecifications();

    /**
     * Both interruption and I/O failure are passed to the caller, and the progress of the upload
     * is written to the supplied logger.
     */
    void uploadTestRun(String testRunId, FilePath zipFile, String user, String label, Map<String, Object> overwrittenCapacityGroups, PrintStream logger) throws InterruptedException, IOException;

    Object getVersion();

}
