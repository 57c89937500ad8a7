package com.solsatra.android.GloftMC4M;

import static com.solsatra.android.GloftMC4M.MenuDriver.FIRE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The fifth level, a lane stage (stageIcon 1), from the level select to its end. */
@RunWith(GameTestRunner.class)
@GameTestRunner.FreshSandbox
public class LaneTest {
    @Test
    public void theLaneStageBringsABrawlerAndEndsWhenFireFillsTheMeter() throws Exception {
        MenuDriver d = new MenuDriver(true).unlockLevels();
        d.choose(66).until(22).choose(276).until(19).tap(400, 334).until(3).frames(95).key(FIRE).until(10);
        assertEquals(4, ScreenController.currentLevel);
        d.frames(6).key('0');
        PlayerEntity p = Actor.player;
        int hp = p.getHealth();
        Actor brawler = null;
        // Script 11 brings the brawler, sends the player forward (state 10) and opens the meter.
        for (int i = 0; i < 200 && p.parent == null; i++) {
            d.frames(1);
        }
        d.png("10-lane");
        assertEquals(10, p.state);
        assertNotNull(p.parent);
        for (int i = 0; i < Actor.gameObjectCount; i++) {
            if (Actor.gameObjects[i].kind == Actor.KIND_BRAWLER && Actor.gameObjects[i].posX < 800 << 8) {
                brawler = Actor.gameObjects[i];
            }
        }
        assertNotNull(brawler);
        // The brawler walks up to the player and strikes while the meter sinks.
        for (int i = 0; i < 150 && p.getHealth() == hp; i++) {
            d.frames(1);
        }
        d.png("10-lane-meter");
        assertTrue(Math.abs(brawler.posX - p.posX) < 60 << 8);
        assertTrue(p.getHealth() < hp);
        assertNotNull(p.parent);
        for (int i = 0; i < 20 && ScreenController.currentScreen == 10; i++) {
            d.key(FIRE);
        }
        d.until(16).png("16-lane-complete");
    }
}
