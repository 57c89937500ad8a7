/*
 * The promotion's screenshot screen: it shows one game at a time. Close ends the promotion and
 * returns to the game, skip (or the hint) shows the next game, and the condition text buys the game
 * by SMS.
 */
package com.solsatra.android2d.igp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solsatra.android.GloftMC4M.R;

public class IGPScreenshot extends Activity {
    static boolean clickLocked;
    static boolean closing;
    static IGP.Item selectedItem;

    /** 0 loading the game's screen, 1 shown, 2 closing. */
    int screenState;
    View closeButton;
    View nextButton;
    View skipArea;
    private TextView condition;
    private ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wigp_screenshot);
        clickLocked = false;
        closing = false;
        closeButton = findViewById(R.id.wigp_btn_screenshot_close);
        nextButton = findViewById(R.id.wigp_btn_screenshot_skip);
        skipArea = (View) nextButton.getParent();
        condition = findViewById(R.id.wigp_tv_condition);
        ScreenshotTouchListener touch = new ScreenshotTouchListener(this);
        closeButton.setOnTouchListener(touch);
        nextButton.setOnTouchListener(touch);
        findViewById(R.id.wigp_layout_tv_screenshot_hint).setOnTouchListener(touch);
        condition.setOnClickListener(new ScreenshotClickListener(this));
        if (selectedItem == null) {
            close();
        } else {
            show();
        }
    }

    /** Shows the selected game; a cancelled loading dialog closes the screen. */
    private void show() {
        screenState = 0;
        condition.setText(getString(R.string.wigp_condition, selectedItem.productCode));
        loading = ProgressDialog.show(this, null, getString(R.string.wigp_loading), true, true,
                new ScreenshotCancelListener(this));
        condition.post(() -> {
            if (screenState == 0) {
                loading.dismiss();
                screenState = 1;
            }
        });
    }

    /** Shows the next game, or closes when none is left. */
    void showNext() {
        IGP igp = IGP.getInstance();
        IGP.Item next = igp != null ? igp.next(selectedItem) : null;
        if (next == null) {
            close();
        } else {
            selectedItem = next;
            show();
        }
    }

    /** Ends the promotion and returns to the game. */
    void close() {
        if (closing) {
            return;
        }
        closing = true;
        screenState = 2;
        if (loading != null) {
            loading.dismiss();
        }
        IGP.end();
        finish();
    }

    @Override
    public void onBackPressed() {
        close();
    }
}
