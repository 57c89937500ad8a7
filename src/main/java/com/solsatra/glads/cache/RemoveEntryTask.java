package com.solsatra.glads.cache;

import java.util.Iterator;
import java.util.Map;

final class RemoveEntryTask implements RemoveAction {

    RemoveEntryTask(AdCache cache) {
    }

    /**
     * A null or empty id counts one impression for the whole cache; a real id counts one for that
     * entry and persists it. INVALID entries other than id are dropped. Other entries in cases 3
     * and 4 go back to READY or download their available version.
     */
    @Override
    public final void applyWithId(AdCache cache, String id) {
        // If no specific id given, increment impression count
        boolean noId = false;
        if (id != null) {
            if (id.equals("")) {
                noId = true;
            }
        } else {
            noId = true;
        }
        if (noId == true) {
            cache.impressionCount++;
        }

        // Remove INVALID entries other than the given id
        boolean changed = true;
        // Same scheme as in AdCache: one removal per pass, then a rescan, so the map is never
        // modified mid-iteration.
        while (changed) {
            Iterator iter = cache.entries.entrySet().iterator();
            String matchId = "";

            while (iter.hasNext()) {
                Map.Entry mapEntry = (Map.Entry) iter.next();

                // The entry with the given id is kept
                if (!((String) mapEntry.getKey()).equals(id)) {
                    CacheEntry entry = (CacheEntry) mapEntry.getValue();
                    if (entry.state == EntryState.INVALID) {
                        matchId = (String) mapEntry.getKey();
                        break;
                    }
                }
            }

            cache.entries.remove(matchId);
            changed = iter.hasNext();
        }

        // Process remaining entries
        Iterator entryIter = cache.entries.entrySet().iterator();
        while (entryIter.hasNext()) {
            Map.Entry me = (Map.Entry) entryIter.next();

            if (((String) me.getKey()).equals(id)) {
                // Count an impression for the given entry
                ((CacheEntry) me.getValue()).impressionCount++;
                ((CacheEntry) me.getValue()).saveInfo();
            } else {
                // Other entries change according to their state
                int entryState = ((CacheEntry) me.getValue()).state;
                switch (EntryStateSwitch.cases[entryState - 1]) {
                    case 3:
                        // Back to READY
                        ((CacheEntry) me.getValue()).state = EntryState.READY;
                        break;
                    case 4:
                        // Take the available version and download it
                        ((CacheEntry) me.getValue()).requestedVersion = ((CacheEntry) me.getValue()).availableVersion;
                        ((CacheEntry) me.getValue()).queueDownload();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
