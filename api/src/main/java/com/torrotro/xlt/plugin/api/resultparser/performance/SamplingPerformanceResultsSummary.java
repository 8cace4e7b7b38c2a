/*
 * Builds performance statistics one sample at a time and keeps every response time, so mean and
 * standard deviation can be computed when asked. updateWithSample updates the time span, the
 * counters and the Ok and NotOk extremes in place. The overridden getters derive the overall
 * figures from the kept lists, so createPerformanceResultEvent gets freshly computed values on
 * each call.
 */
package com.torrotro.xlt.plugin.api.resultparser.performance;

import java.util.ArrayList;
import java.util.List;

public class SamplingPerformanceResultsSummary extends PerformanceResultsSummary {

    private List<Long> responseTimesOk = new ArrayList<>();
    private List<Long> responseTimesNotOk = new ArrayList<>();

    public void updateWithSample(long timestamp, long elapsed, String sampleResult) {
        if (timestamp < earliestTimestamp) {
            earliestTimestamp = timestamp;
        }

        if (timestamp > latestTimestamp) {
            latestTimestamp = timestamp;
        }


        // Only the exact strings "true" and "false" are classified; any other value, null
        // included, counts toward the total alone, and its elapsed time is left out of every
        // statistic. For example, samples (100, 20, "true"), (50, 40, "false") and (70, 30, "x")
        // give total 3, Ok 1, NotOk 1, duration 50 and mean 30.
        if ("true".equals(sampleResult)) {
            responseTimesOk.add(elapsed);

            if (elapsed < minResponseTimeOk) {
                minResponseTimeOk = elapsed;
            }
            if (elapsed > maxResponseTimeOk) {
                maxResponseTimeOk = elapsed;
            }
            totalNumberOfOkRequests++;
        } else if ("false".equals(sampleResult)) {
            responseTimesNotOk.add(elapsed);

            if (elapsed < minResponseTimeNotOk) {
                minResponseTimeNotOk = elapsed;
            }
            if (elapsed > maxResponseTimeNotOk) {
                maxResponseTimeNotOk = elapsed;
            }
            totalNumberOfNotOkRequests++;
        }
        totalNumberOfRequests++;
    }

    @Override
    public int getDuration() {
        return (int) (latestTimestamp - earliestTimestamp);
    }

    @Override
    protected double getStandardDeviation() {
        return calculateStandardDeviation(getAllResponseTimes());
    }

    @Override
    protected double getStandardDeviationOk() {
        return calculateStandardDeviation(responseTimesOk);
    }

    @Override
    protected double getStandardDeviationNotOk() {
        return calculateStandardDeviation(responseTimesNotOk);
    }

    private double calculateStandardDeviation(List<Long> responseTimes) {
        double sd = Statistics.calculateStandardDeviation(responseTimes);
        // An undefined (NaN) deviation is reported as 0.0.
        return Double.isNaN(sd) ? 0.0 : sd;
    }

    @Override
    protected long getMeanResponseTime() {
        // Empty data gives 0 without calling Statistics; the cast drops any fractional part, so a
        // mean of 12.5 becomes 12.
        return isAllEmpty() ? 0 : (long) Statistics.calculateMean(getAllResponseTimes());
    }

    @Override
    protected long getMeanResponseTimeOk() {
        return responseTimesOk.isEmpty() ? 0 : (long) Statistics.calculateMean(responseTimesOk);
    }

    @Override
    protected long getMeanResponseTimeNotOk() {
        return responseTimesNotOk.isEmpty() ? 0 : (long) Statistics.calculateMean(responseTimesNotOk);
    }

    private boolean isAllEmpty() {
        return responseTimesOk.isEmpty() && responseTimesNotOk.isEmpty();
    }

    private List<Long> getAllResponseTimes() {
        List<Long> responseTimes = new ArrayList<>();
        responseTimes.addAll(responseTimesOk);
        responseTimes.addAll(responseTimesNotOk);
        return responseTimes;
    }

    @Override
    public long getMinResponseTime() {
        // With no samples, both minimums are still Long.MAX_VALUE and both maximums are -1, so the
        // event shows those start values.
        return Math.min(minResponseTimeOk, minResponseTimeNotOk);
    }

    @Override
    protected long getMaxResponseTime() {
        return Math.max(maxResponseTimeOk, maxResponseTimeNotOk);
    }
}
