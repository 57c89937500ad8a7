/*
 * Walks the front-end screens the way a player does and checks each screen's entries and effects:
 * the first menus, options, sound, help, the play and pause menus, and the ending. Each test
 * builds a MenuDriver and chains choose, key, tap, drag, frames and until to move between screens,
 * saving pictures with png. It asserts on MenuDriver.texts(), reflected fields, ScreenController
 * statics and GameSettings bytes. In each test here, choosing 6 in a screen 23 dialog carries its
 * action out, while 7 in the quit dialog returns to screen 29.
 */
package com.solsatra.android.GloftMC4M;

import static com.solsatra.android.GloftMC4M.MenuDriver.BACK;
import static com.solsatra.android.GloftMC4M.MenuDriver.DOWN;
import static com.solsatra.android.GloftMC4M.MenuDriver.FIRE;
import static com.solsatra.android.GloftMC4M.MenuDriver.LEFT_SOFT;
import static com.solsatra.android.GloftMC4M.MenuDriver.UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.junit.runner.RunWith;

/** The front-end screens, reached from the start as a player reaches them, and their choices. */
@RunWith(GameTestRunner.class)
@GameTestRunner.FreshSandbox
public class MenuTest {
    @Test
    public void demoMenuOpensAboutAndTheDemoTextAndAsksBeforeQuitting() throws Exception {
        // With false the driver starts on screen 29, pictured as the demo menu; with true it
        // starts on screen 5, the main menu.
        MenuDriver d = new MenuDriver(false).png("29-demo-menu");
        assertEquals(Arrays.asList(67, 73, 77, 408, 410), MenuDriver.texts());
        d.choose(77).until(12).frames(60);
        assertEquals("Version 1.0.0", MenuDriver.field("labelText"));
        d.png("12-about").key(BACK).until(29).choose(408).until(24).png("24-demo-text");
        assertTrue(MenuDriver.texts().contains(411));
        // BACK on screen 29 does not quit at once: it opens screen 23 with 6, 7 and 41, and
        // choosing 7 returns to screen 29.
        d.key(BACK).until(29).key(BACK).until(23).png("23-quit");
        assertEquals(Arrays.asList(6, 7, 41), MenuDriver.texts());
        d.choose(7).until(29);
    }

    @Test
    public void mainMenuLeadsToThePlayMenuAndQuits() throws Exception {
        MenuDriver d = new MenuDriver(true).png("5-main-menu");
        assertEquals(Arrays.asList(66, 67, 70, 73, 77, 275), MenuDriver.texts());
        d.choose(66).until(22).png("22-play").choose(276).until(19).key(BACK).until(22).key(BACK).until(5);
        // A repaint forced before the quit dialog's cursor moves (a resume, a new view size) clears
        // the selection; no screen step fails.
        d.key(BACK).until(23);
        d.game.viewSizeChanged(800, 480);
        d.frames(2);
        MenuDriver.noScreenStepFailed();
        // Choosing 6 confirms the quit, which finishes the activity instead of changing screen, so
        // no until follows.
        d.choose(6);
        assertTrue(d.activity.isFinishing());
    }

    @Test
    public void optionsOpenTheLegalLinksAndTheirScreens() throws Exception {
        MenuDriver d = new MenuDriver(false);
        // As after a resume during boot (screen 0's event 5): Options draw the view buffer under the list.
        ReflectionHelpers.setStaticField(ScreenController.class, "gameBehindMenu", true);
        d.choose(73).until(6).png("6-options");
        MenuDriver.noScreenStepFailed();
        assertEquals(Arrays.asList(48, 73, 75, 396, 398, 418, 436), MenuDriver.texts());
        assertTrue(d.choose(398).viewed().contains("privacy"));
        assertTrue(d.choose(396).viewed().contains("eula"));
        assertTrue(d.choose(418).viewed().contains("terms"));
        d.key(BACK).until(29).choose(73).until(6).choose(75).until(11).png("11-help").key(BACK).until(6);
        d.choose(48).until(18).png("18-difficulty").key(FIRE).until(6);
        d.key(BACK).until(29);
    }

    @Test
    public void soundSlidersAndVibrationAreKeptOverARestart() throws Exception {
        MenuDriver d = new MenuDriver(false).choose(73).until(6).choose(436).until(33);
        // Music is dragged past the start of its bar to 0, sfx is dragged to x 400 for 50, and the
        // tap at (400, 350) turns vibration on.
        d.drag(500, 170, 100, 170).drag(300, 260, 400, 260).tap(400, 350).png("33-sound");
        assertEquals(0, ScreenController.musicVolume);
        assertEquals(50, ScreenController.sfxVolume);
        assertTrue(ScreenController.vibrationEnabled);
        d.key(BACK).until(6);
        // Overwriting the statics first means the assertions below pass only if the restarted
        // driver reads the stored values back, not leftover ones.
        ScreenController.musicVolume = ScreenController.sfxVolume = 100;
        ScreenController.vibrationEnabled = false;
        // Started again in the same process, from the options screen and its soft keys.
        new MenuDriver(false);
        assertEquals(0, ScreenController.musicVolume);
        assertEquals(50, ScreenController.sfxVolume);
        assertTrue(ScreenController.vibrationEnabled);
    }

