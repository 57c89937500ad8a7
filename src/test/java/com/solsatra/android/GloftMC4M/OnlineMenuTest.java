/*
 * Starts a loopback OnlineServer for each test through MenuDriver.online, giving it a settings
 * text and a line list. It then launches the game, expecting a given screen, and checks that
 * screen's entries, links and saved preferences. tearDown stops the server and clears the
 * update.url and federation.url properties, so no test inherits another's address.
 */
package com.solsatra.android.GloftMC4M;

import static com.solsatra.android.GloftMC4M.MenuDriver.BACK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import loopback.OnlineServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The screens the online services open: the update dialog, its result, the ban notice, support. */
@RunWith(GameTestRunner.class)
@GameTestRunner.FreshSandbox
public class OnlineMenuTest {
    /**
     * tearDown calls stop on this without a null check, so each test assigns it first, as every
     * test here does on its first line.
     */
    private OnlineServer server;

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("federation.url");
        System.clearProperty("update.url");
    }

    @Test
    public void optionalUpdateOpensTheDownloadLink() throws Exception {
        server = MenuDriver.online("latest.version=2.0.0\nupdate.mode=optional\n", "");
        // Set once the server is running and its address is known; the download address checked
        // below must start with that address.
        System.setProperty("update.url", server.url() + "/update");
        MenuDriver d = new MenuDriver(false, 27).png("27-update");
        assertEquals(Arrays.asList(7, 400, 403, 404, 405), MenuDriver.texts());
        assertTrue(d.choose(403).viewed().startsWith(server.url() + "/download"));
        assertEquals(29, ScreenController.currentScreen);
    }

    @Test
    public void requiredUpdateWithoutALinkSavesAndQuits() throws Exception {
        // No update.url is set here, which is the case without a link.
        server = MenuDriver.online("latest.version=2.0.0\nupdate.mode=required\n", "");
        MenuDriver d = new MenuDriver(false, 27).choose(403).until(26).png("26-update-result");
        assertTrue(MenuDriver.texts().contains(342));
        d.key(MenuDriver.FIRE);
        assertTrue(d.activity.isFinishing());
    }

    @Test
    public void bannedDeviceSeesTheNoticeAndItsSupportPage() throws Exception {
        server = MenuDriver.online("", "DEV-9 ban_message.json ban_text\n");
        MenuDriver d = new MenuDriver(true, 35).png("35-ban");
        // BACK on the notice opens a page containing BANNED and also sets quitRequested.
        assertTrue(d.key(BACK).viewed().contains("BANNED"));
        assertTrue(ScreenController.quitRequested);
    }

    @Test
    public void supportLinkOpensTheSupportPage() throws Exception {
        server = MenuDriver.online("", "");
        MenuDriver d = new MenuDriver(true).choose(73).until(6);
        assertTrue(d.choose(111).viewed().startsWith(server.url() + "/support?ctg=SUPPORT"));
    }

    @Test
    public void resetAgeGiftShowsItsNoticeAtTheFourthLaunchThenTheAgeGate() throws Exception {
        server = MenuDriver.online("share.quota=1\nads.mode=1\n", "");
        MenuDriver d = new MenuDriver(false, 25, prefs -> prefs.putInt("KEY_LaunchRemaning", 3).putBoolean("KEY_RESET_AGE", true));
        d.png("25-notice");
        assertEquals(Arrays.asList(1, 424, 438), MenuDriver.texts());
        d.choose(1).until(32);
        // The preferences were edited before launch. With a default of true, this check passes
        // only if false was actually stored, not if the key was removed.
        assertFalse(d.activity.getPreferences(0).getBoolean("KEY_RESET_AGE", true));
    }
}
