/*
 * A mutable, string-keyed property store for one result or lifecycle record of a test run, backed
 * by a sorted map. Constructors copy the given properties and stamp a creation time unless one is
 * already present. Typed accessors read and write well-known keys and fall back to -1 when a
 * numeric key is absent. The static props helpers turn alternating key/value arguments into sorted
 * maps, and the create factories build typed events from them. Equality, hashing and the string
 * form all derive from the whole property map.
 */
package com.torrotro.xlt.plugin.api.testrun;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used in a TestRun, to store the results of a test. It implements
 * a convenience method for most of the internal xl test keys, but is generally used as a key value store.
 *
 * This class is mutable.
 */
public class Event implements Serializable {

    /**
     * getDuration uses this logger to report a wrongly typed duration before rethrowing.
     */
    public static final Logger LOG = LoggerFactory.getLogger(Event.class);

    /**
     * Keys read and written by the typed accessors below; ID is only read here (getId), never set
     * by this class.
     */
    public static final String ID = "_id";
    public static final String RUN_ID = "@runId";
    public static final String CREATED_AT = "@createdAt";
    public static final String TYPE = "@type";
    public static final String TEST_SPECIFICATION = "@testSpecification";
    public static final String TESTED_AT = "@testedAt";
    public static final String RUN_KEY = "@runKey";
    public static final String TAGS = "@tags";

    public static final String MERGED_EVENTS = "@mergedEvents";

    @Deprecated
    public static final String EXECUTION_STARTED = "executionStarted";
    @Deprecated
    public static final String EXECUTION_FINISHED = "executionFinished";

    /**
     * Values stored under TYPE by the factory methods; isFunctionalResult compares against
     * TYPE_FUNCTIONAL_RESULT.
     */
    public static final String TYPE_IMPORT_STARTED = "importStarted";
    public static final String TYPE_IMPORT_FINISHED = "importFinished";
    public static final String TYPE_FUNCTIONAL_RESULT = "functionalResult";
    public static final String TYPE_PERFORMANCE_RESULT = "performanceResult";
    public static final String TYPE_OTHER = "OTHER";

    public static final String DURATION = "@duration";
    public static final String RESULT = "@result";
    public static final String FIRST_ERROR = "@firstError";

    public static final String HIERARCHY = "@hierarchy";
    public static final String SIZE = "@size";

    @Deprecated
    public static final String SIMULATION_NAME = "simulationName";

    @Deprecated
    public static final String NUMBER_OF_REQUESTS_TOTAL = "numberOfRequests_total";
    @Deprecated
    public static final String NUMBER_OF_REQUESTS_OK = "numberOfRequests_ok";
    @Deprecated
    public static final String NUMBER_OF_REQUESTS_KO = "numberOfRequests_ko";

    @Deprecated
    public static final String MIN_RESPONSE_TIME_TOTAL = "minResponseTime_total";
    @Deprecated
    public static final String MIN_RESPONSE_TIME_OK = "minResponseTime_ok";
    @Deprecated
    public static final String MIN_RESPONSE_TIME_KO = "minResponseTime_ko";

    @Deprecated
    public static final String MAX_RESPONSE_TIME_TOTAL = "maxResponseTime_total";
    @Deprecated
    public static final String MEAN_RESPONSE_TIME_TOTAL = "meanResponseTime_total";
    @Deprecated
    public static final String MAX_RESPONSE_TIME_OK = "maxResponseTime_ok";
    @Deprecated
    public static final String MAX_RESPONSE_TIME_KO = "maxResponseTime_ko";
    @Deprecated
    public static final String MEAN_RESPONSE_TIME_OK = "meanResponseTime_ok";
    @Deprecated
    public static final String MEAN_RESPONSE_TIME_KO = "meanResponseTime_ko";

    @Deprecated
    public static final String STANDARD_DEVIATION_TOTAL = "standardDeviation_total";
    @Deprecated
    public static final String STANDARD_DEVIATION_OK = "standardDeviation_ok";
    @Deprecated
    public static final String STANDARD_DEVIATION_KO = "standardDeviation_ko";

