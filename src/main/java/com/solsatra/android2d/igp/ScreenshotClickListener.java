/*
 * Handles taps on the IGPScreenshot screen while it is in state 1 and the static clickLocked flag
 * is clear. A tap on the condition text opens the SMS screen for the selected item's product code.
 * The item is skipped when install checking is on and it is already installed, or when IGP is
 * busy, the screen is closing or its activity is finishing. The lock is released at the end of
 * every handled tap, whatever branch ran.
 */
package com.solsatra.android2d.igp;

import android.view.View;

import com.solsatra.android.GloftMC4M.R;
import com.solsatra.android.GloftMC4M.SMS;

final class ScreenshotClickListener implements android.view.View.OnClickListener {
    private IGPScreenshot screenshot;

    ScreenshotClickListener(IGPScreenshot screenshot)
    {
        this.screenshot = screenshot;
    }

    @Override
    public final void onClick(View v) {
        if (!IGPScreenshot.clickLocked && ((screenshot.screenState) == 1)) {
            IGPScreenshot.clickLocked = true;
            int viewId = v.getId();
            if (viewId == R.id.wigp_tv_condition) {
                if (IGPScreenshot.selectedItem != null) {
                    boolean flag;
                    if (IgpFeatures.checkInstalled && IgpSettings.isInstalled(IGPScreenshot.selectedItem))
                        flag = false;
                    else
                        flag = true;
                    if (flag && !IGP.busy && !(IGPScreenshot.closing) && !screenshot.isFinishing())
                        SMS.show("com.solsatra.android2d.igp.IGPScreenshot", IGPScreenshot.selectedItem.productCode);
                }
            }
            IGPScreenshot.clickLocked = false;
        }
    }
}
