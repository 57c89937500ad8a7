package com.solsatra.android.GloftMC4M;
import com.solsatra.android.wrapper.AppContextProvider;
import com.solsatra.android2d.demo.DemoManager;
import com.solsatra.android2d.igp.IgpLauncher;
import com.solsatra.android2d.keyboard.SystemKeyboard;
import com.solsatra.android2d.shop.ShopManager;

/**
 * Menu screen handlers. Each handler takes a phase: 0 = init, 1 = update, 2 = paint, 3 = exit.
 */
public final class ScreenController extends GLLib
{
    /**
     * All state is static and shared by every handler. A value set on one screen carries into the
     * next unless that screen's init phase resets it; flashActive and hintTimer are never reset by
     * init.
     */
    public static int previousMode;
    public static int currentMode;
    private static String supportUrl;
    private static int currentScreen;
    private static int lastScreen;
    public static int selectedIndex;
    public static int scrollOffset;
    private static int itemCount;
    private static int visibleCount;
    public static boolean ackPending;
    public static boolean exitRequested;
    private static boolean advanceFlag;
    public static int languageIndex;
    public static int menuFlags;
    public static boolean blink;
    public static Sprite[] sprites;
    public static int menuMode;
    public static boolean needsRedraw;
    private static boolean flashActive;
    private static int hintTimer;
    private static int[] demoMenuItems;
    private static int[] trialMenuItems;
    private static int[] purchaseMenuItems;
    private static int[] ageMenuItems;
    private static int[] supportMenuItems;
    private static int[] smsMenuItems;
    private static int[] counters;
    public static int[] itemTable;
    private static byte[][] resourceBlobs;
    private static int lastSelection;
    public static boolean blurEnabled;
    public static int pendingSoundOption;
    private static int lastKeyCode;
    private static int adStatus;
    private static boolean adReady;
    private static boolean adShown;
    private static int fromStart;
    public static String priceText;
    public static String priceWalletText;
    public static boolean hasWalletText;
    private static boolean purchaseMenuActive;
    public static int adsCooldown;
    private static boolean awaitingAgeInput;
    public static int progressStatus;
    private static String ageInputKey;
    private static int[] bitFlags;
    public static int progressBase;
    public static int progressRange;
    public static int ageMenuPhase;
    private static boolean skipPauseCheck;
    private static short adsSlotCode;
    public static boolean noPriceText;
    
    static {
        ScreenController.flashActive = false;
        ScreenController.hintTimer = 0;
        // Item ids for each menu. In the item table the low 28 bits are the id and the top bit
        // marks an entry as hidden.
        ScreenController.demoMenuItems = new int[] { 408, 410, 67, 77, 73 };
        ScreenController.trialMenuItems = new int[] { 413, 417, 60, 410, 427 };
        ScreenController.purchaseMenuItems = new int[] { 417, 60, 410 };
        ScreenController.ageMenuItems = new int[] { 416, 398, 418, 422, 421, 430, 431 };
    }
    