    @Deprecated
    public static final String CHILD_RUN_ID = "childRunId";
    @Deprecated
    public static final String CHILD_FINISHED = "childFinished";
    @Deprecated
    public static final String CHILD_STARTED = "childStarted";

    /**
     * Values meant for setResult and isResult, which compare by exact string equality.
     */
    public static final String RESULT_PASSED = "PASSED";
    public static final String RESULT_FAILED = "FAILED";
    public static final String RESULT_OTHER = "OTHER";

    /**
     * TreeMap keeps keys sorted, so toString lists properties in key order; natural ordering means
     * a null key makes put or putAll throw NullPointerException.
     */
    private final Map<String, Object> properties = new TreeMap<String, Object>();

    /**
     * Entries are copied, so later changes to the caller's map don't reach the event. A CREATED_AT
     * key that is present but null is kept as is, and getCreatedAt then returns -1.
     */
    public Event(Map<String, Object> properties) {
        this.properties.putAll(properties);
        if (!this.properties.containsKey(CREATED_AT)) {
            update(CREATED_AT, System.currentTimeMillis());
        }
    }

    /**
     * The empty map makes the delegated constructor stamp the current time before the type is set.
     */
    public Event(String type) {
        this(new HashMap<String, Object>());
        update(TYPE, type);
    }

    /**
     * The type is written after the copy, so it overrides any TYPE entry in properties.
     */
    public Event(String type, Map<String, Object> properties) {
        this(properties);
        update(TYPE, type);
    }

    /**
     * The source's map, including its creation time, is copied first and then overlaid, so entries
     * in properties win on shared keys; a new timestamp is stamped only if the source no longer
     * holds CREATED_AT.
     */
    public Event(Event event, Map<String, Object> properties) {
        this(event.getProperties());
        this.properties.putAll(properties);
    }

    /**
     * Null when no type is stored; a non-String value throws ClassCastException.
     */
    public String getType() {
        return (String) properties.get(TYPE);
    }

    /**
     * Throws NullPointerException when the event has no type, for example one built from a map
     * without TYPE.
     */
    public boolean isOfType(String type) {
        return getType().equals(type);
    }

    /**
     * Replaces any existing value for the key and returns this so calls can be chained.
     */
    public Event update(String key, Object value) {
        properties.put(key, value);
        return this;
    }

    public Event updateWithProperties(Map<String, Object> otherProperties) {
        properties.putAll(otherProperties);
        return this;
    }

    /**
     * Unchecked cast: a wrong T fails with ClassCastException only where the caller uses the
     * result.
     */
    public <T> T get(String key) {
        return (T) properties.get(key);
    }

    /**
     * A key stored with a null value is treated the same as a missing one and throws.
     */
    public <T> T getRequired(String key) {
        Object value = get(key);
        if (value == null) {
            throw new KeyNotFoundException(this, key);
        }
        return (T) value;
    }

    /**
     * A key mapped to null counts as absent.
     */
    public boolean hasProperty(String key) {
        return properties.get(key) != null;
    }

    /**
     * Read-only live view: later updates show through it, but callers can't modify the map.
     */
    public Map<String, Object> getProperties() {
        return Collections.unmodifiableMap(properties);
    }

    /**
     * The assert only runs with assertions enabled; otherwise an odd trailing key is dropped, e.g.
     * three arguments run the loop once (i=0), and i=2 fails i < 2. Pairs override same-named
     * entries copied from map.
     */
    public static Map<String, Object> props(Map<String, Object> map, Object... keyValues) {
        assert keyValues.length % 2 == 0;
        Map<String, Object> m = new TreeMap<String, Object>(map);
        for (int i = 0; i < keyValues.length - 1; i = i + 2) {
            m.put(keyValues[i].toString(), keyValues[i + 1]);
        }
        return m;
    }

