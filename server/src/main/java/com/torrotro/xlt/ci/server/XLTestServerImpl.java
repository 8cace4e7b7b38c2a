/*
 * Client for the test results server. Every request goes through request(), which adds the basic
 * authentication header built once in the constructor. Every answer goes through checked(), which
 * turns 401 and any status other than 200 into IllegalStateException. The GET calls wrap
 * connection and interruption failures the same way, while uploadTestRun lets IOException and
 * InterruptedException through. Gson parses the version and the test specifications and writes the
 * upload metadata.
 */
package com.torrotro.xlt.ci.server;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torrotro.xlt.ci.server.domain.TestSpecification;

import hudson.FilePath;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Talks HTTP to the test results server at the given URL, logging in with basic authentication.
 * Failures of the calls without checked exceptions are thrown as {@link IllegalStateException}.
 */
public class XLTestServerImpl implements XLTestServer {

    private static final Gson GSON = new Gson();

    private final HttpClient client = HttpClient.newHttpClient();
    private final String url;
    private final String user;
    /**
     * "Basic " plus the Base64 of "user:password" in UTF-8, sent with every request.
     */
    private final String authorization;

    public XLTestServerImpl(String url, String user, String password) {
        this.url = Preconditions.checkNotNull(url);
        this.user = user;
        this.authorization = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(UTF_8));
    }

    @Override
    public void checkConnection() {
        get("/api/connection");
    }

    @Override
    public Map<String, TestSpecification> getTestSpecifications() {
        // The answer is a JSON object keyed by id; for example, {"s1": {"id": "s1", "name":
        // "Login"}} gives a map with the key "s1".
        return GSON.fromJson(get("/api/testspecifications"), new TypeToken<Map<String, TestSpecification>>() {}.getType());
    }

    @Override
    public void uploadTestRun(String testRunId, FilePath zipFile, String user, String label, Map<String, Object> overwrittenCapacityGroups, PrintStream logger) throws InterruptedException, IOException {
        // Checked first, so an empty id fails before the zip is read or anything is sent.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(testRunId), "testRunId must be non empty.");
        Map<String, Object> metadata = new HashMap<>();
        metadata.put("user", user);
        metadata.put("label", label);
        // The method's user parameter goes into the metadata, not the login user.
        metadata.put("overwrittenCapacityGroups", overwrittenCapacityGroups);
        String json = GSON.toJson(metadata);
        byte[] zip;
        try (InputStream in = zipFile.read()) {
            // The whole zip is held in memory so that it can be sent as one byte array.
            zip = in.readAllBytes();
        }
        logger.println("Uploading " + zipFile.getRemote() + " (" + zip.length + " bytes) to " + url + " as test run " + testRunId + " with " + json);
        // The metadata JSON travels in the query, form-encoded, while the zip is the body; the
        // test run id is appended to the path as given.
        HttpResponse<String> response = client.send(request("/api/testruns/" + testRunId + "?metadata=" + URLEncoder.encode(json, UTF_8))
                .POST(HttpRequest.BodyPublishers.ofByteArray(zip)).build(), HttpResponse.BodyHandlers.ofString());
        // Logged before the status check, so the server's answer is on record even when checked()
        // throws.
        logger.println("The server answered " + response.statusCode() + ": " + response.body());
        checked(response);
    }

    @Override
    public Object getVersion() {
        // Reads the string field "version" of a JSON object such as {"version": "1.0"}.
        return GSON.fromJson(get("/api/version"), JsonObject.class).get("version").getAsString();
    }

    private HttpRequest.Builder request(String path) {
        return HttpRequest.newBuilder(URI.create(url + path)).header("Authorization", authorization);
    }

    private String get(String path) {
        try {
            return checked(client.send(request(path).GET().build(), HttpResponse.BodyHandlers.ofString()));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot connect to " + url + ": " + e, e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching InterruptedException cleared.
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while connecting to " + url, e);
        }
    }

    private String checked(HttpResponse<String> response) {
        // 401 gets its own message naming the login user, who may differ from the user passed to
        // uploadTestRun.
        if (response.statusCode() == 401) {
            throw new IllegalStateException("User " + user + " cannot log in to " + url + " with this password");
        }
        // Any other status but 200, including other 2xx codes, fails with the request URI, the
        // status and the body.
        if (response.statusCode() != 200) {
            throw new IllegalStateException(response.request().uri() + " answered " + response.statusCode() + ": " + response.body());
        }
        return response.body();
    }
}
