package com.solsatra.android.GloftMC4M;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The game engine base: an 800x480 back buffer with its Graphics, static drawing helpers on the
 * current Graphics, data packs and the string pack, the record store, fixed-point math, random
 * numbers, frame clocks, and the hooks the game overrides. The host calls tick() once per frame
 * and forwards keys (J2ME key codes), pointer events, pause/resume and view size changes. The game
 * is the online services' listener (OnlineService.setListener in the constructor).
 */
public abstract class GLLib implements OnlineListener {
    public static final int SCREEN_WIDTH = 800;
    public static final int SCREEN_HEIGHT = 480;
    /** Longest frame the clocks count, so a stall does not jump the game ahead. */
    private static final int MAX_FRAME_TIME = 200;

    /** The running game; pauseGame() and Chance reach it through this. */
    static GLLib instance;
    public static MIDlet midlet;
    private static Context context;

    // Drawing targets.
    private static Image screenImage;
    /** Graphics of the back buffer the host shows. */
    public static Graphics screenGraphics;
    /** Graphics the static drawing helpers use; null is read as the screen. */
    public static Graphics graphics;
    public static Graphics spareGraphics;
    /** Off-screen 800x480 buffer for menus, set up by the game. */
    public static Image bufferImage;
    public static Graphics bufferGraphics;
    public static int bufferWidth;
    public static int bufferHeight;
    public static int bufferOffsetX;
    public static int bufferOffsetY;
    public static int bufferScrollX;
    public static int bufferScrollY;
    public static int bufferState;
    public static boolean bufferReady;
    public static int[][] layerData;
    private static int argbColor = 0xFF000000;
    private static int blendMode;

    // Transform state for scaled drawing: a scale in percent.
    private static int transformScale = 100;
    private static int transformFlags;
    private static int transformMode;

    // Post effects: bit n of postEffectFlags is effect n; postEffectParams[n] its parameters.
    public static int postEffectFlags;
    public static int[][] postEffectParams = new int[16][4];
    public static int effectAreaWidth = SCREEN_WIDTH;
    public static int effectAreaHeight = SCREEN_HEIGHT;

    // Clocks.
    /** Milliseconds of the last frame. */
    public static int frameTime;
    /** Frames run since start. */
    public static int frameCounter;
    /** Milliseconds of game time since start. */
    public static int gameTime;
    /** Wall-clock time (ms) of the current frame. */
    public static long frameTimestamp;
    private static long lastFrameUptime = -1;

    // Input and state.
    public static int[] pointerX = new int[2];
    public static int[] pointerY = new int[2];
    /** Last J2ME key code pressed this frame, -1 when none. */
    public static int lastKeyCode = -1;
    public static int inputState;
    public static int pendingState = -1;
    public static int refreshFlag;
    public static int displayFlags;
    public static boolean s_game_isPaused;
    /** Set by an interruption (pause, resume, view change); cleared after the next frame. */
    public static boolean wasInterrupted;
    /** No new sound starts while this is set (the game is paused). */
    public static boolean soundSuspended;
    public static long nextVibrationTime;
    static int viewWidth = SCREEN_WIDTH;
    static int viewHeight = SCREEN_HEIGHT;

    /** The device's own answers the game asks for by name (see NativeBridge). */
    public static final NativeBridge nativeBridge = new NativeBridge();
    // Text.
    public static String textEncoding = "UTF-8";
    public static int[] glyphOffsets;
    public static int[] glyphWidths;
    private static final String[][] stringParts = new String[32][];

    // Fixed point (8 fractional bits) and angles (256 to a turn).
    private static final int fixedOne = 256;
    /** Push-out (1/256 px) that Actor.checkZone leaves for its caller. */
    public static int zoneShiftX;
    public static final int angleHalf = 128;
    public static final int angleMax = 255;
    private static final int[] sineTable = new int[257];
    private static final Random random = new Random();

    // The pack opened last.
    private static byte[] packData;
    private static int packEntries;

    static {
        for (int i = 0; i <= 256; i++) {
            sineTable[i] = (int) Math.round(Math.sin(i * Math.PI / 128) * fixedOne);
        }
    }