    /**
     * Keys pass through toString, so an Integer key 1 is stored as "1"; a null key throws
     * NullPointerException.
     */
    public static Map<String, Object> props(Object... keyValues) {
        if (keyValues.length % 2 != 0)
            throw new IllegalArgumentException("key value list must have even length. Got (length="
                    + keyValues.length + ") : " + Arrays.asList(keyValues));
        Map<String, Object> m = new TreeMap<String, Object>();
        for (int i = 0; i < keyValues.length - 1; i = i + 2) {
            m.put(keyValues[i].toString(), keyValues[i + 1]);
        }
        return m;
    }

    public String getId() {
        return get(ID);
    }

    public String getTestSpecificationName() {
        return get(TEST_SPECIFICATION);
    }

    public Event setTestSpecificationName(String testSpecificationName) {
        return update(TEST_SPECIFICATION, testSpecificationName);
    }

    /**
     * Without a creation time this yields Date(-1), one millisecond before the epoch.
     */
    public Date getTimestampAsDate() {
        return new Date(getCreatedAt());
    }

    public long getCreatedAt() {
        return getLongFromProperties(CREATED_AT);
    }

    @VisibleForTesting
    public Event setCreatedAt(long timestamp) {
        update(CREATED_AT, timestamp);
        return this;
    }

    public Event setTestedAt(long testedAt) {
        return update(TESTED_AT, testedAt);
    }

    public long getTestedAt() {
        return getLongFromProperties(TESTED_AT);
    }

    /**
     * Stored as an Integer, which is the only type getDuration can read back.
     */
    public Event setDuration(int totalDuration) {
        return update(DURATION, totalDuration);
    }

    /**
     * A Long stored under DURATION, for example from a map supplied at construction, makes the
     * Integer cast throw; the value, its class and all properties are logged before the exception
     * is rethrown.
     */
    public int getDuration() {
        try {
            return getIntFromProperties(DURATION);
        } catch (ClassCastException e) {
            LOG.error("ClassCastException occurred while retrieving duration. Value of 'duration' is : {}. "
                            + "Of type: {}. Event properties: {}, Stacktrace: {}", get(DURATION),
                    get(DURATION).getClass(), getProperties(), e);
            throw e;
        }
    }

    public String getResult() {
        return get(RESULT);
    }

    public Event setResult(String result) {
        return update(RESULT, result);
    }

    public String getFirstError() {
        return get(FIRST_ERROR);
    }

    public Event setFirstError(String firstError) {
        return update(FIRST_ERROR, firstError);
    }

    public long getTotalNumberOfRequests() {
        return getLongFromProperties(NUMBER_OF_REQUESTS_TOTAL);
    }

    public Event setTotalNumberOfRequests(long totalNumberOfRequests) {
        return update(NUMBER_OF_REQUESTS_TOTAL, totalNumberOfRequests);
    }

    public Event setTotalNumberOfOkRequests(long totalNumberOfOkRequests) {
        return update(NUMBER_OF_REQUESTS_OK, totalNumberOfOkRequests);
    }

    public long getTotalNumberOfOkRequests() {
        return getLongFromProperties(NUMBER_OF_REQUESTS_OK);
    }

    public Event setTotalNumberOfNotOkRequests(long totalNumberOfNotOkRequests) {
        return update(NUMBER_OF_REQUESTS_KO, totalNumberOfNotOkRequests);
    }

    public long getTotalNumberOfNotOkRequests() {
        return getLongFromProperties(NUMBER_OF_REQUESTS_KO);
    }

    public Event setMinResponseTime(long minResponseTime) {
        return update(MIN_RESPONSE_TIME_TOTAL, minResponseTime);
    }

    public long getMinResponseTime() {
        return getLongFromProperties(MIN_RESPONSE_TIME_TOTAL);
    }

    public Event setMinResponseTimeOk(long minResponseTimeOk) {
        return update(MIN_RESPONSE_TIME_OK, minResponseTimeOk);
    }

    public long getMinResponseTimeOk() {
        return getLongFromProperties(MIN_RESPONSE_TIME_OK);
    }

    public Event setMinResponseTimeNotOk(long minResponseTimeNotOk) {
        return update(MIN_RESPONSE_TIME_KO, minResponseTimeNotOk);
    }

    public long getMinResponseTimeNotOk() {
        return getLongFromProperties(MIN_RESPONSE_TIME_KO);
    }

