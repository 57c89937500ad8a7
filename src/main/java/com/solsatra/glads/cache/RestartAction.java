package com.solsatra.glads.cache;

/**
 * The restart task: an ExecuteAction that AdCache.update() runs before any other task.
 */
public interface RestartAction extends ExecuteAction {
}
