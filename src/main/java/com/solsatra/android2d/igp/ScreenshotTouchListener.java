/*
 * Gives the close and next buttons of IGPScreenshot pressed-state feedback and acts on release. A
 * press swaps in the pressed drawable. A release restores the normal one and, if the finger is
 * still inside the view, closes the screen or advances to the next screenshot. The hint layout
 * behaves like the skip button, and the skip button is hit-tested against the screen's skipArea
 * instead of its own bounds.
 */
package com.solsatra.android2d.igp;

import android.view.MotionEvent;
import android.view.View;

import com.solsatra.android.GloftMC4M.R;

final class ScreenshotTouchListener implements View.OnTouchListener {

    private IGPScreenshot screenshot;

    ScreenshotTouchListener(IGPScreenshot screenshot) {
        this.screenshot = screenshot;
    }

    private void updateButtonBackground(int viewId, boolean pressed) {
        if (viewId == R.id.wigp_btn_screenshot_close) {
            if (pressed) {
                screenshot.closeButton.setBackgroundResource(R.drawable.wigp_style_button_close_press);
            } else {
                screenshot.closeButton.setBackgroundResource(R.drawable.wigp_style_button_close);
            }
        } else if (viewId == R.id.wigp_btn_screenshot_skip || viewId == R.id.wigp_layout_tv_screenshot_hint) {
            if (pressed) {
                screenshot.nextButton.setBackgroundResource(R.drawable.wigp_style_button_next_press);
            } else {
                screenshot.nextButton.setBackgroundResource(R.drawable.wigp_style_button_next);
            }
        }
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        int viewId = v.getId();
        // Masking strips the pointer-index bits from the action code before it is compared.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                updateButtonBackground(viewId, true);
                break;
            case MotionEvent.ACTION_UP:
                updateButtonBackground(viewId, false);
                if (IGP.isTouchInView(event.getRawX(), event.getRawY(),
                        viewId == R.id.wigp_btn_screenshot_skip ? screenshot.skipArea : v)) {
                    if (viewId == R.id.wigp_btn_screenshot_close) {
                        screenshot.close();
                        break;
                    }
                    if (viewId == R.id.wigp_btn_screenshot_skip || viewId == R.id.wigp_layout_tv_screenshot_hint) {
                        screenshot.showNext();
                        break;
                    }
                }
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling, including
        // any click listener, still runs.
        return false;
    }
}
