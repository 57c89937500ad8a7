package com.solsatra.android.GloftMC4M;

/**
 * Persists settings and per-slot scores in a 19-byte record named "MC4M", and keeps in-memory
 * checkpoint snapshots for restarting a level.
 */
public final class GameSettings {

    private static int savedTimer;
    private static byte[] storage;

    static int slotIndex;
    static int sessionCount;
    private static int[] snapshot;
    private static int[] targetSnapshot;
    // Eight ints per actor: id, x, y, angle, anim id, anim frame, energy, attribute 4
    static int[] entrySnapshot;
    private static int entryCount;
    private static int savedOverlayAnim = -1;
    static boolean snapshotTaken;
    static int savedAmountB;
    static int savedAmountY;
    static int savedAmountZ;
    private static boolean pendingFlag = false;
    static int flagSlotA;
    static int flagSlotB;

    /**
     * Does nothing until loadStorage has filled storage, so a save made before any load is
     * silently dropped. The (byte) cast keeps only the low 8 bits of the value.
     */
    public static void writeByte(int index, int value) {
        if (storage != null) {
            GLLib.setByte(storage, index, (byte) value);
        }
    }

    /**
     * Byte 3 holds optionEnabled, bytes 12 and 13 hold the audio flags, and byte 2 holds
     * extraOptionEnabled.
     */
    public static void saveSettingsA(boolean unused) {
        writeByte(3, Game.optionEnabled ? 1 : 0);
        writeByte(12, flagSlotA);
        writeByte(13, flagSlotB);
        writeByte(2, !Game.extraOptionEnabled ? 0 : 1);
        saveStorage();
    }

    /**
     * Bytes 14 to 18 hold the age fields. Each one is truncated to a single byte.
     */
    public static void saveSettingsB(boolean unused) {
        writeByte(14, Game.ageCoppa);
        writeByte(15, Game.birthDayCoppa);
        writeByte(16, Game.birthMonthCoppa);
        writeByte(17, Game.birthYearCoppa);
        writeByte(18, Game.openAge ? 1 : 0);
        saveStorage();
    }

    public static void loadFlags(boolean unused) {
        loadStorage();
        // A missing storage makes readByte return -1, which leaves both options off.
        Game.extraOptionEnabled = readByte(2) == 1;
        Game.optionEnabled = readByte(3) == 1;
    }

    /**
     * Bytes 8 to 10 hold the latest score for slots 0 to 2, and bytes 5 to 7 hold the best score.
     * A slotIndex above 2 would overwrite byte 11 and later bytes.
     */
    public static void saveSlotValues(boolean unused) {
        writeByte(slotIndex + 8, Game.currentScore);
        // The stored best score only rises. For example, a best of 40 and a current score of 25
        // keeps 40.
        writeByte(slotIndex + 5, GLLib.max(Game.currentScore, readByte(slotIndex + 5)));
        writeByte(11, slotIndex);
        saveStorage();
    }

    public static void loadAgeSettings(boolean unused) {
        loadStorage();
        slotIndex = readByte(11);
        // On a fresh record, both audio flags default to on and the age fields are cleared.
        if (Game.firstRun) {
            flagSlotA = 1;
            Game.soundEnabled = true;
            flagSlotB = 1;
            Game.musicEnabled = true;
            Game.birthDayCoppa = 0;
            Game.birthMonthCoppa = 0;
            Game.birthYearCoppa = 0;
            Game.openAge = false;
            Game.ageCoppa = 0;
        } else {
            // Audio flags are reloaded only when asked, so the current in-memory sound and music
            // choices otherwise survive a reload.
            if (Game.restoreAudioSettings) {
                flagSlotA = readByte(12);
                Game.soundEnabled = flagSlotA == 1;
                flagSlotB = readByte(13);
                Game.musicEnabled = flagSlotB == 1;
            }
            Game.birthDayCoppa = readByte(15);
            Game.birthMonthCoppa = readByte(16);
            Game.birthYearCoppa = readByte(17);
            Game.openAge = readByte(18) == 1;
            Game.ageCoppa = readByte(14);
        }
        Game.currentScore = readByte(slotIndex + 8);
        GLLib.debugLog(" cGame.s_birth_day_coppa\t" + Game.birthDayCoppa);
        GLLib.debugLog(" cGame.s_birth_month_coppa\t" + Game.birthMonthCoppa);
        GLLib.debugLog(" cGame.s_birth_year_coppa\t" + Game.birthYearCoppa);
        GLLib.debugLog(" cGame.s_OpenAge\t" + Game.openAge);
        GLLib.debugLog(" cGame.s_age_coppa\t" + Game.ageCoppa);
    }

