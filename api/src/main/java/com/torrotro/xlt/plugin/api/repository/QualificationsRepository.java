/*
 * Looks up a named qualification's latest result as string key-value pairs.
 */
package com.torrotro.xlt.plugin.api.repository;

import java.util.Map;

public interface QualificationsRepository {
    Map<String, String> getLatestQualificationResult(String qualificationName);
}
