package com.torrotro.xlt.plugin.api.testrun;

import java.util.Date;

/**
 * Read-only view of one run built from its events; getFinishedTime returns null exactly while
 * isFinished returns false.
 */
public interface TestRun {

    /**
     * @return the unique ID of this test-run.
     */
    public String getId();

    /**
     * @return the name of the test-specification this run belongs to.
     */
    public String getTestSpecificationName();

    /**
     * @return false if the test is still running, true otherwise.
     */
    public boolean isFinished();

    /**
     * @return the time this test was started.
     */
    public Date getStartTime();

    /**
     * @return the time this test was finished. If the test is still running, it returns null
     */
    public Date getFinishedTime();

    /**
     * @return the duration of the test-run.
     */
    public int getDuration();

    /**
     * @return the qualification result of this test run. <code>true</code> means the test-run qualified.
     */
    public boolean getQualificationResult();

    /**
     * @return the failure reason of this test run.
     */
    public String getFailureReason();
}
