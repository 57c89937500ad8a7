/*
 * Waits half a second, then plays ScreenController sound 56; an interrupt skips the sound, and the
 * actor argument is unused.
 */
package com.solsatra.android.GloftMC4M;

final class DelayedUpdateTask implements Runnable {

    DelayedUpdateTask(Actor actor) {
    }

    @Override
	public final void run() {
        try {
            Thread.sleep(500L);
            ScreenController.playSound(56);
        } catch (InterruptedException ex) {
        }
    }
}
