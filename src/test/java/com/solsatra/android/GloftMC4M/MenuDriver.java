package com.solsatra.android.GloftMC4M;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the game as the launcher does (Start, then ScreenController on the game activity), runs
 * it a frame a tick and works it like a player: J2ME keys, taps and drags on the 800x480 screen.
 */
final class MenuDriver {
    static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, BACK = -7;
    final Activity activity;
    final ScreenController game;

    /**
     * Starts the loopback online server on settings (online.properties lines) and banned (its
     * ban list), points the game at it and gives the device an id.
     */
    static loopback.OnlineServer online(String settings, String banned) throws Exception {
        File dir = java.nio.file.Files.createTempDirectory("online").toFile();
        java.nio.file.Files.write(new File(dir, "online.properties").toPath(), settings.getBytes("UTF-8"));
        java.nio.file.Files.write(new File(dir, "banned.txt").toPath(), banned.getBytes("UTF-8"));
        loopback.OnlineServer server = new loopback.OnlineServer(0, dir);
        System.setProperty("federation.url", server.url());
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "DEV-9");
        return server;
    }

    /** paid: the test sets what a purchase saves before the launcher reads it. */
    MenuDriver(boolean paid) {
        this(paid, paid ? 5 : 29);
    }

    MenuDriver(boolean paid, int screen) {
        this(paid, screen, prefs -> { });
    }

    /** Starts, with prefs saved on the game activity first, and runs until screen shows. */
    MenuDriver(boolean paid, int screen, java.util.function.Consumer<android.content.SharedPreferences.Editor> prefs) {
        javax.microedition.midlet.d.brv = null;
        AppUtils.setContext(RuntimeEnvironment.getApplication());
        AppUtils.savePreference("PREFERENCES_GAME_UNLOCKED", paid);
        Robolectric.buildActivity(Start.class).setup();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        javax.microedition.midlet.d.brv = activity;
        AppUtils.setContext(activity);
        android.content.SharedPreferences.Editor editor = activity.getPreferences(0).edit();
        prefs.accept(editor);
        editor.commit();
        game = new ScreenController(new GloftMC4M(), activity);
        until(screen);
    }

    /** Runs n frames, 62 ms each, as the game thread does. */
    MenuDriver frames(int n) {
        for (int i = 0; i < n; i++) {
            game.tick();
            ShadowLooper.idleMainLooper(62, TimeUnit.MILLISECONDS);
            answerOnline();
        }
        return this;
    }

    /**
     * Waits until the online requests sent so far are answered (OnlineService runs them in order
     * on one thread), as a loopback server answers well within a real 62 ms frame.
     */
    static void answerOnline() {
        try {
            java.lang.reflect.Field queue = OnlineService.class.getDeclaredField("QUEUE");
            queue.setAccessible(true);
            ((java.util.concurrent.ExecutorService) queue.get(null)).submit(() -> { }).get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs frames until screen shows (at most 600). */
    MenuDriver until(int screen) {
        for (int i = 0; i < 600 && ScreenController.currentScreen != screen; i++) {
            frames(1);
        }
        assertEquals(screen, ScreenController.currentScreen);
        frames(2);
        return this;
    }

    MenuDriver key(int code) {
        game.keyPressed(code);
        frames(1);
        game.keyReleased(code);
        frames(2);
        return this;
    }

    /**
     * Switches the debug overlay's unlock line on (# 1 2 3 7 8 9, twelve lines down, fire, 0) and
     * goes back past the quit dialog to the main menu: every level can be chosen.
     */
    MenuDriver unlockLevels() {
        for (char key : "#123789".toCharArray()) {
            key(key);
        }
        for (int i = 0; i < 12; i++) {
            key(DOWN);
        }
        return key(FIRE).key('0').key(BACK).until(23).key(BACK).until(5);
    }

    /** No screen step stopped on an exception (handleState logs the ones it swallows). */
    static void noScreenStepFailed() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GLLib")) {
            assertFalse(item.msg, item.msg.startsWith("handleState"));
        }
    }

    /** Moves down to the menu item with this text id and picks it. */
    MenuDriver choose(int item) {
        for (int i = 0; i < 12 && (ScreenController.selectedIndex < 0
                || (ScreenController.itemTable[ScreenController.selectedIndex] & 0xFFFFFFF) != item); i++) {
            key(DOWN);
        }
        return key(FIRE);
    }

    MenuDriver drag(int x0, int y0, int x1, int y1) {
        game.pointerPressed(x0, y0);
        frames(1);
        game.pointerDragged(x1, y1);
        frames(1);
        game.pointerReleased(x1, y1);
        frames(2);
        return this;
    }

    MenuDriver tap(int x, int y) {
        return drag(x, y, x, y);
    }

    /** The URL the game last opened in a viewer. */
    String viewed() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    /** Text ids of the labels on screen, in order. */
    static java.util.List<Integer> texts() {
        java.util.List<Integer> texts = new java.util.ArrayList<>();
        for (int i = 0; i < Actor.menuObjectCount; i++) {
            Actor a = Actor.menuObjects[i];
            if (a.kind == 1 && a.displayMode != 0 && a.stats[11] >= 0) {
                texts.add((int) a.stats[11]);
            }
        }
        java.util.Collections.sort(texts);
        return texts;
    }

    /** A ScreenController field the screens keep to themselves. */
    static Object field(String name) throws Exception {
        java.lang.reflect.Field f = ScreenController.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /** Keeps the screen as target/menus/name.png. */
    MenuDriver png(String name) throws Exception {
        File dir = new File("target/menus");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            GLLib.getScreenImage().bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return this;
    }
}
