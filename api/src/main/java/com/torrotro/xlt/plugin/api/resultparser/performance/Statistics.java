package com.torrotro.xlt.plugin.api.resultparser.performance;

import java.util.List;

/**
 * Mean and population standard deviation of response times; both are NaN for an empty list.
 */
public final class Statistics {

    private Statistics() {
    }

    /**
     * A null element throws NullPointerException on unboxing.
     */
    public static double calculateMean(List<Long> values) {
        return values.stream().mapToLong(Long::longValue).average().orElse(Double.NaN);
    }

    /**
     * Divides by n, not n - 1; e.g. [2, 4] has mean 3 and deviation 1.
     */
    public static double calculateStandardDeviation(List<Long> values) {
        final double mean = calculateMean(values);
        return Math.sqrt(values.stream().mapToDouble(v -> (v - mean) * (v - mean)).average().orElse(Double.NaN));
    }
}
