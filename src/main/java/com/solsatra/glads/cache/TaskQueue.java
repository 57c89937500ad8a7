/*
 * Collects tasks from any thread, keyed by action with its context as value, for AdCache.update to
 * drain under the same lock.
 */
package com.solsatra.glads.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public final class TaskQueue {

    /**
     * Shared with AdCache.update, which copies and clears pendingTasks while holding it.
     */
    ReentrantLock lock;
    private boolean running;
    Map pendingTasks; // Map<Object (action), Object (context)>

    TaskQueue() {
        lock = new ReentrantLock();
        this.running = false;
        pendingTasks = new HashMap();
    }

    public final void enqueue(Object action, Object context) {
        lock.lock();
        try {
            // put replaces the context if the same action object is enqueued again before a drain.
            pendingTasks.put(action, context);
        } finally {
            lock.unlock();
        }
    }
}
