/*
 * Keeps the game's persistent settings and a mid-level checkpoint. Settings live in a 19-byte
 * array that mirrors the "MC4M" record. writeByte and readByte touch only that array, and the save
 * methods push it to the record through saveStorage, so loadStorage must run first or writes are
 * dropped and reads give -1. Audio volumes go to a separate 9-byte "MC4_MAINT" record.
 * takeSnapshot copies track, player and actor state into static arrays, and restoreSnapshot
 * rebuilds the level from the resource script and reapplies them. resetSnapshot discards the
 * checkpoint, but bit 4 of ScreenController.menuFlags lets the reset that follows a restore keep
 * it.
 */
package com.solsatra.android.GloftMC4M;

public final class GameSettings {

    /**
     * Timer value captured by takeSnapshot only while the timer runs and is nonzero;
     * restoreSnapshot copies it back only if the timer is enabled at restore time, and
     * resetSnapshot leaves it as is.
     */
    private static int savedTimer;
    /**
     * In-memory copy of the "MC4M" record, null until loadStorage. Bytes used here: 2 extra
     * option, 3 vibration, 4 tutorial bits per slot, 5-7 highest level, 8-10 current level, 11
     * last slot, 12 sound, 13 music, 14 adsCooldown, 15-17 birth day, month and year, 18 openAge.
     */
    private static byte[] storage;

    /**
     * Save slot 0 to 2, loaded from byte 11; used both as an offset into the level bytes and as a
     * bit position in byte 4.
     */
    static int slotIndex;
    /**
     * Incremented by each restore and by resetSnapshot, except that menu flag 0x40 makes
     * resetSnapshot set it to zero.
     */
    static int sessionCount;
    /**
     * 32-int checkpoint, allocated on the first takeSnapshot and dropped by resetSnapshot. Indices
     * 0-2 track position, 3-5 player velocity, 6-8 player position, 15-17 state, animation and
     * health, 18-21 counters and race time, 22-29 and 31 boost and counter values, 30 stage index;
     * 9-14 are read back for the linked actor.
     */
    private static int[] snapshot;
    /**
     * Main unit's posZ, angle, stats[11] and state, filled only in target chase mode;
     * restoreTargetSnapshot reads it without a null check, so such a snapshot must come first.
     */
    private static int[] targetSnapshot;
    // Eight ints per actor: id, x, y, angle, anim id, anim frame, energy, attribute 4
    static int[] entrySnapshot;
    /**
     * Number of 8-int records filled in entrySnapshot by the last non-chase snapshot.
     */
    private static int entryCount;
    /**
     * -1 until the first non-chase snapshot, then the overlay's animation id, or 0 when there was
     * no overlay.
     */
    private static int savedOverlayAnim = -1;
    /**
     * restoreSnapshot does nothing while this is false; takeSnapshot sets it and resetSnapshot
     * clears it.
     */
    static boolean snapshotTaken;
    static int playTimeMs;
    static int enemiesDowned;
    static int takedownCount;
    private static boolean pendingFlag = false;
    /**
     * Mirrors of bytes 12 and 13, where 1 means on.
     */
    static int soundFlag;
    static int musicFlag;

    /**
     * Changes only the array and only its low 8 bits are kept by the cast; nothing persists until
     * saveStorage, and before loadStorage the write is dropped.
     */
    public static void writeByte(int index, int value) {
        if (storage != null) {
            GLLib.setByte(storage, index, (byte) value);
        }
    }

    /**
     * Copies the vibration, sound, music and extra-option settings into their bytes, then writes
     * the whole record once.
     */
    public static void saveSettingsA(boolean unused) {
        writeByte(3, ScreenController.vibrationEnabled ? 1 : 0);
        writeByte(12, soundFlag);
        writeByte(13, musicFlag);
        writeByte(2, !ScreenController.extraOptionEnabled ? 0 : 1);
        saveStorage();
    }

