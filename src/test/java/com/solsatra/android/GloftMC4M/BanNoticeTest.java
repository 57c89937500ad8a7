package com.solsatra.android.GloftMC4M;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.SharedPreferences;
import android.provider.Settings;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import loopback.OnlineServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** In a sandbox of its own (its own configuration), so that the ban it leaves reaches no other test. */
@RunWith(GameTestRunner.class)
@Config(instrumentedPackages = "loopback")
public class BanNoticeTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /** The full game online on a device that the server's ban list names: the ban notice with its text. */
    @Test
    public void listedDeviceSeesTheBanNotice() throws Exception {
        Files.write(data.newFile("banned.txt").toPath(), "DEV-1 ban_message.json ban_text\n".getBytes("UTF-8"));
        Files.write(new File(data.newFolder("assets"), "ban_message.json").toPath(),
                "{\"ban_text\": {\"en\": \"Banned here.\"}}".getBytes("UTF-8"));
        OnlineServer server = new OnlineServer(0, data.getRoot());
        System.setProperty("federation.url", server.url());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "DEV-1");
        javax.microedition.midlet.d.brv = activity;
        // Paid: the ban check runs in the full game only.
        javax.microedition.midlet.d.brQ = false;
        AppUtils.setContext(activity);
        SharedPreferences prefs = activity.getPreferences(0);
        try {
            ScreenController game = new ScreenController(new GloftMC4M(), activity);
            for (int frame = 0; frame < 1000 && (ScreenController.currentScreen != 35
                    || prefs.getString("STR_BANNED_INGAME", "").isEmpty()); frame++) {
                game.tick();
                ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS);
                MenuDriver.answerOnline();
            }
            assertEquals(35, ScreenController.currentScreen);
            // The ban text in the game's language, kept for the notice.
            assertEquals("Banned here.", prefs.getString("STR_BANNED_INGAME", ""));
        } finally {
            System.clearProperty("federation.url");
            server.stop();
        }
    }
}
