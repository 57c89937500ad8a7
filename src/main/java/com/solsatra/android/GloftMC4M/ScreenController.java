package com.solsatra.android.GloftMC4M;

import android.content.SharedPreferences;
import com.solsatra.android2d.startup.Startup;

import java.util.Hashtable;

/**
 * Holds screen, mode, input and menu state for the game. Almost every field is static, so this
 * state outlives any single instance.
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
   private static int currentScreen2;
   private static int lastScreen;
   private static int scrollTop;
   private static int stepLimit;
   private static boolean stepRunning;
   private static boolean stepFinished;
   private static int scrollBottom;
   private static byte[] dataBuffer;
   static int hitCountA;
   static int hitCountB;
   private static DeviceConfig primaryPanel;
   private static DeviceConfig ringSpriteAlt;
   public static int selectedIndex;
   public static int scrollOffset;
   private static int itemCount;
   private static int visibleCount;
   static DialogPanel activeDialog;
   public static boolean ackPending;
   public static boolean bannedFlag;
   public static boolean exitRequested2;
   public static boolean acEFlag;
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
   private static long startMs;
   private static int slotA;
   private static int slotB;
   private static int keysHeld;
   private static int keysPressedNow;
   private static int keysPending;
   static int inputMask;
   static int keyHoldFrames;
   private static int keysReleased;
   private static int keysReleasedNow;
   private static int keysDownPrev;
   private static int keyDownFrames;
   private static int comboIndex;
   private static boolean anyDebugOverlayOn;
   private static boolean debugOverlayMode;
   private static int debugCursor;
   public static int cameraIndex;
   private static int[] launchCounters;
   private static int[] launchLimits;
   private static boolean advanceFlag;
   static boolean inBuildScreen;
   private static int animPhase;
   private static int animDeadline;
   private static short[] difficultyTable;
   private static int loadStage;
   static boolean xaFlag;
   public static boolean showHint4;
   public static boolean showHint6;
   private static DeviceConfig overlay;
   private static javax.microedition.lcdui.q splashImage;
   public static int languageIndex;
   public static int menuFlags;
   private static boolean fireHeld;
   public static boolean blink;
   public static Sprite[] sprites;
   public static Sprite[] spriteSetB;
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
   private static int nextTapTime;
   private static int[] messageState;
   private static DeviceConfig messageSprite;
   private static Image fadeBuffer;
   private static int flashTimer;
   private static com.solsatra.android2d.igp.IgpClient igpClient;
   static boolean flagTi = true;
   private static int selectedIndexA = -1;
   private static int bottomMessageId = -1;
   private static boolean flashActive = false;
   private static int hintTimer = 0;
   private static int[] softKeyCodes = new int[]{275, 66, 77, 73, 67, 70};
   public static final byte[] layoutBytesA = new byte[]{4, 8, 12, 14, 16};
   private static int[] layoutSpecA = new int[]{422, 410, 408};
   public static final byte[] layoutBytesB = new byte[]{7, 3, 5};
   private static int[] layoutSpecB = new int[]{1};
   public static final byte[] layoutBytesC = new byte[]{3};
   private static int[] initArgs = new int[]{1, 342};
   public static final byte[] initBytes = new byte[]{6};
   private static int[] pendingIds = new int[]{403, 7, 406};
   public static final byte[] pendingBytes = new byte[]{7, 11, 15};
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
   private static int[] itemIdsA = new int[]{246, 247, 248, 249, 250, 251, 252, 253, 254, 255, 256};
   private static int[] itemIdsB = new int[]{65, 276};
   private static int[] menuItemsA = new int[]{106, 107, 63, 74, 396, 398, 418};
   private static int[] itemIdsC = new int[]{237, 107, 63};
   private static int[] itemIdsD = new int[]{6, 7};
   private static int[] supportMenuItems = new int[]{111};
   private static int[] smsMenuItems = new int[]{442, 443};
   private static int[] menuItemsC = new int[]{111, 436, 398, 48, 94, 75, 396, 418};
   private static int[] menuItemsD = new int[]{49, 50, 51};
   private static int[] counters = new int[20];
   public static int[] itemTable = new int[20];
   private static byte[][] resourceBlobs = null;
   private static int lastSelection = -1;
   private static int defaultState = -1;
   public static boolean bloodEnabled = true;
   private static boolean pendingFlip = false;
   private static byte[] flagBytes = new byte[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
         1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 7, 1, 1, 1, 2, 1, 1,
         1, 7, 1, 1, 1, 4, 1, 1, 1, 4, 1, 1, 1, 5, 1, 1, 1, 7, 1, 1, 1, 7, 1, 1, 1, 7, 1, 1, 1, 7, 1, 1, 1, 6, 1,
         1, 1, 7, 1, 1, 1, 4, 1, 1, 1, 3, 1, 1, 1, 4, 1, 1, 1, 7, 1, 1, 1, 7, 1, 1, 1, 7, 1, 1, 1, 7, 1, 1, 1, 2,
         1, 1, 1, 7, 1, 1, 1, 2, 1, 1, 1, 7, 1, 1, 1, 7, 1, 1, 1, 7, 1, 1, 1, 4, 1, 1, 1, 5, 1, 1, 1, 6, 1, 1, 1,
         4, 1, 1, 1, 4, 1, 1, 1, 4, 1, 1, 1, 4, 1, 1, 1, 4, 1, 1, 1, 4, 1, 1, 1, 5, 1, 1, 1, 4, 1, 1, 1, 4, 1, 1,
         1, 5, 1, 1, 1, 2, 1, 1, 1, 5, 1, 1, 1, 5, 1, 1, 1, 2, 1, 1, 1, 2, 1, 1, 1};
   private static int lastMenuPick = -1;
   private static int menuTicks = 0;
   /**
    * Eleven entries, the same length as blobIndexA/B/C, menuTargets and the row count of
    * layoutTable.
    */
   private static byte[] stageKinds = new byte[]{0, 0, 0, 4, 2, 1, 1, 0, 1, 2, 0};
   static PlayerEntity activeScene = null;
   static int stageIdx = 0;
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
   private static long elapsedA = 0L;
   private static long elapsedB = 0L;
   private static long elapsedC = 0L;
   private static int loadProgress;
   static int loadTotal;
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
   private static boolean holdFlag;
   private static int holdTicks;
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
   public static int counter;
   private static Image bgLayerA;
   private static Image bgLayerB;
   public static int hintTimer2;
   public static boolean blurEnabled;
   public static boolean fastForward;
   public static boolean hudActive;
   public static int pendingSoundOption = -1;
   private static int[] keyBitsA = new int[]{286331141, 572662289, 858993442, 1145324595};
   public static boolean autoPlay;
   public static int zoomPercent = -1;
   private static int fadeStep;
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
   public static int cameraX2;
   public static int baseIndex;
   public static int rowBaseY;
   private static int cameraX;
   private static int cameraY;
   public static int panelState;
   private static int panelCount;
   public static int frameX;
   public static int frameY;
   public static Actor activeScene2;
   public static Waypoint pendingPanel;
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
   private static int hideTimer = -1;
   static int subMode;
   static int hudX;
   static int hudY;
   private static int hudSelect;
   static int hudFlags = -1;
   static Actor hudMenu;
   static int cursorX;
   static int cursorY = 15;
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
   private static int lastKeyCode = -1;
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
   private static int[] flagsTableA;
   private static int[] bitFlags;
   private static int[] flagsTableC;
   private static int fadeFrames;
   public static int progressBase;
   public static int progressX;
   public static int progressRange;
   public static int ageX;
   public static int ageMenuPhase;
   public static int sliderA;
   public static int sliderScaleY;
   public static int ageY;
   public static int sfxVolume = 100;
   public static int musicVolume = 100;
   public static boolean optionA;
   public static boolean dialogFlag;
   public static boolean optionB;
   public static boolean optionC;
   public static boolean optionD;
   public static boolean pendingToast;
   public static boolean optionE;
   private static boolean zhFlag = true;
   public static String downloadLink = "";
   private static boolean useWifi;
   private static int returnSlot = 274647;
   private static int pendingTextId = -1;
   private static long blinkStartMs;
   private static long blinkCounter;
   private static int tickCount = 6;
   private static boolean legacyFlow;
   private static boolean settingsAvailable;
   private static int pendingIconId = -1;
   private static boolean wifiActive;
   private static String feedText = "";
   private static boolean adsReady;
   private static short idleCounter;
   private static boolean skipPauseCheck;
   private static short currentStatus = 1;
   private static boolean initialFeedRequested;
   private static String adsPlacement = "KEY_ADS_AVAILABLE";
   private static int nextStage;
   private static int tempScreen;
   private static String extraState = "";
   private static short adsSlotCode;
   private static boolean bannerShown;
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
   private static int pendingButtonCode = -1;
   static String bannerText;
   public static int minValue;
   public static int maxValue = 100;
   /**
    * Starts at 50, halfway between minValue (0 by default) and maxValue (100). Nothing here
    * derives it from those bounds, so it does not follow them when they change.
    */
   private static int midValue = 50;
   private static boolean flagAas = true;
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
   private int instanceSlot = -1;
   private boolean fromPauseToMenu = false;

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
      engine = Chance.create(this);
      Startup.init("mdc");
      new StringBuffer("[DEV]================= troll s_DemoState ").append(adStatus).toString();
      // adStatus is read from DemoInfo before initialize() runs, so it already holds the demo
      // state when initialize() starts.
      adStatus = com.solsatra.android2d.demo.DemoInfo.getDemoState();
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

}