    /**
     * Stores ads cooldown, birth date and openAge into bytes 14 to 18 and persists them; each
     * value is cut to one byte by writeByte.
     */
    public static void saveSettingsB(boolean unused) {
        writeByte(14, ScreenController.adsCooldown);
        writeByte(15, ScreenController.birthDayCoppa);
        writeByte(16, ScreenController.birthMonthCoppa);
        writeByte(17, ScreenController.birthYearCoppa);
        writeByte(18, ScreenController.openAge ? 1 : 0);
        saveStorage();
    }

    /**
     * Reloads the record first, so unsaved in-memory edits are replaced; any stored value other
     * than 1 reads as off.
     */
    public static void loadFlags(boolean unused) {
        loadStorage();
        ScreenController.extraOptionEnabled = readByte(2) == 1;
        ScreenController.vibrationEnabled = readByte(3) == 1;
    }

    /**
     * Bytes 8 to 10 hold the current level of slots 0 to 2, and bytes 5 to 7 the highest level.
     * A slotIndex above 2 would overwrite byte 11 and later bytes.
     */
    public static void saveSlotValues(boolean unused) {
        writeByte(slotIndex + 8, ScreenController.currentLevel);
        // The stored highest level only rises. For example, a highest of 4 and a current level of 2
        // keeps 4.
        writeByte(slotIndex + 5, GLLib.max(ScreenController.currentLevel, readByte(slotIndex + 5)));
        // Byte 11 remembers the last slot so loadAgeSettings selects it on the next start.
        writeByte(11, slotIndex);
        saveStorage();
    }

    /**
     * Marks the tutorial of the current slot as done: bit slotIndex of byte 4, the bit the level
     * loader sets once the first level has been played.
     */
    public static void skipTutorial() {
        // Example: slotIndex 1 and byte 4 holding 1 gives 1 | 2 = 3, keeping the other slots'
        // bits.
        writeByte(4, readByte(4) | 1 << slotIndex);
        saveStorage();
    }

    /**
     * loadStorage raises firstRun when the record is missing or the wrong size, so the check below
     * sees a fresh record; firstRun is never cleared here. On first run audio is turned on and the
     * age and ads values are zeroed in memory only, without saving.
     */
    public static void loadAgeSettings(boolean unused) {
        loadStorage();
        slotIndex = readByte(11);
        if (ScreenController.firstRun) {
            soundFlag = 1;
            ScreenController.sfxEnabled = true;
            musicFlag = 1;
            ScreenController.musicEnabled = true;
            ScreenController.birthDayCoppa = 0;
            ScreenController.birthMonthCoppa = 0;
            ScreenController.birthYearCoppa = 0;
            ScreenController.openAge = false;
            ScreenController.adsCooldown = 0;
        } else {
            // Without restoreAudioSettings, soundFlag, musicFlag and the enabled flags keep their
            // current values.
            if (ScreenController.restoreAudioSettings) {
                soundFlag = readByte(12);
                ScreenController.sfxEnabled = soundFlag == 1;
                musicFlag = readByte(13);
                ScreenController.musicEnabled = musicFlag == 1;
            }
            ScreenController.birthDayCoppa = readByte(15);
            ScreenController.birthMonthCoppa = readByte(16);
            ScreenController.birthYearCoppa = readByte(17);
            ScreenController.openAge = readByte(18) == 1;
            ScreenController.adsCooldown = readByte(14);
        }
        // Byte 11 must hold 0 to 2 for this to read one of the current-level bytes 8 to 10.
        ScreenController.currentLevel = readByte(slotIndex + 8);
        GLLib.debugLog(" cGame.s_birth_day_coppa\t" + ScreenController.birthDayCoppa);
        GLLib.debugLog(" cGame.s_birth_month_coppa\t" + ScreenController.birthMonthCoppa);
        GLLib.debugLog(" cGame.s_birth_year_coppa\t" + ScreenController.birthYearCoppa);
        GLLib.debugLog(" cGame.s_OpenAge\t" + ScreenController.openAge);
        GLLib.debugLog(" cGame.s_age_coppa\t" + ScreenController.adsCooldown);
    }