    /**
     * Phases are tested with separate ifs in the order init, exit, update, paint. Init returns
     * early into mode 5 when the demo state is 0, skipping the trial and price setup.
     */
    private static void handleDemoState(final int n) {
        if (n == 0) {
            if (ScreenController.lastKeyCode == 97 || ScreenController.lastKeyCode == 99 || ScreenController.lastKeyCode == 100) {
                ScreenController.lastKeyCode = -1;
            }
            setItemTable(16, ScreenController.demoMenuItems, 9);
            setSelection(-1, -1);
            ScreenController.menuMode = 1;
            ScreenController.needsRedraw = true;
            ScreenController.blink = false;
            // Clears bits 0, 1, 3, 4 and 5 and keeps the rest; 0x3F becomes 0x04.
            ScreenController.menuFlags &= 0xFFFFFFC4;
            Actor.clearGroup(1);
            Actor.attacker = null;
            parseScript(ScreenController.resourceBlobs[20], 1);
            ScreenController.sprites[69].setPosition(0, 0, -1);
            ScreenController.selectedIndex = -1;
            // advance to the first entry not flagged hidden (top bit set)
            do {
                ++ScreenController.selectedIndex;
                if (ScreenController.selectedIndex > ScreenController.scrollOffset + ScreenController.visibleCount - 1) {
                    ++ScreenController.scrollOffset;
                }
                if (ScreenController.selectedIndex == ScreenController.itemCount) {
                    ScreenController.selectedIndex = 0;
                    ScreenController.scrollOffset = 0;
                }
            } while ((ScreenController.itemTable[ScreenController.selectedIndex] & Integer.MIN_VALUE) == 0x80000000);
            // The cursor goes back to -1, so nothing is highlighted and nothing is drawn for it.
            // scrollOffset keeps the value the scan gave it, so the first visible entry is on
            // screen.
            ScreenController.selectedIndex = -1;
            ScreenController.adStatus = DemoManager.getDemoState();
            new StringBuffer("[DEV]================= Init s_DemoState ").append(ScreenController.adStatus).toString();
            // A demo state of 0 means no trial UI. The screen leaves for mode 5 before any trial
            // count or price is read.
            ScreenController.adReady = (ScreenController.adStatus != 0);
            new StringBuffer("[DEV]================= Init is_TNB_UI ").append(ScreenController.adReady).toString();
            if (!ScreenController.adReady) {
                setMode(5);
                return;
            }
            ScreenController.fromStart = DemoManager.getTrialCount();
            new StringBuffer("[DEV]================= Init TNB_NumberTrials ").append(ScreenController.fromStart).toString();
            DemoManager.loadTrialInfo();
            final String langCode = getLanguageCode(ScreenController.languageIndex);
            ScreenController.priceText = DemoManager.getPriceText();
            ScreenController.priceWalletText = DemoManager.getPriceWalletText();
            new StringBuffer("dev.user s_strPriceWalletText ").append(ScreenController.priceWalletText).toString();
            // Computed from the price before the suffix is appended, so a suffix alone does not
            // count as a price.
            ScreenController.noPriceText = (ScreenController.priceText == "" || ScreenController.priceText == null);
            // A missing hasSim property makes compareTo throw a NullPointerException here.
            ScreenController.adShown = (GLLib.midlet.getAppProperty("hasSim").compareTo("true") == 0);
            // The suffix is skipped when it is empty, null, or the literal text "null".
            if (DemoManager.getPriceSuffix(langCode) != "" && DemoManager.getPriceSuffix(langCode) != null && DemoManager.getPriceSuffix(langCode).compareTo("null") != 0) {
                ScreenController.priceText = new StringBuffer().append(ScreenController.priceText).append(DemoManager.getPriceSuffix(langCode)).toString();
            }
            ScreenController.hasWalletText = (ScreenController.priceWalletText != null && !ScreenController.priceWalletText.equals(""));
            // Demo state 2 always forces noPriceText and relabels slot 8 with text 429. The same
            // check runs every update frame, so the label holds if the state changes later.
            if (DemoManager.getDemoState() == 2) {
                if (!ScreenController.noPriceText) {
                    ScreenController.noPriceText = true;
                }
                setItemLabel(8, 429);
            }
            applyBitmask((short)0);
        }
        if (n == 3) {
            // Remembers the cursor in the counters slot whose index matches this screen's item
            // table id: 16 here, 17 for trial, 18 for purchase.
            ScreenController.counters[16] = ScreenController.selectedIndex;
            Actor.clearGroup(1);
        }
        if (n == 1) {
            updateCursor();
            // Set by paint after an interruption. The next update reselects entry 0 once, then
            // clears the flag.
            if (ScreenController.advanceFlag) {
                selectMenu(0, false);
                ScreenController.advanceFlag = false;
            }
            if (DemoManager.getDemoState() == 2) {
                if (!ScreenController.noPriceText) {
                    ScreenController.noPriceText = true;
                }
                setItemLabel(8, 429);
            }
            // Polled every frame. When the state drops to 0 the mode switches to 5, but the rest
            // of this frame's update still runs.
            ScreenController.adReady = ((ScreenController.adStatus = DemoManager.getDemoState()) != 0);
            if (ScreenController.adReady) {
                ScreenController.fromStart = DemoManager.getTrialCount();
            }
            else {
                setMode(5);
            }
            handleNavigationInput();
            Actor.processGroup(1);
            if (isTertiaryFlagSet(49184)) {
                playSound(36);
                // The low 28 bits hold the item id. Masking strips the hidden flag, so an entry of
                // 0x80000000 | 410 still matches case 410.
                switch (ScreenController.itemTable[ScreenController.selectedIndex] & 0xFFFFFFF) {
                    case 60: {
                        openSubScreen(41);
                        break;
                    }
                    case 73: {
                        setMode(6);
                        ScreenController.counters[1] = 0;
                        break;
                    }
                    case 67: {
                        IgpLauncher.forwardLog(OnlineService.getUserId());
                        IgpLauncher.launchLoading(mapIndex(ScreenController.languageIndex), false);
                        ScreenController.adsSlotCode = 2;
                        break;
                    }
                    case 77: {
                        setMode(12);
                        break;
                    }
                    case 75: {
                        setMode(11);
                        break;
                    }
                    case 410: {
                        // Buys directly when there is no wallet text and a SIM is reported, or
                        // when the network is not ready. Otherwise it goes to mode 36.
                        if ((!ScreenController.hasWalletText && ScreenController.adShown) || !AppContextProvider.isNetworkReady()) {
                            DemoManager.startPurchase(1);
                            break;
                        }
                        setMode(36);
                        break;
                    }
                    case 408: {
                        checkAdsAvailable();
                        openTextScreen(411);
                        break;
                    }
                }
            }
            if (isPrimaryFlagSet(65536)) {
                openSubScreen(41);
                playSound(34);
            }
        }
        if (n == 2 && DemoManager.getDemoState() != 0) {
            // Repaints the sprite and actors into the off-screen buffer. GLLib.graphics must point
            // back to screenGraphics afterwards, because the drawing below and the other screens
            // use it.
            if (ScreenController.needsRedraw || GLLib.wasInterrupted) {
                GLLib.graphics = GLLib.bufferGraphics;
                ScreenController.sprites[69].paint(GLLib.graphics, 1, 0, 0, 0, 0);
                GLLib.graphics.E(0, 0, 800, 480);
                Actor.refreshAll(false);
                GLLib.graphics = null;
                GLLib.graphics = GLLib.screenGraphics;
                if (GLLib.wasInterrupted) {
                    ScreenController.advanceFlag = true;
                }
                ScreenController.needsRedraw = false;
            }
            // Every frame the buffered background is drawn first, then the sprite and actors are
            // drawn over it on screen.
            drawImage(GLLib.graphics, GLLib.backgroundImage, 0, 0, 0);
            ScreenController.sprites[69].paint(GLLib.graphics, 1, 0, 0, 0, 0);
            Actor.refreshAll(false);
            final Actor attacker = Actor.attacker;
            // Only an actor of kind 1 is drawn, and only after a real selection exists; the -1
            // left by init hides it.
            if (attacker != null && attacker.kind == 1 && ScreenController.selectedIndex >= 0) {
                attacker.drawActor(GLLib.graphics, 0, null);
            }
        }
    }
    
