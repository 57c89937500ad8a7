package com.solsatra.android.GloftMC4M;
import com.solsatra.android.wrapper.AppContextProvider;
import com.solsatra.android2d.ads.AdsManager;
import com.solsatra.android2d.app.AppController;

public final class ScreenController extends GLLib {

    public static int previousScreen;
    public static int currentMode;
    private static int currentScreen2;
    private static int lastScreen;
    public static int selectedIndex;
    public static int scrollOffset;
    private static int itemCount;
    private static int visibleCount;
    private static boolean advanceFlag;
    private static int animPhase;
    private static int animDeadline;
    private static short[] difficultyTable;
    private static int loadStage;
    public static int menuFlags;
    private static boolean fireHeld;
    public static Sprite[] sprites;
    private static String labelText;
    public static int menuMode;
    private static short[] labelLayout;
    public static boolean needsRedraw;
    private static int currentScreen = -1;
    private static boolean flashActive = false;
    private static int hintTimer = 0;
    private static int[] layoutSpecA = {422, 410, 408};
    private static int[] layoutSpecB = {1};
    public static byte[] saveBuffer;
    private static int[] itemIdsA;
    private static int[] itemIdsB;
    private static int[] itemIdsC;
    private static int[] itemIdsD;
    private static int[] counters;
    public static int[] itemTable;
    private static byte[][] resourceBlobs;
    static int currentLevel;
    private static boolean exitRequested;
    private static InputEngine engine;
    static boolean busy;
    public static boolean[] debugFlags;
    private static boolean introDone;
    private static int[] textureBuffer;
    private static int lastKeyCode;
    private static int lastTextId;
    private static int dialogTextId;
    private static int adStatus;
    private static boolean adReady;
    private static boolean adShown;
    private static int fromStart;
    public static boolean hasWalletText;
    private static boolean ageGatePassed;
    private static String ageGateKey;
    private static boolean initialized;

    // Screen handlers take an event: 0 enter, 1 update, 2 paint, 3 exit.
    private static void runPlayfield(int event) {
        if (event == 0) {
            setItemTable(-1, itemIdsC, 3);
            fireHeld = true;
            int levelId;
            if (!GameSettings.hasSnapshot()) {
                // Without a snapshot, the restore item 237 is removed and level 11 is loaded; with
                // one, level 10 is loaded.
                levelId = 11;
                removeItemById(237, true);
            } else {
                levelId = 10;
            }
            loadLevel(levelId, 296);
            setSelection(-1, -1);
            if (previousScreen == 10) {
                selectMenu(11, false);
            }
            needsRedraw = true;
            selectedIndex = -1;
            busy = false;
            flashActive = false;
        }
        if (event == 3) {
            Actor.clearGroup(1);
        }
        if (event == 1) {
            handleNavigationInput();
            Actor.processGroup(1);
            if (isPrimaryFlagSet(49184)) {
                refreshSetting(0);
                refreshSetting(1);
                playSound(36);
                // The top four bits carry flags, so the id is compared on its low 28 bits.
                switch (itemTable[selectedIndex] & 0xFFFFFFF) {
                    case 107: {
                        openSubScreen(108);
                        break;
                    }
                    case 63: {
                        openSubScreen(109);
                        break;
                    }
                    case 237: {
                        setMode(10);
                        GameSettings.restoreSnapshot();
                        break;
                    }
                }
            }
            // Back restarts the 20-update header banner. hintTimer keeps counting, so the banner
            // hides on its own.
            if (isPrimaryFlagSet(65536)) {
                playSound(34);
                flashActive = true;
                hintTimer = 0;
                needsRedraw = true;
            }
            ++hintTimer;
        }
        if (event == 2 && currentMode == -1) {
            // Static actors are drawn into the back buffer only when marked dirty. graphics must
            // point back at the screen before the blit below, which runs every frame with moving
            // actors drawn over it.
            if (needsRedraw || forceRepaint) {
                graphics = bufferGraphics;
                setClip(0, 0, screenWidth, screenHeight);
                Actor.drawActors(false);
                graphics = null;
                graphics = screenGraphics;
                setClip(0, 0, screenWidth, screenHeight);
                needsRedraw = false;
            }
            drawImage(graphics, bufferImage, 0, 0, 0);
            Actor.drawActors(true);
            Actor actor = Actor.attacker;
            if (actor != null) {
                if (actor.kind == 1 && selectedIndex >= 0) {
                    actor.drawLabel(graphics, 0, null);
                }
            }
            if (flashActive && hintTimer < 20) {
                drawHeaderBanner();
            }
        }
    }

