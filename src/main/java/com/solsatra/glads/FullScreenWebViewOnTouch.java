package com.solsatra.glads;

import android.view.MotionEvent;
import android.view.View;

/**
 * Notes a touch on the fullscreen ad as a click; the page still gets the touch.
 */
final class FullScreenWebViewOnTouch implements View.OnTouchListener {
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            GLAdFullScreen.adClicked = true;
        }
        return false;
    }
}