    private static void handleTrialState(final int n) {
        if (n == 0) {
            setSelection(-1, -1);
            setItemTable(17, ScreenController.trialMenuItems, 9);
            ScreenController.menuMode = 1;
            ScreenController.needsRedraw = true;
            ScreenController.menuFlags &= 0xFFFFFFC4;
            Actor.clearGroup(1);
            parseScript(ScreenController.resourceBlobs[21], 1);
            ScreenController.sprites[69].setPosition(0, 0, -1);
            ScreenController.selectedIndex = -1;
            do {
                ++ScreenController.selectedIndex;
                if (ScreenController.selectedIndex > ScreenController.scrollOffset + ScreenController.visibleCount - 1) {
                    ++ScreenController.scrollOffset;
                }
                if (ScreenController.selectedIndex == ScreenController.itemCount) {
                    ScreenController.selectedIndex = 0;
                    ScreenController.scrollOffset = 0;
                }
            } while ((ScreenController.itemTable[ScreenController.selectedIndex] & Integer.MIN_VALUE) == 0x80000000);
            ScreenController.selectedIndex = -1;
            // In state 3 a banner is shown instead, and price text and adShown keep the values
            // from an earlier screen.
            if (isStateSet((short)3)) {
                showBannerAd("extra_state_2");
            }
            else {
                final String langCode = getLanguageCode(ScreenController.languageIndex);
                ScreenController.noPriceText = ((ScreenController.priceText = DemoManager.getPriceText()) == "" || ScreenController.priceText == null);
                ScreenController.adShown = (GLLib.midlet.getAppProperty("hasSim").compareTo("true") == 0);
                if (DemoManager.getPriceSuffix(langCode) != "" && DemoManager.getPriceSuffix(langCode) != null && DemoManager.getPriceSuffix(langCode).compareTo("null") != 0) {
                    ScreenController.priceText = new StringBuffer().append(ScreenController.priceText).append(DemoManager.getPriceSuffix(langCode)).toString();
                }
            }
            // Without a SIM, item 417 is only flagged hidden, not removed, and button 7 is shown.
            if (!ScreenController.adShown) {
                setButtonVisibility(7, true);
                removeItemById(417, false);
            }
            if (DemoManager.getDemoState() == 2) {
                if (!ScreenController.noPriceText) {
                    ScreenController.noPriceText = true;
                }
                setItemLabel(10, 429);
            }
        }
        if (n == 3) {
            Actor.clearGroup(1);
            // Leaving for mode 10 reapplies the stored selection and frees resource 0 or 4 when
            // blur or a pending sound option is in use.
            if (ScreenController.currentMode == 10 && ScreenController.lastSelection != -1) {
                selectMenu(ScreenController.lastSelection, isValidMode(ScreenController.lastSelection));
            }
            if (ScreenController.currentMode == 10) {
                ScreenController.counters[2] = 0;
                Actor.readyFlag = false;
                if (ScreenController.blurEnabled) {
                    GLLib.freeResource(0);
                }
                if (ScreenController.pendingSoundOption >= 0) {
                    GLLib.freeResource(4);
                }
            }
            else {
                ScreenController.counters[17] = ScreenController.selectedIndex;
            }
            ShopManager.onScreenExit();
        }
        if (n == 1) {
            if (ScreenController.advanceFlag) {
                selectMenu(0, false);
                ScreenController.advanceFlag = false;
            }
            // Several of these checks can call setMode(3) in the same frame. The state checks run
            // in order 4, then 3 with shop state 2, then 2 with a pending shop result.
            if ((ScreenController.adStatus = DemoManager.getDemoState()) == 0) {
                ScreenController.purchaseMenuActive = false;
                ScreenController.lastScreen = 10;
                ScreenController.currentScreen = 1;
                setMode(3);
            }
            if (isStateSet((short)4)) {
                ScreenController.lastScreen = 10;
                ScreenController.currentScreen = 1;
                setMode(3);
            }
            else if (isStateSet((short)3) && ShopManager.getState() == 2) {
                ScreenController.lastScreen = 10;
                ScreenController.currentScreen = 1;
                setMode(3);
            }
            else if (isStateSet((short)2) && ShopManager.hasPendingResult()) {
                // The pending result is cleared before leaving, so it is handled once.
                ScreenController.skipPauseCheck = true;
                ShopManager.clearPendingResult();
                ScreenController.lastScreen = 10;
                ScreenController.currentScreen = 1;
                setMode(3);
            }
            handleNavigationInput();
            Actor.processGroup(1);
            // While state 3 is set, selections are ignored.
            if (isTertiaryFlagSet(49184) && !isStateSet((short)3)) {
                playSound(36);
                switch (ScreenController.itemTable[ScreenController.selectedIndex] & 0xFFFFFFF) {
                    case 413: {
                        showBannerAd("video_screen");
                        break;
                    }
                    case 410: {
                        if ((!ScreenController.hasWalletText && ScreenController.adShown) || !AppContextProvider.isNetworkReady()) {
                            ShopManager.startPurchase();
                            break;
                        }
                        setMode(36);
                        break;
                    }
                    case 417: {
                        ShopManager.startCarrierPurchase();
                        break;
                    }
                    case 60: {
                        openSubScreen(41);
                        break;
                    }
                }
            }
            // The back flag restarts the header banner. hintTimer is incremented before the test,
            // so the banner draws on the 19 frames where it reads 1 to 19.
            if (!isStateSet((short)3) && !isStateSet((short)4)) {
                if (isPrimaryFlagSet(65536)) {
                    ScreenController.flashActive = true;
                    ScreenController.hintTimer = 0;
                    playSound(34);
                }
                ++ScreenController.hintTimer;
                if (ScreenController.flashActive && ScreenController.hintTimer < 20) {
                    drawHeaderBanner();
                }
            }
        }
        if (n == 2 && !isStateSet((short)3) && !isStateSet((short)4)) {
            if (ScreenController.needsRedraw || GLLib.wasInterrupted) {
                if (GLLib.wasInterrupted) {
                    ScreenController.advanceFlag = true;
                }
                ScreenController.needsRedraw = false;
            }
            ScreenController.sprites[69].paint(GLLib.graphics, 0, 0, 0, 0, 0);
            Actor.refreshAll(false);
            final Actor attacker = Actor.attacker;
            if (attacker != null && attacker.kind == 1 && ScreenController.selectedIndex >= 0) {
                attacker.drawActor(GLLib.graphics, 0, null);
            }
        }
    }
    