    /**
     * Any exception from the write is swallowed, so callers get no signal that a save failed.
     */
    private static void writeRecord(String key, byte[] data) {
        try {
            GLLib.rmsWrite(key, data);
        } catch (Exception e) {
        }
    }

    /**
     * Returns -1 before loadStorage; since flags are compared with 1, boolean reads then come out
     * false.
     */
    public static int readByte(int index) {
        if (storage == null) {
            return -1;
        }
        return GLLib.getByte(storage, index);
    }

    /**
     * Zeroes every byte, including sound and music, which a fresh record from loadStorage would
     * set to 1, and persists the result; does nothing before loadStorage.
     */
    public static void clearStorage() {
        if (storage != null) {
            for (int i = 0; i < 19; i++) {
                storage[i] = 0;
            }
            try {
                GLLib.rmsWrite("MC4M", storage);
            } catch (Exception e) {
            }
        }
    }

    /**
     * A stored record of any length other than 19 is discarded and replaced by a new one with
     * sound and music on, which is written at once and raises firstRun.
     */
    public static void loadStorage() {
        storage = GLLib.rmsRead("MC4M");
        if (storage == null || storage.length != 19) {
            ScreenController.firstRun = true;
            storage = new byte[19];
            writeByte(12, 1);
            writeByte(13, 1);
            writeRecord("MC4M", storage);
        }
    }

    private static void saveStorage() {
        writeRecord("MC4M", storage);
    }

