/*
 * Exposes methods to the ad page's JavaScript and keeps GLAdFullScreen's video overlay in step
 * with it. playVideo stores the page's stop callback and hands playback to a UI-thread runnable.
 * handleBackKey later stops that video, detaches its views and calls the stored callback.
 * checkBackPressed lets the page claim the back key.
 */
package com.solsatra.glads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

class GLAdFullScreen$JSInterface
{
   /**
    * Name of the page function to call once the video is stopped. It is static, so only the latest
    * accepted playVideo callback is kept.
    */
   private static String pendingCallback;
   Context context;
   GLAdFullScreen$JSInterface(final Context context, final ViewGroup container)
   {
       this.context = context;
   }

    public static void handleBackKey()
    {
        if(GLAdFullScreen.videoPlaying)
        {
            GLAdFullScreen.videoPlaying = false;
            GLAdFullScreen.videoView.stopPlayback();
            GLAdFullScreen.videoView = null;
            GLAdFullScreen.videoContainer.removeAllViews();
            GLAdFullScreen.fullscreenContainer.removeView(GLAdFullScreen.videoContainer);
            GLAdFullScreen.videoContainer = null;
            GLAdFullScreen.webView.loadUrl((new StringBuilder("javascript:")).append(pendingCallback).append("()").toString());
        }
    }

    @JavascriptInterface
    public void checkBackPressed(String s)
    {
        (new StringBuilder("checkBackPressed ")).append(s);
        if(s != null && s.equals("true"))
            GLAdFullScreen.backHandledByJs = true;
        else
            GLAdFullScreen.backHandledByJs = false;
    }

    @JavascriptInterface
    public void playVideo(final String video, final String poster, final String onStopCallback, String imageUrl)
    {
        if(GLAdFullScreen.videoPlaying)
            return;
        else
        {
            pendingCallback = onStopCallback;
            Bitmap bitmap = GLAdFullScreen.getBitmap(imageUrl);
            ((Activity)context).runOnUiThread(new PlayVideoRunnable(this, video, onStopCallback, poster, bitmap));
            return;
        }
    }

   
}