    private static void handlePurchaseState(final int n) {
        if (n == 0) {
            setSelection(-1, -1);
            setItemTable(18, ScreenController.purchaseMenuItems, 9);
            ScreenController.menuMode = 1;
            ScreenController.needsRedraw = true;
            ScreenController.menuFlags &= 0xFFFFFFC4;
            Actor.clearGroup(1);
            parseScript(ScreenController.resourceBlobs[25], 1);
            ScreenController.sprites[69].setPosition(0, 0, -1);
            ScreenController.selectedIndex = -1;
            do {
                ++ScreenController.selectedIndex;
                if (ScreenController.selectedIndex > ScreenController.scrollOffset + ScreenController.visibleCount - 1) {
                    ++ScreenController.scrollOffset;
                }
                if (ScreenController.selectedIndex == ScreenController.itemCount) {
                    ScreenController.selectedIndex = 0;
                    ScreenController.scrollOffset = 0;
                }
            } while ((ScreenController.itemTable[ScreenController.selectedIndex] & Integer.MIN_VALUE) == 0x80000000);
            ScreenController.selectedIndex = -1;
            final String langCode = getLanguageCode(ScreenController.languageIndex);
            ScreenController.noPriceText = ((ScreenController.priceText = DemoManager.getPriceText()) == "" || ScreenController.priceText == null);
            ScreenController.adShown = (GLLib.midlet.getAppProperty("hasSim").compareTo("true") == 0);
            ScreenController.priceWalletText = DemoManager.getPriceWalletText();
            if (DemoManager.getPriceSuffix(langCode) != "" && DemoManager.getPriceSuffix(langCode) != null && DemoManager.getPriceSuffix(langCode).compareTo("null") != 0) {
                ScreenController.priceText = new StringBuffer().append(ScreenController.priceText).append(DemoManager.getPriceSuffix(langCode)).toString();
            }
            ScreenController.hasWalletText = (ScreenController.priceWalletText != null && !ScreenController.priceWalletText.equals(""));
            if (!ScreenController.adShown) {
                setButtonVisibility(7, true);
                removeItemById(417, false);
            }
            if (DemoManager.getDemoState() == 2) {
                if (!ScreenController.noPriceText) {
                    ScreenController.noPriceText = true;
                }
                setItemLabel(10, 429);
            }
        }
        if (n == 3) {
            Actor.clearGroup(1);
            if (ScreenController.currentMode == 10 && ScreenController.lastSelection != -1) {
                selectMenu(ScreenController.lastSelection, isValidMode(ScreenController.lastSelection));
            }
            if (ScreenController.currentMode == 10) {
                ScreenController.counters[2] = 0;
                Actor.readyFlag = false;
                if (ScreenController.blurEnabled) {
                    GLLib.freeResource(0);
                }
                if (ScreenController.pendingSoundOption >= 0) {
                    GLLib.freeResource(4);
                }
            }
            else {
                ScreenController.counters[18] = ScreenController.selectedIndex;
            }
            ShopManager.onScreenExit();
            // Set on exit. The update selection handling, the hint banner and paint below run only
            // while it is true; it is cleared when the demo state reads 0.
            ScreenController.purchaseMenuActive = true;
        }
        if (n == 1) {
            if (ScreenController.advanceFlag) {
                selectMenu(0, false);
                ScreenController.advanceFlag = false;
            }
            if ((ScreenController.adStatus = DemoManager.getDemoState()) == 0) {
                ScreenController.purchaseMenuActive = false;
                ScreenController.lastScreen = 10;
                ScreenController.currentScreen = 1;
                setMode(3);
            }
            handleNavigationInput();
            Actor.processGroup(1);
            if (isTertiaryFlagSet(49184) && ScreenController.purchaseMenuActive) {
                playSound(36);
                switch (ScreenController.itemTable[ScreenController.selectedIndex] & 0xFFFFFFF) {
                    case 410: {
                        if ((!ScreenController.hasWalletText && ScreenController.adShown) || !AppContextProvider.isNetworkReady()) {
                            // Unlike the trial screen, this sets the purchase flag before starting
                            // the shop purchase.
                            ShopManager.setPurchaseFlag(true);
                            ShopManager.startPurchase();
                            break;
                        }
                        setMode(36);
                        break;
                    }
                    case 417: {
                        ShopManager.startCarrierPurchase();
                        break;
                    }
                    case 60: {
                        openSubScreen(41);
                        break;
                    }
                }
            }
            if (ScreenController.purchaseMenuActive) {
                if (isPrimaryFlagSet(65536)) {
                    ScreenController.flashActive = true;
                    ScreenController.hintTimer = 0;
                    playSound(34);
                }
                ++ScreenController.hintTimer;
                if (ScreenController.flashActive && ScreenController.hintTimer < 20) {
                    drawHeaderBanner();
                }
            }
        }
        if (n == 2 && ScreenController.purchaseMenuActive) {
            if (ScreenController.needsRedraw || GLLib.wasInterrupted) {
                GLLib.graphics = GLLib.bufferGraphics;
                ScreenController.sprites[69].paint(GLLib.graphics, 0, 0, 0, 0, 0);
                GLLib.graphics.E(0, 0, 800, 480);
                Actor.refreshAll(false);
                GLLib.graphics = null;
                GLLib.graphics = GLLib.screenGraphics;
                if (GLLib.wasInterrupted) {
                    ScreenController.advanceFlag = true;
                }
                ScreenController.needsRedraw = false;
            }
            drawImage(GLLib.graphics, GLLib.backgroundImage, 0, 0, 0);
            ScreenController.sprites[69].paint(GLLib.graphics, 0, 0, 0, 0, 0);
            Actor.refreshAll(false);
            final Actor attacker = Actor.attacker;
            if (attacker != null && attacker.kind == 1 && ScreenController.selectedIndex >= 0) {
                attacker.drawActor(GLLib.graphics, 0, null);
            }
        }
    }
    
