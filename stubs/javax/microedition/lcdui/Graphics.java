/*
 * Replaces the J2ME runtime's javax.microedition.lcdui.Graphics (the obfuscated runtime also calls
 * it q). A small working drawing context over android.graphics.Canvas: colour (ARGB), clip,
 * rectangles, lines, filled arcs, triangles, drawRGB, bitmaps with MIDP anchors and text in
 * the system font. Only the members that the game's engine calls; setClip, fillRect and drawRGB
 * stand under the obfuscated names that the game calls them by (E, D, a).
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;

public class Graphics {
    public static final int HCENTER = 1;
    public static final int VCENTER = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int TOP = 16;
    public static final int BOTTOM = 32;
    public static final int BASELINE = 64;

    /** The system font shared by every Graphics: text size in pixels. */
    public static final int FONT_SIZE = 20;
    private static final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    static {
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextSize(FONT_SIZE);
    }

    private final Canvas canvas;
    private final Paint paint = new Paint();
    private final int width;
    private final int height;
    private final int baseSave;
    private int color = 0xFF000000;
    private int clipX, clipY, clipWidth, clipHeight;

    /** A Graphics that draws into the given mutable bitmap. */
    public Graphics(Bitmap bitmap) {
        canvas = new Canvas(bitmap);
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        baseSave = canvas.save();
        E(0, 0, width, height);
    }

    /** Opaque when the top byte is 0 (MIDP colours are RGB), else the ARGB value as given. */
    public void setColor(int rgb) {
        color = (rgb >>> 24) == 0 ? 0xFF000000 | rgb : rgb;
    }

    public void setColor(int red, int green, int blue) {
        setColor(((red & 0xFF) << 16) | ((green & 0xFF) << 8) | (blue & 0xFF));
    }

    public int getColor() {
        return color;
    }

    /** setClip: replaces the clip. */
    public void E(int x, int y, int w, int h) {
        clipX = x;
        clipY = y;
        clipWidth = Math.max(0, w);
        clipHeight = Math.max(0, h);
        canvas.restoreToCount(baseSave);
        canvas.save();
        canvas.clipRect(clipX, clipY, clipX + clipWidth, clipY + clipHeight);
    }

    public int getClipX() {
        return clipX;
    }

    public int getClipY() {
        return clipY;
    }

    public int getClipWidth() {
        return clipWidth;
    }

    public int getClipHeight() {
        return clipHeight;
    }

    private Paint fill() {
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(false);
        paint.setColor(color);
        return paint;
    }

    private Paint stroke() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0);
        paint.setAntiAlias(false);
        paint.setColor(color);
        return paint;
    }

    /** fillRect. */
    public void D(int x, int y, int w, int h) {
        if (w > 0 && h > 0) {
            canvas.drawRect(x, y, x + w, y + h, fill());
        }
    }

    public void drawRect(int x, int y, int w, int h) {
        if (w >= 0 && h >= 0) {
            canvas.drawRect(x + 0.5f, y + 0.5f, x + w + 0.5f, y + h + 0.5f, stroke());
        }
    }

    /**
     * Clears the rectangle to the screen's background, opaque black (the clip still applies): the
     * menus clear their buffer this way and then draw it over the last frame.
     */
    public void clearRect(int x, int y, int w, int h) {
        canvas.save();
        canvas.clipRect(x, y, x + w, y + h);
        canvas.drawColor(0xFF000000, PorterDuff.Mode.SRC);
        canvas.restore();
    }

    public void fillRoundRect(int x, int y, int w, int h, int arcWidth, int arcHeight) {
        canvas.drawRoundRect(new RectF(x, y, x + w, y + h), arcWidth / 2f, arcHeight / 2f, fill());
    }

    public void drawRoundRect(int x, int y, int w, int h, int arcWidth, int arcHeight) {
        canvas.drawRoundRect(new RectF(x + 0.5f, y + 0.5f, x + w + 0.5f, y + h + 0.5f), arcWidth / 2f, arcHeight / 2f, stroke());
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        canvas.drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, stroke());
        canvas.drawPoint(x2 + 0.5f, y2 + 0.5f, paint);
    }

    /** MIDP angles: degrees, 0 at three o'clock, counter-clockwise. */
    public void fillArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
        canvas.drawArc(new RectF(x, y, x + w, y + h), -startAngle, -arcAngle, true, fill());
    }

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        Path path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        path.lineTo(x3, y3);
        path.close();
        canvas.drawPath(path, fill());
    }

    /** MIDP drawRGB: rows of ARGB pixels; without processAlpha every pixel is opaque. */
    public void a(int[] rgbData, int offset, int scanLength, int x, int y, int w, int h, boolean processAlpha) {
        if (w <= 0 || h <= 0) {
            return;
        }
        int[] pixels = new int[w * h];
        for (int row = 0; row < h; row++) {
            int from = offset + row * scanLength;
            for (int col = 0; col < w; col++) {
                int argb = rgbData[from + col];
                pixels[row * w + col] = processAlpha ? argb : argb | 0xFF000000;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        canvas.drawBitmap(bitmap, x, y, null);
        bitmap.recycle();
    }

    /** Draws a bitmap placed by a MIDP anchor (0 counts as TOP | LEFT). */
    public void drawImage(Bitmap bitmap, int x, int y, int anchor) {
        x -= anchorDx(anchor, bitmap.getWidth());
        y -= anchorDy(anchor, bitmap.getHeight(), bitmap.getHeight());
        canvas.drawBitmap(bitmap, x, y, null);
    }

    private static int anchorDx(int anchor, int w) {
        if ((anchor & HCENTER) != 0) {
            return w / 2;
        }
        return (anchor & RIGHT) != 0 ? w : 0;
    }

    private static int anchorDy(int anchor, int h, int baseline) {
        if ((anchor & VCENTER) != 0) {
            return h / 2;
        }
        if ((anchor & BOTTOM) != 0) {
            return h;
        }
        return (anchor & BASELINE) != 0 ? baseline : 0;
    }

    public static int stringWidth(String text) {
        return (int) Math.ceil(textPaint.measureText(text));
    }

    public static int getFontHeight() {
        Paint.FontMetricsInt metrics = textPaint.getFontMetricsInt();
        return metrics.descent - metrics.ascent;
    }

    public void drawString(String text, int x, int y, int anchor) {
        Paint.FontMetricsInt metrics = textPaint.getFontMetricsInt();
        x -= anchorDx(anchor, stringWidth(text));
        y -= anchorDy(anchor, getFontHeight(), -metrics.ascent);
        textPaint.setColor(color);
        canvas.drawText(text, x, y - metrics.ascent, textPaint);
    }

    public void drawChar(char character, int x, int y, int anchor) {
        drawString(String.valueOf(character), x, y, anchor);
    }
}