    private static void runOutroScreen(int event) {
        if (event == 0) {
            introDone = true;
            viewX = 0;
            viewY = 0;
            resetCounters();
            selectMenu(12, false);
            releaseResources2();
            Actor.clearGroup(1);
            parseScript(resourceBlobs[13], 1);
            int index = 0;
            while (index < Actor.bulletCount) {
                Actor actor = Actor.bulletList[index];
                if (actor.kind == 0) {
                    if (actor.stats[4] == 65) {
                        switch (actor.stats[6]) {
                            case 5:
                            case 0: {
                                // Grade the level from the sessions, time and the two collected amounts
                                short[] stats = actor.stats;
                                short base = stats[6];
                                // Each level owns three difficultyTable entries, so level 2 reads
                                // entries 6, 7 and 8: a baseline for savedAmountB, then the
                                // divisors for savedAmountY and savedAmountZ.
                                int tableBase = currentLevel * 3;
                                // Each term is passed with bounds, and the upper bounds add up to
                                // 10000 in both branches (5000+1500+500+3000, or 5000+5000), so
                                // percent below is out of 100 when each term stays within its
                                // third argument. Each session costs 1250, so sessionCount 2
                                // passes 2500.
                                int score = mixValue(5000 - GameSettings.sessionCount * 1250, 1250, 5000);
                                // Penalty counts whole steps of 30 above the baseline after
                                // dividing by 1000. savedAmountB 150000 with baseline 90 gives
                                // (150-90)/30 = 2, which passes 1500-750 = 750 below. Values under
                                // the baseline give 0 or a negative penalty, pushing the argument
                                // above 1500.
                                int penalty = (GameSettings.savedAmountB / 1000 - difficultyTable[tableBase]) / 30;
                                int total;
                                // Levels 3, 4, 8 and 9 ignore the collected amounts and weight the
                                // penalty at 1250 per step instead of 375. Levels 2 and 7 get the
                                // savedAmountZ share fixed at 500.
                                if (currentLevel != 3 && currentLevel != 4 && currentLevel != 8 && currentLevel != 9) {
                                    int partial = score + mixValue(1500 - penalty * 375, 375, 1500);
                                    if (currentLevel != 2 && currentLevel != 7) {
                                        // The divisor is a quarter of the table entry, so an entry
                                        // below 4 divides by zero. The quotient is truncated
                                        // before scaling, so this term moves in steps of 125.
                                        partial += mixValue(GameSettings.savedAmountZ / (difficultyTable[tableBase + 2] / 4) * 125 + 125, 0, 500);
                                    } else {
                                        partial += 500;
                                    }
                                    // Same quarter-entry divisor as above, here moving in steps of
                                    // 750.
                                    total = partial + mixValue(GameSettings.savedAmountY / (difficultyTable[tableBase + 1] / 4) * 750 + 750, 0, 3000);
                                } else {
                                    total = score + mixValue(5000 - penalty * 1250, 1250, 5000);
                                }
                                int percent = total / 100;
                                // Percent 90 and up maps to offset 0, 70 to 1, 40 to 2, and below
                                // that to 3, so total 8000 gives 80 and offset 1. The offset is
                                // added to the old value, so base 0 yields 0..3 and base 5 yields
                                // 5..8.
                                stats[6] = (short)((percent >= 90 ? 0 : percent >= 70 ? 1 : percent >= 40 ? 2 : 3) + base);
                                actor.moveTo(actor.stats[6], -1);
                                break;
                            }
                        }
                    }
                } else if (actor.kind == 1 && actor.stats[11] == 246) {
                    // Uses currentLevel before the increment below, so on level 3 the id 246
                    // becomes 249.
                    actor.stats[11] = (short)(actor.stats[11] + currentLevel);
                }
                ++index;
            }
            animPhase = 0;
            animDeadline = frameCounter + 16;
            needsRedraw = true;
            if (initialized) {
                setSelection(-2, -1);
            } else {
                setSelection(-2, -2);
            }
            // The level advances only after grading and the id shift above, both of which read the
            // level just played. Past the last level it stays at 10, and flag 0x10 marks
            // completion.
            if (++currentLevel >= 11) {
                currentLevel = 10;
                menuFlags |= 0x10;
                setSelection(-1, -2);
                // Only slots 0 and 1 unlock a successor, and only while it is still locked. Flag
                // 0x20 makes the help screen pick its unlock text.
                if (GameSettings.slotIndex < 2 && !isUnlocked(GameSettings.slotIndex + 1)) {
                    // Shift binds looser than addition, so this sets bit slotIndex+1: slot 0 sets
                    // mask 2 and slot 1 sets mask 4. isUnlocked reads the same bits.
                    GameSettings.writeByte(1, 1 << GameSettings.slotIndex + 1 | GameSettings.readByte(1));
                    menuFlags |= 0x20;
                }
            }
            busy = false;
            GameSettings.saveSlotValues(true);
            GameSettings.saveSettingsA(true);
        }
        if (event == 3) {
            fireHeld = false;
            if (initialized) {
                // currentLevel is already incremented here, so 1 means level 0 was just finished.
                if (canShowVideoAd("video_screen") && currentLevel == 1) {
                    applyBitmask((short)2);
                    setMode(30);
                } else {
                    queueMessage("from_outro_to_close", 31);
                    AppController.close();
                }
            } else if (isAdsEnabled() && introDone) {
                AdsManager.finishSession();
                setMode(29);
            }
        }
        if (event == 1) {
            if (isPrimaryFlagSet(32768)) {
                introDone = false;
                if (initialized) return;
                playSound(36);
                if ((menuFlags & 0x10) != 0) {
                    setMode(21);
                } else {
                    lastScreen = 10;
                    currentScreen2 = 1;
                    setMode(3);
                }
            } else if (isPrimaryFlagSet(65536) && currentScreen != -1) {
                playSound(34);
                currentScreen2 = 2;
                lastScreen = 5;
                setMode(3);
            } else {
                Actor.processGroup(1);
            }
            switch (animPhase) {
                case 0: {
                    // Phase 0 holds the screen for the 16 frames set on enter before the reveal
                    // starts.
                    if (animDeadline > frameCounter) break;
                    animDeadline = frameCounter + 4;
                    animPhase = 1;
                    needsRedraw = true;
                    break;
                }
                case 1: {
                    // Reveals at most one actor per update: the first kind-1 actor whose stats[12]
                    // is 6 is reset to 0 and the scan stops. Phase 2 follows only a full pass with
                    // no match, since a match on the last actor breaks first. With no actors the
                    // phase stays 1.
                    int index = 0;
                    while (index < Actor.bulletCount) {
                        Actor actor = Actor.bulletList[index];
                        if (actor.kind == 1 && actor.stats[12] == 6) {
                            actor.stats[12] = 0;
                            break;
                        }
                        if (index == Actor.bulletCount - 1) {
                            animDeadline = frameCounter + 4;
                            animPhase = 2;
                        }
                        ++index;
                    }
                    needsRedraw = true;
                    break;
                }
            }
        }
        if (event != 2) return;
        if (needsRedraw || forceRepaint) {
            graphics = bufferGraphics;
            Actor.drawActors(false);
            drawFrame2();
            if (loadStage == 2) {
                // The 192x200 texture lands inside the border drawn at 12,148 below.
                graphics.drawRGB(textureBuffer, 0, 192, 13, 150, 192, 200, false);
            }
            graphics.setColor(-1);
            drawRect(12, 148, 193, 201);
            setAlphaColor(1073741824);
            fillAlphaRect(graphics, 13, 148, 192, 200);
            // Restores the opaque fill colour so later drawing does not inherit the translucent
            // one.
            setAlphaColor(-16777216);
            graphics = null;
            graphics = screenGraphics;
            setClip(0, 0, screenWidth, screenHeight);
            needsRedraw = false;
        }
        drawImage(graphics, bufferImage, 0, 0, 0);
        Actor.drawActors(true);
    }

