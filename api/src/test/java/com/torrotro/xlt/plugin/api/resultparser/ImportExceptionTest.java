/*
 * Checks that import exceptions keep the HTTP status they were built with, 400 when none is given,
 * and how UnexpectedFormatException reports and checks its list of files.
 */
package com.torrotro.xlt.plugin.api.resultparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.Collections;
import java.util.Optional;

import org.junit.Test;

public class ImportExceptionTest {

    @Test
    public void carriesItsHttpStatus() {
        // 422 comes from IncompleteTestDataException itself; no status is passed in.
        assertEquals(422, new IncompleteTestDataException("half a run").getHttpStatusCode());
        assertEquals(404, new NothingToImportException("no files", 404).getHttpStatusCode());
        assertEquals(400, new NothingToImportException("no files").getHttpStatusCode());
    }

    @Test
    public void unexpectedFormatNamesTheFilesWithoutTheTempDirectory() {
        UnexpectedFormatException e = new UnexpectedFormatException("bad", Arrays.asList("/tmp/x/a.xml", "/tmp/x/b/tmp/x.xml"), Optional.of("/tmp/x"));
        // Only the leading "/tmp/x" is cut: the second path keeps the "/tmp/x" that sits inside
        // it.
        assertEquals(Arrays.asList("/a.xml", "/b/tmp/x.xml"), e.getFiles());

        assertThrows(IllegalArgumentException.class, () -> new UnexpectedFormatException("bad", Collections.emptyList()));
    }
}
