package com.solsatra.android.GloftMC4M;

/**
 * Drives the loading screens in small steps so loading work is spread over many frames, with a
 * progress bar drawn between steps.
 */
public final class ScreenController extends GLLib
{
    private static int currentScreen2;
    private static int lastScreen;
    public static int[] itemTable;
    private static int scrollTop;
    private static int stepLimit;
    private static boolean stepRunning;
    private static boolean stepFinished;
    private static int itemCount;
    private static int[] indexTable;
    private static short[][] frameTable;
    private static short[][] frameList;
    public static byte[][][] animationData;
    public static short[] animationIds;
    public static int[] mapInfo;
    private static int[] counters;
    private static short[] difficultyTable;
    public static int menuFlags;
    public static Sprite[] sprites;
    public static Sprite[] spriteSetB;
    public static boolean needsRedraw;
    public static boolean introShown;
    private static Image backBuffer;
    static int currentLevel;
    private static boolean flashActive = false;
    private static int hintTimer = 0;
    static byte[] resourceBlob;
    private static byte[][] resourceBlobs;
    private static byte[][] spriteTable;
    private static byte[] blobIndexA;
    private static byte[] blobIndexB;
    private static byte[] blobIndexC;
    private static byte[] menuTargets;
    public static final byte[][] layoutTable;
    private static byte[][] tileRefs;
    private static boolean exitRequested;
    private static int fadeAlpha;
    private static Image bgLayerA;
    private static Image bgLayerB;
    private static byte[] pathData;
    public static int sfxVolume;
    public static int musicVolume;
    public static boolean bloodEnabled;
    private static boolean pausedOnMenu;
    