    /**
     * Slot 0 is always open; any other slot needs bit n of save byte 1.
     */
    private static boolean isUnlocked(int n) {
        if (n == 0) {
            return true;
        }
        if ((GameSettings.readByte(1) >> n & 1) != 1) return false;
        return true;
    }

    private static void runLevelSelect(int event) {
        if (event == 0) {
            setItemTable(4, itemIdsA, 6);
            setSelection(-2, -1);
            loadLevel(4, 276);
            needsRedraw = true;
            menuFlags |= 8;
            // Casting back to byte clears bit 7 of the last save byte. This is done on both enter
            // and exit.
            saveBuffer[saveBuffer.length - 1] = (byte)(saveBuffer[saveBuffer.length - 1] & 0xFFFFFF7F);
            if (debugFlags[12]) {
                return;
            }
            // Save byte slotIndex+5 holds the highest reached level, and items for every later
            // level up to 10 are removed. debugFlags[12] keeps them all.
            int level = GameSettings.readByte(GameSettings.slotIndex + 5) + 1;
            while (level < 11) {
                removeItemById(itemIdsA[level], false);
                ++level;
            }
            selectedIndex = -1;
        }
        if (event == 1) {
            if (isPrimaryFlagSet(49184)) {
                playSound(36);
                int itemId = 0xFFFFFFF & itemTable[selectedIndex];
                exitRequested = false;
                int index = 0;
                // If the chosen id matches no level item, currentLevel keeps its old value.
                while (index < 11) {
                    if (itemId == itemIdsA[index]) {
                        currentLevel = index;
                        break;
                    }
                    ++index;
                }
                lastScreen = 10;
                currentScreen2 = 1;
                setMode(3);
                if (lastScreen == 10 && currentLevel == 1) {
                    releaseResources();
                }
            } else if (isPrimaryFlagSet(65536)) {
                playSound(34);
                setMode(22);
            } else {
                handleNavigationInput();
            }
            Actor.processGroup(1);
        }
        if (event == 2) {
            if (needsRedraw || forceRepaint) {
                graphics = bufferGraphics;
                Actor.drawActors(false);
                graphics = null;
                graphics = screenGraphics;
                needsRedraw = false;
            }
            drawImage(graphics, bufferImage, 0, 0, 0);
            Actor.drawActors(true);
            Actor actor = Actor.attacker;
            if (actor != null) {
                if (actor.kind == 1 && selectedIndex >= 0) {
                    actor.drawLabel(graphics, 0, null);
                }
            }
            if (scrollOffset == 6) {
                if (engine.isKeyHeld(2)) {
                    // The arrow shifts 2 pixels toward its key while that key is held, and the key
                    // sound repeats on each paint.
                    sprites[27].paintFrame(graphics, 15, 0, getObjX(4), getObjY(4) - 2, 0);
                    playSound(35);
                } else {
                    sprites[27].paintFrame(graphics, 15, 0, getObjX(4), getObjY(4), 0);
                }
            }
            if (scrollOffset == 0) {
                if (engine.isKeyHeld(8)) {
                    sprites[27].paintFrame(graphics, 16, 0, getObjX(5), getObjY(5) + 2, 0);
                    playSound(35);
                } else {
                    sprites[27].paintFrame(graphics, 16, 0, getObjX(5), getObjY(5), 0);
                }
            }
        }
        if (event != 3) return;
        releaseResources();
        Actor.clearGroup(1);
        saveBuffer[saveBuffer.length - 1] = (byte)(saveBuffer[saveBuffer.length - 1] & 0xFFFFFF7F);
    }