    public Event setMaxResponseTime(long maxResponseTime) {
        return update(MAX_RESPONSE_TIME_TOTAL, maxResponseTime);
    }

    public long getMaxResponseTime() {
        return getLongFromProperties(MAX_RESPONSE_TIME_TOTAL);
    }

    public Event setMaxResponseTimeOk(long maxResponseTimeOk) {
        return update(MAX_RESPONSE_TIME_OK, maxResponseTimeOk);
    }

    public long getMaxResponseTimeOk() {
        return getLongFromProperties(MAX_RESPONSE_TIME_OK);
    }

    public Event setMaxResponseTimeNotOk(long maxResponseTimeNotOk) {
        return update(MAX_RESPONSE_TIME_KO, maxResponseTimeNotOk);
    }

    public long getMaxResponseTimeNotOk() {
        return getLongFromProperties(MAX_RESPONSE_TIME_KO);
    }

    public Event setMeanResponseTime(long meanResponseTime) {
        return update(MEAN_RESPONSE_TIME_TOTAL, meanResponseTime);
    }

    public long getMeanResponseTime() {
        return getLongFromProperties(MEAN_RESPONSE_TIME_TOTAL);
    }

    public Event setMeanResponseTimeOk(long meanResponseTimeOk) {
        return update(MEAN_RESPONSE_TIME_OK, meanResponseTimeOk);
    }

    public long getMeanResponseTimeOk() {
        return getLongFromProperties(MEAN_RESPONSE_TIME_OK);
    }

    public Event setMeanResponseTimeNotOk(long meanResponseTimeNotOk) {
        return update(MEAN_RESPONSE_TIME_KO, meanResponseTimeNotOk);
    }

    public long getMeanResponseTimeNotOk() {
        return getLongFromProperties(MEAN_RESPONSE_TIME_KO);
    }

    public double getStandardDeviation() {
        return getDoubleFromProperties(STANDARD_DEVIATION_TOTAL);
    }

    public Event setStandardDeviation(double standardDeviation) {
        return update(STANDARD_DEVIATION_TOTAL, standardDeviation);
    }

    public double getStandardDeviationOk() {
        return getDoubleFromProperties(STANDARD_DEVIATION_OK);
    }

    public Event setStandardDeviationOk(double standardDeviationOk) {
        return update(STANDARD_DEVIATION_OK, standardDeviationOk);
    }

    public double getStandardDeviationNotOk() {
        return getDoubleFromProperties(STANDARD_DEVIATION_KO);
    }

    public Event setStandardDeviationNotOk(double standardDeviationNotOk) {
        return update(STANDARD_DEVIATION_KO, standardDeviationNotOk);
    }

    public Event setSimulationName(String simulationName) {
        return update(SIMULATION_NAME, simulationName);
    }

    public String getSimulationName() {
        return get(SIMULATION_NAME);
    }

    /**
     * Written under a literal key that has no constant and no getter in this class.
     */
    public Event setFailureReason(String message) {
        return update("failureReason", message);
    }

    /**
     * Any non-null value is accepted and converted with toString; a missing run id throws, with
     * the event's contents in the message.
     */
    public String getTestRunId() {
        Object testRunId = get(RUN_ID);
        if (testRunId == null) {
            throw new IllegalArgumentException("Event malformed, no valid runId: " + toString());
        }
        return testRunId.toString();
    }

    /**
     * Null and empty ids are both rejected before anything is stored.
     */
    public Event setTestRunId(String testRunId) {
        if (testRunId == null || testRunId.isEmpty()) {
            throw new IllegalArgumentException("testRunId must be non empty.");
        }
        return update(RUN_ID, testRunId);
    }

    public Event setRunKey(String runKey) {
        if (runKey == null || runKey.isEmpty()) {
            throw new IllegalArgumentException("runKey must be non empty.");
        }
        return update(RUN_KEY, runKey);
    }

    public String getRunKey() {
        return get(RUN_KEY);
    }

