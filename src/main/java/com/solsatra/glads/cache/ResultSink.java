/*
 * Receives the JSON id list built by ReportIdsTask.
 */
package com.solsatra.glads.cache;

public interface ResultSink {

    void write(String result);
}
