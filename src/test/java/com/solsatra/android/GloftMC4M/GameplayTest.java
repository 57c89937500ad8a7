/*
 * Plays level 0 of the game under Robolectric by calling ScreenController's own tick, key and
 * pointer methods, then checks the player, enemies, pickups, checkpoint and save record through
 * the game's static fields. boot builds an activity, hands it to the J2ME layer and AppUtils, and
 * ticks until screen 4 shows. playLevel then starts the level's loading screen and reaches screen
 * 10, and playPastIntro also closes the intro dialog. Positions are fixed point with 8 fraction
 * bits, hence the << 8 and >> 8 throughout, and the FreshSandbox runner gives each test fresh
 * statics.
 */
package com.solsatra.android.GloftMC4M;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** A level of the game as the menus start it, one frame every 62 ms (the game's logic step). */
@RunWith(GameTestRunner.class)
@GameTestRunner.FreshSandbox
public class GameplayTest {
    /**
     * Set by boot; every helper ticks this controller and sends input to it.
     */
    private ScreenController game;

    private void boot() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        javax.microedition.midlet.d.brv = activity;
        AppUtils.setContext(activity);
        game = new ScreenController(new GloftMC4M(), activity);
        // Stops at screen 4 or after 400 frames without asserting; a boot that stalls only fails
        // later, at playLevel's check for screen 10.
        for (int f = 0; f < 400 && ScreenController.currentScreen != 4; f++) {
            frames(1);
        }
    }

    /** Boots and starts level 0 as the demo menu's play item does, then leaves its loading screen. */
    private void playLevel() throws Exception {
        boot();
        set("screenAfterLoading", 10);
        set("loadingKind", 1);
        ScreenController.currentLevel = 0;
        ScreenController.setMode(3);
        // The level's loading screen runs 89 steps, then waits for fire.
        frames(95);
        press(-5);
        frames(4);
        assertEquals(10, ScreenController.currentScreen);
    }

    /** Plays level 0 past its intro: the dialog closed by two presses of fire. */
    private void playPastIntro() throws Exception {
        playLevel();
        // The frame gaps let the dialog open, take the first press, show its next page and close
        // after the second.
        frames(6);
        press(-5);
        frames(2);
        press(-5);
        frames(8);
        assertNull(ScreenController.activeDialog);
    }

    /**
     * Passing null as the receiver works only for static int fields of ScreenController.
     */
    private static void set(String field, int value) throws Exception {
        Field f = ScreenController.class.getDeclaredField(field);
        f.setAccessible(true);
        f.setInt(null, value);
    }

    private void frames(int n) {
        for (int i = 0; i < n; i++) {
            game.tick();
            // Idling the main looper for 62 ms runs the posted work and timers due within one
            // logic step, as between real frames.
            ShadowLooper.idleMainLooper(62, TimeUnit.MILLISECONDS);
        }
    }

    private void press(int key) {
        game.keyPressed(key);
        // The release comes a tick after the press, so the game sees the key down for at least one
        // frame.
        frames(1);
        game.keyReleased(key);
        frames(1);
    }

    private static Actor place(int id, int x, int y) {
        Actor a = Actor.getObject(id);
        // Converts pixels to fixed point: x = 300 becomes 300 << 8 = 76800.
        a.posX = x << 8;
        a.posY = y << 8;
        return a;
    }

    @Test
    public void theIntroDialogHoldsThePlayerThenItWalksAndThreePistolShotsKillAnEnemy() throws Exception {
        playLevel();
        assertNotNull(ScreenController.activeDialog);
        int x = Actor.player.posX;
        // Holding -4 for ten frames while the dialog is open must leave posX unchanged; the same
        // key walks once the dialog is gone.
        game.keyPressed(-4);
        frames(10);
        game.keyReleased(-4);
        assertEquals(x, Actor.player.posX);
        press(-5);
        press(-5);
        frames(8);
        assertNull(ScreenController.activeDialog);
        game.keyPressed(-4);
        frames(10);
        game.keyReleased(-4);
        // Ten frames must cover more than 100 px, that is 25600 fixed-point units.
        assertTrue(Actor.player.posX > x + (100 << 8));

        // Stopping the ally keeps its shots out of the enemy's health count.
        Actor.ally.stop();
        Actor enemy = place(202, (Actor.player.posX >> 8) + 200, Actor.player.posY >> 8);
        for (int shot = 1; shot <= 3; shot++) {
            press(-5);
            frames(6);
            assertEquals(12 - shot, Actor.player.counters[54]);
            // Each shot costs a round and 12 health: after shot 1 there are 11 rounds and 24
            // health, after shot 3 there are 9 rounds and 0 health; Math.max hides any negative
            // overshoot.
            assertEquals(36 - 12 * shot, Math.max(0, enemy.getHealth()));
        }
        assertTrue(enemy.isDying());
        assertEquals(1, GameSettings.enemiesDowned);
        // Enemy 202 carries item 0: a clip pickup lies where it fell.
        boolean dropped = false;
        for (int i = 0; i < Actor.gameObjectCount; i++) {
            // Passes if any pickup object's stat 13 reads 0, item 0.
            dropped |= Actor.gameObjects[i].kind == Actor.KIND_PICKUP && Actor.gameObjects[i].stat(13, -1) == 0;
        }
        assertTrue(dropped);

        // The HUD's buttons are touch zones: the right side of the pad walks right, Fire shoots.
        int x2 = Actor.player.posX;
        game.pointerPressed(180, 370);
        frames(6);
        game.pointerReleased(180, 370);
        frames(2);
        assertTrue(Actor.player.posX > x2 + (60 << 8));
        game.pointerPressed(710, 390);
        frames(1);
        game.pointerReleased(710, 390);
        frames(6);
        // The Fire zone's tap takes the clip from the 9 rounds left by the three shots down to 8.
        assertEquals(8, Actor.player.counters[54]);
    }

    @Test
    public void clipsReloadFromTheSparesWeaponsSwapAndAGrenadeKills() throws Exception {
        playPastIntro();
        Actor.ally.stop();
        PlayerEntity p = Actor.player;
        // With one round, the shot empties the clip and a reload refills it to 12, leaving 2 in
        // counters[55].
        p.counters[54] = 1;
        press(-5);
        frames(12);
        assertEquals(12, p.counters[54]);
        assertEquals(2, p.counters[55]);
        p.counters[54] = 0;
        p.counters[55] = 0;
        press(-5);
        frames(6);
        assertEquals(0, p.counters[54]);
        // With clip and spares both at 0, fire must not put the player in state 6 or 28.
        assertFalse(p.state == 6 || p.state == 28);

        // Standing on the rifle takes it; '0' swaps it with the pistol, each keeping its rounds.
        p.posX = 420 << 8;
        p.posY = 380 << 8;
        frames(30);
        assertEquals(2, PlayerEntity.curItem);
        assertEquals(30, p.counters[54]);
        p.counters[54] = 17;
        // The char '0' is passed as a key code.
        press('0');
        frames(30);
        assertEquals(0, PlayerEntity.curItem);
        assertEquals(0, p.counters[54]);
        press('0');
        frames(30);
        assertEquals(2, PlayerEntity.curItem);
        assertEquals(17, p.counters[54]);

        Actor enemy = place(202, (p.posX >> 8) + 150, p.posY >> 8);
        p.target = enemy;
        int grenades = p.counters[42];
        press('*');
        frames(40);
        // counters[42] holds the grenades; '*' throws one at the target.
        assertEquals(grenades - 1, p.counters[42]);
        assertTrue(enemy.isDying());
    }

    @Test
    public void theRollTakedownHitImmunityAndTheAlly() throws Exception {
        playPastIntro();
        PlayerEntity p = Actor.player;
        int x = p.posX >> 8;
        // Key 1010 rolls the player more than 120 px in ten frames, back in state 0.
        press(1010);
        frames(10);
        assertTrue(p.posX >> 8 > x + 120);
        assertEquals(0, p.state);

        Actor enemy = place(201, (p.posX >> 8) + 40, p.posY >> 8);
        // In state 0 at 40 px ahead, fire becomes a takedown (state 38) and spends no round, so
        // the clip stays at 12.
        enemy.changeAction(0);
        press(-5);
        assertEquals(38, p.state);
        assertTrue(enemy.isDying());
        assertEquals(1, GameSettings.takedownCount);
        assertEquals(12, p.counters[54]);

        Actor shooter = Actor.getObject(202);
        int hp = p.getHealth();
        p.takeHit(20, shooter);
        p.takeHit(20, shooter);
        // The second hit, right after the first, changes nothing; after 12 frames a third hit
        // lands again, so health goes hp-20, then hp-40.
        assertEquals(hp - 20, p.getHealth());
        frames(12);
        p.takeHit(20, shooter);
        assertEquals(hp - 40, p.getHealth());

        // The ally comes after the player and shoots the enemy near it.
        CharacterAi ally = Actor.ally;
        int allyX = ally.posX;
        // The player jumps 300 px ahead and enemy 202 is placed 100 px past it, so the ally must
        // walk and fire within 150 frames.
        p.posX += 300 << 8;
        place(202, (p.posX >> 8) + 100, 340);
        frames(150);
        assertTrue(ally.posX > allyX + (150 << 8));
        assertTrue(shooter.getHealth() < 36);

        // A script's state 21 ends by putting the object that op 38/5 named into its state 2.
        Actor crate = Actor.getObject(203);
        p.interactTarget = crate;
        p.changeAction(21);
        // Calls tick directly without idling the looper; the 100-frame bound ends the wait if
        // state 21 never finishes.
        for (int f = 0; f < 100 && p.state == 21; f++) {
            game.tick();
        }
        assertEquals(22, p.state);
        assertEquals(2, crate.state);

        // The cutscene's health bar shows the decoded health in fifths of the decoded maximum.
        PlayerEntity.setMaxHealth(100);
        // 50 of 100 health gives frame 2.
        p.setHealth(50);
        ReflectionHelpers.callStaticMethod(PlayerEntity.class, "updateHealthBar");
        assertEquals(2, Actor.chooseFrame);
    }

    @Test
    public void pauseHoldsTheLevelAndDeathFailsTheMissionWhichRetryRestoresFromTheCheckpoint() throws Exception {
        playPastIntro();
        // The left soft key shows pause screen 7; object 203 not moving for 20 frames shows the
        // level held, and back (-7) returns to screen 10.
        press(-6);
        frames(2);
        assertEquals(7, ScreenController.currentScreen);
        int x = Actor.getObject(203).posX;
        frames(20);
        assertEquals(x, Actor.getObject(203).posX);
        press(-7);
        frames(2);
        assertEquals(10, ScreenController.currentScreen);

        // After 60 frames a snapshot exists; the player is then moved, its rounds cut to 3 and
        // health zeroed, so retry must bring back the snapshot's values.
        frames(60);
        assertTrue(GameSettings.hasSnapshot());
        int checkpointX = Actor.player.posX;
        int rounds = Actor.player.counters[54];
        Actor.player.posX += 200 << 8;
        Actor.player.counters[54] = 3;
        Actor.player.setHealth(0);
        frames(10);
        assertEquals(15, ScreenController.currentScreen);
        // On failure screen 15, down then fire picks retry.
        press(-2);
        press(-5);
        frames(4);
        assertEquals(10, ScreenController.currentScreen);
        assertEquals(checkpointX, Actor.player.posX);
        assertEquals(rounds, Actor.player.counters[54]);
        assertTrue(Actor.player.getHealth() > 0);
    }

    @Test
    public void theSkippedIntroThenLevelCompleteUnlocksTheNextLevelAndTheRecordKeepsIt() throws Exception {
        playLevel();
        frames(6);
        assertNotNull(ScreenController.activeDialog);
        // '0' skips the intro: its script runs to the end and its dialog closes.
        press('0');
        assertNull(ScreenController.activeDialog);
        assertNull(Actor.getObject(900).effect);
        // Waits up to 600 frames for level-complete screen 16, which advances currentLevel to 1.
        for (int f = 0; f < 600 && ScreenController.currentScreen != 16; f++) {
            frames(1);
        }
        assertEquals(16, ScreenController.currentScreen);
        assertEquals(1, ScreenController.currentLevel);
        byte[] record = GLLib.rmsRead("MC4M");
        assertEquals(19, record.length);
        // In the 19-byte "MC4M" record, bytes 5 and 8 offset by the slot both read 1 after level
        // 0.
        assertEquals(1, record[8 + GameSettings.slotIndex]);
        assertEquals(1, record[5 + GameSettings.slotIndex]);
        // The left soft key plays the next level, its player armed afresh.
        press(-6);
        frames(100);
        press(-5);
        frames(4);
        assertEquals(10, ScreenController.currentScreen);
        assertEquals(12, Actor.player.counters[54]);
        assertEquals(3, Actor.player.counters[42]);
        // The next start reads the record back (the boot's loading step 1).
        ScreenController.currentLevel = 0;
        GameSettings.loadFlags(true);
        GameSettings.loadAgeSettings(true);
        assertEquals(1, ScreenController.currentLevel);
    }
}