    // Accepts Long or Integer values; anything else yields -1
    private long getLongFromProperties(String key) {
        // -1 also covers an absent key, so a stored -1 can't be told apart from a missing value.
        // An Integer is widened, e.g. 250 becomes 250L.
        Object value = get(key);
        if (value != null) {
            if (value instanceof Long) {
                return (Long) value;
            } else if (value instanceof Integer) {
                return ((Integer) value).intValue();
            }
        }
        return -1;
    }

    /**
     * Unlike the long variant, this casts straight to Integer, so a stored Long throws
     * ClassCastException instead of yielding -1.
     */
    private int getIntFromProperties(String key) {
        Integer value = get(key);
        if (value != null) {
            return value.intValue();
        }
        return -1;
    }

    /**
     * Only Double is accepted; a stored Integer or Float throws ClassCastException. Absent gives
     * -1.0.
     */
    private double getDoubleFromProperties(String key) {
        Double value = get(key);
        if (value != null) {
            return value.doubleValue();
        }
        return -1;
    }

    /**
     * The list reference itself is stored and replaces earlier tags, so later changes to the
     * caller's list show up in the event.
     */
    public Event setTags(List<String> tags) {
        updateWithProperties(Collections.singletonMap(TAGS, tags));
        return this;
    }

    /**
     * When tags are absent, a fresh empty list is returned but not stored, so adding to it leaves
     * the event unchanged. When tags are present, the stored list itself is returned.
     */
    public List<String> getTags() {
        List<String> tags = get(TAGS);
        if (tags == null) {
            tags = Lists.newArrayList();
        }
        return tags;
    }

    /**
     * props rejects an odd argument count, so create(type, "k") throws IllegalArgumentException.
     * Properties are applied after the type, so a TYPE or CREATED_AT pair overrides the defaults.
     */
    public static Event create(String type, Object... properties) {
        return new Event(type).updateWithProperties(props(properties));
    }

    public static Event createImportStartedEvent() {
        return create(TYPE_IMPORT_STARTED);
    }

    /**
     * For example, createImportStartedEvent(1000L) stores TESTED_AT = 1000L as a Long, which
     * getTestedAt reads back as 1000.
     */
    public static Event createImportStartedEvent(long testedAt) {
        return create(TYPE_IMPORT_STARTED, TESTED_AT, testedAt);
    }

    public static Event createImportFinishedEvent(int duration) {
        return create(TYPE_IMPORT_FINISHED, DURATION, duration);
    }

    /**
     * Returns a copy, so callers may modify it freely; an absent hierarchy gives an empty list.
     */
    public List<String> getHierarchy() {
        List<String> value = get(Event.HIERARCHY);
        if (value != null) {
            return new ArrayList<String>(value);
        } else {
            return new ArrayList<String>();
        }
    }

    /**
     * Removing CREATED_AT makes getCreatedAt return -1, and a copy made from this event then gets
     * a fresh timestamp.
     */
    public void remove(String key) {
        properties.remove(key);
    }


    /**
     * Private, so callers outside Event can only catch it as RuntimeException; the message embeds
     * the event's toString.
     */
    private static class KeyNotFoundException extends RuntimeException {
        public KeyNotFoundException(Event event, String key) {
            super("key [" + key + "] not found for event " + event);
        }
    }

    /**
     * Same check as isOfType(TYPE_FUNCTIONAL_RESULT), and it throws NullPointerException when no
     * type is set.
     */
    public boolean isFunctionalResult() {
        return getType().equals(TYPE_FUNCTIONAL_RESULT);
    }

    /**
     * Throws NullPointerException when no result has been set.
     */
    public boolean isResult(String result) {
        return getResult().equals(result);
    }

    /**
     * Exact class comparison means an instance of a subclass never equals a plain Event; otherwise
     * all properties must match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Event event = (Event) o;

        return properties.equals(event.properties);
    }

    /**
     * Derived from the same map as equals, so two equal events hash alike; changing a property
     * changes the hash.
     */
    @Override
    public int hashCode() {
        return properties.hashCode();
    }

    @Override
    public String toString() {
        return "Event" + properties.toString();
    }

}
