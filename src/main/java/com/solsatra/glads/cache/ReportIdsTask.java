/*
 * Reports the ids of usable entries to a sink as a JSON array string. READY or REPORTED entries
 * whose files are gone become INVALID, so a later RemoveEntryTask run removes them. READY entries
 * that get reported become REPORTED.
 */
package com.solsatra.glads.cache;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

final class ReportIdsTask implements ReportAction {

    ReportIdsTask(AdCache cache) {
    }

    @Override
    public final void applyWithSink(AdCache cache, ResultSink sink) {
        // Build JSON array of available IDs
        String json = "[";
        Set entries = cache.entries.entrySet();
        Iterator it = entries.iterator();

        while (it.hasNext()) {
            Map.Entry me = (Map.Entry) it.next();

            // Only READY or REPORTED entries are considered
            CacheEntry entry = (CacheEntry) me.getValue();
            boolean isReady = false;
            if (entry.state == EntryState.READY) {
                isReady = true;
            }
            if (entry.state == EntryState.REPORTED) {
                isReady = true;
            }

            if (isReady == true) {
                // Entries reported before are checked again, so an id whose files disappeared is
                // left out of this and later reports.
                if (((CacheEntry) me.getValue()).isCached() != true) {
                    // No longer cached -> mark for removal
                    ((CacheEntry) me.getValue()).state = EntryState.INVALID;
                } else {
                    // Report entries that need no update
                    boolean canReport = true;
                    // Entries due for an update are left out but keep their state.
                    if (((CacheEntry) me.getValue()).needsUpdate() == true) {
                        canReport = false;
                    }
                    if (canReport == true) {
                        // Each id is added as a quoted string followed by a comma.
                        json = json + '"' + me.getKey() + "\",";
                        if (entry.state == EntryState.READY) {
                            entry.state = EntryState.REPORTED;
                        }
                    }
                }
            }
        }

        // Strip trailing comma, close bracket
        String result;
        // E.g. ids a and b build ["a","b", which loses its last comma here and gets ] appended
        // below; with no id the result is [].
        if (!json.equals("[")) {
            result = json.substring(0, json.length() - 1);
        } else {
            result = json;
        }

        sink.write(result + "]");
    }
}
