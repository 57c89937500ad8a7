/*
 * Builds the intent from the ad container's context and GLAdFullScreen's landscape flag, then
 * launches the activity.
 */
package com.solsatra.glads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starts GLAdFullScreen for the ad that show() has prepared.
 */
final class FullScreenDisplayThread extends Thread {
    @Override
    public void run() {
        Context context = GLAdsManager.getAdContainer().getContext();
        Intent intent = new Intent(context, GLAdFullScreen.class);
        intent.putExtra("landscape", GLAdFullScreen.landscape);
        // Android refuses to start an activity from a non-Activity context unless
        // FLAG_ACTIVITY_NEW_TASK is set.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
