/*
 * Drives the menus through MenuDriver and checks which entries they hold back or leave out and
 * where the sound sliders stop. Each test moves between screens with choose, key and until.
 * Between visits it changes saved bytes through GameSettings.writeByte or ScreenController
 * statics. It then reopens the screen so its list is built again, and compares MenuDriver.texts()
 * or ScreenController fields with the expected numbers.
 */
package com.solsatra.android.GloftMC4M;

import static com.solsatra.android.GloftMC4M.MenuDriver.BACK;
import static com.solsatra.android.GloftMC4M.MenuDriver.DOWN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The rules the menus keep: what is held back, what is left out in game, the slider limits. */
@RunWith(GameTestRunner.class)
@GameTestRunner.FreshSandbox
public class MenuRulesTest {
    /**
     * Masks the entry under the cursor to its low 28 bits, so it compares equal to the numbers
     * that texts() lists.
     */
    private static int selected() {
        return ScreenController.itemTable[ScreenController.selectedIndex] & 0xFFFFFFF;
    }

    @Test
    public void optionsSkipResetBeforeTheTutorialAndLeaveOutMenuItemsInGame() throws Exception {
        // Three DOWN presses after screen 6 opens reach 48, and a fourth reaches 75, so 94 is
        // stepped over and not merely left unlisted.
        MenuDriver d = new MenuDriver(false).choose(73).until(6).key(DOWN).key(DOWN).key(DOWN);
        assertEquals(48, selected());
        d.key(DOWN);
        assertEquals(75, selected());
        assertFalse(MenuDriver.texts().contains(94));
        d.key(BACK).until(29);
        GameSettings.writeByte(4, 1);
        d.choose(73).until(6);
        assertTrue(MenuDriver.texts().contains(94));
        d.key(BACK).until(29);
        // With byte 4 still set, bit 0 of menuFlags leaves four entries: 48, 94, 396 and 398 drop
        // out of the list.
        ScreenController.menuFlags |= 1;
        d.choose(73).until(6);
        assertEquals(Arrays.asList(73, 75, 418, 436), MenuDriver.texts());
    }

    @Test
    public void levelsPastTheBestOneAndLockedDifficultiesAreHeldBack() throws Exception {
        MenuDriver d = new MenuDriver(true);
        GameSettings.writeByte(5, 7);
        d.choose(66).until(22).choose(276).until(19);
        // With byte 5 at 7 the list holds eight levels, 246 to 253: six on this page and two after
        // DOWN, with 276 on both.
        assertEquals(Arrays.asList(246, 247, 248, 249, 250, 251, 276), MenuDriver.texts());
        d.key(DOWN);
        assertEquals(Arrays.asList(252, 253, 276), MenuDriver.texts());
        d.tap(400, 96).png("19-level-select-page-1");
        assertEquals(0, ScreenController.scrollOffset);
        d.key(BACK).until(22).key(BACK).until(5).choose(73).until(6).choose(48).until(18);
        assertEquals(Arrays.asList(48, 49), MenuDriver.texts());
        d.key(BACK).until(6);
        GameSettings.writeByte(1, 4);
        d.choose(48).until(18);
        assertEquals(Arrays.asList(48, 49, 51), MenuDriver.texts());
    }

    @Test
    public void slidersStopAtTheirBarsAndSnapNearTheEnds() throws Exception {
        MenuDriver d = new MenuDriver(false).choose(73).until(6).choose(436).until(33);
        d.drag(400, 170, 790, 170);
        assertEquals(100, ScreenController.musicVolume);
        d.drag(400, 170, 215, 170);
        assertEquals(0, ScreenController.musicVolume);
        assertFalse(ScreenController.musicEnabled);
        d.drag(400, 260, 583, 260);
        assertEquals(100, ScreenController.sfxVolume);
        // Between x 400 (50 in the sound test) and x 560 (90) each step is 4 pixels. At that rate
        // 583 would give about 96, yet 100 is expected, which is the snap near the end.
        d.drag(400, 260, 560, 260);
        assertEquals(90, ScreenController.sfxVolume);
        assertTrue(ScreenController.sfxEnabled);
    }
}