    /** midlet: the MIDlet; display: any Android Context the host passes (or null). */
    public GLLib(Object midlet, Object display) {
        instance = this;
        if (midlet instanceof MIDlet) {
            GLLib.midlet = (MIDlet) midlet;
        }
        context = display instanceof Context ? (Context) display : midlet instanceof Context ? (Context) midlet : null;
        screenImage = Image.createImage(SCREEN_WIDTH, SCREEN_HEIGHT);
        screenGraphics = screenImage.getGraphics();
        graphics = screenGraphics;
        frameCounter = 0;
        gameTime = 0;
        lastFrameUptime = -1;
        // A new game runs, even when one before it was left paused.
        s_game_isPaused = false;
        soundSuspended = false;
        OnlineService.setListener(this);
    }

    /** The game's set-up is done: the first frame's clock counts from here. */
    protected void initialize() {
        lastFrameUptime = SystemClock.uptimeMillis();
    }

    // ---- hooks the game overrides ----

    public abstract void updateFrame();

    abstract void drawFrame();

    /** A J2ME key code went down. */
    protected void handleKeyPressed(int keyCode) {
    }

    protected void handleKeyReleased(int keyCode) {
    }

    /** Overrides call this first: it stores the position in pointerX[0] and pointerY[0]. */
    protected void pointerPressed(int x, int y) {
        pointerX[0] = x;
        pointerY[0] = y;
    }

    protected void pointerDragged(int x, int y) {
        pointerX[0] = x;
        pointerY[0] = y;
    }

    /** A release is a tap for the wrapper's tap detector (TouchInput). */
    protected void pointerReleased(int x, int y) {
        pointerX[0] = x;
        pointerY[0] = y;
        com.solsatra.android2d.touch.TouchInput.onTap(SystemClock.uptimeMillis());
    }

    public void sizeChanged(int width, int height) {
    }

    /** Runs after s_game_isPaused is set: holds the playing sounds. */
    public void onPause() {
        DeviceConfig.pauseAll();
    }

    /** Runs after s_game_isPaused is cleared: lets the held sounds go on. */
    public void onResume() {
        DeviceConfig.resumeAll();
    }

    /** Result of an online request; the game overrides it. */
    public void onRequestComplete(int requestCode, String result, String tag, int httpCode, String message, Exception error) {
    }

    /** A CRM decision (an ad to show at a location); the game overrides it. */
    public void onCrmCallback(boolean success, JsonObject response) {
    }

    /** An application property of the MIDlet (jad.properties), null when unset. */
    public static String getProperty(String key) {
        return midlet == null ? null : midlet.getAppProperty(key);
    }

    // ---- what the host calls ----

