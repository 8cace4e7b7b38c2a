/*
 * Implemented by types that accept a TestRunHistorian through a setter.
 */
package com.torrotro.xlt.plugin.api.resultparser;

public interface TestRunHistorianAware {
    void setTestRunHistorian(TestRunHistorian testRunHistorian);
}