    private static void handleAgeMenuState(final int n) {
        if (n == 0) {
            setItemTable(19, ScreenController.ageMenuItems, 9);
            ScreenController.menuMode = 1;
            ScreenController.needsRedraw = true;
            ScreenController.menuFlags &= 0xFFFFFFC4;
            Actor.clearGroup(1);
            parseScript(ScreenController.resourceBlobs[32], 1);
            ScreenController.sprites[69].setPosition(0, 0, -1);
            ScreenController.selectedIndex = -1;
            do {
                ++ScreenController.selectedIndex;
                if (ScreenController.selectedIndex > ScreenController.scrollOffset + ScreenController.visibleCount - 1) {
                    ++ScreenController.scrollOffset;
                }
                if (ScreenController.selectedIndex == ScreenController.itemCount) {
                    ScreenController.selectedIndex = 0;
                    ScreenController.scrollOffset = 0;
                }
            } while ((ScreenController.itemTable[ScreenController.selectedIndex] & Integer.MIN_VALUE) == 0x80000000);
            ScreenController.selectedIndex = -1;
        }
        if (n == 3) {
            Actor.clearGroup(1);
        }
        if (n == 1) {
            if (ScreenController.advanceFlag) {
                selectMenu(0, false);
                ScreenController.advanceFlag = false;
            }
            // While the keyboard is open the typed text is parsed every frame. Non-numeric text
            // makes parseInt throw NumberFormatException, and empty text keeps the current value.
            if (ScreenController.awaitingAgeInput) {
                final String text = SystemKeyboard.getString();
                if (text != null && text.compareTo("") != 0) {
                    ScreenController.adsCooldown = Integer.parseInt(text);
                }
                new StringBuffer("--- STATE_MENU_AGE->SystemKeyboard.getStringFromSystemKeyboard->s_age_coppa: ").append(ScreenController.adsCooldown).append(" ---").toString();
            }
            handleNavigationInput();
            Actor.processGroup(1);
            int selectedIndex;
            // Entries are read through a shifted index once scrollOffset holds -2. On the first
            // update frame the raw selectedIndex is used and ageMenuPhase becomes 1. On the next
            // frame scrollOffset is set to -2, selectedIndex to -1 and entry 0 is used. After that
            // every frame uses selectedIndex + 2, so a selectedIndex of 1 reads entry 3.
            if (ScreenController.scrollOffset == -2) {
                selectedIndex = ScreenController.selectedIndex + 2;
            }
            else if (ScreenController.ageMenuPhase == 1) {
                ScreenController.scrollOffset = -2;
                ScreenController.selectedIndex = -1;
                selectedIndex = 0;
            }
            else {
                selectedIndex = ScreenController.selectedIndex;
                ScreenController.ageMenuPhase = 1;
            }
            if (isTertiaryFlagSet(49184)) {
                playSound(36);
                switch (ScreenController.itemTable[selectedIndex] & 0xFFFFFFF) {
                    case 421: {
                        // Accepting sets adsCooldown to 1 and saves it under ageInputKey before
                        // switching to mode 29.
                        ScreenController.progressStatus = 212301;
                        ScreenController.adsCooldown = 1;
                        ShopManager.setAgeStatus(1);
                        saveAgeInput(ScreenController.ageInputKey, ScreenController.adsCooldown);
                        GameSettings.saveSettingsB(true);
                        setMode(29);
                        break;
                    }
                    case 422: {
                        // Reset first, so closing the keyboard with no text leaves 0.
                        ScreenController.adsCooldown = 0;
                        SystemKeyboard.open();
                        ScreenController.awaitingAgeInput = true;
                        break;
                    }
                    case 416: {
                        // The game is paused and a URL opened. An exception ends the case
                        // silently, skipping the settings save. Both try and catch break, so the
                        // cases never fall through.
                        GLLib.pauseGame();
                        try {
                            GLLib.midlet.platformRequest(AppContextProvider.resolveUrlB(getLanguageCode2(ScreenController.languageIndex)));
                            Thread.sleep(200L);
                            GameSettings.saveSettingsA(true);
                            break;
                        }
                        catch (Exception e) {
                            break;
                        }
                    }
                    case 418: {
                        GLLib.pauseGame();
                        try {
                            GLLib.midlet.platformRequest(AppContextProvider.resolveUrlC(getLanguageCode2(ScreenController.languageIndex)));
                            Thread.sleep(200L);
                            GameSettings.saveSettingsA(true);
                            break;
                        }
                        catch (Exception e) {
                            break;
                        }
                    }
                    case 398: {
                        GLLib.pauseGame();
                        try {
                            GLLib.midlet.platformRequest(AppContextProvider.resolveUrlA(getLanguageCode2(ScreenController.languageIndex)));
                            Thread.sleep(200L);
                            GameSettings.saveSettingsA(true);
                            break;
                        }
                        catch (Exception e) {
                            break;
                        }
                    }
                }
            }
            if (isPrimaryFlagSet(65536)) {
                ScreenController.flashActive = true;
                ScreenController.hintTimer = 0;
                playSound(34);
            }
            ++ScreenController.hintTimer;
            if (ScreenController.flashActive && ScreenController.hintTimer < 20) {
                drawHeaderBanner();
            }
            // Group 1 is processed a second time in this handler each update.
            Actor.processGroup(1);
        }
        if (n == 2) {
            if (ScreenController.needsRedraw || GLLib.wasInterrupted) {
                if (GLLib.wasInterrupted) {
                    ScreenController.advanceFlag = true;
                }
                ScreenController.needsRedraw = false;
            }
            ScreenController.sprites[69].paint(GLLib.graphics, 0, 0, 0, 0, 0);
            Actor.refreshAll(false);
        }
    }
    