    /** One frame: clocks, updateFrame(), then drawFrame() into the back buffer. */
    public final void tick() {
        long now = SystemClock.uptimeMillis();
        frameTime = lastFrameUptime < 0 ? 0 : (int) Math.min(now - lastFrameUptime, MAX_FRAME_TIME);
        lastFrameUptime = now;
        frameTimestamp = System.currentTimeMillis();
        frameCounter++;
        gameTime += frameTime;
        updateFrame();
        graphics = screenGraphics;
        screenGraphics.E(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        drawFrame();
        wasInterrupted = false;
        lastKeyCode = -1;
    }

    /** The back buffer the host shows, scaled to its view. */
    public static Image getScreenImage() {
        return screenImage;
    }

    public final void keyPressed(int keyCode) {
        lastKeyCode = keyCode;
        handleKeyPressed(keyCode);
    }

    public final void keyReleased(int keyCode) {
        handleKeyReleased(keyCode);
    }

    /** The host's view got a new size: touches are scaled from it to 800x480. */
    public final void viewSizeChanged(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        wasInterrupted = true;
        sizeChanged(width, height);
    }

    /** Pauses the game: the flags first, then onPause(). The host calls it when it goes away. */
    public static void pauseGame() {
        if (instance != null && !s_game_isPaused) {
            s_game_isPaused = true;
            soundSuspended = true;
            wasInterrupted = true;
            instance.onPause();
        }
    }

    /** Resumes the game: the flags first, then onResume(). */
    public static void resumeGame() {
        if (instance != null && s_game_isPaused) {
            s_game_isPaused = false;
            soundSuspended = false;
            wasInterrupted = true;
            lastFrameUptime = -1;
            instance.onResume();
        }
    }

    // ---- screen and drawing ----

    public static int getScreenWidth() {
        return SCREEN_WIDTH;
    }

    public static int getScreenHeight() {
        return SCREEN_HEIGHT;
    }

    /** Points the drawing helpers at g; null means the screen. */
    public static void setGraphics(Graphics g) {
        graphics = g != null ? g : screenGraphics;
    }

    /** Ends an off-screen pass: the helpers draw on the screen again. */
    public static void flushBuffer() {
        graphics = screenGraphics;
    }

    /** The overlays drawn after a scene are not cut by the scene's last clip. */
    public static void finishOverlays() {
        current().E(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    /** Ends a scene: a scene drawn into the off-screen buffer leaves the helpers on the screen. */
    public static void finishFrame() {
        if (graphics == bufferGraphics) {
            graphics = screenGraphics;
        }
    }

    /** Clears the parameters of layer slot n (layerData[n]). */
    public static void resetLayer(int n) {
        java.util.Arrays.fill(layerData[n], 0);
    }

    private static Graphics current() {
        return graphics != null ? graphics : screenGraphics;
    }

    public static void setColor(int color) {
        current().setColor(color);
    }

    /** The colour fillAlphaRect and drawAlphaRect use, alpha included (0 alpha is invisible). */
    public static void setArgbColor(int color) {
        argbColor = color;
    }

    public static void setClip(int x, int y, int w, int h) {
        current().E(x, y, w, h);
    }

    public static void setClip(Graphics g, int x, int y, int w, int h) {
        g.E(x, y, w, h);
    }

    public static void fillRect(int x, int y, int w, int h) {
        current().D(x, y, w, h);
    }

    public static void fillRect(Graphics g, int x, int y, int w, int h) {
        g.D(x, y, w, h);
    }

    public static void drawRect(int x, int y, int w, int h) {
        current().drawRect(x, y, w, h);
    }

    public static void fillAlphaRect(int x, int y, int w, int h) {
        fillAlphaRect(current(), x, y, w, h);
    }

    public static void fillAlphaRect(Graphics g, int x, int y, int w, int h) {
        int saved = g.getColor();
        g.setColor(argbColor);
        if ((argbColor >>> 24) != 0) {
            g.D(x, y, w, h);
        }
        g.setColor(saved);
    }

    public static void drawAlphaRect(Graphics g, int x, int y, int w, int h) {
        int saved = g.getColor();
        g.setColor(argbColor);
        if ((argbColor >>> 24) != 0) {
            g.drawRect(x, y, w, h);
        }
        g.setColor(saved);
    }

    public static void drawLine(int x1, int y1, int x2, int y2) {
        current().drawLine(x1, y1, x2, y2);
    }

    public static void drawLine(Graphics g, int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
    }

    public static void fillRoundRect(int x, int y, int w, int h, int arcWidth, int arcHeight) {
        current().fillRoundRect(x, y, w, h, arcWidth, arcHeight);
    }

    public static void drawRoundRect(int x, int y, int w, int h, int arcWidth, int arcHeight) {
        current().drawRoundRect(x, y, w, h, arcWidth, arcHeight);
    }

    public static void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        current().fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    public static void fillArc(Graphics g, int x, int y, int w, int h, int startAngle, int arcAngle) {
        g.fillArc(x, y, w, h, startAngle, arcAngle);
    }

    public static void drawImage(Image image, int x, int y, int anchor) {
        drawImage(current(), image, x, y, anchor);
    }

    public static void drawImage(Graphics g, Image image, int x, int y, int anchor) {
        g.drawImage(image.bitmap, x, y, anchor);
    }

    public static void drawString(String text, int x, int y, int anchor) {
        current().drawString(text, x, y, anchor);
    }

    public static void drawChar(char character, int x, int y, int anchor) {
        current().drawChar(character, x, y, anchor);
    }

    public static void drawRgb(Graphics g, int[] rgb, int offset, int scanLength, int x, int y, int w, int h, boolean processAlpha) {
        g.a(rgb, offset, scanLength, x, y, w, h, processAlpha);
    }

    /**
     * drawRGB that also takes the scaled-draw arguments of drawScaledFrame: the pixels keep their
     * alpha when either flag asks for it; the flip, transform and colour values are not used.
     */
    public static void drawRgb(Graphics g, int[] rgb, int offset, int scanLength, int x, int y, int w, int h, boolean processAlpha,
            boolean flip, int transform, int color, boolean keepAlpha) {
        g.a(rgb, offset, scanLength, x, y, w, h, processAlpha || keepAlpha);
    }

    /** Reads back pixels of the screen (the back buffer). */
    public static void getRgb(int[] rgb, int offset, int scanLength, int x, int y, int w, int h) {
        screenImage.getRgb(rgb, offset, scanLength, x, y, w, h);
    }

    public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
        Image image = Image.createImage(width, height);
        image.getGraphics().a(rgb, 0, width, 0, 0, width, height, processAlpha);
        return image;
    }

    public static void setBlendMode(int source, int destination, int mode) {
        blendMode = (source << 16) | (destination << 8) | mode;
    }

    // ---- scaled drawing ----

    public static int getCurrentTransform() {
        return transformScale;
    }

    public static void transformSize(int transform, int w, int h, int[] out) {
        out[0] = w * transform / 100;
        out[1] = h * transform / 100;
    }

    public static void transformPoint(int transform, int x, int y, int[] out) {
        out[0] = x * transform / 100;
        out[1] = y * transform / 100;
    }

    public static void setTransformFlags(int flags) {
        transformFlags = flags;
    }

    public static void setTransformMode(int mode) {
        transformMode = mode;
    }

    /** Scaled drawing (Actor.setScale): sprite frames are drawn at percent of their size. */
    public static void setTransformScale(int percent) {
        transformScale = percent;
    }

    public static void resetTransform() {
        transformScale = 100;
        transformFlags = 0;
        transformMode = 0;
    }

    /**
     * Scales src, whose size is Sprite.tmpPoint[0] x Sprite.tmpPoint[1], to w x h pixels (nearest
     * pixel) and returns them; with opaque set every pixel gets full alpha.
     */
    public static int[] scaleRgb(Graphics g, int[] src, int x, int y, int w, int h, int color, boolean keepAlpha, boolean scale, boolean opaque) {
        int srcW = Math.max(1, Sprite.tmpPoint[0]);
        int srcH = Math.max(1, Sprite.tmpPoint[1]);
        int[] out = new int[Math.max(0, w * h)];
        for (int row = 0; row < h; row++) {
            int sy = row * srcH / h;
            for (int col = 0; col < w; col++) {
                int pixel = src[sy * srcW + col * srcW / w];
                out[row * w + col] = opaque ? pixel | 0xFF000000 : pixel;
            }
        }
        return out;
    }

    // ---- post effects ----

    /** Turns effect n on. */
    public static void setRenderFlag(int effect) {
        postEffectFlags |= 1 << effect;
    }

    /** Turns effect n off and clears its timer. */
    public static void clearRenderFlag(int effect) {
        postEffectFlags &= ~(1 << effect);
        postEffectParams[effect][1] = 0;
    }

    public static boolean isRenderFlagSet(int effect) {
        return (postEffectFlags & (1 << effect)) != 0;
    }

    /** Effect n's strength (stored as strength << 10) and direction. */
    public static void setEffectParams(int effect, int strength, int direction) {
        postEffectParams[effect][0] = direction;
        postEffectParams[effect][2] = strength << 10;
    }

    /** Opacity in percent for drawing while effect 13 is on. */
    public static void setEffectAlpha(int alpha) {
        postEffectParams[13][0] = alpha;
    }

    /** Advances the timers of the effects that are on. */
    public static void stepTimers(int ms) {
        for (int effect = 0; effect < postEffectParams.length; effect++) {
            if (isRenderFlagSet(effect)) {
                postEffectParams[effect][1] += ms;
            }
        }
    }

    /** Runs one extra frame of game time (fast forward). */
    public static void fastStep() {
        gameTime += frameTime;
    }

    /** Nothing to latch per frame: tick() sets the clocks before updateFrame(). */
    public static void beginFrame() {
    }

    // ---- packs ----

    private static InputStream openAsset(String name) throws IOException {
        String asset = name.startsWith("/") ? name.substring(1) : name;
        Context c = context != null ? context : javax.microedition.midlet.d.brv;
        if (c != null) {
            return c.getAssets().open(asset);
        }
        InputStream in = GLLib.class.getResourceAsStream("/assets/" + asset);
        if (in == null) {
            throw new IOException("no asset " + asset);
        }
        return in;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** Opens pack name ("/0" ... "/12", "/EN"): the asset of that name (see make_packs.py). */
    public static void openPack(String name) {
        try {
            byte[] data = readAll(openAsset(name));
            if (data.length < 6 || data[0] != 'G' || data[1] != 'L' || data[2] != 'P' || data[3] != 'K') {
                throw new IllegalStateException("not a pack: " + name);
            }
            packData = data;
            packEntries = (data[4] & 0xFF) | ((data[5] & 0xFF) << 8);
        } catch (IOException e) {
            throw new IllegalStateException("pack " + name, e);
        }
    }

    public static void closePack() {
        packData = null;
        packEntries = 0;
    }

    private static int entryStart(int index) {
        return 6 + (packEntries + 1) * 4 + getInt(packData, 6 + index * 4);
    }

    /** The bytes of entry index of the open pack; null when the pack has no such entry. */
    public static byte[] readPackData(int index) {
        if (index < 0 || index >= packEntries) {
            return null;
        }
        int start = entryStart(index);
        int end = entryStart(index + 1);
        if (end <= start) {
            return null;
        }
        byte[] out = new byte[end - start];
        System.arraycopy(packData, start, out, 0, out.length);
        return out;
    }

    /** Entry index as an array: byte[] (tag 1), short[] (tag 2) or int[] (tag 3). */
    public static Object readPackObject(int index) {
        byte[] data = readPackData(index);
        if (data == null) {
            return null;
        }
        int count = getInt(data, 1);
        switch (data[0]) {
            case 1: {
                byte[] out = new byte[count];
                System.arraycopy(data, 5, out, 0, count);
                return out;
            }
            case 2: {
                short[] out = new short[count];
                for (int i = 0; i < count; i++) {
                    out[i] = readShort(data, 5 + i * 2);
                }
                return out;
            }
            case 3: {
                int[] out = new int[count];
                for (int i = 0; i < count; i++) {
                    out[i] = getInt(data, 5 + i * 4);
                }
                return out;
            }
            default:
                throw new IllegalStateException("entry " + index + " is no array");
        }
    }

    /** Reads the sound pack's headers (see DeviceConfig.loadSound). */
    public static void openSoundPack(String name) {
        openPack(name);
        byte[][] headers = new byte[packEntries][];
        for (int i = 0; i < headers.length; i++) {
            headers[i] = readPackData(i);
        }
        closePack();
        DeviceConfig.soundHeaders = headers;
    }

    /**
     * Loads part `part` of string pack name. Text id (part << 10) + n is the part's n-th string,
     * so several parts can be loaded at once.
     */
    public static void loadStringPack(String name, int part) {
        byte[] savedData = packData;
        int savedEntries = packEntries;
        openPack(name);
        byte[] data = readPackData(part);
        packData = savedData;
        packEntries = savedEntries;
        String[] strings = new String[data == null ? 0 : readShort(data, 0)];
        for (int i = 0, pos = 2; i < strings.length; i++) {
            int length = readShort(data, pos);
            try {
                strings[i] = new String(data, pos + 2, length, textEncoding);
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            pos += 2 + length;
        }
        stringParts[part] = strings;
    }

    /** Drops string part `part`. */
    public static void unloadPack(int part) {
        stringParts[part] = null;
    }

    public static String getString(int id) {
        return stringParts[id >> 10][id & 0x3FF];
    }

    public static String replaceString(String text, String find, String replacement) {
        StringBuffer out = new StringBuffer();
        int from = 0;
        for (int at; find.length() > 0 && (at = text.indexOf(find, from)) >= 0; from = at + find.length()) {
            out.append(text, from, at).append(replacement);
        }
        return out.append(text.substring(from)).toString();
    }

    /** text with its parameter mark "%s" replaced by value. */
    public static String replaceParam(String text, String value) {
        return replaceString(text, "%s", value == null ? "" : value);
    }

    public static void reverseChars(char[] chars, int length) {
        for (int i = 0, j = length - 1; i < j; i++, j--) {
            char c = chars[i];
            chars[i] = chars[j];
            chars[j] = c;
        }
    }

    /** URL-safe Base64 of the bytes, as the support URL's parameters carry them. */
    public static String encodeBytes(byte[] data, int offset, int length) {
        byte[] part = new byte[length];
        System.arraycopy(data, offset, part, 0, length);
        return java.util.Base64.getUrlEncoder().encodeToString(part);
    }

    public static String encodeToString(byte[] data) {
        return encodeBytes(data, 0, data.length);
    }

    /** Any channel holds a paused sound. */
    public static boolean isSoundPaused() {
        return DeviceConfig.anyPaused();
    }

    public static void stopSounds() {
        DeviceConfig.stopAll();
    }

    public static void debugLog(String message) {
        Log.d("GLLib", message);
    }

    // ---- bytes and records ----

    public static byte getByte(byte[] data, int offset) {
        return data[offset];
    }

    public static void setByte(byte[] data, int offset, byte value) {
        data[offset] = value;
    }

    /** Little-endian signed short. */
    public static short readShort(byte[] data, int offset) {
        return (short) ((data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8));
    }

    public static void writeShort(byte[] data, int offset, short value) {
        data[offset] = (byte) value;
        data[offset + 1] = (byte) (value >> 8);
    }

    /** Little-endian int. */
    public static int getInt(byte[] data, int offset) {
        return (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8) | ((data[offset + 2] & 0xFF) << 16) | (data[offset + 3] << 24);
    }

    public static void setInt(byte[] data, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            data[offset + i] = (byte) (value >> (i * 8));
        }
    }

    /** The record of store name, or null when there is none. */
    public static byte[] rmsRead(String name) {
        try {
            javax.microedition.c.a store = javax.microedition.c.a.A(name, false);
            byte[] data = store.getRecord(1);
            javax.microedition.c.a.Ls();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    public static void rmsWrite(String name, byte[] data) {
        try {
            javax.microedition.c.a.A(name, true).setRecord(1, data, 0, data.length);
            javax.microedition.c.a.Ls();
        } catch (IOException e) {
            throw new IllegalStateException("record " + name, e);
        }
    }

    /** The key would name the store's cipher key; records are kept as written, so it goes unused. */
    public static byte[] readRecord(String name, String key) {
        return rmsRead(name);
    }

    public static void writeRecord(String name, byte[] data, String key) {
        rmsWrite(name, data);
    }

    // ---- math ----

    public static int abs(int value) {
        return value < 0 ? -value : value;
    }

    public static int min(int a, int b) {
        return a < b ? a : b;
    }

    public static int max(int a, int b) {
        return a > b ? a : b;
    }

    public static int clamp(int value, int low, int high) {
        return value < low ? low : value > high ? high : value;
    }

    public static boolean isSameSign(int a, int b) {
        return (a ^ b) >= 0;
    }

    /** int to fixed point (8 fractional bits). */
    public static int toFixed(int value) {
        return value << 8;
    }

    public static int fromFixed(int value) {
        return value >> 8;
    }

    /** Sine of an angle in 256ths of a turn, in fixed point (256 = 1). */
    public static int sin(int angle) {
        return sineTable[angle & 0xFF];
    }

    public static int cos(int angle) {
        return sineTable[(angle + 64) & 0xFF];
    }

    public static int tan(int angle) {
        int cos = cos(angle);
        return cos == 0 ? Integer.MAX_VALUE : (sin(angle) << 8) / cos;
    }

    /** Direction of (dx, dy) in 256ths of a turn, 0..255 (0 = +x, 64 = +y). */
    public static int angle(int dx, int dy) {
        return (int) Math.round(Math.atan2(dy, dx) * 128 / Math.PI) & 0xFF;
    }

    /** An angle in 256ths of a turn as degrees, 0..359. */
    public static int toDegrees(int angle) {
        return (angle & 0xFF) * 360 / 256;
    }

    /** 0 .. n-1. */
    public static int random(int n) {
        return random.nextInt(n);
    }

    /** low .. high, both included. */
    public static int randomRange(int low, int high) {
        return low + random.nextInt(high - low + 1);
    }

    /** Device facts asked for by name: "isConnectedWifi" is true while a Wi-Fi network is up. */
    public static final class NativeBridge {
        public boolean getBooleanValue(String key) {
            if (!key.equals("isConnectedWifi") || context == null) {
                return false;
            }
            android.net.NetworkInfo info = ((android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            return info != null && info.isConnected() && info.getType() == android.net.ConnectivityManager.TYPE_WIFI;
        }
    }
}