    /**
     * Write failures are swallowed, so a failed save leaves no trace.
     */
    private static void writeRecord(String key, byte[] data) {
        try {
            GLLib.rmsWrite(key, data);
        } catch (Exception e) {
        }
    }

    public static int readByte(int index) {
        // -1 never equals the value 1 that callers test for, so flags read as off when nothing is
        // loaded.
        if (storage == null) {
            return -1;
        }
        return GLLib.getByte(storage, index);
    }

    public static void clearStorage() {
        if (storage != null) {
            // This zeroes all 19 bytes, including the audio flags that a freshly created record
            // sets to 1. It does not set firstRun.
            for (int i = 0; i < 19; i++) {
                storage[i] = 0;
            }
            try {
                GLLib.rmsWrite("MC4M", storage);
            } catch (Exception e) {
            }
        }
    }

    public static void loadStorage() {
        storage = GLLib.rmsRead("MC4M");
        // A record of any other length is treated as absent and overwritten, which also wipes its
        // scores.
        if (storage == null || storage.length != 19) {
            Game.firstRun = true;
            storage = new byte[19];
            writeByte(12, 1);
            writeByte(13, 1);
            writeRecord("MC4M", storage);
        }
    }

    private static void saveStorage() {
        writeRecord("MC4M", storage);
    }

    public static void takeSnapshot() {
        // Chase mode stores only the target's state. Every other mode stores the actors, the
        // overlay and the timer.
        if (Game.isChaseMode()) {
            if (Game.isTargetMode()) {
                if (targetSnapshot == null) {
                    targetSnapshot = new int[4];
                }
                if (Actor.target != null) {
                    targetSnapshot[0] = Actor.target.posZ;
                    targetSnapshot[1] = Actor.target.angle;
                    targetSnapshot[2] = Actor.target.attributes[11];
                    targetSnapshot[3] = Game.stateOf(Actor.target.stateId);
                }
            }
        } else {
            // A timer of zero is not saved, so the last nonzero value stays available for restore.
            if (Game.isTimedMode() && Game.timerValue != 0) {
                savedTimer = Game.timerValue;
            }

            entryCount = 0;

            int entryIndex = 0;
            for (int i = 0; i < Actor.count; i++) {
                Actor actor = Actor.actors[i];
                // Skipped actors have no entry, so restoreSnapshot removes them when rebuilding
                // the level.
                if (actor.type == 7001 || actor.hasFlag(131072)) {
                    continue;
                }
                if (actor.isDestructible() && Game.stateOf(actor.stateId) == 0) {
                    continue;
                }

                entrySnapshot[entryIndex] = actor.id;
                entrySnapshot[entryIndex + 1] = actor.posX;
                entrySnapshot[entryIndex + 2] = actor.posY;
                entrySnapshot[entryIndex + 6] = actor.energy;

                int objType = actor.type;
                // Slots 3 to 5 are written only for these types. restoreSnapshot reads them under
                // the same test, so stale values elsewhere are never used.
                if ((objType == 15 || objType == 104) && actor.animation != null) {
                    entrySnapshot[entryIndex + 3] = actor.angle;
                    entrySnapshot[entryIndex + 4] = actor.animId;
                    entrySnapshot[entryIndex + 5] = actor.animFrame;
                }
                if (actor.type == 1005) {
                    entrySnapshot[entryIndex + 7] = actor.attributes[4];
                }
                entryCount++;
                entryIndex += 8;
            }

            savedOverlayAnim = 0;
            if (Actor.overlay != null) {
                savedOverlayAnim = Actor.overlay.animId;
            }
        }

        // Indices 9 to 14 are not written here.
        if (GameSettings.snapshot == null) {
            GameSettings.snapshot = new int[32];
        }

        if (!Game.isChaseMode()) {
            GameSettings.snapshot[0] = Game.trackX;
            GameSettings.snapshot[1] = Game.trackY;
            GameSettings.snapshot[2] = Game.trackZ;
            GameSettings.snapshot[3] = Actor.player.velX;
            GameSettings.snapshot[4] = Actor.player.velY;
            GameSettings.snapshot[5] = Actor.player.velZ;
            GameSettings.snapshot[6] = Actor.player.posX;
            GameSettings.snapshot[7] = Actor.player.posY;
            GameSettings.snapshot[8] = Actor.player.posZ;
            GameSettings.snapshot[15] = Game.stateOf(Actor.player.stateId);
            GameSettings.snapshot[16] = Actor.player.animId;
            GameSettings.snapshot[17] = Actor.player.energy;
            GameSettings.snapshot[18] = savedAmountY;
            GameSettings.snapshot[19] = savedAmountZ;
            GameSettings.snapshot[20] = savedAmountB;
            GameSettings.snapshot[21] = Player.raceTime;
            GameSettings.snapshot[23] = Player.boostLevel;
            GameSettings.snapshot[24] = Game.player.counters[54];
            GameSettings.snapshot[25] = Game.player.counters[55];
            GameSettings.snapshot[28] = Player.boostCharge;
            GameSettings.snapshot[26] = Game.player.counters[52];
            GameSettings.snapshot[27] = Game.player.counters[53];
            GameSettings.snapshot[22] = Actor.player.counters[27];
            GameSettings.snapshot[29] = Game.pendingEvent;
            GameSettings.snapshot[31] = Game.player.counters[42];
        } else {
            // Only zero fields are filled, so the first chase checkpoint after resetSnapshot keeps
            // its position and energy.
            if (GameSettings.snapshot[2] == 0) {
                GameSettings.snapshot[2] = Game.trackZ;
            }
            if (GameSettings.snapshot[7] == 0) {
                GameSettings.snapshot[7] = Actor.player.posY;
            }
            if (GameSettings.snapshot[8] == 0) {
                GameSettings.snapshot[8] = Actor.player.posZ;
            }
            if (GameSettings.snapshot[17] == 0) {
                GameSettings.snapshot[17] = Actor.player.energy;
            }
        }

        GameSettings.snapshot[30] = Game.stageValue;
        snapshotTaken = true;
    }

