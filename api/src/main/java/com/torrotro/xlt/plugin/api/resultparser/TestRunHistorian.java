package com.torrotro.xlt.plugin.api.resultparser;

/**
 * Read-only view of earlier test runs: the latest run's time and a lookup of known keys.
 */
public interface TestRunHistorian {
    /**
     * The time of the latest test run.
     */
    long timeOfLatestTestRun();

    /**
     * Checks whether the key is already known.
     */
    boolean isKnownKey(String key);
}