    @Test
    public void newGameAfterTheTutorialAsksAndStartsOver() throws Exception {
        MenuDriver d = new MenuDriver(true);
        GameSettings.writeByte(4, 1);
        GameSettings.writeByte(5, 3);
        // Saved bytes 4 and 5 are set before entry 65 is chosen. Screen 23 with 44 is expected,
        // and after confirming, screen 3 with byte 5 and currentLevel back at 0.
        d.choose(66).until(22).choose(65).until(23).png("23-new-game");
        assertTrue(MenuDriver.texts().contains(44));
        d.choose(6).until(3);
        assertEquals(0, GameSettings.readByte(5));
        assertEquals(0, ScreenController.currentLevel);
    }

    @Test
    public void resetProgressAsksThriceAndClearsTheSavedProgress() throws Exception {
        MenuDriver d = new MenuDriver(false);
        GameSettings.writeByte(4, 1);
        GameSettings.writeByte(5, 6);
        // Saving first puts the progress in storage, and loadStorage below rereads it, so the
        // assertions check what was stored rather than what is in memory.
        GameSettings.saveSettingsA(true);
        d.choose(73).until(6).choose(94).until(23);
        assertTrue(MenuDriver.texts().contains(97));
        d.choose(6).until(23).choose(6).until(23).choose(6).png("23-progress-reset");
        assertTrue(MenuDriver.texts().contains(98));
        d.key(FIRE).until(6);
        GameSettings.loadStorage();
        assertEquals(0, GameSettings.readByte(4));
        assertEquals(0, GameSettings.readByte(5));
    }

    @Test
    public void keySequenceOpensTheDebugOverlay() throws Exception {
        MenuDriver d = new MenuDriver(false);
        // Each character is pressed in turn. FIRE and then '0' below set the first debug flag and
        // close the overlay.
        for (char key : "#123789".toCharArray()) {
            d.key(key);
        }
        d.png("debug-overlay");
        assertTrue((Boolean) MenuDriver.field("debugOverlayMode"));
        d.key(FIRE).key('0');
        assertTrue(ScreenController.debugFlags[0]);
        assertFalse((Boolean) MenuDriver.field("debugOverlayMode"));
        d.png("debug-fps");
    }

    @Test
    public void pauseMenuDialogsRestartTheLevelAndQuitToTheMenu() throws Exception {
        // The run waits 95 frames on screen 3 before FIRE leads to screen 10. There, six frames,
        // two FIRE presses and eight frames pass before the left soft key opens screen 7.
        MenuDriver d = new MenuDriver(true).choose(66).until(22).choose(65).until(3).frames(95).key(FIRE).until(10);
        d.frames(6).key(FIRE).key(FIRE).frames(8).key(LEFT_SOFT).until(7).choose(107).until(23).png("23-restart");
        assertTrue(MenuDriver.texts().contains(108));
        d.choose(6).until(3).frames(95).key(FIRE).until(10);
        d.frames(6).key(FIRE).key(FIRE).frames(8).key(LEFT_SOFT).until(7).choose(63).until(23).png("23-quit-to-menu");
        assertTrue(MenuDriver.texts().contains(109));
        d.choose(6).until(5).png("5-main-menu-again");
        assertEquals(Arrays.asList(66, 67, 70, 73, 77, 275), MenuDriver.texts());
    }

    @Test
    public void pauseMenuSkipsTheTutorialOnceTheCheckpointIsTaken() throws Exception {
        MenuDriver d = new MenuDriver(true).choose(66).until(22).choose(65).until(3).frames(95).key(FIRE).until(10);
        // Seventy frames instead of eight let the snapshot be taken, which hasSnapshot confirms
        // before entry 237 is chosen.
        d.frames(6).key(FIRE).key(FIRE).frames(70);
        assertTrue(GameSettings.hasSnapshot());
        d.key(LEFT_SOFT).until(7).choose(237).until(23).png("23-skip-tutorial");
        assertTrue(MenuDriver.texts().contains(395));
        d.choose(6).until(10);
        assertEquals(1, GameSettings.readByte(4) & 1);
    }

    @Test
    public void lastLevelCompleteShowsTheEndingThenTheCreditsAndTheMainMenu() throws Exception {
        MenuDriver d = new MenuDriver(true).unlockLevels();
        // unlockLevels makes the later levels choosable. DOWN reaches the second page, and the tap
        // at (400, 326) picks the level that currentLevel then shows as 10.
        d.choose(66).until(22).choose(276).until(19).key(DOWN).tap(400, 326).until(3).frames(95).key(FIRE).until(10);
        assertEquals(10, ScreenController.currentLevel);
        d.frames(6).key(FIRE).key(FIRE).frames(8).key('*');
        for (int i = 0; i < 5; i++) {
            d.key(UP);
        }
        // The '*', five UP, FIRE and '0' presses lead to screen 16, from which the left soft key
        // opens the ending on screen 21.
        d.key(FIRE).key('0').until(16).key(LEFT_SOFT).until(21).png("21-ending");
        // FIRE leaves the ending for screen 12, and BACK then FIRE returns to the main menu on
        // screen 5.
        d.key(FIRE).until(12).key(BACK).key(FIRE).until(5);
    }
}
