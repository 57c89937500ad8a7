package com.solsatra.android.GloftMC4M;

import android.content.SharedPreferences;
import com.solsatra.android2d.startup.Startup;
import java.util.Hashtable;
import com.solsatra.android2d.services.Services;
import com.solsatra.android.wrapper.ApkInspector;
import com.solsatra.android.wrapper.AppContextProvider;
import com.solsatra.android2d.autoupdate.AutoUpdate;
import com.solsatra.android2d.igp.IgpLauncher;
import com.solsatra.android2d.tracking.Tracker;
import com.solsatra.android2d.touch.TouchInput;
import com.google.android.gms.internal.vt;
import com.solsatra.android2d.ads.AdsManager;
import com.solsatra.android2d.app.AppController;
import com.solsatra.android2d.demo.DemoManager;
import com.solsatra.android2d.keyboard.SystemKeyboard;
import com.solsatra.android2d.shop.ShopManager;
import javax.microedition.lcdui.Graphics;
import com.solsatra.android2d.crm.CrmManager;
import com.solsatra.android2d.PushNotification.PushNotification;
import com.solsatra.android2d.igp.IgpClient;
import com.solsatra.android2d.smsunlock.SMSUnlockGLAds;
import java.util.Random;
import com.solsatra.android2d.ads.AdDisplay;
import com.solsatra.android2d.helper.AdsHelper;
import com.solsatra.android2d.session.AppSession;
import com.solsatra.android2d.system.SysInfo;

/**
 * Holds screen, mode, input and menu state for the game. Almost every field is static, so this
 * state outlives any single instance.
 *
 * Drives the menu and front-end screens from one static state machine. currentScreen picks the
 * branch and handleState is called with a lifecycle event for it. Nearly all state is static, so
 * values left by one screen carry into the next.
 *
 * Screen state, menu selection and sprite loading for the game screens, all held in static fields.
 *
 * Drives the loading screens in small steps so loading work is spread over many frames, with a
 * progress bar drawn between steps.
 *
 * Menu screen handlers. Each handler takes a phase: 0 = init, 1 = update, 2 = paint, 3 = exit.
 *
 * Drives the screen state machine. Key callbacks collect input between frames. updateFrame
 * consumes that input, switches screens and runs the current one. drawFrame paints the screen,
 * softkeys and debug readouts. The pause and resume hooks keep selection and ad state across
 * interruptions.
 *
 * All state is static and shared by every handler. A value set on one screen carries into the
 * next unless that screen's init phase resets it; flashActive and hintTimer are never reset by
 * init.
 */
public final class ScreenController extends GLLib {
   public static int previousScreen;
   public static int currentScreen;
   public static int currentMode;
   private static boolean modeChanged;
   private static boolean screenJustChanged;
   private static int screenFrames;
   private static int frameTimer = 0;
   private static int exitCountdown;
   static boolean thFlag;
   public static DeviceConfig configA;
   public static DeviceConfig configB;
   public static DeviceConfig configC;
   private static String supportUrl;
   private static int loadingKind;
   private static int screenAfterLoading;
   private static int scrollTop;
   private static int stepLimit;
   private static boolean stepRunning;
   private static boolean stepFinished;
   private static int scrollBottom;
   /**
    * Per-entry state bits read by probeDevice: 0x5 selects the write path and 0xA the clear path.
    * A value of 0 means nothing is pending.
    */
   private static byte[] dataBuffer;
   static int hitCountA;
   static int hitCountB;
   private static DeviceConfig primaryPanel;
   private static DeviceConfig ringSpriteAlt;
   public static int selectedIndex;
   public static int scrollOffset;
   static int itemCount;
   static int visibleCount;
   static DialogPanel activeDialog;
   public static boolean sfxEnabled;
   public static boolean vibrationEnabled;
   public static boolean quitRequested;
   public static boolean musicEnabled;
   private static int[] indexTable;
   public static int stageKind;
   public static int menuIndex;
   public static boolean timeExpired;
   public static int countdownTicks;
   private static int cachedScaleW;
   private static int cachedScaleH;
   private static int cachedSrcW;
   private static int cachedSrcH;
   public static boolean colorFadeActive;
   private static int colorCurrent;
   private static int colorTarget;
   private static int colorStep;
   private static Actor[] laneA;
   private static Actor[] laneB;
   static int spawnCount;
   private static short[][] frameTable;
   private static short[][] frameList;
   public static ScriptPlayer activeScript;
   public static boolean cutscenePlaying;
   public static boolean scriptDone;
   public static byte[][][] animationData;
   public static short[] animationIds;
   public static int centerX;
   public static int centerY;
   public static int scoreTimer;
   public static int[] mapInfo;
   private static long pressMs;
   private static int pressX;
   private static int pressY;
   private static int keysHeld;
   private static int keysPressedNow;
   private static int keysPending;
   static int inputMask;
   static int keyHoldFrames;
   private static int keysReleased;
   private static int keysReleasedNow;
   private static int keysDownPrev;
   private static int keyDownFrames;
   private static int keyCodeCombinationIndex;
   private static boolean anyDebugOverlayOn;
   private static boolean debugOverlayMode;
   private static int debugCursor;
   public static int cameraIndex;
   private static int[] launchCounters;
   private static int[] launchLimits;
   private static boolean replayMenuMusic;
   static boolean inBuildScreen;
   private static int animPhase;
   private static int animDeadline;
   private static short[] difficultyTable;
   private static int loadStage;
   static boolean xaFlag;
   public static boolean showHint4;
   public static boolean showHint6;
   private static DeviceConfig overlay;
   private static javax.microedition.lcdui.Graphics splashGraphics;
   public static int languageIndex;
   public static int menuFlags;
   private static boolean gameBehindMenu;
   public static boolean blink;
   public static Sprite[] sprites;
   public static Sprite[] levelSprites;
   private static String labelText;
   public static int menuMode;
   private static short[] labelLayout;
   public static boolean needsRedraw;
   public static boolean introShown;
   private static Hashtable pushData;
   private static int updateStatus;
   private static boolean resumePending;
   private static int fpsFrameCount;
   private static int fpsValue;
   private static long fpsLastTime;
   private static Image backBuffer;
   private static int lastFrameTick;
   /**
    * Frame number before which the queued resumeMusic track may not be played again.
    */
   private static int musicRetryFrame;
   private static int[] messageState;
   private static DeviceConfig messageSprite;
   private static Image colorTileImage;
   private static int flashTimer;
   private static com.solsatra.android2d.igp.IgpClient igpClient;
   static boolean flagTi = true;
   private static int leftSoftkeyId = -1;
   private static int rightSoftkeyId = -1;
   private static boolean flashActive = false;
   private static int hintTimer = 0;
   private static int[] mainMenuItems = new int[]{275, 66, 77, 73, 67, 70};
   public static final byte[] layoutBytesA = new byte[]{4, 8, 12, 14, 16};
   private static int[] layoutSpecA = new int[]{422, 410, 408};
   public static final byte[] layoutBytesB = new byte[]{7, 3, 5};
   private static int[] okItems = new int[]{1};
   public static final byte[] layoutBytesC = new byte[]{3};
   /**
    * The two text ids that runUpdateResult's update event (1) acts on: 342 saves, polls and
    * resets, and 1 switches to mode 4.
    */
   private static int[] updateResultItems = new int[]{1, 342};
   public static final byte[] initBytes = new byte[]{6};
   private static int[] updateMenuItems = new int[]{403, 7, 406};
   public static final byte[] pendingBytes = new byte[]{7, 11, 15};
   // Item ids for each menu. In the item table the low 28 bits are the id and the top bit
   // marks an entry as hidden.
   private static int[] demoMenuItems = new int[]{408, 410, 67, 77, 73};
   public static final byte[] demoBytes = new byte[]{5, 7, 10, 1, 3};
   private static int[] trialMenuItems = new int[]{413, 417, 60, 410, 427};
   public static final byte[] trialBytes = new byte[]{1, 5, 12, 9, 4};
   private static int[] purchaseMenuItems = new int[]{417, 60, 410};
   public static final byte[] purchaseBytes = new byte[]{5, 12, 9};
   private static int[] ageMenuItems = new int[]{416, 398, 418, 422, 421, 430, 431};
   public static final byte[] ageBytes = new byte[]{4};
   public static final byte[] supportBytes = new byte[]{7, 12};
   public static final byte[] spareBytesA = new byte[]{10, 12, 14, 16, 8};
   public static byte[] saveBuffer = new byte[]{7, 11, 15, 19, 23, 27};
   private static int[] levelItems = new int[]{246, 247, 248, 249, 250, 251, 252, 253, 254, 255, 256};
   private static int[] playMenuItems = new int[]{65, 276};
   private static int[] pauseMenuItems = new int[]{106, 237, 107, 63, 74, 396, 398, 418};
   private static int[] failMenuItems = new int[]{237, 107, 63};
   private static int[] yesNoItems = new int[]{6, 7};
   private static int[] supportMenuItems = new int[]{111};
   private static int[] smsMenuItems = new int[]{442, 443};
   private static int[] optionsMenuItems = new int[]{111, 436, 398, 48, 94, 75, 396, 418};
   private static int[] difficultyItems = new int[]{49, 50, 51};
   private static int[] counters = new int[20];
   /**
    * Each entry keeps its id in the low 28 bits and a flag in the top bit. Only the first
    * itemCount entries are read.
    */
   public static int[] itemTable = new int[20];
   private static byte[][] resourceBlobs = null;
   private static int pausedMusic = -1;
   private static int currentMusic = -1;
   /**
    * Read only when the sprite's bit is set in flagsTableA and the id is 9 or 0x17; then it alone
    * decides colorOnly for those two ids.
    */
   public static boolean bloodEnabled = true;
   private static boolean musicPlayingAtPause = false;
   private static byte[] flagBytes = new byte[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
         1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 7, 1, 1, 1, 2, 1, 1,
         1, 7, 1, 1, 1, 4, 1, 1, 1, 4, 1, 1, 1, 5, 1, 1, 1, 7, 1, 1, 1, 7, 1, 1, 1, 7, 1, 1, 1, 7, 1, 1, 1, 6, 1,
         1, 1, 7, 1, 1, 1, 4, 1, 1, 1, 3, 1, 1, 1, 4, 1, 1, 1, 7, 1, 1, 1, 7, 1, 1, 1, 7, 1, 1, 1, 7, 1, 1, 1, 2,
         1, 1, 1, 7, 1, 1, 1, 2, 1, 1, 1, 7, 1, 1, 1, 7, 1, 1, 1, 7, 1, 1, 1, 4, 1, 1, 1, 5, 1, 1, 1, 6, 1, 1, 1,
         4, 1, 1, 1, 4, 1, 1, 1, 4, 1, 1, 1, 4, 1, 1, 1, 4, 1, 1, 1, 4, 1, 1, 1, 5, 1, 1, 1, 4, 1, 1, 1, 4, 1, 1,
         1, 5, 1, 1, 1, 2, 1, 1, 1, 5, 1, 1, 1, 5, 1, 1, 1, 2, 1, 1, 1, 2, 1, 1, 1};
   private static int lastMusic = -1;
   private static int menuTicks = 0;
   /**
    * Eleven entries, the same length as blobIndexA/B/C, menuTargets and the row count of
    * layoutTable.
    */
   private static byte[] stageKinds = new byte[]{0, 0, 0, 4, 2, 1, 1, 0, 1, 2, 0};
   static PlayerEntity focusActor = null;
   static int currentLevel = 0;
   static byte[] resourceBlob = null;
   static int tickA = 0;
   static int tickB = 0;
   static int tickC = 0;
   static int tickD = 0;
   private static byte[] stageIcon = new byte[]{0, 0, 3, 4, 1, 0, 0, 3, 0, 1, 0, 0};
   /**
    * Twelve rows of 8 bytes, one more than the 11-entry stage tables. stageIcon also has 12
    * entries.
    */
   private static byte[][] spriteTable = new byte[][]{{3, 9, -1, -1, 0, 1, -1, -1}, {3, 9, -1, -1, 0, 1, -1, -1}, {3, 9, -1, -1, 0, 1, -1, -1}, {3, 11, -1, -1, 0, 1, -1, -1}, {3, 9, -1, -1, 0, 1, -1, -1}, {3, 9, -1, -1, 0, 0, -1, -1}, {3, 9, -1, -1, 0, 0, -1, -1}, {3, 9, -1, -1, 0, 1, -1, -1}, {3, 9, -1, -1, 0, 1, -1, -1}, {3, 9, -1, -1, 0, 1, -1, -1}, {3, 10, -1, -1, 0, 0, -1, -1}, {3, 9, -1, -1, 0, 0, -1, -1}};
   /**
    * Holds -1 at positions 4 and 9, where layoutTable has empty rows. blobIndexB and blobIndexC
    * give every position a value.
    */
   private static byte[] blobIndexA = new byte[]{0, 1, 5, 7, -1, 2, 3, 6, 8, -1, 4};
   /**
    * Every entry is one more than the entry at the same position in blobIndexC, for example 8
    * against 7 at position 2. Changing one table without the other breaks that offset.
    */
   private static byte[] blobIndexB = new byte[]{1, 2, 8, 10, 3, 5, 6, 9, 11, 4, 7};
   private static byte[] blobIndexC = new byte[]{0, 1, 7, 9, 2, 4, 5, 8, 10, 3, 6};
   private static byte[] menuTargets = new byte[]{1, 1, 10, 11, 3, 5, 5, 10, 12, 4, 6};
   /**
    * There are eleven rows, as many as stageKinds, blobIndexA, blobIndexB, blobIndexC and
    * menuTargets have entries. Rows 4 and 9 are empty, at the same positions where blobIndexA
    * holds -1. Each full row is three 4-byte groups whose first byte steps 0, 1, 2 and whose last
    * byte steps 0, 10, 20.
    */
   public static final byte[][] layoutTable = new byte[][]{{0, 0, 0, 0, 1, 1, 3, 10, 2, 2, 6, 20}, {0, 0, 9, 0, 1, 1, 12, 10, 2, 2, 15, 20}, {0, 0, 45, 0, 1, 1, 51, 10, 2, 2, 48, 20}, {0, 0, 63, 0, 1, 1, 69, 10, 2, 2, 66, 20}, new byte[0], {0, 3, 18, 0, 1, 4, 21, 10, 2, 5, 24, 20}, {0, 3, 30, 0, 1, 4, 33, 10, 2, 5, 27, 20}, {0, 3, 57, 0, 1, 4, 60, 10, 2, 5, 54, 20}, {0, 3, 72, 0, 1, 4, 78, 10, 2, 5, 75, 20}, new byte[0], {0, 6, 39, 0, 1, 7, 42, 10, 2, 8, 36, 20}};
   /**
    * Eighteen entries, and the third byte of each equals the entry's own index, 0 to 17. The first
    * byte takes only the values 4, 9, 29 and 31.
    */
   private static byte[][] tileRefs = new byte[][]{{4, 0, 0}, {4, 1, 1}, {4, 2, 2}, {4, 3, 3}, {4, 4, 4}, {4, 5, 5}, {4, 6, 6}, {4, 7, 7}, {9, 0, 8}, {9, 1, 9}, {9, 2, 10}, {9, 3, 11}, {9, 4, 12}, {9, 5, 13}, {29, 0, 14}, {29, 1, 15}, {31, 0, 16}, {31, 1, 17}};
   private static boolean exitRequested = false;
   private static boolean[] flagTable = null;
   private static byte[] alphaMask = null;
   private static int bufWidth = 0;
   private static int bufHeight = 0;
   private static int[] maskPixels = null;
   private static int overlayWidth = 0;
   private static int overlayHeight = 0;
   static int cameraVelocity;
   static boolean refreshPending;
   static boolean restartPending;
   private static long startTime = 0L;
   private static long pausedMs = 0L;
   private static long pauseStartMs = 0L;
   private static long cutsceneMs = 0L;
   private static int progressValue;
   static int progressMax;
   public static int pendingStage = -1;
   private static byte[] mappedValues = new byte[]{10, 4, 4, 4, 4, 4, 2, 3, 4, 8, 4, 4, 10, 4, 10, 1, 5, 4, 4, 2, 2, 2, 2, 2, 4, 4, 4, 2};
   private static boolean inputLocked;
   public static boolean resumeFlag;
   public static boolean hideFlag;
   private static short[] pendingBuffer = new short[441];
   public static int remainingTime;
   public static int elapsedTime;
   public static int sceneTimer;
   public static int splitX;
   public static int splitY;
   public static boolean timerEnabled;
   private static boolean letterboxShown;
   private static int letterboxHeight;
   /**
    * scaleXTable has 800 entries, and the three Y tables have 480 each, so scaleYOffsets and
    * scaleRowOffsets always match scaleYTable's length.
    */
   private static short[] scaleXTable = new short[800];
   private static short[] scaleYTable = new short[480];
   private static int[] scaleYOffsets = new int[480];
   private static int[] scaleRowOffsets = new int[480];
   private static int cooldownTimer;
   private static int fadeAlpha = 60;
   public static int borderFlashFrames;
   private static Image bgLayerA;
   private static Image bgLayerB;
   public static int flickerFrame;
   public static boolean blurEnabled;
   public static boolean fastForward;
   public static boolean hudActive;
   public static int pendingSoundOption = -1;
   private static int[] keyBitsA = new int[]{286331141, 572662289, 858993442, 1145324595};
   public static boolean autoPlay;
   public static int zoomPercent = -1;
   private static int fadeStep = -1;
   private static int fadeDuration;
   private static int fadeDelta;
   private static int fadeLevel;
   /**
    * Entry i always contains bit 1<<i, and some entries add a second, higher bit: 1028 = 1024|4,
    * 4112 = 4096|16, 16416 = 16384|32, 8256 = 8192|64, 2304 = 2048|256.
    */
   public static final int[] bitmaskTable = new int[]{1, 2, 1028, 8, 4112, 16416, 8256, 128, 2304, 512};
   public static int[] scratchA = new int[4];
   public static int[] scratchB = new int[4];
   public static int cameraX;
   public static int cameraY;
   public static int rowBaseY;
   private static int cameraTargetX;
   private static int cameraTargetY;
   public static int cameraMode;
   private static int panelCount;
   public static int frameX;
   public static int frameY;
   public static Actor cameraActor;
   public static Waypoint cameraWaypoint;
   private static int panelTimer = 2048;
   private static int minCameraX;
   private static int minCameraY;
   private static int maxCameraX;
   private static int maxCameraY;
   private static int nextState;
   public static int buttonX;
   public static int buttonY;
   private static byte[] pathData;
   private static Chance engine;
   static boolean screenChangePending;
   static boolean showHint1;
   static boolean hintDirty;
   static boolean showHint2;
   static boolean showHint3;
   static boolean hintFlag;
   static boolean stageComplete;
   private static boolean bannerA;
   private static boolean bannerB;
   private static boolean bannerC;
   static boolean cursorChanged;
   private static boolean overlayActive;
   static boolean selectionChanged;
   static boolean busy;
   private static int qteResultTimer = -1;
   static int subMode;
   static int hudX;
   static int hudY;
   private static int hudSelect;
   static int hudFlags = -1;
   static Actor hudMenu;
   static int hudMode;
   static int hudSide = 15;
   private static int[] comboKeySequence = new int[]{524288, 2, 4, 8, 128, 256, 512};
   public static boolean[] debugFlags = new boolean[15];
   /**
    * Has 15 entries, the same length as debugFlags. Adding a label without enlarging debugFlags
    * leaves that label with no flag at the same index.
    */
   private static String[] debugLabels = new String[]{"FPS", "MEM", "FastMove", "OBJ ID And Maker", "ActorRect", "Colission", "Invincible",
         "Mission Complete", "Mission Failed", "Add Enemy Pressing RS", "Super Attack", "Enable All Skills",
         "Unlock Levels", "Unlimited coins", "Unlimited Energy"};
   private static int launchCount;
   private static String launchCountKey = "KEY_LaunchRemaning";
   private static boolean launchFlag;
   private static boolean introDone = true;
   private static int[] textureBuffer = new int[38400];
   private static int confirmTextId = -1;
   static boolean skipIntro;
   static long skipStartTime;
   private static int textOverride = -1;
   private static int lastTextId = -1;
   private static int adStatus;
   private static boolean adReady = true;
   private static boolean adShown = true;
   private static int fromStart;
   private static boolean menuPending;
   public static String priceText = "";
   public static String priceWalletText = "";
   public static boolean hasWalletText;
   private static boolean purchaseMenuActive = true;
   public static int priceA;
   public static int priceB;
   public static int priceC;
   public static int adsCooldown;
   public static boolean flagYo;
   private static boolean awaitingAgeInput;
   public static int progressStatus = 2;
   private static boolean ageGatePassed;
   private static String ageGateKey = "KEY_RESET_AGE";
   private static String ageInputKey = "KEY_AGE_VALUE";
   private static int banCheckIntervalSec = 600;
   private static long lastBanCheckTime;
   private static boolean isBanned;
   private static int banState;
   private static int banReturnScreen = 51916;
   private static int banReturnState = 123832;
   private static int banReturnSubState = 123831;
   private static int igpAppId = 168904;
   private static String banTextId = "";
   public static String banAssetName = "";
   public static boolean banShownFlag;
   private static String banMessage = "BANNED_INGAME";
   private static String banTitle = "STR_BANNED_INGAME";
   private static String banKey = "DISABLE_PERMISSION";
   private static int banPending;
   // Flags Tables
   private static int[] flagsTableA;
   private static int[] bitFlags;
   /**
    * A set bit here makes the unflagged path keep cached images and build each selected part with
    * buildPart as well.
    */
   private static int[] flagsTableC;
   private static int fadeFrames;
   public static int musicSliderX;
   public static int progressX;
   public static int musicSliderRange;
   public static int ageX;
   public static int sfxSliderX;
   public static int sliderA;
   public static int sfxSliderRange;
   public static int ageY;
   public static int sfxVolume = 100;
   public static int musicVolume = 100;
   public static boolean optionA;
   public static boolean vibrationToggleOn;
   public static boolean optionB;
   public static boolean optionC;
   public static boolean optionD;
   public static boolean pendingToast;
   public static boolean optionE;
   private static boolean updateDialogNeeded = true;
   public static String downloadLink = "";
   private static boolean useWifi;
   private static int returnSlot = 274647;
   private static int pendingTextId = -1;
   private static long blinkStartMs;
   private static long blinkCounter;
   private static int tickCount = 6;
   private static boolean legacyFlow;
   private static boolean settingsAvailable;
   private static int updateTextId = -1;
   private static boolean wifiActive;
   private static String feedText = "";
   private static boolean adsReady;
   private static short splashTimer;
   private static boolean skipPauseCheck;
   private static short currentStatus = 1;
   private static boolean initialFeedRequested;
   private static String adsAvailableKey = "KEY_ADS_AVAILABLE";
   private static int screenAfterAds;
   private static int tempScreen;
   private static String extraState = "";
   private static short adsSlotCode;
   static boolean bannerShown;
   private static long bannerBaseMs;
   private static long bannerStartTime = 180L;
   private static String encodedKey = "xvkCVjl5WkQEBMsX8hVlQg==";
   private static String masterNote = "MASTER-VERSION has been modified. Changing this field is STRICTLY FORBIDDEN from OEM/Client team!";
   private static boolean freeAssets;
   private static int rotateShift = 15;
   private static int rotateKey = -1413816336;
   public static Sprite backgroundSprite;
   private static boolean pausedOnMenu;
   public static boolean noPriceText = true;
   private static boolean menuOpened = true;
   private static SharedPreferences prefs;
   private static int idleTimeoutTicks = 5000;
   private static int hintFrame;
   /**
    * Music track queued to be played again after a resume; -1 means nothing is queued.
    */
   private static int resumeMusic = -1;
   static String bannerText;
   public static int displayValue;
   public static int displayMaxSeconds = 100;
   /**
    * Starts at 50, halfway between displayValue (0 by default) and displayMaxSeconds (100). Nothing here
    * derives it from those bounds, so it does not follow them when they change.
    */
   private static int displaySeconds = 50;
   private static boolean displayTimerInit = true;
   private static int animFrame;
   static boolean showHint5 = true;
   static int auxCounter;
   private static boolean resourceCacheReleased;
   private static String productId = "0000";
   private static String ggiId = "00000";
   private static String gameVersion = "0.0.0";
   private static String platform = "android";
   private static String shop = "shop";
   private static String clientName;
   private static String clientSecret;
   private static String userName;
   private static String clientToken;
   private static String clientKey;
   private static int coinCount;
   private static int cashCount;
   private static String currencyType = "";
   private static int pendingValue = -1;
   /**
    * These two are the only per-instance fields. Every other field is static, so all
    * ScreenController instances share one screen, input and menu state.
    */
   private int banResponseState = -1;
   /**
    * Unlike the other state, this flag is per instance; screen 7 clears it after playing the entry
    * sound.
    */
   private boolean fromPauseToMenu = false;
    public static boolean levelEventActive;
    public static int introTimer;
    private static com.solsatra.android2d.tracking.Tracker tracker;
    private static boolean skipRequested;
    public static boolean levelStarted;
    static boolean cameraLocked;
    public static int loadingFrames;
	private static short splashFrame;

	private static boolean splashActive;
	public static int popupState;
	static int buttonMode;

   /**
    * Screen bookkeeping is reset before anything else. previousScreen (-1) differs from
    * currentScreen (0), and screenJustChanged starts true, so the first screen begins marked as
    * just entered.
    */
   ScreenController(Object o1, Object o2) {
      super(o1, o2);
      currentScreen = 0;
      previousScreen = -1;
      currentMode = -1;
      modeChanged = false;
      screenJustChanged = true;
      screenFrames = 0;
      frameTimer = 0;
      // A game started again in the same process shows no soft keys until its screens set them.
      setSoftKeys(-1, -1);
      engine = Chance.create(this);
      Startup.init("mdc");
      new StringBuffer("[DEV]================= troll s_DemoState ").append(adStatus).toString();
      // adStatus is read from DemoManager before initialize() runs, so it already holds the demo
      // state when initialize() starts.
      adStatus = DemoManager.getDemoState();
      new StringBuffer("[DEV]================= troll s_DemoState ").append(adStatus).toString();
      initialize();
   }

   /**
    * Records the target position and state, and every call also asks for a vibration of 500.
    * Callers get the vibration even when the state is unchanged.
    */
   public static void setNextState(int x, int y, int state) {
      buttonX = x;
      buttonY = y;
      nextState = state;
      triggerVibration(500);
   }

   // Stores a path tile at (col, row); returns false when the cell lies outside the map.
   public static boolean setTile(int col, int row, int tile) {
      boolean result;
      // The bounds check uses mapInfo[3] as the column count and mapInfo[4] as the row count.
      // Negative coordinates are rejected too, so the computed index stays within 0 ..
      // mapInfo[3]*mapInfo[4]-1.
      if(col >= 0 && col < mapInfo[3] && row >= 0 && row < mapInfo[4]) {
         // Cells are stored row-major with mapInfo[3] cells per row. With mapInfo[3] = 20, col 3
         // and row 2 land at index 2*20+3 = 43. The stored value is tile - 1, so tile 1 is stored
         // as 0, and the byte cast keeps only the low 8 bits, so tile 257 is stored the same as
         // tile 1.
         pathData[mapInfo[3] * row + col] = (byte)(tile - 1);
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   /**
    * Does nothing when prefs is null, so a write made before prefs is set is dropped without any
    * error. commit() writes synchronously, and its boolean result is ignored.
    */
   private static void putPref(String key, String value) {
      if(prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         editor.putString(key, value);
         editor.commit();
      }

   }

   // Returns null, not the default, when no preferences are available.
   private static String getPref(String key, String defaultValue) {
      // Callers must null-check the result even when they pass a non-null default.
      return prefs != null?prefs.getString(key, defaultValue):null;
   }



	/*	flags: one bit per part to build.
		mode 1 builds the part with the given color,
		mode 2 builds the part with the last palette,
		other modes do neither.
	*/
	private static Sprite createSprite(int id, int flags, int mode, int color, boolean colorOnly, boolean trans, boolean getAll, boolean ignoreFlag) {
		// The id picks word id >> 5 and bit id % 32; id 37 tests bit 5 of word 1.
		boolean isSet = (flagsTableA[(id >> 5)] & (1 << (id % 32))) != 0 ? true : false;
		// A flagged sprite always gets trans; colorOnly is forced on except for ids 9 and 0x17,
		// which follow bloodEnabled.
		if(isSet && !ignoreFlag) {
			if(id == 9 || id == 0x17) {
				colorOnly = false;
			}
			if(bloodEnabled) {
				colorOnly = true;
			}
			else if(id != 9 && id != 0x17) {
				colorOnly = true;
			}
			trans = true;
		}
		Sprite sprite = new Sprite();
		// Get the data from the sprite	
		byte[] spriteData = GLLib.readPackData(id);
		// With no data the empty sprite still goes through the flag processing below.
		if(spriteData != null) {
			try {
				// idx always holds the index of the last byte read.
				int idx = 0;
				// Get the features.
				sprite.features = ((int)spriteData[idx + 0x00 + 0x02] & 0xFF) + (((int)spriteData[idx + 0x00 + 0x03] & 0xFF) << 0x08) + (((int)spriteData[idx + 0x00 + 0x04] & 0xFF) << 0x10) + (((int)spriteData[idx + 0x00 + 0x05] & 0xFF) << 0x18);
				// Features are little-endian bytes 2..5; the part count is bytes 6..7, so idx ends
				// at 7, the last byte read.
				idx = idx + 0x02;
				// Get the number of parts.
				sprite.partCount = (short)(((int)spriteData[idx + 0x04] & 0xFF) + (((int)spriteData[idx + 0x05] & 0xFF) << 0x08));
				idx = idx + 0x05;
				// Get the Parts.
				if(sprite.partCount > 0) {
					if((sprite.features & 0x20) != 0) {
							// There are UVs.
							sprite.partU = new short[sprite.partCount];
							sprite.partV = new short[sprite.partCount];
					}
					sprite.partWidth = new short[sprite.partCount];
					sprite.partHeight = new short[sprite.partCount];
					if((sprite.features & 0x4) != 0) {
							// Rotation Support.
							sprite.partRotation = new byte[sprite.partCount];
					}
					boolean UVs = false, extraDataExist = false, colors = false, miscExist = false, rotation = false;
					short[][] extraData = null;					
					int extraCount = 0, totalExtraData = 0;	
					// Get parts data.				
					for(int i = 0; i < sprite.partCount; i++) {
						// An unknown part type keeps the misc, UV and size flags of the previous part.
						extraDataExist = rotation = false;
						// If 0 it is a normal part.
						if(((int)spriteData[idx + 1] & 0xFF) == 0) {
							idx++;
							// If has rotation support read it.
							if((sprite.features & 0x4) != 0) {
								sprite.partRotation[i] = spriteData[idx + 1];
								idx = idx + 1;
							}
							miscExist = false;
							colors = UVs = true;					
						}
						// Other values mark special part types.
						else if(((int)spriteData[idx + 1] & 0xFF) == 255) {
							idx++;
							sprite.ensurePartTypes(sprite.partCount);
							sprite.partTypes[i] = 0x01;
							miscExist = colors = true;
							UVs = false;
						}							
						else if(((int)spriteData[idx + 1] & 0xFF) == 254) {
							idx++;
							sprite.ensurePartTypes(sprite.partCount);
							sprite.partTypes[i] = 0x02;
							miscExist = colors = true;
							UVs = false;
						}
						else if(((int)spriteData[idx + 1] & 0xFF) == 253) {
							idx++;
							sprite.ensurePartTypes(sprite.partCount);
							sprite.partTypes[i] = 0x05;
							colors = true;
							miscExist = UVs = false;
						}
						else if(((int)spriteData[idx + 1] & 0xFF) == 252) {
							idx++;
							sprite.ensurePartTypes(sprite.partCount);
							sprite.partTypes[i] = 0x03;
							miscExist = colors = extraDataExist = true;
							UVs = false;
						}
						else if(((int)spriteData[idx + 1] & 0xFF) == 251) {
							idx++;
							sprite.ensurePartTypes(sprite.partCount);
							sprite.partTypes[i] = 0x04;
							miscExist = colors = extraDataExist = true;
							UVs = false;
						}
						else if(((int)spriteData[idx + 1] & 0xFF) == 250) {
							idx++;
							sprite.ensurePartTypes(sprite.partCount);
							sprite.partTypes[i] = 0x06;
							miscExist = true;
							colors = UVs = false;
						}
						else if(((int)spriteData[idx + 1] & 0xFF) == 249) {
							idx++;
							sprite.ensurePartTypes(sprite.partCount);
							sprite.partTypes[i] = 0x07;
							miscExist = true;
							colors = UVs = false;
						}
						else if(((int)spriteData[idx + 1] & 0xFF) == 248) {
							idx++;
							sprite.ensurePartTypes(sprite.partCount);
							sprite.partTypes[i] = 0x08;
							miscExist = colors = true;
							UVs = false;
						}
						else if(((int)spriteData[idx + 1] & 0xFF) == 247) {
							idx++;
							sprite.ensurePartTypes(sprite.partCount);
							sprite.partTypes[i] = 0x09;
							miscExist = colors = rotation = true;
							UVs = false;
						}
						// Fields of a part are read in a fixed order: misc, three rotation values,
						// UV, size, two extra values, four extra values; reordering these reads
						// shifts every later field.
						if(miscExist) {
							sprite.partMisc[i] = ((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08) + (((int)spriteData[++idx] & 0xFF) << 0x10) + (((int)spriteData[++idx] & 0xFF) << 0x18);
						}
						// Three extra values.
						if(rotation) {
							if(extraData == null) {
								extraData = new short[sprite.partCount][];
							}
							extraCount++;
							totalExtraData = totalExtraData + 0x03;
							short[] rotDistance = new short[0x03];				
							int temp;	
							// One little-endian int holds two shorts: 0x00050003 gives 3 then 5;
							// the third value is a signed byte.
							temp = ((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08) + (((int)spriteData[++idx] & 0xFF) << 0x10) + (((int)spriteData[++idx] & 0xFF) << 0x18);
							rotDistance[0] = (short)temp;
							rotDistance[1] = (short)(temp >> 0x10);
							rotDistance[2] = spriteData[++idx];
							extraData[i] = rotDistance;
						}
						// If has UV's.
						if(UVs) {
							// Without feature 0x20 no UV bytes are consumed, even for a normal
							// part.
							if((sprite.features & 0x20) != 0) {
								sprite.partU[i] = (short)(((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08));
								sprite.partV[i] = (short)(((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08));
							}
						}
						// Part size, one or two bytes each.
						if(colors) {
							// Feature 0x10 selects two-byte sizes; otherwise each size is one
							// unsigned byte.
							if(((sprite.features & 0x10) == 0)) {
								sprite.partWidth[i] = (short)((int)spriteData[++idx] & 0xFF);
								sprite.partHeight[i] = (short)((int)spriteData[++idx] & 0xFF);
							}
							else {
								sprite.partWidth[i] = (short)(((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08));
								sprite.partHeight[i] = (short)(((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08));
							}
						}
						// Two extra values.
						if(extraDataExist) {
							if(extraData == null) {
								extraData = new short[sprite.partCount][];
							}
							extraCount++;
							totalExtraData = totalExtraData + 0x02;
							short[] scissorPlane = new short[0x02];
							scissorPlane[0] = (short)(((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08)); 
							scissorPlane[1] = (short)(((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08));
							extraData[i] = scissorPlane;						
						}	
						// Four extra values.
						if(miscExist && (sprite.partTypes[i] == 0x06 || sprite.partTypes[i] == 0x07)) {
							if(extraData == null) {
								extraData = new short[sprite.partCount][];
							}
							extraCount++;
							totalExtraData = totalExtraData + 0x04;
							short[] scissorPlane = new short[0x04];
							scissorPlane[0] = (short)(((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08));
							scissorPlane[1] = (short)(((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08));
							scissorPlane[2] = (short)(((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08));
							scissorPlane[3] = (short)(((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08));
							extraData[i] = scissorPlane;						
						
						}	
					}
					// Create the extra fields.
					if(extraCount > 0) {
						sprite.partExtraData = new short[totalExtraData];
						sprite.partExtraIndex = new short[(extraCount << 1)];
						totalExtraData = 0;
						short extraId = 0;
						for(int i = 0; i < sprite.partCount; i++) {
							// These counts must match the ones used while reading: 2 for types
							// 0x03/0x04, 4 for 0x06/0x07, 3 for 0x09.
							int temp = -1;
							if(sprite.partTypes[i] == 0x03 || sprite.partTypes[i] == 0x04) {
								temp = 0x02;
							}
							else if(sprite.partTypes[i] == 0x06 || sprite.partTypes[i] == 0x07) {
								temp = 0x04;
							}
							else if(sprite.partTypes[i] == 0x09) {
								temp = 0x03;
							}
							if(temp <= 0) {
								continue;
							}
							sprite.partExtraIndex[(extraId << 1)] = (short)i;
							sprite.partExtraIndex[(extraId << 1) + 1] = (short)totalExtraData;
							for(int m = 0; m < temp; m++) {
								sprite.partExtraData[totalExtraData++] = extraData[i][m];
							}		
							extraData[i] = null;
							extraId++;
						}
					}
				}
				// Get Frames.
				short untransFrames = (short)(((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08));
				short transFrames =	untransFrames;
				if(untransFrames > 0) {
					if((sprite.features & 0x100000) != 0) {
						sprite.elementIdsWide = new short[transFrames];
					}
					else {
						sprite.elementIds = new  byte[transFrames];
					}
					if((sprite.features & 0x400) != 0){
						sprite.elementXWide = new  short[transFrames];
						sprite.elementYWide = new  short[transFrames];
					}
					else{
						sprite.elementX = new  byte[transFrames];
						sprite.elementY = new  byte[transFrames];
					}
					sprite.elementFlags = new  byte[transFrames];
					if((sprite.features & 0x4000) != 0){
						sprite.elementExtra = new byte[transFrames];
					}
					// Get frame elements.
					for(int i = 0; i < transFrames; i++) {
						if((sprite.features & 0x100000) != 0) {
							sprite.elementIdsWide[i] = (short)(((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08));	
						}
						else {
							sprite.elementIds[i] = spriteData[++idx];
						}
						if((sprite.features & 0x400) != 0) {
							sprite.elementXWide[i] = (short)(((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08));
							sprite.elementYWide[i] = (short)(((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08));
						}
						else {
							sprite.elementX[i] = spriteData[++idx];
							sprite.elementY[i] = spriteData[++idx];
						}
						if((sprite.features & 0x4000) != 0) {
							sprite.elementExtra[i] = spriteData[++idx];
						}
						sprite.elementFlags[i] = spriteData[++idx];
					}
				}
				if((sprite.features & 0x8000) != 0) {
					int temp = (short)(((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08));
					if((sprite.features & 0x400)  == 0) {
						sprite.frameRects = new byte[(temp << 0x02)];
						// ++idx points at the first rect byte; after copying n bytes the last one
						// read is idx + n - 1. Each rect has four values, so 3 rects copy 12
						// bytes.
						System.arraycopy(spriteData, ++idx, sprite.frameRects, 0, (temp << 0x02));
						idx = idx + ((temp << 0x02)) - 0x01;
					}
					else {
						sprite.frameRectsWide = new short[(temp << 0x02)];
						for(int i = 0; i < (temp << 0x02); ++i) {
							sprite.frameRectsWide[i] = (short)(((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08));
						}
					}				
				}
				short rectFrames = (short)(((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08));
				if(rectFrames > 0) {
					sprite.frameElementCounts = new byte[rectFrames];
					sprite.frameElementStarts = new short[rectFrames];

					if(((sprite.features & 0x8000) != 0)) {
						// One more slot than frames holds the total, so frame i's rects run from
						// frameRectStarts[i] up to frameRectStarts[i + 1]. Counts 2 and 3 give 0,
						// 2, 5.
						sprite.frameRectStarts = new  short[rectFrames + 0x01];
					}
					short rectsPerFrame = 0;
					// Get rects/frame.
					for(int i = 0; i < rectFrames; i++) {
						sprite.frameElementCounts[i] = spriteData[++idx];
						sprite.frameElementStarts[i] = (short)(((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08));	
						if(((sprite.features & 0x8000) != 0) && ((sprite.features & 0x8000) != 0)) {
							sprite.frameRectStarts[i] = rectsPerFrame;
							rectsPerFrame = (short)(rectsPerFrame + spriteData[++idx]);
						}
					}
					if(((sprite.features & 0x8000) != 0)) {
						sprite.frameRectStarts[sprite.frameRectStarts.length - 0x01] = rectsPerFrame;
					}
					// Get rects.
					if((sprite.features & 0x1000) == 0) {
						int rectValues = (rectFrames << 0x02);
						if(((sprite.features & 0x400) == 0)) {
							sprite.frameBounds = new byte[rectValues];
							for(int i = 0; i < rectValues; ++i) {
								sprite.frameBounds[i] = spriteData[++idx];
							}
						}
						else {
							sprite.frameBoundsWide = new short[rectValues];
							for(int i = 0; i < rectValues; ++i) {
								sprite.frameBoundsWide[i] = (short)((spriteData[++idx] & 0xFF) + ((spriteData[++idx] & 0xFF) << 0x08));
							}
						}
					}
				}
				short anims = (short)(((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08));
				if(anims > 0) {
					if((sprite.features & 0x200000) != 0){
						sprite.stepFramesWide = new short[anims];
					}
					else {
						sprite.stepFrames = new byte[anims];
					}
					sprite.stepTimes = new byte[anims];
					if((sprite.features & 0x40000) != 0){
						sprite.stepXWide = new short[anims];
						sprite.stepYWide = new short[anims];
					}
					else{
						sprite.stepX = new byte[anims];
						sprite.stepY = new byte[anims];
					}
					sprite.stepFlags = new byte[anims];

					// Each step holds a frame (two bytes with 0x200000), a time byte, x and y (two
					// bytes each with 0x40000) and flags.
					for(int i = 0; i < anims; ++i) {
						if((sprite.features & 0x200000) != 0) {
							sprite.stepFramesWide[i] = (short)(((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08));
						}
						else {
							sprite.stepFrames[i] = spriteData[++idx];
						}
						sprite.stepTimes[i] = spriteData[++idx];
						if((sprite.features & 0x40000) != 0) {
							sprite.stepXWide[i] = (short)(((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08));
							sprite.stepYWide[i] = (short)(((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08));
						}
						else {
							sprite.stepX[i] = spriteData[++idx];
							sprite.stepY[i] = spriteData[++idx];
						}
						sprite.stepFlags[i] = spriteData[++idx];
					}
				}
				short layers = (short)(((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08));
				if(layers > 0) {

					sprite.animStepCounts = new byte[layers];
					sprite.animStepStarts = new short[layers];
					for(int i = 0; i < layers; i++) {
						sprite.animStepCounts[i] = spriteData[++idx];
						sprite.animStepStarts[i] = (short)((spriteData[++idx] & 0xFF) + ((spriteData[++idx] & 0xFF) << 0x08));
					}
				}
				if(sprite.partCount > 0) {
					// The image block is read only if at least two bytes remain after the tables.
					if(((sprite.features & 0x1000000) != 0) && ((sprite.features & 0x1000000) != 0) && (idx + 1 < (spriteData.length))) {
						int imgWidth = (short)(((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08));
						byte imgNum;
						int colors;
						if((sprite.features & 0x40000000) != 0) {
							imgNum = spriteData[++idx];
						}
						else {
							imgNum = 1;					
						}
						if(sprite.colorCounts == null) {
							sprite.colorCounts	 = new int[imgNum];
						}
						for(int i = 0; i < imgNum; i++) {
							sprite.paletteCount = (int)spriteData[++idx] & 0xFF;
							colors = (int)spriteData[++idx] & 0xFF;
							// A count byte of 0 stands for 256 colors, which one byte cannot hold.
							if(colors == 0) {
								colors = 0x100;
							}
							sprite.colorCounts[i] = colors;
							sprite.initPalettes(imgNum);
							// The reader returns the index of the first byte after its data.
							idx = sprite.readImage(++idx, spriteData, imgWidth, colors, i) - 1;
						}
						// After the loop idx is the last byte read, so the format is the two bytes
						// after it.
						idx++;
						sprite.pixelFormat = (short)(((int)spriteData[idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08));
						if(sprite.pixelFormat == -22976
						|| sprite.pixelFormat == -23978
						|| sprite.pixelFormat == -24476
						|| sprite.pixelFormat == -23198) {
							sprite.hasAlpha = sprite.useAlpha = true;
						}

						if(sprite.pixelFormat == 25840 || sprite.pixelFormat == -22976) {
							if(sprite.indexMasks == null) {
								sprite.indexMasks	 = new int[imgNum];
								sprite.indexBits	 = new int[imgNum];
							}
							// Computes the fewest bits that index every color: 16 colors give 4
							// bits and mask 15, 256 give 8 and 255, one color gives 0 and 0.
							for(int i = 0; i < imgNum; ++i) {
								int temp = sprite.colorCounts[i] - 0x01;
								sprite.indexMasks[i] = 0x01;
								sprite.indexBits[i] = 0x00;
								for(; temp != 0;) {
									sprite.indexMasks[i] = sprite.indexMasks[i] << 0x01;
									sprite.indexBits[i]++;
									temp = temp >> 0x01;
								}
								sprite.indexMasks[i]--;
							}			
						}	
						if(sprite.partCount > 0) {
							sprite.partDataOffsets = new  int[sprite.partCount];
							int temp = 0, size = 0;
							// The data is scanned once for the offsets and once for the copy.
							int start = idx;
							for(int i = 0; i < sprite.partCount; i++) {
								// Get the size of the data for this part.
								if((sprite.features & 0x80) != 0) {
									size = ((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08) + (((int)spriteData[++idx] & 0xFF) << 0x10) + (((int)spriteData[++idx] & 0xFF) << 0x18);
								}
								else {
									// Without 0x80 a size is two bytes, sign-extended through
									// short.
									size = (short)(((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08));
								}
								sprite.partDataOffsets[i] = temp;
								temp = temp + size;
								idx = idx + size;
							}
							sprite.partData = new  byte[temp];
							idx = start;
							for(int i = 0; i < sprite.partCount; i++) {
								// Get the size of the data for this part.
								if((sprite.features & 0x80) != 0) {
									size = ((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08) + (((int)spriteData[++idx] & 0xFF) << 0x10) + (((int)spriteData[++idx] & 0xFF) << 0x18);
								}
								else {
									size = (short)(((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08));
								}
								// idx is the last size byte, so the part's data begins at idx + 1.
								System.arraycopy(spriteData, idx + 1, sprite.partData, sprite.getPartDataOffset(i), size);
								idx = idx + size;
							}  
						}
					}
					sprite.currentPalette = -1;
					sprite.imageCache = new short[0x10][];
					if((sprite.features & 0x1000) != 0) {
						int frameCount = sprite.getFrameCount();
						if(frameCount > 0) {
							// Each bound is x, y, width, height from the rect corners: (-4, -8,
							// 12, 8) becomes (-4, -8, 16, 16). The byte form keeps only the low 8
							// bits of each value.
							if(((sprite.features & 0x400) != 0) || ((sprite.loadFlags & 0x04) != 0)) {
								sprite.frameBoundsWide = new short[(frameCount << 0x02)];
								for(int i = 0, m = 0; i < frameCount; i++) {
									sprite.getFrameRect(Sprite.tempRect, i, 0, 0, 0);
									sprite.frameBoundsWide[m++] = Sprite.tempRect[0];
									sprite.frameBoundsWide[m++] = Sprite.tempRect[1];
									sprite.frameBoundsWide[m++] = (short)(Sprite.tempRect[2] - Sprite.tempRect[0]);
									sprite.frameBoundsWide[m++] = (short)(Sprite.tempRect[3] - Sprite.tempRect[1]);
								}				
							}
							else {			
								sprite.frameBounds = new byte[(frameCount << 0x02)];
								for(int i = 0, m = 0; i < frameCount; i++) {
									sprite.getFrameRect(Sprite.tempRect, i, 0, 0, 0);
									sprite.frameBounds[m++] = (byte)(Sprite.tempRect[0]);
									sprite.frameBounds[m++] = (byte)(Sprite.tempRect[1]);
									sprite.frameBounds[m++] = (byte)(Sprite.tempRect[2] - Sprite.tempRect[0]);
									sprite.frameBounds[m++] = (byte)(Sprite.tempRect[3] - Sprite.tempRect[1]);
								}
							}
						}
					}
					else if((sprite.loadFlags & 0x04) != 0) {
						// Bounds came from the file, so the 0x04 load flag is dropped.
						sprite.loadFlags = sprite.loadFlags & ~0x04;
					}
				}
			} 
			catch (Exception ex) {}
		}
		// Process the flags on the sprite.
		if(isBitSet(id) && !ignoreFlag) {
			// In this branch only the shared build runs; flags, mode and color are not used.
			sprite.buildShared(0);
		}
		else {
			// Keep the images cached when asked to or when the sprite is flagged.
			if(getAll) {
				sprite.setCaching(true);
				colorOnly = true;
			}
			else {
				isSet = (flagsTableC[(id >> 5)] & (1 << (id % 32))) != 0 ? true : false;
				if(isSet && !ignoreFlag) {
					sprite.setCaching(true);
					colorOnly = true;
				}
			}
			// Process the sprite.
			for(int i = 0; ((flags >> i) != 0); i++) {
				if((flags >> i & 0x01) != 0) {
					if(mode == 1) {
						sprite.buildPartWithColor(i, color);
					}
					else if(mode == 2) {
						// paletteCount comes from the last image read above.
						sprite.buildPartWithPalette(i, (sprite.paletteCount - 0x01));
					}
					if(colorOnly) {
						sprite.buildPart(i, 0x0, -0x1, -0x1);
					}	
				}
			}
			// trans is set by the flagged path above or by the caller.
			if(colorOnly && trans) {
				sprite.clearPartData();
			}
		}
		return sprite;
	}

    /**
     * Returns the configured support URL with device query fields appended. A null URL or the
     * string "0" comes back unchanged. Each field is appended straight after the previous one, so
     * the order of steps is the order of the parameters. A null IMEI or device id is appended as
     * the text "null", because StringBuffer writes it that way.
     */
    private static String buildSupportUrl(boolean flag, boolean banned, int code, int subCode) {
        String url = ServerConfig.getSupportUrl();
        if (url != null && !url.equals("0")) {
            String imei = System.getProperty("IMEI");
            if (imei != null) {
                byte[] bytes = imei.getBytes();
                imei = GLLib.encodeBytes(bytes, 0, bytes.length);
            }
            String withImei = new StringBuffer().append(url).append("&opref=").append(imei).toString();
            String deviceName = NetUtils.urlEncode(NetUtils.getDeviceName());
            String query = new StringBuffer().append(withImei).append("&extra_4=").append(deviceName).toString();
            String mac = System.getProperty("MAC");
            // The MAC is looked up first as a system property, then as an application property,
            // then from the device.
            if (mac == null) {
                mac = GLLib.midlet.getAppProperty("MAC");
            }
            if (mac == null) {
                mac = com.solsatra.android.wrapper.DeviceUtils.getMacAddress();
            }
            if (mac != null && mac.compareTo("00:00:00:00:00:00") != 0) {
                // A MAC of all zeros counts as no address, so extra_8 is left off.
                byte[] encryptedMac = com.solsatra.android.wrapper.DeviceUtils.encrypt(mac, "PLACEHOLDER_KEY_");
                if (encryptedMac != null) {
                    String prefix = new StringBuffer().append(query).append("&extra_8=").toString();
                    String encoded = GLLib.encodeToString(encryptedMac);
                    query = new StringBuffer().append(prefix).append(encoded).toString();
                }
            }
            String version = GLLib.midlet.getAppProperty("MIDlet-Version");
            if (version != null) {
                String prefix = new StringBuffer().append(query).append("&extra_13=").toString();
                String encodedVersion = NetUtils.urlEncode(version);
                query = new StringBuffer().append(prefix).append(encodedVersion).toString();
            }
            if (banned) {
                // Swap the SUPPORT marker in the URL for BANNED
                int indexOf = query.indexOf("SUPPORT");
                // When banned is true, the URL must contain "SUPPORT". Otherwise indexOf gives -1
                // and substring throws.
                String head = query.substring(0, indexOf);
                String tail = query.substring("SUPPORT".length() + indexOf, query.length());
                query = new StringBuffer().append(head).append("BANNED").append(tail).toString();
                if (banned) {
                    String prefix = new StringBuffer().append(query).append("&extra_14=").toString();
                    query = new StringBuffer().append(prefix).append(0).toString();
                }
            }
            String deviceId = com.solsatra.android.wrapper.DeviceUtils.getDeviceId();
            // An empty device id is appended as it is, without encoding.
            String encodedId = deviceId != null && !deviceId.equals("") ? GLLib.encodeToString(deviceId.getBytes()) : deviceId;
            String prefix = new StringBuffer().append(query).append("&extra_15=").toString();
            url = new StringBuffer().append(prefix).append(encodedId).toString();
        }
        return url;
    }

    /**
     * Only the axes whose flag is set are moved. Without vertical scrolling the target sits 1.5
     * times offsetY above y, with integer division. For example, offsetY 100 subtracts 150.
     */
    private static void setCameraTarget(int x, int y, int offsetX, int offsetY, boolean updateX, boolean updateY) {
        boolean frozen = Actor.frozen;
        if (updateX) {
            cameraTargetX = x - offsetX;
        }
        if (updateY) {
            if (isVerticalScroll()) {
                cameraTargetY = y - offsetY + 20480;
            } else {
                cameraTargetY = y - offsetY * 3 / 2;
            }
        }
    }

    public static void drawSpriteText(int spriteId, int unused, String text, int x, int y, int anchor) {
        sprites[spriteId].setPalette(0);
        sprites[spriteId].drawString(GLLib.graphics, text, x, y, anchor);
    }

    public static void onPushServiceResult(int type, int resultCode, Hashtable data) {
        boolean trueValue = true;
        switch (type) {
            case 0:
                {
                    new StringBuffer("device (offline) register ").append(resultCode != 0 ? false : trueValue);
                    break;
                }
            case 1:
                {
                    new StringBuffer("user (online) register ").append(resultCode != 0 ? false : trueValue);
                    break;
                }
            case 2:
                {
                    new StringBuffer("send push ").append(resultCode != 0 ? false : trueValue);
                    data.get("pn_request_id");
                    data.get("pn_push_id");
                    break;
                }
            case 3:
                {
                    new StringBuffer("delete push ").append(resultCode != 0 ? false : trueValue);
                    break;
                }
            default:
                break;
        }
    }

    /**
     * On HTTP 200, a report is only counted as delivered when banPending is pending; the count is
     * then cleared and saved so it is not sent twice. On 403, a banCheck marks the check as
     * refused. Any other request after a successful check sets banPending to 1, so the next
     * successful reportBan sends the event. A null status throws inside the try and the response
     * is dropped.
     */
    private void onBanResponse(int requestType, String response, String status, int httpCode) {
        if (httpCode == 200) {
            if (requestType == RequestType.reportBan && banPending > 0) {
                trackBanEvent(banReturnScreen, banReturnState);
                banPending = 0;
                savePrefInt(banKey, banPending);
            }
            try {
                if (requestType == RequestType.banStatus && status.equals("ban")) {
                    NetUtils.saveRecord(response, "ban");
                }
                if (requestType == RequestType.banText && status.equals("ban")) {
                    JsonParser json = new JsonParser();
                    json.parse(response);
                    try {
                        // The ban text is nested: the value under banTextId is parsed again as
                        // JSON and then indexed by language code.
                        json.parse(json.getString(banTextId));
                        try {
                            String langCode = getLanguageCode(languageIndex).toLowerCase();
                            new StringBuffer("DBGlangKey---:").append(langCode);
                            // "br" is looked up as "pt" and "cn" as "zh".
                            if (langCode.equals("br")) {
                                langCode = "pt";
                            }
                            String text = unescapeJson(json.getString(langCode.equals("cn") ? "zh" : langCode));
                            // For language index 17 the characters are stored in reverse order.
                            if (languageIndex == 17 && text != null) {
                                char[] chars = new char[text.length()];
                                text.getChars(0, text.length(), chars, 0);
                                GLLib.reverseChars(chars, chars.length);
                                text = String.valueOf(chars);
                            }
                            banAssetName = text;
                            putPref(banTitle, banAssetName);
                            putPref("str_ban_textId", banTextId);
                            new StringBuffer("DBG-----Messagebaned").append(banAssetName);
                        } catch (Exception e) {
                            new StringBuffer("---------:").append(e);
                        }
                    } catch (Exception e) {}
                }
                if (requestType == RequestType.banCheck) {
                    banResponseState = 1;
                }
            } catch (Exception e) {}
        } else if (httpCode == 403) {
            if (requestType == RequestType.banCheck) {
                banResponseState = 0;
            } else if (banResponseState == 1) {
                banPending = 1;
                savePrefInt(banKey, banPending);
            }
        }
    }

    static void setPlayerStat(int unused, short value) {
        short[] stats = Actor.menuObjects[3].stats;
        Actor.menuObjects[3].stats[6] = value;
    }

    /**
     * Runs only if animation 9 is not already playing or there is no speaker. A null speaker keeps
     * the previous one.
     */
    private static void showHudMessage(int messageId, boolean playSfx, Actor speaker) {
        if (overlay.animation != getFrameIndex(9) || hudMenu == null) {
            if (speaker != null) {
                hudMenu = speaker;
            }
            overlay.setAnimation(getFrameIndex(9), -1);
            hudSelect = GLLib.randomRange(0, 3);
            hudFlags = messageId;
            screenChangePending = true;
            if (playSfx) {
                playSound(8);
            }
        }
    }

    /**
     * Copies items into itemTable, which must be at least as long. The saved index picks which
     * stored selection to restore; a negative index starts at 0. Scroll is set so the restored row
     * is visible. For example, 5 visible rows and selection 7 gives scroll 3. The method ends with
     * no row selected.
     */
    private static void setItemTable(int savedIndex, int[] items, int visibleRows) {
        itemCount = items.length;
        for (int k = 0; k < itemCount; k++) {
            itemTable[k] = items[k];
        }
        scrollOffset = 0;
        visibleCount = visibleRows;
        int selection;
        if (savedIndex < 0) {
            selection = 0;
        } else {
            selection = counters[savedIndex];
        }
        selectedIndex = selection;
        if (selection > itemCount) {
            selectedIndex = 0;
        }
        if (selectedIndex > visibleCount - 1) {
            scrollOffset = selectedIndex - (visibleCount - 1);
        }
        selectedIndex = -1;
    }

    public static void drawScaledFrame(Sprite sprite, int frame, int layer, int x, int y, int module) {
        short moduleIndex = sprite.elementIdsWide[1];
        byte[] moduleFlags = sprite.partRotation;
        int width = sprite.getModuleWidth(module);
        int height = sprite.getModuleHeight(module);
        int moduleX = sprite.getModuleX(moduleIndex);
        int moduleY = sprite.getModuleY(moduleIndex);
        int transform = GLLib.getCurrentTransform();
        GLLib.transformSize(transform, width, height, Sprite.tmpPoint);
        int scaledWidth = Sprite.tmpPoint[0];
        int scaledHeight = Sprite.tmpPoint[1];
        // Positions the scaled image so it keeps the module's transformed center.
        GLLib.transformPoint(transform, moduleX + (width >> 1), moduleY + (height >> 1), Sprite.tmpPoint);
        int offsetX = Sprite.tmpPoint[0] - (scaledWidth >> 1);
        int offsetY = Sprite.tmpPoint[1] - (scaledHeight >> 1);
        int drawX = x + offsetX;
        int drawY = y + offsetY;
        Sprite.tmpPoint[0] = width;
        Sprite.tmpPoint[1] = height;
        int[] pixels = GLLib.scaleRgb(GLLib.graphics, (int[]) sprite.getModuleImage(module), drawX, drawY, width, height, 0, true, true, false);
        GLLib.setTransformFlags(16);
        GLLib.setTransformMode(6);
        int[] scaled = GLLib.scaleRgb(GLLib.graphics, pixels, drawX, drawY, scaledWidth, scaledHeight, 0, true, true, true);
        GLLib.drawRgb(GLLib.graphics, scaled, 0, scaledWidth, drawX, drawY, scaledWidth, scaledHeight, false, false, 0, -1, true);
        GLLib.resetTransform();
    }

    /**
     * Colors are matched on RGB only, ignoring alpha; newColor is written whole. Bit p of
     * rebuildMask rebuilds the cache of palette p.
     */
    private static void replacePaletteColor(Sprite sprite, int color, int newColor, int rebuildMask, boolean refresh) {
        int paletteCount = sprite.paletteCount;
        int[][] palettes = sprite.paletteData[0];
        for (int p = 0; p < paletteCount; p++) {
            for (int c = 0; c < palettes[p].length; c++) {
                if ((palettes[p][c] & 0xffffff) == color) {
                    palettes[p][c] = newColor;
                }
            }
            if ((rebuildMask >> p & 1) == 1) {
                sprite.cacheImages(p, 0, -1, -1);
            }
        }
        if (refresh) {
            sprite.refresh();
        }
    }

    /**
     * A quiet call sets selectionChanged and queues no text. Otherwise message 261 is queued.
     */
    public static void showDefaultHudMessage(Actor speaker, boolean playSfx, boolean quiet) {
        if (overlay.animation != getFrameIndex(1)) {
            if (speaker != null) {
                hudMenu = speaker;
            }
            overlay.setAnimation(getFrameIndex(1), -1);
            if (quiet) {
                selectionChanged = quiet;
            } else {
                hudFlags = 261;
                screenChangePending = true;
            }
            if (playSfx) {
                playSound(8);
            }
        }
    }

    /**
     * A null waypoint is ignored. Clearing cameraActor hands the camera over to the waypoint.
     */
    public static void setCameraWaypoint(Waypoint waypoint, int unused) {
        if (waypoint != null) {
            cameraActor = null;
            cameraWaypoint = waypoint;
            cameraMode = 5;
            panelTimer = 3072;
        }
    }

    /**
     * A null text clears the message. messageState is reused when it already has at least 14
     * slots.
     */
    private static void setTextLayout(String text, int layoutType, int wrapWidth, boolean enlargeFont) {
        if (text == null) {
            clearBanner();
        } else {
            if (messageState == null || messageState != null && messageState.length < 14) {
                messageState = null;
                messageState = new int[14];
            }
            messageState[1] = text.length();
            messageState[2] = 0;
            messageState[4] = 100;
            messageState[5] = enlargeFont ? 1 : 0;
            // A width outside 1..10000 is treated as one unwrapped line: the full length is marked
            // as shown at once and layout 5 is forced.
            if (wrapWidth > 0 && wrapWidth <= 10000) {
                messageState[3] = wrapWidth;
            } else {
                messageState[9] = 1;
                messageState[3] = 10000;
                messageState[2] = messageState[1];
                layoutType = 5;
            }
            bannerText = text;
            // Each layout type stores its own set of three values; any unknown type uses the first
            // set.
            switch (layoutType) {
                case 1:
                    messageState[6] = 10;
                    messageState[7] = 310;
                    messageState[8] = 20;
                    break;
                case 2:
                    messageState[6] = 790;
                    messageState[7] = 110;
                    messageState[8] = 24;
                    break;
                case 3:
                    messageState[6] = 790;
                    messageState[7] = 310;
                    messageState[8] = 24;
                    break;
                case 4:
                    messageState[6] = 400;
                    messageState[7] = 180;
                    messageState[8] = 3;
                    break;
                case 5:
                    messageState[6] = 400;
                    messageState[7] = 270;
                    messageState[8] = 33;
                    break;
                default:
                    messageState[6] = 10;
                    messageState[7] = 110;
                    messageState[8] = 20;
                    break;
            }
        }
    }

    /**
     * A null argument keeps the previous pushData, so one notification must have been stored
     * before. The two pn_ keys must hold Integers; they are read outside the try, so a missing or
     * wrong value throws to the caller. Only an infopush of "discount_price" has an effect, which
     * is to refresh shop prices.
     */
    public static void onReceivePushNotification(Hashtable data) {
        boolean trueValue = true;
        if (data != null) {
            pushData = new Hashtable<>();
            pushData = data;
        }
        boolean gotoMultiplayer = ((Integer) pushData.get("pn_goto_multiplayer")).intValue() == 1;
        boolean gameLaunched = ((Integer) pushData.get("pn_launch_game")).intValue() != 1 ? false : trueValue;
        new StringBuffer("OnReceivePushNotification gotoMultiplay ").append(gotoMultiplayer);
        new StringBuffer("OnReceivePushNotification gamelaunched ").append(gameLaunched);
        try {
            String body = (String) pushData.get("body");
            String infoPush = (String) pushData.get("infopush");
            new StringBuffer("dev.k OnReceivePushNotification body ").append(body);
            new StringBuffer("dev.k OnReceivePushNotification infopush ").append(infoPush);
            if ("discount_price".equals(infoPush)) {
                com.solsatra.android2d.shop.ShopManager.refreshPrices();
            }
        } catch (Exception e) {
            new StringBuffer("dev.k OnReceivePushNotification ex ").append(e.toString());
        }
    }

    /**
     * Runs only while fastForward is set. It turns the 800x480 back buffer gray, one band of rows
     * at a time, so pixels need only hold one band. A band has pixels.length / 800 rows, less one
     * unless it is the last. For example, 80000 entries gives bands of 99 rows until 100 or fewer
     * remain. pixels must hold at least 1600 entries, or a band has zero rows and y never moves
     * forward.
     */
    private static final void prepareTransitionFade(javax.microedition.lcdui.Graphics g, int[] pixels) {
        if (fastForward) {
            int rowsPerChunk = pixels.length / 800;
            int done = 0;
            int y = 0;
            while (done == 0) {
                int rows = 480 - y;
                if (rows > rowsPerChunk) {
                    rows = rowsPerChunk - 1;
                } else {
                    done = 1;
                }
                grabPixels(pixels, 0, 800, 0, y + 0, 800, rows);
                int k = rows * 800;
                // Copy the red channel into green and blue
                while (--k >= 0) {
                    int pixel = pixels[k];
                    int red = pixel >> 16 & 0xff & 0xff;
                    pixels[k] = pixel & ~0xffff | red << 8 | red;
                }
                drawScanlines(g, pixels, 0, 800, 0, y + 0, 800, rows, false);
                y += rows;
            }
        }
    }

    /**
     * Writes the length as a short, then each character minus 32 as a short. For example, "AB" is
     * written as 2, 33, 34. The buffer needs offset + 2 + 2 * length bytes.
     */
    private static void writeString(byte[] buffer, int offset, String text) {
        int length = text.length();
        GLLib.writeShort(buffer, offset, (short) length);
        int pos = offset + 2;
        int k = 0;
        while (k < length) {
            GLLib.writeShort(buffer, pos, (short) (text.charAt(k) - 32));
            k++;
            pos += 2;
        }
    }

    public static final void grabPixels(int[] pixels, int offset, int scanLength, int x, int y, int width, int height) {
        GLLib.getRgb(pixels, 0, scanLength, x, y, width, height);
    }

    private static boolean isStateSet(short status) {
        return currentStatus == status;
    }

    private static void setSoftKeys(int right, int left) {
        leftSoftkeyId = left;
        rightSoftkeyId = right;
    }

    /**
     * Actors of kind 1 with a positive stats[14] take values from itemTable in the order they
     * appear. All other kind-1 actors get labelTextId. itemTable needs one entry for each actor
     * that takes a value.
     */
    private static void loadMenuLayout(int chunk, int labelTextId) {
        int k = 0;
        Actor.setLoadMode(1);
        parseScript(resourceBlobs[chunk], 1);
        int itemIndex = 0;
        for (; k < Actor.menuObjectCount; k++) {
            Actor actor = Actor.menuObjects[k];
            if (actor.kind == 1) {
                if (actor.stats[14] > 0) {
                    actor.stats[11] = (short) itemTable[itemIndex];
                    itemIndex++;
                } else {
                    actor.stats[11] = (short) labelTextId;
                }
            }
        }
    }

    private static void resetActorAnim(int index, int unused) {
        if (Actor.menuObjects[index].kind == 1) {
            Actor.menuObjects[index].stats[11] = 429;
        }
    }

    static int getObjectX(int type, int unused) {
        return Actor.templates[type][4];
    }

    static int getObjectY(int type, int unused) {
        return Actor.templates[type][5];
    }

    static int getItemStat(int anim, int index) {
        return sprites[68].getFrameParam(getFrameIndex(anim), index);
    }

    /**
     * Any fade in progress is folded into fadeLevel first, clamped to 0..100. For example, level
     * 20, delta 80, step 5 of 10 gives 60. A new fade starts only if duration is positive and the
     * level is not already at the end that delta moves toward. Otherwise fadeStep is set to -1,
     * which means idle.
     */
    static void startFade(int delta, int duration) {
        // A fadeStep of 0 (just started) or -1 (idle) adds nothing, so it is skipped.
        if (fadeStep > 0) {
            fadeLevel = clamp(fadeLevel + fadeDelta * fadeStep / fadeDuration, 0, 100);
        }
        if (duration > 0 && (fadeLevel != 100 || delta <= 0) && (fadeLevel != 0 || delta >= 0)) {
            fadeDelta = delta;
            fadeDuration = duration;
            fadeStep = 0;
        } else {
            fadeStep = -1;
        }
    }

    public static boolean hasInputFlags(int first, int second) {
        return (inputMask & first) != 0 && (inputMask & second) != 0;
    }

    /**
     * Returns half of value, kept within -limit..limit; limit must not be negative. For example,
     * with limit 10: 30 gives 10, -30 gives -10, and 8 gives 4.
     */
    private static int clampHalf(int value, int limit) {
        int half = value / 2;
        if (half <= limit) {
            if (half < -limit) {
                limit = -limit;
            } else {
                limit = half;
            }
        }
        return limit;
    }

    private static int getStepSign(int value, int unused) {
        return value >= 0 ? 512 : -512;
    }

    /**
     * Takes position units bounded by mapInfo[0] and [1], with 40 per cell, and returns the
     * map entry plus one, so 0 means out of bounds. For example, x 85 and y 45 read column 2, row
     * 1. getTileValueAt takes cell indices bounded by mapInfo[3] and [4] instead.
     */
    public static int getTileValue(int x, int y) {
        int value = 0;
        if (x >= 0 && x < mapInfo[0] && y >= 0 && y < mapInfo[1]) {
            int col = x / 40;
            int row = y / 40;
            value = pathData[col + row * mapInfo[3]] + 1;
        }
        return value;
    }

    public static int getTileValueAt(int col, int row) {
        return col >= 0 && col < mapInfo[3] && row >= 0 && row < mapInfo[4] ? pathData[mapInfo[3] * row + col] + 1 : 0;
    }

    private static void setHudModeAndSide(int value, int id) {
        if (hudSide != id) {
            cursorChanged = true;
            hudMode = value;
            hudSide = id;
        }
    }

    private static void drawHighlight(int spriteId, int palette) {
        if ((GLLib.displayFlags & 8) != 0) {
            sprites[spriteId].setPalette(palette);
            sprites[spriteId].drawString(GLLib.graphics, GLLib.getString(40), 400, 434, 17);
            sprites[spriteId].setPalette(0);
        }
    }

    private static void trackBanEvent(int eventId, int value) {
        new StringBuffer("Add event ban ").append(value);
        com.solsatra.android2d.tracking.Tracker.addEvent(eventId, new String[]{new StringBuffer("INT:").append(String.valueOf(value)).toString()});
    }

    /**
     * Converts the slider position to a percentage, and snaps values within 5 of either end to 0
     * or 100. For example, min 100, range 200 and position 290 give 95, which becomes 100.
     * musicSliderRange must not be zero. setSfxSlider works the same way.
     */
    public static void setMusicSlider(int position, int unused) {
        moveMusicKnob(position);
        if ((musicVolume = (position - musicSliderX) * 100 / musicSliderRange) >= 95) {
            musicVolume = 100;
        } else if (musicVolume <= 5) {
            musicVolume = 0;
        }
        applyMusicVolume(musicVolume);
    }

    public static void setSfxSlider(int position, int unused) {
        moveSfxKnob(position);
        if ((sfxVolume = (position - sfxSliderX) * 100 / sfxSliderRange) >= 95) {
            sfxVolume = 100;
        } else if (sfxVolume <= 5) {
            sfxVolume = 0;
        }
        new StringBuffer("debug  ======================  :::   ").append(sfxVolume);
        applySfxVolume(sfxVolume);
    }

    /** A touch held on the music or effects bar of the sound screen moves that slider to it. */
    private static void dragSlider(int x, int y) {
        if (Math.abs(y - getObjY(8)) < 30) {
            setMusicSlider(clamp(x, musicSliderX, musicSliderX + musicSliderRange), y);
        } else if (Math.abs(y - getObjY(13)) < 30) {
            setSfxSlider(clamp(x, sfxSliderX, sfxSliderX + sfxSliderRange), y);
        }
    }

    private static void trackLevelEvent(int first, int second) {
        if (tracker != null) {
            com.solsatra.android2d.tracking.Tracker.addEvent(51909,
                    new String[]{"INT:0", "N/A", "N/A", "INT:0", "INT:0", new StringBuffer("INT:").append(first).toString(),
                    new StringBuffer("INT:").append(second).toString()});
        }
    }

    /**
     * An out-of-range width is laid out as one unwrapped line, and the current script then reuses
     * its cached content.
     */
    public static void setTextLines(int textId, int width) {
        setTextLayout(GLLib.getString(textId), 4, width, true);
        if ((width <= 0 || width > 10000) && activeScript != null) {
            activeScript.useCachedContent = true;
        }
    }

    /**
     * The camera is snapped to the player, then cameraX and cameraY are set to the target again,
     * so the first frame starts without easing. A fresh start runs two actor updates with 0 before
     * placing the camera; a restart resets the player instead. Scrolling levels get a constant
     * velocity, negative when reversed. Checkpoint counters are cleared only on levels that have
     * checkpoints.
     */
    static void resetLevel(boolean restart) {
        menuFlags |= 1;
        if (hasIntro()) {
            introTimer = 0;
        }
        if (!restart) {
            frameY = 0;
            rowBaseY = 0;
            if (isReversed()) {
                rowBaseY = 3124736;
            } else {
                frameY = 0;
            }
        }
        cameraX = cameraTargetX = focusActor.posX - 102400;
        cameraY = cameraTargetY = focusActor.posY - 61440;
        if (!isStateActive(currentLevel)) {
            updateCamera();
        } else if (isReversed()) {
            cameraVelocity = -768;
        } else {
            cameraVelocity = 768;
        }
        if (restart) {
            updateCamera();
            Actor.player.reset();
        } else {
            Actor.update(0);
            Actor.update(0);
            updateCamera();
        }
        if (!isStateActive(currentLevel)) {
            updateCamera();
        }
        cameraX = cameraTargetX;
        cameraY = cameraTargetY;
        frameX = 0;
        panelCount = 0;
        cameraLocked = false;
        clearInputState();
        Actor.resetLevel();
        levelEventActive = false;
        Actor.clearEffects();
        if ((menuFlags & 4) == 0) {
            clearSelection();
        }
        Hud.reset();
        if (hasCheckpoints(currentLevel)) {
            Actor.setCheckpoint(0);
            tickA = 0;
            tickD = 0;
            tickB = 0;
            Actor.loadCheckpoint(tickA);
            Actor.checkpointReached = false;
            Actor.checkpointTimer = 0;
            tickC = 0;
            Actor.resetCheckpoint();
        }
        Actor.pendingTarget = null;
        Actor.targetLocked = false;
        Actor.bossActive = false;
        Actor.pendingScript = null;
        Actor.pendingDialog = null;
        skipRequested = false;
        levelStarted = false;
        // The level opens with the tile curtain.
        beginPause();
    }

    /**
     * An actor counts when it is alive and does not have flag 0. The method returns false when no
     * actor counts.
     */
    public static boolean hasActiveEnemies(boolean excludeBosses) {
        boolean found = false;
        for (int k = 0; k < Actor.objectCount; k++) {
            Actor actor = Actor.objects[k];
            if (excludeBosses) {
                if (actor.isAlive() && !actor.isBoss() && !actor.hasFlag(0)) {
                    return true;
                }
            } else if (actor.isAlive() && !actor.hasFlag(0)) {
                return true;
            }
        }
        return found;
    }

    /**
     * fastForward stays set until at least 20 loading frames have passed and allowExit is true.
     * The counter is not advanced here.
     */
    public static void updateLoadingState(boolean allowExit) {
        if (loadingFrames >= 20 && allowExit) {
            fastForward = false;
            loadingFrames = 0;
            setMode(15);
        } else {
            fastForward = true;
        }
    }

    public static void showQteResult(boolean success) {
        qteResultTimer = 5;
        if (success) {
            overlay.setAnimation(18, -1);
        } else {
            overlay.setAnimation(19, -1);
        }
    }

    private static Sprite createFrameTable(int id, int palette, boolean keepData, boolean buildCache) {
        return createSprite(id, palette, 0, 0, keepData, buildCache, false, false);
    }

    /**
     * Events from the current speaker are ignored. With bit 0x80 set, the low 7 bits pick an icon
     * animation at index plus 26, so 0x83 gives animation 29. Icon 5 instead shows the default
     * message quietly. Other events are message ids.
     */
    public static void triggerHudEvent(int event, Actor speaker) {
        if (speaker != hudMenu) {
            if ((event & 0x80) != 0) {
                switch (event & 0x7f) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                        {
                            int iconIndex = event & 0x7f;
                            overlayActive = true;
                            overlay.setAnimation(iconIndex + 26, -1);
                            hudMenu = speaker;
                            break;
                        }
                    case 5:
                        showDefaultHudMessage(speaker, false, true);
                        break;
                    default:
                        break;
                }
            } else {
                showHudMessage(event, true, speaker);
            }
        }
    }

    private static void replaceColor(Sprite sprite, int color, int newColor) {
        replacePaletteColor(sprite, color, newColor, 0, false);
    }

    /**
     * If several entries in palette 0 match, the last one is used. That index is zeroed in every
     * palette.
     */
    private static void clearPaletteColor(Sprite sprite, int color, int unused, int mask, boolean refresh) {
        int paletteCount = sprite.paletteCount;
        int colorIndex = -1;
        for (int k = 0; k < sprite.paletteData[0][0].length; k++) {
            if ((sprite.paletteData[0][0][k] & 0xffffff) == color) {
                colorIndex = k;
            }
        }
        if (colorIndex != -1) {
            for (int p = 0; p < paletteCount; p++) {
                sprite.paletteData[0][p][colorIndex] = 0;
                if ((mask >> p & 1) == 1) {
                    sprite.cacheImages(p, 0, -1, -1);
                }
            }
            if (refresh) {
                sprite.refresh();
            }
        }
    }

    private static void drawScanlines(javax.microedition.lcdui.Graphics g, int[] pixels, int offset, int scanLength, int x, int y, int width, int height,
            boolean processAlpha) {
        GLLib.drawRgb(g, pixels, 0, 800, 0, y, 800, height, false);
    }

    private static void setStatus(short status) {
        new StringBuffer(" --- CRM_SetCurrentStatus: set to: ").append(status);
        currentStatus = status;
    }

    public static String getCustomText() {
        return null;
    }

    // Rotates left by rotateShift and XORs with rotateKey
    static int rotateLeft(int value) {
        return (value << rotateShift | value >>> 32 - rotateShift) ^ rotateKey;
    }

    // Inverse of rotateLeft
    static int rotateRight(int value) {
        int unmasked = rotateKey ^ value;
        int high = unmasked >>> rotateShift;
        return unmasked << 32 - rotateShift | high;
    }

    // Decodes the escape sequences of a JSON string literal
    private static String unescapeJson(String s) {
        String result = "";
        int pos = 0;
        int len = s.length();
        while (pos < len) {
            char c = s.charAt(pos);
            if (c != '\\') {
                result = result + c;
            } else {
                // For an escape letter not listed below, the backslash is dropped and the letter
                // is copied on the next pass, so "\x" becomes "x".
                char next = s.charAt(pos + 1);
                if (next == '"') {
                    result = result + '"';
                    pos++;
                } else if (next == '\\') {
                    result = result + '\\';
                    pos++;
                } else if (next == '/') {
                    result = result + '/';
                    pos++;
                } else if (next == 'b') {
                    result = result + '\b';
                    pos++;
                } else if (next == 'f') {
                    result = result + '\f';
                    pos++;
                } else if (next == 'n') {
                    result = result + '\n';
                    pos++;
                } else if (next == 'r') {
                    result = result + '\r';
                    pos++;
                } else if (next == 't') {
                    result = result + '\t';
                    pos++;
                } else if (next == 'u') {
                    char hex = (char) Long.parseLong(s.substring(pos + 2, pos + 6), 16);
                    result = result + hex;
                    pos += 5;
                }
            }
            pos++;
        }
        return result;
    }

    private static boolean showBannerAd(String sceneName) {
        boolean result = false;
        if (isAdsEnabled()) {
            if (0L > 0L && System.currentTimeMillis() < bannerStartTime * 1000L) {
                return result;
            }

            if (!canShowInterstitialAd(sceneName) && !canShowVideoAd(sceneName)) {
                bannerShown = false;
            } else {
                StringBuffer sbName = new StringBuffer("--- showGLAdsBanner->CRM_TriggerPointCut: location(");
                sbName.append(sceneName);
                sbName.append(") ---");
                sbName.toString();

                JsonObject jsonParams = new JsonObject();
                try {
                    jsonParams.put("section", sceneName);
                } catch (Exception e) {
                    StringBuffer sbErr = new StringBuffer("showGLAdsBanner Error: exception: ");
                    sbErr.append(e.toString());
                }

                StringBuffer sbJson = new StringBuffer("--- showGLAdsBanner: jsonParameter: ");
                sbJson.append(jsonParams.toString());
                sbJson.toString();

                StringBuffer sbResult = new StringBuffer("--- showGLAdsBanner: result: ");
                // The status code only chooses the label appended to sbResult and has no effect on
                // the result.
                int statusCode = AdManager.getInstance().triggerPointcut("enter_section", jsonParams);
                switch (statusCode) {
                    case -5000:
                        sbResult.append("COULD_NOT_RETRIEVE_SERVER_TIME_STAMP = -5000");
                        break;
                    case -126:
                        sbResult.append("SESHAT_QUOTA_EXCEDED = -126");
                        break;
                    case -125:
                        sbResult.append("SAVING_DISABLED = -125");
                        break;
                    case -123:
                        sbResult.append("CC_MESSAGE_FORMAT_NOT_SUPPORTED = -123");
                        break;
                    case -122:
                        sbResult.append("WRONG_CC_MESSAGE_FORMAT = -122");
                        break;
                    case -49:
                        sbResult.append("CANNOT_PERFORM_ACTION = -49");
                        break;
                    case -48:
                        sbResult.append("POINTCUTS_SECTION_MISSING = -48");
                        break;
                    case -47:
                        sbResult.append("NOT_INITIALIZED = -47");
                        break;
                    case -46:
                        sbResult.append("POINTCUT_ACTION_TRIGGERED = -46");
                        break;
                    case -45:
                        sbResult.append("FAILED_TO_INIT_OFFLINE_ITEMS_LIB = -45");
                        break;
                    case -44:
                        sbResult.append("FAILED_TO_INIT_CRM_MANAGER = -44");
                        break;
                    case -43:
                        sbResult.append("FAILED_TO_INIT_IAP_LIB = -43");
                        break;
                    case -42:
                        sbResult.append("CRM_INIT_ERRORS = -42");
                        break;
                    case -41:
                        sbResult.append("INVALID_POINTCUT_PARAMETERS = -41");
                        break;
                    case -40:
                        sbResult.append("POINTCUT_DEFINITION_NOT_FOUND = -40");
                        break;
                    case -39:
                        sbResult.append("POPUP_NOT_AVAILABLE = -39");
                        break;
                    case -38:
                        sbResult.append("ACTION_NOT_AVAILABLE = -38");
                        break;
                    case -37:
                        sbResult.append("CONDITIONS_NOT_MET = -37");
                        break;
                    case -36:
                        sbResult.append("FATIGUE_GROUPS_NOT_READY = -36");
                        break;
                    case -35:
                        sbResult.append("COOLDOWN_NOT_READY = -35");
                        break;
                    case -34:
                        sbResult.append("INVALID_JSON_DATA = -34");
                        break;
                    case -33:
                        sbResult.append("DESERIALIZATION_ERROR = -33");
                        break;
                    case -32:
                        sbResult.append("SERIALIZATION_ERROR = -32");
                        break;
                    case -31:
                        sbResult.append("FAILED_TO_SET_PROFILE_FIELD = -31");
                        break;
                    case -30:
                        sbResult.append("PROFILE_IS_EMPTY = -30");
                        break;
                    case -29:
                        sbResult.append("NEW_PROFILE_FIELD_IS_EMPTY = -29");
                        break;
                    case -28:
                        sbResult.append("PROFILE_NOT_INITIALIZED = -28");
                        break;
                    case -27:
                        sbResult.append("PROFILE_FIELD_NOT_FOUND = -27");
                        break;
                    case -24:
                        sbResult.append("FAILED_TO_PARSE_JSON\t= -24");
                        break;
                    case -21:
                        sbResult.append("FEDERATION_NOT_INITIALIZED = -21");
                        break;
                    case -18:
                        sbResult.append("DATA_LOADING_INCOMPLETE = -18");
                        break;
                    case -16:
                        sbResult.append("COULD_NOT_ACCESS_FILE\t= -16");
                        break;
                    case -13:
                        sbResult.append("RETRIEVED_INVALID_TABLE_OF_CONTENTS = -13");
                        break;
                    case -12:
                        sbResult.append("FAILED_TO_DECODE_DATA\t= -12");
                        break;
                    case -11:
                        sbResult.append("FAILED_TO_ENCODE_DATA\t= -11");
                        break;
                    case -10:
                        sbResult.append("CRC_CHECK_FAILED = -10");
                        break;
                    case -9:
                        sbResult.append("FAILED_TO_COMPRESS_DATA = -9");
                        break;
                    case -8:
                        sbResult.append("FAILED_TO_ENCRYPT_DATA = -8");
                        break;
                    case -7:
                        sbResult.append("FAILED_TO_DECOMPRESS_DATA\t= -7");
                        break;
                    case -6:
                        sbResult.append("FAILED_TO_DECRYPT_DATA = -6");
                        break;
                    case -1:
                        sbResult.append("OPERATION_FAIL = -1");
                        break;
                    case 0:
                        sbResult.append("OPERATION_SUCCESSFULL = 0");
                        break;
                    case 200:
                        sbResult.append("URLREQUEST_ENDED_SUCCESFULLY = 200");
                        break;
                    case 201:
                        sbResult.append("ENTITY_CREATED = 201");
                        break;
                    case 302:
                        sbResult.append("URL_REDIRECT = 302");
                        break;
                    case 304:
                        sbResult.append("RESOURCE_NOT_MODIFIED\t= 304");
                        break;
                    case 400:
                        sbResult.append("BAD_REQUEST = 400");
                        break;
                    case 401:
                        sbResult.append("REQUEST_UNAUTHORIZED = 401");
                        break;
                    case 403:
                        sbResult.append("REQUEST_FORBIDDEN = 403");
                        break;
                    case 404:
                        sbResult.append("RESOURCE_NOT_FOUND = 404");
                        break;
                    case 408:
                        sbResult.append("REQUEST_TIMEOUT = 408");
                        break;
                    case 409:
                        sbResult.append("RESOURCE_CONFLICT = 409");
                        break;
                    case 412:
                        sbResult.append("ETAG_DOESNT_MATCH = 412");
                        break;
                    case 413:
                        sbResult.append("ETAG_NOT_FOUND = 413");
                        break;
                    case 500:
                        sbResult.append("SERVER_INTERNAL_ERROR = 500");
                        break;
                    case 503:
                        sbResult.append("SERVER_UNAVAILABLE = 503");
                        break;
                    case 606:
                        sbResult.append("SERVICE_REQUEST_CANCELED = 606");
                        break;
                    default:
                        sbResult.append("? = ");
                        sbResult.append(statusCode);
                        break;
                }
                sbResult.toString();
                // Set to true once the pointcut is triggered, whatever status code came back.
                bannerShown = true;
            }
        }

        // When ads are disabled, bannerShown keeps its value from the previous call and that value
        // is returned.
        result = bannerShown;
        return result;
    }

    public static void setCameraActor(Actor actor, int param) {
        // A null actor leaves the panel state and timer unchanged.
        if (actor != null) {
            cameraActor = actor;
            cameraMode = 5;
            panelTimer = 3072;
        }
    }

    private static int[] getFrameValues(int spriteIndex, int modId, int action, boolean grayscale) {
        int[] values = new int[4];
        sprites[spriteIndex].readFrame(modId, 0, action, values, 0, grayscale);
        return values;
    }

    static int readPackedValue(int x, int y, int stageLevel, boolean recordTiming) {
        int[] values = getFrameValues(14, 4, 1, true);
        // Only the first of the four values read is returned.
        return values[0];
    }

    static int getElapsedTime(int time, boolean recordTiming) {
        // Both times pass through the same conversion before subtraction, so the result is in
        // converted units.
        return GLLib.fromFixed(time) - GLLib.fromFixed(cameraX);
    }

    private void applyRewardJson(int result, String value) {
        try {
            if (result == FederationCodes.RESULT_ARRAY) {
                // A null value and the empty array "[]" both leave the totals untouched.
                if (!"[]".equals(value) && value != null) {
                    JsonObject jsonObj = new JsonObject(value);
                    JsonObject[] arr = jsonObj.getArray("json");
                    // After each entry, the amount in pendingValue is added to the total named by
                    // currencyType. Any other currency adds nothing.
                    for (int i = 0; i < arr.length; i++) {
                        applyRewardEntry(arr[i]);
                        if ("cash".equals(currencyType)) {
                            cashCount = cashCount + pendingValue;
                        } else if ("coin".equals(currencyType)) {
                            coinCount = coinCount + pendingValue;
                        }
                    }
                }
            } else if (result == FederationCodes.RESULT_OBJECT && value != null) {
                applyRewardEntry(new JsonObject(value));
                if ("cash".equals(currencyType)) {
                    cashCount = cashCount + pendingValue;
                } else if ("coin".equals(currencyType)) {
                    coinCount = coinCount + pendingValue;
                }
            }
        } catch (Exception ex) {
        }
    }

    private static boolean canShowInterstitialAd(String sceneName) {
        boolean result = false;
        // Returns false unless Services is enabled and ads are supported.
        if (Services.isEnabled() && hasAdsSupport()) {
            result = checkAdsAvailableOnCrm(sceneName, 18);
            StringBuffer sbDebug = new StringBuffer("--- showGLAdsInterstitial: s_hasTnB_AdsInterstitial: ");
            sbDebug.append(result);
            sbDebug.toString();
        }
        return result;
    }

    private static boolean canShowVideoAd(String sceneName) {
        boolean result = false;
        if (Services.isEnabled() && hasAdsSupport()) {
            result = checkAdsAvailableOnCrm(sceneName, 19);
            StringBuffer sbDebug = new StringBuffer("--- showGLAdsVideo: s_hasTnB_AdsVideo: ");
            sbDebug.append(result);
            sbDebug.toString();
        }
        return result;
    }

    static boolean isStateFinished(int stateId) {
        // Stage icon value 3 counts as finished and value 1 as active.
        return stageIcon[stateId] == 3;
    }

    private static boolean isStateActive(int stateId) {
        return stageIcon[stateId] == 1;
    }

    static final int getMappedValue(int idx) {
        // Ids are offset by 100, so id 100 reads element 0.
        return mappedValues[idx - 100];
    }

    private static int keyToFlag(int keyCode) {
        switch (keyCode) {
            // Each key maps to one bit. Digits '0' to '9' (48 to 57) map to bits 0 to 9, codes -1
            // to -8 to bits 10 to 17, '*' to bit 18, '#' to bit 19, and 1009 and 1010 to bits 20
            // and 21.
            case -8:
                return 131072;
            case -7:
                return 65536;
            case -6:
                return 32768;
            case -5:
                return 16384;
            case -4:
                return 8192;
            case -3:
                return 4096;
            case -2:
                return 2048;
            case -1:
                return 1024;
            case 35:
                return 524288;
            case 42:
                return 262144;
            case 48:
                return 1;
            case 49:
                return 2;
            case 50:
                return 4;
            case 51:
                return 8;
            case 52:
                return 16;
            case 53:
                return 32;
            case 54:
                return 64;
            case 55:
                return 128;
            case 56:
                return 256;
            case 57:
                return 512;
            case 1009:
                return 1048576;
            case 1010:
                return 2097152;
        }
        // Unmapped key codes give 0, so they match no flag test.
        return 0;
    }

    public static boolean isSecondaryFlagSet(int flag) {
        return (inputMask & flag) != 0;
    }

    public static boolean isPrimaryFlagSet(int flag) {
        return (keysHeld & flag) != 0;
    }

    public static boolean isFlagGroupSet(int flag) {
        return (keysHeld & flag) != 0 || (inputMask & flag) != 0;
    }

    public static boolean isTertiaryFlagSet(int flag) {
        return (keysReleased & flag) != 0;
    }

    public static boolean isLockedFlagSet(int flag) {
        // True only while the same key set has been held since the previous frame, for fewer than
        // 5 frames.
        return (keysHeld & flag) != 0
                && keysHeld == keysDownPrev
                && keyDownFrames < 5;
    }

    public static int toViewX(int camX) {
        // Positions carry 8 fractional bits. For example, 2560 becomes pixel 10 before the offset
        // is subtracted. The arithmetic shift rounds negative values down, so -1 becomes -1.
        return (camX >> 8) - DeviceConfig.getOffsetX(0);
    }

    public static int toViewY(int y) {
        return (y >> 8) - DeviceConfig.getOffsetY(0);
    }

    private static boolean isSpecialId(int id) {
        switch (id) {
            case 1:
            case 3:
            case 7:
            case 15:
            case 30:
            case 65:
            case 0:
            case 14:
            case 69:
            case 27:
                return true;
        }
        return false;
    }

    private static boolean isHidden(int idx) {
        // A zero in byte 3 of the id's four-byte record marks the sound as hidden, and playSound
        // then ignores it.
        return flagBytes[(idx << 2) + 3] == 0;
    }

    private static boolean isLoopingTrack(int mode) {
        switch (mode) {
            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                return true;
        }
        return false;
    }

    public static void setMode(int mode) {
        currentMode = mode;
        // Besides deactivating type 17 actors, mode 16 clears the selection and sets the refresh
        // flag.
        if (mode == 16) {
            // Mode 16 deactivates every actor of type 17
            for (int i = 0; i < Actor.objectCount; i++) {
                if (Actor.objects[i].kind == 17) {
                    Actor.objects[i].deactivate();
                }
            }
            Actor.selected = null;
            GLLib.refreshFlag = 1;
        }
        // The flag is raised on every call, even when the mode does not change.
        modeChanged = true;
    }

    public static void stopChannel(int idx) {
        boolean dropQueued = false;
        // Only channel 0 also drops the queued music.
        if (idx == 0) {
            dropQueued = true;
        }
        stopChannel(idx, dropQueued);
    }

    public static void stopSound(int soundId) {
        // All four channels are scanned, and every open channel playing this id is closed. Errors
        // on close are ignored so the scan continues.
        for (int i = 0; i < 4; i++) {
            if (DeviceConfig.getCurrentSound(i) == soundId) {
                try {
                    if (DeviceConfig.isOpen(i)) {
                        DeviceConfig.stop(i);
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static void playSound(int id) {
        if (!sfxEnabled || isHidden(id)) {
            return;
        }
        // indexTable holds one entry per id starting at 16, so ids below 16 fall outside it.
        int idx = id - 16;
        // Each id has its own frame gate, so the same sound cannot restart within 6 frames of its
        // last request.
        if (GLLib.frameCounter < indexTable[idx]) {
            return;
        }
        // flagBytes holds four bytes per id. Byte 0 is the pan passed to the engine, and byte 3 is
        // tested by isHidden.
        byte pan = flagBytes[id << 2];
        if (!GLLib.soundSuspended) {
            // Ids 36 and 34 always go to channel 3. Ids 27 and 26 are skipped while a channel of
            // the same type is still open.
            if (id == 36 || id == 34) {
                DeviceConfig.play(3, id, 1, sfxVolume, pan);
                DeviceConfig.update();
            } else if (id == 27 || id == 26) {
                if (!isChannelBusy(id)) {
                    DeviceConfig.play(id, 1, id == 0 ? musicVolume : sfxVolume, pan);
                    DeviceConfig.update();
                }
            } else {
                DeviceConfig.play(id, 1, id == 0 ? musicVolume : sfxVolume, pan);
                DeviceConfig.update();
            }
        }
        // The gate is set even while sound is suspended, so a suppressed request still blocks that
        // id for the next 6 frames.
        indexTable[idx] = GLLib.frameCounter + 6;
    }

    private static boolean isChannelBusy(int id) {
        // Id 28 never reports busy. For each of channels 0 to 2 holding type 19 or 43, it updates
        // the engine and sleeps 10 ms on the calling thread.
        boolean stopFirst = id == 28;
        boolean found = false;
        if (id == 16) {
            return found;
        }
        // Only channels 0 to 2 are checked, so a sound on channel 3 never makes an id count as
        // busy.
        for (int ch = 0; ch < 3; ch++) {
            int type = DeviceConfig.getCurrentSound(ch);
            if (stopFirst && (type == 19 || type == 43)) {
                DeviceConfig.update();
                try {
                    Thread.sleep(10L);
                } catch (Exception ignored) {
                }
                continue;
            }
            if (type == id && !stopFirst) {
                try {
                    if (DeviceConfig.isOpen(ch)) {
                        return true;
                    }
                } catch (Exception ignored) {
                }
            }
        }
        return found;
    }

    static boolean isChannelActive(int channel) {
        boolean result = false;
        try {
            result = DeviceConfig.isOpen(channel);
        } catch (Exception ignored) {
        }
        return result;
    }

    private static void triggerVibration(int duration) {
        // Vibration happens only while vibrationEnabled is set.
        if (!vibrationEnabled) {
            return;
        }
        try {
            // At most one vibration starts per 200 units of frameTime. The next allowed time moves
            // only when a vibration is started.
            if (GLLib.nextVibrationTime < GLLib.frameTime) {
                javax.microedition.lcdui.m.hu(duration);
                GLLib.nextVibrationTime = GLLib.frameTime + 200L;
            }
        } catch (Exception ignored) {
        }
    }

    public static void setCooldown(int value) {
        cooldownTimer = 5;
    }

    public static void setBorderFlashFrames(int value) {
        borderFlashFrames = value;
    }

    // Flashes a border around the screen while borderFlashFrames counts down
    private static void drawBorderFlash(int color) {
        // Runs only while borderFlashFrames is positive and uses up one count per call.
        if (borderFlashFrames <= 0) {
            return;
        }
        borderFlashFrames--;
        // fadeAlpha steps down 10 per frame and jumps back to 60 when it reaches 0 or less, giving
        // the cycle 60, 50, 40, 30, 20, 10.
        fadeAlpha -= 10;
        if (fadeAlpha <= 0) {
            fadeAlpha = 60;
        }
        // On a stage with state 1, the two images are drawn in place of the tinted strips.
        if (isStateActive(currentLevel)) {
            if (bgLayerA != null && bgLayerB != null) {
                drawImage(GLLib.graphics, bgLayerA, 0, 0, 0);
                drawImage(GLLib.graphics, bgLayerA, 795, 0, 0);
                drawImage(GLLib.graphics, bgLayerB, 5, 0, 0);
                drawImage(GLLib.graphics, bgLayerB, 5, 475, 0);
            }
        } else {
            // fadeAlpha is a percentage scaled to 0..255 and placed in the top byte. For example,
            // 50 gives 127, which is 0x7F000000. The color argument should therefore carry no bits
            // of its own in the top byte.
            int alpha = (fadeAlpha * 255 / 100) << 24;
            int overlayColor = alpha | color;
            GLLib.setArgbColor(overlayColor);
            // Four 5-pixel strips frame an 800 by 480 area. The top and bottom strips cover x 5 to
            // 795, and the side strips cover the full height.
            GLLib.fillRect(GLLib.graphics, 5, 0, 790, 5);
            GLLib.fillRect(GLLib.graphics, 5, 475, 790, 5);
            GLLib.fillRect(GLLib.graphics, 0, 0, 5, 480);
            GLLib.fillRect(GLLib.graphics, 795, 0, 5, 480);
        }
    }

    static void drawThickLine(javax.microedition.lcdui.Graphics g, int thickness, int x1, int y1, int x2, int y2, int color) {
        int dx = Math.abs(x2 - x1);
        int dy = Math.abs(y2 - y1);
        int half = thickness >> 1;
        g.setColor(color);
        // Lines are drawn at offsets from -half up to half - 1. For example, thickness 4 gives
        // offsets -2, -1, 0 and 1. A thickness below 2 draws nothing.
        for (int i = -half; i < half; i++) {
            // Shallow lines are offset vertically and steep lines horizontally, so the thickness
            // runs across the line.
            if (dx > dy) {
                GLLib.drawLine(g, x1, y1 + i, x2, y2 + i);
            } else {
                GLLib.drawLine(g, x1 + i, y1, x2 + i, y2);
            }
        }
    }

    static int getFrameWidth(int id) {
        // Bounds are read as x, y, width, height, so index 2 is the width and index 3 the height.
        return getActorFrameRect(id)[2];
    }

    static int getFrameHeight(int id) {
        return getActorFrameRect(id)[3];
    }

    public static void setCameraMode(int state) {
        // Setting the current state again does nothing.
        if (cameraMode == state) {
            return;
        }
        cameraMode = state;
    }

   // event: 0 enters the screen, 1 updates it, 2 paints it, 3 leaves it.
   private void handleState(int event) {
      // Events 4 and 5 also reach this method beyond the four listed above. A queued track is
      // replayed at most once every 4 frames: with frameCount 100 the next try is after frame 104.
      if(event == 1 && resumeMusic != -1 && frameCounter > musicRetryFrame) {
         musicRetryFrame = frameCounter + 4;
         // The replay is skipped on screens 7, 15, 16 and 28, on screen 6 unless it was entered
         // from 5, and whenever the previous screen was 15. The track stays queued in those cases.
         if(currentScreen != 7 && (currentScreen != 6 || previousScreen == 5) && currentScreen != 15 && currentScreen != 16 && previousScreen != 15 && currentScreen != 28) {
            playMusic(resumeMusic, false);
         }

         // The track is dropped only when it does not loop or the previous screen is 7, 15 or
         // 16. Otherwise it stays set and is replayed again on a later frame.
         if(!isLoopingTrack(resumeMusic) || previousScreen == 7 || previousScreen == 15 || previousScreen == 16) {
            resumeMusic = -1;
         }
      }

      // Any exception from a screen branch is swallowed here. The rest of that event's steps are
      // then not run; only the debug log tells of it.
      try {
         switch(currentScreen) {
         case 0:
            if(event == 0) {
               GLLib.textEncoding = "UTF-8";
               sprites = new Sprite[70];
               // Screen 0 event 0 runs once at start-up. It builds the shared buffers and reads
               // the app properties and saved preferences every later screen relies on.
               initFlags(null);
               dataBuffer = new byte[58];
               sfxEnabled = false;
               vibrationEnabled = false;
               gameBehindMenu = false;

               String bloodSetting;
               // A missing HAS-BLOOD property leaves bloodEnabled unchanged. Any value other than
               // "1" turns it off. The flag chooses between frame tables 3 and 6 on loading screen
               // 1.
               if((bloodSetting = midlet.getAppProperty("HAS-BLOOD")) != null) {
                  bloodEnabled = bloodSetting.equals("1");
               }

               launchCounters = new int[1];
               (launchLimits = new int[1])[0] = 13;
               launchCounters[0] = 0;

               GameSettings.loadStorage();
               // This runs after SaveManager.load(), so any language loaded there is overridden.
               // The language code at 247 always comes from index 0.
               languageIndex = 0;
               (new StringBuffer("GLOT3 : **************************** IsOnlineEnabled = ")).append(
                     FederationSettings.isOnlineEnabled()).toString();
               if(FederationSettings.isOnlineEnabled()) {
                  productId = midlet.getAppProperty("GAME-PRODUCT-ID");
                  ggiId = midlet.getAppProperty("GAME-GGI");
                  // MIDlet-Version is used only when present and non-empty. Otherwise GAME-VERSION
                  // is used, and that may also be null.
                  gameVersion = getProperty("MIDlet-Version") != null && !getProperty("MIDlet-Version").equals("")?getProperty("MIDlet-Version"):getProperty("GAME-VERSION");
                  platform = getProperty("GAME-PLATFORM");
                  shop = getProperty("GAME-SHOP");
                  FederationSettings.setProductId(productId);
                  FederationSettings.setGgi(ggiId);
                  FederationSettings.setGameVersion(gameVersion);
                  FederationSettings.setPlatform(platform);
                  FederationSettings.setShop(shop);
                  // genAnonymousCredential() has to run first: the next two lines copy clientToken
                  // and clientKey, which it is expected to fill.
                  genAnonymousCredential();
                  clientName = clientToken;
                  clientSecret = clientKey;
                  userName = "anonymous";
                  FederationSettings.setClientName(clientName);
                  // The wrapper's purchase requests log in with the same anonymous account.
                  DemoState.anonymousId = clientName;
                  FederationSettings.setClientSecret(clientSecret);
                  FederationSettings.setUserName(userName);
                  (new StringBuffer("GLOT3 : **************************** ")).append(
                        FederationSettings.getStatusInfo()).toString();
                  (new StringBuffer("GLOT3 : **************************** name: ")).append(
                        userName).append(":").append(clientName).toString();
                  // Falls back through vendor-specific IMEI properties, then the MAC address.
                  String deviceId = midlet.getAppProperty("DeviceID");
                  // Sources are tried in order and the first non-null one wins. Only the last
                  // source, the MAC app property, is checked for the all-zero address, which then
                  // counts as no id.
                  if(deviceId == null) {
                     deviceId = midlet.getAppProperty("IMEI");
                     if(deviceId == null) {
                        deviceId = System.getProperty("phone.imei");
                        if(deviceId == null) {
                           deviceId = System.getProperty("com.nokia.imei");
                           if(deviceId == null) {
                              deviceId = System.getProperty("com.nokia.mid.imei");
                              if(deviceId == null) {
                                 deviceId = System.getProperty("com.sonyericsson.imei");
                                 if(deviceId == null) {
                                    deviceId = System.getProperty("IMEI");
                                    if(deviceId == null) {
                                       deviceId = System.getProperty("com.motorola.IMEI");
                                       if(deviceId == null) {
                                          deviceId = System.getProperty("com.siemens.IMEI");
                                          if(deviceId == null) {
                                             deviceId = System.getProperty("com.lge.imei");
                                             if(deviceId == null) {
                                                deviceId = System.getProperty("MAC");
                                                if(deviceId == null) {
                                                   deviceId = midlet.getAppProperty("MAC");
                                                   if(deviceId == null || deviceId.compareTo("00:00:00:00:00:00") == 0) {
                                                      deviceId = null;
                                                   }
                                                }
                                             }
                                          }
                                       }
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }

                  // With no id from any source, setDeviceId is not called at all.
                  if(deviceId != null) {
                     FederationSettings.setDeviceId(deviceId, true);
                  }

                  debugLog("GLOT3 : **************************** Federation: Federation Called");
                  // Federation is called on the context provider before FederationSettings initialises it.
                  // The calls keep this order.
                  AppContextProvider.callFederation();
                  FederationSettings.initFederation();
               }

               // Preferences are fetched once and kept across later entries to screen 0.
               if(prefs == null) {
                  prefs = AppContextProvider.getActivity().getPreferences(0);
               }

               // Launch counter: the stored value is read, incremented and written back, so a
               // first launch with nothing stored saves 1.
               launchCount = getIntPreference(launchCountKey, 0);
               debugLog((new StringBuffer("alex.k LaunchRemaning ")).append(launchCount).toString());
               ++launchCount;
               savePrefInt(launchCountKey, launchCount);
               debugLog("GLOT3 : **************************** GLOT init");
               // The client is created only once per process. A re-entry to screen 0 keeps the
               // existing one. A missing GAME-IGP-CODE is passed through as null.
               if(igpClient == null) {
                  String anonName = getPlatformFieldB();
                  debugLog((new StringBuffer("GLOT3 : **************************** clientID = ")).append(getPlatformFieldA()).toString());
                  debugLog((new StringBuffer("GLOT3 : **************************** Federation.CreateAnonymousName() = ")).append(anonName).toString());
                  String igpCode_1 = GloftMC4M.instance.getAppProperty("GAME-IGP-CODE");
                  igpClient = IgpClient.create(getPlatformFieldA(), igpCode_1, (new StringBuffer("anonymous:")).append(anonName).toString(), android.support.a.a.b.bF());
                  debugLog((new StringBuffer("GLOT3 : **************************** igp_code = ")).append(igpCode_1).toString());
               }

               debugLog("Launch Done : **************************** State_Init->getCreateAnonymousNameFederation() ");
               Tracker.setUserName(getPlatformFieldB());
               Tracker.init();
               debugLog("= AutoUpdate: InitVersionUpdateStatus()");
               debugLog((new StringBuffer("= AutoUpdate: m_bWasGameUpdateDialog: ")).append(resumePending).toString());
               // Once an update dialog has been queued (resumePending is set when screen 4 exits),
               // re-entering here neither resets updateStatus nor sets the update URL again.
               if(!resumePending) {
                  updateStatus = 0;
                  debugLog((new StringBuffer("= AutoUpdate: m_nUpdateVersionStatus: ")).append(updateStatus).toString());
                  String updateLink = GloftMC4M.instance.getAppProperty("URL-UPDATE");
                  debugLog((new StringBuffer("= AutoUpdate: link: ")).append(updateLink).toString());
                  AutoUpdate.setUpdateUrl(updateLink);
               }

               String langCode = getLanguageCode(languageIndex);
               AutoUpdate.setLanguage(langCode);
               Tracker.setLanguage(langCode);
               AppContextProvider.setLanguage(langCode);
               // Ban data from preferences. The defaults are 0, 0 and the empty string when
               // nothing is stored.
               banPending = getIntPreference(banKey, 0);
               banState = getIntPreference(banMessage, 0);
               banAssetName = getPref(banTitle, "");
               debugLog((new StringBuffer("alex.k banuser m_disablePermission ")).append(banPending).toString());
               debugLog((new StringBuffer("alex.k banuser s_bBannedRightBefore ")).append(banPending).toString());
               debugLog((new StringBuffer("alex.k banuser s_messageBaned ")).append(banPending).toString());
               String deviceName = AppContextProvider.getDeviceName();
               (new StringBuffer("deviceName = ")).append(deviceName);
               // Size telemetry is skipped when the device name is "Unknown". This line throws if
               // getDeviceName() returns null, and the catch at the end drops the rest of this
               // event.
               if(!deviceName.equals("Unknown")) {
                  ApkInspector dexInfo = ApkInspector.getInstance();
                  long dexSize = dexInfo.getEntrySize("classes.dex");
                  long dataSize = dexInfo.getApkSize();
                  long gxValue = AppContextProvider.getAvailableMemory();
                  // Layout is "0|0|dex size|APK size|available memory". For example, sizes 3000000
                  // and 25000000 with 512 memory give "0|0|3000000|25000000|512".
                  String statusInfo = (new StringBuffer(String.valueOf(0L))).append("|0").append("|").append(dexSize).append("|").append(dataSize).append("|").append(gxValue).toString();
                  if(igpClient != null) {
                     IgpClient.sendEvent(igpAppId, new String[]{statusInfo});
                  }
               }
            }

            if(event == 1) {
               try {
                  // While this property is "true", screen 0 does nothing on every update and stays
                  // here. If the property is missing, compareTo throws, the exception is ignored,
                  // and start-up continues.
                  if(midlet.getAppProperty("popup-permission-active").compareTo("true") == 0) {
                     break;
                  }
               } catch (Exception e) {
               }

               keepAwake();
               boolean adsAvailable = isAdsAvailable();
               IgpLauncher.forwardLog(OnlineService.getUserId());
               int flagValue = 0;
               // UI type 0 is passed to launchIgp as true, every other type as false.
               if(DemoManager.getDemoState() == 0) {
                  flagValue = 1;
               }

               IgpLauncher.launchIgp(mapIndex(languageIndex), false, true, adsAvailable, flagValue != 0);
               // Screen 0 updates only once: after launching it moves straight to mode 1.
               setMode(1);
            }

            if(event == 2) {
               GLLib.graphics.setColor(0);
               GLLib.setClip(0, 0, 800, 480);
               GLLib.fillRect(0, 0, 800, 480);
            }

            // Events 4 and 5 clear and set gameBehindMenu. Screen 6 reads it to decide whether to draw
            // the background image under its menu.
            if(event == 4) {
               gameBehindMenu = false;
            }

            if(event == 5) {
               gameBehindMenu = true;
            }
            break;
         case 1:
            if(event == 0) {
               // Loading screen. Event 0 loads only the splash frame table. The rest of the assets
               // are loaded a stage per update frame below.
               IgpLauncher.resetIgpState(false);
               Sprite.setCacheMode(1);
               Sprite.setCacheRange(0, 200);
               initFlagsTableB();
               initFlagsTableA();
               initFlagsTableC();
               openPack("/4");
               sprites[2] = createFrameTable(2, 1, true, true);
               scrollTop = 0;
               needsRedraw = true;
               if(blink) {
                  GameSettings.soundFlag = 1;
                  GameSettings.musicFlag = 1;
                  GameSettings.saveSettingsA(true);
               }

               prepareLoading();
            }

            if(event == 1) {
               // scrollTop is a stage counter here, not a scroll position. Stages 1, 2 and from 8
               // on load nothing, and stages 3 to 7 each do one step.
               ++scrollTop;
               switch(scrollTop) {
               case 3:
                  // Languages 15 and 16 use frame table 1 for sprites[0]. Stage 4 then reuses the
                  // same sprite for sprites[1] instead of creating a second one.
                  if(languageIndex == 15 || languageIndex == 16) {
                     sprites[0] = createFrameTable(1, 1, false, false);
                     break;
                  }

                  sprites[0] = createFrameTable(0, 1, false, false);
                  break;
               case 4:
                  if(languageIndex == 15 || languageIndex == 16) {
                     sprites[1] = sprites[0];
                  } else {
                     sprites[1] = createFrameTable(1, 1, false, false);
                  }

                  backgroundSprite = createFrameTable(1, 1, false, false);
                  break;
               case 5:
                  loadSprite(15);
                  closePack();
                  GLLib.bufferOffsetX = 0;
                  GLLib.bufferOffsetY = 0;
                  GLLib.bufferScrollX = 0;
                  GLLib.bufferScrollY = 0;
                  GLLib.bufferWidth = getScreenWidth();
                  GLLib.bufferHeight = getScreenHeight();
                  // Of the 18 layer slots only 0, 1, 6, 13 and 16 are allocated here. The rest
                  // stay null.
                  GLLib.layerData = new int[18][];
                  GLLib.layerData[0] = new int[5];
                  resetLayer(0);
                  GLLib.layerData[1] = new int[6];
                  resetLayer(1);
                  GLLib.layerData[13] = new int[7];
                  resetLayer(13);
                  GLLib.layerData[16] = new int[3];
                  resetLayer(16);
                  GLLib.layerData[6] = new int[1];
                  resetLayer(6);
                  GLLib.bufferImage = Image.createImage(GLLib.bufferWidth, GLLib.bufferHeight);
                  GLLib.bufferGraphics = GLLib.bufferImage.getGraphics();
                  GLLib.bufferState = 0;
                  GLLib.bufferReady = true;
                  openPack("/6");
                  clearCachedBlocks();
                  ensureData(0);
                  closePack();
                  break;
               case 6:
                  openPack("/2");
                  // Stage 6 needs sprites[0], sprites[1] and backgroundSprite, which are created
                  // in stages 3 and 4, so the stage order cannot be changed.
                  short[] charMap = (short[])GLLib.readPackObject(0);
                  closePack();
                  sprites[1].setCharMap(charMap);
                  sprites[0].setCharMap(charMap);
                  backgroundSprite.setCharMap(charMap);
                  break;
               case 7:
                  openPack("/4");
                  if(bloodEnabled) {
                     sprites[3] = createFrameTable(3, 0, false, false);
                  } else {
                     sprites[3] = createFrameTable(6, 0, false, false);
                  }

                  sprites[69] = createFrameTable(69, 0, false, false);
                  sprites[69].buildCache(0, 0, 0xffffffff);
                  closePack();
                  break;
               default:
                  if(frameTimer > 3500) {
                     needsRedraw = true;
                  }
               }

               // Leaving needs both every stage done and frameTimer above 3500, so the loading
               // screen stays up at least that long.
               if(scrollTop > 7 && frameTimer > 3500) {
                  loadingKind = 0;
                  setMode(3);
               }

               if(isPrimaryFlagSet(65536)) {
                  minimizeApp();
               }
            }

            if(event == 2 && (needsRedraw || wasInterrupted)) {
               GLLib.setColor(0xff000000);
               GLLib.fillRect(0, 0, getScreenWidth(), getScreenWidth());
               sprites[2].paintFrame(GLLib.graphics, 0, 400, 240, 0);
               needsRedraw = false;
            }

            // sprites[2] is unloaded and cleared on exit. Later code must not use it without
            // creating it again.
            if(event == 3) {
               closePack();
               scrollTop = 0;
               sprites[2].unload();
               sprites[2] = null;
               if(freeAssets) {
                  releaseIgpResources();
               }
            }
            break;
         case 2:
            if(event == 0) {
               setItemTable(3, ScreenController.yesNoItems, 2);
               setSoftKeys(-1, -1);
               Actor.clearGroup(1);
               parseScript(resourceBlobs[1], 1);
               menuMode = 1;
               needsRedraw = true;
            }

            if(event == 1) {
               handleNavigationInput();
               Actor.processGroup(1);
               if(isPrimaryFlagSet(49184)) {
                  if(selectedIndex == 0) {
                     sfxEnabled = true;
                     musicEnabled = true;
                     // Both flags were set just above, so both settings are always saved as 1 in
                     // this branch.
                     GameSettings.soundFlag = sfxEnabled?1:0;
                     GameSettings.musicFlag = musicEnabled?1:0;
                     GameSettings.saveSettingsA(true);
                     playSound(36);

                     try {
                        // Blocks the update thread for 400 ms after the sound starts and before
                        // the mode change. An interrupt only shortens the wait.
                        Thread.sleep(400L);
                     } catch (Exception e) {
                     }
                  }
                  setMode(4);
               }
            }

            if(event == 2) {
               if(needsRedraw || wasInterrupted) {
                  // The menu is rendered into the off-screen buffer only when it is dirty. The
                  // buffer is copied to the screen on every paint.
                  GLLib.graphics = GLLib.bufferGraphics;
                  Actor.paintAll(false);
                  GLLib.graphics = null;
                  setGraphics(null);
                  GLLib.setClip(0, 0, getScreenWidth(), getScreenHeight());
                  needsRedraw = false;
               }

               drawImage(GLLib.graphics, GLLib.bufferImage, 0, 0, 0);
               Actor.paintAll(true);
               Actor attackerActor = Actor.attacker;
               if(attackerActor != null && attackerActor.kind == 1) {
                  attackerActor.drawLabel(GLLib.graphics, 0, null);
               }
            }

            if(event == 5) {
               selectedIndex = 0;
            }
            break;
         case 3:
            runLoadingScreen(event);
            break;
         case 4:
            if(event == 0) {
               setSoftKeys(-1, -1);
               parseScript(resourceBlobs[2], 1);
               playMusic(0, true);
               // Age gate and COPPA age values come from preferences, with defaults false and 0.
               ageGatePassed = getPreference(ageGateKey, false);
               (new StringBuffer("alex.k share age gate11 ")).append(ageGatePassed);
               adsCooldown = getIntPreference(ageInputKey, 0);
               (new StringBuffer("alex.k share age gate ")).append(adsCooldown);
               debugLog((new StringBuffer(" s_age_coppa ")).append(adsCooldown).toString());
               adStatus = DemoManager.getDemoState();
               // Any UI type other than 0 goes to screen 29 instead of 5.
               adReady = adStatus != 0;
               (new StringBuffer("alex.k -------------------------is_TNB_UI ")).append(adReady);
               if(adReady) {
                  setMode(29);
               } else {
                  setMode(5);
               }
            }

            if(event == 1) {
               needsRedraw = true;
               if(!isChannelActive(0)) {
                  playMusic(0, true);
               }

               if(isPrimaryFlagSet(65536)) {
                  minimizeApp();
               }

               boolean popupShown = false;
               // Ignores this input on the first frame after entering, when screenFrames is not
               // yet above 1.
               if(isTertiaryFlagSet(16416) && screenFrames > 1) {
                  playSound(36);
                  popupShown = true;
               }

               if(popupShown) {
                  setMode(5);
               }

               Actor.processGroup(1);
            }

            if(event == 2) {
               Actor.paintAll(false);
            }

            if(event == 3) {
               Actor.clearGroup(1);
               resourceBlobs[2] = null;
               debugLog("= AutoUpdate: CheckVersionUpdateStatus()");
               debugLog((new StringBuffer("= AutoUpdate: m_bWasGameUpdateDialog: ")).append(resumePending).toString());
               if(!resumePending) {
                  // Statuses 1 to 5 are kept as they are; any other value becomes 0, meaning no
                  // update dialog.
                  int status = AutoUpdate.getStatus();
                  debugLog((new StringBuffer("= AutoUpdate: iStatus: ")).append(status).toString());
                  if(status == 1) {
                     updateStatus = 1;
                  } else if(status == 2) {
                     updateStatus = 2;
                  } else if(status == 4) {
                     updateStatus = 4;
                  } else if(status == 5) {
                     updateStatus = 5;
                  } else if(status == 3) {
                     updateStatus = 3;
                  } else {
                     updateStatus = 0;
                  }

                  debugLog((new StringBuffer("= AutoUpdate: m_nUpdateVersionStatus: ")).append(updateStatus).toString());
                  updateDialogNeeded = updateStatus != 0;
                  debugLog((new StringBuffer("= AutoUpdate: m_bNeedToShowUpdateDialog: ")).append(updateDialogNeeded).toString());
               }

               debugLog("= AutoUpdate: CheckUpdateVersionDialog()");
               debugLog((new StringBuffer("= AutoUpdate: m_nUpdateVersionStatus: ")).append(updateStatus).toString());
               if(updateStatus != 0) {
                  // Statuses 1 and 4 need a download link. When online with a non-empty link, text
                  // 402 is queued, otherwise 400. returnSlot is left unchanged when
                  // hasDownloadLink() is false.
                  if(hasDownloadLink() && (updateStatus == 1 || (updateStatus == 4))) {
                     debugLog("= AutoUpdate: UPDATE_VERSION_REQUIRED To show the new version screen by using code/function in your game.");
                     debugLog((new StringBuffer("= AutoUpdate: getDeviceConnectivity(): ")).append(getConnectivityState()).toString());
                     debugLog((new StringBuffer("= AutoUpdate: NVSText: ")).append(downloadLink).toString());
                     if(getConnectivityState().equals("on") && downloadLink != null && !downloadLink.equals("")) {
                        debugLog("= AutoUpdate: TEXT.MENU_DLG_UPDATE_VERSION_SCREEN_TEXT");
                        openUpdateDialog(402);
                     } else {
                        debugLog("= AutoUpdate: TEXT.MENU_DLG_UPDATE_NON_MANDATORY");
                        openUpdateDialog(400);
                     }

                     returnSlot = 274647;
                  }

                  // Statuses 2, 3 and 5 always queue text 399 with return slot 274648.
                  if(updateStatus == 2 || updateStatus == 3 || (updateStatus == 5)) {
                     debugLog("= AutoUpdate: UPDATE_VERSION_MANDATORY or VERSION_BLOCKING_FORCE_TO_UPDATE To show the new version screen by using code/function in your game");
                     openUpdateDialog(399);
                     returnSlot = 274648;
                  }

                  // Set so that neither this exit nor screen 0 checks or resets the update status
                  // again.
                  resumePending = true;
                  updateStatus = 0;
                  trackBanEvent(238556, returnSlot);
               }
            }
            break;
         case 5:
            runMainMenu(event);
            break;
         case 6:
            if(event == 0) {
               // The on/off flags are rebuilt from the saved settings each time the screen is
               // entered.
               sfxEnabled = GameSettings.soundFlag == 1;
               musicEnabled = GameSettings.musicFlag == 1?true:false;
               setItemTable(1, ScreenController.optionsMenuItems, 8);
               setSoftKeys(-2, -1);
               if(isInputBlocked() && !isUnlocked(1)) {
                  removeItemById(94, false);
               }
               // With bit 0 of menuFlags set, six items are removed and level 17 is loaded instead
               // of 18.
               if((menuFlags & 1) != 0) {
                  removeItemById(48, true);
                  removeItemById(398, true);
                  removeItemById(94, true);
                  removeItemById(396, true);
                  removeItemById(111, true);
                  removeItemById(77, true);
                  loadMenuLayout(17, 73);
               } else {
                  loadMenuLayout(18, 73);
               }

               menuMode = 1;
               needsRedraw = true;
               // Starts with no selection. Coming back from screen 10 with a support link, the
               // increment below makes it 0.
               selectedIndex = -1;
               supportUrl = buildStatusString();
               // A null status string, or "0", hides the support item 111.
               if(supportUrl == null || supportUrl.compareTo("0") == 0) {
                  removeItemById(111, true);
               } else if(previousScreen == 10) {
                  ++selectedIndex;
               }
            }

            if(event == 3) {
               Actor.clearGroup(1);
               setStatus((short)0);
               clearMenuState();
               if(currentMode == 29) {
                  adsLoadingInit("from_options_to_mm", currentMode);
               }
            }

            if(event == 1) {
               if(replayMenuMusic) {
                  playMusic(0, false);
                  replayMenuMusic = false;
               }

               handleNavigationInput();
               Actor.processGroup(1);
               if(isTertiaryFlagSet(49184)) {
                  // The low 28 bits of an item entry hold its id; for example 0x10000030 gives 48.
                  // With no selection the action is -1, which matches no case.
                  int buttonAction = selectedIndex == -1?-1:itemTable[selectedIndex] & 268435455;
                  switch(buttonAction) {
                  case 48:
                     playSound(36);
                     setMode(18);
                     break;
                  case 75:
                     playSound(36);
                     setMode(11);
                     break;
                  case 77:
                     playSound(36);
                     setMode(12);
                     break;
                  case 94:
                     playSound(36);
                     openConfirmDialog(97);
                     break;
                  case 111:
                     GLLib.stopSounds();

                     try {
                        // The one-second wait after stopping sounds happens only when the sound
                        // flag is on. quitRequested is set only after the URL request, so an
                        // exception before it leaves it false.
                        if(sfxEnabled) {
                           Thread.sleep(1000L);
                        }

                        debugLog((new StringBuffer("========== support_URL2: ")).append(supportUrl).toString());
                        if(supportUrl != null) {
                           midlet.platformRequest(supportUrl);
                        }

                        debugLog((new StringBuffer("========== support_URL2.1: ")).append(supportUrl).toString());
                        Thread.sleep(200L);
                        quitRequested = true;
                        GameSettings.saveSettingsA(true);
                     } catch (Exception e) {
                     }
                     break;
                  case 396:
                     GLLib.stopSounds();

                     try {
                        String url = AppContextProvider.getEulaUrl(getLegalUrlLanguage(languageIndex));
                        midlet.platformRequest(url);
                        Thread.sleep(200L);
                     } catch (Exception e) {
                        (new StringBuffer("sam.t exception == ")).append(e.toString());
                     }
                     break;
                  case 398:
                     GLLib.stopSounds();

                     try {
                        midlet.platformRequest(AppContextProvider.getPrivacyUrl(getLegalUrlLanguage(languageIndex)));
                        Thread.sleep(200L);
                        GameSettings.saveSettingsA(true);
                     } catch (Exception e) {
                     }
                     break;
                  case 418:
                     GLLib.stopSounds();

                     try {
                        midlet.platformRequest(AppContextProvider.getTermsUrl(getLegalUrlLanguage(languageIndex)));
                        Thread.sleep(200L);
                        GameSettings.saveSettingsA(true);
                     } catch (Exception e) {
                     }
                     break;
                  case 436:
                     playSound(36);
                     setMode(33);
                  }

                  needsRedraw = true;
               } else if(isPrimaryFlagSet(65536)) {
                  playSound(34);
                  // The back target depends on menuFlags bit 0 first, then on adReady. The mode 29
                  // path also sets bitmask 3.
                  if((menuFlags & 1) != 0) {
                     setMode(7);
                  } else if(adReady) {
                     setMode(29);
                     setStatus((short)3);
                  } else {
                     setMode(5);
                  }

                  needsRedraw = true;
               }
            }

            if(event == 2) {
               if(needsRedraw || wasInterrupted) {
                  if(wasInterrupted) {
                     // After a forced repaint, the next update replays playMusic(0, false) once
                     // through replayMenuMusic.
                     replayMenuMusic = true;
                  }

                  GLLib.graphics = GLLib.bufferGraphics;
                  if(gameBehindMenu) {
                     if(backBuffer == null) {
                        backBuffer = DeviceConfig.getLayerImage(0);
                     }

                     drawImage(GLLib.graphics, backBuffer, 0, 0, 0);
                  }

                  // When fewer than 4 items remain, the shared bullet count goes down by 4 per
                  // missing item. For itemCount 2, 4 - 2 << 2 is (4 - 2) << 2 = 8. visibleCount is
                  // then set to itemCount, so this happens only once.
                  if(itemCount < visibleCount && visibleCount == 4) {
                     Actor.menuObjectCount -= 4 - itemCount << 2;
                     visibleCount = itemCount;
                  }

                  Actor.paintAll(false);
                  GLLib.graphics = null;
                  setGraphics(null);
                  GLLib.setClip(0, 0, getScreenWidth(), getScreenHeight());
                  needsRedraw = false;
               }

               drawImage(GLLib.graphics, GLLib.bufferImage, 0, 0, 0);
               Actor.paintAll(true);
               Actor focusedActor = Actor.attacker;
               // The focused label is drawn only while an item is selected, and selectedIndex is
               // -1 on entry.
               if(focusedActor != null && focusedActor.kind == 1 && selectedIndex >= 0) {
                  focusedActor.drawLabel(GLLib.graphics, 0, null);
               }
            }
            break;
         case 7:
            if(event == 0) {
               if(fromPauseToMenu) {
                  playSound(36);
                  fromPauseToMenu = false;
               }

               setItemTable(2, ScreenController.pauseMenuItems, 4);
               // Coming from gameplay (10) or 34, the gameplay frame is drawn into backBuffer with
               // currentScreen set to 10 for the moment. It is dimmed with a translucent fill, and
               // then currentScreen goes back to 7. backBuffer must already be non-null here.
               if(previousScreen == 10 || previousScreen == 34) {
                  currentScreen = 10;
                  inBuildScreen = true;
                  drawFrame();
                  inBuildScreen = false;
                  GLLib.graphics = backBuffer.getGraphics();
                  setArgbColor(-583771049);
                  fillAlphaRect(GLLib.graphics, 0, 0, 800, 480);
                  setArgbColor(0xff000000);
                  currentScreen = 7;
                  selectedIndex = 0;
                  flushBuffer();
                  // Keeps the running channel-0 sound so that leaving for gameplay can restart it
                  // through playMusic.
                  if(isChannelActive(0) && !isSoundPaused()) {
                     pausedMusic = DeviceConfig.getCurrentSound(0);
                  }
               } else if(counters[2] != 0) {
                  selectedIndex = counters[2];
               }

               if(!GameSettings.hasSnapshot()) {
                  removeItemById(237, true);
               }

               supportUrl = buildStatusString();
               if(supportUrl == null || supportUrl.compareTo("0") == 0) {
                  removeItemById(111, true);
               } else if(previousScreen == 10 || previousScreen == 34) {
                  ++selectedIndex;
               }

               loadMenuLayout(8, 104);
               stopChannel(0);
               // Sound 33 is stopped on channel 1, or else on channel 2, never on both in one
               // entry.
               if(DeviceConfig.getCurrentSound(1) == 33) {
                  DeviceConfig.stop(1);
               } else if(DeviceConfig.getCurrentSound(2) == 33) {
                  DeviceConfig.stop(2);
               }

               refreshAudio();
               menuMode = 1;
               needsRedraw = true;
               scrollOffset = 0;
               selectedIndex = -1;
            }

            if(event == 3) {
               setStatus((short)0);
               clearMenuState();
               Actor.clearGroup(1);
               // Leaving for gameplay resumes the paused music and clears the saved selection. Any other
               // exit stores selectedIndex in counters[2].
               if(currentMode == 10 && pausedMusic != -1) {
                  playMusic(pausedMusic, isLoopingTrack(pausedMusic));
               }

               if(currentMode == 10) {
                  counters[2] = 0;
                  Actor.menuActive = false;
                  if(blurEnabled) {
                     setRenderFlag(0);
                  }

                  if(pendingSoundOption >= 0) {
                     setRenderFlag(4);
                  }
               } else {
                  counters[2] = selectedIndex;
               }
            }

            if(event == 1) {
               handleNavigationInput();
               Actor.processGroup(1);
               if(isTertiaryFlagSet(49184)) {
                  playSound(36);
                  switch(selectedIndex == -1?-1:itemTable[selectedIndex] & 268435455) {
                  case 63:
                     openConfirmDialog(109);
                     break;
                  case 74:
                     setMode(6);
                     break;
                  case 75:
                     setMode(11);
                     break;
                  case 106:
                     gameBehindMenu = false;
                     setMode(10);
                     break;
                  case 107:
                     openConfirmDialog(108);
                     break;
                  case 111:
                     GLLib.stopSounds();

                     try {
                        if(sfxEnabled) {
                           Thread.sleep(1000L);
                        }

                        if(supportUrl != null) {
                           midlet.platformRequest(supportUrl);
                        }

                        Thread.sleep(200L);
                        quitRequested = true;
                        GameSettings.saveSettingsA(true);
                     } catch (Exception e) {
                     }
                     break;
                  case 237:
                     openConfirmDialog(395);
                     break;
                  case 342:
                     openConfirmDialog(41);
                     break;
                  case 396:
                     GLLib.stopSounds();

                     try {
                        midlet.platformRequest(AppContextProvider.getEulaUrl(getLegalUrlLanguage(languageIndex)));
                        Thread.sleep(200L);
                        GameSettings.saveSettingsA(true);
                     } catch (Exception e) {
                     }
                     break;
                  case 398:
                     GLLib.stopSounds();

                     try {
                        midlet.platformRequest(AppContextProvider.getPrivacyUrl(getLegalUrlLanguage(languageIndex)));
                        Thread.sleep(200L);
                        GameSettings.saveSettingsA(true);
                     } catch (Exception e) {
                     }
                     break;
                  case 418:
                     GLLib.stopSounds();

                     try {
                        midlet.platformRequest(AppContextProvider.getTermsUrl(getLegalUrlLanguage(languageIndex)));
                        Thread.sleep(200L);
                        GameSettings.saveSettingsA(true);
                     } catch (Exception e) {
                     }
                  }
               } else if(isPrimaryFlagSet(65536) || isPrimaryFlagSet(1) || isPrimaryFlagSet(131072)) {
                  playSound(34);
                  gameBehindMenu = false;
                  setMode(10);
               }
            }

            // Painting is skipped while currentMode is not -1.
            if(event == 2 && currentMode == -1) {
               if(needsRedraw || wasInterrupted) {
                  GLLib.graphics = GLLib.bufferGraphics;
                  GLLib.setClip(0, 0, 800, 480);
                  if(backBuffer == null) {
                     backBuffer = DeviceConfig.getLayerImage(0);
                  }

                  drawImage(GLLib.graphics, backBuffer, 0, 0, 0);
                  Actor.paintAll(false);
                  GLLib.graphics = null;
                  setGraphics(null);
                  GLLib.setClip(0, 0, getScreenWidth(), getScreenHeight());
                  needsRedraw = false;
               }

               drawImage(GLLib.graphics, GLLib.bufferImage, 0, 0, 0);
               Actor.paintAll(true);
               Actor focusedActor = Actor.attacker;
               if(focusedActor != null && focusedActor.kind == 1 && selectedIndex >= 0) {
                  focusedActor.drawLabel(GLLib.graphics, 0, null);
               }
            }
            break;
         case 10:
            runGameplay(event);
            break;
         case 11:
            if(event == 0) {
               setSoftKeys(-2, -1);
               Actor.clearGroup(1);
               parseScript(resourceBlobs[9], 1);
               needsRedraw = true;
            }

            if(event == 1) {
               if(isPrimaryFlagSet(65536)) {
                  playSound(34);
                  setMode(previousScreen);
               } else {
                  // overlayMode is turned on only for the duration of this layer update.
                  Actor.overlayMode = true;
                  Actor.processGroup(1);
                  Actor.overlayMode = false;
               }
            }

            if(event == 2) {
               Actor.overlayMode = true;
               Sprite sprite = sprites[0];
               // The palette is read before painting and put back afterwards only for languages 15
               // and 16, which share one sprite for both fonts.
               int savedFrame = sprite.palette;
               if(needsRedraw || wasInterrupted) {
                  GLLib.graphics = GLLib.bufferGraphics;
                  GLLib.graphics.clearRect(0, 0, 800, 480);
                  Actor.drawGroup(1);
                  GLLib.graphics = null;
                  setGraphics(null);
                  if(languageIndex == 15 || languageIndex == 16) {
                     sprite.palette = savedFrame;
                  }

                  Actor.overlayMode = true;
                  // needsRedraw is set again here, so the buffer is rebuilt on every paint of this
                  // screen. overlayMode is left on.
                  needsRedraw = true;
               }

               drawImage(GLLib.graphics, GLLib.bufferImage, 0, 0, 0);
            }

            if(event == 3) {
               setStatus((short)0);
               clearMenuState();
               Actor.clearGroup(1);
            }
            break;
         case 12:
            if(event == 0) {
               Actor.clearGroup(1);
               parseScript(resourceBlobs[14], 1);
               needsRedraw = true;
               // Entered from help screen 21, the right soft key is set to 5; otherwise to -2.
               setSoftKeys(previousScreen != 21?-2:5, -1);
               labelText = replaceParam(labelText = getLabel(154), midlet.getAppProperty("GAME-VERSION"));
               labelLayout = sprites[1].wrapText(labelText, 770, 0);
               // Two copies of the text scroll up one block apart. With screen height 480, 20
               // wrapped lines and line height 24, scrollTop is 480 and scrollBottom is 480 + 20 *
               // 24 * 3 / 2 = 1200.
               scrollBottom = (scrollTop = getScreenHeight()) + labelLayout[0] * sprites[1].getLineHeight() * 3 / 2;
               menuMode = 0;
               if(previousScreen == 21) {
                  playMusic(0, true);
               } else {
                  try {
                     // Waits 500 ms, then starts channel 0 only if a sound is already set on it.
                     Thread.sleep(500L);
                  } catch (Exception e) {
                  }

                  if(DeviceConfig.getCurrentSound(0) != 0) {
                     playMusic(0, true);
                  }
               }
            }

            if(event == 5) {
               refreshAudio();
            }

            if(event == 4) {
               refreshAudio();
               if(DeviceConfig.getCurrentSound(0) != 0) {
                  playMusic(0, true);
               }
            }

            if(event == 1) {
               // With music on but silent, one more start is tried 200 ms later if the channel
               // still has no sound.
               if(musicEnabled && !isChannelActive(0)) {
                  if(DeviceConfig.getCurrentSound(0) == 0) {
                     try {
                        Thread.sleep(200L);
                     } catch (Exception e) {
                     }

                     if(!isChannelActive(0) && DeviceConfig.getCurrentSound(0) == 0) {
                        playMusic(0, true);
                     }
                  }
               }

               int scrollStep = labelLayout[0] * sprites[1].getLineHeight() * 3 / 2;
               int scrollDelta;
               if(isPrimaryFlagSet(65536)) {
                  if(previousScreen != 21) {
                     playSound(34);
                     adsLoadingInit("from_about_to_options", previousScreen);
                     // Every exit path sets scrollDelta to 2 even when the text will not move.
                     scrollDelta = 2;
                  } else {
                     playSound(34);
                     flashActive = true;
                     if(menuMode == 1) {
                        hintTimer = 0;
                     }

                     if(menuMode != 1) {
                        menuMode = 1;
                        stopChannel(1);
                        playSound(34);
                        scrollDelta = 2;
                     } else {
                        scrollDelta = 2;
                     }
                  }
               } else if(menuMode == 1 && isPrimaryFlagSet(16416) && previousScreen == 21) {
                  playSound(36);
                  loadingKind = 2;
                  screenAfterLoading = 5;
                  setMode(3);
                  scrollDelta = 2;
               } else if(isPrimaryFlagSet(2304) || isSecondaryFlagSet(2304)) {
                  // Step per frame: 4 pixels with flags 2304, 1 with flags 1028, otherwise 2.
                  scrollDelta = 4;
               } else if(!isSecondaryFlagSet(1028) && !isPrimaryFlagSet(1028)) {
                  scrollDelta = 2;
               } else {
                  scrollDelta = 1;
               }

               // Menu mode 1 freezes the scroll and counts frames for the banner instead.
               if(menuMode == 1) {
                  ++hintTimer;
               } else {
                  scrollTop -= scrollDelta;
                  scrollBottom -= scrollDelta;
                  // A copy that rises more than one block above the top is moved one block below
                  // the other copy, so the two keep alternating without a gap.
                  if(scrollTop < -scrollStep) {
                     scrollTop = scrollBottom + scrollStep;
                  } else if(scrollBottom < -scrollStep) {
                     scrollBottom = scrollTop + scrollStep;
                  }
               }
            }

            if(event == 2) {
               if(needsRedraw || wasInterrupted) {
                  GLLib.graphics = GLLib.bufferGraphics;
                  GLLib.graphics.clearRect(0, 0, 800, 480);
                  Actor.paintAll(false);
                  GLLib.graphics = null;
                  setGraphics(null);
                  needsRedraw = false;
                  // Re-wrapped after each rebuild, in case the font changed since it was entered.
                  labelLayout = sprites[1].wrapText(labelText, 770, 0);
               }

               drawImage(GLLib.graphics, GLLib.bufferImage, 0, 0, 0);
               sprites[1].setPalette(0);
               // Text is clipped to the band from y 110 to 440 (110 + 330), then the full clip is
               // restored.
               GLLib.setClip(0, 110, 800, 330);
               sprites[1].setPalette(0);
               sprites[1].drawWrappedText(GLLib.graphics, labelText, labelLayout, getScreenWidth() >> 1, scrollTop, 0, 999, 17);
               sprites[1].drawWrappedText(GLLib.graphics, labelText, labelLayout, getScreenWidth() >> 1, scrollBottom, 0, 999, 17);
               GLLib.setClip(0, 0, 800, 480);
               if(menuMode == 1 && previousScreen == 21) {
                  setSoftKeys(-1, -1);
                  drawHighlight(1, 0);
                  if(flashActive) {
                     // The banner shows for the first 20 frames after hintTimer is reset.
                     if(hintTimer < 20) {
                        drawHeaderBanner();
                     }
                  }
               }
            }

            if(event == 3) {
               clearMenuState();
            }
            break;
         case 15:
            runMissionFailed(event);
            break;
         case 16:
            runOutroScreen(event);
            break;
         case 18:
            if(event == 0) {
               setItemTable(14, ScreenController.difficultyItems, 3);
               setSoftKeys(-2, -1);
               loadMenuLayout(10, 48);
               // Restores the saved slot. Locked slots are removed from the list before they can
               // be chosen.
               selectedIndex = GameSettings.slotIndex;
               if(!isUnlocked(1)) {
                  removeItemById(50, false);
               }

               if(!isUnlocked(2)) {
                  removeItemById(51, false);
               }

               menuMode = 1;
               needsRedraw = true;
            }

            if(event == 1) {
               handleNavigationInput();
               Actor.processGroup(1);
               if(isPrimaryFlagSet(49184)) {
                  playSound(36);
                  GameSettings.slotIndex = selectedIndex;
                  // The level for a slot is stored 8 entries after the slot index, so slot 2 reads
                  // entry 10.
                  currentLevel = GameSettings.readByte(GameSettings.slotIndex + 8);
                  setMode(6);
               } else if(isPrimaryFlagSet(1 << 16)) {
                  playSound(34);
                  setMode(previousScreen);
               }
            }

            if(event == 2) {
               if(needsRedraw || wasInterrupted) {
                  GLLib.graphics = GLLib.bufferGraphics;
                  Actor.paintAll(false);
                  GLLib.graphics = null;
                  setGraphics(null);
                  GLLib.setClip(0, 0, getScreenWidth(), getScreenHeight());
                  needsRedraw = false;
               }

               drawImage(GLLib.graphics, GLLib.bufferImage, 0, 0, 0);
               Actor.paintAll(true);
               Actor focusedActor = Actor.attacker;
               if(focusedActor != null && focusedActor.kind == 1) {
                  focusedActor.drawLabel(GLLib.graphics, 0, null);
               }
            }
            break;
         case 19:
            runLevelSelect(event);
            break;
         case 21:
            runHelpScreen(event);
            break;
         case 22:
            runPlayMenu(event);
            break;
         case 23:
            runConfirmDialog(event);
            break;
         case 24:
            runTextDialog(event);
            break;
         case 25:
            runCutsceneDialog(event);
            break;
         case 26:
            runUpdateResult(event);
            break;
         case 27:
            handleUpdateCrotator(event);
            break;
         case 29:
            handleDemoState(event);
            break;
         case 30:
            handleTrialState(event);
            break;
         case 31:
            handlePurchaseState(event);
            break;
         case 32:
            handleAgeMenuState(event);
            break;
         case 33:
            if(event == 0) {
               Actor.clearGroup(1);
               parseScript(resourceBlobs[27], 1);
               menuMode = 1;
               needsRedraw = true;
               vibrationToggleOn = false;
               selectedIndex = -1;
               // The flags follow the slider values: any volume above 0 counts as on.
               musicEnabled = musicVolume > 0;
               sfxEnabled = sfxVolume > 0;
               // The sliders run along their bars, actors 7 (music) and 12 (effects).
               musicSliderX = getObjX(7) + getActorFrameRect(7)[0];
               musicSliderRange = getActorFrameRect(7)[2];
               sfxSliderX = getObjX(12) + getActorFrameRect(12)[0];
               sfxSliderRange = getActorFrameRect(12)[2];
            }

            if(event == 3) {
               GameSettings.saveSettingsA(true);
               GameSettings.saveMaintenance();
            }

            if(event == 1) {
               if(isPrimaryFlagSet(65536)) {
                  playSound(36);
                  setMode(6);
                  // fadeFrames is counted down once per paint, so 3 lasts three frames.
                  fadeFrames = 3;
               }

               if(engine.touchState == 1 || engine.touchState == 0) {
                  dragSlider(engine.touchX, engine.touchY);
               }

               if(isPrimaryFlagSet(1 << 5)) {
                  playSound(36);
                  if(!vibrationEnabled) {
                     // Vibration fires only when the flag is switched on, not when it is switched
                     // off.
                     vibrationEnabled = true;
                     triggerVibration(300);
                  } else {
                     vibrationEnabled = false;
                  }

                  GameSettings.saveSettingsA(true);
                  selectedIndex = -1;
               }

               // The toggle shows the vibration setting.
               vibrationToggleOn = vibrationEnabled;

               // A pending toast sound is played and cleared only while sound is on; otherwise it
               // stays pending.
               if(sfxEnabled && pendingToast) {
                  playSound(36);
                  pendingToast = false;
               }

               // The pending dialog is handled only with menuFlags bit 0 set and music on.
               if((menuFlags & 1) != 0 && musicEnabled && optionB) {
                  stopChannel(0);
                  playMusic(12, false);
                  optionB = false;
               }
            }

            if(event == 2) {
               GLLib.graphics = GLLib.bufferGraphics;
               Actor.paintAll(false);
               GLLib.graphics = null;
               setGraphics(null);
               GLLib.setClip(0, 0, getScreenWidth(), getScreenHeight());
               drawImage(GLLib.graphics, GLLib.bufferImage, 0, 0, 0);
               int objX = getObjX(14);
               int objY = getObjY(14);
               sprites[27].paintFrame(GLLib.graphics, vibrationToggleOn?19:18, 0, objX, objY, 0);
               Actor.paintAll(true);
               Actor focusedActor = Actor.attacker;
               // Slider offset is volume * range / 100. Volume 50 with range 200 gives 100, added
               // to the slider's base x.
               int sfxOffset = sfxVolume * sfxSliderRange / 100;
               int musicOffset = musicVolume * musicSliderRange / 100;
               int musicSliderY = getObjY(8);
               int sfxSliderY = getObjY(13);
               moveSfxKnob(sfxSliderX + sfxOffset);
               moveMusicKnob(musicSliderX + musicOffset);
               sprites[27].paintFrame(GLLib.graphics, 51, 0, musicOffset + musicSliderX, musicSliderY, 0);
               sprites[27].paintFrame(GLLib.graphics, 51, 0, sfxSliderX + sfxOffset, sfxSliderY, 0);
               if(fadeFrames > 0) {
                  --fadeFrames;
               }

               if(focusedActor != null && focusedActor.kind == 1 && selectedIndex >= 0) {
                  focusedActor.drawLabel(GLLib.graphics, 0, null);
               }
            }

            if(event == 5) {
               selectedIndex = 0;
            }
            break;
         case 34:
            handleSplashEvent(event);
            break;
         case 35:
            handleSupportState(event);
            break;
         case 36:
            handleSmsState(event);
         }
      } catch (Exception e) {
         debugLog(new StringBuffer("handleState ").append(currentScreen).append(" event ").append(event).append(": ").append(e).toString());
      }

   }

    private static void loadSprite(final int id) {
        // A sprite is built at most once, and only when flagTable allows it. Later calls return at
        // once while the slot is filled.
        if (ScreenController.sprites[id] == null && ScreenController.flagTable[id]) {
            // The shared scratch buffer is created on the first load and reused by every later
            // one.
            if (Sprite.scratch == null) {
                Sprite.scratch = new byte[11000];
            }
            loading:
            switch (id) {
                case 68: {
                    ScreenController.sprites[id] = createFrameTable(id, 1, true, true);
                    ScreenController.overlay = new DeviceConfig(ScreenController.sprites[68], 0, 0);
                    break;
                }
                case 64: {
                    final Sprite sprite = createFrameTable(id, 1, true, false);
                    final Image loadImage = sprite.getImage(0, sprite.imageIndex, 0);
                    final int width = loadImage.bitmap.getWidth();
                    final int height = loadImage.bitmap.getHeight();
                    ScreenController.bufWidth = width;
                    ScreenController.bufHeight = height;
                    // A width of 90 gives (180 * 100) / 150 = 120, so the overlay is about four
                    // thirds of the source size, rounded down.
                    ScreenController.overlayWidth = (width << 1) * 100 / 150;
                    ScreenController.overlayHeight = (height << 1) * 100 / 150;
                    ScreenController.alphaMask = new byte[width * height];
                    final int[] fetchPixels = Sprite.getTempBuffer(null);
                    // This is the number of rows that fit in one fetch. The fetch buffer must hold
                    // at least one full row, or min stays 0 and the loop never advances.
                    final int n = fetchPixels.length / width;
                    int i = 0;
                    int n2 = 0;
                    // Reads the image in strips and keeps the red channel of each pixel.
                    while (i < height) {
                        final int min = Math.min(n, height - i);
                        final int n3 = min * width;
                        loadImage.getRgb(fetchPixels, 0, width, 0, i, width, min);
                        for (int j = 0; j < n3; ++j, ++n2) {
                            // The cast keeps bits 16 to 23. For example, 0xFF804020 >> 16 is
                            // 0xFF80, which becomes the byte 0x80.
                            ScreenController.alphaMask[n2] = (byte) (fetchPixels[j] >> 16);
                        }
                        i += min;
                    }
                    sprite.commit();
                    break;
                }
                case 51:
                case 50:
                case 36: {
                    if (isTypeFourState()) {
                        ScreenController.sprites[id] = createFrameTable(id, 2, false, false);
                        break;
                    }
                    ScreenController.sprites[id] = createFrameTable(id, 1, false, false);
                    break;
                }
                case 65:
                case 7: {
                    ScreenController.sprites[id] = createFrameTable(id, 1, false, false);
                    ScreenController.sprites[id].copyPalette(0, 1);
                    break;
                }
                case 61: {
                    ScreenController.sprites[id] = createFrameTable(id, 1, true, false);
                    break;
                }
                case 54:
                case 55: {
                    if (isTypeFourState()) {
                        ScreenController.sprites[id] = createFrameTable(id, 2, false, false);
                        break;
                    }
                    ScreenController.sprites[id] = createFrameTable(id, 1, false, false);
                    break;
                }
                case 47: {
                    ScreenController.sprites[id] = createFrameTable(id, 1, false, false);
                    ScreenController.sprites[id].cacheFrame(0, 7, -1);
                    ScreenController.sprites[id].cacheFrame(0, 46, -1);
                    ScreenController.sprites[id].cacheFrame(0, 50, -1);
                    break;
                }
                case 43:
                case 30: {
                    ScreenController.sprites[id] = createFrameTable(id, 1, false, false);
                    break;
                }
                case 33: {
                    ScreenController.sprites[id] = createFrameTable(id, 1, false, false);
                    replacePaletteColor(ScreenController.sprites[id], 0, Integer.MIN_VALUE, ((ScreenController.currentLevel == 2 || ScreenController.currentLevel == 10) ? 5 : 1), true);
                    break;
                }
                case 31:
                case 22:
                case 18: {
                    ScreenController.sprites[id] = createFrameTable(id, 1, false, false);
                    ScreenController.sprites[id].setCaching(true);
                    replacePaletteColor(ScreenController.sprites[id], 0, Integer.MIN_VALUE, -1, true);
                    break;
                }
                case 29: {
                    // The alpha change on the last palette is made before the caching loop, so
                    // every palette is cached after it.
                    ScreenController.sprites[id] = createFrameTable(id, 1, false, false);
                    ScreenController.sprites[id].prepareImages();
                    ScreenController.sprites[id].cachePalettes(0, ScreenController.sprites[id].paletteCount - 1);
                    ScreenController.sprites[id].setPaletteAlpha(ScreenController.sprites[id].paletteCount - 1, 128);
                    ScreenController.sprites[id].setCaching(true);
                    for (int k = 0; k < ScreenController.sprites[id].paletteCount; ++k) {
                        ScreenController.sprites[id].cacheImages(k, 0, -1, -1);
                    }
                    ScreenController.sprites[id].commit();
                    break;
                }
                // Four paths depend on the level state and the blood setting. Only the branch that
                // is both blood-enabled and not in the active state builds the table with the two
                // true arguments.
                case 38: {
                    if (isStateActive(ScreenController.currentLevel)) {
                        if (!ScreenController.bloodEnabled) {
                            ScreenController.sprites[id] = createFrameTable(id, 1, false, false);
                            replaceColor(ScreenController.sprites[id], 13369344, 0);
                            replaceColor(ScreenController.sprites[id], 11927553, 0);
                            ScreenController.sprites[id].setCaching(true);
                            break;
                        }
                        ScreenController.sprites[id] = createFrameTable(id, 1, false, false);
                        ScreenController.sprites[id].setCaching(true);
                        break;
                    } else {
                        if (!ScreenController.bloodEnabled) {
                            ScreenController.sprites[id] = createFrameTable(id, 1, false, false);
                            replaceColor(ScreenController.sprites[id], 13369344, 0);
                            replaceColor(ScreenController.sprites[id], 11927553, 0);
                            ScreenController.sprites[id].cacheImages(0, 0, -1, -1);
                            ScreenController.sprites[id].commit();
                            break;
                        }
                        // With blood on outside the active state, the frame colours are not
                        // redrawn and no caching is done.
                        ScreenController.sprites[id] = createFrameTable(id, 1, true, true);
                        break;
                    }
                }
                case 34: {
                    ScreenController.sprites[id] = createFrameTable(id, 1, (ScreenController.currentLevel != 0), false);
                    break;
                }
                case 20: {
                    ScreenController.sprites[id] = createFrameTable(id, 1, false, false);
                    ScreenController.sprites[id].setCaching(true);
                    ScreenController.sprites[id].cacheAnimation(0, 0, -1);
                    break;
                }
                case 17: {
                    ScreenController.sprites[id] = createFrameTable(id, 1, false, false);
                    ScreenController.sprites[id].cacheAnimation(0, 1, 4);
                    break;
                }
                case 10:
                case 25: {
                    ScreenController.sprites[id] = createFrameTable(id, 1, false, false);
                    if (id == 10) {
                        ScreenController.sprites[id].cacheFrame(0, 28, -1);
                    }
                    replaceColor(ScreenController.sprites[id], 0, Integer.MIN_VALUE);
                    break;
                }
                case 8:
                case 21: {
                    ScreenController.sprites[id] = createFrameTable(id, 1, false, false);
                    replaceColor(ScreenController.sprites[id], 0, Integer.MIN_VALUE);
                    if (isPrimaryFlagSetOrState()) {
                        ScreenController.sprites[id].cacheFrame(0, (id == 8) ? 46 : 27, -1);
                    } else {
                        ScreenController.sprites[id].cacheImages(0, 0, -1, -1);
                    }
                    ScreenController.sprites[id].commit();
                    break;
                }
                case 66: {
                    ScreenController.sprites[id] = createFrameTable(id, 1, false, false);
                    break;
                }
                case 62: {
                    ScreenController.sprites[id] = createFrameTable(id, 1, false, false);
                    break;
                }
                case 27: {
                    ScreenController.sprites[id] = createFrameTable(id, 1, false, false);
                    // Only exact matches in palette 0 are changed, and every other entry keeps its
                    // value. Each replacement keeps the low 24 bits and rewrites only the top
                    // byte: 0xFF0E0E0E becomes 0x7F0E0E0E, and 0xFF000000 becomes 0xCC000000.
                    for (int k = 0; k < ScreenController.sprites[id].paletteData[0][0].length; ++k) {
                        switch (ScreenController.sprites[id].paletteData[0][0][k]) {
                            case -15856114: {
                                ScreenController.sprites[id].paletteData[0][0][k] = 2131627534;
                                break;
                            }
                            case -16777216: {
                                ScreenController.sprites[id].paletteData[0][0][k] = -872415232;
                                break;
                            }
                        }
                    }
                    ScreenController.sprites[id].cacheFrame(0, 17, -1);
                    break;
                }
                case 4:
                case 5:
                case 9:
                case 16:
                case 19:
                case 24:
                case 26:
                case 28:
                case 32:
                case 35:
                case 42:
                case 44:
                case 46:
                case 48:
                case 49:
                case 57:
                case 59:
                case 67: {
                    // Only id 49 gets the 2 variant here. Ids 16 and 49 then choose the matching
                    // palette when caching below.
                    if (id == 49 && isTypeFourState()) {
                        ScreenController.sprites[id] = createFrameTable(id, 2, false, false);
                    } else {
                        ScreenController.sprites[id] = createFrameTable(id, 1, false, false);
                    }
                    // Id 5 is the only one in this group that gets different draw arguments.
                    if (id == 5) {
                        replaceColor(ScreenController.sprites[id], 17763, -1442822813);
                    } else {
                        replaceColor(ScreenController.sprites[id], 0, Integer.MIN_VALUE);
                    }
                    switch (id) {
                        case 4: {
                            if (!ScreenController.bloodEnabled) {
                                clearPaletteColor(ScreenController.sprites[id], 15470592, 0, 0, false);
                                clearPaletteColor(ScreenController.sprites[id], 16719644, 0, 0, false);
                                ScreenController.sprites[id].cacheImages(0, 0, -1, -1);
                            }
                            ScreenController.sprites[id].cacheFrame(0, 114, -1);
                            // Skipped when there is no palette data. Otherwise every slot after 0
                            // is set from slot 0.
                            if (ScreenController.sprites[id].paletteData != null) {
                                for (int k = 1; k < ScreenController.sprites[id].paletteCount; ++k) {
                                    ScreenController.sprites[id].paletteData[k] = ScreenController.sprites[id].paletteData[0];
                                }
                            }
                            // This break leaves only the inner switch. Ids 4 and 44 therefore fall
                            // through to the prepare and cache steps after it, while every other
                            // inner case leaves with break loading.
                            break;
                        }
                        case 9: {
                            if (!ScreenController.bloodEnabled) {
                                clearPaletteColor(ScreenController.sprites[id], 10225408, 0, 0, false);
                                clearPaletteColor(ScreenController.sprites[id], 15597568, 0, 0, false);
                                ScreenController.sprites[id].cacheImages(0, 0, -1, -1);
                            }
                            if (isPrimaryFlagSetOrState()) {
                                if (id == 9) {
                                    ScreenController.sprites[id].setCaching(true);
                                    ScreenController.sprites[id].cacheImages(0, 0, -1, -1);
                                    ScreenController.sprites[id].cacheFrame(13, 2, -1);
                                    break loading;
                                }
                                ScreenController.sprites[id].setCaching(true);
                                break loading;
                            }
                            ScreenController.sprites[id].prepareImages();
                            break loading;
                        }
                        case 13:
                        case 24:
                        case 32:
                        case 42:
                        case 48:
                        case 57:
                        case 59:
                        case 67: {
                            if (id == 13 && isStateActive(ScreenController.currentLevel)) {
                                ScreenController.sprites[id].copyPalette(0, 1);
                                final int paletteCount = ScreenController.sprites[id].paletteCount;
                                ScreenController.sprites[id].setCaching(true);
                                for (int k = 0; k < paletteCount; ++k) {
                                    ScreenController.sprites[id].cacheImages(k, 0, -1, -1);
                                }
                                ScreenController.sprites[id].commit();
                                break loading;
                            }
                            if (id == 13 && isPrimaryFlagSetOrState()) {
                                ScreenController.sprites[id].copyPalette(0, 1);
                                ScreenController.sprites[id].setCaching(true);
                                ScreenController.sprites[id].cacheImages(0, 0, -1, -1);
                                ScreenController.sprites[id].commit();
                                break loading;
                            }
                            // Copies palette 0 into slot 1 before caching, so the cache is built
                            // from the copied palette.
                            ScreenController.sprites[id].copyPalette(0, 1);
                            ScreenController.sprites[id].cacheImages(0, 0, -1, -1);
                            ScreenController.sprites[id].commit();
                            break loading;
                        }
                        case 16:
                        case 49: {
                            if (id == 49 && isTypeFourState()) {
                                ScreenController.sprites[id].cacheImages(1, 0, -1, -1);
                            } else {
                                ScreenController.sprites[id].cacheImages(0, 0, -1, -1);
                            }
                            ScreenController.sprites[id].commit();
                            break loading;
                        }
                        case 19: {
                            ScreenController.sprites[id].copyPalette(0, 1);
                            break loading;
                        }
                        case 35: {
                            if (isStateActive(ScreenController.currentLevel)) {
                                final int paletteCount = ScreenController.sprites[id].paletteCount;
                                ScreenController.sprites[id].setCaching(true);
                                for (int k = 0; k < paletteCount; ++k) {
                                    ScreenController.sprites[id].cacheImages(k, 0, -1, -1);
                                }
                                ScreenController.sprites[id].commit();
                                break loading;
                            }
                            if (isPrimaryFlagSetOrState()) {
                                ScreenController.sprites[id].setCaching(true);
                                break loading;
                            }
                            ScreenController.sprites[id].prepareImages();
                            break loading;
                        }
                        case 44: {
                            // Leaves only the inner switch, so id 44 goes on to prepareImages and
                            // cachePalettes.
                            break;
                        }
                        case 46: {
                            ScreenController.sprites[id].copyPalette(1, 2);
                            break loading;
                        }
                        default: {
                            break loading;
                        }
                    }
                    // Reached only by ids 4 and 44.
                    ScreenController.sprites[id].prepareImages();
                    ScreenController.sprites[id].cachePalettes(0, ScreenController.sprites[id].paletteCount - 1);
                    break;
                }
                case 12: {
                    ScreenController.sprites[id] = createFrameTable(id, 3, true, true);
                    break;
                }
                case 13: {
                    ScreenController.sprites[id] = createFrameTable(id, 1, false, false);
                    ScreenController.sprites[id].copyPalette(0, 1);
                    // Both paths copy palette 0 to 1 and cache palette 0. Caching is switched on
                    // only when the level state is active or the primary flag check passes.
                    if (!isStateActive(ScreenController.currentLevel) && !isPrimaryFlagSetOrState()) {
                        ScreenController.sprites[id].cacheImages(0, 0, -1, -1);
                        ScreenController.sprites[id].commit();
                        break;
                    }
                    ScreenController.sprites[id].setCaching(true);
                    ScreenController.sprites[id].cacheImages(0, 0, -1, -1);
                    ScreenController.sprites[id].commit();
                    break;
                }
                case 23: {
                    ScreenController.sprites[id] = createFrameTable(id, 1, false, false);
                    replacePaletteColor(ScreenController.sprites[id], 0, Integer.MIN_VALUE, -1, true);
                    break;
                }
                case 14: {
                    ScreenController.sprites[id] = createFrameTable(id, 1, false, false);
                    ScreenController.sprites[id].cacheFrame(0, 11, -1);
                    ScreenController.sprites[id].cacheFrame(0, 10, -1);
                    break;
                }
                default: {
                    ScreenController.sprites[id] = createFrameTable(id, 1, true, true);
                    break;
                }
            }
        }
    }

    /**
     * Returns true when there is nothing to do for entry n, or when the pending step already
     * holds. Returns false when a write was tried and failed, so the caller can retry.
     */
    private static boolean probeDevice(int n) {
        boolean b = false;
        // An entry that is zero or hidden counts as done.
        if (ScreenController.dataBuffer[n] != 0 && !isHidden(n)) {
            if ((ScreenController.dataBuffer[n] & 0x5) != 0x0) {
                // Already configured, so the write request is met without touching the state bits.
                if (DeviceConfig.isConfigured(n)) {
                    return true;
                }
                try {
                    final String property = GloftMC4M.platform.getProperty("microedition.device");
                    new StringBuffer("deviceName ").append(property).toString();
                    String lowerCase = property;
                    if (lowerCase != null) {
                        lowerCase = lowerCase.toLowerCase();
                    }
                    if (lowerCase != null && lowerCase.indexOf("J108") == -1) {
                        lowerCase.indexOf("W705");
                    }
                    // Entries 15 to 57 are written with true, and all others with false.
                    if (n >= 15 && n < 58) {
                        DeviceConfig.loadSound("/3", n, true, 1);
                    } else {
                        DeviceConfig.loadSound("/3", n, false, 1);
                    }
                    // Clears only bit 0, after the write has succeeded. If loadSound throws, the
                    // bit stays set, the method returns false, and the next call tries again. Bit
                    // 2 is not cleared, so an entry holding 4 takes this path on every call.
                    ScreenController.dataBuffer[n] &= ~1;
                    b = true;
                } catch (Exception ex) {
                }
            } else if ((ScreenController.dataBuffer[n] & 0xA) != 0x0) {
                // The clear request is already met when the entry is not configured.
                if (!DeviceConfig.isConfigured(n)) {
                    return true;
                }
                try {
                    // Set before the call, so the method returns true even if clearEntry throws.
                    b = true;
                    DeviceConfig.clearEntry(n);
                } catch (Exception ex2) {
                }
            }
            return b;
        }
        return true;
    }

    private static void markPending(final int n) {
        // The value 1 sets bit 0, which makes probeDevice take the write path. Configured entries
        // are left alone.
        if (!DeviceConfig.isConfigured(n)) {
            ScreenController.dataBuffer[n] = 1;
        }
    }

    /**
     * True only for an entry whose low 28 bits equal n and whose top bit is set. A matching id
     * with the top bit clear does not count.
     */
    public static boolean hasItem(final int n) {
        boolean b = false;
        for (int i = 0; i < ScreenController.itemCount; ++i) {
            if ((ScreenController.itemTable[i] & 0xFFFFFFF) == n && (ScreenController.itemTable[i] & 0x80000000) != 0x0) {
                b = true;
                break;
            }
        }
        return b;
    }

    /**
     * Returns false while nothing is selected (selectedIndex -1). Id 275 also matches a query for
     * 105.
     */
    public static boolean isCurrent(final int n) {
        boolean b = false;
        if (ScreenController.selectedIndex >= 0) {
            final int n2 = ScreenController.itemTable[ScreenController.selectedIndex] & 0xFFFFFFF;
            if (n2 == n || (n2 == 275 && n == 105)) {
                b = true;
            }
        }
        return b;
    }

    /**
     * Keys are allowed by default. Screen 6 always blocks 39 to 42, and also blocks 14 to 21 while
     * bit 0 of menuFlags is set. Screen 29 blocks 16 and 17 unless the device info is supported
     * and its type is not 2.
     */
    public static boolean isKeyAllowed(final int n) {
        boolean b = true;
        switch (ScreenController.currentScreen) {
            case 6: {
                if (n >= 39 && n <= 42) {
                    b = false;
                }
                if ((ScreenController.menuFlags & 0x1) != 0x0) {
                    if (n >= 14 && n <= 17) {
                        b = false;
                    }
                    if (n >= 18 && n <= 21) {
                        b = false;
                    }
                    break;
                }
                break;
            }
            case 29: {
                if (!(com.solsatra.android2d.device.DeviceInfo.isSupported() && com.solsatra.android2d.device.DeviceInfo.getType() != 2) && n >= 16 && n <= 17) {
                    b = false;
                    break;
                }
                break;
            }
        }
        return b;
    }

    public static final String getLabel(final int n) {
        return GLLib.getString(n);
    }

    public static void refresh(final int n) {
        startLevel(n, false);
    }

    /**
     * Maps 1 to 5 to themselves, 10 to 6, 20 to 7, 15 to 8 and 16 to 9. Any other value gives 0.
     */
    private static int mapIndex(final int n) {
        int n2 = 0;
        switch (n) {
            case 1: {
                n2 = 1;
                break;
            }
            case 2: {
                n2 = 2;
                break;
            }
            case 3: {
                n2 = 3;
                break;
            }
            case 4: {
                n2 = 4;
                break;
            }
            case 5: {
                n2 = 5;
                break;
            }
            case 15: {
                n2 = 8;
                break;
            }
            case 16: {
                n2 = 9;
                break;
            }
            case 10: {
                n2 = 6;
                break;
            }
            case 20: {
                n2 = 7;
                break;
            }
            default: {
                n2 = 0;
                break;
            }
        }
        return n2;
    }

    /**
     * Unknown indexes, including 13, 14 and 19, give "en". Both 4 and 20 give "es".
     */
    public static String getLanguageCode(final int n) {
        String s = "en";
        switch (n) {
            case 0: {
                s = "en";
                break;
            }
            case 1: {
                s = "de";
                break;
            }
            case 2: {
                s = "fr";
                break;
            }
            case 3: {
                s = "it";
                break;
            }
            case 4: {
                s = "es";
                break;
            }
            case 5: {
                s = "br";
                break;
            }
            case 6: {
                s = "pt";
                break;
            }
            case 7: {
                s = "ja";
                break;
            }
            case 8: {
                s = "zh";
                break;
            }
            case 9: {
                s = "kr";
                break;
            }
            case 10: {
                s = "ru";
                break;
            }
            case 11: {
                s = "tr";
                break;
            }
            case 12: {
                s = "pl";
                break;
            }
            case 20: {
                s = "es";
                break;
            }
            case 15: {
                s = "th";
                break;
            }
            case 16: {
                s = "vi";
                break;
            }
            case 17: {
                s = "ar";
                break;
            }
            case 18: {
                s = "us";
                break;
            }
        }
        return s;
    }

    /**
     * Loads on first use and keeps the result. A null result is loaded again on the next call.
     */
    private static void ensureData(final int n) {
        if (resourceBlobs[n] == null) {
            resourceBlobs[n] = GLLib.readPackData(n);
        }
    }

    /**
     * Column 2 of the position table holds x, column 3 holds y, and column 6 holds the frame index
     * used with sprite 68.
     */
    static int getPosX(final int n) {
        return Actor.uiLayout[n][2];
    }

    static int getPosY(final int n) {
        return Actor.uiLayout[n][3];
    }

    static int getLayoutFrameWidth(final int n) {
        return getFrameValues(68, getFrameIndex(n), 0, false)[2];
    }

    static int getLayoutFrameHeight(final int n) {
        return getFrameValues(68, getFrameIndex(n), 0, false)[3];
    }

    private static int getFrameIndex(final int n) {
        return Actor.uiLayout[n][6];
    }

    static int getObjX(final int n) {
        return Actor.menuObjects[n].stats[2];
    }

    static int getObjY(final int n) {
        return Actor.menuObjects[n].stats[3];
    }

    /**
     * Reads the rectangle of the actor's current frame, using stats[4] as the sprite slot and
     * stats[6] as the frame, into a new array of four ints.
     */
    private static int[] getActorFrameRect(final int n) {
        final int[] array = new int[4];
        final Actor actor = Actor.menuObjects[n];
        ScreenController.sprites[Actor.menuObjects[n].stats[4]].readFrame(actor.stats[6], 0, 0, array, 0, true);
        return array;
    }

    static int getLayoutX(final int n, final int n2, final int n3, final boolean b) {
        return getFrameValues(14, 4, 1, true)[1];
    }

    /**
     * The result is relative to cameraY. Passing cameraY itself gives 0.
     */
    static int getOffset(final int n, final boolean b) {
        return GLLib.fromFixed(n) - GLLib.fromFixed(ScreenController.cameraY);
    }

    /**
     * Reapplies n to actor 8 using the slot it already holds.
     */
    private static void moveMusicKnob(final int n) {
        final int slot = Actor.menuObjects[8].slot;
        Actor.menuObjects[8].applySlot(n, slot);
    }

    private static void moveSfxKnob(final int n) {
        final int slot = Actor.menuObjects[13].slot;
        Actor.menuObjects[13].applySlot(n, slot);
    }

    /**
     * Any n above 0 counts as enabled.
     */
    private static void applyMusicVolume(final int n) {
        try {
            ScreenController.musicEnabled = (n > 0);
            GameSettings.musicFlag = (ScreenController.musicEnabled ? 1 : 0);
            if (!ScreenController.musicEnabled) {
                DeviceConfig.resetChannel(0);
            }
            // getVolume is read before setVolume below, so this sees the old value. Track 0 is
            // started only when music goes from off to on while bit 0 of menuFlags is clear.
            if (DeviceConfig.getVolume(0) <= 0 && n > 0 && (ScreenController.menuFlags & 0x1) == 0x0) {
                playMusic(0, true);
            }
            // If an earlier step throws, this line is skipped and the flag and saved slot may
            // already be changed.
            DeviceConfig.setVolume(0, n);
        } catch (Exception ex) {
        }
    }

    private static void applySfxVolume(final int n) {
        try {
            // Covers channels 1 and 2 only. Channel 0 belongs to applyMusicVolume.
            for (int i = 1; i < 3; ++i) {
                DeviceConfig.setVolume(i, n);
            }
            // Not updated if setVolume throws.
            ScreenController.sfxEnabled = (n > 0);
            GameSettings.soundFlag = (ScreenController.sfxEnabled ? 1 : 0);
        } catch (Exception ex) {
        }
    }

    /**
     * The id must be stored before the mode switch, because runUpdateResult reads it.
     */
    private static void openUpdateResult(final int pendingTextId) {
        ScreenController.pendingTextId = pendingTextId;
        setMode(26);
    }

    private static void runUpdateResult(final int event) {
        if (event == 0) {
            setSoftKeys(-1, -1);
            resetSelection();
            setItemTable(12, ScreenController.updateResultItems, 9);
            ScreenController.menuMode = 1;
            ScreenController.needsRedraw = true;
            // Clears bits 0, 1, 3, 4 and 5, and keeps bit 2 and bits 6 and up.
            ScreenController.menuFlags &= 0xFFFFFFC4;
            Actor.clearGroup(1);
            parseScript(ScreenController.resourceBlobs[26], 1);
            final int pendingTextId = ScreenController.pendingTextId;
            Actor.clearGroup(1);
            parseScript(ScreenController.resourceBlobs[26], 1);
            final Actor actor = Actor.menuObjects[9];
            if (actor.kind == 1) {
                // The stored text id is applied only when actor 9 is of kind 1.
                actor.stats[11] = (short) pendingTextId;
            }
            ScreenController.sprites[3].cacheAnimation(0, 0, -1);
            ScreenController.selectedIndex = -1;
            // Steps to the first entry whose top bit is clear, scrolling when the step passes the
            // visible window and wrapping to 0 at itemCount. At least one entry must have the top
            // bit clear, or the loop does not end. selectedIndex is then set back to -1, so only
            // scrollOffset keeps the result.
            do {
                if (++ScreenController.selectedIndex > ScreenController.scrollOffset + ScreenController.visibleCount - 1) {
                    ++ScreenController.scrollOffset;
                }
                if (ScreenController.selectedIndex == ScreenController.itemCount) {
                    ScreenController.selectedIndex = 0;
                    ScreenController.scrollOffset = 0;
                }
            } while ((ScreenController.itemTable[ScreenController.selectedIndex] & Integer.MIN_VALUE) == 0x80000000);
            ScreenController.selectedIndex = -1;
        }
        if (event == 3) {
            Actor.clearGroup(1);
        }
        if (event == 1) {
            // Set on screen 2 after an interruption, and used here once to restart menu 0.
            if (ScreenController.replayMenuMusic) {
                playMusic(0, false);
                ScreenController.replayMenuMusic = false;
            }
            ScreenController.needsRedraw = true;
            handleNavigationInput();
            Actor.processGroup(1);
            if (isTertiaryFlagSet(49184)) {
                playSound(36);
                final int pendingTextId2 = ScreenController.pendingTextId;
                new StringBuffer("AutoUpdate: textID ").append(pendingTextId2).toString();
                switch (pendingTextId2) {
                    case 342: {
                        GameSettings.saveSlotValues(true);
                        GameSettings.saveSettingsA(true);
                        int n = -1;
                        // Polls at least 17 times (n = 0 to 16), keeps going while channel 1 or 2
                        // is active, and stops after at most 52 polls (n = 0 to 51).
                        do {
                            ++n;
                            DeviceConfig.update();
                        } while (n <= 50 && (n <= 15 || isChannelActive(1) || isChannelActive(2)));
                        finishLoading();
                        // Reset after finishLoading so no earlier pending state is kept.
                        GLLib.pendingState = -1;
                        break;
                    }
                    case 1: {
                        setMode(4);
                        break;
                    }
                }
            }
            // Returns to the screen stored in previousScreen.
            if (isPrimaryFlagSet(65536)) {
                setMode(ScreenController.previousScreen);
                playSound(34);
            }
        }
        if (event == 2) {
            if (ScreenController.needsRedraw || GLLib.wasInterrupted) {
                if (GLLib.wasInterrupted) {
                    ScreenController.replayMenuMusic = true;
                }
                ScreenController.needsRedraw = false;
            }
            // Sprite 3 is painted on every call to screen 2, whether or not a redraw was
            // requested.
            ScreenController.sprites[3].paintFrame(GLLib.graphics, 0, 0, 0, 0, 0);
            Actor.paintAll(false);
        }
    }

    /**
     * The id must be stored before the switch to mode 27.
     */
    private static void openUpdateDialog(final int updateTextId) {
        ScreenController.updateTextId = updateTextId;
        setMode(27);
    }
	
	/**
	 * Screen handler driven by event id: 0 sets up, 1 handles input, 2 paints, 3 clears actors, 4
	 * refreshes connectivity, 5 resets and reprocesses. Ids are tested in separate ifs, so each
	 * call runs only the matching block.
	 */
	private static void handleUpdateCrotator(int iEvId)
	{
		if (iEvId == 0)
		{
			setItemTable(13, updateMenuItems, 9);
			setSoftKeys(-1, -1);
			selectedIndex = -1; 
			resetSelection();
			
			// The mode is copied before the script is parsed. It is written into stats[11] only
			// when menuObjects[3] turns out to be kind 1.
			int iTmp = updateTextId;
			
			Actor.clearGroup(1);
			
			Actor actor;			

			if (updateTextId == 399)
			{
				parseScript(resourceBlobs[29], 1);
				actor = Actor.menuObjects[3];
			}
			else
			{
				parseScript(resourceBlobs[28], 1);				
				actor = Actor.menuObjects[3];
			}
			
			if(actor.kind == 1 ) 
			{
				actor.stats[11] = (short)iTmp;
			}

			needsRedraw = true;
			popupState = 0;
			
			selectedIndex = -1;
			
			final int iStatus = com.solsatra.android2d.autoupdate.AutoUpdate.getStatus();
			new StringBuffer("= AutoUpdate: iStatus: ").append(iStatus).toString();
			// Statuses 4 and 5 turn useWifi on. Nothing in this class turns it off again.
			if (iStatus == 4 || iStatus == 5)
				useWifi = true;
			
			new StringBuffer("----------------- cGame.getDeviceConnectivity() ").append(getConnectivityState().equals("on"));
			new StringBuffer("----------------- m_bWith_WIFI ").append(useWifi);
			
			updateWifiFlags();
			// In mode 399 this hides button 11, disables item 14 and removes menu item 7.
			if (updateTextId == 399)
			{
				setButtonVisibility(11, false);
				setItemEnabled(14, false);
				removeItemById(7, false);
			}
		}
		
		if(iEvId == 3)
		{
			Actor.clearGroup(1);
		}
	
		if (iEvId == 1)
		{
			if (wasInterrupted)
				selectedIndex = -1;

			if (isPrimaryFlagSet(65536))
			{
				switch(updateTextId)
				{
					case 402:	
					case 400:
					{
						playSound(34);
						// A nonzero charge mode routes to mode 29, zero to mode 5. The same choice
						// appears in three places here, so change them together.
						adStatus = DemoManager.getDemoState();
						adReady = (adStatus != 0) ? true : false;
						if (adReady == true)
						{
							setMode(29);
						}
						else
						{
							setMode(5);
						}
						
						trackBanEvent(returnSlot, 238556);
						updateDialogNeeded = false;
					}
					break;

					case 399:
					{
					    minimizeApp();
					}
					break;
					
					default:
					break;
				}
				
			}
			else
			{
				if (popupState == 0)
				{

					handleNavigationInput();

					Actor.processGroup(1);

					if (isTertiaryFlagSet(49184))
					{
						// Only the low 28 bits are compared, so ids carrying flags in the top four
						// bits still match 7, 403 and 406.
						switch(itemTable[selectedIndex] & 0x0FFFFFFF)
						{
							case 7:
							
								playSound(34);
	
								switch(updateTextId)
								{
									case 402:		
									case 400:
									{
										adStatus = DemoManager.getDemoState();
										adReady = (adStatus != 0) ? true : false;
										if (adReady == true)
										{
											setMode(29);
										}
										else
										{
											setMode(5);
										}
										
										trackBanEvent(returnSlot, 238556);
										updateDialogNeeded = false;
									}
									break;

									case 399:
									{
										GLLib.pendingState = -1;
									}
									break;
									
									default:
									break;
								}
							
							break;

							case 403:
							{
								playSound(36);
								// Only the exact string "on" counts as online.
								boolean bIsOnline = getConnectivityState().equals("on") ? true : false;
								if (bIsOnline)
								{
									legacyFlow = false;

									new StringBuffer("= AutoUpdate: AutoUpdate.loadDownloadLink(): ").append(com.solsatra.android2d.autoupdate.AutoUpdate.loadDownloadLink()).toString();
									if (hasDownloadLink())
									{
										adStatus = DemoManager.getDemoState();
										adReady = (adStatus != 0) ? true : false;
										if (adReady == true)
										{
											setMode(29);
										}
										else
										{
											setMode(5);
										}

										trackBanEvent(returnSlot, 274649);
										com.solsatra.android2d.autoupdate.AutoUpdate.openDownloadLink(com.solsatra.android2d.autoupdate.AutoUpdate.loadDownloadLink());
									}
									else
									{
										final int iStatus = com.solsatra.android2d.autoupdate.AutoUpdate.getStatus();
										new StringBuffer("= AutoUpdate: iStatus: ").append(iStatus).toString();

										switch(iStatus)
										{
											case 3:
											{
												openUpdateResult(342);
											}
											break;

											case 2:  
											case 5:  
											{
												openUpdateResult(342);
											}
											break;

											case 1:               
											case 4:               
											{
												openUpdateResult(1);
											}	
											break;

											default:
											break;
										}
									}
								}
								else
								{
									legacyFlow = true;
									// Going offline arms the retry timer from tickCount and picks
									// the error for the current mode.
									blinkCounter = tickCount;
									if (updateTextId == 399)
									{
										openUpdateDialog(399);
									}
									else
									{
										// A null or empty downloadLink shows error 400; any other
										// text shows 402.
										if (downloadLink == null || downloadLink.equals(""))
										{
											openUpdateDialog(400);
										}
										else
										{
											openUpdateDialog(402);
										}
									}
								}
							}
							break;
							
							case 406: // goto setting
							{
								if (settingsAvailable == true)
								{
									playSound(36);

									if (useWifi == true)
									{
										try 
										{
											GloftMC4M.platform.runCommand("openWifiSetting");
											// Exceptions, including an interrupted sleep, are only
											// formatted into a string and then dropped.
											Thread.sleep(50L);
										} 
										catch (Exception exception) 
										{
											new StringBuffer("AutoUpdate: Exception: ").append(exception).toString();
										}
									}
									else
									{
										try 
										{
											GloftMC4M.platform.runCommand("openSetting");
											Thread.sleep(50L);
										} 
										catch (Exception exception) 
										{
											new StringBuffer("AutoUpdate: Exception: ").append(exception).toString();
										}
									}
								}
							}
							break;
							
							default:
							break;
						}
					
						needsRedraw = true;
					}
				}
			}
		}
		
		if (iEvId == 2)
		{
		    if (needsRedraw || wasInterrupted)
			{
				if (wasInterrupted)
				{
					selectedIndex = -1;
				}
			}

			// The scene is drawn to the back buffer first, then copied to the screen in one blit.
			// The label is drawn afterwards so it stays on top.
			graphics = bufferGraphics;
			Actor.paintAll(false);
			graphics = null;

			graphics = screenGraphics;
			setClip(0, 0, getScreenWidth(), getScreenHeight());
			needsRedraw = false;

			drawImage(graphics, bufferImage, 0, 0, 0);

			if (popupState == 0)
			{
				Actor attacker = Actor.attacker;
				if(attacker !=null && attacker.kind == 1)
				{
				    if(selectedIndex >= 0)
				    {
						attacker.drawLabel(graphics,0,null);
				    }
				}
			}
		}
			
		if (iEvId == 4)
		{
			boolean bIsOnline = getConnectivityState().equals("on");
			if (bIsOnline)
			{
				legacyFlow = false;
			}
			
			updateWifiFlags();

			needsRedraw = true;
			if (wasInterrupted)
			selectedIndex = -1;
			
			if (popupState == 0)
			{
				Actor attacker = Actor.attacker;
				if(attacker != null && attacker.kind == 1)
				{
					if(selectedIndex >= 0)
					{
						attacker.drawLabel(graphics,0,null);
					}
				}
			}
		}
		
		if(iEvId == 5)
		{
			resetSelection();
			Actor.processGroup(1);
		}
	}
	
	/**
	 * Splash handler using the same event ids as the update screen.
	 */
	private static void handleSplashEvent(int iEvId)
	{
		if (iEvId == 0)
		{
			setSoftKeys(-1, -1);

			Actor.clearGroup(1);

			parseScript(resourceBlobs[30], 1);	

			needsRedraw = true;
		}
	
		if (iEvId == 1)
		{
			// Dispatching stays true only while group 1 is processed. The paint step sets it
			// again.
			Actor.dispatching = true;
			Actor.processGroup(1);
			Actor.dispatching = false;

			boolean bTransition = false;

			switch(TouchInput.getTouchEvent())
			{
			// No Touch Event
			case 0:
				// The timer advances only on frames with no touch. It moves on after 151 such
				// frames (when the count passes 150), and a single click neither advances nor
				// resets it. It also waits while an interstitial loads or shows.
				if (AdsLoader.fullscreenState != 2)
					break;
				splashTimer = (short)(splashTimer + 1);
				if (splashTimer > 150)
				{
					splashTimer = 0;
					bTransition = true;
				}
				
				break;
					
			case 1: // Simple Click
				
				break;
					
			// A double tap skips the rest of the wait at once.
			case 2: // Double Click
				splashTimer = 0;
				bTransition = true;
				break;

			default:
				break;
			}

			// The interstitial requested for this screen has ended, shown or not.
			if (AdsLoader.fullscreenFinished)
				bTransition = true;
			
			if (bTransition)
			{
				skipIfExtraState();
				setMode(screenAfterAds);
			}
		}
		
		if (iEvId == 2)
		{
			drawImage(splashGraphics, bufferImage, 0, 0, 0);
			// The clip is a fixed 800 by 480, not the screen size.
			setClip(0, 0, 800, 480);
			Actor.drawGroup(1);
			Actor.dispatching = true;
		}
		
		if (iEvId == 3)
		{
			splashGraphics = null;
			splashActive = false;
			splashFrame = 0;
			TouchInput.resetTouchEvent();
			Actor.clearGroup(1);
			setStatus((short)4);
		}
	}
	
	/**
	 * 48000 pixels make one 400 by 120 tile. Two columns by four rows cover 800 by 480.
	 */
	private static void drawColorTiles(int color)
	{
		if (colorTileImage == null)
		{
			int[] andata = new int[48000];
			int i = andata.length;
			while(i-- >0)
			{
				andata[i] = color;
			}
			colorTileImage = createRGBImage(andata, 400, 120, true);
		}
		
		for(int j =0; j < 2; j++)
		{
			for (int k=0; k < 4; k++)
			{
				drawImage(colorTileImage, j*(400), k*(120), 20);
			}
		}	
		// The tile is dropped after each call, so every call rebuilds it with the color passed in.
		colorTileImage = null;
	}
	
	private static String getLegalUrlLanguage(int langId)
	{
		String code = null;
			
		// Spanish ids 4 and 20 both give "ES". Unlisted ids return null.
		switch(langId)
		{
		case 0:
			code = "EN";
			break;
		case 1:
			code = "DE";
			break;
		case 2:
			code = "FR";
			break;
		case 3:
			code = "IT";
			break;
		case 4: // Spanish_SP
		case 20: // Spanish_LA
			code = "ES";
			break;
		case 5:
			code = "BR";
			break;
		case 6:
			code = "PT";
			break;
		case 7:
			code = "JP";
			break;
		case 8:
			code = "CN";
			break;
		case 9:
			code = "KR";
			break;
		case 10:
			code = "RU";
			break;
		case 11:
			code = "TR";
			break;
		case 12:
			code = "PL";
			break;
		case 13:
			code = "CZ";
			break;
		case 14:
			code = "NL";
			break;
		case 15:
			code = "TH";
			break;
		case 16:
			code = "VI";
			break;
		case 17:
			code = "AR";
			break;
		default:
			break;
		}

		return code;
	}
	
	public static void setHudMode(int mode)
	{
		// cursorChanged is set only on a real change and is never cleared here.
		if(hudMode!=mode)
		{
			cursorChanged = true;
			hudMode = mode;
		}
	}
	
	public static void setSubMode(int mode)
	{
		// Sub-modes are only tracked while the current mode is 7.
		if(hudMode==7 && subMode!=mode)
		{
			subMode = mode;
			cursorChanged = true;
		}	
	}
    
    // Loading screen handler: 0 = enter, 1 = update (one loading step per call), 2 = paint, 3 = leave.
    private static void runLoadingScreen(final int n) {
        // Enter restarts the step counter at 0 and picks stepLimit for the loading kind; update
        // then runs exactly one step per call until the counter reaches stepLimit.
        if (n == 0) {
            if (screenAfterLoading == 10) {
            }
            setSoftKeys(-1, -1);
            stepFinished = false;
            stepRunning = true;
            scrollTop = 0;
            // A step numbered above its kind's limit never runs. The step equal to the limit
            // runs again on every later update, so that number must have no action (107, 89 and 4
            // have none).
            switch (loadingKind) {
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
                stopChannel(0);
            }
            Actor.clearGroup(1);
            parseScript(ScreenController.resourceBlobs[0], 1);
            // Actors are painted into the back buffer here so the paint phase can blit it;
            // graphics must be set back to screenGraphics before returning, as done below.
            GLLib.graphics = GLLib.bufferGraphics;
            Actor.dispatching = true;
            // Loading for screen 10, or loading kind 2, keeps the actor list and only
            // touches kind-1 actors. Kind 0 instead removes every actor not drawn with
            // sprites[15], which the paint phase uses as the progress bar.
            if (screenAfterLoading == 10 || loadingKind == 2) {
                for (int i = 0; i < Actor.menuObjectCount; ++i) {
                    final Actor actor = Actor.menuObjects[i];
                    if (actor.kind == 1) {
                        if (loadingKind == 2) {
                            actor.destroy();
                        }
                        else {
                            // stats[11] values 361 and 246 are offset by the current level, e.g.
                            // 246 at level 3 becomes 249; 372 gets a random offset instead.
                            switch (actor.stats[11]) {
                                case 361:
                                case 246: {
                                    actor.stats[11] += ScreenController.currentLevel;
                                    break;
                                }
                                case 372: {
                                    actor.stats[11] += GLLib.randomRange(0, 11);
                                    break;
                                }
                            }
                        }
                    }
                }
                ScreenController.needsRedraw = true;
            }
            else if (ScreenController.loadingKind == 0) {
                for (int j = 0; j < Actor.menuObjectCount; ++j) {
                    final Actor actor4 = Actor.menuObjects[j];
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
            Actor.compactScreenPools();
            Actor.paintAll(false);
            GLLib.graphics = null;
            GLLib.graphics = GLLib.screenGraphics;
            ScreenController.flashActive = false;
        }
        // Leave clears screen state and sets loadingKind to 3.
        if (n == 3) {
            setStatus((short) 0);
            resetScreenData();
            Actor.dispatching = false;
            Actor.clearGroup(2);
            GLLib.lastKeyCode = -1;
            loadingKind = 3;
            GameSettings.loadFlags(true);
        }
        if (n == 1) {
            if (screenAfterLoading == 10) {
                // Leaving screen 10's loading view needs both the key held and loading done. The
                // bit for the current save slot is then set in save byte 4 and written out.
                if (isSecondaryFlagSet(16416) && ScreenController.stepFinished) {
                    resetTimers();
                    playSound(36);
                    setMode(screenAfterLoading);
                    screenAfterLoading = -1;
                    GameSettings.writeByte(4, GameSettings.readByte(4) | 1 << GameSettings.slotIndex);
                    GameSettings.saveSlotValues(true);
                }
                else if (isPrimaryFlagSet(65536)) {
                    playSound(34);
                    ScreenController.flashActive = true;
                    ScreenController.hintTimer = 0;
                }
            }
            else if (screenAfterLoading == 0 && isPrimaryFlagSet(65536)) {
                minimizeApp();
            }
            // An exception in a step is swallowed and the counter still advances below, so a
            // failed step is skipped and loading goes on with whatever it left behind.
            try {
                if (loadingKind == 0) {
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
                            applySfxVolume(ScreenController.sfxVolume);
                            applyMusicVolume(ScreenController.musicVolume);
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
                                GameSettings.loadFlags(true);
                                GameSettings.loadAgeSettings(true);
                                GameSettings.loadMaintenance();
                                GameSettings.saveMaintenance();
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
                                ScreenController.screenAfterLoading = 4;
                                if (!ScreenController.introShown) {
                                    ScreenController.screenAfterLoading = 2;
                                    break;
                                }
                                break;
                            }
                        }
                    }
                }
                else if (loadingKind == 1) {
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
                                PlayerEntity.itemDefs = (int[])GLLib.readPackObject(0);
                                ScreenController.difficultyTable = (short[])GLLib.readPackObject(1);
                                GLLib.closePack();
                                break;
                            }
                            case 3: {
                                // levelSprites has 5 slots. The table entries below give slot
                                // indices, with -1 meaning no sprite.
                                if (ScreenController.levelSprites == null) {
                                    ScreenController.levelSprites = new Sprite[5];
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
                                    ScreenController.levelSprites[ScreenController.spriteTable[ScreenController.currentLevel][0]] = loadSprite;
                                }
                                break;
                            }
                            case 4: {
                                if (ScreenController.spriteTable[ScreenController.currentLevel][2] != -1) {
                                    ScreenController.levelSprites[ScreenController.spriteTable[ScreenController.currentLevel][2]] = createSprite(ScreenController.spriteTable[ScreenController.currentLevel][3], 1, 0, 0, true, true, false, true);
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
                                        ScreenController.levelSprites[ScreenController.layoutTable[ScreenController.currentLevel][0]] = createSprite(ScreenController.layoutTable[ScreenController.currentLevel][1], 2, 0, 0, true, true, false, true);
                                        ScreenController.levelSprites[ScreenController.layoutTable[ScreenController.currentLevel][0]].setPalette(1);
                                        break;
                                    }
                                    ScreenController.levelSprites[ScreenController.layoutTable[ScreenController.currentLevel][0]] = createSprite(ScreenController.layoutTable[ScreenController.currentLevel][1], 1, 0, 0, true, true, false, true);
                                    break;
                                }
                                break;
                            }
                            case 6: {
                                if (ScreenController.layoutTable[ScreenController.currentLevel][4] != -1) {
                                    if (isTypeFourState()) {
                                        ScreenController.levelSprites[ScreenController.layoutTable[ScreenController.currentLevel][4]] = createSprite(ScreenController.layoutTable[ScreenController.currentLevel][5], 2, 0, 0, true, true, false, true);
                                        ScreenController.levelSprites[ScreenController.layoutTable[ScreenController.currentLevel][4]].setPalette(1);
                                        break;
                                    }
                                    ScreenController.levelSprites[ScreenController.layoutTable[ScreenController.currentLevel][4]] = createSprite(ScreenController.layoutTable[ScreenController.currentLevel][5], 1, 0, 0, true, true, false, true);
                                    break;
                                }
                                break;
                            }
                            case 7: {
                                for (int l = 8; l < ScreenController.layoutTable[ScreenController.currentLevel].length; l += 4) {
                                    final byte b = ScreenController.layoutTable[ScreenController.currentLevel][l];
                                    if (b != -1) {
                                        if (isTypeFourState()) {
                                            ScreenController.levelSprites[b] = createSprite(ScreenController.layoutTable[ScreenController.currentLevel][l + 1], 2, 0, 0, true, true, false, true);
                                            ScreenController.levelSprites[b].setPalette(1);
                                        }
                                        else {
                                            ScreenController.levelSprites[b] = createSprite(ScreenController.layoutTable[ScreenController.currentLevel][l + 1], 1, 0, 0, true, true, false, true);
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
                                        final Sprite sprite = ScreenController.levelSprites[ScreenController.layoutTable[ScreenController.currentLevel][n2]];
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
                                    int n10 = 0;
                                    int index4 = 1;
                                    for (short c2 = c; n10 < c2; ++n10) {
                                        ScreenController.animationIds[n10] = GLLib.readShort(bl5, index4);
                                        final int n11 = index4 + 2;
                                        final byte b6 = bl5[n11];
                                        ScreenController.animationData[n10] = new byte[b6][];
                                        final int[] array2 = new int[b6];
                                        int n12 = 0;
                                        int n13 = n11 + 1 + 2;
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
                                            sprite2.moduleRemap[b8] = new short[sprite2.partCount];
                                            for (int n28 = 0; n28 < sprite2.partCount; ++n28) {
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
                                GameSettings.entrySnapshot = new int[6400];
                                break;
                            }
                            case 87: {
                                parseScript(ScreenController.resourceBlob, 0);
                                parseScript(ScreenController.resourceBlobs[16], 3);
                                break;
                            }
                            case 88: {
                                ScreenController.menuFlags |= 0x40;
                                resetLevel(false);
                                break;
                            }
                        }
                    }
                }
                else if (ScreenController.loadingKind == 2) {
                    switch (ScreenController.scrollTop) {
                        case 0: {
                            Actor.resetGame();
                            releaseResources();
                            break;
                        }
                        case 1: {
                            releaseLevelSprites();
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
            for (int i = 0; i < Actor.menuObjectCount; ++i) {
                final Actor actor5 = Actor.menuObjects[i];
                if (actor5.hasFlag(64)) {
                    // While loading, only the progress-bar actor is clipped. Other flagged actors
                    // are drawn whole and keep needsRedraw set for the next frame.
                    if (!ScreenController.stepFinished && actor5.sprite == ScreenController.sprites[15] && actor5.animId == 2) {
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
            if (screenAfterLoading == 10 && ScreenController.stepFinished) {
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
        for (int i = 0; i < Actor.menuObjectCount; ++i) {
            final Actor actor = Actor.menuObjects[i];
            // Kind-43 actors hold an entry index in stats[12]. Those on the removed entry are
            // flagged 131072, as is a kind-1 actor directly after one in the list. Those with a
            // higher index are lowered by one, e.g. 3 becomes 2 when entry 2 goes.
            if (actor.kind == 43) {
                if (actor.stats[12] == entryIndex) {
                    if (actor.hasFlag(80)) {
                        actor.setFlags(131072);
                    }
                    if (i + 1 < Actor.menuObjectCount) {
                        final Actor actor2 = Actor.menuObjects[i + 1];
                        if (actor2.kind == 1) {
                            actor2.setFlags(131072);
                        }
                    }
                }
                else if (actor.stats[12] > entryIndex) {
                    --actor.stats[12];
                }
            }
        }
        Actor.compactScreenPools();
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

	private void runMainMenu(int phase) {
		if (phase == 0) {
			if (confirmTextId == 97 || confirmTextId == 99 || confirmTextId == 100)
				confirmTextId = -1;

			setItemTable(0, mainMenuItems, 9);
			setSoftKeys(-1, -1);
			menuMode = 1;
			needsRedraw = true;
			blink = false;
			menuFlags &= -60;
			Actor.clearGroup(1);
			parseScript(resourceBlobs[3], 1);
			sprites[3].buildCache(0, 0, -1);

			if (!menuOpened) {
				removeEntityById(67);
				removeEntityById(70);
			}

			// skip entries whose high bit marks them as hidden
			selectedIndex = -1;
			do {
				selectedIndex++;
				if (selectedIndex > scrollOffset + visibleCount - 1)
					scrollOffset++;
				if (selectedIndex == itemCount) {
					selectedIndex = 0;
					scrollOffset = 0;
				}
			} while ((itemTable[selectedIndex] & 2147483648L) == 2147483648L);
			selectedIndex = -1;
			menuFlags &= -9;
		}

		if (phase == 3) {
			clearMenuState();
			counters[0] = selectedIndex;
			Actor.clearGroup(1);
		}

		if (phase == 1) {
			checkShareAgeGate();
			if (replayMenuMusic) {
				playMusic(0, false);
				replayMenuMusic = false;
			}

			handleNavigationInput();
			Actor.processGroup(1);
			if (isTertiaryFlagSet(49184)) {
				playSound(36);
				switch(itemTable[selectedIndex] & 268435455) {
					case 75 :
						setMode(11);
						break;
					case 77 : //'M'
						setMode(12);
						break;
					case 66 : //'B'
						setMode(22);
						break;
					case 67 : //'C'
					case 68 : //'D'
					case 69 : //'E'
						com.solsatra.android2d.igp.IgpLauncher.forwardLog(OnlineService.getUserId());
				        com.solsatra.android2d.igp.IgpLauncher.launchLoading(mapIndex(languageIndex), false);
						break;
					case 73 : //'I'
						setMode(6);
						counters[1] = 0;
						break;
					case 275 :
						menuFlags |= 2;
						screenAfterLoading = 10;
						loadingKind = 1;
						setMode(3);
						break;
					case 105 :
						screenAfterLoading = 10;
						loadingKind = 1;
						setMode(3);
						break;
					default:
						break;
				}
			} else if (isPrimaryFlagSet(65536)) {
				playSound(36);
				openConfirmDialog(41);
			}
		}

		if (phase == 2) {
			if (needsRedraw || GLLib.wasInterrupted) {
				if (GLLib.wasInterrupted)
					replayMenuMusic = true;
				needsRedraw = false;
			}

			sprites[3].paintAnimFrame(GLLib.graphics, 0, 0, 0, 0, 0);
			Actor.paintAll(true);
			Actor attackerUnit = Actor.attacker;
			if (attackerUnit != null) {
				if (attackerUnit.kind == 1)
					if (selectedIndex >= 0)
						attackerUnit.drawLabel(GLLib.graphics, 0, null);
			}
		}
	}

	private void runGameplay(int phase) throws vt {
		if (phase == 0) {
			GLLib.midlet.platformRequest("MIDlet://SCREEN_ORIENTATION_LANDSCAPE");
			gameBehindMenu = false;
			stopSounds();
			if (pauseStartMs != 0L) {
				pausedMs += System.currentTimeMillis() - pauseStartMs;
				pauseStartMs = 0L;
			}
			setSoftKeys(-1, -1);
			for (int slot = 0; slot < 5; slot++)
				DeviceConfig.resetChannel(slot);

			if (isStateActive(currentLevel))
				sprites[17].paintAnimFrame(backBuffer.image.getGraphics(), 0, 0, 400, 240, 0);

			if (!inputLocked) {
				if (isStateActive(currentLevel))
					beginPause();
			}
			menuTicks = 0;
			playStageMusic();
			pausedMusic = -1;
			clearSelection();
			loadingKind = 3;
			if (previousScreen != 7)
				markAllDirty();
			if (musicPlayingAtPause && previousScreen == 7) {
				musicPlayingAtPause = false;
				playMusic(1, true);
			}
		}

		if (phase == 1) {
			if (getGroupLevel(focusActor.groupId) < 3)
				focusActor.setFrameIndex(-1);

			GameSettings.playTimeMs = (int) (System.currentTimeMillis() - startTime - pausedMs - cutsceneMs);
			if (Actor.drawLevel > 0 && --Actor.drawLevel <= 0) {
				if (cameraMode == 5)
					setCameraMode(0);
				Actor.resetCooldown();
			}
			sceneUpdate: {
			if (debugFlags[7]) {
				restartPending = true;
				debugFlags[7] = false;
			} else if (debugFlags[8]) {
				setMode(15);
				break sceneUpdate;
			}
			if (restartPending) {
				restartPending = false;
				// The results screen shows a thumbnail of the last frame of the level.
				markLoadStart();
				loadTextureChunks();
				setMode(16);
			} else if (isStateActive(currentLevel) && inputLocked && !hideFlag) {
				updateScene();
			} else {
				if (activeDialog != null) {
					activeDialog.update();
					if ((isPrimaryFlagSet(1) || Actor.hasFlag(menuFlags,
							2))
							&& activeScript != null
							&& (activeScript.done || !activeDialog
									.isHoldFinished()) && activeScript.aborted) {
						if (isPrimaryFlagSet(1))
							playSound(36);
						activeScript.done = false;
						activeScript.skipRequested = true;
						activeDialog.free();
						activeDialog = null;
					}
					if (activeDialog != null && !activeDialog.active)
						activeDialog = null;
				}
				cutscenePlaying = false;
				if (activeScript != null) {
					cursorChanged = true;
					if (activeScript.isRunning()) {
						activeScript.update(GLLib.frameTime);
						cutsceneMs += GLLib.frameTime;
						if (activeScript == null)
							break sceneUpdate;
						if (activeScript.isFinished())
							activeScript = null;
						else if (activeScript.skipRequested) {
							boolean sfxWasEnabled = sfxEnabled;
							sfxEnabled = false;
							if (currentLevel == 0 && animationIds[activeScript.scriptId] == 1) {
								pendingStage = 2848;
								hideLetterbox();
							} else {
								while (!activeScript.isFinished())
									activeScript.update(GLLib.frameTime);
							}
							sfxEnabled = sfxWasEnabled;
							activeScript = null;
							GLLib.inputState = 0;
							beginPause();
						} else {
							cutscenePlaying = true;
							cursorChanged = true;
						}
						if (activeScript == null && pendingStage != -1) {
							startLevel(pendingStage, false);
							pendingStage = -1;
						}
					}
				}
				playStageMusic();
				updateScene();
				if (elapsedTime > 0 && timerEnabled) {
					if (!debugFlags[6])
						elapsedTime -= GLLib.frameTime;
					if (elapsedTime < 0) {
						timeExpired = true;
						elapsedTime = 0;
						if (timerEnabled && PlayerEntity.actOnTimeout)
							focusActor.changeAction(3);
					}
				}
				if ((remainingTime -= GLLib.frameTime) < 0)
					remainingTime = 0;
				Actor.onIdleHook();
				Actor.compactGamePool();
				Actor.processGroup(0);
				if (isStateActive(currentLevel)) {
					if (laneA != null) {
						// order the pairs by distance from the screen centre
						for (int lane = 0; lane < 3; lane++)
							for (int j = 0; j < laneA.length - 2 - lane; j += 2)
								if (Math.abs(laneA[j].posX
										- (cameraX + 102400)) > Math
										.abs(laneA[j + 2].posX
												- (cameraX + 102400))) {
									Actor tmp = laneA[j];
									laneA[j] = laneA[j + 2];
									laneA[j + 2] = tmp;
									Actor tmp2 = laneA[j + 1];
									laneA[j + 1] = laneA[j + 3];
									laneA[j + 3] = tmp2;
								}

						if (isFourthScene()) {
							for (int lane = 0; lane < laneA.length; lane += 2) {
								if (laneA[lane].posY > cameraY
										+ Camera.offsetY
										+ (laneA[lane].variant == 1 ? 13312 : 11008)) {
									laneA[lane].posX = 31744;
									laneA[lane].posY = cameraY + Camera.offsetY;
									laneA[lane].setAnim(GLLib.randomRange(1, 3), -1);
								}
								if (laneA[lane].posX >= cameraX) {
									laneA[lane].velX = 64;
									laneA[lane].velY = 32;
								} else {
									laneA[lane].velX = 64;
									laneA[lane].velY = 0;
								}
								laneA[lane].move();

								if (laneA[lane + 1].posY > cameraY
										+ Camera.offsetY
										+ (laneA[lane + 1].variant == 1 ? 13312
												: 11008)) {
									laneA[lane + 1].posX = 173056;
									laneA[lane + 1].posY = cameraY
											+ Camera.offsetY;
									laneA[lane + 1].setAnim(GLLib.randomRange(1, 3), -1);
								}
								if (laneA[lane + 1].posX <= cameraX + 204800) {
									laneA[lane + 1].velX = -64;
									laneA[lane + 1].velY = 32;
								} else {
									laneA[lane + 1].velX = -64;
									laneA[lane + 1].velY = 0;
								}
								laneA[lane + 1].move();
							}
						} else {
							for (int lane = 0; lane < laneA.length; lane += 2) {
								if (laneA[lane].posX < cameraX
										- (laneA[lane].variant == 1 ? 46080 : 40960)) {
									laneA[lane].posX = 102400
											+ cameraX
											- ((laneA[lane].variant == 1 ? 46080
													: 40960) >> 2);

									laneA[lane].posY = cameraY
											+ Camera.offsetY
											+ (laneA[lane].variant == 1 ? 13312
													: 11008);
									laneA[lane].setAnim(GLLib.randomRange(1, 3), -1);
								}
								if (laneA[lane].posY > cameraY + Camera.offsetY) {
									laneA[lane].velX = -64;
									laneA[lane].velY = -32;
								} else {
									laneA[lane].velX = -64;
									laneA[lane].velY = 0;
								}
								laneA[lane].move();

								if (laneA[lane + 1].posX > 204800
										+ cameraX
										+ (laneA[lane + 1].variant == 1 ? 46080
												: 40960)) {
									laneA[lane + 1].posX = 102400
											+ cameraX
											+ ((laneA[lane + 1].variant == 1 ? 46080
													: 40960) >> 2);

									laneA[lane + 1].posY = cameraY
											+ Camera.offsetY
											+ (laneA[lane + 1].variant == 1 ? 13312
													: 11008);
									laneA[lane + 1].setAnim(GLLib.randomRange(1, 3), -1);
								}
								if (laneA[lane + 1].posY > cameraY
										+ Camera.offsetY) {
									laneA[lane + 1].velX = 64;
									laneA[lane + 1].velY = -32;
								} else {
									laneA[lane + 1].velX = 64;
									laneA[lane + 1].velY = 0;
								}
								laneA[lane + 1].move();
							}
						}
					}

					if (laneB != null) {
						for (int lane = 0; lane < 3; lane++)
							for (int j = 0; j < laneB.length - 2 - lane; j += 2)
								if (GLLib.abs(laneB[j].posX
										- (cameraX + 102400)) > GLLib
										.abs(laneB[j + 2].posX
												- (cameraX + 102400))) {
									Actor tmp = laneB[j];
									laneB[j] = laneB[j + 2];
									laneB[j + 2] = tmp;
									Actor tmp2 = laneB[j + 1];
									laneB[j + 1] = laneB[j + 3];
									laneB[j + 3] = tmp2;
								}

						if (isFourthScene()) {
							for (int lane = 0; lane < laneB.length; lane += 2) {
								if (laneB[lane].posY > cameraY
										+ Camera.offsetY
										+ (laneB[lane].getSizeClass() == 0 ? 16896 : 5632)) {
									laneB[lane].posX = 102400
											+ cameraX - 51200;
									laneB[lane].posY = cameraY;
									laneB[lane].setAnim(GLLib.randomRange(0, 2), -1);
								}
								laneB[lane].velX = 4;
								laneB[lane].velY = 16;
								laneB[lane].move();

								if (laneB[lane + 1].posY > cameraY
										+ Camera.offsetY
										+ (laneB[lane + 1].getSizeClass() == 0 ? 16896
												: 5632)) {
									laneB[lane + 1].posX = 102400
											+ cameraX + 51200;
									laneB[lane + 1].posY = cameraY;
									laneB[lane + 1].setAnim(GLLib.randomRange(0, 2), -1);
								}
								laneB[lane + 1].velX = -4;
								laneB[lane + 1].velY = 16;
								laneB[lane + 1].move();
							}
						} else {
							for (int lane = 0; lane < laneB.length; lane += 2) {
								if (laneB[lane].posY < cameraY
										- (laneB[lane].getSizeClass() == 0 ? 16896 : 5632)) {
									laneB[lane].posX = 102400
											+ cameraX - 25600;
									laneB[lane].posY = cameraY
											+ Camera.offsetY
											+ (laneB[lane].getSizeClass() == 0 ? 16896
													: 5632);
									laneB[lane].setAnim(GLLib.randomRange(0, 2), -1);
								}
								laneB[lane].velX = -4;
								laneB[lane].velY = -16;
								laneB[lane].move();

								if (laneB[lane + 1].posY < cameraY
										- (laneB[lane + 1].getSizeClass() == 0 ? 16896
												: 5632)) {
									laneB[lane + 1].posX = 102400
											+ cameraX + 25600;
									laneB[lane + 1].posY = cameraY
											+ Camera.offsetY
											+ (laneB[lane + 1].getSizeClass() == 0 ? 16896
													: 5632);
									laneB[lane + 1].setAnim(GLLib.randomRange(0, 2), -1);
								}
								laneB[lane + 1].velX = 4;
								laneB[lane + 1].velY = -16;
								laneB[lane + 1].move();
							}
						}
					}
				}
				Actor.spawnWave();
				if (isEventState())
					Actor.spawnWaves();
				if (refreshPending) {
					refreshPending = false;
					updateScene();
					Actor.compactGamePool();
					Actor.processGroup(0);
				}
				Actor.spawnProjectile();
				if (fastForward) {
					GLLib.fastStep();
					GLLib.stepTimers(GLLib.frameTime);
				} else if (blurEnabled) {
					GLLib.stepTimers(GLLib.frameTime);
				} else if (autoPlay && Actor.pendingDelay >= 0) {
					Actor.stepScript();
				}
			}
			}
			if (activeDialog != null && activeDialog.isHoldFinished()) {
				setHudMode(6);
			} else if (focusActor.state == 69) {
				setHudMode(9);
			} else if (focusActor.state == 70) {
				setHudMode(10);
			} else if (stageComplete) {
				setHudMode(7);
				stageComplete = false;
			} else if (hudMode != 8) {
				boolean waitingForHero = (activeScript != null
						&& cutscenePlaying && currentScreen == 10
						&& activeScript.aborted && Actor.currentTarget != null && !isSuspended());
				if (waitingForHero) {
					setHudMode(5);
				} else {
					if (Actor.player.isFacingLeft()) {
						setHudModeAndSide(stageIcon[currentLevel], 15);
					} else {
						setHudModeAndSide(stageIcon[currentLevel], 16);
					}
					if (focusActor.state == 64 && currentLevel == 10) {
						setHudMode(11);
					} else {
						setHudMode(stageIcon[currentLevel]);
					}
				}
			}
			if (isPrimaryFlagSet(1)) {
				if (PlayerEntity.pendingAction != -1 && focusActor.canAct())
					playSound(25);
				if (Actor.ally != null
						&& Actor.ally.canInteract()
						&& Actor.ally.state != 4
						&& (Actor.ally.effect == null || Actor.ally.effect.looping)
						&& activeDialog == null && Actor.ally.interactive) {
					if (Actor.ally.interactive) {
						if (!Actor.ally.dismissed && Actor.ally.path == null) {
							if (Actor.ally.effect != null) {
								Actor.ally.effect.stop();
								Actor.ally.effect = null;
							}
							Actor.ally.dismissed = true;
							Actor.ally.path = null;
							Actor.ally.state = 0;
							Actor.ally.toggled = false;
						}
					} else if (Actor.ally.effect == null
							&& !Actor.ally.dismissed) {
						Actor.ally.toggled = !Actor.ally.toggled;
						Actor.ally.target = null;
						boolean wasToggled = Actor.ally.toggled;
					}
				}
			}
			if (isPrimaryFlagSet(32768) || GLLib.wasInterrupted && !gameBehindMenu) {
				if (isPrimaryFlagSet(32768)) {
					if (musicEnabled && isChannelActive(0)) {
						if (DeviceConfig.getState(0) == 1)
							musicPlayingAtPause = true;
						else
							musicPlayingAtPause = false;
					}
					stopChannel(1);
					playSound(36);
				}
				gameBehindMenu = true;
				counters[2] = 0;
				setMode(7);
			}
			if (isPrimaryFlagSet(131072) || isPrimaryFlagSet(65536)) {
				if (isPrimaryFlagSet(65536) && activeScript != null
						&& cutscenePlaying) {
					playSound(34);
					flashActive = true;
					hintTimer = 0;
				} else {
					stopChannel(1);
					playSound(36);
					gameBehindMenu = true;
					setMode(7);
				}
			}
			hintTimer++;
		}

		if (phase == 2) {
			drawGameScene();
			switch (hudMode) {
				case 8 :
					drawHud();
					break;
				case 2:
				case 1: {
					if (focusActor != null
							&& focusActor.canControl()) {
						if (isFourthScene()) {
							switch (focusActor.state) {
								case 0:
								case 1:
								case 5:
									break;
								default:
									drawHeaderBanner();

									if (selectionChanged) {
										sprites[68].paintAnimFrame(GLLib.graphics, engine.isKeyDown(5)?16:38, engine.isKeyDown(5)?0:(frameCounter % sprites[68].getAnimLength(38)), getPosX(1), getPosY(1), 0);
									} else {
										sprites[68].paintFrame(GLLib.graphics, getItemStat(1, engine.isKeyDown(5) ? 1 : 0), getPosX(1), getPosY(1), 0);
										sprites[68].paintFrame(GLLib.graphics, isFourthScene() ? 37 : 11, getPosX(3), getPosY(3), 0);
									}
									selectionChanged = false;
									break;
							}
						} else {
							switch (focusActor.state) {
								case 0:
								case 15:
								case 16:
									break;
								case 1:
									sprites[68].paintAnimFrame(GLLib.graphics, 12, frameCounter % sprites[68].getAnimLength(12), getLayoutFrameWidth(12) >> 1, getPosY(12)+getLayoutFrameHeight(12) >> 1, 0);
									sprites[68].paintAnimFrame(GLLib.graphics, 13, frameCounter % sprites[68].getAnimLength(13), 800 - (getLayoutFrameWidth(13) >> 1), getPosY(13)+getLayoutFrameHeight(13) >> 1, 0);
									break;
								default:
									sprites[68].paintFrame(GLLib.graphics, getItemStat(1, engine.isKeyDown(5) ? 1 : 0), getPosX(1), getPosY(1), 0);
									sprites[68].paintFrame(GLLib.graphics, getItemStat(3, 0), getPosX(3), getPosY(3), 0);

									if(qteResultTimer > 0)
										qteResultTimer--;

									if (Actor.farmNode.state != 81 && !selectionChanged) {
										sprites[68].paintFrame(GLLib.graphics, getItemStat(1, engine.isKeyDown(0) ? 1 : 0), getPosX(5), getPosY(5), 0);
										sprites[68].paintFrame(GLLib.graphics, 37, getPosX(5) + 20, getPosY(5) + 20, 0);

									} else {
										sprites[68].paintAnimFrame(GLLib.graphics,(engine.isKeyDown(0) ? 16 : 38),(engine.isKeyDown(0) ? 0 : (frameCounter % sprites[68].getAnimLength(38))), getPosX(5), getPosY(5), 0);
									}

									if(qteResultTimer == 0)
										qteResultTimer = -1;

									selectionChanged = false;
									drawHeaderBanner();

									break;
							}
						}
					}
				} break;

				case 0:
				case 3:
				case 4:
					if ((!screenChangePending || PlayerEntity.specialActive) && focusActor.canControl()) {
						if (!overlayActive && !busy && Actor.player.counters[27] == 0)
							drawHeaderBanner();
						if ((focusActor.counters[54] > 0 || Actor.player.counters[55] > 0 || focusActor.target.isNearHero())
								&& focusActor.state != 60
									&& Actor.player.counters[27] == 0) {
							if (buttonMode != 5 && hudMenu != null) {
								int currentMode = PlayerEntity.gameMode;
							}
							if (PlayerEntity.gameMode != 6 || Actor.searchClosestTarget(focusActor, -1, true, true) != null || hudMenu != null) {
								if (showHint2 || showHint5 || showHint1 || selectionChanged)
									sprites[68].paintAnimFrame(GLLib.graphics, getFrameIndex(1), frameCounter % sprites[68].getAnimLength(getFrameIndex(1)), getPosX(1), getPosY(1), 0);
								if (!showHint2 && !showHint5 && !showHint1 && !selectionChanged)
									sprites[68].paintFrame(GLLib.graphics, getItemStat(1,engine.isKeyDown(5) ? 1 : 0), getPosX(1), getPosY(1), 0);
								if (hudMenu != null) {
									switch(hudMenu.stats[6]) {
										case 241:
											sprites[68].paintFrame(GLLib.graphics, 38, getPosX(3), getPosY(3), 0);
											break;
										case 239:
											sprites[68].paintFrame(GLLib.graphics, 12, getPosX(3), getPosY(3), 0);
											break;
										case 240:
											sprites[68].paintFrame(GLLib.graphics, getItemStat(3, 0), getPosX(3), getPosY(3), 0);
											break;
										default:
											drawDefaultAction();
											break;
									}
								} else {
									drawDefaultAction();
								}
								showHint2 = false;
								showHint1 = false;
								showHint3 = false;
							}
						}
						if (focusActor.state != 60
								&& focusActor.state != 46
								&& focusActor.state != 64
								&& Actor.player.counters[27] == 0
								&& PlayerEntity.gameMode != 6)
							if (Actor.player.isFacingLeft() && focusActor.state != 1) {
								if (hintDirty) {
									sprites[68].paintAnimFrame(GLLib.graphics, getFrameIndex(5), frameCounter % 2 == 0 ? 0 : 1, getPosX(5), getPosY(5), 0);
									hintDirty = false;
								} else if (engine.isKeyDown(15)) {
									sprites[68].paintFrame(GLLib.graphics, getItemStat(5, 1), getPosX(5), getPosY(5), 0);
								} else {
									sprites[68].paintFrame(GLLib.graphics, getItemStat(5, 0), getPosX(5), getPosY(5), 0);
								}
							} else if (focusActor.state != 1) {
								if (hintDirty) {
									sprites[68].paintAnimFrame(GLLib.graphics, getFrameIndex(6), frameCounter % sprites[68].getAnimLength(getFrameIndex(6)), getPosX(6), getPosY(6), 0);
									hintDirty = false;
								} else if (engine.isKeyDown(16)) {
									sprites[68].paintFrame(GLLib.graphics, getItemStat(6, 1), getPosX(6), getPosY(6), 0);
								} else {
									sprites[68].paintFrame(GLLib.graphics, getItemStat(6, 0), getPosX(6), getPosY(6), 0);
								}
							}

						if (currentLevel == 8 && focusActor.state == 68)
							drawHeaderBanner();
					}
					if (overlayActive) {
						overlay.update(GLLib.frameTime);
						overlay.setPosition(getPosX(0), getPosY(0));
						overlay.paint();
					}
					if (screenChangePending)
						drawHud();
					else if (focusActor.canControl() && focusActor.counters[42] != 0) {
						if (!PlayerEntity.specialActive && focusActor.state != 1
								&& focusActor.state != 60
								&& focusActor.state != 46
								&& focusActor.state != 64
								&& Actor.player.counters[27] == 0
								&& !focusActor.isLocked()
								&& PlayerEntity.gameMode != 6) {
							if (engine.isKeyDown(11))
								sprites[68].paintFrame(GLLib.graphics, getItemStat(2, 1),getPosX(2), getPosY(2), 0);
							else
								sprites[68].paintFrame(GLLib.graphics, getItemStat(2, 0),getPosX(2), getPosY(2), 0);
							sprites[68].paintFrame(GLLib.graphics, getItemStat(4, 0), getPosX(4), getPosY(4), 0);
						}
					}
					if (PlayerEntity.specialActive) {
						overlay.update(GLLib.frameTime);
						overlay.setPosition(getPosX(2), getPosY(2));
						overlay.paint();
						sprites[68].paintFrame(GLLib.graphics, 33, getPosX(4), getPosY(4), 0);
					}
					if (busy && focusActor.state != 72)
						if (engine.isKeyDown(10000))
							switch(Chance.getHeldKey()) {
								case 7:
									sprites[68].paintFrame(GLLib.graphics, getItemStat(0, 7), getPosX(0), getPosY(0), 0);
									break;
								case 2:
									sprites[68].paintFrame(GLLib.graphics, getItemStat(0, 2), getPosX(0), getPosY(0), 0);
									break;
								default:
									sprites[68].paintAnimFrame(GLLib.graphics, 36, frameCounter % sprites[68].getAnimLength(36), getPosX(0), getPosY(0), 0);
									break;
							}
						else
							sprites[68].paintAnimFrame(GLLib.graphics, 36, frameCounter % sprites[68].getAnimLength(36), getPosX(0), getPosY(0), 0);
					if (hintFlag && !engine.isKeyDown(10000))
						sprites[68].paintAnimFrame(GLLib.graphics, 25, frameCounter % sprites[68].getAnimLength(25), getPosX(0), getPosY(0), 0);
					break;

				case 5:
					if (engine.isKeyDown(0)) {
						sprites[68].paintFrame(GLLib.graphics, getItemStat(7, 1), getPosX(7), getPosY(7), 0);
                	} else {
						sprites[68].paintFrame(GLLib.graphics, getItemStat(7, 0), getPosX(7), getPosY(7), 0);
					}
					break;

				case 7:
					 if ((!(bannerC || bannerB || bannerA) ? 1 : 0) == 0) {
						 switch(subMode) {
							case 3:
								if (bannerA && activeDialog == null) {
									sprites[68].paintFrame(GLLib.graphics, 26, getPosX(15) - 30 + (getLayoutFrameWidth(15) >> 1), (getLayoutFrameHeight(15) >> 1) + (engine.isKeyDown(2) ? 5 : 0), 0);
									sprites[68].paintFrame(GLLib.graphics, 27, getPosX(14) - 30 + (getLayoutFrameWidth(14) >> 1), 450 - (getLayoutFrameHeight(14) >> 1) + (engine.isKeyDown(8) ? 5 : 0), 0);
									sprites[68].paintFrame(GLLib.graphics, 28, (getLayoutFrameWidth(12) - 35 >> 1) + (engine.isKeyDown(4) ? 5 : 0), getPosY(12) + getLayoutFrameHeight(12) >> 1, 0);
									sprites[68].paintFrame(GLLib.graphics, 29, 800 - (getLayoutFrameWidth(13) >> 1) + (engine.isKeyDown(6) ? 5 : 0), getPosY(13) + getLayoutFrameHeight(13) >> 1, 0);
									bannerA = false;
								}
								if (bannerB) {
									sprites[68].paintFrame(GLLib.graphics, getItemStat(16, engine.isKeyDown(5) ? 1 : 0), getPosX(16), getPosY(16), 0);
									sprites[68].paintFrame(GLLib.graphics, getItemStat(19, 0), getPosX(19), getPosY(19), 0);
									bannerB = false;
								}
								break;
							case 4:
								drawHeaderBanner();
								break;
							default:
								break;
						 }
					}
					break;
				case 9:
					if(activeScript == null && !cutscenePlaying) {
						sprites[68].paintFrame(GLLib.graphics, 26, getPosX(15) + (getLayoutFrameWidth(15) >> 1), (getLayoutFrameHeight(15) >> 1) + (engine.isKeyDown(2) ? 5 : 0), 0);
						sprites[68].paintFrame(GLLib.graphics, 27, getPosX(14) + (getLayoutFrameWidth(14) >> 1), 480 - (getLayoutFrameHeight(14) >> 1) + (engine.isKeyDown(8) ? 5 : 0), 0);
						sprites[68].paintFrame(GLLib.graphics, 28, (getLayoutFrameWidth(12) >> 1) + (engine.isKeyDown(4) ? 5 : 0), getPosY(12) + getLayoutFrameHeight(12) >> 1, 0);
						sprites[68].paintFrame(GLLib.graphics, 29, 800 - (getLayoutFrameWidth(13) >> 1) + (engine.isKeyDown(6) ? 5 : 0), getPosY(13) + getLayoutFrameHeight(13) >> 1, 0);
						sprites[68].paintFrame(GLLib.graphics, getItemStat(16, engine.isKeyDown(5) ? 1 : 0), getPosX(16), getPosY(16), 0);
						sprites[68].paintFrame(GLLib.graphics, getItemStat(3, 0), getPosX(19), getPosY(19), 0);
					}
					break;
				case 10:
					if (focusActor != null
							&& focusActor.canControl()) {
						sprites[68].paintFrame(GLLib.graphics, 26, getPosX(15) + (getLayoutFrameWidth(15) >> 1), (getLayoutFrameHeight(15) >> 1) + (engine.isKeyDown(2) ? 5 : 0), 0);
						sprites[68].paintFrame(GLLib.graphics, 27, getPosX(14) + (getLayoutFrameWidth(14) >> 1), 480 - (getLayoutFrameHeight(14) >> 1) + (engine.isKeyDown(8) ? 5 : 0), 0);
						sprites[68].paintFrame(GLLib.graphics, 28, (getLayoutFrameWidth(12) >> 1) + (engine.isKeyDown(4) ? 5 : 0), getPosY(12) + getLayoutFrameHeight(12) >> 1, 0);
						sprites[68].paintFrame(GLLib.graphics, 29, 800 - (getLayoutFrameWidth(13) >> 1) + (engine.isKeyDown(6) ? 5 : 0), getPosY(13) + getLayoutFrameHeight(13) >> 1, 0);
						sprites[68].paintFrame(GLLib.graphics, getItemStat(16, engine.isKeyDown(5) ? 1 : 0), getPosX(16), getPosY(16), 0);
						sprites[68].paintFrame(GLLib.graphics, getItemStat(3, 0), getPosX(19), getPosY(19), 0);
						sprites[68].paintFrame(GLLib.graphics, getItemStat(17, engine.isKeyDown(0) ? 1 : 0), getPosX(17), getPosY(17), 0);
						sprites[68].paintFrame(GLLib.graphics, getItemStat(19, 0), getPosX(20), getPosY(20), 0);
					}
					break;
				case 11:
					sprites[68].paintFrame(GLLib.graphics, 26, getPosX(15) + (getLayoutFrameWidth(15) >> 1), (getLayoutFrameHeight(15) >> 1) + (engine.isKeyDown(2) ? 5 : 0), 0);
					sprites[68].paintFrame(GLLib.graphics, 27, getPosX(14) + (getLayoutFrameWidth(14) >> 1), 480 - (getLayoutFrameHeight(14) >> 1) + (engine.isKeyDown(8) ? 5 : 0), 0);
					break;
				default:
					break;
			}
			if(focusActor.state == 70) {
				if (engine.isKeyDown(12)){
    				sprites[68].paintFrame(GLLib.graphics, getItemStat(8, 1), getPosX(8), getPosY(8), 0);
	    		} else {
    				sprites[68].paintFrame(GLLib.graphics, getItemStat(8, 0), getPosX(8), getPosY(8), 0);
	    		}
			} else {
				if (engine.isKeyDown(12)){
    				sprites[68].paintFrame(GLLib.graphics, getItemStat(8, 1), getPosX(8), getPosY(8), 0);
	    		} else {
    				sprites[68].paintFrame(GLLib.graphics, getItemStat(8, 0), getPosX(8), getPosY(8), 0);
	    		}

	    	}
	     	GLLib.setClip(0, 0, 800, 480);
			if (flashActive && hintTimer < 20)
				drawHeaderBanner();
		}

		if (phase == 4 && pauseStartMs == 0L)
			pauseStartMs = System.currentTimeMillis();

		if (phase == 5)
			gameBehindMenu = true;

		if (phase == 3) {
			if (pauseStartMs == 0L)
				pauseStartMs = System.currentTimeMillis();
     		GLLib.midlet.platformRequest("SCREEN_ORIENTATION_SENSOR_LANDSCAPE");
		}
	}

    // Screen handlers take an event: 0 enter, 1 update, 2 paint, 3 exit.
    private static void runMissionFailed(int event) {
        if (event == 0) {
            setItemTable(-1, failMenuItems, 3);
            gameBehindMenu = true;
            int layout;
            if (!GameSettings.hasSnapshot()) {
                // Without a snapshot, the restore item 237 is removed and layout 11 is loaded; with
                // one, layout 10 is loaded.
                layout = 11;
                removeItemById(237, true);
            } else {
                layout = 10;
            }
            loadMenuLayout(layout, 296);
            setSoftKeys(-1, -1);
            if (previousScreen == 10) {
                playMusic(11, false);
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
                stopChannel(0);
                stopChannel(1);
                playSound(36);
                // The top four bits carry flags, so the id is compared on its low 28 bits.
                switch (itemTable[selectedIndex] & 0xFFFFFFF) {
                    case 107: {
                        openConfirmDialog(108);
                        break;
                    }
                    case 63: {
                        openConfirmDialog(109);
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
            if (needsRedraw || wasInterrupted) {
                graphics = bufferGraphics;
                setClip(0, 0, getScreenWidth(), getScreenHeight());
                Actor.paintAll(false);
                graphics = null;
                graphics = screenGraphics;
                setClip(0, 0, getScreenWidth(), getScreenHeight());
                needsRedraw = false;
            }
            drawImage(graphics, bufferImage, 0, 0, 0);
            Actor.paintAll(true);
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
            cameraX = 0;
            cameraY = 0;
            resetCounters();
            playMusic(12, false);
            releaseLevelSprites();
            Actor.clearGroup(1);
            parseScript(resourceBlobs[13], 1);
            int index = 0;
            while (index < Actor.menuObjectCount) {
                Actor actor = Actor.menuObjects[index];
                if (actor.kind == 0) {
                    if (actor.stats[4] == 65) {
                        switch (actor.stats[6]) {
                            case 5:
                            case 0: {
                                // Grade the level from the sessions, time and the two collected amounts
                                short[] stats = actor.stats;
                                short base = stats[6];
                                // Each level owns three difficultyTable entries, so level 2 reads
                                // entries 6, 7 and 8: a baseline for playTimeMs, then the
                                // divisors for enemiesDowned and takedownCount.
                                int tableBase = currentLevel * 3;
                                // Each term is passed with bounds, and the upper bounds add up to
                                // 10000 in both branches (5000+1500+500+3000, or 5000+5000), so
                                // percent below is out of 100 when each term stays within its
                                // third argument. Each session costs 1250, so sessionCount 2
                                // passes 2500.
                                int score = clamp(5000 - GameSettings.sessionCount * 1250, 1250, 5000);
                                // Penalty counts whole steps of 30 above the baseline after
                                // dividing by 1000. playTimeMs 150000 with baseline 90 gives
                                // (150-90)/30 = 2, which passes 1500-750 = 750 below. Values under
                                // the baseline give 0 or a negative penalty, pushing the argument
                                // above 1500.
                                int penalty = (GameSettings.playTimeMs / 1000 - difficultyTable[tableBase]) / 30;
                                int total;
                                // Levels 3, 4, 8 and 9 ignore the collected amounts and weight the
                                // penalty at 1250 per step instead of 375. Levels 2 and 7 get the
                                // takedownCount share fixed at 500.
                                if (currentLevel != 3 && currentLevel != 4 && currentLevel != 8 && currentLevel != 9) {
                                    int partial = score + clamp(1500 - penalty * 375, 375, 1500);
                                    if (currentLevel != 2 && currentLevel != 7) {
                                        // The divisor is a quarter of the table entry, so an entry
                                        // below 4 divides by zero. The quotient is truncated
                                        // before scaling, so this term moves in steps of 125.
                                        partial += clamp(GameSettings.takedownCount / (difficultyTable[tableBase + 2] / 4) * 125 + 125, 0, 500);
                                    } else {
                                        partial += 500;
                                    }
                                    // Same quarter-entry divisor as above, here moving in steps of
                                    // 750.
                                    total = partial + clamp(GameSettings.enemiesDowned / (difficultyTable[tableBase + 1] / 4) * 750 + 750, 0, 3000);
                                } else {
                                    total = score + clamp(5000 - penalty * 1250, 1250, 5000);
                                }
                                int percent = total / 100;
                                // Percent 90 and up maps to offset 0, 70 to 1, 40 to 2, and below
                                // that to 3, so total 8000 gives 80 and offset 1. The offset is
                                // added to the old value, so base 0 yields 0..3 and base 5 yields
                                // 5..8.
                                stats[6] = (short)((percent >= 90 ? 0 : percent >= 70 ? 1 : percent >= 40 ? 2 : 3) + base);
                                actor.setAnim(actor.stats[6], -1);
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
            if (adsReady) {
                setSoftKeys(-2, -1);
            } else {
                setSoftKeys(-2, -2);
            }
            // The level advances only after grading and the id shift above, both of which read the
            // level just played. Past the last level it stays at 10, and flag 0x10 marks
            // completion.
            if (++currentLevel >= 11) {
                currentLevel = 10;
                menuFlags |= 0x10;
                setSoftKeys(-1, -2);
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
            gameBehindMenu = false;
            if (adsReady) {
                // currentLevel is already incremented here, so 1 means level 0 was just finished.
                if (canShowVideoAd("video_screen") && currentLevel == 1) {
                    setStatus((short)2);
                    setMode(30);
                } else {
                    adsLoadingInit("from_outro_to_close", 31);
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
                if (adsReady) return;
                playSound(36);
                if ((menuFlags & 0x10) != 0) {
                    setMode(21);
                } else {
                    screenAfterLoading = 10;
                    loadingKind = 1;
                    setMode(3);
                }
            } else if (isPrimaryFlagSet(65536) && rightSoftkeyId != -1) {
                playSound(34);
                loadingKind = 2;
                screenAfterLoading = 5;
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
                    while (index < Actor.menuObjectCount) {
                        Actor actor = Actor.menuObjects[index];
                        if (actor.kind == 1 && actor.stats[12] == 6) {
                            actor.stats[12] = 0;
                            break;
                        }
                        if (index == Actor.menuObjectCount - 1) {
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
        if (needsRedraw || wasInterrupted) {
            graphics = bufferGraphics;
            Actor.paintAll(false);
            loadTextureChunks();
            if (loadStage == 2) {
                // The 192x200 texture lands inside the border drawn at 12,148 below.
                graphics.a(textureBuffer, 0, 192, 13, 150, 192, 200, false);
            }
            graphics.setColor(-1);
            drawRect(12, 148, 193, 201);
            setArgbColor(1073741824);
            fillAlphaRect(graphics, 13, 148, 192, 200);
            // Restores the opaque fill colour so later drawing does not inherit the translucent
            // one.
            setArgbColor(-16777216);
            graphics = null;
            graphics = screenGraphics;
            setClip(0, 0, getScreenWidth(), getScreenHeight());
            needsRedraw = false;
        }
        drawImage(graphics, bufferImage, 0, 0, 0);
        Actor.paintAll(true);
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
            setItemTable(4, levelItems, 6);
            setSoftKeys(-2, -1);
            loadMenuLayout(4, 276);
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
                removeItemById(levelItems[level], false);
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
                    if (itemId == levelItems[index]) {
                        currentLevel = index;
                        break;
                    }
                    ++index;
                }
                screenAfterLoading = 10;
                loadingKind = 1;
                setMode(3);
                if (screenAfterLoading == 10 && currentLevel == 1) {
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
            if (needsRedraw || wasInterrupted) {
                graphics = bufferGraphics;
                Actor.paintAll(false);
                graphics = null;
                graphics = screenGraphics;
                needsRedraw = false;
            }
            drawImage(graphics, bufferImage, 0, 0, 0);
            Actor.paintAll(true);
            Actor actor = Actor.attacker;
            if (actor != null) {
                if (actor.kind == 1 && selectedIndex >= 0) {
                    actor.drawLabel(graphics, 0, null);
                }
            }
            if (scrollOffset == 6) {
                if (engine.isKeyDown(2)) {
                    // The arrow shifts 2 pixels toward its key while that key is held, and the key
                    // sound repeats on each paint.
                    sprites[27].paintFrame(graphics, 15, 0, getObjX(4), getObjY(4) - 2, 0);
                    playSound(35);
                } else {
                    sprites[27].paintFrame(graphics, 15, 0, getObjX(4), getObjY(4), 0);
                }
            }
            if (scrollOffset == 0) {
                if (engine.isKeyDown(8)) {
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

    private static void runPlayMenu(int event) {
        if (event == 0) {
            setItemTable(5, playMenuItems, 2);
            setSoftKeys(-2, -1);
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
                            openConfirmDialog(44);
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
            if (needsRedraw || wasInterrupted) {
                graphics = bufferGraphics;
                Actor.paintAll(false);
                graphics = null;
                graphics = screenGraphics;
                needsRedraw = false;
            }
            drawImage(graphics, bufferImage, 0, 0, 0);
            Actor.paintAll(true);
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
            setSoftKeys(-1, -1);
            if ((menuFlags & 0x20) != 0) {
                labelText = getString(GameSettings.slotIndex == 0 ? 113 : 112);
            } else {
                labelText = getString(GameSettings.slotIndex + 338);
            }
            // Text is wrapped to 780 pixels of the 800-wide screen and drawn at its centre,
            // 400,240.
            labelLayout = sprites[1].wrapText(labelText, 780, 0);
            menuMode = 0;
            stopChannel(0);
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
        sprites[1].drawWrappedText(graphics, labelText, labelLayout, 400, 240, 0, 999, 17);
        sprites[1].restorePalette();
        drawHighlight(1, 0);
        if (!flashActive) return;
        if (hintTimer >= 20) return;
        drawHeaderBanner();
    }

    private static void runConfirmDialog(int event) {
        if (event == 0) {
            setItemTable(7, yesNoItems, 2);
            setSoftKeys(-1, -1);
            selectedIndex = -1;
            resetSelection();
            loadMenuLayout(5, confirmTextId);
            needsRedraw = true;
            menuMode = 0;
            selectedIndex = -1;
        }
        if (event == 3) {
            Actor.clearGroup(1);
        }
        if (event == 1) {
            if (wasInterrupted) {
                selectedIndex = -1;
            }
            if (isPrimaryFlagSet(65536)) {
                // From screens other than 5, 7 and 29, back simply returns. From those three, back
                // runs the confirmed action unless confirmTextId is 109, 41, 108 or 395.
                if (previousScreen != 5 && previousScreen != 7 && previousScreen != 29) {
                    playSound(34);
                    setMode(previousScreen);
                } else if (confirmTextId != 109 && confirmTextId != 41 && confirmTextId != 108 && confirmTextId != 395) {
                    playSound(36);
                    runConfirmedAction();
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
                            runConfirmedAction();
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
            // This screen refills the buffer every paint; wasInterrupted also drops the highlight.
            if ((needsRedraw || wasInterrupted) && wasInterrupted) {
                selectedIndex = -1;
            }
            graphics = bufferGraphics;
            Actor.paintAll(false);
            graphics = null;
            graphics = screenGraphics;
            setClip(0, 0, getScreenWidth(), getScreenHeight());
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

    private static void openConfirmDialog(int textId) {
        // The id is kept in confirmTextId, which the confirm dialog passes to loadMenuLayout and
        // checks on back.
        confirmTextId = textId;
        setMode(23);
    }

    private static void openTextScreen(int textId) {
        textOverride = 411;
        setMode(24);
    }

    private static void runTextDialog(int event) {
        if (event == 0) {
            setSoftKeys(-1, -1);
            resetSelection();
            setItemTable(8, layoutSpecA, 9);
            menuMode = 1;
            needsRedraw = true;
            // Clears bits 0x01, 0x02, 0x08, 0x10 and 0x20, including the completion and unlock
            // marks set on the outro screen. Bits 0x04, 0x40 and 0x80 stay.
            menuFlags &= 0xFFFFFFC4;
            int textId = textOverride;
            Actor.clearGroup(1);
            parseScript(resourceBlobs[23], 1);
            Actor actor = Actor.menuObjects[1];
            if (actor.kind == 1) {
                actor.stats[11] = (short)textId;
            }
            sprites[69].buildCache(0, 0, -1);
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
            adStatus = DemoManager.getDemoState();
            adReady = adStatus != 0;
            // With status 0 the mode switches to 5, but the rest of this update still runs.
            if (!adReady) {
                setMode(5);
            }
            if (replayMenuMusic) {
                playMusic(0, false);
                replayMenuMusic = false;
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
                        if (!hasWalletText && adShown || !AppContextProvider.isNetworkReady()) {
                            DemoManager.startPurchase(2);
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
                        if (fromStart == 0 && !adsReady) {
                            if (!hasWalletText && adShown || !AppContextProvider.isNetworkReady()) {
                                DemoManager.startPurchase(2);
                                break;
                            }
                            setMode(36);
                            break;
                        }
                        if (canShowInterstitialAd("extra_state_2")) {
                            setStatus((short)3);
                        } else {
                            setStatus((short)4);
                        }
                        CrmManager.onGameStart();
                        if (adsReady) {
                            setMode(30);
                            adsLoadingInit("extra_state_2", 3);
                            break;
                        }
                        screenAfterLoading = 10;
                        loadingKind = 1;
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
        if (needsRedraw || wasInterrupted) {
            graphics = bufferGraphics;
            sprites[69].paintFrame(graphics, 0, 0, 0, 0, 0);
            graphics.E(0, 0, 800, 480);
            Actor.paintAll(false);
            graphics = null;
            graphics = screenGraphics;
            if (wasInterrupted) {
                replayMenuMusic = true;
            }
            needsRedraw = false;
        }
        drawImage(graphics, bufferImage, 0, 0, 0);
        sprites[69].paintFrame(graphics, 0, 0, 0, 0, 0);
        Actor.paintAll(false);
    }

    private static void runCutsceneDialog(int event) {
        if (event == 0) {
            setSoftKeys(-1, -1);
            resetSelection();
            setItemTable(11, okItems, 9);
            menuMode = 1;
            needsRedraw = true;
            menuFlags &= 0xFFFFFFC4;
            Actor.clearGroup(1);
            parseScript(resourceBlobs[24], 1);
            int textId = lastTextId;
            Actor.clearGroup(1);
            parseScript(resourceBlobs[24], 1);
            Actor actor = Actor.menuObjects[1];
            Actor secondActor;
            if (actor.kind == 1) {
                actor.stats[11] = (short)textId;
                if (ageGatePassed && (secondActor = Actor.menuObjects[5]).kind == 1) {
                    secondActor.stats[11] = 424;
                }
            }
            sprites[69].buildCache(0, 0, -1);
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
            if (replayMenuMusic) {
                playMusic(0, false);
                replayMenuMusic = false;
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
        if (needsRedraw || wasInterrupted) {
            if (wasInterrupted) {
                replayMenuMusic = true;
            }
            needsRedraw = false;
        }
        sprites[69].paintFrame(graphics, 0, 0, 0, 0, 0);
        Actor.paintAll(false);
    }
    
    /**
     * Phases are tested with separate ifs in the order init, exit, update, paint. Init returns
     * early into mode 5 when the demo state is 0, skipping the trial and price setup.
     */
    private static void handleDemoState(final int n) {
        if (n == 0) {
            if (ScreenController.confirmTextId == 97 || ScreenController.confirmTextId == 99 || ScreenController.confirmTextId == 100) {
                ScreenController.confirmTextId = -1;
            }
            setItemTable(16, ScreenController.demoMenuItems, 9);
            setSoftKeys(-1, -1);
            ScreenController.menuMode = 1;
            ScreenController.needsRedraw = true;
            ScreenController.blink = false;
            // Clears bits 0, 1, 3, 4 and 5 and keeps the rest; 0x3F becomes 0x04.
            ScreenController.menuFlags &= 0xFFFFFFC4;
            Actor.clearGroup(1);
            Actor.attacker = null;
            parseScript(ScreenController.resourceBlobs[20], 1);
            ScreenController.sprites[69].buildCache(0, 0, -1);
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
                resetActorAnim(8, 429);
            }
            setStatus((short)0);
        }
        if (n == 3) {
            // Remembers the cursor in the counters slot whose index matches this screen's item
            // table id: 16 here, 17 for trial, 18 for purchase.
            ScreenController.counters[16] = ScreenController.selectedIndex;
            Actor.clearGroup(1);
        }
        if (n == 1) {
            checkShareAgeGate();
            // Set by paint after an interruption. The next update reselects entry 0 once, then
            // clears the flag.
            if (ScreenController.replayMenuMusic) {
                playMusic(0, false);
                ScreenController.replayMenuMusic = false;
            }
            if (DemoManager.getDemoState() == 2) {
                if (!ScreenController.noPriceText) {
                    ScreenController.noPriceText = true;
                }
                resetActorAnim(8, 429);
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
                        openConfirmDialog(41);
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
                openConfirmDialog(41);
                playSound(34);
            }
        }
        if (n == 2 && DemoManager.getDemoState() != 0) {
            // Repaints the sprite and actors into the off-screen buffer. GLLib.graphics must point
            // back to screenGraphics afterwards, because the drawing below and the other screens
            // use it.
            if (ScreenController.needsRedraw || GLLib.wasInterrupted) {
                GLLib.graphics = GLLib.bufferGraphics;
                ScreenController.sprites[69].paintFrame(GLLib.graphics, 1, 0, 0, 0, 0);
                GLLib.graphics.E(0, 0, 800, 480);
                Actor.paintAll(false);
                GLLib.graphics = null;
                GLLib.graphics = GLLib.screenGraphics;
                if (GLLib.wasInterrupted) {
                    ScreenController.replayMenuMusic = true;
                }
                ScreenController.needsRedraw = false;
            }
            // Every frame the buffered background is drawn first, then the sprite and actors are
            // drawn over it on screen.
            drawImage(GLLib.graphics, GLLib.bufferImage, 0, 0, 0);
            ScreenController.sprites[69].paintFrame(GLLib.graphics, 1, 0, 0, 0, 0);
            Actor.paintAll(false);
            final Actor attacker = Actor.attacker;
            // Only an actor of kind 1 is drawn, and only after a real selection exists; the -1
            // left by init hides it.
            if (attacker != null && attacker.kind == 1 && ScreenController.selectedIndex >= 0) {
                attacker.drawLabel(GLLib.graphics, 0, null);
            }
        }
    }
    
    private static void handleTrialState(final int n) {
        if (n == 0) {
            setSoftKeys(-1, -1);
            setItemTable(17, ScreenController.trialMenuItems, 9);
            ScreenController.menuMode = 1;
            ScreenController.needsRedraw = true;
            ScreenController.menuFlags &= 0xFFFFFFC4;
            Actor.clearGroup(1);
            parseScript(ScreenController.resourceBlobs[21], 1);
            ScreenController.sprites[69].buildCache(0, 0, -1);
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
                resetActorAnim(10, 429);
            }
        }
        if (n == 3) {
            Actor.clearGroup(1);
            // Leaving for mode 10 resumes the paused music and frees resource 0 or 4 when
            // blur or a pending sound option is in use.
            if (ScreenController.currentMode == 10 && ScreenController.pausedMusic != -1) {
                playMusic(ScreenController.pausedMusic, isLoopingTrack(ScreenController.pausedMusic));
            }
            if (ScreenController.currentMode == 10) {
                ScreenController.counters[2] = 0;
                Actor.readyFlag = false;
                if (ScreenController.blurEnabled) {
                    GLLib.setRenderFlag(0);
                }
                if (ScreenController.pendingSoundOption >= 0) {
                    GLLib.setRenderFlag(4);
                }
            }
            else {
                ScreenController.counters[17] = ScreenController.selectedIndex;
            }
            ShopManager.onScreenExit();
        }
        if (n == 1) {
            if (ScreenController.replayMenuMusic) {
                playMusic(0, false);
                ScreenController.replayMenuMusic = false;
            }
            // Several of these checks can call setMode(3) in the same frame. The state checks run
            // in order 4, then 3 with shop state 2, then 2 with a pending shop result.
            if ((ScreenController.adStatus = DemoManager.getDemoState()) == 0) {
                ScreenController.purchaseMenuActive = false;
                ScreenController.screenAfterLoading = 10;
                ScreenController.loadingKind = 1;
                setMode(3);
            }
            if (isStateSet((short)4)) {
                ScreenController.screenAfterLoading = 10;
                ScreenController.loadingKind = 1;
                setMode(3);
            }
            else if (isStateSet((short)3) && ShopManager.getState() == 2) {
                ScreenController.screenAfterLoading = 10;
                ScreenController.loadingKind = 1;
                setMode(3);
            }
            else if (isStateSet((short)2) && ShopManager.hasPendingResult()) {
                // The pending result is cleared before leaving, so it is handled once.
                ScreenController.skipPauseCheck = true;
                ShopManager.clearPendingResult();
                ScreenController.screenAfterLoading = 10;
                ScreenController.loadingKind = 1;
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
                        openConfirmDialog(41);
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
                    ScreenController.replayMenuMusic = true;
                }
                ScreenController.needsRedraw = false;
            }
            ScreenController.sprites[69].paintFrame(GLLib.graphics, 0, 0, 0, 0, 0);
            Actor.paintAll(false);
            final Actor attacker = Actor.attacker;
            if (attacker != null && attacker.kind == 1 && ScreenController.selectedIndex >= 0) {
                attacker.drawLabel(GLLib.graphics, 0, null);
            }
        }
    }
    
    private static void handlePurchaseState(final int n) {
        if (n == 0) {
            setSoftKeys(-1, -1);
            setItemTable(18, ScreenController.purchaseMenuItems, 9);
            ScreenController.menuMode = 1;
            ScreenController.needsRedraw = true;
            ScreenController.menuFlags &= 0xFFFFFFC4;
            Actor.clearGroup(1);
            parseScript(ScreenController.resourceBlobs[25], 1);
            ScreenController.sprites[69].buildCache(0, 0, -1);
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
                resetActorAnim(10, 429);
            }
        }
        if (n == 3) {
            Actor.clearGroup(1);
            if (ScreenController.currentMode == 10 && ScreenController.pausedMusic != -1) {
                playMusic(ScreenController.pausedMusic, isLoopingTrack(ScreenController.pausedMusic));
            }
            if (ScreenController.currentMode == 10) {
                ScreenController.counters[2] = 0;
                Actor.readyFlag = false;
                if (ScreenController.blurEnabled) {
                    GLLib.setRenderFlag(0);
                }
                if (ScreenController.pendingSoundOption >= 0) {
                    GLLib.setRenderFlag(4);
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
            if (ScreenController.replayMenuMusic) {
                playMusic(0, false);
                ScreenController.replayMenuMusic = false;
            }
            if ((ScreenController.adStatus = DemoManager.getDemoState()) == 0) {
                ScreenController.purchaseMenuActive = false;
                ScreenController.screenAfterLoading = 10;
                ScreenController.loadingKind = 1;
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
                        openConfirmDialog(41);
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
                ScreenController.sprites[69].paintFrame(GLLib.graphics, 0, 0, 0, 0, 0);
                GLLib.graphics.E(0, 0, 800, 480);
                Actor.paintAll(false);
                GLLib.graphics = null;
                GLLib.graphics = GLLib.screenGraphics;
                if (GLLib.wasInterrupted) {
                    ScreenController.replayMenuMusic = true;
                }
                ScreenController.needsRedraw = false;
            }
            drawImage(GLLib.graphics, GLLib.bufferImage, 0, 0, 0);
            ScreenController.sprites[69].paintFrame(GLLib.graphics, 0, 0, 0, 0, 0);
            Actor.paintAll(false);
            final Actor attacker = Actor.attacker;
            if (attacker != null && attacker.kind == 1 && ScreenController.selectedIndex >= 0) {
                attacker.drawLabel(GLLib.graphics, 0, null);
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
            ScreenController.sprites[69].buildCache(0, 0, -1);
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
            if (ScreenController.replayMenuMusic) {
                playMusic(0, false);
                ScreenController.replayMenuMusic = false;
            }
            // While the keyboard is open the typed text is parsed every frame. Empty text, or text
            // that is not a number, keeps the current value.
            if (ScreenController.awaitingAgeInput) {
                final String text = SystemKeyboard.getString();
                if (text != null && text.compareTo("") != 0) {
                    try {
                        ScreenController.adsCooldown = Integer.parseInt(text);
                    } catch (NumberFormatException e) {
                    }
                }
                new StringBuffer("--- STATE_MENU_AGE->SystemKeyboard.getStringFromSystemKeyboard->s_age_coppa: ").append(ScreenController.adsCooldown).append(" ---").toString();
            }
            handleNavigationInput();
            Actor.processGroup(1);
            int selectedIndex;
            // Entries are read through a shifted index once scrollOffset holds -2. On the first
            // update frame the raw selectedIndex is used and ageX becomes 1. On the next
            // frame scrollOffset is set to -2, selectedIndex to -1 and entry 0 is used. After that
            // every frame uses selectedIndex + 2, so a selectedIndex of 1 reads entry 3.
            if (ScreenController.scrollOffset == -2) {
                selectedIndex = ScreenController.selectedIndex + 2;
            }
            else if (ScreenController.ageX == 1) {
                ScreenController.scrollOffset = -2;
                ScreenController.selectedIndex = -1;
                selectedIndex = 0;
            }
            else {
                selectedIndex = ScreenController.selectedIndex;
                ScreenController.ageX = 1;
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
                        savePrefInt(ScreenController.ageInputKey, ScreenController.adsCooldown);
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
                            GLLib.midlet.platformRequest(AppContextProvider.getEulaUrl(getLegalUrlLanguage(ScreenController.languageIndex)));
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
                            GLLib.midlet.platformRequest(AppContextProvider.getTermsUrl(getLegalUrlLanguage(ScreenController.languageIndex)));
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
                            GLLib.midlet.platformRequest(AppContextProvider.getPrivacyUrl(getLegalUrlLanguage(ScreenController.languageIndex)));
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
                    ScreenController.replayMenuMusic = true;
                }
                ScreenController.needsRedraw = false;
            }
            ScreenController.sprites[69].paintFrame(GLLib.graphics, 0, 0, 0, 0, 0);
            Actor.paintAll(false);
        }
    }
    
    public static void updateProgressStatus(final int n) {
        // Integer percentage of n between musicSliderX and musicSliderRange, truncated. A
        // musicSliderRange of 0 throws ArithmeticException, and (n - musicSliderX) * 100 overflows
        // once the difference passes about 21 million. With base 0 and range 200: n = 104 gives
        // 52, n = 102 gives 51, n = 100 gives 50.
        final int n2 = (n - ScreenController.musicSliderX) * 100 / ScreenController.musicSliderRange;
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
            setSoftKeys(-1, -1);
            Actor.clearGroup(1);
            parseScript(ScreenController.resourceBlobs[31], 1);
            ScreenController.needsRedraw = true;
            ScreenController.selectedIndex = -1;
            // The support URL is built once at init and reused by both the back key and item 111.
            ScreenController.supportUrl = buildSupportUrl(false, true, 0, 0);
        }
        if (n == 1) {
            if (GLLib.wasInterrupted) {
                ScreenController.selectedIndex = -1;
            }
            handleNavigationInput();
            Actor.processGroup(1);
            if (isPrimaryFlagSet(65536)) {
                playSound(34);
                GLLib.pauseGame();
                try {
                    // The extra one-second wait runs only while sfxEnabled is set. quitRequested
                    // is set only if nothing before it throws.
                    if (ScreenController.sfxEnabled) {
                        Thread.sleep(1000L);
                    }
                    new StringBuffer("========== support_URL2: ").append(ScreenController.supportUrl).toString();
                    if (ScreenController.supportUrl != null) {
                        GLLib.midlet.platformRequest(ScreenController.supportUrl);
                    }
                    new StringBuffer("========== support_URL2.1: ").append(ScreenController.supportUrl).toString();
                    Thread.sleep(200L);
                    ScreenController.quitRequested = true;
                    GameSettings.saveSettingsA(true);
                }
                catch (Exception e) {}
            }
            else if (isTertiaryFlagSet(49184)) {
                switch (ScreenController.itemTable[ScreenController.selectedIndex] & 0xFFFFFFF) {
                    case 111: {
                        GLLib.pauseGame();
                        try {
                            if (ScreenController.sfxEnabled) {
                                Thread.sleep(1000L);
                            }
                            new StringBuffer("========== support_URL2: ").append(ScreenController.supportUrl).toString();
                            if (ScreenController.supportUrl != null) {
                                GLLib.midlet.platformRequest(ScreenController.supportUrl);
                            }
                            new StringBuffer("========== support_URL2.1: ").append(ScreenController.supportUrl).toString();
                            Thread.sleep(200L);
                            ScreenController.quitRequested = true;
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
                    ScreenController.replayMenuMusic = true;
                }
                ScreenController.needsRedraw = false;
            }
            Actor.paintAll(false);
            final Actor attacker = Actor.attacker;
            if (attacker != null && attacker.kind == 1 && ScreenController.selectedIndex >= 0) {
                attacker.drawLabel(GLLib.graphics, 0, null);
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
            setSoftKeys(-2, -1);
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
                ScreenController.selectedIndex = -1;
            }
            handleNavigationInput();
            Actor.processGroup(1);
            if (isPrimaryFlagSet(65536)) {
                playSound(34);
                // Back returns to whichever mode opened this screen.
                setMode(ScreenController.previousScreen);
            }
            else if (isTertiaryFlagSet(49184)) {
                switch (ScreenController.itemTable[ScreenController.selectedIndex] & 0xFFFFFFF) {
                    case 442: {
                        // The purchase route depends on the calling mode: 31 sets the purchase
                        // flag and uses the shop, 30 uses the shop, and anything else uses
                        // DemoManager.
                        if (ScreenController.previousScreen == 31) {
                            ShopManager.setPurchaseFlag(true);
                            ShopManager.startPurchase();
                            break;
                        }
                        if (ScreenController.previousScreen == 30) {
                            ShopManager.startPurchase();
                            break;
                        }
                        DemoManager.startPurchase(1);
                        break;
                    }
                    case 443: {
                        // Alternate purchase type 3 for mode 31, 2 for mode 30, 1 otherwise.
                        if (ScreenController.previousScreen == 31) {
                            DemoManager.startAlternatePurchase(3);
                            break;
                        }
                        if (ScreenController.previousScreen == 30) {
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
                    ScreenController.replayMenuMusic = true;
                }
                ScreenController.needsRedraw = false;
            }
            Actor.paintAll(false);
            final Actor attacker = Actor.attacker;
            if (attacker != null && attacker.kind == 1 && ScreenController.selectedIndex >= 0) {
                attacker.drawLabel(GLLib.graphics, 0, null);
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
        // The array from getFrameValues must hold at least three elements.
        return getFrameValues(n, n2, n3, b)[2];
    }
    
    private static void removeItemById(final int n, final boolean b) {
        // Every matching entry gets the top bit, which the cursor scan treats as hidden. With b
        // false that is all that happens and itemCount stays the same. With b true, from the first
        // match onward each slot is overwritten by the next one, and itemCount drops by exactly
        // one however many entries matched.
        boolean b2 = false;
        for (int i = 0; i < ScreenController.itemCount; ++i) {
            if ((ScreenController.itemTable[i] & 0xFFFFFFF) == n) {
                ScreenController.itemTable[i] |= 0x80000000;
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
        // The array from getFrameValues must hold at least four elements.
        return getFrameValues(n, n2, n3, b)[3];
    }
    
    public static void onSoftKeyboardClosed(final int i) {
        // Cleared on any close, so the age menu stops polling the keyboard.
        ScreenController.awaitingAgeInput = false;
        new StringBuffer("Game.onCloseSoftKeyBoard ").append(i);
        // Only close code 66 parses the text into adsCooldown. Any other code, or text that is not
        // a number, keeps the earlier value.
        if (i != 4 && i == 66) {
            final String text = SystemKeyboard.getString();
            if (text != null && text.compareTo("") != 0) {
                try {
                    ScreenController.adsCooldown = Integer.parseInt(text);
                } catch (NumberFormatException e) {
                }
            }
            new StringBuffer("Game.s_age_coppa ").append(ScreenController.adsCooldown);
        }
    }

  public static void startLevel(int paramInt, boolean paramBoolean) {
    if (paramInt >= 0) {
      if (activeScript != null) {
        activeScript.stop();
        activeScript = null;
      }
      if (!paramBoolean)
        paramInt = ScriptPlayer.findScriptIndex(paramInt);
      if ((paramInt >= 0) && (animationIds[paramInt] == 1) && (exitRequested))
        paramInt = ScriptPlayer.findScriptIndex(3955);
      if (paramInt >= 0) {
        PlayerEntity.scriptTimer = 0;
        scriptDone = false;
        activeScript = new ScriptPlayer();
        activeScript.startWithoutOwner(paramInt);
        activeScript.resetState();
      }
    }
  }

  // Reads length-prefixed records of shorts and creates the matching objects.
  static void parseScript(byte[] paramArray, int paramInt) {
    int i = 0;
    int j = 0;
    try {
      while (i < paramArray.length) {
        int k = paramArray[i] & 0xFF;
        short[] arrayOfShort = new short[k];
        i++;
        for (int m = 0; m < k; m++) {
          arrayOfShort[m] = readShort(paramArray, i);
          i += 2;
        }
        short s = arrayOfShort[0];
        // Types 6 and 28 are not created as entities. They fall through to become the player and
        // active scene.
        if ((s != 6) && (s != 28)) {
          if (s == 128) {
            Actor localActor = MenuActor.create(s, arrayOfShort);
            // A menu actor with stats[12] == 0 becomes the single Actor.menu and gets no script of
            // its own.
            if (localActor.stats[12] == 0) {
              (Actor.menu = (MenuActor) localActor).setFlags(128);
              continue;
            }
            if (localActor.stats[19] != -1) {
              localActor.effect = null;
              localActor.effect = new ScriptPlayer();
              int n = ScriptPlayer.findScriptIndex(localActor.stats[19]);
              localActor.effect.startWithoutOwner(n);
              localActor.effect.resetState();
            }
            continue;
          }
          if (s == 93) {
            Waypoint.loadWaypoint(arrayOfShort);
            continue;
          }
          // For group 3, records are only queued in Actor.templates in file order, with j as the next
          // free slot. No entity is created yet.
          if (paramInt == 3) {
            Actor.templates[j] = arrayOfShort;
            j++;
            continue;
          }
          Actor.addEntity(s, paramInt, arrayOfShort);
          continue;
        }
        focusActor = Actor.player = (PlayerEntity) PlayerEntity.create(s, arrayOfShort);
        // The continue keeps the 64 flag from being overwritten by 192.
        if (isStateActive(currentLevel)) {
          focusActor.setFlags(64);
          continue;
        }
        focusActor.setFlags(192);
      }
      Actor.refreshNodeLinks();
    } catch (Exception localException) {
    }
    Actor.tickGroup(paramInt);
    if (paramInt == 0) {
      for (int k = 0; k < Actor.listDCount; k++)
        Actor.listD[k].activate();
    }
  }

  // Characters are stored as shorts offset by 32.
  private static String readString(byte[] paramArray, int paramInt) {
    String str = "";
    int j = readShort(paramArray, paramInt);
    paramInt += 2;
    for (int i = 0; i < j; i++) {
      str = new StringBuffer().append(str).append((char)(readShort(paramArray, paramInt) + 32)).toString();
      paramInt += 2;
    }
    return str;
  }

  private static void setItemEnabled(int paramInt, boolean paramBoolean) {
    if (Actor.menuObjects[paramInt].kind == 1)
      Actor.menuObjects[paramInt].stats[12] = (short)(paramBoolean ? 0 : 6);
  }

  private static void setButtonVisibility(int paramInt, boolean paramBoolean) {
    if (Actor.menuObjects[paramInt].kind == 43) {
      // Only kind-43 entries are changed: 56 shows and 0 hides.
      short s = (short)(paramBoolean ? 56 : 0);
      Actor.menuObjects[paramInt].displayMode = s;
      new StringBuffer().append("GUI_SetButtonVisibility---------------------------------------------- idx=").append(paramInt).toString();
    }
  }

  // Draws the countdown as mm:ss.cc
  private static void drawTimer(Graphics paramGraphics) {
    // A non-positive countdown is clamped to 0 and nothing is drawn.
    if (countdownTicks <= 0) {
      countdownTicks = 0;
    } else {
      sprites[1].setPalette(2);
      int i = countdownTicks / 1000;
      int j = i / 60;
      String str;
      if (j <= 0)
        str = "00:";
      else if (j < 10)
        str = new StringBuffer("0").append(Integer.toString(j)).append(":").toString();
      else
        str = new StringBuffer().append(Integer.toString(j)).append(":").toString();
      int k = i % 60;
      String str1;
      if (k <= 0)
        str1 = new StringBuffer().append(str).append("00.").toString();
      else if (k < 10)
        str1 = new StringBuffer().append(str).append("0").append(Integer.toString(k)).append(".").toString();
      else
        str1 = new StringBuffer().append(str).append(Integer.toString(k)).append(".").toString();
      // Example: countdownTicks 83456 gives 83 s, so "01:", then 23 s, so "23.", then 8345 % 100 =
      // 45. The result is "01:23.45". Minutes of 100 or more are printed in full.
      int m = countdownTicks / 10 % 100;
      String str2;
      if (m <= 0)
        str2 = new StringBuffer().append(str1).append("00").toString();
      else if (m < 10)
        str2 = new StringBuffer().append(str1).append("0").append(Integer.toString(m)).toString();
      else
        str2 = new StringBuffer().append(str1).append(Integer.toString(m)).toString();
      sprites[1].drawString(paramGraphics, str2, 665, 75, 20);
      sprites[1].setPalette(0);
    }
  }

  public static void drawPanel(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
    // The clip width is the share paramInt4/paramInt3 of 58 pixels. For example, 3 of 4 gives 43.
    // paramInt3 must not be 0.
    setClip(paramGraphics, paramInt1 - 29, 0, paramInt4 * 58 / paramInt3, 480);
    sprites[43].paintFrame(paramGraphics, 147, 0, paramInt1, paramInt2, 0);
    // Restores the full 800x480 clip so later drawing is not cut off.
    setClip(paramGraphics, 0, 0, 800, 480);
  }

  public static void playMusic(int paramInt, boolean paramBoolean) {
    int i = 1;
    // Tracks 3 to 5 are never started with paramBoolean set while stageKind is 0 or 1.
    if ((paramBoolean) && (paramInt >= 3) && (paramInt <= 5) && ((stageKind == 0) || (stageKind == 1)))
      paramBoolean = false;
    // Playback restarts only when channel 0 is idle or playing a different track, music is enabled
    // and the track is not hidden.
    if (((!isChannelActive(0)) || (DeviceConfig.getCurrentSound(0) != paramInt)) && (musicEnabled) && (!isHidden(paramInt))) {
      if (paramBoolean)
        i = 0;
      DeviceConfig.stop(0);
      if (!soundSuspended) {
        DeviceConfig.play(0, paramInt, i, musicVolume, 0);
        DeviceConfig.update();
      }
      currentMusic = paramInt;
      lastMusic = paramInt;
    }
  }

  private static void stopChannel(int paramInt, boolean paramBoolean) {
    // Does nothing while channel 0 plays sound 36 or 34, so those keep playing.
    if ((DeviceConfig.getCurrentSound(0) != 36) && (DeviceConfig.getCurrentSound(0) != 34)) {
      DeviceConfig.stop(paramInt);
      DeviceConfig.update();
      if (paramInt == 0) {
        currentMusic = -1;
      } else {
        DeviceConfig.stop(2);
        DeviceConfig.update();
      }
      if (paramBoolean)
        resumeMusic = -1;
    }
  }

  private static void applyStringSetting(String paramString, boolean paramBoolean) {
    if (prefs != null) {
      SharedPreferences.Editor localEditor = prefs.edit();
      localEditor.putBoolean(paramString, paramBoolean);
      // commit writes synchronously. Without prefs the call does nothing.
      localEditor.commit();
    }
  }

  private static void initFlags(byte[] paramArray) {
    if (flagTable == null)
      flagTable = new boolean[70];
    // Defaults are rebuilt on every call, so flags set by an earlier scan do not carry over.
    for (int i = 0; i < 70; i++) {
      boolean[] arrayOfBoolean = flagTable;
      boolean bool;
      if (isSpecialId(i)) {
        bool = true;
      } else {
        switch (i) {
        case 5:
        case 11:
        case 13:
        case 35:
        case 38:
        case 40:
        case 43:
        case 56:
        case 66:
        case 67:
          bool = true;
          break;
        case 19:
          bool = isStateActive(currentLevel);
          break;
        case 41:
          bool = isStateActive(currentLevel) ^ true;
          break;
        case 42:
          bool = isStateActive(currentLevel) ^ true;
          break;
        case 47:
        case 64:
          bool = isStateEight();
          break;
        case 57:
          bool = (currentLevel == 0) || (currentLevel == 1);
          break;
        case 59:
          bool = isTypeFourState();
          break;
        default:
          bool = false;
          break;
        }
      }
      arrayOfBoolean[i] = bool;
    }
    if (paramArray != null) {
      int i = 0;
      try {
        while (i < paramArray.length) {
          int j = paramArray[i] & 0xFF;
          short[] arrayOfShort = new short[j];
          i++;
          for (int k = 0; k < j; k++) {
            arrayOfShort[k] = readShort(paramArray, i);
            i += 2;
          }
          switch (arrayOfShort[0]) {
          case 1:
          case 7:
          case 8:
          case 11:
          case 93:
          case 94:
          case 95:
          case 96:
          case 107:
            break;
          default:
            // A negative value in field 4 means the record sets no flag. An index of 70 or more
            // throws and silently stops the scan.
            if (arrayOfShort[4] >= 0)
              flagTable[arrayOfShort[4]] = true;
            break;
          }
        }
      } catch (Exception localException) {
      }
      // Flags 47 and 48 are also set whenever 34 is. Flag 68 is forced on only when record data is
      // supplied.
      flagTable[47] |= flagTable[34];
      flagTable[48] |= flagTable[34];
      flagTable[68] = true;
    }
  }

  public static void enterScene(int paramInt, boolean paramBoolean) {
    showHudMessage(paramInt, true, null);
  }

  public static void resetSelectedItem(Actor paramActor) {
    if ((paramActor != null) && (paramActor == hudMenu)) {
      // When the overlay shows the frame for 9, a loading screen is shown instead of closing the
      // menu.
      if (overlay.animation == getFrameIndex(9)) {
        showQteResult(true);
      } else {
        screenChangePending = false;
        overlayActive = false;
        selectionChanged = false;
        setHudMode(stageIcon[currentLevel]);
        hudMenu = null;
        overlay.setAnimation(-1, -1);
      }
    }
  }

  private static boolean getPreference(String paramString, boolean paramBoolean) {
    // The supplied default is ignored. A missing key or missing prefs yields false.
    return prefs != null ? prefs.getBoolean(paramString, false) : false;
  }

  private static void applyRewardEntry(JsonObject paramJsonObject) {
    new StringBuffer().append("tester ----------------------ParseGift ").append(paramJsonObject.toString());
    try {
      String str1 = paramJsonObject.getString("body");
      paramJsonObject.getString("created");
      paramJsonObject.getString("to");
      paramJsonObject.getString("to_deliver_on");
      String str5 = paramJsonObject.getString("type");
      paramJsonObject.getString("id");
      if ("gift".equals(str5)) {
        // Backslashes are stripped from body before it is parsed as JSON. Only the first gift's
        // name is checked, ignoring case.
        String str6 = replaceString(str1, "\\", "");
        if ("reset_age".equals(new JsonObject(str6).getArray("gifts")[0].getString("name").toLowerCase())) {
          ageGatePassed = true;
          adsCooldown = 0;
          AdsManager.commitAdsInterval(0);
          savePrefInt(ageInputKey, adsCooldown);
          ageGatePassed = true;
          applyStringSetting(ageGateKey, ageGatePassed);
        }
      } else {
        currencyType = "";
        pendingValue = -1;
      }
    } catch (Exception localException) {
    }
  }

  static boolean appendStatValue(Actor paramActor) {
    boolean bool = false;
    if (currentScreen == 16) {
      short s = paramActor.stats[6];
      String str;
      switch (paramActor.stats[11]) {
      case 270:
        // stats[6] is shifted only for the first label draw and restored right after. The value is
        // drawn with stats[8] temporarily set to 7.
        paramActor.stats[6] -= 20;
        str = Integer.toString(GameSettings.sessionCount);
        break;
      case 272:
        paramActor.stats[6] -= 40;
        str = formatTimeMmSs();
        break;
      case 359:
        paramActor.stats[6] -= 20;
        str = Integer.toString(GameSettings.enemiesDowned);
        break;
      case 360:
        paramActor.stats[6] -= 20;
        str = Integer.toString(GameSettings.takedownCount);
        break;
      // Other stat ids draw nothing here and return false.
      default:
        return bool;
      }
      paramActor.drawLabel(graphics, paramActor.stats[5], null);
      paramActor.stats[6] = s;
      if (str != null) {
        short s2 = paramActor.stats[8];
        paramActor.stats[8] = 7;
        paramActor.drawLabel(graphics, paramActor.stats[5], str);
        paramActor.stats[8] = s2;
      }
      bool = true;
    }
    return bool;
  }

  private static void keepAwake() {
    // A failed request is ignored.
    try {
      midlet.platformRequest("MIDlet://stayAwake");
    } catch (Exception localException) {
    }
  }

  private static void clearCachedBlocks() {
    resourceBlobs = new byte[34][];
    for (int i = 0; i < 34; i++)
      resourceBlobs[i] = null;
  }

  private static void drawHeaderBanner() {
    setArgbColor(-1157627904);
    int i = sprites[1].getLineHeight();
    // On screens 21, 12 and 28 the banner sits 60 pixels higher.
    if ((currentScreen != 21) && (currentScreen != 12) && (currentScreen != 28)) {
      fillAlphaRect(0, 225, 800, 37);
      drawAlphaRect(graphics, 0, 225, 800, 37);
      graphics.setColor(16777215);
      sprites[1].drawString(graphics, getLabel(397), 400, 240, 3);
    } else {
      fillAlphaRect(0, 165, 800, 37);
      drawAlphaRect(graphics, 0, 165, 800, 37);
      graphics.setColor(16777215);
      sprites[1].drawString(graphics, getLabel(397), 400, 180, 3);
    }
  }

  private static void playStageMusic() {
    int i = 3;
    if (((activeScript == null) && (activeDialog == null)) || (!isChannelActive(0))) {
      switch (stageKind) {
      case 0: {
        int j = randomRange(3, 6);
        // When the random pick repeats the last track, the next track is used instead. If the
        // repeat is 5, track 3 is used.
        if (lastMusic == j) {
          if (j != 5)
            i = j + 1;
          break;
        }
        i = j;
        break;
      }
      case 1:
        // When the last pick was already 4, this falls back to track 3.
        if (lastMusic != 4)
          i = 4;
        break;
      case 2:
        i = 5;
        break;
      case 3:
        i = 7;
        break;
      case 4:
        i = 6;
        break;
      default:
        i = -1;
        break;
      }
      if ((isTypeFourState()) && (Actor.attackMode != 0)) {
        // In attack mode on a type-four stage, no change happens before 5000 of elapsedTime, and
        // after that track 13 is chosen.
        if (elapsedTime < 5000)
          return;
        i = 13;
      }
      if (i != -1) {
        if (isChannelActive(0)) {
          int k = DeviceConfig.getCurrentSound(0);
          if (k != 1) {
            // Channel 0 playing anything but sound 1 is left alone, except on type-four stages
            // where the wanted track differs.
            if ((!isTypeFourState()) || (i == k))
              return;
            stopChannel(0);
            // Setting menuTicks to 5 makes the next increment reach the threshold, so the switch
            // happens at once.
            menuTicks = 5;
          }
        }
        // Otherwise a new track is requested only on every fifth call.
        if (++menuTicks >= 5) {
          menuTicks = 0;
          playMusic(i, false);
        }
      }
    }
  }

  static boolean isPlayableState() {
    return (isStateActive(currentLevel)) && (!isFourthScene());
  }

  static boolean isEventState() {
    return isStateActive(currentLevel);
  }

  static boolean isBonusMode() {
    return currentLevel == 10;
  }

  static boolean isTypeTwoState() {
    return stageIcon[currentLevel] == 2;
  }

  static boolean isStateSeven() {
    return currentLevel == 7;
  }

  static boolean isFourthScene() {
    return currentLevel == 4;
  }

  static boolean isStateOne() {
    return currentLevel == 1;
  }

  static boolean isTypeThreeState() {
    return stageIcon[currentLevel] == 3;
  }

  static boolean isTypeFourState() {
    return stageIcon[currentLevel] == 4;
  }

  static boolean isStateEight() {
    return currentLevel == 8;
  }

  static boolean isSceneFour() {
    return currentLevel == 4;
  }

  private static void releaseResources() {
    // The pack index is the level plus one.
    unloadPack(currentLevel + 0 + 1);
    if (focusActor != null)
      focusActor.destroy();
    PlayerEntity.sessionActive = false;
    PlayerEntity.sessionPaused = false;
    exitRequested = false;
    Actor.player = null;
    focusActor = null;
    resourceBlob = null;
    Actor.resetGame();
    laneA = null;
    laneB = null;
    animationData = null;
    animationIds = null;
    mapInfo = null;
    pathData = null;
    frameTable = null;
    frameList = null;
    DialogPanel.headerWidget = null;
    DialogPanel.footerWidget = null;
    DialogPanel.portraitWidget = null;
    bgLayerA = null;
    bgLayerB = null;
    GameSettings.entrySnapshot = null;
    Actor.squad = null;
    Actor.squadBackup = null;
    PlayerEntity.stageCounter = 0;
    primaryPanel = null;
    ringSpriteAlt = null;
    stopChannel(0);
  }

  static void refreshState() {
    resetLevel(false);
  }

  static void setupStage() {
    // Each layout row holds groups of 4 values. The first value is an id, or -1 for an empty slot.
    // The instance type is id + 8000 and the fourth value is passed through.
    for (int i = 0; i < layoutTable[currentLevel].length; i += 4) {
      int j = layoutTable[currentLevel][i];
      if (j != -1)
        Actor.createInstance(j + 8000, new short[] { (short)j, (short)(j + 8000), 0, 0, layoutTable[currentLevel][(i + 3)] });
    }
    Actor.createInstance(17, new short[] { 17, 6021, 0, 0, 14, -1, -1, 0, 64, 200, -1, 100, -1, 3 });
    if (isStateActive(currentLevel) ^ true) {
      if (spriteTable[currentLevel][0] != -1)
        Actor.createCanvases(levelSprites[spriteTable[currentLevel][0]], 0, 0);
      // Layer 1 uses fixed sprites on type-four and bonus stages. Otherwise it comes from
      // spriteTable column 2, where -1 means none.
      if (isTypeFourState())
        Actor.createCanvases(sprites[59], 1, 0);
      else if (isBonusMode())
        Actor.createCanvases(sprites[62], 1, 0);
      else if (spriteTable[currentLevel][2] != -1)
        Actor.createCanvases(levelSprites[spriteTable[currentLevel][2]], 1, 0);
    }
    Actor.releaseTables();
    if (isTypeThreeState())
      Actor.createBanner();
    if (isStateActive(currentLevel)) {
      if (isFourthScene())
        PlayerEntity.setMaxHealth(1000);
      else
        PlayerEntity.setMaxHealth(2000);
      laneA = null;
      laneB = null;
      Actor.createBanner();
    } else {
      PlayerEntity.setMaxHealth(250);
    }
    // Example: a max timer of 2000 with slotIndex 2 reduces the timer by 800.
    PlayerEntity.reduceMaxHealth(PlayerEntity.getMaxHealth() * GameSettings.slotIndex / 5);
    PlayerEntity.speedLimit = 800;
    // stageKind is set last. playStageMusic reads it to choose music.
    stageKind = stageKinds[currentLevel];
  }

    private void drawGameScene() {
        // In the build screen, drawing goes to the off-screen buffer.
        if (inBuildScreen) {
            GLLib.graphics = GLLib.bufferGraphics;
        }
        boolean paused = Actor.paused;
        // Each frame starts from a full-screen clip.
        GLLib.setClip(0, 0, 800, 480);
        Actor.clearEffects();
        if (isStateActive(currentLevel)) {
            // background
            GLLib.drawImage(backBuffer, buttonX, buttonY, 20);
            // Lane actors are created once, on first use, in left and right pairs around centerX.
            // There are three rows, 4388 apart in height.
            if (laneB == null) {
                laneB = new Actor[6];
                for (int k = 0; k < laneB.length; k += 2) {
                    laneB[k] = Actor.spawn((centerX << 8) - 8448, 0, 24, -1, GLLib.randomRange(0, 2), 20, -1);
                    laneB[k + 1] = Actor.spawn((centerX << 8) + 8448, 0, 24, -1, GLLib.randomRange(0, 2), 20, -1);
                    laneB[k + 1].motionKind = 6900;
                    laneB[k].motionKind = 6900;
                    laneB[k].height = laneB[k + 1].height = rowBaseY + k / 2 * 4388;
                    laneB[k].activate();
                    laneB[k + 1].activate();
                    Actor.sortUnits();
                    laneB[k].setScale(131072);
                    laneB[k + 1].setScale(131072);
                    // laneB pairs sit 51200 either side of cameraX + 102400, with rows 17152
                    // apart and the left actor half a row lower.
                    laneB[k].posX = cameraX + 102400 - 51200;
                    laneB[k].posY = cameraY + (k >> 1) * 17152 + 8576;
                    laneB[k + 1].posX = cameraX + 102400 + 51200;
                    laneB[k + 1].posY = cameraY + (k >> 1) * 17152;
                }
            }
            for (int k = 0; k < laneB.length; k += 2) {
                // The clip is re-applied before every render, so each actor is cut at
                // Camera.clipBottom + buttonY.
                GLLib.setClip(0, 0, 800, Camera.clipBottom + buttonY);
                laneB[k].render();
                GLLib.setClip(0, 0, 800, Camera.clipBottom + buttonY);
                laneB[k + 1].render();
            }
            GLLib.setClip(0, 0, 800, 480);
            if (laneA == null) {
                laneA = new Actor[6];
                for (int k = 0; k < laneA.length; k += 2) {
                    laneA[k] = Actor.spawn((centerX << 8) - 8448, 0, 17, -1, GLLib.randomRange(1, 3), 20, -1);
                    laneA[k + 1] = Actor.spawn((centerX << 8) + 8448, 0, 17, -1, GLLib.randomRange(1, 3), 20, -1);
                    laneA[k + 1].motionKind = 6991;
                    laneA[k].motionKind = 6991;
                    laneA[k].height = laneA[k + 1].height = rowBaseY + k / 2 * 4388;
                    laneA[k].activate();
                    laneA[k + 1].activate();
                    Actor.sortUnits();
                    laneA[k].setScale(131072);
                    laneA[k + 1].setScale(131072);
                    // laneA pairs spread out from 102400 in steps of 23552, with the right actor
                    // offset by half a step. For example, row 0 is at 78848 and 114176.
                    laneA[k].posX = 102400 - ((k >> 1) + 1) * 23552;
                    laneA[k].posY = cameraY + Camera.laneOffsetY;
                    laneA[k + 1].posX = 102400 + (k >> 1) * 23552 + 11776;
                    laneA[k + 1].posY = cameraY + Camera.laneOffsetY;
                }
            }
            for (int k = 0; k < laneA.length; k += 2) {
                GLLib.setClip(0, 0, 800, Camera.clipBottom + buttonY);
                laneA[k].render();
                GLLib.setClip(0, 0, 800, Camera.clipBottom + buttonY);
                laneA[k + 1].render();
            }
            GLLib.setClip(0, 0, 800, 480);
        }
        Actor.drawGroup(0);
        if (isStateFinished(currentLevel) || isTypeFourState()) {
            Actor.paintUnits(GLLib.graphics);
        }
        Actor.updateEffects();

        if (focusActor == null) {
            updateLoadingState();
            if (bloodEnabled) {
                drawBorderFlash(0xFF0000);
            } else {
                drawBorderFlash(0x98DB67);
            }
        }

        if (isStateActive(currentLevel)) {
            if (bloodEnabled) {
                drawBorderFlash(0xFF0000);
            } else {
                drawBorderFlash(0x98DB67);
            }
            updateLoadingState();

            // A progressMax of 0 means no bar is shown.
            if (progressMax != 0) {
                progressValue++;
                int maxBarHeight = sprites[43].getFrameHeight(sprites[43].frameAt(188, 0));
                int maxBarWidth = sprites[43].getFrameWidth(sprites[43].frameAt(188, 0));

                // The bar fills over progressMax frames. For example, progressMax 60 with a
                // 90-pixel frame gives 45 pixels after 30 frames. Once past full height, both
                // counters reset to 0 and the bar disappears.
                int currentBarHeight = progressValue * maxBarHeight / progressMax;
                if (currentBarHeight > maxBarHeight) {
                    progressValue = 0;
                    progressMax = 0;
                } else {
                    sprites[43].paintAnimFrame(GLLib.graphics, 188, 0, 10, 170, 0);
                    sprites[43].paintAnimFrame(GLLib.graphics, 189, 0, 10, 170, 0);
                    // The third draw shows only a strip currentBarHeight tall, starting at 170 -
                    // maxBarHeight - 1.
                    GLLib.setClip(9 - maxBarWidth / 2, 170 - maxBarHeight - 1, maxBarWidth + 1, currentBarHeight);
                    sprites[43].paintAnimFrame(GLLib.graphics, 188, 0, 10, 170, 0);
                    // reset clip
                    GLLib.setClip(0, 0, 800, 480);
                }
            }
        }

        if (inBuildScreen) {
            // The frame drawn so far is copied into backBuffer, which becomes the background at
            // the start of the next frame.
            drawImage(GLLib.spareGraphics = backBuffer.image.getGraphics(), GLLib.bufferImage, 0, 0, 0);
        }
        // Motion blur applies only outside the active state.
        if (blurEnabled && !isStateActive(currentLevel)) {
            javax.microedition.lcdui.Graphics graphics = GLLib.graphics;
            if ((GLLib.postEffectFlags & 1) != 0) {
                int[] rgb = Sprite.getTempBuffer(null);
                if (rgb != null) {
                    int areaWidth = GLLib.effectAreaWidth;
                    int areaHeight = GLLib.effectAreaHeight;
                    int direction = GLLib.postEffectParams[0][0];
                    int strength = GLLib.postEffectParams[0][2] >> 10;
                    // Number of whole rows of the effect area the temporary buffer can hold.
                    int bandRows = rgb.length / areaWidth;
                    boolean lastBand = false;
                    int carry = 0;
                    // motion blur, processed in bands that fit the temporary buffer
                    if (direction == 0) {
                        // Full bands use one row less than the buffer holds. The final band takes
                        // whatever rows remain, which ends the loop.
                        int rows = bandRows - 1;
                        int y = 0;
                        while (!lastBand) {
                            if (areaHeight - y < bandRows) {
                                rows = areaHeight - y;
                                lastBand = true;
                            }
                            GLLib.getRgb(rgb, 0, areaWidth, 0, y + 0, areaWidth, rows);
                            if (y == 0) {
                                // Seeding carry with the first pixel leaves that pixel unchanged.
                                // Later bands keep the carry, so the trail continues across band
                                // edges.
                                carry = rgb[0];
                            }
                            int count = areaWidth * rows;
                            int redBlue = carry & 0xff00ff;
                            int green = 0xff00 & carry;
                            for (int index = 0; index < count; index++) {
                                int pixel = rgb[index];
                                int pixelRedBlue = 0xff00ff & pixel;
                                int pixelGreen = pixel & 0xff00;
                                // Red and blue share one int 16 bits apart, so one multiply blends
                                // both. Each output is pixel + (previous - pixel) * strength /
                                // 128. For example, strength 64 (a parameter of 65536 before the
                                // >> 10), previous red 200 and pixel red 100 give 150. The mask
                                // comes after the add because + binds tighter than &.
                                redBlue = ((redBlue - pixelRedBlue) * strength >> 7) + pixelRedBlue & 0xff00ff;
                                green = ((green - pixelGreen) * strength >> 7) + pixelGreen & 0xff00;
                                rgb[index] = 0xff000000 | redBlue | green;
                            }
                            GLLib.drawRgb(graphics, rgb, 0, areaWidth, 0, y + 0, areaWidth, rows, false);
                            carry = redBlue | green;
                            y += rows;
                        }
                    } else if (direction == 1) {
                        // Bands start at the bottom and move up. When y drops below zero, the last
                        // band shrinks to the rows left above it and is pinned at y = 0.
                        int y = areaHeight - (bandRows - 1);
                        int rows = bandRows - 1;
                        while (!lastBand) {
                            if (y < 0) {
                                rows = bandRows - 1 + y;
                                lastBand = true;
                                y = 0;
                            }
                            GLLib.getRgb(rgb, 0, areaWidth, 0, y + 0, areaWidth, rows);
                            if (y == areaHeight - (bandRows - 1)) {
                                // Seeded from the last pixel of the band, where the reverse scan
                                // starts.
                                carry = rgb[areaWidth * rows - 1];
                            }
                            int redBlue = carry & 0xff00ff;
                            int green = 0xff00 & carry;
                            // Indices run backwards, so the trail is dragged the opposite way to
                            // the direction 0 pass.
                            for (int index = areaWidth * rows - 1; index >= 0; index--) {
                                int pixel = rgb[index];
                                int pixelRedBlue = 0xff00ff & pixel;
                                int pixelGreen = pixel & 0xff00;
                                redBlue = ((redBlue - pixelRedBlue) * strength >> 7) + pixelRedBlue & 0xff00ff;
                                green = ((green - pixelGreen) * strength >> 7) + pixelGreen & 0xff00;
                                rgb[index] = 0xff000000 | redBlue | green;
                            }
                            GLLib.drawRgb(graphics, rgb, 0, areaWidth, 0, y + 0, areaWidth, rows, false);
                            y -= rows;
                            carry = redBlue | green;
                        }
                    }
                }
            }
        }

        if (hudActive) {
            focusActor.render();
        }

        // brighten the screen step by step
        if (pendingSoundOption >= 0) {
            javax.microedition.lcdui.Graphics graphics = GLLib.graphics;
            if (GLLib.isRenderFlagSet(4)) {
                int[] rgb = Sprite.getTempBuffer(null);
                // The buffer is filled one band of full 800-pixel rows at a time, and the last
                // band may be shorter.
                int bandRows = rgb.length / 800;
                int rows;
                for (int y = 0; y < 480; y += rows) {
                    rows = 480 - y;
                    if (rows > bandRows) {
                        rows = bandRows;
                    }
                    getRgb(rgb, 0, 800, 0, y + 0, 800, rows);
                    int count = rows * 800;
                    switch (pendingSoundOption) {
                        case 0:
                            while (--count >= 0) {
                                int pixel = rgb[count];
                                int red = pixel >> 16 & 0xff;
                                int green = pixel >> 8 & 0xff;
                                int blue = pixel & 0xff;
                                // Level 0 scales red and green by 1.25 and blue by 1.125. Inputs
                                // above 204 (226 for blue) would pass 255, so they saturate; for
                                // example 204 + 51 = 255.
                                rgb[count] = (blue > 226 ? 255 : (blue >> 3) + blue) | ((red > 204 ? 255 : (red >> 2) + red) << 16
                                        | 0xff000000 | (green > 204 ? 255 : (green >> 2) + green) << 8);
                            }
                            break;
                        case 1:
                            while (--count >= 0) {
                                int pixel = rgb[count];
                                int red = pixel >> 16 & 0xff;
                                int green = pixel >> 8 & 0xff;
                                int blue = pixel & 0xff;
                                // Level 1 scales red and green by 1.5, saturating above 170, and
                                // blue by 1.25.
                                rgb[count] = (blue > 204 ? 255 : (blue >> 2) + blue) | ((red > 170 ? 255 : (red >> 1) + red) << 16
                                        | 0xff000000 | (green > 170 ? 255 : (green >> 1) + green) << 8);
                            }
                            break;
                        case 2:
                            while (--count >= 0) {
                                int pixel = rgb[count];
                                int red = pixel >> 16 & 0xff;
                                int green = pixel >> 8 & 0xff;
                                int blue = pixel & 0xff;
                                // Level 2 scales red and green by 1.75 (145 gives 253, anything
                                // higher saturates) and blue by 1.5.
                                rgb[count] = (blue > 170 ? 255 : (blue >> 1) + blue) | ((red > 145 ? 255
                                        : (red >> 2) + (red >> 1) + red) << 16 | 0xff000000
                                        | (green > 145 ? 255 : (green >> 2) + (green >> 1) + green) << 8);
                            }
                            break;
                        case 3:
                            while (--count >= 0) {
                                int pixel = rgb[count];
                                int red = pixel >> 16 & 0xff;
                                int green = pixel >> 8 & 0xff;
                                int blue = pixel & 0xff;
                                // Level 3 doubles red and green, saturating above 127, and scales
                                // blue by 1.75.
                                rgb[count] = (blue > 145 ? 255 : (blue >> 2) + (blue >> 1) + blue) | ((red > 127 ? 255 : red << 1)
                                        << 16 | 0xff000000 | (green > 127 ? 255 : green << 1) << 8);
                            }
                            break;
                        default:
                            break;
                    }
                    drawScanlines(graphics, rgb, 0, 800, 0, y + 0, 800, rows, false);
                }
            }
            // The level rises by one each frame. After the level-3 frame the option becomes -1 and
            // the effect stops.
            if (++pendingSoundOption >= 4) {
                pendingSoundOption = -1;
            }
        }
        if (autoPlay && zoomPercent > 0 && zoomPercent != 100) {
            // The source rectangle is the screen divided by the zoom factor. For example,
            // zoomPercent 200 gives 400 x 240 at 200, 120.
            int srcWidth = 80000 / zoomPercent;
            int srcHeight = 48000 / zoomPercent;
            int srcX = 800 - srcWidth >> 1;
            int srcY = 480 - srcHeight >> 1;

            DeviceConfig target = Actor.zoomTarget;
            if (target != null) {
                // With a zoom target, the source is centred on it but clamped so it never runs
                // past the screen edges.
                srcX = clamp(target.screenX - (srcWidth >> 1), 0, 800 - srcWidth);
                srcY = clamp(target.screenY - (srcHeight >> 1), 0, 480 - srcHeight);
            }

            GLLib.setBlendMode(1, 4, 1);
            (GLLib.graphics = GLLib.spareGraphics).setColor(0);
            GLLib.fillRect(0, 0, 800, 480);

            // Each quarter of the source becomes one 800 x 120 strip. The remainder of srcHeight /
            // 4 is dropped; for example, 48000 / 150 = 320 gives 80-row bands.
            final int bandHeight = srcHeight >> 2; // divide by 4
            final int[] src = Sprite.getTempBuffer(null);
            final int[] dst = Sprite.getTempBuffer(src);

            // draw the 4 screen parts resized by zoom
            for (int band = 0; band < 4; band++) {
                GLLib.getScreenImage().getRgb(src, 0, srcWidth, srcX, band * bandHeight + srcY, srcWidth, bandHeight);
                // At unscaled size the band is copied straight through.
                if (srcWidth == 800 && bandHeight == 120) {
                    System.arraycopy(src, 0, dst, 0, srcWidth * bandHeight);
                } else {
                    // The nearest-neighbour tables are rebuilt only when the band size changes.
                    // scaleYOffsets and scaleRowOffsets hold row starts premultiplied by the
                    // source and destination widths.
                    if (cachedScaleW != srcWidth || cachedScaleH != bandHeight || cachedSrcW != 800 || cachedSrcH != 120) {
                        for (int x = 0; x < 800; x++) {
                            scaleXTable[x] = (short) (x * srcWidth / 800);
                        }
                        for (int y = 0; y < 120; y++) {
                            scaleYTable[y] = (short) (y * bandHeight / 120);
                            scaleYOffsets[y] = scaleYTable[y] * srcWidth;
                            scaleRowOffsets[y] = y * 800;
                        }
                    }
                    cachedScaleW = srcWidth;
                    cachedScaleH = bandHeight;
                    cachedSrcW = 800;
                    cachedSrcH = 120;

                    for (int y = 0; y < 120; y++) {
                        int srcRow = scaleYOffsets[y];
                        int dstRow = scaleRowOffsets[y];
                        // The y < 119 and x < 799 guards keep the look-ahead inside the tables.
                        if (y < 119 && scaleYTable[y] == scaleYTable[y + 1]) {
                            // the next row repeats this one, so fill both at once
                            int nextRow = scaleRowOffsets[y + 1];
                            for (int x = 0; x < 800; x++) {
                                if (x < 799 && scaleXTable[x] == scaleXTable[x + 1]) {
                                    int pixel = src[scaleXTable[x] + srcRow];
                                    dst[x + 1 + dstRow] = pixel;
                                    dst[x + dstRow] = pixel;
                                    dst[x + 1 + nextRow] = pixel;
                                    dst[x + nextRow] = pixel;
                                    x++;
                                } else {
                                    dst[x + nextRow] = dst[x + dstRow] = src[scaleXTable[x] + srcRow];
                                }
                            }
                            y++;
                        } else {
                            for (int x = 0; x < 800; x++) {
                                if (x < 799 && scaleXTable[x] == scaleXTable[x + 1]) {
                                    int pixel = src[scaleXTable[x] + srcRow];
                                    dst[x + 1 + dstRow] = pixel;
                                    dst[x + dstRow] = pixel;
                                    x++;
                                } else {
                                    dst[x + dstRow] = src[scaleXTable[x] + srcRow];
                                }
                            }
                        }
                    }
                }
                GLLib.graphics.a(dst, 0, 800, 0, band * 120, 800, 120, false);
            }
        }

        drawHintMessage();
        if (isTypeFourState() || isStateSeven() || isBonusMode()) {
            Actor.restoreViewport();
            Actor.paintForeground(GLLib.graphics);
            // letterbox bars slide in or out
            if (letterboxShown) {
                // Bars move 4 pixels per frame up to 30, so sliding in takes 8 frames (28, then 32
                // clamped to 30).
                if (letterboxHeight < 30) {
                    letterboxHeight += 4;
                    if (letterboxHeight > 30) {
                        letterboxHeight = 30;
                    }
                }
            }
            else if (letterboxHeight > 0) {
                letterboxHeight -= 4;
                if (letterboxHeight < 0) {
                    letterboxHeight = 0;
                }
            }
            if (letterboxHeight > 0) {
                GLLib.setColor(0);
                GLLib.fillRect(0, 0, 800, letterboxHeight);
                GLLib.fillRect(0, 480 - letterboxHeight, 800, letterboxHeight);
            }
        }
        if (!isStateEight()) {
            Actor.restoreViewport();
        } else {
            Actor.paintPauseLayer();
            Actor.paintPauseButtons();
        }
        if (focusActor != null && focusActor.state == 69) {
            javax.microedition.lcdui.Graphics panelGraphics = GLLib.graphics;
            GLLib.setArgbColor(0x65002A48);
            GLLib.fillAlphaRect(panelGraphics, 0, 0, 800, 480);
            // Panel objects are reused across frames; only the sprite is swapped if sprites[47]
            // was replaced.
            if (primaryPanel == null) {
                primaryPanel = new DeviceConfig(sprites[47], 0, 0);
            } else if (primaryPanel.getSprite() != sprites[47]) {
                primaryPanel.setSprite(sprites[47]);
            }
            primaryPanel.setAnimation(69, -1);
            primaryPanel.update(GLLib.frameTime);
            primaryPanel.setPosition(400, 240);
            primaryPanel.draw();
            if (ringSpriteAlt == null) {
                ringSpriteAlt = new DeviceConfig(sprites[47], 0, 0);
            } else if (ringSpriteAlt.getSprite() != sprites[47]) {
                ringSpriteAlt.setSprite(sprites[47]);
            }
            ringSpriteAlt.setAnimation(76, -1);
            ringSpriteAlt.update(GLLib.frameTime);
            ringSpriteAlt.setPosition(400, 240);
            ringSpriteAlt.draw();
            // Arrows and hint appear only when no script runs, no dialog has finished its hold,
            // and the mode is not 5.
            if ((activeScript == null || !activeScript.isRunning()) && (activeDialog == null || (activeDialog != null && !activeDialog.isHoldFinished())) && getHudMode() != 5) {
                // scroll arrows where the camera can still move
                if (cameraX > minCameraX) {
                    primaryPanel.getSprite().paintAnimFrame(panelGraphics, 72, 0, 400, 240, 0);
                }
                // 204800 is 800 << 8, one screen width in the same << 8 units as centerX.
                // Likewise, 122880 below is 480 << 8.
                if (cameraX + 204800 < maxCameraX) {
                    primaryPanel.getSprite().paintAnimFrame(panelGraphics, 73, 0, 400, 240, 0);
                }
                if (cameraY > minCameraY) {
                    primaryPanel.getSprite().paintAnimFrame(panelGraphics, 70, 0, 400, 240, 0);
                }
                if (cameraY + 122880 < maxCameraY) {
                    primaryPanel.getSprite().paintAnimFrame(panelGraphics, 71, 0, 400, 240, 0);
                }
                if (hintFrame < 32) {
                    sprites[1].setPalette(0);
                    sprites[1].drawString(panelGraphics, getLabel(392), 400, 100, 17);
                } else {
                    hintFrame = 0;
                }
            }
        } else if (!autoPlay) {
            Actor.paintHudBars();
            Actor.paintTouchButtons();
        }

        // tile transition
        javax.microedition.lcdui.Graphics graphics = GLLib.graphics;
        GLLib.setColor(0);
        // The screen is a 21 x 21 grid of 40-pixel cells, 840 pixels each way, enough to cover 800
        // x 480. Each pendingBuffer entry is one cell's size, running from 0 to 40 and beyond.
        curtain: {
            if (inputLocked) {
                if (hideFlag) {
                    break curtain;
                }
            } else if (!resumeFlag && pendingBuffer[0] == 0) {
                GLLib.setColor(0);
                GLLib.fillRect(0, 0, 800, 480);
                break curtain;
            }
            if (resumeFlag) {
                // Once the last cell has reached 40, the resume curtain is complete and the screen
                // is held black.
                if (pendingBuffer[pendingBuffer.length - 1] >= 40) {
                    GLLib.setColor(0);
                    GLLib.fillRect(0, 0, 800, 480);
                    break curtain;
                }
                if (hideFlag) {
                    break curtain;
                }
            }
            graphics.setColor(0);
            if (resumeFlag) {
                // Setting the first cell to 1 starts the wave.
                if (pendingBuffer[0] == 0) {
                    pendingBuffer[0] = 1;
                }
                int filled = 0;
                int span = 1;
                // span is one more than the number of non-zero cells at the start of the first
                // row. Each frame the active square therefore widens by one row and one column
                // from the top-left.
                while (filled < 21 && pendingBuffer[filled] != 0) {
                    ++filled;
                    ++span;
                }
                for (int i = 0; i < span && i < 21; ++i) {
                    for (int j = 0; j < span && j < 21; ++j) {
                        // Offsetting setRenderFlag (40 - size) / 2 keeps each growing cell centred in its
                        // 40-pixel slot. Finished cells use the whole slot.
                        if (pendingBuffer[i * 21 + j] < 40) {
                            graphics.D(j * 40 + (40 - pendingBuffer[i * 21 + j] >> 1), i * 40 + (40 - pendingBuffer[i * 21 + j] >> 1),
                                    pendingBuffer[i * 21 + j], pendingBuffer[i * 21 + j]);
                            if (!inBuildScreen) {
                                // Cells grow by 8 per frame, so a cell started at 1 passes 40
                                // after five frames (1, 9, 17, 25, 33, 41). Sizes do not advance
                                // while inBuildScreen is set.
                                pendingBuffer[i * 21 + j] += 8;
                            }
                        } else {
                            graphics.D(j * 40, i * 40, 40, 40);
                        }
                    }
                }
                if (pendingBuffer[pendingBuffer.length - 1] >= 40) {
                    hideFlag = true;
                }
            }
            if (inputLocked) {
                if (pendingBuffer[0] == 0) {
                    pendingBuffer[0] = 1;
                }
                int filled = 0;
                int span = 1;
                while (filled < 21 && pendingBuffer[filled] != 0) {
                    ++filled;
                    ++span;
                }
                if (!inBuildScreen) {
                    for (int i = 0; i < span && i < 21; ++i) {
                        for (int j = 0; j < span && j < 21; ++j) {
                            if (pendingBuffer[i * 21 + j] < 40) {
                                // The locked curtain uses the same wave, but sizes advance before
                                // drawing.
                                pendingBuffer[i * 21 + j] += 8;
                            }
                        }
                    }
                }
                for (int i = 0; i < 21; ++i) {
                    for (int j = 0; j < 21; ++j) {
                        if (pendingBuffer[i * 21 + j] < 40) {
                            // Here the drawn size is 40 minus the cell value, offset by half the
                            // value, so cells shrink toward their centres.
                            graphics.D(j * 40 + (pendingBuffer[i * 21 + j] >> 1), i * 40 + (pendingBuffer[i * 21 + j] >> 1),
                                    40 - pendingBuffer[i * 21 + j], 40 - pendingBuffer[i * 21 + j]);
                        }
                    }
                }
                // After the last cell finishes, hideFlag makes later frames skip the locked
                // curtain.
                if (pendingBuffer[pendingBuffer.length - 1] >= 40) {
                    hideFlag = true;
                }
            }
        }
        int fade = fadeLevel;
        if (fadeStep >= 0) {
            // While a fade runs, darkness is interpolated from fadeLevel over fadeDuration frames.
            // For example, level 0, delta 100, duration 10 and step 5 give 50. The end value is
            // committed clamped to 0..100.
            fade += fadeDelta * fadeStep / fadeDuration;
            if (++fadeStep == fadeDuration) {
                fadeStep = -1;
                fadeLevel = clamp(fadeLevel + fadeDelta, 0, 100);
            }
        }
        if (fade > 0) {
            // The darkness percentage becomes the alpha byte of black; for example, 50 gives 127
            // << 24.
            GLLib.setArgbColor(fade * 255 / 100 << 24);
            GLLib.fillAlphaRect(GLLib.graphics, 0, 0, 800, 480);
            // Restores opaque black for later ARGB fills.
            GLLib.setArgbColor(0xFF000000);
        }

        //dialog
        if (activeDialog != null) {
            activeDialog.draw();
        }

        // help overlay
        Actor focused = Actor.focusedUnit;
        if (focusActor != null && focusActor.helpVisible) {
            GLLib.screenGraphics.setColor(0);
            GLLib.screenGraphics.D(0, 0, 800, 480);
            javax.microedition.lcdui.Graphics screenGraphics = GLLib.screenGraphics;
            Image screenImage = GLLib.getScreenImage();

            if (alphaMask != null) {
                // alphaMask holds only one quarter, bufWidth x bufHeight. The drawn mask is twice
                // that in each direction.
                int maskWidth = bufWidth << 1;
                int maskHeight = bufHeight << 1;
                int maskArea = maskWidth * maskHeight;
                int startX = 400 - (overlayWidth >> 1);
                int startY = 240 - (overlayHeight >> 1);
                // The capture rectangle is centred, then clamped to stay on screen.
                int x = clamp(startX, 0, 800 - overlayWidth);
                int y = clamp(startY, 0, 480 - overlayHeight);
                // Any exception in this block only skips the mask; the animation and hints below
                // still draw.
                try {
                    int[] src = Sprite.getTempBuffer(null);
                    maskPixels = Sprite.getTempBuffer(src);
                    screenImage.getRgb(src, 0, overlayWidth, x, y, overlayWidth, overlayHeight);
                    int[] dst = maskPixels;
                    int srcWidth = overlayWidth;
                    int srcHeight = overlayHeight;
                    // stretch the captured region to the mask size
                    for (int row = maskHeight - 1; row >= 0; row--) {
                        // Each destination pixel takes the nearest source pixel, scaled by
                        // srcWidth / maskWidth and srcHeight / maskHeight.
                        int srcRowStart = row * srcHeight / maskHeight * srcWidth;
                        int dstIndex = (row + 1) * maskWidth - 1;
                        int col = maskWidth - 1;
                        while (col >= 0) {
                            dst[dstIndex] = src[col * srcWidth / maskWidth + srcRowStart];
                            col--;
                            dstIndex--;
                        }
                    }

                    // apply the quarter alpha mask mirrored into all four corners
                    int maskIndex = 0;
                    int topLeft = 0;
                    int topRight = maskWidth - 1;
                    int bottomRight = maskArea - 1;
                    int bottomLeft = bottomRight - maskWidth + 1;
                    for (int row = 0; row < bufHeight; row++) {
                        int col = 0;
                        while (col < bufWidth) {
                            // Shifting the byte left by 24 puts it in the alpha slot. The sign
                            // bits of values above 127 fall off, so -1 gives 0xFF000000.
                            int alpha = alphaMask[maskIndex] << 24;
                            maskPixels[topLeft] = maskPixels[topLeft] & 0xffffff | alpha;
                            maskPixels[topRight] = maskPixels[topRight] & 0xffffff | alpha;
                            maskPixels[bottomLeft] = maskPixels[bottomLeft] & 0xffffff | alpha;
                            maskPixels[bottomRight] = alpha | maskPixels[bottomRight] & 0xffffff;
                            topRight--;
                            bottomLeft++;
                            bottomRight--;
                            col++;
                            topLeft++;
                            maskIndex++;
                        }
                        // After a row, topLeft has moved bufWidth across. Adding the other half
                        // width brings it to the next row start, and the three mirrored indices
                        // are recomputed from it.
                        topLeft += maskWidth >> 1;
                        bottomRight = maskArea - 1 - topLeft;
                        topRight = topLeft + maskWidth - 1;
                        bottomLeft = bottomRight - maskWidth + 1;
                    }
                    screenGraphics.a(maskPixels, 0, maskWidth, 400 - (maskWidth >> 1), 240 - (maskHeight >> 1),
                            maskWidth, maskHeight, true);
                } catch (Exception ex) {}
            }

            GLLib.setRenderFlag(4);
            if (sprites[47] != null) {
                // The animation advances every third frame and wraps at the frame count of
                // animation 68.
                if (GLLib.frameCounter % 3 == 0) {
                    animFrame++;
                }
                final int maxFrame = sprites[47].getAnimLength(68);
                if (animFrame >= maxFrame) {
                    animFrame = 0;
                }
                sprites[47].paintAnimFrame(GLLib.screenGraphics, 68, animFrame, 400, 240, 0);
            }

            // The hint is hidden, and hintFrame reset, while a script runs, a dialog has finished
            // its hold, the mode is 5, or hintFrame has reached 32.
            if (activeScript != null && activeScript.isRunning() || activeDialog != null && (activeDialog == null || activeDialog.isHoldFinished()) || getHudMode() == 5 || hintFrame >= 32) {
                hintFrame = 0;
            } else {
                sprites[1].drawWrappedText(GLLib.screenGraphics, getLabel(393), sprites[1].wrapText(getLabel(393), 200, 250), 120, 25, 0, 4, 17);
                sprites[1].setPalette(0);
                sprites[1].drawString(GLLib.screenGraphics, getLabel(394), 40, 335, 20);
                sprites[1].drawWrappedText(GLLib.screenGraphics, getLabel(394), sprites[1].wrapText(getLabel(394), 200, 250), 98, 495, 0, 4, 17);
            }
        }

        // BANNER messages
        javax.microedition.lcdui.Graphics bannerGraphics = GLLib.graphics;
        banner: {
            if (bannerText != null && remainingTime <= 0) {
                messageState[2]++;
                sprites[1].updateStringSize(bannerText);

                String textdraw;
                // While messageState[2] is below messageState[1] and scrambling is on, one more
                // character is revealed each frame.
                if (messageState[2] < messageState[1] && shouldScrambleBanner()) {
                    // reveal the text so far, followed by a random capital letter
                    textdraw = bannerText.substring(0, messageState[2]) + (char) (GLLib.randomRange(0, 25) + 65);
                } else {
                    textdraw = bannerText;
                    // keep message or not
                    messageState[3]--;
                    boolean removemessage = false;
                    // The banner leaves when the hold counter runs out, or early when
                    // messageState[9] is 1 and flag 16416 is set.
                    if (messageState[3] <= 0 || messageState[9] == 1 && (isPrimaryFlagSet(16416) || isSecondaryFlagSet(16416))) {
                        removemessage = true;
                        messageState[3] = 0;
                        messageSprite = null;
                    }
                    if (removemessage) {
                        // Fade-out drops 12 percent per frame with a box and 3 without. The banner
                        // is cleared once the level is 3 or less.
                        if (messageState[5] == 1) {
                            messageState[4] -= 12;
                        } else {
                            messageState[4] -= 3;
                        }
                        if (messageState[4] - 3 <= 0) {
                            clearBanner();
                            break banner;
                        }
                        // messageState[4] is a percentage turned into palette alpha; for example,
                        // 50 gives 127.
                        sprites[1].setPaletteAlpha(0, messageState[4] * 255 / 100);
                    }
                }

                // draw box behind message
                if (messageState[5] == 1) {
                    labelLayout = sprites[0].wrapText(bannerText, 780, 0);
                    int boxarea_x = messageState[6] - 3;
                    int boxarea_y = messageState[7] - 3;
                    final int align = messageState[8];
                    // 0x2b covers the four anchor bits tested below. With none set, the box starts
                    // at the given position less a 3-pixel border.
                    if ((align & 0x2b) != 0) {
                        if ((align & 8) != 0) {
                            boxarea_x -= Sprite.textWidth;
                        } else if ((align & 1) != 0) {
                            boxarea_x -= Sprite.textWidth >> 1;
                        }

                        if ((align & 0x20) != 0) {
                            boxarea_y -= Sprite.lineHeight * labelLayout[0];
                        } else if ((align & 2) != 0) {
                            boxarea_y -= Sprite.lineHeight * labelLayout[0] >> 1;
                        }
                    }

                    // Box alpha reaches at most 160, scaled by the same fade percentage.
                    GLLib.setArgbColor(messageState[4] * 160 / 100 << 24);
                    // The height adds a 6-pixel border plus one pixel per line.
                    GLLib.fillAlphaRect(bannerGraphics, boxarea_x, boxarea_y, Sprite.textWidth + 6, Sprite.lineHeight * labelLayout[0] + 6 + labelLayout[0]);

                    // The box origin is kept in messageState[10] and [11].
                    messageState[10] = boxarea_x;
                    messageState[11] = boxarea_y;
                }

                // This compares references, so it is true only in the branch that drew the full
                // text. The text then blinks to palette 2 on odd counts early in the hold.
                if (textdraw == bannerText && messageState[3] > 40 - messageState[1] - 12 && (messageState[3] & 1) == 1) {
                    sprites[1].setPalette(2);
                } else {
                    sprites[1].setPalette(0);
                }
                // Text 780 pixels or wider is wrapped and always drawn in full, never scrambled.
                if (Sprite.textWidth >= 780) {
                    labelLayout = sprites[1].wrapText(bannerText, 780, 0);
                    sprites[1].drawWrappedText(bannerGraphics, bannerText, labelLayout, messageState[6], messageState[7], 0, 999, messageState[8]);
                } else {
                    sprites[1].drawString(bannerGraphics, textdraw, messageState[6], messageState[7], messageState[8]);
                }
                // Resets alpha so later sprites[1] text draws opaque.
                sprites[1].setPaletteAlpha(0, 255);
            }
        }

        //display timer countdown
        if (elapsedTime <= 0) {
            // Negative values are clamped to zero, which also hides the timer.
            elapsedTime = 0;
        } else if (!isTypeFourState() || (timerEnabled && PlayerEntity.timerVisible)) {
            sprites[1].setPalette(0);

            // Milliseconds are shown as MM:SS.cc; for example, 83450 gives "01:23.45". Minutes of
            // 100 or more print every digit.
            int secends = elapsedTime / 1000;
            int mins = secends / 60;
            String s = mins <= 0 ? "00:" : mins < 10 ? ("0" + Integer.toString(mins) + ":") : (Integer.toString(mins) + ":");

            secends = secends % 60;
            s = secends <= 0 ? (s + "00.") : secends < 10 ? (s + "0" + Integer.toString(secends) + ".") : (s + Integer.toString(secends) + ".");

            int centis = elapsedTime / 10;
            centis = centis % 100;
            s = centis <= 0 ? (s + "00") : centis < 10 ? (s + "0" + Integer.toString(centis)) : (s + Integer.toString(centis));

            GLLib.setColor(0);
            GLLib.fillRect(GLLib.graphics, 665, 75, 130, 30);
            sprites[1].drawString(GLLib.graphics, s, 665, 75, 20);
        }

        if (sceneTimer <= 0) {
            sceneTimer = 0;
        } else {
            sprites[1].setPalette(2);
            // Same format, drawn at splitX, splitY in palette 2, after which the palette is
            // restored.
            int secends = sceneTimer / 1000;
            int mins = secends / 60;
            String s = mins <= 0 ? "00:" : mins < 10 ? ("0" + Integer.toString(mins) + ":") : (Integer.toString(mins) + ":");

            secends = secends % 60;
            s = secends <= 0 ? (s + "00.") : secends < 10 ? (s + "0" + Integer.toString(secends) + ".") : (s + Integer.toString(secends) + ".");

            int centis = sceneTimer / 10;
            centis = centis % 100;
            s = centis <= 0 ? (s + "00") : centis < 10 ? (s + "0" + Integer.toString(centis)) : (s + Integer.toString(centis));
            sprites[1].drawString(GLLib.graphics, s, splitX, splitY, 20);
            sprites[1].setPalette(0);
        }

        if (remainingTime <= 0) {
            remainingTime = 0;
        } else {
            sprites[1].setPalette(0);
            // Shorter format: no minutes part under a minute and no padding on seconds. For
            // example, 65000 gives "01:5" and 5000 gives "5".
            final int secends1 = remainingTime / 1000;
            final int mins = secends1 / 60;
            String s = (mins <= 0) ? "" : ((mins < 10) ? ("0" + Integer.toString(mins) + ":") : (Integer.toString(mins) + ":"));
            final int seconds2 = secends1 % 60;
            s = ((seconds2 <= 0) ? (s + "0") : ((seconds2 < 10) ? (s + Integer.toString(seconds2)) : (s + Integer.toString(seconds2))));
            GLLib.setArgbColor(0xAA000000);
            GLLib.fillAlphaRect(GLLib.graphics, 0, 105, GLLib.getScreenWidth(), 30);
            sprites[1].drawString(GLLib.graphics, s, 680, 115, 20);
        }

        drawTimer(GLLib.screenGraphics);

        if (fastForward) {
            // The flick effect lasts 100 frames after fastForward is set, then turns itself off.
            if (++flickerFrame > 100) {
                fastForward = false;
                flickerFrame = 0;
            }
            prepareTransitionFade(GLLib.graphics, Sprite.getTempBuffer(null));
        }

        if (flashTimer > 0) {
            if (bloodEnabled) {
                // When the scene uses screen graphics, GLLib.graphics is redirected there and
                // stays so for finishOverlays and finishFrame.
                if (focusActor != null && focusActor.usesScreenGraphics()) {
                    GLLib.graphics = GLLib.screenGraphics;
                    drawColorTiles(0x58FF0000);
                } else {
                    drawColorTiles(0x58FF0000);
                }
            } else if (focusActor != null && focusActor.usesScreenGraphics()) {
                GLLib.graphics = GLLib.screenGraphics;
                drawColorTiles(0x58A16414);
            } else {
                drawColorTiles(0x58A16414);
            }

            // Each count is one frame of flash.
            flashTimer--;
        }

        finishOverlays();
        finishFrame();
    }

	private static void resetTimers() {
		pausedMs = 0L;
		pauseStartMs = 0L;
		startTime = System.currentTimeMillis();
		cutsceneMs = 0L;
	}

	static boolean isSuspended() {
		return Actor.hasFlag(menuFlags, 2);
	}

	private static void clearPendingBuffer() {
		for (int i = 0; i < pendingBuffer.length; i++)
			pendingBuffer[i] = 0;
	}

	public static void beginPause() {
		inputLocked = true;
		hideFlag = false;
		// The pending buffer survives only while a script is running with bit 2 of menuFlags set
		// and its step is below 10. Otherwise it is cleared and resumeFlag is dropped.
		if (activeScript == null ||
				!Actor.hasFlag(menuFlags, 2) || activeScript.step >= 10) {
			resumeFlag = false;
			clearPendingBuffer();
		}
	}

	public static void beginResume() {
		inputLocked = false;
		resumeFlag = true;
		hideFlag = false;
		clearPendingBuffer();
	}

	public static void clearTransitionState() {
		inputLocked = false;
		hideFlag = false;
		clearPendingBuffer();
	}

	public static void decayCountdown() {
		// The countdown never goes below 0.
		if ((countdownTicks -= frameTime) < 0)
			countdownTicks = 0;
	}

	static void doNothing() {}

	static boolean isReadyToPlay() {
		return (activeScript != null && cutscenePlaying && currentScreen == 10 && activeScript.aborted && Actor.dragUnit != null &&
				!Actor.hasFlag(menuFlags, 2));
	}

	private static boolean handleTransitionTick() {
		boolean back = true;
		// This returns true only when a running step has finished. A screenAfterLoading of
		// 10 is not restored, and any other value is consumed and reset to -1.
		if (stepRunning && stepFinished) {
			if (screenAfterLoading != 10) {
				setMode(screenAfterLoading);
				screenAfterLoading = -1;
			}
			stepRunning = false;
		} else {
			if (isPrimaryFlagSet(65536)) {
				if (screenAfterLoading == 0) {
					minimizeApp();
				} else {
					flashActive = true;
					hintTimer = 0;
					playSound(34);
				}
			}
			// hintTimer restarts at 0 on each back press, so the banner is drawn for the 19 frames
			// with hintTimer 1..19.
			hintTimer++;
			if (flashActive && hintTimer < 20)
				drawHeaderBanner();
			back = false;
		}
		return back;
	}

	private static void releaseLevelSprites() {
		if (levelSprites != null)
			for (int i = 0; i < levelSprites.length; i++) {
				if (levelSprites[i] != null) {
					levelSprites[i].unload();
					levelSprites[i] = null;
				}
			}
		for (int i = 0; i < 5; i++)
			DeviceConfig.resetChannel(i);
		backBuffer = null;
		Actor.clearSprites();
	}

	public static boolean isSpanishLocale() {
		String str = "en";
		try {
			byte[] data = readRecord("rmsLanguage", "");
			String stored;
			if (data != null)
				stored = new String(data, "UTF-8");
			else
				stored = null;
			// A stored language record takes precedence over the device locale. Any exception,
			// such as a missing record or a locale shorter than two characters, leaves the default
			// "en".
			str = ((stored != null) ? stored : System.getProperty("microedition.locale")).toUpperCase().substring(0, 2);
		} catch (Throwable e) {}
		// Language indices 11, 12 and 20 count as Spanish regardless of the locale string.
		switch (languageIndex) {
			case 11:
			case 12:
			case 20:
				return true;
		}
		return (str.indexOf("ES") >= 0 || str.indexOf("AR") >= 0);
	}

	private static void handleNavigationInput() {
		int origSel = selectedIndex;
		if ((isPrimaryFlagSet(1028) || (currentScreen == 5 &&
				isPrimaryFlagSet(4112))) && itemCount > 6) {
			clearInputState();
			// Entries whose top bit is set in itemTable are skipped. At least one entry must have
			// it clear, or this loop never ends.
			do {
				selectedIndex--;
				if (selectedIndex < 0)
					selectedIndex = itemCount - 1;
			} while ((itemTable[selectedIndex] & Integer.MIN_VALUE) == Integer.MIN_VALUE);
			if (currentScreen == 19) {
				// Screen 19 pages between offsets 0 and 6 only. The page is stored in the top bit
				// of the last saveBuffer byte and written to record 53, and the selection is
				// cleared to -1.
				if (scrollOffset == 6) {
					scrollOffset = 0;
					saveBuffer[saveBuffer.length - 1] = (byte)(saveBuffer[saveBuffer.length - 1] & 0x7F);
					selectedIndex = -1;
					engine.writeRecord(saveBuffer, 53);
				} else {
					selectedIndex = -1;
				}
			} else if (currentScreen != 19) {
				if (scrollOffset > 0) {
					scrollOffset--;
				} else {
					// Scrolling up from the top wraps to the last full page, itemCount -
					// visibleCount.
					scrollOffset = itemCount - visibleCount;
				}
			}
			needsRedraw = true;
		}
		if ((isPrimaryFlagSet(2304) || (currentScreen == 5 &&
				isPrimaryFlagSet(8256))) && itemCount > 6) {
			clearInputState();
			do {
				selectedIndex++;
				if (selectedIndex >= itemCount)
					selectedIndex = 0;
			} while ((itemTable[selectedIndex] & Integer.MIN_VALUE) == Integer.MIN_VALUE);
			if (currentScreen == 19) {
				if (scrollOffset == 0) {
					scrollOffset = 6;
					saveBuffer[saveBuffer.length - 1] = (byte)(saveBuffer[saveBuffer.length - 1] | 0x80);
					selectedIndex = -1;
					engine.writeRecord(saveBuffer, 53);
				} else {
					selectedIndex = -1;
				}
			} else if (currentScreen != 19) {
				if (scrollOffset < itemCount - visibleCount) {
					scrollOffset++;
				} else {
					scrollOffset = 0;
				}
			}
			needsRedraw = true;
		}
		// Channel stops and the sound come only with a real change of selection, and never on screen 32.
		if (currentScreen != 32 && selectedIndex != origSel) {
			if (!isChannelActive(0)) {
				if (musicEnabled)
					stopChannel(0, false);
				if (sfxEnabled)
					stopChannel(1);
			}
			playSound(35);
		}
	}

	static boolean isInputBlocked() {
		return ((GameSettings.readByte(4) >> GameSettings.slotIndex & 0x1) == 0);
	}

	private void drawHud() {
		// With neither 0x100 nor 0x200 set, the three buttons are drawn except the selected one,
		// which the overlay draws at hudX/hudY.
		if ((hudFlags & 0x100) == 0 && (hudFlags & 0x200) == 0) {
			if (hudSelect != 0)
				sprites[68].paintFrame(graphics, getItemStat(9, 0), Actor.uiLayout[9][2], Actor.uiLayout[9][3], 0);
			if (hudSelect != 1)
				sprites[68].paintFrame(graphics, getItemStat(10, 0), Actor.uiLayout[10][2], Actor.uiLayout[10][3], 0);
			if (hudSelect != 2)
				sprites[68].paintFrame(graphics, getItemStat(11, 0), Actor.uiLayout[11][2], Actor.uiLayout[11][3], 0);
			switch (hudSelect) {
				case 0:
					hudX = Actor.uiLayout[9][2];
					hudY = Actor.uiLayout[9][3];
					break;
				case 1:
					hudX = Actor.uiLayout[10][2];
					hudY = Actor.uiLayout[10][3];
					break;
				case 2:
					hudX = Actor.uiLayout[11][2];
					hudY = Actor.uiLayout[11][3];
					break;
			}
		} else {
			hudX = Actor.uiLayout[1][2];
			hudY = Actor.uiLayout[1][3];
		}
		if ((hudFlags & 0x200) != 0 && engine.isTapped(5)) {
			sprites[68].paintFrame(graphics, getItemStat(18, 0) + 2, Actor.uiLayout[1][2], Actor.uiLayout[1][3], 0);
		} else {
			// qteResultTimer counts down to 0, the action below runs once, and -1 then stops the
			// countdown.
			if (qteResultTimer > 0)
				qteResultTimer--;
			if (isStateActive(currentLevel) && qteResultTimer == 0) {
				overlay.setAnimation(38, -1);
				qteResultTimer = -1;
			}
			if (!isStateActive(currentLevel) && qteResultTimer == 0) {
				if (hudMenu != null) {
					resetSelectedItem(hudMenu);
				} else {
					clearSelection();
				}
				qteResultTimer = -1;
			}
			overlay.update(frameTime);
			overlay.setPosition(hudX, hudY);
			overlay.paint();
		}
		if ((hudFlags & 0x100) != 0)
			sprites[68].paintFrame(graphics, isStateActive(currentLevel) ? 37 : 38, Actor.uiLayout[3][2], Actor.uiLayout[3][3], 0);
	}

	public static void markAllDirty() {
		bannerC = bannerB = bannerA = true;
	}

	private static void drawDebugOverlay() {
		if (debugOverlayMode) {
			graphics.setColor(0);
			fillRect(0, 0, 800, 480);
			for (int i = 0; i < 15; i++) {
				// The 15 rows sit 20 px apart, from y 10 to y 290.
				int y = i * 20 + 10;
				String dStr = debugLabels[i];
				if (debugFlags[i]) {
					dStr = String.valueOf(dStr) + "->Enable";
					graphics.setColor(-65536);
				} else {
					dStr = String.valueOf(dStr) + "->Disable";
					graphics.setColor(-1);
				}
				drawString(dStr, 10, y, 6);
				if (i == debugCursor)
					drawChar('*', 3, y + 2, 6);
			}
			// Bit 0x200 of the millisecond clock toggles every 512 ms, which gives the blink.
			if ((System.currentTimeMillis() & 0x200L) != 0L) {
				graphics.setColor(-1);
				drawString("Press '0' to Exit", 400, 460, 3);
			}
		} else {
			if (anyDebugOverlayOn && (System.currentTimeMillis() & 0x200L) != 0L) {
				graphics.setColor(-65536);
				drawChar('*', 795, 10, 24);
			}
			if (debugFlags[5])
				for (int i = 0; i < Actor.gameObjectCount; i++) {
					Actor act = Actor.gameObjects[i];
					int x0, y0, x1, y1, x2, y2, x3, y3;
					if (act.kind == 95) {
						x0 = act.toViewX(fromFixed(act.counters[0]), false);
						y0 = act.toViewY(fromFixed(act.counters[1]), false);
						x1 = act.toViewX(fromFixed(act.counters[2]), false);
						y1 = act.toViewY(fromFixed(act.counters[3]), false);
						x2 = act.toViewX(fromFixed(act.counters[4]), false);
						y2 = act.toViewY(fromFixed(act.counters[5]), false);
						x3 = act.toViewX(fromFixed(act.counters[6]), false);
						y3 = act.toViewY(fromFixed(act.counters[7]), false);
						graphics.setColor(-256);
						drawLine(x0, y0, x1, y1);
						drawLine(x1, y1, x2, y2);
						drawLine(x2, y2, x3, y3);
						drawLine(x3, y3, x0, y0);
					} else if (act.kind == 94) {
						x0 = act.toViewX(act.bounds[0], true);
						y0 = act.toViewY(act.bounds[1], true);
						x1 = act.toViewX(act.bounds[2], true);
						y1 = act.toViewY(act.bounds[3], true);
						graphics.setColor(-256);
						drawRect(x0, y0, x1 - x0, y1 - y0);
					} else if (act.kind == 11) {
						x0 = act.toViewX(act.stats[7], false);
						y0 = act.toViewY(act.stats[8], false);
						x1 = act.toViewX(act.stats[9], false);
						y1 = act.toViewY(act.stats[10], false);
						x2 = act.toViewX(act.stats[11], false);
						y2 = act.toViewY(act.stats[12], false);
						x3 = act.toViewX(act.stats[13], false);
						y3 = act.toViewY(act.stats[14], false);
						graphics.setColor(-256);
						drawLine(x0, y0, x1, y1);
						drawLine(x1, y1, x2, y2);
						drawLine(x2, y2, x3, y3);
						drawLine(x3, y3, x0, y0);
					}
				}
		}
	}

	private static String buildStatusString() {
		return buildSupportUrl(false, false, 0, 0);
	}

	private static void checkShareAgeGate() {
		if (!AutoUpdate.isUpdateAvailable()) {
			int sC = CrmManager.getShareQuota();
			// Ads are turned off before the fourth launch or when the share quota is used up.
			if (launchCount < 3 || sC <= 0)
				adsReady = false;
			if (adsCooldown <= 0 && adsReady) {
				new StringBuffer("dev.tester share age gate ------------------------- ").append(ageGatePassed);
				if (ageGatePassed) {
					lastTextId = 438;
					setMode(25);
				} else {
					setMode(32);
				}
			}
		}
	}

	private static String formatTimeMmSs() {
		// Capped at 3599 s so the result never exceeds 59:59. For example, 125000 ms gives "2:05".
		int total = Math.min(3599, GameSettings.playTimeMs / 1000);
		int mins = total / 60;
		int secs = total % 60;
		String secStr = (secs < 10) ? ("0" + secs) : ("" + secs);
		return mins + ":" + secStr;
	}

	static void markLoadStart() {
		loadStage = 1;
		GLLib.refreshFlag = 1;
	}

	// Copies the screen in horizontal strips and keeps every second pixel of every second row.
	private static void loadTextureChunks() {
		if (loadStage == 1) {
			int[] data = Sprite.getTempBuffer(null);
			// chunkSize is the number of 384-pixel rows the grab buffer can hold. The buffer must
			// hold at least two rows (768 ints), or chunk drops to 0 and the outer loop never
			// advances.
			int destOff = 0, chunk, remaining, chunkSize = data.length / 384;
			for (int cStart = 0; cStart < 400; cStart += chunk) {
				// The last chunk is clamped to what is left of the 400-row span.
				chunk = 400 - cStart;
				if (chunk > chunkSize)
					chunk = chunkSize;
				// Chunks are kept even so that row pairs are never split across chunks and the
				// skip-every-second-row pattern stays aligned.
				if ((chunk & 0x1) == 1)
					chunk--;
				grabPixels(data, 0, 384, 208, cStart + 40, 384, chunk);
				remaining = chunk * 384;
				int rowStart = 0;
				int x = 0;
				while (rowStart < remaining) {
					if (x == 384) {
						// Advancing by 768, which is two rows of 384, skips every odd row, and x
						// += 2 skips every odd pixel. A 100-row chunk therefore writes 50 × 192 =
						// 9600 ints.
						rowStart += 768;
						if (rowStart >= remaining)
							break;
						x = 0;
					}
					textureBuffer[destOff++] = data[rowStart + x];
					x += 2;
				}
			}
			loadStage = 2;
		}
	}

	private static void runConfirmedAction() {
		switch (confirmTextId) {
			case 41: {
				GameSettings.loadAgeSettings(true);
				GameSettings.saveSlotValues(true);
				int tC = -1;
				// Sprites are updated at least 17 times (tC 0..16) and at most 52 times (tC
				// 0..51). Updating continues past 16 only while channel 1 or 2 is still active.
				do {
					tC++;
					DeviceConfig.update();
				} while (tC <= 50 && (tC <= 15 ||
						isChannelActive(1) || isChannelActive(2)));
				finishLoading();
				GLLib.pendingState = -1;
				break;
			}
			case 43:
			case 108:
				try {
					// This blocks the calling thread for 400 ms before the level state is torn
					// down.
					Thread.sleep(400L);
				} catch (Exception e) {}
				gameBehindMenu = false;
				resetTimers();
				sceneTimer = 0;
				Actor.resetPending = false;
				Actor.chooseFrame = 59;
				Actor.roundEnded = false;
				Actor.idleTimer2 = 0;
				Actor.effectsOn = false;
				PlayerEntity.actionLocked = false;
				Actor.marker = null;
				Actor.alertState = 15;
				progressMax = 0;
				progressValue = 0;
				stopChannel(0);
				clearInputState();
				if (focusActor != null)
					focusActor.release();
				PlayerEntity.jumpPressed = false;
				PlayerEntity.firePressed = false;
				Actor.player = null;
				focusActor = null;
				PlayerEntity.comboCounter = 0;
				Actor.resetGame();
				if (resourceBlob != null) {
					setupStage();
					parseScript(resourceBlob, 0);
				}
				resetLevel(false);
				// Levels 0 and 1 go through the extra_state_3 step, and all other levels go
				// straight to screen 10.
				if (currentLevel == 0 || currentLevel == 1) {
					adsLoadingInit("extra_state_3", 3);
				} else {
					setMode(10);
				}
				hintFlag = false;
				busy = false;
				break;
			case 44:
				resetToMenu();
				break;
			case 97:
				openConfirmDialog(99);
				break;
			case 99:
				openConfirmDialog(100);
				break;
			case 100:
				vibrationEnabled = false;
				GameSettings.clearStorage();
				GameSettings.saveSlotValues(true);
				GameSettings.saveSettingsA(true);
				menuMode = 1;
				setSoftKeys(-1, -2);
				engine.reset();
				loadMenuLayout(6, 98);
				needsRedraw = true;
				break;
			case 109:
				GameSettings.saveSlotValues(true);
				loadingKind = 2;
				// The next screen depends on adReady: 29 when it is set, otherwise 5.
				if (adReady) {
					screenAfterLoading = 29;
					replayMenuMusic = true;
				} else {
					screenAfterLoading = 5;
				}
				Sprite.setCacheMode(1);
				Sprite.preload(0, 200);
				gameBehindMenu = false;
				hintFlag = false;
				busy = false;
				adsLoadingInit("extra_state_1", 3);
				break;
			case 395:
				skipIntro = true;
				skipStartTime = frameTimestamp;
				gameBehindMenu = false;
				GameSettings.skipTutorial();
				hintFlag = false;
				busy = false;
				setMode(10);
				break;
			case 411:
				if (adReady) {
					// On a fresh start without ads, the CRM screen is shown instead when offline,
					// or when an ad was already shown and there is no wallet text.
					if (fromStart == 0 && !adsReady) {
						if (!hasWalletText && adShown || !AppContextProvider.isNetworkReady()) {
							DemoManager.startPurchase(2);
							break;
						}
						setMode(36);
						break;
					}
					// Setting bit 2 makes isSuspended() true until it is cleared elsewhere.
					menuFlags |= 0x2;
					screenAfterLoading = 10;
					loadingKind = 1;
					currentLevel = 0;
					setMode(3);
					CrmManager.onGameStart();
				}
				break;
			default:
				break;
		}
	}

	private static void resetToMenu() {
		GameSettings.writeByte(GameSettings.slotIndex + 5, 0);
		currentLevel = 0;
		GameSettings.saveSlotValues(true);
		screenAfterLoading = 10;
		loadingKind = 1;
		setMode(3);
	}

	private static void initFlagsTableA() {
		flagsTableA = new int[3];
		for (int j = 0; j < flagsTableA.length; j++)
			flagsTableA[j] = 0;
	}

	private static void initFlagsTableB() {
		short[] activeFlagsList = new short[] {
				0, 1, 6, 3, 4, 5, 7, 9,
				11, 27, 30, 65, 34, 36, 37, 40,
				41, 43, 44, 45, 46, 47, 48, 50,
				51, 52, 53, 54, 55, 56, 68, 69
		};
		bitFlags = new int[3];
		for (int i = 0; i < bitFlags.length; i++)
			bitFlags[i] = 0;
		for (int i = 0; i < activeFlagsList.length; i++) {
			int flagIndex = activeFlagsList[i];
			// Each index sets bit index % 32 of word index >> 5. Index 65 sets bit 1 of word 2,
			// and three words cover indices 0..95.
			int wordIdx = flagIndex >> 5;
			int bitIdx = flagIndex % 32;
			bitFlags[wordIdx] = bitFlags[wordIdx] | 1 << bitIdx;
		}
	}

	private static void initFlagsTableC() {
		flagsTableC = new int[3];
		for (int j = 0; j < flagsTableC.length; j++)
			flagsTableC[j] = 0;
	}

	public static void doNothingPublic() {}

	private static boolean hasDownloadLink() {
		new StringBuffer("== AutoUpdate: #### Federation: AutoUpdate.loadDownloadLink() != null: ")
				.append(AutoUpdate.loadDownloadLink());
		if (AutoUpdate.loadDownloadLink() != null)
			new StringBuffer("== AutoUpdate: #### Federation: AutoUpdate.loadDownloadLink().trim().length() != 0: ")
					.append(AutoUpdate.loadDownloadLink().trim().length());
		return (AutoUpdate.loadDownloadLink() != null && AutoUpdate.loadDownloadLink().trim().length() != 0);
	}

	public static boolean toggleBlink() {
		if (blinkStartMs == 0L)
			blinkStartMs = System.currentTimeMillis();
		if (blinkCounter != 0L &&
				System.currentTimeMillis() - blinkStartMs > 500L) {
			blinkStartMs = System.currentTimeMillis();
			blinkCounter--;
		}
		return (blinkCounter % 2L != 0L);
	}

	private static String getConnectivityState() {
		String states = "";
		try {
			new StringBuffer("========================================== AutoUpdate: m_bWith_WIFI: ").append(useWifi).toString();
			if (useWifi) {
				wifiActive = nativeBridge.getBooleanValue("isConnectedWifi");
				Thread.sleep(50L);
				new StringBuffer("========================================== AutoUpdate: s_isWIFIActive: ").append(wifiActive).toString();
				states = wifiActive ? "on" : "off";
			} else {
				states = GloftMC4M.instance.getSystemStatus("connectivity");
			}
		} catch (Exception e) {
			new StringBuffer("AutoUpdate: Exception: ").append(e).toString();
		}
		return states;
	}

	private static void updateWifiFlags() {
		if (!legacyFlow) {
			setItemEnabled(4, false);
			setItemEnabled(5, false);
			setButtonVisibility(15, false);
			settingsAvailable = false;
		} else {
			setButtonVisibility(15, true);
			settingsAvailable = true;
			if (useWifi) {
				setItemEnabled(4, false);
				setItemEnabled(5, true);
			} else {
				setItemEnabled(4, true);
				setItemEnabled(5, false);
			}
		}
	}

	private static String getPlatformFieldA() {
		return FederationSettings.getPrimaryValue();
	}

	private static String getPlatformFieldB() {
		return FederationSettings.getSecondaryValue();
	}

	private static boolean hasAdsSupport() {
		return GloftMC4M.instance.getSystemStatus("conectivity").equals("on");
	}

	private static void initAds() {
		if (AdsManager.isEnabled()) {
			if (canShowVideoAd("video_screen"))
				adsReady = true;
			String[] slots = {
					"from_interrupt_to_pause",
					"extra_state_1",
					"extra_state_2",
					"extra_state_3",
					"from_options_to_mm",
					"from_about_to_options"
			};
			// The first slot with an interstitial available is enough to mark ads ready.
			for (int i = 0; i < 6; i++) {
				if (canShowInterstitialAd(slots[i])) {
					new StringBuffer(" --- CRM_AdsInit Interstitial(").append(slots[i]).append(") Ads Available --- ");
					adsReady = true;
					break;
				}
			}
			if (!adsReady) {
				AdsManager.disable();
				adsReady = false;
			} else if (!isAdsAvailable()) {
				applyStringSetting(adsAvailableKey, true);
			}
		}
	}

	private static void checkAdsAvailable() {
		if (CrmManager.getAdsMode() != 0) {
			if (adsCooldown <= 0) {
				AdsManager.disable();
				adsReady = false;
			}
		} else {
			AdsManager.disable();
			adsReady = false;
		}
	}

	private static boolean isAdsAvailable() {
		boolean adsEnable = getPreference(adsAvailableKey, false);
		new StringBuffer("dev.tester getADSAvailable: ").append(adsEnable).toString();
		return adsEnable;
	}

	private static short getAdsSlot() {
		// Returns -1 when ads are not ready.
		return adsReady ? adsSlotCode : -1;
	}

	private static void skipIfExtraState() {
		if (extraState.equals("extra_state_3") || extraState.equals("extra_state_2")) {
			new StringBuffer("--- CRM switching state to ").append(extraState).append(" skip step if ---").toString();
			screenAfterLoading = 10;
			loadingKind = 1;
		}
	}

	public static void showLetterbox() {
		// Re-enabling while already held keeps the current letterboxHeight.
		if (!letterboxShown) {
			letterboxShown = true;
			letterboxHeight = 0;
		}
	}

	public static void hideLetterbox() {
		letterboxShown = false;
	}

	static boolean isHeldOrSelected() {
		return (letterboxShown || (currentLevel == 0 &&
				animationIds[activeScript.scriptId] == 1));
	}

	public static void clearColorFade() {
		colorFadeActive = false;
	}

	// Moves each ARGB channel of the current color toward the target by at most colorStep per call.
	public static void updateColorFade() {
		if (colorFadeActive) {
			if (colorCurrent != colorTarget) {
				// Unsigned shift keeps alpha in 0..255, whereas the signed shift used at the end
				// yields -1 for an alpha of 0xFF.
				int cA = colorCurrent >>> 24;
				int cR = colorCurrent >> 16 & 0xFF;
				int cG = colorCurrent >> 8 & 0xFF;
				int cB = colorCurrent & 0xFF;
				int tA = colorTarget >>> 24;
				int tR = colorTarget >> 16 & 0xFF;
				int tG = colorTarget >> 8 & 0xFF;
				int tB = colorTarget & 0xFF;
				int dA = tA - cA;
				if (dA != 0) {
					// When the remaining gap is smaller than colorStep, the channel keeps its
					// target value and snaps to it. Red 250 toward 10 with step 100 goes 150, 50,
					// 10. colorStep must be positive or no channel ever moves.
					if (Math.abs(dA) >= colorStep) {
						if (dA > 0) {
							tA = cA + colorStep;
						} else {
							tA = cA - colorStep;
						}
					}
				} else {
					tA = cA;
				}
				int dR = tR - cR;
				if (dR != 0) {
					if (Math.abs(dR) >= colorStep) {
						if (dR > 0) {
							tR = cR + colorStep;
						} else {
							tR = cR - colorStep;
						}
					}
				} else {
					tR = cR;
				}
				int dG = tG - cG;
				if (dG != 0) {
					if (Math.abs(dG) >= colorStep) {
						if (dG > 0) {
							tG = cG + colorStep;
						} else {
							tG = cG - colorStep;
						}
					}
				} else {
					tG = cG;
				}
				int dB = tB - cB;
				if (dB != 0) {
					if (Math.abs(dB) >= colorStep) {
						if (dB > 0) {
							tB = cB + colorStep;
						} else {
							tB = cB - colorStep;
						}
					}
				} else {
					tB = cB;
				}
				colorCurrent = tA << 24 | tR << 16 | tG << 8 | tB;
			}
			// The fade ends only once alpha reaches 0. Fading toward an opaque target keeps the
			// flag set.
			if ((colorCurrent & 0xFF000000) != 0) {
				// The screen is filled only when the target alpha is 0xFF.
				if (colorTarget >> 24 == -1) {
					int color = colorCurrent;
					graphics.setColor(color);
					fillRect(0, 0, 800, 480);
				}
			} else {
				colorFadeActive = false;
			}
		}
	}

    private static void drawHintMessage() {
        if (showHint5) {
            // The box is centred on (400, 240). It is w + 12 wide (6 px padding each side) and
            // twice the text height plus 5 tall. With w = 200 and h = 40 the rect is at (294,
            // 218), 212 × 45.
            sprites[1].setPalette(0);
            String text = GLLib.getString(0x181);
            sprites[1].updateStringSize(text, null);
            int a = sprites[40].getFrameWidth(0xD);
            // The icon width is included in w so the icon and text are centred together. The text
            // is then drawn a pixels to the right of the box's inner left edge.
            int w = Sprite.textWidth + a;
            int h = Sprite.lineHeight << 1;
            GLLib.setColor(0xA0000000);
            GLLib.fillRect(GLLib.graphics, 400 - (w / 2) - 6, 240 - (h / 2) - 2, w + 12, h + 5);
            sprites[40].paintFrame(GLLib.graphics, 0xD, 400 - (w / 2) + sprites[40].getFrameWidth(0xD) / 2, 240, 6);
            sprites[1].drawString(GLLib.graphics, text, 400 - (w / 2) + a, 240, 6);
        }
    }

    @Override
    public final void sizeChanged(int width, int height) {
        new StringBuffer("Game.sizeChanged w ").append(width).append(" h ").append(height).toString();
    }

    @Override
    protected final void pointerPressed(int x, int y) {
        super.pointerPressed(x, y);
        // The press time and raw pointer position are kept in pressMs, pressX
        // and pressY.
        pressMs = System.currentTimeMillis();
        pressX = GLLib.pointerX[0];
        pressY = GLLib.pointerY[0];
        Chance chance = engine;
        int[] is = Chance.convertCoords(GLLib.pointerX[0], GLLib.pointerY[0]);
        chance.touchX = is[0];
        chance.touchY = is[1];
        // touchState is 1 on press, 2 on release and 0 on drag, always set after the converted
        // coordinates. Only a release forwards the touch to onTouch.
        chance.touchState = 1;
    }

    @Override
    protected final void pointerReleased(int x, int y) {
        super.pointerReleased(x, y);
        Chance chance = engine;
        int[] is = Chance.convertCoords(GLLib.pointerX[0], GLLib.pointerY[0]);
        chance.touchX = is[0];
        chance.touchY = is[1];
        chance.touchState = 2;
        chance.onTouch(chance.touchX, chance.touchY, chance.touchState);
        // No redraw is requested while either the previous or the current screen is 1.
        if (previousScreen != 1 && currentScreen != 1) {
            needsRedraw = true;
        }
    }

    @Override
    protected final void pointerDragged(int x, int y) {
        super.pointerDragged(x, y);
        Chance chance = engine;
        int[] is = Chance.convertCoords(GLLib.pointerX[0], GLLib.pointerY[0]);
        chance.touchX = is[0];
        chance.touchY = is[1];
        chance.touchState = 0;
        if (previousScreen != 1 && currentScreen != 1) {
            needsRedraw = true;
        }
    }

    private static void minimizeApp() {
        // Any failure, including an interrupt during the 50 ms pause, is ignored, and the method
        // returns normally.
        try {
            GLLib.midlet.platformRequest("MIDlet://minimize");
            Thread.sleep(50L);
        } catch (Exception _ex) {
        }
    }

    private static boolean isAdsEnabled() {
        // Any non-zero status counts as enabled. The status is also cached in adStatus as a side
        // effect.
        adStatus = DemoManager.getDemoState();
        return adStatus != 0;
    }

    private static void startAdsIfEnabled() {
        if (isAdsEnabled())
        {
            com.solsatra.android2d.adsmanager.AdsManager.start();
        }
    }

    static void releaseIgpResources() {
        // Release happens at most once, and only after igpClient was set. resourceCacheReleased is
        // never cleared in this class.
        if (igpClient != null && !resourceCacheReleased) {
            IgpClient.release();
            resourceCacheReleased = true;
        }
    }

    private static void genAnonymousCredential() {
        String readName = null;
        String readPass = null;
        boolean found = false;

        // Credentials are read or generated only once per process. Later calls keep the cached
        // clientToken and clientKey.
        if (clientToken == null) {
            try {
                int count = javax.microedition.c.a.A("MC4M_STORE", true).Lt();
                javax.microedition.c.a.Ls();
                if (count > 0) {
                    found = true;
                    byte[] data = GLLib.readRecord("MC4M_STORE", "3_n535)56[B4Aa");
                    readName = readString(data, 0);
                    // The password starts right after the name's 2-byte length field and 2 bytes
                    // per name character. For a 5-character name that is 2 + 10 = byte 12, which
                    // matches the layout written below.
                    int index = 0 + (2 + (readName.length() << 1));
                    readPass = readString(data, index);
                    new StringBuffer("GLOT3 : **************************** GenAnonymousCredential() - Read Name: ").append(readName).toString();
                    new StringBuffer("GLOT3 : **************************** GenAnonymousCredential() - Read Password: ").append(readPass).toString();
                }
            } catch (Exception ex) {
                new StringBuffer("GLOT3 : **************************** Exception connect Anonymous Recordstore ").append(ex.getMessage()).toString();
            }
            // Fresh credentials are generated when the store is empty or the read failed. The
            // write below runs in every case, so credentials that were read are written back
            // unchanged.
            if (readName == null || readPass == null || !found) {
                readName = OnlineService.genAnonymousName();
                readPass = OnlineService.genAnonymousPassword(readName);
                new StringBuffer("GLOT3 : **************************** Name: ").append(readName).toString();
                new StringBuffer("GLOT3 : **************************** Password: ").append(readPass).toString();
            }
            try {
                // The record holds two 2-byte length fields plus 2 bytes per character of each
                // string. A 5-character name and an 8-character password give 4 + 10 + 16 = 30
                // bytes.
                byte[] data = new byte[2 + 2 + (readName.length() << 1) + (readPass.length() << 1)];
                int index = 0;

                writeString(data, index, readName);
                index += 2 + (readName.length() << 1);
                writeString(data, index, readPass);

                GLLib.writeRecord("MC4M_STORE", data, "3_n535)56[B4Aa");
            } catch (Exception ex) {
                new StringBuffer("GLOT3 : **************************** Exception connect Anonymous Recordstore set ").append(ex).toString();
            }
            // The credentials are cached even if the write above failed. This run then uses them
            // even though the store may not hold them.
            clientToken = readName;
            clientKey = readPass;
        }
    }

    // fixed seed, so the same 16 characters come out on every run
    private static String buildSeededKey() {
        Random random = new Random();
        String out = "";
        random.setSeed(-255151942L);
        for (int i = 0; i < 16; i++) {
            int temp = random.nextInt();
            // The cast keeps only the low 16 bits of each random int. Any UTF-16 code unit can
            // therefore appear in the key, including surrogate halves.
            out += (char) temp;
        }
        return out;
    }

    @Override
    public final void onRequestComplete(int requestCode, String result, String tag,
                        int responseCode, String responseMsg, Exception objException) {
        new StringBuffer("Federation:          request ")
                .append(requestCode == FederationCodes.anubisCreateRoom ? "anubisCreateRoom"
                : requestCode == FederationCodes.anubisDisconnect ? "anubisDisconnect"
                : requestCode == -1 ? "anubisError"
                : requestCode == FederationCodes.anubisFindRooms ? "anubisFindRooms"
                : requestCode == FederationCodes.anubisGetControllerUrl ? "anubisGetControllerUrl"
                : requestCode == FederationCodes.anubisGetNonce ? "anubisGetNonce"
                : requestCode == FederationCodes.anubisGetRoomInfo ? "anubisGetRoomInfo"
                : requestCode == FederationCodes.anubisJoinRoom ? "anubisJoinRoom"
                : requestCode == FederationCodes.anubisLaunchGame ? "anubisLaunchGame"
                : requestCode == FederationCodes.anubisLeaveRoom ? "anubisLeaveRoom"
                : requestCode == FederationCodes.anubisLogin ? "anubisLogin"
                : requestCode == FederationCodes.anubisUpdateRoom ? "anubisUpdateRoom"
                : requestCode == FederationCodes.anubisUpdateUser ? "anubisUpdateUser"
                : requestCode == FederationCodes.bridgeInit ? "bridgeInit"
                : requestCode == FederationCodes.controllerConnect ? "controllerConnect"
                : requestCode == FederationCodes.controllerConnectGame ? "controllerConnectGame"
                : requestCode == FederationCodes.controllerCreateController ? "controllerCreateController"
                : requestCode == FederationCodes.controllerLogin ? "controllerLogin"
                : requestCode == FederationCodes.eveInit ? "eveInit"
                : requestCode == FederationCodes.eveListDataCenters ? "eveListDataCenters"
                : requestCode == FederationCodes.federationInit ? "federationInit"
                : requestCode == FederationCodes.getServerTimestamp ? "getServerTimestamp"
                : requestCode == FederationCodes.hermesDeleteAllMessages ? "hermesDeleteAllMessages"
                : requestCode == FederationCodes.hermesDeleteGift ? "hermesDeleteGift"
                : requestCode == FederationCodes.hermesDeleteMessage ? "hermesDeleteMessage"
                : requestCode == FederationCodes.hermesGetGift ? "hermesGetGift"
                : requestCode == FederationCodes.hermesGetGiftList ? "hermesGetGiftList"
                : requestCode == FederationCodes.hermesGetMessagelist ? "hermesGetMessagelist"
                : requestCode == FederationCodes.hermesListRegisteredDevices ? "hermesListRegisteredDevices"
                : requestCode == FederationCodes.hermesRegisterDevice ? "hermesRegisterDevice"
                : requestCode == FederationCodes.hermesRetrieveMessage ? "hermesRetrieveMessage"
                : requestCode == FederationCodes.hermesSendMessage ? "hermesSendMessage"
                : requestCode == FederationCodes.hermesSendMessageToMultipleUsers ? "hermesSendMessageToMultipleUsers"
                : requestCode == FederationCodes.hestiaGetClientConfig ? "hestiaGetClientConfig"
                : requestCode == FederationCodes.hestiaSearchForConfigLines ? "hestiaSearchForConfigLines"
                : requestCode == FederationCodes.hestiaSetConfigLine ? "hestiaSetConfigLine"
                : requestCode == FederationCodes.hestiaShowConfigLines ? "hestiaShowConfigLines"
                : requestCode == FederationCodes.hydraCreateAccount ? "hydraCreateAccount"
                : requestCode == FederationCodes.hydraUpdateAccount ? "hydraUpdateAccount"
                : requestCode == FederationCodes.irisCreateCoupons ? "irisCreateCoupons"
                : requestCode == FederationCodes.irisGetAsset ? "irisGetAsset"
                : requestCode == FederationCodes.irisGetAssetMetadata ? "irisGetAssetMetadata"
                : requestCode == FederationCodes.irisGetAssetUrl ? "irisGetAssetUrl"
                : requestCode == FederationCodes.irisRedeemCoupon ? "irisRedeemCoupon"
                : requestCode == FederationCodes.irisUploadAsset ? "irisUploadAsset"
                : requestCode == FederationCodes.janusAccountInfo ? "janusAccountInfo"
                : requestCode == FederationCodes.janusAuthenticate ? "janusAuthenticate"
                : requestCode == FederationCodes.janusAuthorize ? "janusAuthorize"
                : requestCode == FederationCodes.janusCreateAlias ? "janusCreateAlias"
                : requestCode == FederationCodes.janusEncryptAccessToken ? "janusEncryptAccessToken"
                : requestCode == 0 ? "janusGetAccessToken"
                : requestCode == FederationCodes.janusLinkCredential ? "janusLinkCredential"
                : requestCode == FederationCodes.janusLookupAlias ? "janusLookupAlias"
                : requestCode == FederationCodes.janusMe ? "janusMe"
                : requestCode == FederationCodes.janusRefreshAccessToken ? "janusRefreshAccessToken"
                : requestCode == FederationCodes.janusSendApprovalEmail ? "janusSendApprovalEmail"
                : requestCode == FederationCodes.janusSetApprovalStatus ? "janusSetApprovalStatus"
                : requestCode == FederationCodes.janusSetDeviceInfo ? "janusSetDeviceInfo"
                : requestCode == FederationCodes.janusUnlinkCredential ? "janusUnlinkCredential"
                : requestCode == FederationCodes.max ? "max"
                : requestCode == FederationCodes.olympusClearLeaderboard ? "olympusClearLeaderboard"
                : requestCode == FederationCodes.olympusGetFriendLeaderboard ? "olympusGetFriendLeaderboard"
                : requestCode == FederationCodes.olympusGetLeaderboard ? "olympusGetLeaderboard"
                : requestCode == FederationCodes.olympusUpdateLeaderboard ? "olympusUpdateLeaderboard"
                : requestCode == FederationCodes.osirisAcceptRequest ? "osirisAcceptRequest"
                : requestCode == FederationCodes.osirisAddConnection ? "osirisAddConnection"
                : requestCode == FederationCodes.osirisAddEventAward ? "osirisAddEventAward"
                : requestCode == FederationCodes.osirisCancelSentRequest ? "osirisCancelSentRequest"
                : requestCode == FederationCodes.osirisConnectionExists ? "osirisConnectionExists"
                : requestCode == FederationCodes.osirisCreateEvent ? "osirisCreateEvent"
                : requestCode == FederationCodes.osirisCreateGroup ? "osirisCreateGroup"
                : requestCode == FederationCodes.osirisDeleteAward ? "osirisDeleteAward"
                : requestCode == FederationCodes.osirisDeleteConnection ? "osirisDeleteConnection"
                : requestCode == FederationCodes.osirisDeleteEvent ? "osirisDeleteEvent"
                : requestCode == FederationCodes.osirisDeleteGroup ? "osirisDeleteGroup"
                : requestCode == FederationCodes.osirisGetConnectionsCount ? "osirisGetConnectionsCount"
                : requestCode == FederationCodes.osirisGetProfile ? "osirisGetProfile"
                : requestCode == FederationCodes.osirisIgnoreRequest ? "osirisIgnoreRequest"
                : requestCode == FederationCodes.osirisImport ? "osirisImport"
                : requestCode == FederationCodes.osirisImportFriends ? "osirisImportFriends"
                : requestCode == FederationCodes.osirisJoinGroup ? "osirisJoinGroup"
                : requestCode == FederationCodes.osirisLeaveGroup ? "osirisLeaveGroup"
                : requestCode == FederationCodes.osirisListAchievements ? "osirisListAchievements"
                : requestCode == FederationCodes.osirisListConnections ? "osirisListConnections"
                : requestCode == FederationCodes.osirisListMembers ? "osirisListMembers"
                : requestCode == FederationCodes.osirisListRequests ? "osirisListRequests"
                : requestCode == FederationCodes.osirisListSentRequests ? "osirisListSentRequests"
                : requestCode == FederationCodes.osirisMembershipCheck ? "osirisMembershipCheck"
                : requestCode == FederationCodes.osirisMemberupdateCustomFields ? "osirisMemberupdateCustomFields"
                : requestCode == FederationCodes.osirisPostonWall ? "osirisPostonWall"
                : requestCode == FederationCodes.osirisRecordAchievement ? "osirisRecordAchievement"
                : requestCode == FederationCodes.osirisRejectRequest ? "osirisRejectRequest"
                : requestCode == FederationCodes.osirisSearchEvents ? "osirisSearchEvents"
                : requestCode == FederationCodes.osirisSearchGroups ? "osirisSearchGroups"
                : requestCode == FederationCodes.osirisSetTournamentInfo ? "osirisSetTournamentInfo"
                : requestCode == FederationCodes.osirisShowEvent ? "osirisShowEvent"
                : requestCode == FederationCodes.osirisShowGroup ? "osirisShowGroup"
                : requestCode == FederationCodes.osirisUpdateEvent ? "osirisUpdateEvent"
                : requestCode == FederationCodes.osirisUpdateGroup ? "osirisUpdateGroup"
                : requestCode == FederationCodes.osirisUpdateProfile ? "osirisUpdateProfile"
                : requestCode == FederationCodes.osirisUpdateStatusLine ? "osirisUpdateStatusLine"
                : requestCode == FederationCodes.osirisUpvoteawallpostonWall ? "osirisUpvoteawallpostonWall"
                : requestCode == FederationCodes.osirisViewFeed ? "osirisViewFeed"
                : requestCode == FederationCodes.osirisViewWall ? "osirisViewWall"
                : requestCode == -2 ? "pegasusError"
                : requestCode == FederationCodes.pegasusInit ? "pegasusInit"
                : requestCode == FederationCodes.pegasusMessageReceived ? "pegasusMessageReceived"
                : requestCode == FederationCodes.pegasusSendAwardAdmin ? "pegasusSendAwardAdmin"
                : requestCode == FederationCodes.pegasusSendCancelMembership ? "pegasusSendCancelMembership"
                : requestCode == FederationCodes.pegasusSendCreateMultiChatRoom ? "pegasusSendCreateMultiChatRoom"
                : requestCode == FederationCodes.pegasusSendDeclineJoinRoom ? "pegasusSendDeclineJoinRoom"
                : requestCode == FederationCodes.pegasusSendDestroyRoom ? "pegasusSendDestroyRoom"
                : requestCode == FederationCodes.pegasusSendGrantedMembership ? "pegasusSendGrantedMembership"
                : requestCode == FederationCodes.pegasusSendInviteJoinRoom ? "pegasusSendInviteJoinRoom"
                : requestCode == FederationCodes.pegasusSendJoinChatRoom ? "pegasusSendJoinChatRoom"
                : requestCode == FederationCodes.pegasusSendKick ? "pegasusSendKick"
                : requestCode == FederationCodes.pegasusSendLogout ? "pegasusSendLogout"
                : requestCode == FederationCodes.pegasusSendMessage ? "pegasusSendMessage"
                : requestCode == FederationCodes.pegasusSendQuitRoom ? "pegasusSendQuitRoom"
                : requestCode == FederationCodes.pegasusSendRatifyRegister ? "pegasusSendRatifyRegister"
                : requestCode == FederationCodes.pegasusSendRegisterJoinRoom ? "pegasusSendRegisterJoinRoom"
                : requestCode == FederationCodes.pegasusSendRepealAdmin ? "pegasusSendRepealAdmin"
                : requestCode == FederationCodes.pegasusSendRequestMemberList ? "pegasusSendRequestMemberList"
                : requestCode == FederationCodes.pegasusSendRequestSetRoom ? "pegasusSendRequestSetRoom"
                : requestCode == FederationCodes.pegasusSendRoomGroupMessage ? "pegasusSendRoomGroupMessage"
                : requestCode == FederationCodes.pegasusSendRoomPrivateMessage ? "pegasusSendRoomPrivateMessage"
                : requestCode == FederationCodes.pegasusSendSetKeepRoom ? "pegasusSendSetKeepRoom"
                : requestCode == FederationCodes.pegasusSendSetRealtimeRoom ? "pegasusSendSetRealtimeRoom"
                : requestCode == FederationCodes.pegasusSendStateToOther ? "pegasusSendStateToOther"
                : requestCode == FederationCodes.sendOnlineConnectionState ? "sendOnlineConnectionState"
                : requestCode == FederationCodes.seshatCreateMatcher ? "seshatCreateMatcher"
                : requestCode == FederationCodes.seshatDeleteKey ? "seshatDeleteKey"
                : requestCode == FederationCodes.seshatDeleteMatcher ? "seshatDeleteMatcher"
                : requestCode == FederationCodes.seshatDeleteProfile ? "seshatDeleteProfile"
                : requestCode == FederationCodes.seshatGetBatchProfiles ? "seshatGetBatchProfiles"
                : requestCode == FederationCodes.seshatGetData ? "seshatGetData"
                : requestCode == FederationCodes.seshatGetMatches ? "seshatGetMatches"
                : requestCode == FederationCodes.seshatGetProfile ? "seshatGetProfile"
                : requestCode == FederationCodes.seshatGetVisibility ? "seshatGetVisibility"
                : requestCode == FederationCodes.seshatPutData ? "seshatPutData"
                : requestCode == FederationCodes.seshatSetProfile ? "seshatSetProfile"
                : requestCode == FederationCodes.seshatSetVisibility ? "seshatSetVisibility"
                : "FederationRequest Unknown").toString();
        new StringBuffer("Federation:          Response code ").append(responseCode).toString();
        new StringBuffer("Federation:          Response Message ").append(responseMsg).toString();
        new StringBuffer("Federation:          result ").append(result).toString();
        new StringBuffer("Federation:          tag ").append(tag).toString();

        if (responseCode != 200) {
            Throwable lastError = OnlineService.getLastException();
            if (lastError != null) {
                String errorClass = lastError.getClass().getName();
                String errorMessage = lastError.getMessage();

                if (errorMessage != null
                        && !"java.net.UnknownHostException".equals(errorClass)
                        && !"java.net.ConnectException".equals(errorClass)
                        && !"java.lang.SecurityException".equals(errorClass)
                        && !"java.net.SocketException".equals(errorClass)
                        && !"Network not available".equals(errorMessage)
                        && !"java.io.IOException".equals(errorClass)
                        && !errorMessage.startsWith("Unknown error")
                        && errorMessage.startsWith("Could not initialize network")) {
                }
            }
        }

        if (responseCode == 200) {
            if (requestCode == FederationCodes.federationInit) {
                new StringBuffer("Federation: Federation.GetAdsAgency(): ").append(OnlineService.getAdsAgency()).toString();

                // Ads are notified before the client is initialized with the fixed-seed key and
                // before push notifications are set up. All three run only when federationInit
                // answers 200.
                com.solsatra.android2d.adsmanager.AdsManager.onFederationInit();
                FederationClient.getInstance().initialize(OnlineService.getClientId(), buildSeededKey());

                PushNotification.init(OnlineService.getPushAppId(), OnlineService.getPushUserId(), OnlineService.getPushServer());
            }

            // banResponseState is -1 until an eveInit response arrives. It becomes 1 on 200 and 0
            // on 403, and the 403 janusAuthorize branch below checks for 1.
            if (requestCode == FederationCodes.eveInit) { //Eve
                banResponseState = 1;
                OnlineService.setInitialized(true);
                // The status is reset to 0 before the availability is read, so a null or
                // unrecognized value leaves it at 0. The results are optional → 1,
                // optional_with_wifi → 4, upgrade_required or required → 2, and
                // upgrade_required_with_wifi → 5.
                AutoUpdate.setStatus(0);
                // Auto update mode of the game: "optional", "optional_with_wifi",
                // "upgrade_required", "required" or "upgrade_required_with_wifi"
                String s_updateAvail = OnlineService.getUpdateAvailability();
                new StringBuffer("= AutoUpdate: s_updateAvail: ").append(s_updateAvail).toString();
                if (s_updateAvail == null) {
                    // do nothing
                } else if (s_updateAvail.equals("optional")
                        || s_updateAvail.equals("optional_with_wifi")) {
                    //Optional
                    AutoUpdate.setStatus(1);
                    //Optional_with_wifi
                    if (s_updateAvail.equals("optional_with_wifi")) {
                        // The _with_wifi cases first set the base status and then overwrite it.
                        // This branch only ever sets useWifi to true and never clears it.
                        useWifi = true;
                        AutoUpdate.setStatus(4);
                    }

                    // request the URL of the NVS asset
                    OnlineService.requestAssetUrl("NVS.JSON", "NVS");
                } else if (s_updateAvail.equals("upgrade_required")
                        || s_updateAvail.equals("required")
                        || s_updateAvail.equals("upgrade_required_with_wifi")) {
                    //Upgrade_required
                    AutoUpdate.setStatus(2);
                    //Upgrade_required_with_wifi
                    if (s_updateAvail.equals("upgrade_required_with_wifi")) {
                        useWifi = true;
                        AutoUpdate.setStatus(5);
                    }
                }
            } else if (requestCode == FederationCodes.janusAuthorize) {

            }

            else if (requestCode == FederationCodes.irisGetAssetUrl) { //AutoUpdateGetUrl
                // Only the URL request tagged "NVS" continues the chain. Any other irisGetAssetUrl
                // response stops here.
                if (responseCode == 200 && tag.equals("NVS")) {
                    new StringBuffer("= AutoUpdate: Got asset url: ").append(result).toString();
                    // request the asset itself
                    OnlineService.requestAsset(result, "NVS");
                }
            } else if (requestCode == FederationCodes.irisGetAsset && tag.equals("NVS")) { //AutoUpdateGetAsset
                if (responseCode == 200) {
                    if (feedText.equals("")) {
                        feedText = result;
                    }
                    String strGameLanguage_ = getLanguageCode(languageIndex);
                    new StringBuffer("= AutoUpdate: strGameLanguage_: ").append(strGameLanguage_).toString();
                    // The game's "br" language code is looked up as "pt" in the parsed text. Every
                    // other code is used as is.
                    String strGameLanguage = strGameLanguage_.equals("br") ? "pt" : strGameLanguage_;

                    new StringBuffer("= AutoUpdate: Got asset: ").append(result).toString();
                    //Parse JSON
                    AppContextProvider.parseJson(result);
                    // Get the text for the game language
                    downloadLink = AppContextProvider.getText(strGameLanguage);
                    new StringBuffer("= AutoUpdate: NVSText: ").append(downloadLink).toString();

                } else {
                    // could not get Asset
                    new StringBuffer("= AutoUpdate: Could not get asset: ").append(responseCode).toString();
                }
            }//End AutoUpdateGetAsset
        } else if (responseCode == 403) {
            // On 403, a null or empty upgrade status gives status 3. Any other value gives 2, with
            // "upgrade_required_with_wifi" raising it to 5. "upgrade_required" also clears
            // useWifi.
            if (requestCode == FederationCodes.eveInit) { //Eve
                banResponseState = 0;
                String strUpgrade = AppContextProvider.getUpgradeStatus();
                new StringBuffer("Federation: StrUpgrade = ").append(strUpgrade).toString();
                if (strUpgrade == null || strUpgrade.equals("")) {
                    AutoUpdate.setStatus(3);
                } else {
                    //Upgrade_required
                    AutoUpdate.setStatus(2);
                    //Upgrade_required
                    if (strUpgrade.equals("upgrade_required")) {
                        useWifi = false;
                        AutoUpdate.setStatus(2);
                    }
                    //Upgrade_required_with_wifi
                    else if (strUpgrade.equals("upgrade_required_with_wifi")) {
                        useWifi = true;
                        AutoUpdate.setStatus(5);
                    }

                    new StringBuffer("Federation: StrUpgrade m_bWith_WIFI=  ").append(useWifi).toString();
                }

            } else if (requestCode == FederationCodes.janusAuthorize && banResponseState == 1) {
            }
        }


        // These calls run for every response, whatever its code. They run after the branches
        // above, so they see the state those branches just set, such as banResponseState and the
        // AutoUpdate status.
        FederationClient.getInstance().onResponse(requestCode, result, tag, responseCode, objException);
        applyRewardJson(requestCode, result);
        onBanResponse(requestCode, result, tag, responseCode);

        ConfigFeed configFeed = ConfigFeed.getInstance();
        // Only responses whose tag starts with "hestia" are stored. Each one overwrites the
        // previous, so ConfigFeed keeps just the latest.
        if (tag.startsWith("hestia")) {
            configFeed.lastRequestId = requestCode;
            configFeed.lastResult = result;
            configFeed.lastTag = tag;
            configFeed.lastResponseCode = responseCode;
            configFeed.lastException = objException;
        }
    }

    /**
     * A single static fade state is shared. A second call overwrites the colours and step of the
     * first, and colorFadeActive stays true.
     */
    public static Actor createColorFader(int colorFrom, int colorTo, int colorStepValue, int layer) {
        colorCurrent = colorFrom;
        colorTarget = colorTo;
        colorStep = colorStepValue;

        Actor fader = Actor.spawn(0, 0, -1, -1, 0, layer, 100);
        fader.renderFlags = 128;
        fader.cellIndex = 6005;

        colorFadeActive = true;
        return fader;
    }

    /**
     * The value moves one 1024 step toward the sign of direction and is clamped to ±6144, so six
     * steps from 0 reach the cap. For example, 5500 + 1024 = 6524 is clamped to 6144. When
     * GLLib.isSameSign rejects the pair, the value is first reset to 0, so the step restarts from
     * there.
     */
    private static int computeValue(int value, int direction, int extra1, int extra2) {
        if (!GLLib.isSameSign(value, direction)) {
            value = 0;
        }
        value += direction >= 0 ? 1024 : -1024;
        if (Math.abs(value) > 6144) {
            value = value >= 0 ? 6144 : -6144;
        }
        return value;
    }

    private static boolean checkAdsAvailableOnCrm(String section, int type) {
        JsonParams params = new JsonParams();
        // If the put fails, the check below runs with params lacking "section".
        try {
            params.put("section", section);
        } catch (Exception e) {
        }
        CrmManager.getInstance();
        boolean available = CrmManager.isEventAvailable("enter_section", params, type);
        new StringBuffer("Interstitial jsonParameter = ").append(params.toString());
        new StringBuffer("CheckAdsAvailableOnCRM result = ").append(available);
        new StringBuffer("CheckAdsAvailableOnCRM SMSUnlockGLAds.isDemoGame = ").append(SMSUnlockGLAds.isDemoGame());
        // Ads are reported available only when CRM allows the event and the game is a demo.
        return available && SMSUnlockGLAds.isDemoGame();
    }

    // always ends at 0: any value left after the step is dropped
    private static int dampValue(int value, int a, int b, int c) {
        // A sign mismatch resets the value to 0 before the 1536 step is applied.
        if (!GLLib.isSameSign(value, a)) {
            value = 0;
        }
        if (a >= 0) {
            value -= 1536;
        } else {
            value += 1536;
        }
        return Math.abs(value) > 0 ? 0 : value;
    }

    private static void adsLoadingInit(String s_state_for_ads, int s_state_for_switch) {
        new StringBuffer("crm : **************************** Ads_Loading_init->s_is_FullScreenAd_event = ").append(adsSlotCode).toString();
        new StringBuffer("crm : **************************** Ads_Loading_init->s_state_for_ads = ").append(s_state_for_ads).toString();
        new StringBuffer("crm : **************************** Ads_Loading_init->s_state_for_switch = ").append(s_state_for_switch).toString();

        // screenAfterAds is kept in a static field so it can be entered later when a banner was shown.
        // Without a banner it is entered at once, after skipIfExtraState.
        extraState = s_state_for_ads;
        screenAfterAds = s_state_for_switch;
        splashGraphics = GLLib.graphics;
        setStatus((short) 0x3);

        if (!showBannerAd(extraState)) {
            skipIfExtraState();
            setMode(screenAfterAds);
        } else {
            setMode(34);
        }
    }

    public static void showProgressMessage(int x, int y, int width, int num)
    {
        // Level 7 counts to 8 and other levels count to 5. On level 7 a num above 8 shows nothing
        // and plays no sound.
        if(currentLevel == 7 && num > 8)
            return;
        // The array is reallocated when missing or shorter than 14, so indices 0 to 13 are valid.
        // Earlier contents are dropped in that case.
        if(messageState == null || messageState != null && messageState.length < 14)
        {
            messageState = null;
            messageState = new int[14];
        }
        messageState[0] = 0x2c00;
        messageState[12] = 0;
        messageState[13] = 0;
        playSound(36);
        // For num 3 outside level 7, the text ends in " 3/5".
        setTextLayout(GLLib.getString(0x2c00) + " " + num + '/' + (currentLevel != 7 ? 5 : 8), 4, 40, true);
    }

    private static void savePrefInt(String key, int value) {
        // Writes are silently dropped while prefs is null. commit() writes synchronously.
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, value);
            editor.commit();
        }
    }

    /**
     * The step code is returned only after clamping. It is 0 when displayValue has drained to 0, 1
     * when it has reached displayMaxSeconds, and 2 otherwise. Both 0 and 1 re-arm
     * displayTimerInit, so the next call restarts from 50.
     */
    public static int updateDisplayTimer(int width, int num, int x, int y)
    {
        int state = 1;
        // displayTimerInit starts true, so the first call loads 50 and displayValue then steps down to 49.
        if(displayTimerInit)
        {
            displaySeconds = 50;
            displayMaxSeconds = 100;
            displayValue = displaySeconds;
            displayTimerInit = false;
        }
        displayValue--;
        // While flag 0x4020 is set, each call nets +14. From 50 the value reaches the cap after 4
        // calls (50 + 56 = 106, clamped to 100). Without the flag it takes 50 calls to reach 0.
        if(isLockedFlagSet(0x4020))
            displayValue += 15;
        if(displayValue >= displayMaxSeconds)
        {
            displayValue = displayMaxSeconds;
            displayTimerInit = true;
        }
        else
        if(displayValue <= 0)
        {
            displayValue = 0;
            displayTimerInit = true;
            state = 0;
        } else
        {
            state = 2;
        }
        return state;
    }

    private static int getIntPreference(String key, int def) {
        return prefs != null ? prefs.getInt(key, 0) : 0;
    }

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

                                    savePrefInt(banMessage, banState);

                                    banAssetName = "";
                                    putPref(banTitle, banAssetName);
                                    trackBanEvent(banReturnScreen, banReturnState);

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
        if (GLLib.lastKeyCode != -1) {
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
            if (currentScreen != 10 && (needsRedraw || GLLib.wasInterrupted)) {
                if (GLLib.wasInterrupted) {
                    if (currentScreen != 28 && currentScreen != 18) {
                        // On interrupt the camera is moved far off screen, except on screens 28
                        // and 18.
                        setCameraPosition(-1000, -1000);
                    }
                    // With the countdown at 0, the next updateFrame drops it below zero and sets
                    // needsRedraw.
                    exitCountdown = 0;
                }
                GLLib.graphics.setColor(0);
                GLLib.fillRect(0, 0, GLLib.getScreenWidth(), GLLib.getScreenHeight());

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
                                        GLLib.graphics,
                                        3,
                                        0,
                                        0
                                                + (engine
                                                .isButtonPressed(12) ? 5 : 0),
                                        480 - (engine.isButtonPressed(12) ? 5 : 0),
                                        0);
                    } else {
                        sprites[1].drawString(GLLib.graphics, GLLib.getString(leftSoftkeyId), 3, GLLib.getScreenHeight() - 3,
                                36);
                    }
                }

                if (rightSoftkeyId != -1) {
                    int imgBtnString;

                    // -3 picks frame 4 of the button sprite; any other id picks frame 5.
                    if (rightSoftkeyId == -3) {
                        imgBtnString = 4;
                    } else {
                        imgBtnString = 5;
                    }

                    if (currentScreen != 5) {

                        switch (currentScreen) {
                            case 7:
                                sprites[7].paintFrame(GLLib.graphics, imgBtnString, 0,
                                        800 - (engine.isButtonPressed(0) ? 5 : 0),
                                        480 - (engine.isButtonPressed(0) ? 5 : 0), 0);
                                break;
                            default:
                                // The right button sits at 800, 480 and moves to 795, 475 while
                                // button 13 is pressed.
                                sprites[7]
                                        .paintFrame(
                                                GLLib.graphics,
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
                int nFreeSize = (int) (Runtime.getRuntime().freeMemory() / 1024);
                int nTotalSize = (int) (Runtime.getRuntime().totalMemory() / 1024);

                if (sprites != null && sprites[1] != null
                        && sprites[1].partData != null) {
                    GLLib.setClip(0, 0, GLLib.getScreenWidth(),
                            GLLib.getScreenHeight());

                    GLLib.graphics.setColor(0xFF000000);
                    GLLib.fillRect(0,
                            0, GLLib.getScreenWidth(),
                            20);

                    GLLib.graphics.setColor(0xFFFFFFFF);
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
                GLLib.graphics.setColor(0);
                GLLib.fillRect(0, 0, 70, 14);

                GLLib.graphics.setColor(0xFFFFFFFF);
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
                        && sprites[1].partData != null) {
                    fpsVerticalOffset = 0;
                    // keep the FPS line below the heap line
                    if (debugFlags[1]) {
                        fpsVerticalOffset += 20;
                    }

                    GLLib.setClip(0, 0, GLLib.getScreenWidth(),
                            GLLib.getScreenHeight());
                    GLLib.graphics.setColor(0xFF000000);
                    GLLib.fillRect(
                            0,
                            fpsVerticalOffset,
                            GLLib.getScreenWidth() / 3,
                            20);
                    GLLib.graphics.setColor(0xFFFFFFFF);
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

                AdManager.getInstance().update(GLLib.frameTime);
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

        hintFrame++;
        // remember the last new key press and count the frames since it
        if (keysHeld != 0) {
            keysDownPrev = keysHeld;
            keyDownFrames = 0;
        }
        keyDownFrames++;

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
        keysHeld = keysPressedNow
                & ~keysReleasedNow;

        keysReleased = keysReleasedNow;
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
        } else if (isPrimaryFlagSet(comboKeySequence[keyCodeCombinationIndex])) {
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
            if (confirmTextId == 97 || confirmTextId == 99 || confirmTextId == 100) {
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
        frameTimer += GLLib.frameTime;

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
            savePrefInt(banMessage, banState);
            trackBanEvent(banReturnScreen, banReturnSubState);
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
            resumeMusic = currentMusic;

            // With channel 0 active, the queued track is the one it plays and the retry
            // frame is set to -1.
            if (isChannelActive(0)) {
                resumeMusic = DeviceConfig
                        .getCurrentSound(0);
                musicRetryFrame = -1;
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

            // Resuming on screen 10 goes to screen 7 and keeps the queued track as the paused music.
            if (currentScreen == 10) {
                gameBehindMenu = true;
                fromPauseToMenu = true;
                setMode(7);
                pausedMusic = resumeMusic;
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
                GLLib.wasInterrupted);

        // Screen 18 keeps its controls selection across the pause; every other screen resets it to
        // -1.
        if (currentScreen == 18) {
            selectedIndex = GameSettings.slotIndex;
        } else {
            selectedIndex = -1;
        }
        if (Chance.instance != null) {
            Chance.instance.state = -1;
        }
        clearInputState();

        if (GLLib.s_game_isPaused) {

            needsRedraw = true;

            // A retry frame of -1 stays -1. Otherwise the next try is pushed 4 frames
            // ahead.
            if (musicRetryFrame != -1) {
                musicRetryFrame = GLLib.frameCounter + 4;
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
                    if (!skipPauseCheck && !isStateSet((short) 0x02)) {
                        // From screen 10 the pause returns to screen 7. With screen 34 as the
                        // previous screen, nothing is recorded.
                        if (currentScreen == 10) {
                            adsLoadingInit("from_interrupt_to_pause",
                                    7);
                        } else {
                            if (previousScreen != 34) {
                                adsLoadingInit("from_interrupt_to_pause", currentScreen);
                            }
                        }
                    } else {
                        skipPauseCheck = false;
                    }

                }

            } else {
                adsSlotCode = 0;
            }

            if (currentScreen >= 3 && currentScreen == 3 && screenAfterLoading != 10 && screenAfterLoading != 5) {
            }

        }
    }

   // Drops all key state, so a key seen before the call is not acted on again.
   static void clearInputState() {
      keysPressedNow = keysReleasedNow = keysPending = inputMask = keysHeld = keysReleased = 0;
   }

   // Menu screens are left with no softkeys set.
   private static void clearMenuState() {
      setSoftKeys(-1, -1);
   }

   private static void resetSelection() {
      selectedIndex = -1;
      Actor.attacker = null;
   }

   // Closes the application; the callers save first.
   private static void finishLoading() {
      AppController.close();
   }

   private static void clearBanner() {
      bannerText = null;
   }

   // Closes the HUD prompt as resetSelectedItem does, without a prompt actor.
   static void clearSelection() {
      screenChangePending = overlayActive = selectionChanged = false;
      setHudMode(stageIcon[currentLevel]);
      hudMenu = null;
      overlay.setAnimation(-1, -1);
   }

   // The debug menu is left with the '0' key.
   private static boolean isBackPressed() {
      return isPrimaryFlagSet(1);
   }

   // The HUD layout set by setHudMode or setHudModeAndSide; 5 waits for the hero.
   static int getHudMode() {
      return hudMode;
   }

   private static void drawDefaultAction() {
      sprites[68].paintFrame(GLLib.graphics, getItemStat(3, 0), getPosX(3), getPosY(3), 0);
   }

   private static void refreshAudio() {
      DeviceConfig.update();
   }

   // The device stays awake through the first loading screen.
   private static void prepareLoading() {
      keepAwake();
   }

   // Bit 0x40 of menuFlags is set once a level is loaded; sprites loaded after that cache less.
   private static boolean isPrimaryFlagSetOrState() {
      return (menuFlags & 0x40) != 0;
   }

   // groupId holds the player's health encoded (rotateLeft).
   static int getGroupLevel(int groupId) {
      return rotateRight(groupId);
   }

   private static void resetCounters() {
      hitCountA = hitCountB = 0;
   }

   // Runs after the level's sprites are dropped.
   private static void clearLevelState() {
      System.gc();
   }

   private static void resetScreenData() {
      scrollTop = 0;
      stepRunning = stepFinished = false;
   }

   // The reveal appends a random capital A-Z, so only Latin-script languages use it (not ja, zh,
   // kr, ru, th or ar).
   private static boolean shouldScrambleBanner() {
      return languageIndex < 7 || languageIndex > 10 && languageIndex != 15 && languageIndex != 17;
   }

   // Counts down the cooldown that setCooldown starts.
   private static void updateLoadingState() {
      if (cooldownTimer > 0)
         cooldownTimer--;
   }

   // One world step: the input counters, the actors, then the camera.
   private static void updateScene() {
      updateInputCounters();
      // The actors' own logic steps their animations; this only settles positions and bounds.
      Actor.update(0);
      updateCamera();
   }

   /**
    * A locked camera is left to the script, and a hand scroll (velocityY) moves it directly.
    * Otherwise levels other than the lane stages aim it at the player
    * with the offsets resetLevel snaps to, and the camera closes an eighth of the distance to the
    * target. viewBounds follow the camera in every case.
    */
   static void updateCamera() {
      if (velocityY != 0) {
         cameraTargetY = cameraY += velocityY;
      } else if (!cameraLocked) {
         // The lane stages keep the view where the level start put it: their scenery and the
         // prompts of their events (the fixed point 102400, 61440) are placed on the screen.
         if (!isStateActive(currentLevel) && focusActor != null)
            setCameraTarget(focusActor.posX, focusActor.posY, 102400, 40960, true, true);
         if (mapInfo != null) {
            // The camera stays over the map (mapInfo[0], [1] its size, [5], [6] its top-left).
            minCameraX = mapInfo[5] << 8;
            minCameraY = mapInfo[6] << 8;
            maxCameraX = mapInfo[0] << 8;
            maxCameraY = mapInfo[1] << 8;
            cameraTargetX = Actor.clamp(cameraTargetX, minCameraX, Math.max(minCameraX, maxCameraX - 204800));
            cameraTargetY = Actor.clamp(cameraTargetY, minCameraY, Math.max(minCameraY, maxCameraY - 122880));
         }
         cameraX += cameraTargetX - cameraX >> 3;
         cameraY += cameraTargetY - cameraY >> 3;
      }
      updateViewBounds();
   }

   private static boolean hasIntro() {
      return activeScript != null;
   }

   // A level runs reversed when its player starts facing left.
   static boolean isReversed() {
      return Actor.player != null && Actor.player.isFacingLeft();
   }

   // The lane stages have no checkpoints.
   private static boolean hasCheckpoints(int level) {
      return !isStateActive(level);
   }

   // A map with more rows than columns scrolls vertically.
   private static boolean isVerticalScroll() {
      return mapInfo[4] > mapInfo[3];
   }

   // ---- state and calls that the gameplay files (PlayerEntity, CharacterAi, ScriptPlayer,
   // GameSettings, Hud) use ----

   /** Visible world rect in 1/256 px (left, top, right, bottom); updateCamera keeps it on the camera. */
   static final int[] viewBounds = new int[4];
   /** The view widened by 200 px on each side: actors outside it are left alone. */
   static final int[] cullBounds = new int[4];
   /** Vertical camera scroll per tick (1/256 px) while the player scrolls the view by hand (state 64). */
   static int velocityY;
   /** The scripts' auto-scroll speed before a change (2-arg command 22). */
   static int defaultScrollSpeed;
   /** HUD weapon icons (sprite 14): the previous, the current and the next weapon. */
   static DeviceConfig leftIcon, weaponIcon, rightIcon;
   /** Set by a script's control code 1: the player's keys are ignored until the script ends. */
   static boolean inputBlocked;
   /** Age gate answers, saved in bytes 15 to 18 of the MC4M record. */
   static int birthDayCoppa, birthMonthCoppa, birthYearCoppa;
   static boolean openAge;
   /** The option in byte 2 of the MC4M record. */
   static boolean extraOptionEnabled;
   /** No valid save was found: the sound setup is asked for. */
   static boolean firstRun;
   /** The volumes were confirmed once (byte 8 of the MC4_MAINT record). */
   static boolean settingsConfirmed;
   /** loadAgeSettings reloads the sound and music flags from the record while this is set. */
   static boolean restoreAudioSettings;
   /** Track position and lane offsets kept in a checkpoint snapshot. */
   static int trackX, trackY, trackZ, laneOffset, startOffset, timerElapsed;
   /** Boss minions: the cap set by opcode 123 (0 = the default of 3) and how many were spawned. */
   static int maxTargets, targetCount;
   /** Ticks since the fire key was last pressed; a tap within 5 ticks interacts. */
   static int inputDelay;
   /** Counts down each tick after a weapon switch; the player acts again at 0. */
   static int itemSwitchDelay;
   /** Script and player switches of the HUD and camera. */
   static boolean cameraEnabled, hintVisible = true, markerVisible = true, bossBarVisible, gaugeVisible, loadingVisible,
         playerVisible, bossIntro, scriptFlag, velocityFlag, objectiveVisible, hudHidden;
   /** 10 while the touch controls drive the companion. */
   static int touchMode;
   /** The level's phase (7 = fast regeneration on stage 7). */
   static int currentPhase;
   /** Room index set by script command 33. */
   static short currentRoom;
   /** A script id queued by command 2 when no object has that id, the level after this one, the spawn limit. */
   static int queuedScript = -1, nextLevel = -1, spawnLimit;
   /** Score of the run; scripts add and take points. */
   static int score;
   /** Values scripts set by id (3-arg command 8). */
   private static final Hashtable gameFlags = new Hashtable();
   /** The skill (QTE) window a script opened: its key slot (bitmaskTable), its age in ticks and the prompt. */
   static int skillId = -1, skillTicks;
   static boolean skillPrompt, skillCamera;
   private static final int SKILL_WINDOW_TICKS = 30;

   /** Keeps viewBounds and cullBounds on the camera (cameraX, cameraY). */
   static void updateViewBounds() {
      viewBounds[0] = cameraX;
      viewBounds[1] = cameraY;
      viewBounds[2] = cameraX + (800 << 8);
      viewBounds[3] = cameraY + (480 << 8);
      cullBounds[0] = viewBounds[0] - 51200;
      cullBounds[1] = viewBounds[1] - 51200;
      cullBounds[2] = viewBounds[2] + 51200;
      cullBounds[3] = viewBounds[3] + 51200;
   }

   /** The gameplay tick's input counters: ticks since fire, the weapon switch delay and the skill window. */
   static void updateInputCounters() {
      inputDelay = isPrimaryFlagSet(16416) ? 0 : inputDelay + 1;
      if (itemSwitchDelay > 0)
         itemSwitchDelay--;
      if (skillId >= 0)
         skillTicks++;
   }

   /** The camera mode set by setCameraMode; 5 while it pans to a waypoint. */
   static int getCameraMode() {
      return cameraMode;
   }

   /** Moves the camera and its target to (x, y) in 1/256 px. */
   static void setCameraPosition(int x, int y) {
      cameraX = cameraTargetX = x;
      cameraY = cameraTargetY = y;
      updateViewBounds();
   }

   /** Opens the skill window of key slot id; prompt shows its key on the HUD. */
   static void startSkill(int id, boolean prompt) {
      skillId = id;
      skillTicks = 0;
      skillPrompt = prompt;
   }

   /** The finisher (slot 10) keeps the camera on the player while its window is open. */
   static void startSkillCamera() {
      startSkill(10, false);
      skillCamera = true;
      cameraLocked = true;
   }

   static void endSkillCamera() {
      if (skillCamera)
         cameraLocked = false;
      skillCamera = false;
      skillPrompt = false;
      skillId = -1;
   }

   /** The skill window is over. */
   static boolean qteExpired() {
      return skillId >= 0 && skillTicks > SKILL_WINDOW_TICKS;
   }

   /** Player state 57: 1 when keys are pressed, 0 on back, -1 while waiting. */
   static int chooseOption(int keys, int x, int y, int anchor) {
      if (isPrimaryFlagSet(keys))
         return 1;
      return isBackPressed() ? 0 : -1;
   }

   /** A screen effect: a flash of duration frames; type and strength are not used. */
   static void startScreenEffect(int type, int strength, int duration) {
      flashTimer = duration;
   }

   static void stopEffects() {
      flashTimer = 0;
      GLLib.clearRenderFlag(0);
      GLLib.clearRenderFlag(4);
   }

   static void playHurtFeedback() {
      flashTimer = 3;
      triggerVibration(200);
   }

   /** percent of amount goes to the score, which stays at 0 or above. */
   static void adjustScore(int percent, int amount) {
      score = Math.max(0, score + amount * percent / 100);
   }

   static void setGameFlag(int id, int value) {
      gameFlags.put(new Integer(id), new Integer(value));
   }

   /** Spawns count actors of kind at (x, y) px, built from the level's template of that kind when there is one. */
   static void summon(int x, int y, int kind, int count) {
      short[] template = null;
      for (int i = 0; i < Actor.templates.length && template == null; i++) {
         if (Actor.templates[i] != null && Actor.templates[i].length > 4 && Actor.templates[i][0] == kind)
            template = Actor.templates[i];
      }
      // Without one, an actor of that kind placed in the level is the model.
      for (int i = 0; i < Actor.objectCount && template == null; i++) {
         if (Actor.objects[i].kind == kind && Actor.objects[i].stats.length > 4)
            template = Actor.objects[i].stats;
      }
      for (int i = 0; i < count; i++) {
         short[] record = template != null ? (short[]) template.clone() : new short[]{(short) kind, -1, 0, 0, -1};
         record[2] = (short) x;
         record[3] = (short) y;
         Actor.addEntity(kind, 0, record).activate();
      }
   }

   static void hideHud() {
      hudHidden = true;
      cursorChanged = true;
   }

   static void showObjective() {
      objectiveVisible = true;
      cursorChanged = true;
   }

   static void hideObjective() {
      objectiveVisible = false;
      cursorChanged = true;
   }

   static void updateObjective() {
      cursorChanged = true;
   }

   static void showGauge() {
      gaugeVisible = true;
      cursorChanged = true;
   }

   /** Tutorial page n: its text in the HUD message box. */
   static void showTutorial(int n) {
      showHudMessage(n, true, null);
   }

   /** A cutscene starts: the letterbox comes in and the HUD goes. */
   static void beginCinematic() {
      showLetterbox();
      setHudMode(1);
   }

   /** The level is over: the next gameplay tick shows the grading screen (16). */
   static void showResults() {
      restartPending = true;
   }

   /** The player is dead: screen 15 (mission failed) is entered once. */
   static void setGameOver(boolean over) {
      if (over && currentScreen != 15 && currentMode != 15)
         setMode(15);
   }

   /** No stage of this game is a chase stage (none has such a kind), so GameSettings' chase branches stay unused. */
   static boolean isChaseMode() {
      return false;
   }

   static boolean isTargetMode() {
      return isChaseMode() && Actor.mainUnit != null;
   }

   /** Drops the gameplay pool before a chase stage is rebuilt. */
   static void clearLevel() {
      Actor.clearGroup(0);
   }

   static void initChaseLevel(boolean restored) {
      refreshState();
      if (!restored)
         trackZ = 0;
   }

   /** A fresh save has had no sound setup yet. */
   static boolean requiresSetup() {
      return firstRun;
   }
}
