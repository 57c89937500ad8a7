package com.solsatra.android.GloftMC4M;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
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
import org.robolectric.shadows.ShadowWebView;

/**
 * The README's start command; not a test. It starts Start under Robolectric, as the launcher
 * does, then follows the input script in the system property "play", a step per word: "Nf" waits N
 * frames, "Nms" waits N milliseconds, "screen:S" waits (2000 frames at most) until the game shows
 * screen S, "key:K" presses key K (a J2ME key code such as -7 or 53, or a name: up, down, left,
 * right, fire, lsk, rsk, or one of 0-9 * #), "tap:X,Y" touches X,Y of the 800x480 game screen; key
 * and tap hold for a frame, let go and wait 2 frames; "ad:T" taps the link whose text holds T in
 * the ad page on top (a banner or a fullscreen ad); "type:T" types T into the open text dialog (the
 * system keyboard), "ok" presses its OK; "allow" or "deny" answers the last permission request;
 * "sim:N" puts the device's SIM in state N (1 absent, 5 ready). Meanwhile it does the host's part:
 * an activity that the one on top starts is opened over it (the promotion's welcome page, a
 * fullscreen ad), or brought back to the top when it is already open (the wrapper's Start for the
 * purchase screens, the game when Start brings it back); a finished one is closed and the one below
 * resumes; a web view's page load is finished. Keys and taps go to the activity on top; while the
 * game is not on top its frames are 40 ms. After the start and after each step it prints the screen
 * id, the activity on top and a new toast, and writes what the user sees (the activity on top, web
 * view pages drawn plainly (their background and text), an open dialog) to
 * target/play/NN-screenS.png (step NN, screen S). With the system property "play.data" naming a
 * folder, the app's data (preferences, records) is read from it before the start and written back
 * at the end, so that runs follow each other as launches of one installation. The device's
 * Android id (its DeviceID) is 0123456789abcdef.
 * Run: mvn -q test -Dtest=Play -Dplay="..." (Surefire's default run leaves it out by its name).
 */