    public static void restoreSnapshot() {
        // Without a snapshot taken since the last resetSnapshot, this does nothing.
        if (!snapshotTaken) {
            return;
        }

        boolean chaseMode = Game.isChaseMode();
        if (chaseMode) {
            // Bit 4 makes the next resetSnapshot clear the bit and return early, keeping the
            // snapshot for further restarts.
            Game.stateFlags |= 4;
            Actor.frozen = false;
            Actor.queued = null;
            Actor.queueDelay = 15;

            Game.setMode(0);
            Game.clearLevel();

            if (Game.player != null) {
                Game.player.remove();
            }

            Actor.player = null;
            Game.player = null;

            Actor.resetAll();

            if (Game.levelData != null) {
                Game.prepareLevel();
                Game.loadLevel(Game.levelData, 0);
            }

            // The player's Z must be set before the loop below, which compares it with each
            // type-96 actor.
            if (snapshot != null) {
                Game.player.posZ = snapshot[8];
            }

            for (int i = 0; i < Actor.count; i++) {
                Actor actor = Actor.actors[i];
                if (actor != null && actor.type == 96) {
                    // Which side counts as already passed depends on the direction. Reversed runs
                    // flag actors ahead of a larger Z.
                    if (Game.isReversed()) {
                        if (Game.player.posZ < actor.posZ && actor.attributes[6] == 5) {
                            actor.setFlag(64);
                        }
                        if (Game.player.posZ < actor.posZ && actor.attributes[6] == 11) {
                            actor.setFlag(64);
                        }
                    } else {
                        if (Game.player.posZ > actor.posZ && actor.attributes[6] == 5) {
                            actor.setFlag(64);
                        }
                        if (Game.player.posZ > actor.posZ && actor.attributes[6] == 11) {
                            actor.setFlag(64);
                        }
                    }
                }
            }

            // initLevel can move the player, so the snapshot position is applied again afterwards.
            Game.initLevel();

            if (snapshot != null) {
                Game.trackZ = snapshot[2];
                Game.player.posX = GLLib.random(400);
                Game.player.posY = snapshot[7];
                Game.player.posZ = snapshot[8];

                if (Game.isReversed()) {
                    Player.setSpeed(1000);
                } else {
                    Player.setSpeed(3000);
                }

                Game.player.setState(Player.defaultState());
                Game.player.energy = snapshot[17];

                if (Game.isReversed()) {
                    Game.player.setBehavior(10);
                    Game.player.counters[4] = 1;
                } else {
                    Game.player.counters[10] = 33;
                    Game.player.setBehavior(1);
                }

                if (Game.isReversed()) {
                    // The lane offset is negated in reversed runs, matching the direction of
                    // travel.
                    Game.startOffset = Game.laneOffset = -GLLib.random(4);
                } else {
                    Game.startOffset = Game.laneOffset = GLLib.random(4);
                }

                Game.player.velZ = Game.startOffset;
            }

            Game.startLevel();
            sessionCount++;
            return;
        }

        if (snapshot != null) {
            Actor.resetAll();
            Game.prepareLevel();
            Game.loadLevel(Game.levelData, 0);

            for (int actorIndex = 0; actorIndex < Actor.count; actorIndex++) {
                Actor actor = Actor.actors[actorIndex];

                boolean restored = false;
                int entryIdx = 0;

                // This is a linear scan over the entries, stepping 8 ints per entry.
                for (int e = 0; e < entryCount; e++) {
                    if (actor.id == entrySnapshot[entryIdx]) {
                        actor.posX = entrySnapshot[entryIdx + 1];
                        actor.posY = entrySnapshot[entryIdx + 2];
                        actor.energy = entrySnapshot[entryIdx + 6];

                        int objType = actor.type;
                        if ((objType == 15 || objType == 104) && actor.animation != null) {
                            actor.angle = entrySnapshot[entryIdx + 3];
                            actor.setAnimation(entrySnapshot[entryIdx + 4], entrySnapshot[entryIdx + 5]);
                        }
                        if (actor.type == 1005) {
                            actor.attributes[4] = (short) entrySnapshot[entryIdx + 7];
                        }
                        // A matched destructible actor gets flag 64. Destructibles that were in
                        // state 0 at snapshot time have no entry and are removed.
                        if (actor.isDestructible()) {
                            actor.setFlag(64);
                        }

                        restored = true;
                        break;
                    }
                    entryIdx += 8;
                }
                // Both branches clear attachedTo, so no link from before the rebuild remains.
                if (!restored) {
                    actor.attachedTo = null;
                    actor.remove();
                } else {
                    actor.attachedTo = null;
                }
            }

            Game.trackX = snapshot[0];
            Game.trackY = snapshot[1];
            Game.trackZ = snapshot[2];
            Actor.player.velX = snapshot[3];
            Actor.player.velY = snapshot[4];
            Actor.player.velZ = snapshot[5];
            Actor.player.posX = snapshot[6];
            Actor.player.posY = snapshot[7];
            Actor.player.posZ = snapshot[8];

            if (Game.isChaseMode()) {
                Actor linked = Actor.findById(Actor.player.attributes[13]);
                if (linked != null) {
                    linked.velX = snapshot[9];
                    linked.velY = snapshot[10];
                    linked.velZ = snapshot[11];
                    linked.posX = snapshot[12];
                    linked.posY = snapshot[13];
                    linked.posZ = snapshot[14];
                }
            }

            Actor.player.setState(Player.defaultState());
            Actor.player.setAnimation(snapshot[16], 1);
            Player.boostActive = false;
            savedAmountY = snapshot[18];
            savedAmountZ = snapshot[19];
            savedAmountB = snapshot[20];
            Player.raceTime = snapshot[21];
            Player.boostLevel = snapshot[23];
            Game.player.counters[54] = snapshot[24];
            Game.player.counters[55] = snapshot[25];
            Player.boostCharge = snapshot[28];
            Game.player.counters[52] = snapshot[26];
            Game.player.counters[53] = snapshot[27];
            Game.player.counters[27] = snapshot[22];
            Game.pendingEvent = snapshot[29];
            Game.stageValue = snapshot[30];
            Game.player.counters[42] = snapshot[31];
        }

        // This is set again because the chase branch returns earlier, and resetSnapshot needs the
        // bit here too.
        Game.stateFlags |= 4;
        if (Game.isChaseMode()) {
            Game.initChaseLevel(snapshot != null);
        } else {
            Game.initLevel();
        }

        Actor.player.refill(100);

        if (Actor.overlay != null) {
            Actor.overlay.setAnimation(savedOverlayAnim, -1);
        }

        // If the current weapon has no ammo, the next one is selected so the player never restarts
        // holding an empty weapon.
        if (Actor.player.ammoFor(Actor.player.currentWeapon, false) == 0) {
            Actor.player.nextWeapon();
        }

        Game.startLevel();
        sessionCount++;

        for (int iter = 0; iter < 5; iter++) {
            Channel.reset(iter);
        }

        if (Game.isTimedMode()) {
            Game.timerElapsed = 0;
            Game.timerValue = savedTimer;
            if (Game.timerValue > 0) {
                Game.timerRunning = true;
            }
        }

        // The event fires once after the level starts, then -1 marks it consumed.
        if (Game.pendingEvent != -1) {
            Game.triggerEvent(Game.pendingEvent);
            Game.pendingEvent = -1;
        }
    }

