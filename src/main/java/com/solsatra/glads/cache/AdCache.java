/*
 * Keeps one on-disk cache of ad entries for a single ad type in step with a list of cached ids
 * sent by a server. Callers drive it by calling update repeatedly; the public methods only enqueue
 * tasks into taskQueue, and update drains them before acting on state. While state is IDLE no
 * cycle starts. In FETCHING, update polls the cache-ids download and retries it; applyServerConfig
 * then reconciles entries, and saveIndex persists them and sets STOPPED. In STOPPED each update
 * runs processEntries, and a new cycle is queued once refreshIntervalMs has passed or
 * refreshImpressions impressions were counted.
 */
package com.solsatra.glads.cache;

import com.solsatra.android.wrapper.AppContextProvider;
import com.solsatra.glads.AdType;
import com.solsatra.glads.GLAdsManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AdCache {
    // ---- Constantes de clase ----

    private static String bannerDir = "glads/caches/banners";
    private static String fullscreenDir = "glads/caches/fullscreenads";

    /**
     * Extra attempts after a failed cache-ids fetch; with 3, a cycle makes at most four requests
     * before giving up.
     */
    private static int maxRetries = 3;
    /**
     * Seconds between fetch cycles until the server sends refresh_time; 600 gives
     * refreshIntervalMs 600000.
     */
    private static int defaultRefreshSeconds = 600;
    /**
     * Entries downloading at once until max_downloading_assets overrides it.
     */
    private static int defaultMaxDownloading = 1;
    /**
     * Request timeout in seconds, used for both connect and read, until the server's timeout
     * overrides it.
     */
    private static int defaultTimeoutSeconds = 20;

    // ---- Instance-level fields ----

    private int adType;
    private AdCacheIO storage;
    private String baseUrl;
    private String cacheDir;
    /**
     * Milliseconds; update compares it with the time since lastFetchTime.
     */
    private long refreshIntervalMs;
    private int maxDownloading;
    private int timeoutSeconds;
    /**
     * Impression threshold for an early refresh; 0 turns the impression trigger off.
     */
    private int refreshImpressions;
    private int retryCount;
    /**
     * Set by start; the refresh interval is measured from this time.
     */
    private long lastFetchTime;
    /**
     * Filled by enqueue from any thread and drained only inside update.
     */
    private TaskQueue taskQueue = new TaskQueue();

    /**
     * Starts IDLE, so start and the refresh trigger in update do nothing until a task such as
     * RestartTask moves it out of IDLE.
     */
    CacheState state = CacheState.IDLE;
    Map entries; // Map<String, CacheEntry>
    Download download = null;
    /**
     * Impressions since the last start; RemoveEntryTask raises it when called without an id, and
     * update queues a cycle once it reaches refreshImpressions.
     */
    int impressionCount;

    AdCache(int type, AdCacheIO adCacheIO, String url) {
        adType = type;
        storage = adCacheIO;
        baseUrl = url;

        // An empty base is left as is; otherwise a slash is appended so the query string added in
        // startDownload follows a path separator, e.g. a base ending in api becomes api/.
        if (baseUrl.length() != 0) {
            if (!baseUrl.endsWith("/")) {
                baseUrl = baseUrl + "/";
            }
        }

        cacheDir = (adType == AdType.BANNER) ? bannerDir : fullscreenDir;

        refreshIntervalMs = (long) defaultRefreshSeconds * 1000;
        maxDownloading = defaultMaxDownloading;
        timeoutSeconds = defaultTimeoutSeconds;
        refreshImpressions = 0;

        entries = new HashMap();
    }

    // ---- Analytics ----

    static void reportEvent(int adType, int eventId, int value) {
        // Sent only when tracking is on, with the value first and the event id second; any
        // exception from the tracking layer is swallowed here.
        if (GLAdsManager.trackingEnabled) {
            int eventType = (adType == AdType.BANNER) ? 222353 : 222353;
            Object[] values = new Object[]{Integer.valueOf(value), Integer.valueOf(eventId)};
            try {
                if (com.solsatra.android2d.tracking.TrackingManager.getInstance() != null) {
                    com.solsatra.android2d.tracking.TrackingManager.sendEvent(eventType, values);
                }
            } catch (Exception e) {
            }
        }
    }

    // ---- Server config parsing ----

    private static boolean isWithinDir(String baseDir, String id) {
        // Both paths are resolved canonically so ".." segments are followed; an id counts as
        // inside only if its path starts with the base plus a separator, so "../x", "." and "" all
        // fail, as does a path that cannot be resolved.
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(baseDir, id).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Applies the reply to the cache-ids request. An empty reply, an unparsable one, one without
     * cached_ids or action "exit" stops the cycle without touching entries. Otherwise each
     * optional field overrides its setting only when present as an int, entries are reconciled
     * with cached_ids and the index is saved.
     */
    private void applyServerConfig(String rawResponse) {
        // STOPPED hands control to processEntries on the next update; the index is not saved on
        // this path.
        if (rawResponse.equals("")) {
            state = CacheState.STOPPED;
            return;
        }

        // json stays null on a parse error, which sends control to the failure report at the end.
        JSONObject json = null;
        try {
            json = new JSONObject(rawResponse);
        } catch (JSONException e) {
        }

        if (json != null) {
            // Check action first
            try {
                // A missing action key throws and is ignored, so only an explicit "exit" ends the
                // cycle here, reporting event 222355 with count 0.
                if (json.getString("action").equals("exit")) {
                    state = CacheState.STOPPED;
                    reportEvent(adType, 222355, 0);
                    return;
                }
            } catch (JSONException e) {
            }

            // Parse config fields
            try {
                // Each setting is read on its own, so a missing or non-int field leaves only that
                // setting unchanged; e.g. refresh_time 300 gives 300000 ms.
                refreshIntervalMs = (long) (json.getInt("refresh_time")) * 1000;
            } catch (JSONException e) {
            }

            try {
                maxDownloading = json.getInt("max_downloading_assets");
            } catch (JSONException e) {
            }

            try {
                timeoutSeconds = json.getInt("timeout");
            } catch (JSONException e) {
            }

            try {
                refreshImpressions = json.getInt("refresh_impressions");
            } catch (JSONException e) {
            }

            // Parse cached_ids
            JSONObject cachedIds = new JSONObject();
            try {
                cachedIds = json.getJSONObject("cached_ids");
            } catch (JSONException e) {
                state = CacheState.STOPPED;
                reportEvent(adType, 223079, 0);
                return;
            }

            // names() can be null for an empty object, which the check below treats as no ids, so
            // every existing entry is then tested against an empty map.
            JSONArray keys = cachedIds.names();

            Map idMap = new HashMap();
            String entriesDir = AdCacheIO.getRootPath() + '/' + cacheDir;
            if (keys != null) {
                for (int i = 0; i < keys.length(); i++) {
                    try {
                        String key = keys.getString(i);
                        // Ids whose folder would lie outside the entries directory are dropped
                        // before they can become entry paths.
                        if (!isWithinDir(entriesDir, key)) {
                            continue;
                        }
                        idMap.put(key, cachedIds.getString(key));
                    } catch (JSONException e) {
                    }
                }
            }

            // Clean stale entries
            boolean changed = true;
            // Entries cannot be removed while the iterator runs, so each pass breaks out at one
            // stale entry, removes it, and the next pass takes a fresh iterator; passes repeat
            // while the scan stopped before the end of the map.
            while (changed) {
                Iterator iter = entries.entrySet().iterator();
                String entryId = "";
                while (iter.hasNext()) {
                    Map.Entry mapEntry = (Map.Entry) iter.next();
                    if (((CacheEntry) mapEntry.getValue()).isStale(idMap) == true) {
                        entryId = (String) mapEntry.getKey();
                        break;
                    }
                }
                entries.remove(entryId);
                changed = iter.hasNext();
            }

            // Add new entries
            Set idEntries = idMap.entrySet();
            Iterator idIter = idEntries.iterator();
            while (idIter.hasNext()) {
                Map.Entry idEntry = (Map.Entry) idIter.next();
                String key = (String) idEntry.getKey();
                String value = (String) idEntry.getValue();
                // An id already in entries keeps its existing object and state; only unknown ids
                // get a new entry.
                if (!entries.containsKey(key)) {
                    CacheEntry newEntry = new CacheEntry(
                                              adType, AdCacheIO.getRootPath() + '/' + cacheDir,
                                              key, value, storage,
                                              baseUrl, timeoutSeconds);
                    entries.put(key, newEntry);
                }
            }

            // Reports the number of accepted ids, counted after the directory filter.
            reportEvent(adType, 222355, idMap.size());
            // saveIndex also sets state to STOPPED, which lets update move on to processEntries.
            saveIndex();
            return;
        }

        // JSON parse failed
        state = CacheState.STOPPED;
        reportEvent(adType, 223079, 0);
    }

    // ---- Download management ----

    private void startDownload() {
        // Replacing the old download makes a retry a fresh request; the new Download is launched
        // only by update calling its start.
        download = null;
        state = CacheState.FETCHING;

        // E.g. a banner cache requests the base followed by ?ad=banner&op=get_cache_ids, with the
        // offline payload sent as the POST body when it is not empty.
        String url = baseUrl + "?ad=" + ((adType == AdType.BANNER) ? "banner" : "fullscreen")
                      + "&op=" + "get_cache_ids";

        String payload = GLAdsManager.buildOfflinePayload();
        download = new Download(url, payload, timeoutSeconds);
    }

    // ---- Public lifecycle methods ----

    final void start() {
        // Resets the retry and impression counters and measures the next interval from now;
        // RestartTask sets STOPPED first to get past the IDLE check.
        if (state != CacheState.IDLE) {
            lastFetchTime = AdCacheIO.currentTime();
            retryCount = 0;
            impressionCount = 0;
            startDownload();
            reportEvent(adType, 222354, 0);
        }
    }

    // ---- Index persistence ----

    private void saveIndex() {
        String baseDir = AdCacheIO.getRootPath() + '/' + cacheDir;
        AdCacheIO.createDirectory(baseDir);
        AppContextProvider.prepareDirectory(AdCacheIO.getRootPath() + '/' + cacheDir);

        // Collect keys into Vector for AdCacheIO.saveIds()
        Vector keys = new Vector();
        Set allEntries = entries.entrySet();
        Iterator it = allEntries.iterator();
        while (it.hasNext()) {
            Map.Entry mapEntry = (Map.Entry) it.next();
            String key = (String) mapEntry.getKey();
            keys.add(key);
        }
        // The id list is written before per-entry metadata is loaded, so it lists every reconciled
        // entry, including those not yet downloaded.
        AdCacheIO.saveIds(baseDir, keys);

        it = allEntries.iterator();
        while (it.hasNext()) {
            Map.Entry mapEntry = (Map.Entry) it.next();
            CacheEntry entry = (CacheEntry) mapEntry.getValue();

            // Restore entry metadata from its __info file
            String infoPath = entry.dir + '/' + entry.id + "/__info";
            // The __info file holds four space-separated numbers: refreshTime, refreshImpressions,
            // lastUpdate, impressionCount. A parse error is printed and fields parsed before it
            // keep their new values; a missing or empty file leaves the entry untouched.
            String infoData = AdCacheIO.readFile(infoPath);

            if (infoData != null) {
                if (!infoData.equals("")) {
                    String[] parts = infoData.split(" ");
                    try {
                        entry.refreshTime = Long.parseLong(parts[0]);
                        entry.refreshImpressions = Integer.parseInt(parts[1]);
                        entry.lastUpdate = Long.parseLong(parts[2]);
                        entry.impressionCount = Integer.parseInt(parts[3]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // A new entry whose files are already on disk becomes usable without a download.
            if (entry.state == EntryState.NEW && entry.isCached() == true) {
                entry.state = EntryState.READY;
            }
        }

        state = CacheState.STOPPED;
    }

    // ---- Entry processing ----

    private void processEntries() {
        Set entrySet = entries.entrySet();

        // Count currently downloading entries
        int downloadingCount = 0;
        // Slots in use are counted first so the limit holds across calls; e.g. maxDownloading 2
        // with one entry downloading leaves available 1.
        Iterator it = entrySet.iterator();
        while (it.hasNext()) {
            Map.Entry me = (Map.Entry) it.next();
            CacheEntry entry = (CacheEntry) me.getValue();
            if (entry.isDownloading() == true) {
                downloadingCount++;
            }
        }

        int available = maxDownloading - downloadingCount;
        if (available > 0) {
            List candidates = new ArrayList();
            Iterator it2 = entrySet.iterator();
            while (it2.hasNext()) {
                Map.Entry me = (Map.Entry) it2.next();
                CacheEntry entry = (CacheEntry) me.getValue();
                // NEW entries are always candidates; others only when needsUpdate returns true.
                if (entry.state != EntryState.NEW) {
                    if (entry.needsUpdate() != true) {
                        continue;
                    }
                }
                candidates.add(entry);
            }

            // Each free slot takes the candidate with the largest lastUpdate; e.g. lastUpdate 100,
            // 300 and 200 with two slots queues 300, then 200. If every candidate has lastUpdate
            // 0, the last one in iteration order is picked.
            for (int i = 0; i < available; i++) {
                if (candidates.size() == 0) {
                    break;
                }
                long newestTime = 0;
                CacheEntry newestEntry = null;
                Iterator cIt = candidates.iterator();
                while (cIt.hasNext()) {
                    CacheEntry entry = (CacheEntry) cIt.next();
                    if (newestTime == 0 || newestTime < entry.lastUpdate) {
                        newestTime = entry.lastUpdate;
                        newestEntry = entry;
                    }
                }
                candidates.remove(newestEntry);
                newestEntry.queueDownload();
            }
        }

        // Now iterate all entries for status handling
        Iterator it3 = entrySet.iterator();
        while (true) {
            if (!it3.hasNext()) {
                return;
            }
            Map.Entry me = (Map.Entry) it3.next();
            CacheEntry entry = (CacheEntry) me.getValue();

            // The entry state indexes EntryStateSwitch.cases from state minus one.
            switch (EntryStateSwitch.cases[entry.state - 1]) {
                case 1:
                    // DOWNLOADING
                    if (entry.download.isPending()) {
                        break; // next entry
                    }

                    if (entry.download.isFailed()) {
                        // An entry gets three retries, four requests in all, before it fails with
                        // event 223080.
                        if (entry.retryCount < 3) {
                            entry.retryCount++;
                            entry.startDownload();
                        } else {
                            entry.fail(223080);
                        }
                        break;
                    }

                    String responseStr = new String(entry.download.responseData);
                    // A reply that parses has its page stored and its asset downloads started; one
                    // that does not parse fails the entry with 223081.
                    if (entry.parseResponse(responseStr) == true) {
                        // Create the entry directory and store the page as index.html
                        String cacheBase = entry.dir + '/' + entry.id;
                        AdCacheIO.createDirectory(cacheBase);
                        String pageDest = entry.dir + '/' + entry.id + "/index.html";
                        AdCacheIO.writeFile(entry.pageData, pageDest);
                        entry.pageData = null;
                        entry.onPageStored();
                        entry.startAssetDownloads();
                    } else {
                        entry.fail(223081);
                    }
                    // Cleared on both outcomes so a finished request is not handled twice.
                    entry.download = null;
                    break;

                case 2:
                    entry.updateAssetDownloads();
                    break;

                default:
                    break;
            }
        }
    }

    // ---- Task queue submission ----

    public final void reportCachedIds(ResultSink resultSink) {
        // update reads this list back by position: index 0 is the cache, index 1 the sink.
        List taskContext = new ArrayList();
        taskContext.add(this);
        taskContext.add(resultSink);
        taskQueue.enqueue(new ReportIdsTask(this), taskContext);
    }

    public final void removeEntry(String id) {
        List taskContext = new ArrayList();
        taskContext.add(this);
        taskContext.add(id);
        // update reads index 0 as the cache and index 1 as the id; a null or empty id counts a
        // cache-wide impression instead.
        taskQueue.enqueue(new RemoveEntryTask(this), taskContext);
    }

    /**
     * Call repeatedly from one thread; each call may queue a refresh, runs every queued task, then
     * moves the current state on by one step.
     */
    public final void update() {
        // Check if we should trigger download cycle
        if (state != CacheState.IDLE) {
            long currentTime = AdCacheIO.currentTime();
            long elapsed = currentTime - lastFetchTime;

            // With the default 600000 ms a cycle is queued once ten minutes have passed since
            // lastFetchTime; otherwise a nonzero refreshImpressions queues one when that many
            // impressions were counted.
            if (elapsed >= refreshIntervalMs) {
                this.taskQueue.enqueue(new StartTask(this), this);
            } else if (refreshImpressions != 0) {
                if (impressionCount >= refreshImpressions) {
                    this.taskQueue.enqueue(new StartTask(this), this);
                }
            }
        }

        // Process queued tasks
        TaskQueue tq = this.taskQueue;
        // The pending map is copied and cleared under the lock, so tasks run without holding it
        // and other threads can still enqueue; tasks added during the run wait for the next
        // update.
        tq.lock.lock();
        Map pendingCopy = new HashMap();
        try {
            try {
                pendingCopy.putAll(tq.pendingTasks);
            } catch (Exception e) {
            }
            tq.pendingTasks.clear();
        } finally {
            tq.lock.unlock();
        }

        Set taskEntries = pendingCopy.entrySet();
        Iterator taskIt = taskEntries.iterator();
        // Tasks run in HashMap order, not in the order they were enqueued.
        while (taskIt.hasNext()) {
            Map.Entry taskEntry = (Map.Entry) taskIt.next();
            Object qKey = taskEntry.getKey();

            // Each task is recognised by the interface it implements; those with a List context
            // unpack the cache and the argument by position.
            if (qKey instanceof RestartAction) {
                RestartAction execAction = (RestartAction) qKey;
                execAction.execute((AdCache) taskEntry.getValue());
            } else if (qKey instanceof AdCacheAction) {
                AdCacheAction modAction = (AdCacheAction) qKey;
                modAction.apply((AdCache) taskEntry.getValue());
            } else if (qKey instanceof ExecuteAction) {
                ExecuteAction startAction = (ExecuteAction) qKey;
                startAction.execute((AdCache) taskEntry.getValue());
            } else if (qKey instanceof ReportAction) {
                ReportAction reportAction = (ReportAction) qKey;
                List ctx = (List) taskEntry.getValue();
                AdCache cache = (AdCache) ctx.get(0);
                ResultSink sink = (ResultSink) ctx.get(1);
                reportAction.applyWithSink(cache, sink);
            } else if (qKey instanceof RemoveAction) {
                RemoveAction removeAction = (RemoveAction) qKey;
                List ctx = (List) taskEntry.getValue();
                AdCache cache = (AdCache) ctx.get(0);
                String targetId = (String) ctx.get(1);
                removeAction.applyWithId(cache, targetId);
            }
        }

        // State-specific logic
        switch (state) {
            case FETCHING:
                // Called on every update, but the worker thread is launched only once per
                // Download.
                download.start();

                if (download.isPending()) {
                    break;
                }

                if (download.isFailed()) {
                    // retryCount was reset by start, so with maxRetries 3 the fetch is tried four
                    // times before the cycle stops with event 223078.
                    if (retryCount < maxRetries) {
                        retryCount++;
                        startDownload();
                    } else {
                        download = null;
                        state = CacheState.STOPPED;
                        reportEvent(adType, 223078, 0);
                    }
                } else {
                    String configStr = new String(download.responseData);
                    // Every path through applyServerConfig leaves state STOPPED, so the next
                    // update processes entries.
                    applyServerConfig(configStr);
                    download = null;
                }
                break;

            case STOPPED:
                processEntries();
                break;

            case IDLE:
            default:
                break;
        }
    }

    // ---- Additional task queue submissions ----

    public final void restart() {
        // Goes through the queue, so the restart happens on the next update.
        taskQueue.enqueue(new RestartTask(this), this);
    }

    public final void clear() {
        // Sets IDLE through the queue, so no further cycle starts until a restart.
        taskQueue.enqueue(new ClearTask(this), this);
    }
}