@RunWith(GameTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class Play {
    private static final String[] KEY_NAMES = {"up", "down", "left", "right", "fire", "lsk", "rsk"};
    /** The open activities, the top one first; the game activity is the last. */
    private static final Deque<ActivityController<? extends Activity>> open = new ArrayDeque<>();
    private static ActivityController<Start> start;
    /** Per web view, the page load that has been finished. */
    private static final Map<WebView, String> finished = new WeakHashMap<>();
    private static ActivityController<? extends Activity> game;

    @Test
    public void play() throws Exception {
        String keep = System.getProperty("play.data");
        File data = RuntimeEnvironment.getApplication().getDataDir();
        if (keep != null) {
            copy(new File(keep), data);
        }
        // Robolectric's device has no Android id; this one is the device id that the game sends online.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        start = Robolectric.buildActivity(Start.class).setup();
        Intent launch = shadowOf(start.get()).getNextStartedActivity();
        start.pause().stop();
        game = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        open.push(game);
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
                run(top(), step);
            } else {
                settle();
            }
            host();
            int screen = ScreenController.currentScreen;
            System.out.println(String.format("%02d %-12s screen %d  %s%s", i, step, screen, top().getClass().getSimpleName(),
                    ShadowToast.shownToastCount() > toasts ? "  toast \"" + ShadowToast.getTextOfLatestToast() + "\"" : ""));
            View decor = top().getWindow().getDecorView();
            Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(shot);
            decor.draw(canvas);
            drawPages(decor, canvas);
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
        open.pop().pause().stop();
        while (!open.isEmpty()) {
            open.pop().stop().destroy();
        }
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

    private static Activity top() {
        return open.peek().get();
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
        } else if (step.startsWith("ad:")) {
            WebView page = findPage(activity.getWindow().getDecorView(), step.substring(3));
            if (page == null) {
                throw new IllegalArgumentException("no ad link " + step);
            }
            Matcher link = link(html(page), step.substring(3));
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1));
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

    /**
     * Waits until the game thread has run n more frames (n frame times, 40 ms each, while another
     * activity is on top); a stalled game is given up on after 20 s.
     */
    private static void frames(int n) throws InterruptedException {
        int target = GLLib.frameCounter + n;
        for (long end = System.currentTimeMillis() + 20000 + n * 100L; GLLib.frameCounter < target
                && System.currentTimeMillis() < end; ) {
            if (open.peek() != game) {
                pass(40);
                target--;
            } else {
                pass(10);
            }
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

    /** ms pass on the wall clock (for the game thread) and on the main looper's clock; then the host's part. */
    private static void pass(long ms) throws InterruptedException {
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        host();
    }

    /**
     * Opens the activity that was started last over the one on top, which pauses, or brings it back
     * to the top when it is open already (or is the stopped Start); closes the top one once it
     * finishes, which resumes the one below; finishes the page loads of web views.
     */
    private static void host() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (started != null && started.getComponent() != null) {
            String name = started.getComponent().getClassName();
            ActivityController<? extends Activity> back = name.equals(Start.class.getName()) && start != null ? start : null;
            for (ActivityController<? extends Activity> a : open) {
                back = a.get().getClass().getName().equals(name) ? a : back;
            }
            if (back == open.peek()) {
                back.newIntent(started);
            } else if (back != null) {
                open.peek().pause().stop();
                open.remove(back);
                open.push(back);
                back.restart().newIntent(started).resume();
            } else {
                try {
                    Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
                    open.peek().pause();
                    open.push(Robolectric.buildActivity(type, started).setup());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        ActivityController<? extends Activity> shown = open.peek();
        for (ActivityController<? extends Activity> a : new ArrayList<>(open)) {
            if (a != game && a.get().isFinishing()) {
                open.remove(a);
                (a == shown ? a.pause() : a).stop().destroy();
                start = a == start ? null : start;
            }
        }
        if (open.peek() != shown) {
            open.peek().resume();
        }
        finishLoads(top().getWindow().getDecorView());
    }

    private static void finishLoads(View view) {
        if (view instanceof WebView) {
            WebView page = (WebView) view;
            // A page loaded inline (loadDataWithBaseURL) has no URL under Robolectric: its base URL
            // stands for it.
            ShadowWebView.LoadDataWithBaseURL inline = shadowOf(page).getLastLoadDataWithBaseURL();
            String url = page.getUrl() != null || inline == null ? page.getUrl() : String.valueOf(inline.baseUrl);
            String load = url + "|" + System.identityHashCode(inline);
            if (url != null && !load.equals(finished.put(page, load)) && shadowOf(page).getWebViewClient() != null) {
                shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
                shadowOf(page).getWebViewClient().onPageFinished(page, url);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                finishLoads(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The page a web view shows: the file it loaded, or the data it was given. */
    private static String html(WebView page) {
        String url = page.getUrl();
        try {
            if (url != null && url.equals(shadowOf(page).getLastLoadedUrl()) && url.startsWith("file://")) {
                return new String(Files.readAllBytes(new File(url.substring(7)).toPath()), "UTF-8");
            }
        } catch (Exception e) {
            return "";
        }
        return shadowOf(page).getLastLoadDataWithBaseURL() != null ? shadowOf(page).getLastLoadDataWithBaseURL().data : "";
    }

    /** Page text with the entities that the ad pages use as the characters they stand for. */
    private static String plain(String text) {
        return text.replace("&middot;", "\u00b7").replace("&times;", "\u00d7");
    }

    /** The link (href in group 1) whose text holds text, found in html. */
    private static Matcher link(String html, String text) {
        Matcher link = Pattern.compile("<a href=\"([^\"]*)\"[^>]*>([^<]*)</a>").matcher(html);
        while (link.find()) {
            if (plain(link.group(2)).contains(text)) {
                return link;
            }
        }
        return null;
    }

    /** The last shown web view under view whose page has a link with the text. */
    private static WebView findPage(View view, String text) {
        WebView found = null;
        if (view instanceof WebView && view.isShown() && link(html((WebView) view), text) != null) {
            found = (WebView) view;
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView page = findPage(((ViewGroup) view).getChildAt(i), text);
                found = page != null ? page : found;
            }
        }
        return found;
    }

    /** Draws the page of each shown web view plainly: its background colour and its text lines, centred. */
    private static void drawPages(View view, Canvas canvas) {
        if (view instanceof WebView && view.isShown()) {
            String html = html((WebView) view);
            Matcher background = Pattern.compile("background:(#[0-9a-fA-F]{6})").matcher(html);
            // Robolectric's web view keeps no geometry: it stands where its layout params put it in
            // its parent (margins from the top left, or the parent's size).
            View parent = (View) view.getParent();
            ViewGroup.LayoutParams size = view.getLayoutParams();
            int[] at = new int[2];
            parent.getLocationInWindow(at);
            if (size instanceof ViewGroup.MarginLayoutParams) {
                at[0] += ((ViewGroup.MarginLayoutParams) size).leftMargin;
                at[1] += ((ViewGroup.MarginLayoutParams) size).topMargin;
            }
            int width = size.width >= 0 ? size.width : parent.getWidth();
            int height = size.height >= 0 ? size.height : parent.getHeight();
            Paint paint = new Paint();
            paint.setColor(background.find() ? Color.parseColor(background.group(1)) : Color.WHITE);
            canvas.drawRect(at[0], at[1], at[0] + width, at[1] + height, paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(Math.min(18, height / 2));
            paint.setTextAlign(Paint.Align.CENTER);
            String[] lines = plain(html.replaceAll("(?s)<head>.*</head>", "").replaceAll("<(br|/p|/a)>", "\n").replaceAll("<[^>]*>", ""))
                    .trim().split("\n");
            float y = at[1] + height / 2f - (lines.length - 1) * paint.getTextSize() * 0.75f;
            for (String line : lines) {
                canvas.drawText(line, at[0] + width / 2f, y + paint.getTextSize() / 3, paint);
                y += paint.getTextSize() * 1.5f;
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                drawPages(((ViewGroup) view).getChildAt(i), canvas);
            }
        }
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