    static boolean hasSnapshot() {
        return snapshotTaken;
    }

    static void resetSnapshot() {
        // A restore sets bit 4, so this call only clears the bit and does not count a second
        // session.
        if ((Game.stateFlags & 4) != 0) {
            Game.stateFlags &= ~4;
            return;
        }

        // Bit 0x40 starts counting again from zero instead of incrementing.
        if ((Game.stateFlags & 0x40) != 0) {
            Game.stateFlags &= ~0x40;
            sessionCount = 0;
        } else {
            sessionCount++;
        }

        savedAmountZ = 0;
        savedAmountB = 0;
        savedAmountY = 0;
        snapshotTaken = false;
        snapshot = null;
        Game.timerValue = 0;
    }

    public static void restoreTargetSnapshot() {
        // targetSnapshot is allocated only by takeSnapshot in target mode, so that call must come
        // first.
        if (Game.isTargetMode() && Actor.target != null) {
            Actor.target.posZ = targetSnapshot[0];
            Actor.target.angle = targetSnapshot[1];
            Actor.target.setState(targetSnapshot[3]);
            Actor.target.attributes[11] = (short) (targetSnapshot[2] + 10);
            Actor.target.setAnimation(10, -1);
            Actor.target.enableFlags(960);
            Actor.target.counters[14] = 1;
        }
    }