    /**
     * In chase mode only the target unit (in target mode) and any player fields still zero are
     * captured; otherwise the timer, each kept actor and the full player state are stored. Index
     * 30 and snapshotTaken are set in both cases.
     */
    public static void takeSnapshot() {
        if (ScreenController.isChaseMode()) {
            if (ScreenController.isTargetMode()) {
                if (targetSnapshot == null) {
                    targetSnapshot = new int[4];
                }
                if (Actor.mainUnit != null) {
                    targetSnapshot[0] = Actor.mainUnit.posZ;
                    targetSnapshot[1] = Actor.mainUnit.angle;
                    targetSnapshot[2] = Actor.mainUnit.stats[11];
                    targetSnapshot[3] = Actor.mainUnit.state;
                }
            }
        } else {
            // A stopped or zero timer leaves the previous savedTimer in place.
            if (ScreenController.timerEnabled && ScreenController.elapsedTime != 0) {
                savedTimer = ScreenController.elapsedTime;
            }

            entryCount = 0;

            int entryIndex = 0;
            // Kind 7001 actors, actors with flag 131072 and destructible actors in state 0 get no
            // record, so restoreSnapshot destroys their rebuilt copies. entrySnapshot must have
            // room for 8 ints per recorded actor.
            for (int i = 0; i < Actor.objectCount; i++) {
                Actor actor = Actor.objects[i];
                if (actor.kind == 7001 || actor.hasFlag(131072)) {
                    continue;
                }
                if (actor.isDestructible() && actor.state == 0) {
                    continue;
                }

                entrySnapshot[entryIndex] = actor.id;
                entrySnapshot[entryIndex + 1] = actor.posX;
                entrySnapshot[entryIndex + 2] = actor.posY;
                entrySnapshot[entryIndex + 6] = actor.getHealth();

                int objType = actor.kind;
                // Angle and animation are stored only for kinds 15 and 104 with a sprite, and
                // attribute 4 only for kind 1005; other records keep older values in those slots,
                // which restore ignores for other kinds.
                if ((objType == 15 || objType == 104) && actor.sprite != null) {
                    entrySnapshot[entryIndex + 3] = actor.angle;
                    entrySnapshot[entryIndex + 4] = actor.animId;
                    entrySnapshot[entryIndex + 5] = actor.frameIndex;
                }
                if (actor.kind == 1005) {
                    entrySnapshot[entryIndex + 7] = actor.stats[4];
                }
                entryCount++;
                entryIndex += 8;
            }

            savedOverlayAnim = 0;
            if (Actor.overlay != null) {
                savedOverlayAnim = Actor.overlay.animId;
            }
        }

        // Allocated once and reused until resetSnapshot sets it to null.
        if (GameSettings.snapshot == null) {
            GameSettings.snapshot = new int[32];
        }

        if (!ScreenController.isChaseMode()) {
            GameSettings.snapshot[0] = ScreenController.trackX;
            GameSettings.snapshot[1] = ScreenController.trackY;
            GameSettings.snapshot[2] = ScreenController.trackZ;
            GameSettings.snapshot[3] = Actor.player.velX;
            GameSettings.snapshot[4] = Actor.player.velY;
            GameSettings.snapshot[5] = Actor.player.velZ;
            GameSettings.snapshot[6] = Actor.player.posX;
            GameSettings.snapshot[7] = Actor.player.posY;
            GameSettings.snapshot[8] = Actor.player.posZ;
            GameSettings.snapshot[15] = Actor.player.state;
            GameSettings.snapshot[16] = Actor.player.animId;
            GameSettings.snapshot[17] = Actor.player.getHealth();
            GameSettings.snapshot[18] = enemiesDowned;
            GameSettings.snapshot[19] = takedownCount;
            GameSettings.snapshot[20] = playTimeMs;
            GameSettings.snapshot[21] = PlayerEntity.raceTime;
            GameSettings.snapshot[23] = PlayerEntity.boostLevel;
            GameSettings.snapshot[24] = ScreenController.focusActor.counters[54];
            GameSettings.snapshot[25] = ScreenController.focusActor.counters[55];
            GameSettings.snapshot[28] = PlayerEntity.boostCharge;
            GameSettings.snapshot[26] = ScreenController.focusActor.counters[52];
            GameSettings.snapshot[27] = ScreenController.focusActor.counters[53];
            GameSettings.snapshot[22] = Actor.player.counters[27];
            GameSettings.snapshot[29] = ScreenController.pendingStage;
            GameSettings.snapshot[31] = ScreenController.focusActor.counters[42];
        } else {
            // Only zero fields are filled, so values from an earlier non-chase snapshot survive: a
            // stored posY of 120 stays 120, while a stored 0 takes the current player posY.
            if (GameSettings.snapshot[2] == 0) {
                GameSettings.snapshot[2] = ScreenController.trackZ;
            }
            if (GameSettings.snapshot[7] == 0) {
                GameSettings.snapshot[7] = Actor.player.posY;
            }
            if (GameSettings.snapshot[8] == 0) {
                GameSettings.snapshot[8] = Actor.player.posZ;
            }
            if (GameSettings.snapshot[17] == 0) {
                GameSettings.snapshot[17] = Actor.player.getHealth();
            }
        }

        GameSettings.snapshot[30] = Actor.stageIndex;
        snapshotTaken = true;
    }

