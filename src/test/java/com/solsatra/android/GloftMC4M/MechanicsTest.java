package com.solsatra.android.GloftMC4M;

import static com.solsatra.android.GloftMC4M.MenuDriver.FIRE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

/** The placeholder levels' mechanics, each level played from its start through ScreenController. */
@RunWith(GameTestRunner.class)
@GameTestRunner.FreshSandbox
public class MechanicsTest {
    private MenuDriver d;

    /** Boots, starts the level as the level select does and closes its intro dialog. */
    private void playLevel(int level) {
        d = new MenuDriver(false);
        ReflectionHelpers.setStaticField(ScreenController.class, "screenAfterLoading", 10);
        ReflectionHelpers.setStaticField(ScreenController.class, "loadingKind", 1);
        ScreenController.currentLevel = level;
        ScreenController.setMode(3);
        d.frames(95).key(FIRE).until(10).frames(4);
        for (int i = 0; i < 4 && ScreenController.activeDialog != null; i++) {
            d.key(FIRE);
        }
        d.frames(4);
        assertEquals(10, ScreenController.currentScreen);
        assertNull(ScreenController.activeDialog);
    }

    /** Runs frames until the player is in state, at most n. */
    private void untilState(int state, int n) {
        for (int f = 0; f < n && Actor.player.state != state; f++) {
            d.frames(1);
        }
        assertEquals(state, Actor.player.state);
    }

    @Test
    public void traversalTakedownFromBehindThenTheCrateEdgeIsHeldShotFromAndLetGo() {
        playLevel(5);
        PlayerEntity p = Actor.player;
        // Enemy 210 stands behind the start facing away: fire takes it down.
        Actor enemy = Actor.getObject(210);
        d.key(FIRE);
        assertEquals(38, p.state);
        assertTrue(enemy.isDying());
        assertEquals(1, GameSettings.takedownCount);
        // Script 12 joins crate 821 to its edge frame 820 and hands it to the player: standing
        // above the frame's top edge, the player holds it (state 11) and fires from it.
        untilState(11, 150);
        assertEquals(821, p.grabbed.id);
        assertEquals(820, p.grabbed.parent.id);
        d.key(FIRE);
        assertEquals(6, p.state);
        untilState(11, 30);
        untilState(0, 140);
        assertNull(p.grabbed);
        assertNull(p.hook);
        assertEquals(12800, Actor.ally.attackRange);
    }

    @Test
    public void mountedWeaponsTheTurretHangsThePlayerAndAimsThenTheGunIsMountedAndLeftWithFire() {
        playLevel(6);
        PlayerEntity p = Actor.player;
        Actor turret = Actor.getObject(850);
        untilState(68, 150);
        assertTrue(p.hook == turret);
        assertEquals(turret.posX, p.posX);
        assertEquals(turret.posY + (180 << 8), p.posY);
        int aim = turret.counters[6];
        d.game.keyPressed(-3);
        d.frames(4);
        d.game.keyReleased(-3);
        assertTrue(turret.counters[6] < aim);
        untilState(0, 140);
        assertNull(p.hook);

        Actor gun = Actor.getObject(860);
        untilState(46, 40);
        assertTrue(p.carrier == gun);
        d.frames(4);
        assertEquals(p.posX, gun.posX);
        assertEquals(2, gun.state);
        d.key(FIRE);
        assertEquals(0, p.state);
        assertNull(p.carrier);
        assertEquals(0, gun.state);
        assertEquals(gun.posY + (20 << 8), p.posY);
    }

    @Test
    public void scriptedEventsTheShotStartsAStruggleThatFireWinsThenAMissedQuickTimeEventHurts() {
        playLevel(7);
        PlayerEntity p = Actor.player;
        d.frames(150);
        // Script 12 has set the next shot to start script 15, the struggle: the player is held
        // and the meter (its parent) sinks unless fire fills it.
        d.key(FIRE);
        d.frames(12);
        assertEquals(15, ScreenController.animationIds[ScreenController.activeScript.scriptId]);
        Actor meter = p.parent;
        int level = meter.stats[14];
        d.frames(8);
        assertTrue(meter.stats[14] < level);
        for (int i = 0; i < 12 && p.parent == meter; i++) {
            d.key(FIRE);
        }
        assertNull(p.parent);
        assertEquals(13, ScreenController.animationIds[ScreenController.activeScript.scriptId]);
        d.frames(30);
        assertNull(ScreenController.activeScript);
        // The quick-time event at step 300 waits for fire until step 340; missed, it shows effect
        // animation 6 over the player and script 14 hurts.
        for (int f = 0; f < 200 && ScreenController.activeScript == null; f++) {
            d.frames(1);
        }
        assertEquals(6, p.assignee.animId);
        assertEquals(14, ScreenController.animationIds[ScreenController.activeScript.scriptId]);
        int hp = p.getHealth();
        d.frames(2);
        assertTrue(p.getHealth() <= hp - 30);
    }
}
