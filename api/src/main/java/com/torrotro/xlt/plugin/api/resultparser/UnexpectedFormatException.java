/*
 * Import failure that records the affected file paths as an immutable list. One constructor takes
 * file objects and keeps their paths; the other takes path strings and can strip a temp directory
 * from them. Both reject a null or empty collection with IllegalArgumentException.
 */
package com.torrotro.xlt.plugin.api.resultparser;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.torrotro.overthere.OverthereFile;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Generic parser failure if the format of the file is invalid.
 */
public class UnexpectedFormatException extends ImportFailedException {

    private final List<String> files;

    public UnexpectedFormatException(String message, Collection<OverthereFile> files) {
        super(message);
        // The check runs only after super(message), because Java requires the super call first.
        if (files == null || files.isEmpty()) {
            throw new IllegalArgumentException("Expecting a list of files");
        }
        this.files = ImmutableList.<String>builder().addAll(files.stream().map(f -> f.getPath()).collect(Collectors.toList())).build();
    }

    public UnexpectedFormatException(String message, Collection<String> files, Optional<String> tempDir) {
        super(message);

        // An absent temp directory must be passed as Optional.empty(); a null Optional throws
        // NullPointerException.
        Preconditions.checkNotNull(tempDir, "Expecting a temp directory value");
        if (files == null || files.isEmpty()) {
            throw new IllegalArgumentException("Expecting a list of files");
        }
        if (tempDir.isPresent()) {
            // Pattern.quote makes the directory match literally, so characters such as dots are
            // not regex wildcards. Only the first occurrence in each path is removed, wherever it
            // sits: with tempDir /tmp/x, the path /tmp/x/a.xml becomes /a.xml.
            final String escapedTempDir = Pattern.quote(tempDir.get());
            this.files = ImmutableList.<String>builder()
                    .addAll(files.stream().map((file) -> file.replaceFirst(escapedTempDir, "")).collect(Collectors.toList()))
                    .build();

        } else {
            // ImmutableList rejects null elements, so a null path throws NullPointerException
            // here.
            this.files = ImmutableList.<String>builder().addAll(files).build();
        }
    }

    public List<String> getFiles() {
        return files;
    }
}
