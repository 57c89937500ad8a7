package com.solsatra.android.GloftMC4M;

import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/** Prints what Surefire ran, so that a quiet Maven run still reports it. */
public class SummaryListener extends RunListener {
    @Override
    public void testRunFinished(Result result) {
        System.err.println("Tests run: " + result.getRunCount() + ", Failures: " + result.getFailureCount()
                + ", Skipped: " + result.getIgnoreCount());
    }
}
