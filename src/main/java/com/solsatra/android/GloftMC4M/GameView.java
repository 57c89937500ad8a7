package com.solsatra.android.GloftMC4M;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.solsatra.glads.GLAdsManager;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The game's view on the game activity, and the game thread. The thread runs the game
 * (GLLib.instance) one tick() a frame and copies each finished frame of the 800x480 back buffer
 * for the view, which shows it scaled to its own size. Keys (as J2ME key codes), touches (in view
 * coordinates) and size changes arrive on the UI thread; the game thread hands them to the game
 * before its next frame.
 */
final class GameView extends View implements Runnable {
    /**
     * Shortest frame, in milliseconds: the game's logic step (the player and the actors act once
     * per 62 ms, and a key press counts for one frame).
     */
    private static final int FRAME_TIME = 62;
    private static final int KEY_DOWN = 0, KEY_UP = 1, POINTER_DOWN = 2, POINTER_DRAG = 3, POINTER_UP = 4, SIZE = 5;

    /** Input for the game thread: {kind, key code or x or width, y or height}. */
    private final ConcurrentLinkedQueue<int[]> input = new ConcurrentLinkedQueue<>();
    /** The last finished frame, the one the view shows. */
    private final Bitmap frame = Bitmap.createBitmap(GLLib.SCREEN_WIDTH, GLLib.SCREEN_HEIGHT, Bitmap.Config.ARGB_8888);
    private final Canvas frameCanvas = new Canvas(frame);
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect bounds = new Rect();
    private Thread thread;
    private volatile boolean running;
    /** Back closed an ad: its release does not reach the game either. */
    private boolean backToAd;

    GameView(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /** Runs the game thread. */
    void start() {
        running = true;
        thread = new Thread(this, "game");
        thread.start();
    }

    /** Stops the game thread once its frame is done. */
    void stop() {
        running = false;
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        thread = null;
    }

    @Override
    public void run() {
        while (running) {
            long start = SystemClock.uptimeMillis();
            for (int[] e; (e = input.poll()) != null; ) {
                deliver(e);
            }
            GLLib.instance.tick();
            synchronized (frame) {
                frameCanvas.drawBitmap(GLLib.getScreenImage().bitmap, 0, 0, null);
            }
            postInvalidate();
            // The game asked to quit (after it opened the support page): the MIDlet ends.
            if (ScreenController.quitRequested) {
                ScreenController.quitRequested = false;
                running = false;
                post(GLLib.midlet::notifyDestroyed);
            }
            try {
                for (long wait; running && (wait = start + FRAME_TIME - SystemClock.uptimeMillis()) > 0; ) {
                    Thread.sleep(wait);
                }
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static void deliver(int[] e) {
        GLLib game = GLLib.instance;
        switch (e[0]) {
            case KEY_DOWN:
                game.keyPressed(e[1]);
                break;
            case KEY_UP:
                game.keyReleased(e[1]);
                break;
            case POINTER_DOWN:
                game.pointerPressed(e[1], e[2]);
                break;
            case POINTER_DRAG:
                game.pointerDragged(e[1], e[2]);
                break;
            case POINTER_UP:
                game.pointerReleased(e[1], e[2]);
                break;
            default:
                game.viewSizeChanged(e[1], e[2]);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        synchronized (frame) {
            canvas.drawBitmap(frame, null, bounds, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        bounds.set(0, 0, w, h);
        input.add(new int[] {SIZE, w, h});
    }

    /**
     * The J2ME key code of an Android key, 0 for none: the pad is -1 to -5 (up, down, left, right,
     * fire), Menu the left soft key -6, Back the right soft key -7; digits, '*' and '#' are
     * themselves.
     */
    static int toJ2me(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                return -1;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return -2;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return -3;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return -4;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                return -5;
            case KeyEvent.KEYCODE_MENU:
                return -6;
            case KeyEvent.KEYCODE_BACK:
                return -7;
            case KeyEvent.KEYCODE_STAR:
                return '*';
            case KeyEvent.KEYCODE_POUND:
                return '#';
            default:
                return keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9 ? '0' + keyCode - KeyEvent.KEYCODE_0 : 0;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int key = toJ2me(keyCode);
        if (key == 0) {
            return super.onKeyDown(keyCode, event);
        }
        if (event.getRepeatCount() == 0) {
            // Back first closes an ad that is on the screen.
            if (key == -7 && GLAdsManager.handleBack()) {
                backToAd = true;
            } else {
                input.add(new int[] {KEY_DOWN, key, 0});
            }
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        int key = toJ2me(keyCode);
        if (key == 0) {
            return super.onKeyUp(keyCode, event);
        }
        if (key == -7 && backToAd) {
            backToAd = false;
        } else {
            input.add(new int[] {KEY_UP, key, 0});
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        int kind = action == MotionEvent.ACTION_DOWN ? POINTER_DOWN : action == MotionEvent.ACTION_MOVE ? POINTER_DRAG
                : action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL ? POINTER_UP : -1;
        if (kind >= 0) {
            input.add(new int[] {kind, (int) event.getX(), (int) event.getY()});
        }
        return true;
    }
}
