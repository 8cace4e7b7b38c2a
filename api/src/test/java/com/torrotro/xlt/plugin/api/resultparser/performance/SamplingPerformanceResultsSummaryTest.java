/*
 * Feeds eight ok samples, two not-ok samples and one with success "unknown" into a summary, then
 * checks every figure of the resulting performance event and the duration.
 */
package com.torrotro.xlt.plugin.api.resultparser.performance;

import static org.junit.Assert.assertEquals;

import com.torrotro.xlt.plugin.api.testrun.Event;

import org.junit.Test;

public class SamplingPerformanceResultsSummaryTest {

    @Test
    public void summarisesOkAndNotOkSamples() {
        SamplingPerformanceResultsSummary summary = new SamplingPerformanceResultsSummary();
        long[] ok = {2, 4, 4, 4, 5, 5, 7, 9};
        for (int i = 0; i < ok.length; i++) {
            summary.updateWithSample(1000 + i, ok[i], "true");
        }
        summary.updateWithSample(900, 30, "false");
        summary.updateWithSample(950, 10, "false");
        // "unknown" counts among the 11 requests, but its elapsed 1 does not: the minimum stays 2
        // and the total figures come from the ten other samples.
        summary.updateWithSample(2000, 1, "unknown");

        Event event = summary.createPerformanceResultEvent();

        assertEquals(11, event.getTotalNumberOfRequests());
        assertEquals(8, event.getTotalNumberOfOkRequests());
        assertEquals(2, event.getTotalNumberOfNotOkRequests());
        assertEquals(2, event.getMinResponseTime());
        assertEquals(2, event.getMinResponseTimeOk());
        assertEquals(10, event.getMinResponseTimeNotOk());
        assertEquals(30, event.getMaxResponseTime());
        assertEquals(9, event.getMaxResponseTimeOk());
        assertEquals(30, event.getMaxResponseTimeNotOk());
        // (2+4+4+4+5+5+7+9+30+10)/10 = 80/10 = 8; the ok mean is 40/8 = 5 and the not-ok mean is
        // 40/2 = 20.
        assertEquals(8, event.getMeanResponseTime());
        assertEquals(5, event.getMeanResponseTimeOk());
        assertEquals(20, event.getMeanResponseTimeNotOk());
        // Squared distances of the ok samples from 5 sum to 32, 32/8 = 4, root 2; both not-ok
        // samples lie 10 from 20.
        assertEquals(2.0, event.getStandardDeviationOk(), 1e-9);
        assertEquals(10.0, event.getStandardDeviationNotOk(), 1e-9);
        // Squared distances of the ten samples from 8 sum to 592, and 592/10 = 59.2.
        assertEquals(Math.sqrt(59.2), event.getStandardDeviation(), 1e-9);
        // Latest timestamp 2000 minus earliest 900; the not-ok samples come before the ok ones.
        assertEquals(1100, summary.getDuration());
    }
}