    /**
     * The layout is music volume as an int at byte 0, sound volume at byte 4, and the confirmed
     * flag at byte 8.
     */
    public static void saveMaintenance() {
        byte[] data = new byte[9];
        GLLib.setInt(data, 0, Game.musicVolume);
        GLLib.setInt(data, 4, Game.soundVolume);
        GLLib.setByte(data, 8, (byte) (Game.settingsConfirmed ? 1 : 0));
        try {
            GLLib.rmsWrite("MC4_MAINT", data);
        } catch (Exception e) {
        }
    }

    public static void loadMaintenance() {
        // If the read throws, this zero buffer stays in place. Both volumes then load as 0 and an
        // unconfirmed flag sets firstRun.
        byte[] data = new byte[9];
        try {
            data = GLLib.rmsRead("MC4_MAINT");
        } catch (Exception e) {
        }

        if (data != null) {
            Game.soundVolume = GLLib.getInt(data, 4);
            Game.musicVolume = GLLib.getInt(data, 0);
            Game.settingsConfirmed = GLLib.getByte(data, 8) == 1;
            if (!Game.settingsConfirmed) {
                Game.firstRun = true;
            }
        }

        // Without a maintenance record, volumes come from the audio flags: 1 gives 100, anything
        // else gives 0. If storage is also unloaded, nothing changes.
        if (data == null && storage != null) {
            Game.soundVolume = readByte(12) == 1 ? 100 : 0;
            Game.musicVolume = readByte(13) == 1 ? 100 : 0;
            if (Game.requiresSetup()) {
                Game.firstRun = true;
                flagSlotA = readByte(12);
                flagSlotB = readByte(13);
            } else {
                Game.settingsConfirmed = true;
            }
        }
    }
}