    private static void runOptionsScreen(int event) {
        if (event == 0) {
            setItemTable(5, itemIdsB, 2);
            setSelection(-2, -1);
            Actor.clearGroup(1);
            parseScript(resourceBlobs[7], 1);
            selectedIndex = 0;
            // Clears the 0x8 bit that the level select sets on enter.
            menuFlags &= 0xFFFFFFF7;
            needsRedraw = true;
            selectedIndex = -1;
        }
        if (event == 1) {
            if (isPrimaryFlagSet(49184)) {
                playSound(36);
                switch (itemTable[selectedIndex] & 0xFFFFFFF) {
                    case 65: {
                        if (isInputBlocked()) {
                            resetToMenu();
                            break;
                        } else {
                            openSubScreen(44);
                            break;
                        }
                    }
                    case 276: {
                        setMode(19);
                        break;
                    }
                }
            } else if (isPrimaryFlagSet(65536)) {
                playSound(34);
                setMode(5);
            } else {
                handleNavigationInput();
            }
            Actor.processGroup(1);
        }
        if (event == 2) {
            if (needsRedraw || forceRepaint) {
                graphics = bufferGraphics;
                Actor.drawActors(false);
                graphics = null;
                graphics = screenGraphics;
                needsRedraw = false;
            }
            drawImage(graphics, bufferImage, 0, 0, 0);
            Actor.drawActors(true);
            Actor actor = Actor.attacker;
            if (actor != null) {
                if (actor.kind == 1 && selectedIndex >= 0) {
                    actor.drawLabel(graphics, 0, null);
                }
            }
        }
        if (event != 3) return;
        releaseResources();
        Actor.clearGroup(1);
    }