    public static void updateProgressStatus(final int n) {
        // Integer percentage of n between progressBase and progressRange, truncated. A
        // progressRange of 0 throws ArithmeticException, and (n - progressBase) * 100 overflows
        // once the difference passes about 21 million. With base 0 and range 200: n = 104 gives
        // 52, n = 102 gives 51, n = 100 gives 50.
        final int n2 = (n - ScreenController.progressBase) * 100 / ScreenController.progressRange;
        // Above 51 the status becomes 212302, and at or below 50 it becomes 212301. Exactly 51
        // falls between the two bounds and leaves progressStatus and needsRedraw unchanged, so the
        // status does not flip back and forth at the midpoint.
        if (n2 > 51) {
            ScreenController.progressStatus = 212302;
            ScreenController.needsRedraw = true;
        }
        else if (n2 <= 50) {
            ScreenController.progressStatus = 212301;
            ScreenController.needsRedraw = true;
        }
    }
    
    private static void handleSupportState(final int n) {
        if (n == 0) {
            setItemTable(9, ScreenController.supportMenuItems, 9);
            setSelection(-1, -1);
            Actor.clearGroup(1);
            parseScript(ScreenController.resourceBlobs[31], 1);
            ScreenController.needsRedraw = true;
            ScreenController.selectedIndex = -1;
            // The support URL is built once at init and reused by both the back key and item 111.
            ScreenController.supportUrl = buildServerUrl(false, true, 0, 0);
        }
        if (n == 1) {
            if (GLLib.wasInterrupted) {
                // -1 has every bit set, so the entry now reads as hidden, and its masked id
                // 0xFFFFFFF matches no case below.
                ScreenController.itemTable[ScreenController.selectedIndex] = -1;
            }
            handleNavigationInput();
            Actor.processGroup(1);
            if (isPrimaryFlagSet(65536)) {
                playSound(34);
                GLLib.pauseGame();
                try {
                    // The extra one-second wait runs only while ackPending is set. exitRequested
                    // is set only if nothing before it throws.
                    if (ScreenController.ackPending) {
                        Thread.sleep(1000L);
                    }
                    new StringBuffer("========== support_URL2: ").append(ScreenController.supportUrl).toString();
                    if (ScreenController.supportUrl != null) {
                        GLLib.midlet.platformRequest(ScreenController.supportUrl);
                    }
                    new StringBuffer("========== support_URL2.1: ").append(ScreenController.supportUrl).toString();
                    Thread.sleep(200L);
                    ScreenController.exitRequested = true;
                    GameSettings.saveSettingsA(true);
                }
                catch (Exception e) {}
            }
            else if (isTertiaryFlagSet(49184)) {
                switch (ScreenController.itemTable[ScreenController.selectedIndex] & 0xFFFFFFF) {
                    case 111: {
                        GLLib.pauseGame();
                        try {
                            if (ScreenController.ackPending) {
                                Thread.sleep(1000L);
                            }
                            new StringBuffer("========== support_URL2: ").append(ScreenController.supportUrl).toString();
                            if (ScreenController.supportUrl != null) {
                                GLLib.midlet.platformRequest(ScreenController.supportUrl);
                            }
                            new StringBuffer("========== support_URL2.1: ").append(ScreenController.supportUrl).toString();
                            Thread.sleep(200L);
                            ScreenController.exitRequested = true;
                            GameSettings.saveSettingsA(true);
                        }
                        catch (Exception e) {}
                        break;
                    }
                }
            }
        }
        if (n == 2) {
            if (ScreenController.needsRedraw || GLLib.wasInterrupted) {
                if (GLLib.wasInterrupted) {
                    ScreenController.advanceFlag = true;
                }
                ScreenController.needsRedraw = false;
            }
            Actor.refreshAll(false);
            final Actor attacker = Actor.attacker;
            if (attacker != null && attacker.kind == 1 && ScreenController.selectedIndex >= 0) {
                attacker.drawActor(GLLib.graphics, 0, null);
            }
            // Here the banner timer advances in paint, not update.
            ++ScreenController.hintTimer;
            if (ScreenController.flashActive && ScreenController.hintTimer < 20) {
                drawHeaderBanner();
            }
        }
        if (n == 3) {
            Actor.clearGroup(1);
        }
    }
    
