package com.torrotro.xlt.ci.server.stub;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Stand-in for the test results server, on this machine only: basic authentication, the test
 * specifications of a JSON file, uploads stored in a folder as zip and metadata, and its version.
 * Usage: TestResultsServerStub port user password specifications.json uploadFolder
 */
public class TestResultsServerStub {

    public static final String VERSION = "1.0-stub";

    private static final String TEST_RUNS = "/api/testruns/";

    private final HttpServer server;

    public TestResultsServerStub(int port, String user, String password, Path specifications, Path uploads) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        BasicAuthenticator authenticator = new BasicAuthenticator("test results") {
            @Override
            public boolean checkCredentials(String givenUser, String givenPassword) {
                return user.equals(givenUser) && password.equals(givenPassword);
            }
        };
        context("/api/connection", authenticator, exchange -> answer(exchange, 200, "connected"));
        context("/api/version", authenticator, exchange -> answer(exchange, 200, "{\"version\": \"" + VERSION + "\"}"));
        context("/api/testspecifications", authenticator, exchange -> answer(exchange, 200, Files.readString(specifications)));
        context(TEST_RUNS, authenticator, exchange -> upload(exchange, uploads));
        server.start();
    }

    private void context(String path, BasicAuthenticator authenticator, HttpHandler handler) {
        server.createContext(path, handler).setAuthenticator(authenticator);
    }

    /**
     * Stores the body as {@code <testRunId>.zip} and the metadata query parameter as
     * {@code <testRunId>.json}, and answers with the zip's entries.
     */
    private static void upload(HttpExchange exchange, Path uploads) throws IOException {
        String testRunId = exchange.getRequestURI().getPath().substring(TEST_RUNS.length());
        Files.createDirectories(uploads);
        Path zip = uploads.resolve(testRunId + ".zip");
        try (InputStream body = exchange.getRequestBody()) {
            Files.copy(body, zip, StandardCopyOption.REPLACE_EXISTING);
        }
        List<String> entries;
        try (ZipFile zipFile = new ZipFile(zip.toFile())) {
            entries = zipFile.stream().map(entry -> entry.getName()).collect(Collectors.toList());
        } catch (ZipException e) {
            Files.delete(zip);
            answer(exchange, 400, "Test run " + testRunId + " is not a zip file: " + e.getMessage());
            return;
        }
        Files.writeString(uploads.resolve(testRunId + ".json"), metadata(exchange.getRequestURI().getRawQuery()));
        answer(exchange, 200, "Stored test run " + testRunId + " with entries " + entries);
    }

    private static String metadata(String rawQuery) {
        for (String parameter : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            if (parameter.startsWith("metadata=")) {
                return URLDecoder.decode(parameter.substring("metadata=".length()), UTF_8);
            }
        }
        return "{}";
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        TestResultsServerStub stub = new TestResultsServerStub(Integer.parseInt(args[0]), args[1], args[2], Paths.get(args[3]), Paths.get(args[4]));
        System.out.println("Test results server stand-in on http://localhost:" + stub.getPort() + ", uploads in " + args[4]);
    }
}
