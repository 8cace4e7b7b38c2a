/*
 * Holds aggregate request statistics for one performance run and turns them into a
 * performanceResult Event. Callers can fill the fields through the setters with precomputed
 * values. A subclass can instead update the protected fields directly and override the protected
 * getters to compute figures on demand. createPerformanceResultEvent reads the overall min, max,
 * mean and deviation, and the Ok and NotOk means and deviations, through those getters, but it
 * reads the Ok and NotOk min and max straight from the fields.
 */
package com.torrotro.xlt.plugin.api.resultparser.performance;

import com.torrotro.xlt.plugin.api.testrun.Event;

import java.util.HashMap;
import java.util.Map;

public class PerformanceResultsSummary {

    /**
     * Request counts start at zero and are each set independently of the others.
     */
    protected long totalNumberOfRequests = 0;
    protected long totalNumberOfOkRequests = 0;
    protected long totalNumberOfNotOkRequests = 0;

    /**
     * Start values for min/max tracking: earliest begins at Long.MAX_VALUE so any smaller
     * timestamp replaces it, and latest begins at 0 so any positive one does.
     */
    protected long earliestTimestamp = Long.MAX_VALUE;
    protected long latestTimestamp = 0L;

    /**
     * Minimums start at Long.MAX_VALUE; if no value is ever recorded, the event reports that start
     * value as it is.
     */
    protected long minResponseTime = Long.MAX_VALUE;
    protected long minResponseTimeOk = Long.MAX_VALUE;
    protected long minResponseTimeNotOk = Long.MAX_VALUE;

    /**
     * Maximums start at -1, and that value stays in the event when no response time is recorded.
     */
    protected long maxResponseTime = -1;
    protected long maxResponseTimeOk = -1;
    protected long maxResponseTimeNotOk = -1;

    /**
     * Means default to -1 here, unlike the 0 that the sampling subclass reports for empty data.
     */
    private long meanResponseTime = -1;
    private long meanResponseTimeOk = -1;
    private long meanResponseTimeNotOk = -1;

    private double standardDeviation = 0.0;
    private double standardDeviationOk = 0.0;
    private double standardDeviationNotOk = 0.0;

    /**
     * Extra key-value pairs added to the event after all the fixed statistics.
     */
    private Map<String, Object> otherProperties = new HashMap<>();

    /**
     * Narrowing to int keeps only the low 32 bits of the long difference, so the result is exact
     * only while the span fits in an int.
     */
    public int getDuration() {
        return (int) (latestTimestamp - earliestTimestamp);
    }

    /**
     * Builds a new Event on each call by chaining its setters, and applies otherProperties last,
     * after every statistic.
     */
    public Event createPerformanceResultEvent() {
        return new Event("performanceResult")
                .setTotalNumberOfRequests(totalNumberOfRequests)
                .setTotalNumberOfOkRequests(totalNumberOfOkRequests)
                .setTotalNumberOfNotOkRequests(totalNumberOfNotOkRequests)
                .setMinResponseTime(getMinResponseTime())
                .setMinResponseTimeOk(minResponseTimeOk)
                .setMinResponseTimeNotOk(minResponseTimeNotOk)
                .setMaxResponseTime(getMaxResponseTime())
                .setMaxResponseTimeOk(maxResponseTimeOk)
                .setMaxResponseTimeNotOk(maxResponseTimeNotOk)
                .setMeanResponseTime(getMeanResponseTime())
                .setMeanResponseTimeOk(getMeanResponseTimeOk())
                .setMeanResponseTimeNotOk(getMeanResponseTimeNotOk())
                .setStandardDeviation(getStandardDeviation())
                .setStandardDeviationOk(getStandardDeviationOk())
                .setStandardDeviationNotOk(getStandardDeviationNotOk())
                .updateWithProperties(otherProperties);
    }

    protected long getMaxResponseTime() { return maxResponseTime; }

    protected double getStandardDeviation() {
        return standardDeviation;
    }

    protected double getStandardDeviationOk() {
        return standardDeviationOk;
    }

    protected double getStandardDeviationNotOk() {
        return standardDeviationNotOk;
    }

    protected long getMeanResponseTime() {
        return meanResponseTime;
    }

    protected long getMeanResponseTimeOk() {
        return meanResponseTimeOk;
    }

    protected long getMeanResponseTimeNotOk() {
        return meanResponseTimeNotOk;
    }

    public void setTotalNumberOfRequests(long totalNumberOfRequests) {
        this.totalNumberOfRequests = totalNumberOfRequests;
    }

    public void setTotalNumberOfOkRequests(long totalNumberOfOkRequests) {
        this.totalNumberOfOkRequests = totalNumberOfOkRequests;
    }

    public void setTotalNumberOfNotOkRequests(long totalNumberOfNotOkRequests) {
        this.totalNumberOfNotOkRequests = totalNumberOfNotOkRequests;
    }

    public void setEarliestTimestamp(long earliestTimestamp) {
        this.earliestTimestamp = earliestTimestamp;
    }

    public void setLatestTimestamp(long latestTimestamp) {
        this.latestTimestamp = latestTimestamp;
    }

    public void setMinResponseTimeOk(long minResponseTimeOk) {
        this.minResponseTimeOk = minResponseTimeOk;
    }

    public void setMinResponseTimeNotOk(long minResponseTimeNotOk) {
        this.minResponseTimeNotOk = minResponseTimeNotOk;
    }

    public void setMaxResponseTimeOk(long maxResponseTimeOk) {
        this.maxResponseTimeOk = maxResponseTimeOk;
    }

    public void setMaxResponseTimeNotOk(long maxResponseTimeNotOk) {
        this.maxResponseTimeNotOk = maxResponseTimeNotOk;
    }

    /**
     * The overall min and max and all the mean and deviation setters reach the event only through
     * the getters; a subclass that overrides those getters, as the sampling one does, makes the
     * event ignore these stored values.
     */
    public void setMeanResponseTime(long meanResponseTime) {
        this.meanResponseTime = meanResponseTime;
    }

    public void setMeanResponseTimeOk(long meanResponseTimeOk) {
        this.meanResponseTimeOk = meanResponseTimeOk;
    }

    public void setMeanResponseTimeNotOk(long meanResponseTimeNotOk) {
        this.meanResponseTimeNotOk = meanResponseTimeNotOk;
    }

    public void setStandardDeviation(double standardDeviation) {
        this.standardDeviation = standardDeviation;
    }

    public void setStandardDeviationOk(double standardDeviationOk) {
        this.standardDeviationOk = standardDeviationOk;
    }

    public void setStandardDeviationNotOk(double standardDeviationNotOk) {
        this.standardDeviationNotOk = standardDeviationNotOk;
    }

    public void setMinResponseTime(long minResponseTime) {
        this.minResponseTime = minResponseTime;
    }

    public void setMaxResponseTime(long maxResponseTime) {
        this.maxResponseTime = maxResponseTime;
    }

    public long getMinResponseTime() {
        return minResponseTime;
    }

    /**
     * Stores the given map itself, so changes made to it later show up in events built afterwards.
     */
    public void setOtherProperties(Map<String, Object> otherProperties) {
        this.otherProperties = otherProperties;
    }
}
