/*
 * Empty marker interface; it declares no methods for implementing types.
 */
package com.torrotro.xlt.plugin.api;

public interface XltException {
}