    private static void runHelpScreen(int event) {
        if (event == 0) {
            setSelection(-1, -1);
            if ((menuFlags & 0x20) != 0) {
                labelText = getString(GameSettings.slotIndex == 0 ? 113 : 112);
            } else {
                labelText = getString(GameSettings.slotIndex + 338);
            }
            // Text is wrapped to 780 pixels of the 800-wide screen and drawn at its centre,
            // 400,240.
            labelLayout = sprites[1].wrapText(labelText, 780, 0);
            menuMode = 0;
            refreshSetting(0);
        }
        if (event == 1) {
            if (isPrimaryFlagSet(16416)) {
                playSound(36);
                setMode(12);
            } else if (isPrimaryFlagSet(65536)) {
                playSound(34);
                flashActive = true;
                hintTimer = 0;
            }
            ++hintTimer;
        }
        if (event != 2) return;
        graphics.setColor(0);
        fillRect(0, 0, 800, 480);
        sprites[1].setPalette(0);
        sprites[1].drawPage(graphics, labelText, labelLayout, 400, 240, 0, 999, 17);
        sprites[1].restorePalette();
        drawHighlight(1, 0);
        if (!flashActive) return;
        if (hintTimer >= 20) return;
        drawHeaderBanner();
    }

    private static void runPauseMenu(int event) {
        if (event == 0) {
            setItemTable(7, itemIdsD, 2);
            setSelection(-1, -1);
            selectedIndex = -1;
            resetSelection();
            loadLevel(5, lastKeyCode);
            needsRedraw = true;
            menuMode = 0;
            selectedIndex = -1;
        }
        if (event == 3) {
            Actor.clearGroup(1);
        }
        if (event == 1) {
            if (forceRepaint) {
                itemTable[selectedIndex] = -1;
            }
            if (isPrimaryFlagSet(65536)) {
                // From screens other than 5, 7 and 29, back simply returns. From those three, back
                // runs the state command unless lastKeyCode is 109, 41, 108 or 395.
                if (previousScreen != 5 && previousScreen != 7 && previousScreen != 29) {
                    playSound(34);
                    setMode(previousScreen);
                } else if (lastKeyCode != 109 && lastKeyCode != 41 && lastKeyCode != 108 && lastKeyCode != 395) {
                    playSound(36);
                    handleStateCommand();
                } else {
                    playSound(34);
                    setMode(previousScreen);
                }
            } else if (menuMode == 0) {
                handleNavigationInput();
                Actor.processGroup(1);
                if (isSecondaryFlagSet(49184)) {
                    switch (itemTable[selectedIndex] & 0xFFFFFFF) {
                        case 6: {
                            playSound(36);
                            handleStateCommand();
                            return;
                        }
                        case 7: {
                            playSound(34);
                            setMode(previousScreen);
                            break;
                        }
                    }
                    needsRedraw = true;
                }
            } else if (menuMode == 1) {
                if (isPrimaryFlagSet(49184)) {
                    if (previousScreen == 6) {
                        resetSelection();
                        playSound(36);
                    }
                    setMode(previousScreen);
                }
            }
        }
        if (event == 2) {
            // This screen refills the buffer every paint; forceRepaint also drops the highlight.
            if ((needsRedraw || forceRepaint) && forceRepaint) {
                selectedIndex = -1;
            }
            graphics = bufferGraphics;
            Actor.drawActors(false);
            graphics = null;
            graphics = screenGraphics;
            setClip(0, 0, screenWidth, screenHeight);
            needsRedraw = false;
            drawImage(graphics, bufferImage, 0, 0, 0);
            if (menuMode == 0) {
                Actor actor = Actor.attacker;
                if (actor != null) {
                    if (actor.kind == 1 && selectedIndex >= 0) {
                        actor.drawLabel(graphics, 0, null);
                    }
                }
            }
        }
        // Event 5 is handled here besides the usual four.
        if (event != 5) return;
        resetSelection();
        Actor.processGroup(1);
    }

