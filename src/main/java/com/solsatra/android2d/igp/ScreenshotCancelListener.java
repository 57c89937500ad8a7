/*
 * Closes the IGPScreenshot screen when its dialog is cancelled, such as by the back key.
 */
package com.solsatra.android2d.igp;

import android.content.DialogInterface;

final class ScreenshotCancelListener implements DialogInterface.OnCancelListener {
    private IGPScreenshot screenshot;

    ScreenshotCancelListener(IGPScreenshot screenshot)
    {
        this.screenshot = screenshot;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        screenshot.close();
    }
}
