/*
 * A WebView that hands the A, B, X, Y, L1, R1, Start and Select gamepad buttons to the
 * AdServerVideos activity's onKeyDown and onKeyUp before input-method handling, and lets every
 * other key take the normal WebView pre-IME path.
 */
package com.solsatra.android.GloftMC4M;

import android.content.Context;
import android.view.KeyEvent;
import android.webkit.WebView;

/** 
 * Custom WebView implementation. Gamepad button events are forwarded to the activity
 * before the IME gets them.
 */
final class KeyDispatchWebView extends WebView {
	/** Activity receiving the forwarded key events */
	private 	AdServerVideos videos;
	
	public KeyDispatchWebView(AdServerVideos adServerVideos, Context context) {
		super(context);
		videos = adServerVideos;
	}
	
	@Override
	public final boolean dispatchKeyEventPreIme(KeyEvent event){
		
		int keyCode = event.getKeyCode();
		// Stays true for the listed buttons, which marks them as consumed so the WebView never
		// handles them as well.
		boolean eventIntercepted = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BUTTON_A:
		case KeyEvent.KEYCODE_BUTTON_B:
		case KeyEvent.KEYCODE_BUTTON_X:
		case KeyEvent.KEYCODE_BUTTON_Y:
		case KeyEvent.KEYCODE_BUTTON_L1:
		case KeyEvent.KEYCODE_BUTTON_R1:
		case KeyEvent.KEYCODE_BUTTON_START:
		case KeyEvent.KEYCODE_BUTTON_SELECT:
			// Actions other than down or up are still consumed, but without being forwarded.
			if(event.getAction() == KeyEvent.ACTION_DOWN) {
				videos.onKeyDown(event.getKeyCode(), event);
			} else if(event.getAction() == KeyEvent.ACTION_UP) {
				videos.onKeyUp(event.getKeyCode(), event);
			}
			break;
		default:
			eventIntercepted = super.dispatchKeyEventPreIme(event);
			break;
		}
		return eventIntercepted;
	} 

}