    private static void openSubScreen(int textId) {
        // The id is kept in lastKeyCode, which the pause menu passes to loadLevel and checks on
        // back.
        lastKeyCode = textId;
        setMode(23);
    }

    private static void openTextScreen(int textId) {
        lastTextId = 411;
        setMode(24);
    }

    private static void runTextDialog(int event) {
        if (event == 0) {
            setSelection(-1, -1);
            resetSelection();
            setItemTable(8, layoutSpecA, 9);
            menuMode = 1;
            needsRedraw = true;
            // Clears bits 0x01, 0x02, 0x08, 0x10 and 0x20, including the completion and unlock
            // marks set on the outro screen. Bits 0x04, 0x40 and 0x80 stay.
            menuFlags &= 0xFFFFFFC4;
            int textId = lastTextId;
            Actor.clearGroup(1);
            parseScript(resourceBlobs[23], 1);
            Actor actor = Actor.bulletList[1];
            if (actor.kind == 1) {
                actor.stats[11] = (short)textId;
            }
            sprites[69].setAnimation(0, 0, -1);
            selectedIndex = -1;
            // Steps to the first item without bit 31, wrapping to 0 and resetting the scroll at
            // itemCount. If every item has bit 31 set, this never ends. Only scrollOffset is kept,
            // because selectedIndex is reset to -1 right after.
            do {
                if (++selectedIndex > scrollOffset + visibleCount - 1) {
                    ++scrollOffset;
                }
                if (selectedIndex == itemCount) {
                    selectedIndex = 0;
                    scrollOffset = 0;
                }
            } while ((itemTable[selectedIndex] & -2147483648) == Integer.MIN_VALUE);
            selectedIndex = -1;
            // When fromStart is 0, the dialog hides button 5, disables item 6 and drops item 408.
            if (fromStart == 0) {
                setButtonVisibility(5, false);
                setItemEnabled(6, false);
                removeItemById(408, false);
            }
        }
        if (event == 3) {
            Actor.clearGroup(1);
            // Keeps the selection in counters[8] after the dialog closes.
            counters[8] = selectedIndex;
        }
        if (event == 1) {
            adStatus = AdsManager.getStatus();
            adReady = adStatus != 0;
            // With status 0 the mode switches to 5, but the rest of this update still runs.
            if (!adReady) {
                setMode(5);
            }
            if (advanceFlag) {
                selectMenu(0, false);
                advanceFlag = false;
            }
            handleNavigationInput();
            Actor.processGroup(1);
            if (isSecondaryFlagSet(49184)) {
                playSound(36);
                int itemId = itemTable[selectedIndex] & 0xFFFFFFF;
                new StringBuffer("Vao textID ").append(itemId).toString();
                switch (itemId) {
                    case 410: {
                        // && binds tighter than ||: message 2 appears when an ad was shown without
                        // wallet text, or when the app context is unavailable. Otherwise mode 36
                        // opens.
                        if (!hasWalletText && adShown || !AppContextProvider.isAvailable()) {
                            AdsManager.showMessage(2);
                            break;
                        }
                        setMode(36);
                        break;
                    }
                    case 422: {
                        setMode(previousScreen);
                        break;
                    }
                    case 408: {
                        // Needs the nonzero ad status read at the top of this update.
                        if (!adReady) break;
                        if (fromStart == 0 && !initialized) {
                            if (!hasWalletText && adShown || !AppContextProvider.isAvailable()) {
                                AdsManager.showMessage(2);
                                break;
                            }
                            setMode(36);
                            break;
                        }
                        if (canShowInterstitialAd("extra_state_2")) {
                            applyBitmask((short)3);
                        } else {
                            applyBitmask((short)4);
                        }
                        AdsManager.startSession();
                        if (initialized) {
                            setMode(30);
                            queueMessage("extra_state_2", 3);
                            break;
                        }
                        lastScreen = 10;
                        currentScreen2 = 1;
                        currentLevel = 0;
                        setMode(3);
                    }
                }
            } else if (isPrimaryFlagSet(65536)) {
                setMode(29);
                playSound(34);
            }
        }
        if (event != 2) return;
        if (needsRedraw || forceRepaint) {
            graphics = bufferGraphics;
            sprites[69].paintFrame(graphics, 0, 0, 0, 0, 0);
            graphics.E(0, 0, 800, 480);
            Actor.drawActors(false);
            graphics = null;
            graphics = screenGraphics;
            if (forceRepaint) {
                advanceFlag = true;
            }
            needsRedraw = false;
        }
        drawImage(graphics, bufferImage, 0, 0, 0);
        sprites[69].paintFrame(graphics, 0, 0, 0, 0, 0);
        Actor.drawActors(false);
    }

