package com.torrotro.xlt.examples;

import com.torrotro.xlt.ci.server.XLTestServer;
import com.torrotro.xlt.ci.server.XLTestServerImpl;

import hudson.FilePath;

import java.io.File;
import java.util.Collections;
import java.util.UUID;

/**
 * Checks the connection to a test results server, prints its version and test specifications,
 * and uploads a zip when one is given.
 * Usage: ServerClientExample url user password [zipFile [testRunId]]
 */
public class ServerClientExample {

    public static void main(String[] args) throws Exception {
        XLTestServer server = new XLTestServerImpl(args[0], args[1], args[2]);
        try {
            // Refused logins and unreachable servers both come back as IllegalStateException and
            // end with exit code 1.
            server.checkConnection();
        } catch (IllegalStateException e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }
        System.out.println("Server version: " + server.getVersion());
        server.getTestSpecifications().values().forEach(specification -> System.out.println("Test specification: " + specification));
        if (args.length > 3) {
            // Without a given id a random UUID is used, since the upload needs a non-empty one.
            String testRunId = args.length > 4 ? args[4] : UUID.randomUUID().toString();
            // The login user is also sent as the upload's user.
            server.uploadTestRun(testRunId, new FilePath(new File(args[3])), args[1], "example", Collections.emptyMap(), System.out);
        }
    }
}
