/*
 * Task that forces a new fetch cycle, even from IDLE, by setting STOPPED before calling start.
 */
package com.solsatra.glads.cache;

final class RestartTask implements RestartAction {

    RestartTask(AdCache cache) {
    }

    @Override
    public final void execute(AdCache cache) {
        cache.state = CacheState.STOPPED;
        cache.start();
    }
}
