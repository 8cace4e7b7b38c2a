package com.torrotro.overthere;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the remote-file library's file handle: local files only, ordered by path.
 */
public class OverthereFile implements Comparable<OverthereFile> {

    private final String path;

    public OverthereFile(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public InputStream getInputStream() throws IOException {
        return Files.newInputStream(Paths.get(path));
    }

    @Override
    public int compareTo(OverthereFile other) {
        return path.compareTo(other.path);
    }

    @Override
    public String toString() {
        return path;
    }
}
