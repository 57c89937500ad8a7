package com.solsatra.android.GloftMC4M;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The start command of the README, not a test: it does the host's part and checks nothing. It
 * starts the launcher Start, opens the game activity that Start launches, and follows the input
 * script of the system property "play" while the game thread runs. Steps, separated by spaces:
 * "Nf" waits N frames, "Nms" waits N milliseconds, "screen:S" waits (2000 frames at most) until
 * the game shows screen S, "key:K" presses key K (a J2ME key code such as -7 or 53, or a name: up,
 * down, left, right, fire, lsk, rsk, or one of 0-9 * #), "tap:X,Y" touches X,Y of the 800x480
 * game screen; key and tap hold for a frame, let go and wait 2 frames. After the start and after
 * each step it prints the screen id and writes what the game activity shows to
 * target/play/NN-screenS.png (step NN, screen S).
 * Run: mvn -q test -Dtest=Play -Dplay="..." (Surefire's default run leaves it out by its name).
 */
@RunWith(GameTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class Play {
    private static final String[] KEY_NAMES = {"up", "down", "left", "right", "fire", "lsk", "rsk"};

    @Test
    public void play() throws Exception {
        ActivityController<Start> start = Robolectric.buildActivity(Start.class).setup();
        Intent launch = shadowOf(start.get()).getNextStartedActivity();
        start.pause().stop();
        ActivityController<? extends Activity> game = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        File dir = new File("target/play");
        dir.mkdirs();
        for (File old : dir.listFiles()) {
            old.delete();
        }
        String script = System.getProperty("play", "").trim();
        String[] steps = script.isEmpty() ? new String[0] : script.split("\\s+");
        for (int i = 0; i <= steps.length; i++) {
            String step = i == 0 ? "start" : steps[i - 1];
            if (i > 0) {
                run(game.get(), step);
            } else {
                settle();
            }
            int screen = ScreenController.currentScreen;
            System.out.println(String.format("%02d %-12s screen %d", i, step, screen));
            View decor = game.get().getWindow().getDecorView();
            Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(shot));
            try (OutputStream out = new FileOutputStream(new File(dir, String.format("%02d-screen%d.png", i, screen)))) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        game.pause().stop().destroy();
    }

    private static void run(Activity activity, String step) throws InterruptedException {
        if (step.endsWith("ms")) {
            for (long left = Long.parseLong(step.substring(0, step.length() - 2)); left > 0; left -= 10) {
                pass(Math.min(left, 10));
            }
            settle();
        } else if (step.endsWith("f")) {
            frames(Integer.parseInt(step.substring(0, step.length() - 1)));
        } else if (step.startsWith("screen:")) {
            for (int n = 0; n < 2000 && ScreenController.currentScreen != Integer.parseInt(step.substring(7)); n++) {
                frames(1);
            }
        } else if (step.startsWith("key:")) {
            int code = keyCode(step.substring(4));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            frames(1);
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            frames(2);
        } else if (step.startsWith("tap:")) {
            View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            String[] xy = step.substring(4).split(",");
            int[] at = new int[2];
            view.getLocationInWindow(at);
            float x = at[0] + Integer.parseInt(xy[0]) * view.getWidth() / (float) GLLib.SCREEN_WIDTH;
            float y = at[1] + Integer.parseInt(xy[1]) * view.getHeight() / (float) GLLib.SCREEN_HEIGHT;
            long now = SystemClock.uptimeMillis();
            activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            frames(1);
            activity.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
            frames(2);
        } else {
            throw new IllegalArgumentException("step " + step);
        }
    }

    /** Waits until the game thread has run n more frames; a stalled game is given up on after 20 s. */
    private static void frames(int n) throws InterruptedException {
        int target = GLLib.frameCounter + n;
        for (long end = System.currentTimeMillis() + 20000 + n * 100L; GLLib.frameCounter < target
                && System.currentTimeMillis() < end; ) {
            pass(10);
        }
        settle();
    }

    /** Waits until the game thread has finished its frame and sleeps until the next one. */
    private static void settle() throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (int n = 0; t.getName().equals("game") && t.getState() == Thread.State.RUNNABLE && n < 20000; n++) {
                Thread.sleep(1);
            }
        }
    }

    /** ms pass on the wall clock (for the game thread) and on the main looper's clock. */
    private static void pass(long ms) throws InterruptedException {
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The Android key that the game view turns into the J2ME key named or numbered k. */
    private static int keyCode(String k) {
        int name = Arrays.asList(KEY_NAMES).indexOf(k);
        int j2me = name >= 0 ? -1 - name : k.length() == 1 ? k.charAt(0) : Integer.parseInt(k);
        for (int code = 0; code <= KeyEvent.getMaxKeyCode(); code++) {
            if (GameView.toJ2me(code) == j2me) {
                return code;
            }
        }
        throw new IllegalArgumentException("key " + k);
    }
}