    private static void runCutsceneDialog(int event) {
        if (event == 0) {
            setSelection(-1, -1);
            resetSelection();
            setItemTable(11, layoutSpecB, 9);
            menuMode = 1;
            needsRedraw = true;
            menuFlags &= 0xFFFFFFC4;
            Actor.clearGroup(1);
            parseScript(resourceBlobs[24], 1);
            int textId = dialogTextId;
            Actor.clearGroup(1);
            parseScript(resourceBlobs[24], 1);
            Actor actor = Actor.bulletList[1];
            Actor secondActor;
            if (actor.kind == 1) {
                actor.stats[11] = (short)textId;
                if (ageGatePassed && (secondActor = Actor.bulletList[5]).kind == 1) {
                    secondActor.stats[11] = 424;
                }
            }
            sprites[69].setAnimation(0, 0, -1);
            selectedIndex = -1;
            // Same skip as the text dialog: it loops forever if every item has bit 31 set.
            do {
                if (++selectedIndex > scrollOffset + visibleCount - 1) {
                    ++scrollOffset;
                }
                if (selectedIndex == itemCount) {
                    selectedIndex = 0;
                    scrollOffset = 0;
                }
            } while ((itemTable[selectedIndex] & -2147483648) == Integer.MIN_VALUE);
            selectedIndex = -1;
        }
        if (event == 3) {
            Actor.clearGroup(1);
        }
        if (event == 1) {
            if (advanceFlag) {
                selectMenu(0, false);
                advanceFlag = false;
            }
            needsRedraw = true;
            handleNavigationInput();
            Actor.processGroup(1);
            if (isSecondaryFlagSet(49184)) {
                playSound(36);
                int itemId = itemTable[selectedIndex] & 0xFFFFFFF;
                new StringBuffer("Vao textID ").append(itemId).toString();
                switch (itemId) {
                    case 1: {
                        setMode(previousScreen);
                        if (ageGatePassed) {
                            // The flag is cleared before saving, so if both confirm and back fire
                            // in one update, the second save is skipped.
                            ageGatePassed = false;
                            applyStringSetting(ageGateKey, ageGatePassed);
                        }
                    }
                }
            }
            if (isPrimaryFlagSet(65536)) {
                setMode(previousScreen);
                playSound(34);
                if (ageGatePassed) {
                    ageGatePassed = false;
                    applyStringSetting(ageGateKey, ageGatePassed);
                }
            }
        }
        if (event != 2) return;
        if (needsRedraw || forceRepaint) {
            if (forceRepaint) {
                advanceFlag = true;
            }
            needsRedraw = false;
        }
        sprites[69].paintFrame(graphics, 0, 0, 0, 0, 0);
        Actor.drawActors(false);
    }
}