    /**
     * Chase mode takes its own path and returns early. Otherwise rebuilt actors are matched to
     * records by id and the player and counters restored, then a shared tail sets pause, timer and
     * pending stage.
     */
    public static void restoreSnapshot() {
        if (!snapshotTaken) {
            return;
        }

        boolean chaseMode = ScreenController.isChaseMode();
        if (chaseMode) {
            // Bit 4 makes the next resetSnapshot keep this checkpoint.
            ScreenController.menuFlags |= 4;
            Actor.frozen = false;
            Actor.queued = null;
            Actor.queueDelay = 15;

            ScreenController.setMode(0);
            ScreenController.clearLevel();

            if (ScreenController.focusActor != null) {
                ScreenController.focusActor.destroy();
            }

            // Both references are rebuilt by resetGame and parseScript; focusActor must be
            // non-null afterwards, since the lines below use it.
            Actor.player = null;
            ScreenController.focusActor = null;

            Actor.resetGame();

            if (ScreenController.resourceBlob != null) {
                ScreenController.setupStage();
                ScreenController.parseScript(ScreenController.resourceBlob, 0);
            }

            if (snapshot != null) {
                ScreenController.focusActor.posZ = snapshot[8];
            }

            // Kind 96 actors with stats[6] of 5 or 11 get flag 64 by posZ against the player: when
            // reversed, those with a larger posZ; otherwise those with a smaller one. Example:
            // player posZ 500, not reversed, actor posZ 300 with stats[6] 5 is flagged.
            for (int i = 0; i < Actor.objectCount; i++) {
                Actor actor = Actor.objects[i];
                if (actor != null && actor.kind == 96) {
                    if (ScreenController.isReversed()) {
                        if (ScreenController.focusActor.posZ < actor.posZ && actor.stats[6] == 5) {
                            actor.setFlags(64);
                        }
                        if (ScreenController.focusActor.posZ < actor.posZ && actor.stats[6] == 11) {
                            actor.setFlags(64);
                        }
                    } else {
                        if (ScreenController.focusActor.posZ > actor.posZ && actor.stats[6] == 5) {
                            actor.setFlags(64);
                        }
                        if (ScreenController.focusActor.posZ > actor.posZ && actor.stats[6] == 11) {
                            actor.setFlags(64);
                        }
                    }
                }
            }

            ScreenController.refreshState();

            // Depth, height and health come from the snapshot, but posX is random and speed,
            // action and lane offset are chosen afresh: reversed travel gets speed 1000, action 10
            // and a negated GLLib.random(4) offset; otherwise speed 3000, action 1 with
            // counters[10] 33 and a non-negated offset.
            if (snapshot != null) {
                ScreenController.trackZ = snapshot[2];
                ScreenController.focusActor.posX = GLLib.random(400);
                ScreenController.focusActor.posY = snapshot[7];
                ScreenController.focusActor.posZ = snapshot[8];

                if (ScreenController.isReversed()) {
                    PlayerEntity.setSpeed(1000);
                } else {
                    PlayerEntity.setSpeed(3000);
                }

                ScreenController.focusActor.changeAction(PlayerEntity.defaultState());
                ScreenController.focusActor.setHealth(snapshot[17]);

                if (ScreenController.isReversed()) {
                    ScreenController.focusActor.changeAction(10);
                    ScreenController.focusActor.counters[4] = 1;
                } else {
                    ScreenController.focusActor.counters[10] = 33;
                    ScreenController.focusActor.changeAction(1);
                }

                if (ScreenController.isReversed()) {
                    ScreenController.startOffset = ScreenController.laneOffset = -GLLib.random(4);
                } else {
                    ScreenController.startOffset = ScreenController.laneOffset = GLLib.random(4);
                }

                // velZ takes the same offset just assigned to startOffset and laneOffset.
                ScreenController.focusActor.velZ = ScreenController.startOffset;
            }

            ScreenController.beginPause();
            sessionCount++;
            return;
        }

        // snapshot is null after resetSnapshot, and then only the shared tail below runs.
        if (snapshot != null) {
            Actor.resetGame();
            ScreenController.setupStage();
            ScreenController.parseScript(ScreenController.resourceBlob, 0);

            for (int actorIndex = 0; actorIndex < Actor.objectCount; actorIndex++) {
                Actor actor = Actor.objects[actorIndex];

                boolean restored = false;
                int entryIdx = 0;

                // entryIdx restarts at 0 for every actor, so this is a linear search per actor and
                // the first record with a matching id wins.
                for (int e = 0; e < entryCount; e++) {
                    if (actor.id == entrySnapshot[entryIdx]) {
                        actor.posX = entrySnapshot[entryIdx + 1];
                        actor.posY = entrySnapshot[entryIdx + 2];
                        actor.setHealth(entrySnapshot[entryIdx + 6]);

                        int objType = actor.kind;
                        if ((objType == 15 || objType == 104) && actor.sprite != null) {
                            actor.angle = entrySnapshot[entryIdx + 3];
                            actor.setAnim(entrySnapshot[entryIdx + 4], entrySnapshot[entryIdx + 5]);
                        }
                        if (actor.kind == 1005) {
                            actor.stats[4] = (short) entrySnapshot[entryIdx + 7];
                        }
                        // Restored destructible actors get flag 64, like the selected kind 96
                        // actors in the chase path.
                        if (actor.isDestructible()) {
                            actor.setFlags(64);
                        }

                        restored = true;
                        break;
                    }
                    entryIdx += 8;
                }
                // Actors without a record are destroyed; parent is cleared in both cases.
                if (!restored) {
                    actor.parent = null;
                    actor.destroy();
                } else {
                    actor.parent = null;
                }
            }

            ScreenController.trackX = snapshot[0];
            ScreenController.trackY = snapshot[1];
            ScreenController.trackZ = snapshot[2];
            Actor.player.velX = snapshot[3];
            Actor.player.velY = snapshot[4];
            Actor.player.velZ = snapshot[5];
            Actor.player.posX = snapshot[6];
            Actor.player.posY = snapshot[7];
            Actor.player.posZ = snapshot[8];

            if (ScreenController.isChaseMode()) {
                Actor linked = Actor.getObject(Actor.player.stats[13]);
                if (linked != null) {
                    linked.velX = snapshot[9];
                    linked.velY = snapshot[10];
                    linked.velZ = snapshot[11];
                    linked.posX = snapshot[12];
                    linked.posY = snapshot[13];
                    linked.posZ = snapshot[14];
                }
            }

            // The default action is set before the stored animation is applied at frame 1;
            // boostActive is cleared rather than restored.
            Actor.player.changeAction(PlayerEntity.defaultState());
            Actor.player.setAnim(snapshot[16], 1);
            PlayerEntity.boostActive = false;
            enemiesDowned = snapshot[18];
            takedownCount = snapshot[19];
            playTimeMs = snapshot[20];
            PlayerEntity.raceTime = snapshot[21];
            PlayerEntity.boostLevel = snapshot[23];
            ScreenController.focusActor.counters[54] = snapshot[24];
            ScreenController.focusActor.counters[55] = snapshot[25];
            PlayerEntity.boostCharge = snapshot[28];
            ScreenController.focusActor.counters[52] = snapshot[26];
            ScreenController.focusActor.counters[53] = snapshot[27];
            // Index 22 came from the player's counters[27] and goes to the focus actor here.
            ScreenController.focusActor.counters[27] = snapshot[22];
            ScreenController.pendingStage = snapshot[29];
            Actor.stageIndex = snapshot[30];
            ScreenController.focusActor.counters[42] = snapshot[31];
        }

        // Marks the checkpoint to survive the next resetSnapshot, as in the chase path.
        ScreenController.menuFlags |= 4;
        if (ScreenController.isChaseMode()) {
            ScreenController.initChaseLevel(snapshot != null);
        } else {
            ScreenController.refreshState();
        }

        Actor.player.refill(100);

        if (Actor.overlay != null) {
            Actor.overlay.setAnim(savedOverlayAnim, -1);
        }

        // If the current item has no ammo, the player switches to the next weapon.
        if (Actor.player.ammoFor(PlayerEntity.curItem, false) == 0) {
            Actor.player.nextWeapon();
        }

        ScreenController.beginPause();
        sessionCount++;

        // Audio channels 0 to 4 are reset.
        for (int iter = 0; iter < 5; iter++) {
            DeviceConfig.resetChannel(iter);
        }

        // The timer goes back to the snapshot value only if it is enabled now, with timerElapsed
        // restarting at 0.
        if (ScreenController.timerEnabled) {
            ScreenController.timerElapsed = 0;
            ScreenController.elapsedTime = savedTimer;
            if (ScreenController.elapsedTime > 0) {
                ScreenController.timerEnabled = true;
            }
        }

        // A stage pending at snapshot time, restored from index 29, is applied once and then
        // cleared to -1.
        if (ScreenController.pendingStage != -1) {
            ScreenController.refresh(ScreenController.pendingStage);
            ScreenController.pendingStage = -1;
        }
    }