    // Loading screen handler: 0 = enter, 1 = update (one loading step per call), 2 = paint, 3 = leave.
    private static void runScreenStep(final int n) {
        // Enter restarts the step counter at 0 and picks stepLimit for the current screen; update
        // then runs exactly one step per call until the counter reaches stepLimit.
        if (n == 0) {
            if (lastScreen == 10) {
            }
            setSelection(-1, -1);
            stepFinished = false;
            stepRunning = true;
            scrollTop = 0;
            // A step numbered above its screen's limit never runs. The step equal to the limit
            // runs again on every later update, so that number must have no action (107, 89 and 4
            // have none).
            switch (currentScreen2) {
                case 0: {
                    stepLimit = 107;
                    break;
                }
                case 1: {
                    stepLimit = 89;
                    break;
                }
                case 2: {
                    stepLimit = 4;
                    break;
                }
            }
            if (DeviceConfig.isEnabled(0)) {
                refreshSetting(0);
            }
            Actor.clearGroup(1);
            parseScript(ScreenController.resourceBlobs[0], 1);
            // Actors are painted into the back buffer here so the paint phase can blit it;
            // graphics must be set back to screenGraphics before returning, as done below.
            GLLib.graphics = GLLib.bufferGraphics;
            Actor.dispatching = true;
            // Coming back from screen 10, or entering screen 2, keeps the actor list and only
            // touches kind-1 actors. Screen 0 instead removes every actor not drawn with
            // sprites[15], which the paint phase uses as the progress bar.
            if (lastScreen == 10 || currentScreen2 == 2) {
                for (int i = 0; i < Actor.bulletCount; ++i) {
                    final Actor actor = Actor.bulletList[i];
                    if (actor.kind == 1) {
                        if (currentScreen2 == 2) {
                            actor.destroy();
                        }
                        else {
                            // stats[11] values 361 and 246 are offset by the current level, e.g.
                            // 246 at level 3 becomes 249; 372 gets a random offset instead.
                            switch (actor.stats[11]) {
                                case 361:
                                case 246: {
                                    final Actor actor2 = actor;
                                    actor2.stats[11] += ScreenController.currentLevel;
                                    break;
                                }
                                case 372: {
                                    final Actor actor3 = actor;
                                    actor3.stats[11] += GLLib.randomInt(0, 11);
                                    break;
                                }
                            }
                        }
                    }
                }
                ScreenController.needsRedraw = true;
            }
            else if (ScreenController.currentScreen2 == 0) {
                for (int j = 0; j < Actor.bulletCount; ++j) {
                    final Actor actor4 = Actor.bulletList[j];
                    if (actor4.sprite != ScreenController.sprites[15]) {
                        actor4.destroy();
                    }
                }
                ScreenController.sprites[3].paintFrame(GLLib.graphics, 0, 0, 0, 0, 0);
                // 0x7F000000 is black at alpha 127 and darkens the frame just painted; the colour
                // is set back to opaque black afterwards.
                GLLib.setColor(2130706432);
                GLLib.fillRect(GLLib.graphics, 0, 0, 800, 480);
                GLLib.setColor(-16777216);
            }
            Actor.refreshPoolD();
            Actor.paintAll(false);
            GLLib.graphics = null;
            GLLib.graphics = GLLib.screenGraphics;
            ScreenController.flashActive = false;
        }
        // Leave clears screen state and sets currentScreen2 to 3.
        if (n == 3) {
            applyScreenState((short) 0);
            resetScreenData();
            Actor.dispatching = false;
            Actor.clearGroup(2);
            GLLib.lastKeyCode = -1;
            currentScreen2 = 3;
            SaveManager.loadFlags(true);
        }
        if (n == 1) {
            if (lastScreen == 10) {
                // Leaving screen 10's loading view needs both the key held and loading done. The
                // bit for the current save slot is then set in save byte 4 and written out.
                if (isKeyHeld(16416) && ScreenController.stepFinished) {
                    resetTimers();
                    playSound(36);
                    setMode(lastScreen);
                    lastScreen = -1;
                    SaveManager.writeByte(4, SaveManager.readByte(4) | 1 << SaveManager.slotIndex);
                    SaveManager.saveSlotValues(true);
                }
                else if (isKeyPressed(65536)) {
                    playSound(34);
                    ScreenController.flashActive = true;
                    ScreenController.hintTimer = 0;
                }
            }
            else if (lastScreen == 0 && isKeyPressed(65536)) {
                startMenuTransition();
            }
            // An exception in a step is swallowed and the counter still advances below, so a
            // failed step is skipped and loading goes on with whatever it left behind.
            try {
                if (currentScreen2 == 0) {
                    // Steps 10 to 44 stream pack "/6". Step 10 opens it and loads entry 0, steps
                    // 11 to 43 load entries 1 to 33, and step 44 closes it. No other pack-opening
                    // step may fall in this range.
                    if (ScreenController.scrollTop >= 10 && ScreenController.scrollTop <= 44) {
                        if (ScreenController.scrollTop == 10) {
                            GLLib.openPack("/6");
                            clearCachedBlocks();
                            ensureData(0);
                        }
                        else if (ScreenController.scrollTop == 44) {
                            GLLib.closePack();
                        }
                        else {
                            ensureData(ScreenController.scrollTop - 10);
                        }
                    }
                    // Steps 46 to 103 handle sound entries 0 to 57 (step minus 46), which matches
                    // the 58 passed to prepare; step 104 does nothing.
                    if (ScreenController.scrollTop >= 46 && ScreenController.scrollTop <= 104) {
                        if (ScreenController.scrollTop == 46) {
                            GLLib.openSoundPack("/0");
                            DeviceConfig.prepare(58);
                            ScreenController.indexTable = new int[42];
                            setMusicEnabled(ScreenController.sfxVolume);
                            setSoundEnabled(ScreenController.musicVolume);
                            markPending(0);
                            probeDevice(0);
                        }
                        else if (ScreenController.scrollTop != 104) {
                            markPending(ScreenController.scrollTop - 46);
                            probeDevice(ScreenController.scrollTop - 46);
                        }
                    }
                    else {
                        // This switch is the else of the sound range, so steps 10 to 44 reach it
                        // too. Its case numbers must stay outside 46 to 104.
                        switch (ScreenController.scrollTop) {
                            case 0: {
                                ScreenController.introShown = true;
                                break;
                            }
                            case 1: {
                                SaveManager.loadFlags(true);
                                SaveManager.loadAgeSettings(true);
                                SaveManager.loadMaintenance();
                                SaveManager.saveMaintenance();
                                break;
                            }
                            case 2: {
                                GLLib.openPack("/1");
                                GLLib.glyphOffsets = (int[])GLLib.readPackObject(1);
                                GLLib.glyphWidths = (int[])GLLib.readPackObject(0);
                                GLLib.closePack();
                                break;
                            }
                            case 3: {
                                GLLib.loadStringPack("/EN", 0);
                                break;
                            }
                            // Pack "/4" stays open across updates from step 4 to step 9. Steps 5,
                            // 7 and 8 read from it, and step 9 closes it.
                            case 4: {
                                GLLib.openPack("/4");
                                break;
                            }
                            case 5: {
                                loadSprite(4);
                                break;
                            }
                            case 7: {
                                loadSprite(14);
                                break;
                            }
                            case 8: {
                                loadSprite(27);
                                loadSprite(7);
                                loadSprite(30);
                                loadSprite(65);
                                break;
                            }
                            case 9: {
                                loadSprite(5);
                                GLLib.closePack();
                                break;
                            }
                            case 106: {
                                ScreenController.lastScreen = 4;
                                if (!ScreenController.introShown) {
                                    ScreenController.lastScreen = 2;
                                    break;
                                }
                                break;
                            }
                        }
                    }
                }
                else if (currentScreen2 == 1) {
                    // Steps 13 to 83 keep pack "/4" open. Step 13 loads sprite 0, steps 14 to 82
                    // load sprites 1 to 69 (step minus 13) plus 68, and step 83 closes the pack.
                    if (ScreenController.scrollTop >= 13 && ScreenController.scrollTop <= 83) {
                        if (ScreenController.scrollTop == 13) {
                            GLLib.openPack("/4");
                            loadSprite(0);
                        }
                        else if (ScreenController.scrollTop == 83) {
                            GLLib.closePack();
                        }
                        else {
                            loadSprite(ScreenController.scrollTop - 13);
                            loadSprite(68);
                        }
                    }
                    else {
                        switch (ScreenController.scrollTop) {
                            case 0: {
                                // Sprites are dropped unless isSpecialId keeps them; the level
                                // steps below only refill the dropped ones.
                                releaseResources();
                                int k = 0;
                                while (k < 70) {
                                    if (!isSpecialId(k)) {
                                        if (ScreenController.sprites[k] != null) {
                                            ScreenController.sprites[k].unload();
                                            ScreenController.sprites[k] = null;
                                        }
                                    }
                                    ++k;
                                }
                                if (ScreenController.currentLevel > 0) {
                                    // Clears bit 1 (value 2) of menuFlags for any level past 0.
                                    ScreenController.menuFlags &= 0xFFFFFFFD;
                                }
                                if (ScreenController.currentLevel == 1) {
                                    ScreenController.exitRequested = true;
                                }
                                clearLevelState();
                                break;
                            }
                            case 1: {
                                if (isStateFinished(ScreenController.currentLevel)) {
                                    GLLib.loadStringPack("/EN", 10);
                                    break;
                                }
                                if (isTypeFourState()) {
                                    GLLib.loadStringPack("/EN", 11);
                                    break;
                                }
                                // Pick the level string pack: entry 10 if the level's state is
                                // finished, 11 in the type-four state, otherwise the per-level
                                // entry from menuTargets.
                                GLLib.loadStringPack("/EN", ScreenController.menuTargets[ScreenController.currentLevel] + 0);
                                break;
                            }
                            case 2: {
                                GLLib.openPack("/5");
                                PlayerEntity.levelParams = (int[])GLLib.readPackObject(0);
                                ScreenController.difficultyTable = (short[])GLLib.readPackObject(1);
                                GLLib.closePack();
                                break;
                            }
                            case 3: {
                                // spriteSetB has 5 slots. The table entries below give slot
                                // indices, with -1 meaning no sprite.
                                if (ScreenController.spriteSetB == null) {
                                    ScreenController.spriteSetB = new Sprite[5];
                                }
                                // In the active state the counter is set to 9, and the increment
                                // after the step makes the next step 10, so steps 4 to 9 are
                                // skipped. "/11" is not opened on this path, so step 7's close
                                // never runs here. backBuffer is a blank 800x480 image instead of
                                // step 8's layer image, and pathData and mapInfo are not rebuilt.
                                if (isStateActive(ScreenController.currentLevel)) {
                                    ScreenController.scrollTop = 9;
                                    ScreenController.backBuffer = Image.createImage(800, 480);
                                    break;
                                }
                                // Pack "/11" stays open through steps 3 to 7; step 7 closes it.
                                GLLib.openPack("/11");
                                // spriteTable row layout: [0] slot and [1] id of the first sprite,
                                // [2] slot and [3] id of the second, and [4], [5] the cache
                                // arguments.
                                if (ScreenController.spriteTable[ScreenController.currentLevel][0] != -1) {
                                    final Sprite loadSprite = createSprite(ScreenController.spriteTable[ScreenController.currentLevel][1], 0, 0, 0, false, false, false, true);
                                    if (isTypeFourState()) {
                                        loadSprite.buildCache(0, 0, -1);
                                        loadSprite.buildCache(0, 1, -1);
                                        loadSprite.buildCache(0, 2, -1);
                                    }
                                    else {
                                        loadSprite.buildCache(ScreenController.spriteTable[ScreenController.currentLevel][4], ScreenController.spriteTable[ScreenController.currentLevel][5], -1);
                                    }
                                    loadSprite.freeModuleData();
                                    ScreenController.spriteSetB[ScreenController.spriteTable[ScreenController.currentLevel][0]] = loadSprite;
                                }
                                break;
                            }
                            case 4: {
                                if (ScreenController.spriteTable[ScreenController.currentLevel][2] != -1) {
                                    ScreenController.spriteSetB[ScreenController.spriteTable[ScreenController.currentLevel][2]] = createSprite(ScreenController.spriteTable[ScreenController.currentLevel][3], 1, 0, 0, true, true, false, true);
                                    break;
                                }
                                break;
                            }
                            case 5: {
                                // layoutTable rows hold groups of four bytes: slot, sprite id,
                                // base pack entry, and one more. Step 5 handles the group at 0,
                                // step 6 the group at 4, and step 7 the rest from 8.
                                if (ScreenController.layoutTable[ScreenController.currentLevel][0] != -1) {
                                    // In the type-four state, sprites are built with mode 2 and
                                    // switched to palette 1.
                                    if (isTypeFourState()) {
                                        ScreenController.spriteSetB[ScreenController.layoutTable[ScreenController.currentLevel][0]] = createSprite(ScreenController.layoutTable[ScreenController.currentLevel][1], 2, 0, 0, true, true, false, true);
                                        ScreenController.spriteSetB[ScreenController.layoutTable[ScreenController.currentLevel][0]].setPalette(1);
                                        break;
                                    }
                                    ScreenController.spriteSetB[ScreenController.layoutTable[ScreenController.currentLevel][0]] = createSprite(ScreenController.layoutTable[ScreenController.currentLevel][1], 1, 0, 0, true, true, false, true);
                                    break;
                                }
                                break;
                            }
                            case 6: {
                                if (ScreenController.layoutTable[ScreenController.currentLevel][4] != -1) {
                                    if (isTypeFourState()) {
                                        ScreenController.spriteSetB[ScreenController.layoutTable[ScreenController.currentLevel][4]] = createSprite(ScreenController.layoutTable[ScreenController.currentLevel][5], 2, 0, 0, true, true, false, true);
                                        ScreenController.spriteSetB[ScreenController.layoutTable[ScreenController.currentLevel][4]].setPalette(1);
                                        break;
                                    }
                                    ScreenController.spriteSetB[ScreenController.layoutTable[ScreenController.currentLevel][4]] = createSprite(ScreenController.layoutTable[ScreenController.currentLevel][5], 1, 0, 0, true, true, false, true);
                                    break;
                                }
                                break;
                            }
                            case 7: {
                                for (int l = 8; l < ScreenController.layoutTable[ScreenController.currentLevel].length; l += 4) {
                                    final byte b = ScreenController.layoutTable[ScreenController.currentLevel][l];
                                    if (b != -1) {
                                        if (isTypeFourState()) {
                                            ScreenController.spriteSetB[b] = createSprite(ScreenController.layoutTable[ScreenController.currentLevel][l + 1], 2, 0, 0, true, true, false, true);
                                            ScreenController.spriteSetB[b].setPalette(1);
                                        }
                                        else {
                                            ScreenController.spriteSetB[b] = createSprite(ScreenController.layoutTable[ScreenController.currentLevel][l + 1], 1, 0, 0, true, true, false, true);
                                        }
                                    }
                                }
                                GLLib.closePack();
                                break;
                            }
                            case 8: {
                                GLLib.openPack("/9");
                                DeviceConfig.initTileMap(800, 480, 40, 40);
                                // Each group whose slot is not -1 becomes a tile layer, using its
                                // slot as the layer index and three consecutive "/9" entries:
                                // base+2, base and base+1. Layer 0 goes through loadLayer, the
                                // others through loadLayerWithMode.
                                for (int n2 = 0; n2 < ScreenController.layoutTable[ScreenController.currentLevel].length; n2 += 4) {
                                    final byte b2 = ScreenController.layoutTable[ScreenController.currentLevel][n2];
                                    if (b2 != -1) {
                                        final byte[] bl = GLLib.readPackData(ScreenController.layoutTable[ScreenController.currentLevel][n2 + 2] + 2);
                                        final byte[] bl2 = GLLib.readPackData(ScreenController.layoutTable[ScreenController.currentLevel][n2 + 2]);
                                        final byte[] bl3 = GLLib.readPackData(ScreenController.layoutTable[ScreenController.currentLevel][n2 + 2] + 1);
                                        final Sprite sprite = ScreenController.spriteSetB[ScreenController.layoutTable[ScreenController.currentLevel][n2]];
                                        if (b2 == 0) {
                                            DeviceConfig.loadLayer(b2, bl, bl2, bl3, sprite, true, 16, 1, 2);
                                        }
                                        else {
                                            DeviceConfig.loadLayerWithMode(b2, bl, bl2, bl3, sprite, 0, 16, 1, 2);
                                        }
                                    }
                                }
                                GLLib.closePack();
                                // Layer 0's image becomes the back buffer.
                                ScreenController.backBuffer = DeviceConfig.getLayerImage(0);
                                break;
                            }
                            case 9: {
                                GLLib.openPack("/10");
                                final byte b3 = ScreenController.blobIndexA[ScreenController.currentLevel];
                                if (b3 >= 0) {
                                    ScreenController.pathData = GLLib.readPackData(b3);
                                }
                                GLLib.closePack();
                                if (ScreenController.mapInfo != null) {
                                    ScreenController.mapInfo = null;
                                }
                                (ScreenController.mapInfo = new int[10])[0] = DeviceConfig.getLayerWidth(0);
                                ScreenController.mapInfo[1] = DeviceConfig.getLayerHeight(0);
                                ScreenController.mapInfo[3] = ScreenController.mapInfo[0] / 40;
                                ScreenController.mapInfo[4] = ScreenController.mapInfo[1] / 40;
                                ScreenController.mapInfo[9] = ScreenController.mapInfo[3] * ScreenController.mapInfo[4];
                                ScreenController.mapInfo[5] = 0;
                                ScreenController.mapInfo[6] = 0;
                                ScreenController.mapInfo[7] = ScreenController.mapInfo[0] - 800;
                                ScreenController.mapInfo[8] = ScreenController.mapInfo[1] - 480;
                                break;
                            }
                            case 10: {
                                GLLib.openPack("/7");
                                final byte b4 = ScreenController.blobIndexB[ScreenController.currentLevel];
                                if (b4 >= 0) {
                                    ScreenController.resourceBlob = GLLib.readPackData(b4);
                                }
                                final byte[] bl4 = GLLib.readPackData(0);
                                // The frame tables are parsed only once; later level loads keep
                                // the tables from the first load.
                                if (ScreenController.frameTable == null || ScreenController.frameList == null) {
                                    int n3 = 0;
                                    ScreenController.frameTable = new short[7][];
                                    int n4 = 0;
                                    final short[][] array = new short[100][];
                                    // Each record: a length byte followed by that many shorts; the first short is its tag.
                                    while (n3 < bl4.length) {
                                        int n5 = n3 + 1;
                                        // The length counts shorts, so a record takes 1 + 2*length
                                        // bytes; e.g. length 5 uses 11 bytes. A record needs at
                                        // least one short for its tag.
                                        final short[] frame = new short[bl4[n3] & 0xFF];
                                        for (int n6 = 0; n6 < frame.length; ++n6) {
                                            frame[n6] = GLLib.readShort(bl4, n5);
                                            n5 += 2;
                                        }
                                        final short tag = frame[0];
                                        // Tag 1004 records are stored in frameTable by their fifth
                                        // short, which must be 0 to 6. Tag 1006 records go to
                                        // frameList, at most 100 of them, and other tags are
                                        // dropped.
                                        if (tag == 1004) {
                                            ScreenController.frameTable[frame[4]] = frame;
                                        }
                                        else if (tag == 1006) {
                                            array[n4] = frame;
                                            ++n4;
                                        }
                                        n3 = n5;
                                    }
                                    ScreenController.frameList = new short[n4][];
                                    for (int n8 = 0; n8 < n4; ++n8) {
                                        ScreenController.frameList[n8] = array[n8];
                                    }
                                }
                                GLLib.closePack();
                                break;
                            }
                            case 11: {
                                GLLib.openPack("/8");
                                final byte b5 = ScreenController.blobIndexC[ScreenController.currentLevel];
                                if (b5 >= 0) {
                                    final byte[] bl5 = GLLib.readPackData(b5);
                                    // Animation blob layout: a count byte, then for each animation
                                    // a short id, an entry-count byte and two skipped bytes. Each
                                    // entry is copied whole into animationData.
                                    final short c = (short)(bl5[0] & 0xFF);
                                    ScreenController.animationData = new byte[c][][];
                                    ScreenController.animationIds = new short[c];
                                    final int n9 = 1;
                                    int n10 = 0;
                                    int index4 = n9;
                                    for (short c2 = c; n10 < c2; ++n10) {
                                        ScreenController.animationIds[n10] = GLLib.readShort(bl5, index4);
                                        final int n11 = index4 + 2;
                                        final byte b6 = bl5[n11];
                                        ScreenController.animationData[n10] = new byte[b6][];
                                        final int[] array2 = new int[b6];
                                        final int index5 = n11 + 1 + 2;
                                        int n12 = 0;
                                        int n13 = index5;
                                        while (n12 < b6) {
                                            // Entry header: a tag byte, one more byte, two extra
                                            // bytes for tags 2 and 3, then a short block count.
                                            // Each block has two bytes, a command-count byte and
                                            // its commands.
                                            final short tag2 = bl5[n13];
                                            final int n14 = n13 + 1 + 1;
                                            int n15;
                                            switch (tag2) {
                                                case 2: {
                                                    n15 = n14 + 2;
                                                    break;
                                                }
                                                case 3: {
                                                    n15 = n14 + 2;
                                                    break;
                                                }
                                                default: {
                                                    n15 = n14;
                                                    break;
                                                }
                                            }
                                            final short c3 = GLLib.readShort(bl5, n15);
                                            final int n16 = n15 + 2;
                                            int index6 = n16;
                                            for (int n18 = 0; n18 < c3; ++n18) {
                                                final int n17 = index6 + 2;
                                                final byte b7 = bl5[n17];
                                                index6 = n17 + 1;
                                                int n19 = 0;
                                                // Skip each command; its size depends on the opcode.
                                                while (n19 < b7) {
                                                    int n20 = index6 + 1;
                                                    int n21 = bl5[index6] & 0xFF;
                                                    // Opcodes 100 and up take their operand size from
                                                    // getMappedValue; opcodes not listed here have no
                                                    // operands.
                                                    if (n21 >= 100) {
                                                        n20 += getMappedValue(n21);
                                                    }
                                                    else {
                                                        switch (n21) {
                                                            case 11:
                                                            case 12:
                                                            case 21:
                                                            case 31:
                                                            case 41: {
                                                                n20 += 2;
                                                                n20 += 2;
                                                                break;
                                                            }
                                                            case 22:
                                                            case 42: {
                                                                n20 += 3;
                                                                break;
                                                            }
                                                            case 23:
                                                            case 24:
                                                            case 43:
                                                            case 44: {
                                                                n20 += 4;
                                                                break;
                                                            }
                                                            case 32: {
                                                                n20 += 2;
                                                                break;
                                                            }
                                                            case 34:
                                                            case 35:
                                                            case 36: {
                                                                // Opcodes 34, 35 and 36 carry 4, 6 and 8 operand
                                                                // bytes: ((n-34)%3+1)*2+2.
                                                                n21 -= 34;
                                                                n20 += (n21 % 3 + 1 << 1) + 2;
                                                                break;
                                                            }
                                                            case 37:
                                                            case 38:
                                                            case 39: {
                                                                // Opcodes 37, 38 and 39 become 3, 4 and 5, so %3
                                                                // gives 0, 1 and 2, and they carry 2, 4 and 6
                                                                // operand bytes.
                                                                n21 -= 34;
                                                                n20 += n21 % 3 + 1 << 1;
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    ++n19;
                                                    index6 = n20;
                                                }
                                            }
                                            final int n22 = index6 - n13;
                                            // Two extra bytes at the end hold, low byte first, the
                                            // header size from the entry start to its first block.
                                            // A tag-2 entry has 1+1+2+2 = 6, stored as 6, 0.
                                            ScreenController.animationData[n10][n12] = new byte[n22 + 2];
                                            array2[n12] = n16 - n13;
                                            System.arraycopy(bl5, n13, ScreenController.animationData[n10][n12], 0, n22);
                                            final int n23 = n22;
                                            ScreenController.animationData[n10][n12][n23] = (byte)array2[n12];
                                            ScreenController.animationData[n10][n12][n23 + 1] = (byte)(array2[n12] >> 8);
                                            ++n12;
                                            n13 = index6;
                                        }
                                        index4 = n13;
                                    }
                                }
                                GLLib.closePack();
                                // The overlay strips are built once, and only in the active state:
                                // a 5x480 strip and a 790x5 strip. They are coloured 0xFF0000 when
                                // blood is on, otherwise 0x98DB67 with fadeAlpha forced to 85.
                                if (isStateActive(ScreenController.currentLevel) && ScreenController.bgLayerA == null) {
                                    int n24 = 16711680;
                                    if (!ScreenController.bloodEnabled) {
                                        n24 = 10017639;
                                        ScreenController.fadeAlpha = 85;
                                    }
                                    final int[] array3 = new int[2400];
                                    for (int n25 = 0; n25 < array3.length; ++n25) {
                                        // Alpha scales fadeAlpha from 0..100 to 0..255; 85 gives
                                        // 85*255/100 = 216.
                                        array3[n25] = (ScreenController.fadeAlpha * 255 / 100 << 24 | n24);
                                    }
                                    ScreenController.bgLayerA = GLLib.createRGBImage(array3, 5, 480, true);
                                    final int[] array4 = new int[4000];
                                    for (int n26 = 0; n26 < array4.length; ++n26) {
                                        array4[n26] = (ScreenController.fadeAlpha * 255 / 100 << 24 | n24);
                                    }
                                    ScreenController.bgLayerB = GLLib.createRGBImage(array4, 790, 5, true);
                                    break;
                                }
                                break;
                            }
                            case 12: {
                                initFlags(ScreenController.resourceBlob);
                                break;
                            }
                            case 84: {
                                GLLib.openPack("/2");
                                final short[] table = (short[])GLLib.readPackObject(0);
                                GLLib.closePack();
                                // sprites[66] is loaded at step 79 (66 + 13), so this step must
                                // stay after the sprite range.
                                ScreenController.sprites[66].setModuleMapping(table);
                                break;
                            }
                            case 85: {
                                GLLib.openPack("/12");
                                // Each of the 18 tileRefs rows holds a sprite index, a remap slot
                                // and a pack entry. Rows whose sprite is not loaded are skipped.
                                for (int n27 = 0; n27 < 18; ++n27) {
                                    if (ScreenController.sprites[ScreenController.tileRefs[n27][0]] != null) {
                                        final Sprite sprite2 = ScreenController.sprites[ScreenController.tileRefs[n27][0]];
                                        final byte b8 = ScreenController.tileRefs[n27][1];
                                        final byte[] bl6 = GLLib.readPackData(ScreenController.tileRefs[n27][2]);
                                        // A new remap starts as the identity, so modules the data
                                        // does not list keep their own index.
                                        if (sprite2.moduleRemap[b8] == null) {
                                            sprite2.moduleRemap[b8] = new short[sprite2.moduleCount];
                                            for (int n28 = 0; n28 < sprite2.moduleCount; ++n28) {
                                                sprite2.moduleRemap[b8][n28] = (short)n28;
                                            }
                                        }
                                        if (bl6 != null) {
                                            int index7 = 0;
                                            // Pairs of little-endian shorts: module index, replacement.
                                            while (index7 < bl6.length) {
                                                // E.g. the bytes 05 00 0C 00 map module 5 to module
                                                // 12.
                                                final int n29 = index7 + 1;
                                                final int n30 = bl6[index7] & 0xFF;
                                                final int n31 = n29 + 1;
                                                final int n32 = n30 + ((bl6[n29] & 0xFF) << 8);
                                                final int n33 = n31 + 1;
                                                final int n34 = bl6[n31] & 0xFF;
                                                final int n35 = n33 + 1;
                                                sprite2.moduleRemap[b8][n32] = (short)(n34 + ((bl6[n33] & 0xFF) << 8));
                                                index7 = n35;
                                            }
                                        }
                                    }
                                }
                                GLLib.closePack();
                                break;
                            }
                            case 86: {
                                setupStage();
                                SaveManager.entrySnapshot = new int[6400];
                                break;
                            }
                            case 87: {
                                parseScript(ScreenController.resourceBlob, 0);
                                parseScript(ScreenController.resourceBlobs[16], 3);
                                break;
                            }
                            case 88: {
                                ScreenController.menuFlags |= 0x40;
                                resetGame(false);
                                break;
                            }
                        }
                    }
                }
                else if (ScreenController.currentScreen2 == 2) {
                    switch (ScreenController.scrollTop) {
                        case 0: {
                            Actor.resetPools();
                            releaseResources();
                            break;
                        }
                        case 1: {
                            releaseResources2();
                            break;
                        }
                        case 2: {
                            int n36 = 0;
                            while (n36 < 70) {
                                if (!isSpecialId(n36)) {
                                    if (ScreenController.sprites[n36] != null) {
                                        ScreenController.sprites[n36].unload();
                                    }
                                    ScreenController.sprites[n36] = null;
                                }
                                ++n36;
                            }
                            clearLevelState();
                            break;
                        }
                        case 3: {
                            GLLib.openPack("/4");
                            // Sprite slot 3 gets id 3 when blood is on, otherwise id 6; id 69 is
                            // always reloaded.
                            if (ScreenController.bloodEnabled) {
                                ScreenController.sprites[3] = createFrameTable(3, 0, false, false);
                            }
                            else {
                                ScreenController.sprites[3] = createFrameTable(6, 0, false, false);
                            }
                            ScreenController.sprites[69] = createFrameTable(69, 0, false, false);
                            GLLib.closePack();
                            ScreenController.counters[0] = 0;
                            ScreenController.counters[2] = 0;
                            break;
                        }
                    }
                }
            }
            catch (Exception ex) {}
            // The counter stops at stepLimit, and the update that runs that step also sets
            // stepFinished.
            if (!ScreenController.stepFinished) {
                if (ScreenController.scrollTop >= ScreenController.stepLimit) {
                    ScreenController.stepFinished = true;
                }
                else {
                    ++ScreenController.scrollTop;
                }
            }
            handleTransitionTick();
            ++ScreenController.hintTimer;
        }
        if (n == 2) {
            GLLib.graphics = GLLib.bufferGraphics;
            Actor.paintAll(false);
            GLLib.graphics = null;
            GLLib.graphics = GLLib.screenGraphics;
            ScreenController.needsRedraw = false;
            drawImage(GLLib.graphics, GLLib.bufferImage, 0, 0, 0);
            for (int i = 0; i < Actor.bulletCount; ++i) {
                final Actor actor5 = Actor.bulletList[i];
                if (actor5.hasFlag(64)) {
                    // While loading, only the progress-bar actor is clipped. Other flagged actors
                    // are drawn whole and keep needsRedraw set for the next frame.
                    if (!ScreenController.stepFinished && actor5.sprite == ScreenController.sprites[15] && actor5.animationId == 2) {
                        // Progress bar: clip the bar to the share of loading steps done.
                        int n37 = ScreenController.scrollTop * 800 / ScreenController.stepLimit;
                        // E.g. step 53 of 107 gives 53*800/107 = 396 pixels; the clamp keeps the
                        // clip inside the 800-pixel width.
                        if (n37 > 800) {
                            n37 = 800;
                        }
                        GLLib.setClip(0, 0, n37, 480);
                        actor5.render();
                        GLLib.setClip(0, 0, 800, 480);
                    }
                    else {
                        actor5.render();
                        ScreenController.needsRedraw = true;
                    }
                }
            }
            if (lastScreen == 10 && ScreenController.stepFinished) {
                drawHighlight(0, 2);
            }
            // The paused frame is painted once, then the flag is cleared.
            if (ScreenController.pausedOnMenu) {
                ScreenController.sprites[3].paintFrame(GLLib.graphics, 0, 0, 0, 0, 0);
                ScreenController.pausedOnMenu = false;
            }
            // handleTransitionTick is evaluated first, on every paint. The banner shows only when
            // it returns false and within 20 updates of the key press.
            if (!handleTransitionTick() && ScreenController.flashActive && ScreenController.hintTimer < 20) {
                drawHeaderBanner();
            }
        }
    }
    
    private static void removeEntityById(final int n) {
        // An unknown id returns before anything is removed or flagged.
        final int entryIndex = findEntryIndex(n);
        if (entryIndex == -1) {
            return;
        }
        removeItemById(n, true);
        for (int i = 0; i < Actor.bulletCount; ++i) {
            final Actor actor = Actor.bulletList[i];
            // Kind-43 actors hold an entry index in stats[12]. Those on the removed entry are
            // flagged 131072, as is a kind-1 actor directly after one in the list. Those with a
            // higher index are lowered by one, e.g. 3 becomes 2 when entry 2 goes.
            if (actor.kind == 43) {
                if (actor.stats[12] == entryIndex) {
                    if (actor.hasFlag(80)) {
                        actor.setFlags(131072);
                    }
                    if (i + 1 < Actor.bulletCount) {
                        final Actor actor2 = Actor.bulletList[i + 1];
                        if (actor2.kind == 1) {
                            actor2.setFlags(131072);
                        }
                    }
                }
                else if (actor.stats[12] > entryIndex) {
                    final Actor actor3 = actor;
                    --actor3.stats[12];
                }
            }
        }
        Actor.refreshPoolD();
    }
    
    public static int findEntryIndex(final int n) {
        for (int i = 0; i < ScreenController.itemCount; ++i) {
            // Only the low 28 bits are compared, so the top four bits are ignored. Returns the
            // first match among the first itemCount entries, or -1.
            if ((ScreenController.itemTable[i] & 0xFFFFFFF) == n) {
                return i;
            }
        }
        return -1;
    }
}
