/*
 * The promotion's loading screen: it opens a session and goes on to the screenshot screen, or
 * ends the session when no game is left to show.
 */
package com.solsatra.android2d.igp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.solsatra.android.GloftMC4M.R;

public class IGPLoading extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setRequestedOrientation(intent.getBooleanExtra("isPortrait", false)
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        TextView text = new TextView(this);
        text.setText(intent.getBooleanExtra("hasWelcomePage", false) ? R.string.wigp_welcome : R.string.wigp_loading);
        setContentView(text);
        IGP.busy = true;
        IGP.start(this);
        text.post(() -> {
            IGP.busy = false;
            if (IGPScreenshot.selectedItem != null) {
                startActivity(new Intent(this, IGPScreenshot.class));
            } else {
                IGP.end();
            }
            finish();
        });
    }
}
