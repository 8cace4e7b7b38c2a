package com.torrotro.xlt.ci.server.domain;

/**
 * A test specification of the server: its id and its name.
 */
public class TestSpecification {

    private final String id;
    private final String name;

    public TestSpecification(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // Yields "name (id)", for example "Login (s1)".
        return name + " (" + id + ")";
    }
}
