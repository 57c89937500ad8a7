package com.solsatra.android.GloftMC4M;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

/** 
 * Implementation of onTouch listener of the close button. Darkens the button while pressed and
 * returns to the web view at touch up if the event is within bounds 
 */
final class ButtonTouchListener implements View.OnTouchListener {
	/** Video setup this listener belongs to */
	private VideoSetupRunnable host;

	ButtonTouchListener(VideoSetupRunnable org){
		host = org;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		float x = event.getX();
	    float y = event.getY();
	    boolean eventHandled = false;
	    switch(event.getAction()){
	    case MotionEvent.ACTION_UP:
			// A release outside the button's bounds counts as a cancelled press, so the shade is
			// cleared and the video keeps playing. Inside the bounds, it stops the video and returns
			// to the web view.
			if((x < 0) || (x > v.getWidth()) || (y < 0) || (y > v.getHeight())){
				((ImageButton)v).setColorFilter(Color.argb(0, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
			} else {
				host.jsInterface.videos.videoPlaying = false;
				host.jsInterface.videos.setContentView(host.jsInterface.videos.mainLayout);
				host.jsInterface.videos.videoView.stopPlayback();
				host.jsInterface.videos.videoView = null;
				host.jsInterface.videos.webView.loadUrl("javascript:"+host.backCallback+"()");
			}
			eventHandled = true;
			break;
	    // Alpha 100 of 255 black is drawn over the image to show the pressed state.
	    case MotionEvent.ACTION_DOWN:
	    	((ImageButton)v).setColorFilter(Color.argb(100, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
	    	eventHandled = true;
			break;
		// Dragging outside the bounds clears the shade and dragging back restores it, so the shade
		// tracks whether a release would close.
		case MotionEvent.ACTION_MOVE:
			if((x < 0) || (x > v.getWidth()) || (y < 0) || (y > v.getHeight())){
				((ImageButton)v).setColorFilter(Color.argb(0, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
			} else {
				((ImageButton)v).setColorFilter(Color.argb(100, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
			}
			eventHandled = true;
			break; 
		// Other actions are not consumed.
		default:
			eventHandled = false;
			break;
		}
		return eventHandled;
	}
}