    private static void handleSmsState(final int n) {
        if (n == 0) {
            setItemTable(10, ScreenController.smsMenuItems, 9);
            // The cursor starts at -2 here, where the other screens pass -1.
            setSelection(-2, -1);
            Actor.clearGroup(1);
            Actor.attacker = null;
            parseScript(ScreenController.resourceBlobs[33], 1);
            ScreenController.needsRedraw = true;
            ScreenController.selectedIndex = -1;
            final String langCode = getLanguageCode(ScreenController.languageIndex);
            ScreenController.priceText = DemoManager.getPriceText();
            ScreenController.priceWalletText = DemoManager.getPriceWalletText();
            ScreenController.noPriceText = (ScreenController.priceText == "" || ScreenController.priceText == null);
            if (DemoManager.getPriceSuffix(langCode) != "" && DemoManager.getPriceSuffix(langCode) != null && DemoManager.getPriceSuffix(langCode).compareTo("null") != 0) {
                ScreenController.priceText = new StringBuffer().append(ScreenController.priceText).append(DemoManager.getPriceSuffix(langCode)).toString();
            }
        }
        if (n == 1) {
            if (DemoManager.getDemoState() == 0) {
                setMode(5);
            }
            if (GLLib.wasInterrupted) {
                ScreenController.itemTable[ScreenController.selectedIndex] = -1;
            }
            handleNavigationInput();
            Actor.processGroup(1);
            if (isPrimaryFlagSet(65536)) {
                playSound(34);
                // Back returns to whichever mode opened this screen.
                setMode(ScreenController.previousMode);
            }
            else if (isTertiaryFlagSet(49184)) {
                switch (ScreenController.itemTable[ScreenController.selectedIndex] & 0xFFFFFFF) {
                    case 442: {
                        // The purchase route depends on the calling mode: 31 sets the purchase
                        // flag and uses the shop, 30 uses the shop, and anything else uses
                        // DemoManager.
                        if (ScreenController.previousMode == 31) {
                            ShopManager.setPurchaseFlag(true);
                            ShopManager.startPurchase();
                            break;
                        }
                        if (ScreenController.previousMode == 30) {
                            ShopManager.startPurchase();
                            break;
                        }
                        DemoManager.startPurchase(1);
                        break;
                    }
                    case 443: {
                        // Alternate purchase type 3 for mode 31, 2 for mode 30, 1 otherwise.
                        if (ScreenController.previousMode == 31) {
                            DemoManager.startAlternatePurchase(3);
                            break;
                        }
                        if (ScreenController.previousMode == 30) {
                            DemoManager.startAlternatePurchase(2);
                            break;
                        }
                        DemoManager.startAlternatePurchase(1);
                        break;
                    }
                }
            }
        }
        if (n == 2) {
            if (ScreenController.needsRedraw || GLLib.wasInterrupted) {
                if (GLLib.wasInterrupted) {
                    ScreenController.advanceFlag = true;
                }
                ScreenController.needsRedraw = false;
            }
            Actor.refreshAll(false);
            final Actor attacker = Actor.attacker;
            if (attacker != null && attacker.kind == 1 && ScreenController.selectedIndex >= 0) {
                attacker.drawActor(GLLib.graphics, 0, null);
            }
            ++ScreenController.hintTimer;
            if (ScreenController.flashActive && ScreenController.hintTimer < 20) {
                drawHeaderBanner();
            }
        }
        if (n == 3) {
            Actor.clearGroup(1);
        }
    }
    
