/*
 * Runs XLTestServerImpl against a TestResultsServerStub started fresh for each test on a free
 * port. The stub serves one test specification from a JSON file and stores uploads in a temporary
 * folder. The tests cover login with the right and a wrong password, an unreachable server, and
 * reading the specifications and the version. They also cover uploads: a real zip stored byte for
 * byte with its metadata, an empty test run id, and a file that is not a zip.
 */
package com.torrotro.xlt.ci.server;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.torrotro.xlt.ci.server.domain.TestSpecification;
import com.torrotro.xlt.ci.server.stub.TestResultsServerStub;

import hudson.FilePath;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XLTestServerImplTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private TestResultsServerStub stub;
    private Path uploads;
    private String url;
    private XLTestServer server;
    /**
     * Collects what uploadTestRun writes to its logger.
     */
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();

    @Before
    public void startServer() throws IOException {
        Path specifications = folder.newFile("specifications.json").toPath();
        Files.writeString(specifications, "{\"s1\": {\"id\": \"s1\", \"name\": \"Login\"}}");
        uploads = folder.getRoot().toPath().resolve("uploads");
        // Port 0 lets the system choose a free port, which getPort reads back to build the URL.
        stub = new TestResultsServerStub(0, "admin", "secret", specifications, uploads);
        url = "http://localhost:" + stub.getPort();
        server = new XLTestServerImpl(url, "admin", "secret");
    }

    @After
    public void stopServer() {
        stub.stop();
    }

    @Test
    public void connectionIsAcceptedOnlyWithTheRightPassword() {
        server.checkConnection();

        // A wrong password is answered 401, which checked() turns into the "cannot log in"
        // message.
        IllegalStateException refused = assertThrows(IllegalStateException.class, () -> new XLTestServerImpl(url, "admin", "wrong").checkConnection());
        assertTrue(refused.getMessage(), refused.getMessage().contains("cannot log in"));

        // With the stub stopped, the request cannot connect, and the message names the URL.
        stub.stop();
        IllegalStateException unreachable = assertThrows(IllegalStateException.class, () -> server.checkConnection());
        assertTrue(unreachable.getMessage(), unreachable.getMessage().contains(url));
    }

    @Test
    public void specificationsComeBackById() {
        TestSpecification specification = server.getTestSpecifications().get("s1");
        assertEquals("s1", specification.getId());
        assertEquals("Login", specification.getName());
    }

    @Test
    public void versionComesBack() {
        assertEquals(TestResultsServerStub.VERSION, server.getVersion());
    }

    @Test
    public void uploadedZipIsStoredUnderItsTestRunId() throws Exception {
        File zip = folder.newFile("run.zip");
        // A real zip is needed, since the stub lists its entries and answers 400 for anything
        // else.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("results.xml"));
            out.write("<results/>".getBytes(UTF_8));
        }

        // "web" → 2 goes into the metadata as the overwritten capacity groups.
        server.uploadTestRun("run-1", new FilePath(zip), "ci", "nightly", Collections.singletonMap("web", 2), new PrintStream(log, true));

        assertArrayEquals(Files.readAllBytes(zip.toPath()), Files.readAllBytes(uploads.resolve("run-1.zip")));
        // Gson writes compact JSON, so once the stub has decoded the query, the label appears as
        // "label":"nightly" with no spaces.
        assertTrue(Files.readString(uploads.resolve("run-1.json")).contains("\"label\":\"nightly\""));
        // The stub's answer reaches the log through the line uploadTestRun prints after the
        // upload.
        assertTrue(log.toString(), log.toString().contains("answered 200: Stored test run run-1 with entries [results.xml]"));
    }

    @Test
    public void uploadIsRefusedWithoutTestRunIdOrZip() throws IOException {
        File text = folder.newFile("run.txt");
        Files.writeString(text.toPath(), "no zip");
        PrintStream logger = new PrintStream(log, true);

        // Refused before the file is read or anything is sent, so the non-zip content plays no
        // part here.
        assertThrows(IllegalArgumentException.class, () -> server.uploadTestRun("", new FilePath(text), "ci", "nightly", null, logger));
        // The stub answers 400 for the text file, and checked() puts the status and body into the
        // message.
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> server.uploadTestRun("run-2", new FilePath(text), "ci", "nightly", null, logger));
        assertTrue(e.getMessage(), e.getMessage().contains("400: Test run run-2 is not a zip file"));
    }
}
