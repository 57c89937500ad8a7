package com.solsatra.android.GloftMC4M;

import android.graphics.Bitmap;
import javax.microedition.lcdui.Graphics;

/**
 * A mutable ARGB image: a
 * Bitmap that Graphics objects draw into and getRgb reads back.
 */
public class Image {
    public final Bitmap bitmap;
    /** The image itself, for callers that reach the drawable surface through this field. */
    public final Image image = this;

    private Image(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** A transparent w x h image. */
    public static Image createImage(int width, int height) {
        return new Image(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    public Graphics getGraphics() {
        return new Graphics(bitmap);
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    /** MIDP getRGB: the w x h ARGB pixels at (x, y) into rgb, rows scanLength apart. */
    public void getRgb(int[] rgb, int offset, int scanLength, int x, int y, int width, int height) {
        bitmap.getPixels(rgb, offset, scanLength, x, y, width, height);
    }
}
