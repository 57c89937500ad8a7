/*
 * Operation that update runs with the cache and a sink for its result.
 */
package com.solsatra.glads.cache;

public interface ReportAction {

    void applyWithSink(AdCache cache, ResultSink sink);
}
