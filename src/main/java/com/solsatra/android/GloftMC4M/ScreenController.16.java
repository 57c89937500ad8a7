package com.solsatra.android.GloftMC4M;

import com.solsatra.android.wrapper.AppContextProvider;
import com.solsatra.android2d.ads.AdDisplay;
import com.solsatra.android2d.helper.AdsHelper;
import com.solsatra.android2d.igp.IgpClient;
import com.solsatra.android2d.session.AppSession;
import com.solsatra.android2d.system.SysInfo;

/**
 * Drives the screen state machine. Key callbacks collect input between frames. updateFrame
 * consumes that input, switches screens and runs the current one. drawFrame paints the screen,
 * softkeys and debug readouts. The pause and resume hooks keep selection and ad state across
 * interruptions.
 */
public final class ScreenController extends GLLib {
    public static int previousScreen;
    public static int currentScreen;
    public static int currentMode;
    private static boolean modeChanged;
    private static boolean screenJustChanged;
    private static int screenFrames;
    private static int frameTimer;
    private static int exitCountdown;
    private static int lastScreen;
    public static int selectedIndex;
    private static int newKeysPressed;
    private static int keysPressedNow;
    private static int keysPending;
    static int inputMask;
    static int keyHoldFrames;
    private static int keysGuidersReleased;
    private static int keysReleasedNow;
    private static int previousKeysPressed;
    private static int framesSinceKeyPress;
    private static int keyCodeCombinationIndex;
    private static boolean anyDebugOverlayOn;
    private static boolean debugOverlayMode;
    private static int debugCursor;
    public static int cameraIndex;
    private static boolean fireHeld;
    public static Sprite[] sprites;
    private static int fpsFrameCount;
    private static int fpsValue;
    private static long fpsLastTime;
    private static int lastFrameTick;
    private static int nextTapTime;
    private static IgpClient igpClient;
    private static int leftSoftkeyId = -1;
    private static int bottomMessageId = -1;
    private static int defaultState;
    private static Chance engine;
    private static int[] debugCombination;
    public static boolean[] debugFlags;
    private static int lastKeyCode;
    private static int banCheckIntervalSec;
    private static long lastBanCheckTime;
    private static boolean isBanned;
    private static int banState;
    private static int banReturnScreen;
    private static int banReturnState;
    private static int banReturnSubState;
    private static String banTextId;
    public static String banAssetName;
    public static boolean banShownFlag;
    private static String banMessage;
    private static String banTitle;
    private static int banPending;
    private static boolean adsReady;
    private static boolean skipPauseCheck;
    private static boolean initialFeedRequested;
    private static int tempScreen;
    private static short adsSlotCode;
    private static boolean pausedOnMenu;
    private static int idleTimeoutTicks;
    private static int updateCount;
    private static int pendingButtonCode;
    private static boolean resourceCacheReleased;

    @Override
    public final void onCrmCallback(boolean success, JsonObject response) {
        new StringBuffer("CRM_Callback: success: ").append(success);

        // Stays -1 when the response can't be read, so no case below matches and no ad is shown.
        int adType = -1;
        String inter_VideoLocationFeedStr = "";

        try {
            adType = response.getInt(AdKeys.AD_TYPE);
            String adsLoc = response.getString(AdKeys.ADS_LOCATION);
            new StringBuffer("CRM_Callback: adsLocation: ").append("");
            // Only the text after the feed key and " == " is passed on as the location. Without
            // the key the location stays empty.
            if (adsLoc != null && adsLoc.indexOf(AdKeys.LOCATION_FEED) != -1) {
                inter_VideoLocationFeedStr = GLLib.replaceString(adsLoc, new StringBuffer().append(AdKeys.LOCATION_FEED).append(" == ").toString(), "");
            }
        } catch (Exception ex) {
            new StringBuffer("CRM_Callback: display ads: error: ").append(ex.toString());
        }

        switch (adType) {
            case 17:
                new StringBuffer("CRM_Callback: display the banner: ").append(inter_VideoLocationFeedStr);
                AdDisplay.showBanner(inter_VideoLocationFeedStr, 2);
                break;
            case 18:
                new StringBuffer("CRM_Callback: display the interstitial: ").append(inter_VideoLocationFeedStr);
                AdDisplay.showFullscreen(inter_VideoLocationFeedStr, false);
                break;
            case 19:
                new StringBuffer("CRM_Callback: display the incentivized video: ").append(inter_VideoLocationFeedStr);
                // Same call as the interstitial, with true marking the incentivized video.
                AdDisplay.showFullscreen(inter_VideoLocationFeedStr, true);
                break;
        }

    }

