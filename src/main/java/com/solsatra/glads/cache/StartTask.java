/*
 * Task that starts a fetch cycle; start ignores it while the cache is IDLE.
 */
package com.solsatra.glads.cache;

final class StartTask implements ExecuteAction {

    StartTask(AdCache cache) {
    }

    @Override
    public final void execute(AdCache cache) {
        cache.start();
    }
}