    static boolean hasSnapshot() {
        return snapshotTaken;
    }

    /**
     * After restoreSnapshot sets bit 4, the first call only clears that bit and keeps the
     * checkpoint; the next call discards it. Flag 0x40 sets sessionCount to zero instead of adding
     * one. entrySnapshot, targetSnapshot and savedTimer are left untouched.
     */
    static void resetSnapshot() {
        if ((ScreenController.menuFlags & 4) != 0) {
            ScreenController.menuFlags &= ~4;
            return;
        }

        if ((ScreenController.menuFlags & 0x40) != 0) {
            ScreenController.menuFlags &= ~0x40;
            sessionCount = 0;
        } else {
            sessionCount++;
        }

        takedownCount = 0;
        playTimeMs = 0;
        enemiesDowned = 0;
        snapshotTaken = false;
        snapshot = null;
        ScreenController.elapsedTime = 0;
    }

    /**
     * stats[11] comes back 10 above the stored value, so a saved 40 becomes 50; the saved state is
     * reapplied, then animation 10, flags 960 and counters[14] 1 are set.
     */
    public static void restoreTargetSnapshot() {
        if (ScreenController.isTargetMode() && Actor.mainUnit != null) {
            Actor.mainUnit.posZ = targetSnapshot[0];
            Actor.mainUnit.angle = targetSnapshot[1];
            Actor.mainUnit.changeAction(targetSnapshot[3]);
            Actor.mainUnit.stats[11] = (short) (targetSnapshot[2] + 10);
            Actor.mainUnit.setAnim(10, -1);
            Actor.mainUnit.setFlags(960);
            Actor.mainUnit.counters[14] = 1;
        }
    }