    private static int lastSelection;

    @Override
    protected final void handleKeyPressed(int keyChannelIndex) {
        // Presses accumulate until updateFrame consumes them, so several presses between two
        // frames are all seen.
        keysPressedNow |= keyToFlag(keyChannelIndex);
        inputMask |= keysPressedNow;
        keysPending |= keysPressedNow;
    }

    @Override
    protected final void handleKeyReleased(int keyChannelIndex) {
        keysReleasedNow |= keyToFlag(keyChannelIndex);
        // A release drops the key from the held set at once. It stays in keysReleasedNow until the
        // next frame reads it.
        keysPending &= ~keysReleasedNow;
    }

    @Override
    final void drawFrame() {

        OnlineService.setEnabled(true);


        if (!isAdsEnabled() && OnlineService.isReady()) {
            // Each frame either sends a new restriction request, once the interval in seconds has
            // passed, or reads the last result. Both never happen in the same frame.
            if (((System.currentTimeMillis() - lastBanCheckTime) / 1000L) >= banCheckIntervalSec) {
                lastBanCheckTime = System.currentTimeMillis();
                FederationClient.getInstance().sendRequest(new Object[]{new Integer(1)});
            } else {
                try {
                    FederationClient.getInstance();
                    int restrictGamerProfleState = FederationClient.getRestrictionsState();
                    int status = FederationClient.getLastError();

                    // The result is read only in restriction states 0 or 1 and with no error.
                    if ((restrictGamerProfleState == 0
                            || restrictGamerProfleState == 1)
                            && status == 0) {
                        JsonObject restrictGamerProfle = new JsonObject();
                        FederationClient federation = FederationClient.getInstance();
                        // -28 when the profile is not initialized yet
                        if ((!federation.initialized ? -28 : federation.fillResult(federation.restrictionsKey, restrictGamerProfle)) == 0) {
                            if(restrictGamerProfle.has("banned_from")){
                                JsonObject banned_from = (JsonObject)restrictGamerProfle.get("banned_from");
                                // A "banned_from" entry without "game" lifts the ban. A profile
                                // without "banned_from" leaves isBanned as it was.
                                if(banned_from.has("game")) {
                                    isBanned = true;
                                    JsonObject ban_from_game = (JsonObject)banned_from.get("game");
                                    if(ban_from_game.has("message"))
                                    {
                                        JsonObject ban_text_message = (JsonObject)ban_from_game.get("message");
                                        String assetName = ban_text_message.getString("asset_name");
                                        String textId = ban_text_message.getString("text_id");

                                        String s_ban_textId = getPref("str_ban_textId", "");
                                        new StringBuffer("dev.user ------------------------------- textId ").append(textId);
                                        new StringBuffer("dev.user ------------------------------- s_ban_textId ").append(s_ban_textId);

                                        banTextId = textId;

                                        banAssetName = "";
                                        new StringBuffer("dev.user ------------------------------- assetName ").append(assetName);
                                        if(OnlineService.isReady())
                                            OnlineService.loadAsset(assetName, "ban");
                                    }
                                }
                                else {
                                    isBanned = false;
                                }
                            }
                            if (isBanned)
                            {
                                banState = 1;
                            }
                            else if (banState > 0)
                            {
                                // Lifting a ban acts once: banState drops to 0, so later frames
                                // skip this branch.
                                banState = 0;
                                if (banPending == 0)
                                {
                                    // Screens above 4 are left for the previous screen before the
                                    // message is shown.
                                    if (currentScreen > 4)
                                        setMode(previousScreen);

                                    showBanMessage(banMessage, banState);

                                    banAssetName = "";
                                    putPref(banTitle, banAssetName);
                                    addBanEvent(banReturnScreen, banReturnState);

                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                }
            }
        }

        // Any key event restarts the idle clock. After more than idleTimeoutTicks of game time
        // without one, lastFrameTick is reset to 0.
        if (GLLib.getLastKeyEvent() != -1) {
            lastFrameTick = GLLib.gameTime;
        }
        if (GLLib.gameTime - lastFrameTick > idleTimeoutTicks) {
            lastFrameTick = 0;
        }
        if (debugOverlayMode) {
            drawDebugOverlay();
        } else {
            if (igpClient != null) {
                IgpClient.draw();
            }

            // Screen 10 is never cleared here. Other screens are filled black only when a redraw
            // was requested or an interrupt was flagged.
            if (currentScreen != 10 && (needsRedraw || GLLib.s_game_interruptNotify)) {
                if (GLLib.s_game_interruptNotify) {
                    if (currentScreen != 28 && currentScreen != 18) {
                        // On interrupt the camera is moved far off screen, except on screens 28
                        // and 18.
                        setCameraPosition(-1000, -1000);
                    }
                    // With the countdown at 0, the next updateFrame drops it below zero and sets
                    // needsRedraw.
                    exitCountdown = 0;
                }
                GLLib.s_game_graphics.setColor(0);
                GLLib.fillRect(0, 0, GLLib.s_game_screen_w, GLLib.s_game_screen_h);

            }

            handleState(2);

            if (currentScreen != 7 && sprites != null && sprites[1] != null) {
                sprites[1].setPalette(0);

                if (leftSoftkeyId != -1) {
                    if (leftSoftkeyId == -2) {
                        // A pressed button is drawn 5 pixels in from its corner: the left one at x
                        // 5 instead of 0 and y 475 instead of 480.
                        sprites[7]
                                .paintFrame(
                                        GLLib.s_game_graphics,
                                        3,
                                        0,
                                        0
                                                + (engine
                                                .isButtonPressed(12) ? 5 : 0),
                                        480 - (engine.isButtonPressed(12) ? 5 : 0),
                                        0);
                    } else {
                        sprites[1].drawText(GLLib.s_game_graphics, GLLib.getSoftkey(leftSoftkeyId), 3, GLLib.s_game_screen_h - 3,
                                36);
                    }
                }

                if (bottomMessageId != -1) {
                    int imgBtnString;

                    // -3 picks frame 4 of the button sprite; any other id picks frame 5.
                    if (bottomMessageId == -3) {
                        imgBtnString = 4;
                    } else {
                        imgBtnString = 5;
                    }

                    if (currentScreen != 5) {

                        switch (currentScreen) {
                            case 7:
                                sprites[7].paintFrame(GLLib.s_game_graphics, imgBtnString, 0,
                                        800 - (engine.isButtonPressed(0) ? 5 : 0),
                                        480 - (engine.isButtonPressed(0) ? 5 : 0), 0);
                                break;
                            default:
                                // The right button sits at 800, 480 and moves to 795, 475 while
                                // button 13 is pressed.
                                sprites[7]
                                        .paintFrame(
                                                GLLib.s_game_graphics,
                                                imgBtnString,
                                                0,
                                                800
                                                        - (engine
                                                        .isButtonPressed(13) ? 5 : 0),
                                                480
                                                        - (engine
                                                        .isButtonPressed(13) ? 5 : 0),
                                                0);
                                break;
                        }
                    }
                }
            }

            Chance.drawAll();

            if (debugFlags[1]) {
                // Sizes are in KB. For example, 8192K total with 2048K free shows HEAP = 6144K /
                // 8192K.
                int nFreeSize = (int) (Runtime.getRuntime().freeMemory() / (long) 1024);
                int nTotalSize = (int) (Runtime.getRuntime().totalMemory() / (long) 1024);

                if (sprites != null && sprites[1] != null
                        && sprites[1].imageData != null) {
                    GLLib.setClip(0, 0, GLLib.s_game_screen_w,
                            GLLib.s_game_screen_h);

                    GLLib.s_game_graphics.setColor(0xFF000000);
                    GLLib.fillRect(0,
                            0, GLLib.s_game_screen_w,
                            20);

                    GLLib.s_game_graphics.setColor(0xFFFFFFFF);
                    GLLib.drawString("HEAP = "
                                    + (nTotalSize - nFreeSize) + "K / "
                                    + nTotalSize
                                    + "K    usetime :"
                                    + formatTimeMmSs(), 5,
                            5,
                            20);
                }
            }

            if (debugFlags[4]) {
                GLLib.s_game_graphics.setColor(0);
                GLLib.fillRect(0, 0, 70, 14);

                GLLib.s_game_graphics.setColor(0xFFFFFFFF);
                GLLib.drawString("CAM::" + Integer.toString(cameraIndex),
                        2, 2, 20);
            }
            int fpsVerticalOffset = 0;

            if (debugFlags[0]) {
                ++fpsFrameCount;
                long timeNow = System.currentTimeMillis();
                // The rate is recomputed only after more than a second, so the divisor is never
                // zero. For example, 45 frames over 1500 ms gives 30.
                if (timeNow - fpsLastTime > 1000) {
                    fpsValue = fpsFrameCount * 1000 / (int) (timeNow
                            - fpsLastTime);
                    fpsFrameCount = 0;
                    fpsLastTime = timeNow;
                }
                if (sprites != null && sprites[1] != null
                        && sprites[1].imageData != null) {
                    fpsVerticalOffset = 0;
                    // keep the FPS line below the heap line
                    if (debugFlags[1]) {
                        fpsVerticalOffset += 20;
                    }

                    GLLib.setClip(0, 0, GLLib.s_game_screen_w,
                            GLLib.s_game_screen_h);
                    GLLib.s_game_graphics.setColor(0xFF000000);
                    GLLib.fillRect(
                            0,
                            fpsVerticalOffset,
                            GLLib.s_game_screen_w / 3,
                            20);
                    GLLib.s_game_graphics.setColor(0xFFFFFFFF);
                    GLLib.drawString("FPS = " + fpsValue,
                            5, fpsVerticalOffset + 5,
                            20);

                }
            }
            DeviceConfig.draw();

            if (anyDebugOverlayOn) {
                drawDebugOverlay();
            }



            if (OnlineService.isReady()) {

                // The initial feed is requested once per run. Without a federation client id, the
                // fixed id below is sent instead.
                if (!initialFeedRequested) {
                    ConfigFeed.getInstance();
                    if (FederationClient.getInstance().clientId != null)
                        ConfigFeed.getInstance().clientId = FederationClient.getInstance().clientId;
                    else
                        ConfigFeed.getInstance().clientId = "4321";
                    ConfigFeed.getInstance().sendRequest(new Object[]{new Integer(0),
                            "/InitialFeed.bin", "en"});
                    initialFeedRequested = true;

                }

                AdManager.getInstance().update(GLLib.frameDeltaMs);
                int status;
                ConfigFeed adContextFeed = ConfigFeed.getInstance();
                // A status is consumed once. -1 means nothing new this frame, so neither branch
                // below runs.
                if (adContextFeed.hasNewStatus) {
                    adContextFeed.hasNewStatus = false;
                    status = adContextFeed.lastStatus;
                } else {
                    status = -1;
                }
                if (status == 0) {
                    int lastErrorCode = ConfigFeed.getLastError();
                    if (lastErrorCode == 0) {
                        if (!adsReady) {
                            initAds();
                        }
                        new StringBuffer(
                                "@GLads CRM_Update() ======================================================================= UserProfile.GetInstance().IsInitialized() = ")
                                .append(FederationClient.getInstance().initialized)
                                .toString();
                        // The profile carries the current time and country. The profile state
                        // becomes 2 whether sending succeeds or throws.
                        if (FederationClient.getInstance().initialized) {
                            try {
                                JsonObject ad_userProfile = new JsonObject();
                                ad_userProfile.put("_SYS_TIME",
                                        new StringBuffer().append(
                                                System.currentTimeMillis())
                                                .toString());

                                ad_userProfile.put(
                                        "country",
                                        AppContextProvider.getCountry());
                                FederationClient.getInstance().sendRequest(
                                        new Object[] { new Integer(5),
                                                ad_userProfile, null });
                                new StringBuffer(
                                        "@GLads CRM_Update() ======================================================================= UserProfile profileJson = ")
                                        .append(ad_userProfile.toString())
                                        .toString();
                                ConfigFeed.getInstance()
                                        .setProfileState(2);
                            } catch (Exception e) {
                                ConfigFeed.getInstance().setProfileState(2);
                            }

                        }

                    }

                    new StringBuffer("status: ").append(ConfigFeed.getInstance().status);
                }

                if (status == 1) {
                    new StringBuffer("s_hasTnB_Ads ").append(adsReady);
                    // Ads are initialized here only while adsReady is false.
                    if (!adsReady) {
                        new StringBuffer("s_hasTnB_Ads 1--------------------- ")
                                .append(adsReady);
                        AdsHelper.initialize();

                        initAds();
                        checkAdsAvailable();
                    }

                    if (ConfigFeed.getLastError() == 0) {
                        ConfigFeed.getInstance();

                    } else {
                        new StringBuffer(
                                " CRM_Update RequestRefreshConfig get error:")
                                .append(ConfigFeed.getInstance().getLastError())
                                .toString();
                    }

                }
            }
        }

    }

    @Override
    public final void updateFrame() {
        if (engine != null)
            engine.update();

        updateCount++;
        // remember the last new key press and count the frames since it
        if (newKeysPressed != 0) {
            previousKeysPressed = newKeysPressed;
            framesSinceKeyPress = 0;
        }
        framesSinceKeyPress++;

        // count the frames the held keys stay unchanged
        if (inputMask != keysPending) {
            // Set to -1 so that, when keys were already held, the increment below restarts the
            // count at 0.
            keyHoldFrames = -1;
        }
        if (inputMask != 0) {
            keyHoldFrames++;
        }

        inputMask = keysPending;
        // A key pressed and released within the same frame is not reported as a new press.
        newKeysPressed = keysPressedNow
                & ~keysReleasedNow;

        keysGuidersReleased = keysReleasedNow;
        keysPending &= ~keysReleasedNow;

        keysPressedNow = 0;
        keysReleasedNow = 0;

        // In engine state 1, any key in the low 17 bits drops all held input.
        if (engine != null && engine.state == 1 && (inputMask & 0x1ffff) != 0) {
            keysPending = 0;
            inputMask = 0;
        }
        // Debug menus
        if (debugOverlayMode) {
            // Debug Overlay
            if (isPrimaryFlagSet(1028)) {
                --debugCursor;

                // The cursor wraps over the 15 debug flags, 0 to 14.
                if (debugCursor < 0) {
                    debugCursor = 14;
                }

            } else {
                if (isPrimaryFlagSet(2304)) {
                    ++debugCursor;

                    if (debugCursor >= 15) {
                        debugCursor = 0;
                    }

                } else {
                    if (isPrimaryFlagSet(16416)) {
                        debugFlags[debugCursor] = !debugFlags[debugCursor];

                        // Recomputed from all 15 flags, so the overlay stays on while any flag is
                        // set.
                        anyDebugOverlayOn = false;

                        for (int i = 0; i < 15; ++i) {
                            anyDebugOverlayOn |= debugFlags[i];
                        }

                    } else if (isBackPressed()) {
                        debugOverlayMode = false;
                        needsRedraw = true;
                        clearInputState();
                    }
                }
            }

        } else if (anyDebugOverlayOn && isPrimaryFlagSet(262144)) {
            clearInputState();
            debugOverlayMode = true;
        } else if (isPrimaryFlagSet(debugCombination[keyCodeCombinationIndex])) {
            // key combination that opens the debug menu
            ++keyCodeCombinationIndex;

            // Seven matching presses in a row open the debug menu. A wrong key other than back
            // does not reset the progress.
            if (keyCodeCombinationIndex == 7) {
                keyCodeCombinationIndex = 0;
                clearInputState();
                debugOverlayMode = true;
            }

        } else if (isBackPressed()) {
            keyCodeCombinationIndex = 0;
        }

        // the game itself is not updated while the debug menu is open
        if (debugOverlayMode) {
            return;
        }

        // The countdown runs only while non-negative and off screens 10, 4 and 3. Reaching -1
        // requests one redraw, and then the countdown stops.
        if ((exitCountdown >= 0) && (currentScreen != 10)
                && (currentScreen != 4) && (currentScreen != 3))
        {
            --exitCountdown;

            if (exitCountdown < 0) {
                needsRedraw = true;
            }
        }


        GLLib.beginFrame();

        if (modeChanged) {
            // The old screen's exit state runs before currentScreen changes.
            handleState(3);
            modeChanged = false;
            screenJustChanged = true;

            int forced_previousScreen = previousScreen;
            previousScreen = currentScreen;
            currentScreen = currentMode;
            // -1 marks that no mode change is pending.
            currentMode = -1;
            tempScreen = forced_previousScreen;
            // Screen 34 is never kept as the previous screen. Entering or leaving it restores the
            // screen before.
            if ((previousScreen == 34) || (currentScreen == 34)) {
                previousScreen = tempScreen;
                adsSlotCode = 0;
            }
            if (lastKeyCode == 97 || lastKeyCode == 99 || lastKeyCode == 100) {
                previousScreen = 6;
            }
        }

        // Runs the enter state once, on the first frame of a new screen, with the frame and time
        // counters reset.
        if (screenJustChanged) {
            screenJustChanged = false;
            screenFrames = 0;
            frameTimer = 0;
            handleState(0);
        }

        if (engine != null)
            engine.update();
        handleState(1);

        ++screenFrames;
        frameTimer += GLLib.frameDeltaMs;

        // Screen 35 is excluded, so the ban notice is not reopened every frame once shown. Screens
        // 27, 28 and those below 4 are never interrupted by it.
        if (currentScreen >= 4
                && AppSession.getState() == 0
                && !SysInfo.isBusy()
                && currentScreen != 35
                && currentScreen != 27
                && currentScreen != 28
                && (banState > 0 || banPending > 0)) {

            if (banAssetName != null && !banAssetName.equals("")
                    && banPending == 0) {
                // The shown flag is set only when an asset name is known and nothing is pending.
                banShownFlag = true;
            }

            setMode(35);// ban notice
            showBanMessage(banMessage, banState);
            addBanEvent(banReturnScreen, banReturnSubState);
        }

    }

    @Override
    public final void onResume() {
        selectedIndex = -1;
        if (Chance.instance != null) {
            Chance.instance.state = -1;
        }
        clearInputState();

        // Nothing below runs while the game is still flagged paused.
        if (!GLLib.s_game_isPaused) {
            pendingButtonCode = defaultState;

            // With channel 0 active, the selection comes from the device configuration and the tap
            // timer is disabled with -1.
            if (isChannelActive(0)) {
                pendingButtonCode = DeviceConfig
                        .getValue(0);
                nextTapTime = -1;
            }

            AdManager.getInstance();
            if (AdManager.isActive())
                AdManager.getInstance().resume();

            try {
                Thread.sleep(250);
            } catch (Exception e) {
            }

            super.onResume();

            handleState(5);

            // Resuming on screen 10 goes to screen 7 and restores the saved selection.
            if (currentScreen == 10) {
                fireHeld = true;
                fromPauseToMenu = true;
                setMode(7);
                lastSelection = pendingButtonCode;
            }

            clearInputState();

            System.currentTimeMillis();

            if (!resourceCacheReleased) {
                if (igpClient != null)
                    IgpClient.onResume();
            }

            try {
                GLLib.midlet.platformRequest("MIDlet://allowSleep");
            } catch (Exception ex) {
            }
            // Any ads slot other than 2 sets the slot code to 1.
            if (getAdsSlot() != 2)
                adsSlotCode = 1;

        }

    }

    public static boolean needsRedraw;
    private boolean fromPauseToMenu = false;

    @Override
    public final void onPause() {
        AdManager.getInstance();
        if (AdManager.isActive()) {
            // The current ad state is saved before the ad manager is paused.
            AdManager.getInstance().saveState(
                    AdManager.getInstance().currentState);
            AdManager.getInstance().pause();
        }

        new StringBuffer("-------- s_game_isPaused=").append(GLLib.s_game_isPaused);
        new StringBuffer("-------- GLLib.s_game_interruptNotify=").append(
                GLLib.s_game_interruptNotify);

        // Screen 18 keeps its controls selection across the pause; every other screen resets it to
        // -1.
        if (currentScreen == 18) {
            selectedIndex = GameSettings.controlsSelection;
        } else {
            selectedIndex = -1;
        }
        if (Chance.instance != null) {
            Chance.instance.state = -1;
        }
        clearInputState();

        if (GLLib.s_game_isPaused) {

            needsRedraw = true;

            // A disabled tap timer (-1) stays disabled. Otherwise the next tap is pushed 4 frames
            // ahead.
            if (nextTapTime != -1) {
                nextTapTime = GLLib.frameCount + 4;
            }

            super.onPause();
            handleState(4);
            if (currentScreen == 3)
                pausedOnMenu = true;

            if (igpClient != null) {
                try {
                    IgpClient.onPause();
                } catch (Exception e) {
                }
                resourceCacheReleased = false;
            }

            keepAwake();

            // A pause transition is recorded only for ads slot 1. Any other slot resets the slot
            // code to 0.
            if (getAdsSlot() == 1) {

                int uiId = currentScreen;
                boolean isSelfDraw = true;
                // screens that never switch to the pause screen on interrupt
                switch (uiId) {
                    case 0:
                    case 1:
                    case 3:
                    case 4:
                    case 32:
                    case 34:
                    case 35: {
                        isSelfDraw = false;
                        break;
                    }
                }

                if (isSelfDraw) {
                    // skipPauseCheck suppresses a single transition and is then cleared.
                    if (!skipPauseCheck && !isPauseSuppressed((short) 0x02)) {
                        // From screen 10 the pause returns to screen 7. With screen 34 as the
                        // previous screen, nothing is recorded.
                        if (currentScreen == 10) {
                            recordTransition("from_interrupt_to_pause",
                                    7);
                        } else {
                            if (previousScreen != 34) {
                                recordTransition("from_interrupt_to_pause", currentScreen);
                            }
                        }
                    } else {
                        skipPauseCheck = false;
                    }

                }

            } else {
                adsSlotCode = 0;
            }

            if (currentScreen >= 3 && currentScreen == 3 && lastScreen != 10 && lastScreen != 5) {
            }

        }
    }

}
