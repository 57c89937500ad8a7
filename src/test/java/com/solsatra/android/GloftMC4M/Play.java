package com.solsatra.android.GloftMC4M;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command of the README, not a test: it does the host's part and checks nothing. It
 * starts the launcher Start, opens the game activity that Start launches, and follows the input
 * script of the system property "play" while the game thread runs. Steps, separated by spaces:
 * "Nf" waits N frames, "Nms" waits N milliseconds, "screen:S" waits (2000 frames at most) until
 * the game shows screen S, "key:K" presses key K (a J2ME key code such as -7 or 53, or a name: up,
 * down, left, right, fire, lsk, rsk, or one of 0-9 * #), "tap:X,Y" touches X,Y of the 800x480
 * game screen; key and tap hold for a frame, let go and wait 2 frames; "type:T" types T into the
 * open text dialog (the system keyboard), "ok" presses its OK; "allow" or "deny" answers the last
 * permission request; "sim:N" puts the device's SIM in state N (1 absent, 5 ready). Keys and taps
 * go to the activity in front: an activity that it starts (the game starts the wrapper's Start
 * for the purchase screens, Start brings the game back) comes to the front, as on a device; while
 * the game is not in front its frames are 40 ms. After the start and after each step it prints the screen id, the activity
 * in front and a new toast, and writes what the user sees (the activity in front and an open
 * dialog) to target/play/NN-screenS.png (step NN, screen S). With the system property "play.data"
 * naming a folder, the app's data (preferences, records) is read from it before the start and
 * written back at the end, so that runs follow each other as launches of one installation.
 * Run: mvn -q test -Dtest=Play -Dplay="..." (Surefire's default run leaves it out by its name).
 */
@RunWith(GameTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class Play {
    private static final String[] KEY_NAMES = {"up", "down", "left", "right", "fire", "lsk", "rsk"};
    private static ActivityController<? extends Activity> front;
    private static ActivityController<? extends Activity> game;

    @Test
    public void play() throws Exception {
        String keep = System.getProperty("play.data");
        File data = RuntimeEnvironment.getApplication().getDataDir();
        if (keep != null) {
            copy(new File(keep), data);
        }
        ActivityController<Start> start = Robolectric.buildActivity(Start.class).setup();
        Intent launch = shadowOf(start.get()).getNextStartedActivity();
        start.pause().stop();
        game = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        front = game;
        File dir = new File("target/play");
        dir.mkdirs();
        for (File old : dir.listFiles()) {
            old.delete();
        }
        String script = System.getProperty("play", "").trim();
        String[] steps = script.isEmpty() ? new String[0] : script.split("\\s+");
        for (int i = 0; i <= steps.length; i++) {
            String step = i == 0 ? "start" : steps[i - 1];
            int toasts = ShadowToast.shownToastCount();
            if (i > 0) {
                run(front.get(), step);
            } else {
                settle();
            }
            follow(start);
            int screen = ScreenController.currentScreen;
            System.out.println(String.format("%02d %-12s screen %d  %s%s", i, step, screen, front.get().getClass().getSimpleName(),
                    ShadowToast.shownToastCount() > toasts ? "  toast \"" + ShadowToast.getTextOfLatestToast() + "\"" : ""));
            View decor = front.get().getWindow().getDecorView();
            Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(shot);
            decor.draw(canvas);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                View box = dialog.getWindow().getDecorView();
                box.measure(View.MeasureSpec.makeMeasureSpec(shot.getWidth() * 3 / 4, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(shot.getHeight(), View.MeasureSpec.AT_MOST));
                box.layout(0, 0, box.getMeasuredWidth(), box.getMeasuredHeight());
                canvas.translate((shot.getWidth() - box.getWidth()) / 2f, (shot.getHeight() - box.getHeight()) / 2f);
                box.draw(canvas);
            }
            try (OutputStream out = new FileOutputStream(new File(dir, String.format("%02d-screen%d.png", i, screen)))) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        front.pause().stop();
        game.destroy();
        if (keep != null) {
            android.app.QueuedWork.waitToFinish();
            copy(data, new File(keep));
        }
    }

    private static void copy(File from, File to) throws IOException {
        File[] files = from.listFiles();
        for (File f : files != null ? files : new File[0]) {
            File target = new File(to, f.getName());
            if (f.isDirectory()) {
                target.mkdirs();
                copy(f, target);
            } else {
                Files.copy(f.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** The activity that the one in front started, if it is Start or the game, comes to the front. */
    private static void follow(ActivityController<Start> start) throws InterruptedException {
        Intent next = shadowOf(front.get()).getNextStartedActivity();
        String name = next == null || next.getComponent() == null ? "" : next.getComponent().getClassName();
        ActivityController<? extends Activity> to = name.equals(Start.class.getName()) ? start
                : name.equals(game.get().getClass().getName()) ? game : front;
        if (to != front) {
            front.pause().stop();
            to.restart().newIntent(next).resume();
            front = to;
            frames(2);
        }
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
        } else if (step.startsWith("type:")) {
            ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(step.substring(5));
        } else if (step.equals("ok")) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            frames(2);
        } else if (step.equals("allow") || step.equals("deny")) {
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            int[] results = new int[request.requestedPermissions.length];
            if (step.equals("allow")) {
                shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            } else {
                Arrays.fill(results, -1);
            }
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            frames(2);
        } else if (step.startsWith("sim:")) {
            shadowOf((TelephonyManager) game.get().getSystemService("phone")).setSimState(Integer.parseInt(step.substring(4)));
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
        if (front != game) {
            run(null, n * 40 + "ms");
            return;
        }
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