    /**
     * Layout: music volume int at 0, sfx volume int at 4, confirmed byte at 8; a failed write is
     * swallowed.
     */
    public static void saveMaintenance() {
        byte[] data = new byte[9];
        GLLib.setInt(data, 0, ScreenController.musicVolume);
        GLLib.setInt(data, 4, ScreenController.sfxVolume);
        GLLib.setByte(data, 8, (byte) (ScreenController.settingsConfirmed ? 1 : 0));
        try {
            GLLib.rmsWrite("MC4_MAINT", data);
        } catch (Exception e) {
        }
    }

    /**
     * If the read throws, data stays the freshly allocated 9-byte array of zeros and is parsed as
     * a record, which clears settingsConfirmed and raises firstRun. A stored record that is not
     * confirmed also raises firstRun.
     */
    public static void loadMaintenance() {
        byte[] data = new byte[9];
        try {
            data = GLLib.rmsRead("MC4_MAINT");
        } catch (Exception e) {
        }

        if (data != null) {
            ScreenController.sfxVolume = GLLib.getInt(data, 4);
            ScreenController.musicVolume = GLLib.getInt(data, 0);
            ScreenController.settingsConfirmed = GLLib.getByte(data, 8) == 1;
            if (!ScreenController.settingsConfirmed) {
                ScreenController.firstRun = true;
            }
        }

        // With no maintenance record, volumes come from the sound and music bytes, 1 giving 100
        // and anything else 0; this path needs loadStorage to have run. requiresSetup then chooses
        // between first-run setup and marking settings confirmed.
        if (data == null && storage != null) {
            ScreenController.sfxVolume = readByte(12) == 1 ? 100 : 0;
            ScreenController.musicVolume = readByte(13) == 1 ? 100 : 0;
            if (ScreenController.requiresSetup()) {
                ScreenController.firstRun = true;
                soundFlag = readByte(12);
                musicFlag = readByte(13);
            } else {
                ScreenController.settingsConfirmed = true;
            }
        }
    }
}