    private static boolean isBitSet(final int n) {
        // Word n >> 5 and bit n % 32; n = 37 reads bit 5 of word 1. A negative n gives a negative
        // index.
        return (ScreenController.bitFlags[n >> 5] & 1 << n % 32) != 0x0;
    }
    
    static int getThirdValue(final int n, final int n2, final int n3, final boolean b) {
        // The array from getFourthValue2 must hold at least three elements.
        return getFourthValue2(n, n2, n3, b)[2];
    }
    
    private static void removeItemById(final int n, final boolean b) {
        // Every matching entry gets the top bit, which the cursor scan treats as hidden. With b
        // false that is all that happens and itemCount stays the same. With b true, from the first
        // match onward each slot is overwritten by the next one, and itemCount drops by exactly
        // one however many entries matched.
        boolean b2 = false;
        for (int i = 0; i < ScreenController.itemCount; ++i) {
            if ((ScreenController.itemTable[i] & 0xFFFFFFF) == n) {
                final int[] itemTable = ScreenController.itemTable;
                final int n2 = i;
                itemTable[n2] |= 0x80000000;
                if (b) {
                    b2 = true;
                }
            }
            if (b2) {
                // Reads itemTable[i + 1] up to i = itemCount - 1, so with b true the table needs
                // at least itemCount + 1 slots.
                ScreenController.itemTable[i] = ScreenController.itemTable[i + 1];
            }
        }
        if (b2) {
            --ScreenController.itemCount;
            if (ScreenController.selectedIndex > ScreenController.itemCount) {
                ScreenController.selectedIndex = 0;
            }
            // Scrolls so the selection sits on the last visible row. For example, visibleCount 3
            // and selectedIndex 4 give scrollOffset 2.
            if (ScreenController.selectedIndex > ScreenController.visibleCount - 1) {
                ScreenController.scrollOffset = ScreenController.selectedIndex - (ScreenController.visibleCount - 1);
            }
        }
    }
    
    static int getFourthValue(final int n, final int n2, final int n3, final boolean b) {
        // The array from getFourthValue2 must hold at least four elements.
        return getFourthValue2(n, n2, n3, b)[3];
    }
    
    public static void onSoftKeyboardClosed(final int i) {
        // Cleared on any close, so the age menu stops polling the keyboard.
        ScreenController.awaitingAgeInput = false;
        new StringBuffer("Game.onCloseSoftKeyBoard ").append(i);
        // Only close code 66 parses the text into adsCooldown. Any other code keeps the earlier
        // value.
        if (i != 4 && i == 66) {
            final String text = SystemKeyboard.getString();
            if (text != null && text.compareTo("") != 0) {
                ScreenController.adsCooldown = Integer.parseInt(text);
            }
            new StringBuffer("Game.s_age_coppa ").append(ScreenController.adsCooldown);
        }
    }
}
