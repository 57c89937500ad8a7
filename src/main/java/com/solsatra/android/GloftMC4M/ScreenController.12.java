package com.solsatra.android.GloftMC4M;

import android.content.SharedPreferences;
import com.solsatra.android2d.ads.AdsManager;
import javax.microedition.lcdui.Graphics;

public final class ScreenController extends GLLib {
  public static int currentScreen;
  static DialogPanel activeDialog;
  public static ScriptPlayer activeScript;
  public static boolean scriptDone;
  public static Sprite[] sprites;
  public static final byte[][] layoutTable;
  static Actor hudMenu;
  public static int adsCooldown;
  private static int pendingButtonCode;
  public static Sprite[] spriteSetB;
  private static byte[][] resourceBlobs;
  private static int defaultState;
  private static byte[] stageKinds;
  private static byte[] stageIcon;
  private static byte[][] spriteTable;
  public static byte[][][] animationData;
  public static short[] animationIds;
  public static int[] mapInfo;
  private static Image bgLayerA;
  private static Image bgLayerB;
  private static byte[] pathData;
  static int currentLevel;
  static boolean selectionChanged;
  private static boolean overlayActive;
  public static int stageKind;
  public static int countdownTicks;
  static byte[] resourceBlob;
  private static String currencyType;
  private static DeviceConfig overlay;
  private static int pendingValue;
  public static boolean musicEnabled;
  private static DeviceConfig primaryPanel;
  private static DeviceConfig ringSpriteAlt;
  private static boolean ageGatePassed;
  private static String ageGateKey;
  private static String ageInputKey;
  private static SharedPreferences prefs;
  private static boolean[] flagTable;
  private static Actor[] laneA;
  private static Actor[] laneB;
  private static short[][] frameTable;
  private static short[][] frameList;
  static PlayerEntity activeScene;
  private static int lastMenuPick;
  private static int menuTicks;
  private static boolean exitRequested;
  public static int soundVolume;
  static boolean screenChangePending;
  public static int elapsedTime;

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
              localActor.script = null;
              localActor.script = new ScriptPlayer();
              int n = ScriptPlayer.findScriptIndex(localActor.stats[19]);
              localActor.script.startWithoutOwner(n);
              localActor.script.resetState();
            }
            continue;
          }
          if (s == 93) {
            ObjectLoader.load(arrayOfShort);
            continue;
          }
          // For group 3, records are only queued in pendingData in file order, with j as the next
          // free slot. No entity is created yet.
          if (paramInt == 3) {
            Actor.pendingData[j] = arrayOfShort;
            j++;
            continue;
          }
          Actor.addEntity(s, paramInt, arrayOfShort);
          continue;
        }
        activeScene = Actor.player = (PlayerEntity) PlayerEntity.create(s, arrayOfShort);
        // The continue keeps the 64 flag from being overwritten by 192.
        if (isStateActive(currentLevel)) {
          activeScene.setFlags(64);
          continue;
        }
        activeScene.setFlags(192);
      }
      Actor.refreshNodeLinks();
    } catch (Exception localException) {
    }
    Actor.tickGroup(paramInt);
    if (paramInt == 0) {
      for (int k = 0; k < Actor.killCount; k++)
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
    if (Actor.bulletList[paramInt].kind == 1)
      Actor.bulletList[paramInt].stats[12] = (short)(paramBoolean ? 0 : 6);
  }

  private static void setButtonVisibility(int paramInt, boolean paramBoolean) {
    if (Actor.bulletList[paramInt].kind == 43) {
      // Only kind-43 entries are changed: 56 shows and 0 hides.
      short s = (short)(paramBoolean ? 56 : 0);
      Actor.bulletList[paramInt].displayMode = s;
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

  public static void selectMenu(int paramInt, boolean paramBoolean) {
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
      if (!soundOff) {
        DeviceConfig.play(0, paramInt, i, soundVolume, 0);
        DeviceConfig.update();
      }
      defaultState = paramInt;
      lastMenuPick = paramInt;
    }
  }

  private static void applySetting(int paramInt, boolean paramBoolean) {
    // Does nothing while channel 0 plays sound 36 or 34, so those keep playing.
    if ((DeviceConfig.getCurrentSound(0) != 36) && (DeviceConfig.getCurrentSound(0) != 34)) {
      DeviceConfig.stop(paramInt);
      DeviceConfig.update();
      if (paramInt == 0) {
        defaultState = -1;
      } else {
        DeviceConfig.stop(2);
        DeviceConfig.update();
      }
      if (paramBoolean)
        pendingButtonCode = -1;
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
    switchScreen(paramInt, true, null);
  }

  public static void resetSelectedItem(Actor paramActor) {
    if ((paramActor != null) && (paramActor == hudMenu)) {
      // When the overlay shows the frame for 9, a loading screen is shown instead of closing the
      // menu.
      if (overlay.currentFrame == getFrameIndex(9)) {
        setLoadingScreen(true);
      } else {
        screenChangePending = false;
        overlayActive = false;
        selectionChanged = false;
        setMode2(stageIcon[currentLevel]);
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
          saveIntPreference(ageInputKey, adsCooldown);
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
        str = Integer.toString(GameSettings.savedAmountY);
        break;
      case 360:
        paramActor.stats[6] -= 20;
        str = Integer.toString(GameSettings.savedAmountZ);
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
    setAlphaColor(-1157627904);
    int i = sprites[1].fontHeight;
    // On screens 21, 12 and 28 the banner sits 60 pixels higher.
    if ((currentScreen != 21) && (currentScreen != 12) && (currentScreen != 28)) {
      fillAlphaRect(0, 225, 800, 37);
      drawAlphaRect(graphics, 0, 225, 800, 37);
      graphics.setColor(16777215);
      sprites[1].drawString(graphics, getText(397), 400, 240, 3);
    } else {
      fillAlphaRect(0, 165, 800, 37);
      drawAlphaRect(graphics, 0, 165, 800, 37);
      graphics.setColor(16777215);
      sprites[1].drawString(graphics, getText(397), 400, 180, 3);
    }
  }

  private static void updateMenuSelection() {
    int i = 3;
    if (((activeScript == null) && (activeDialog == null)) || (!isChannelActive(0))) {
      switch (stageKind) {
      case 0: {
        int j = random(3, 6);
        // When the random pick repeats the last track, the next track is used instead. If the
        // repeat is 5, track 3 is used.
        if (lastMenuPick == j) {
          if (j != 5)
            i = j + 1;
          break;
        }
        i = j;
        break;
      }
      case 1:
        // When the last pick was already 4, this falls back to track 3.
        if (lastMenuPick != 4)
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
            refreshSetting(0);
            // Setting menuTicks to 5 makes the next increment reach the threshold, so the switch
            // happens at once.
            menuTicks = 5;
          }
        }
        // Otherwise a new track is requested only on every fifth call.
        if (++menuTicks >= 5) {
          menuTicks = 0;
          selectMenu(i, false);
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
    if (activeScene != null)
      activeScene.destroy();
    PlayerEntity.sessionActive = false;
    PlayerEntity.sessionPaused = false;
    exitRequested = false;
    Actor.player = null;
    activeScene = null;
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
    DialogPanel.choiceWidget = null;
    bgLayerA = null;
    bgLayerB = null;
    GameSettings.entrySnapshot = null;
    Actor.squad = null;
    Actor.squadBackup = null;
    PlayerEntity.stageCounter = 0;
    primaryPanel = null;
    ringSpriteAlt = null;
    refreshSetting(0);
  }

  static void refreshState() {
    resetGame(false);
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
        Actor.createCanvases(spriteSetB[spriteTable[currentLevel][0]], 0, 0);
      // Layer 1 uses fixed sprites on type-four and bonus stages. Otherwise it comes from
      // spriteTable column 2, where -1 means none.
      if (isTypeFourState())
        Actor.createCanvases(sprites[59], 1, 0);
      else if (isBonusMode())
        Actor.createCanvases(sprites[62], 1, 0);
      else if (spriteTable[currentLevel][2] != -1)
        Actor.createCanvases(spriteSetB[spriteTable[currentLevel][2]], 1, 0);
    }
    Actor.releaseTables();
    if (isTypeThreeState())
      Actor.createBanner();
    if (isStateActive(currentLevel)) {
      if (isFourthScene())
        PlayerEntity.setTimer2(1000);
      else
        PlayerEntity.setTimer2(2000);
      laneA = null;
      laneB = null;
      Actor.createBanner();
    } else {
      PlayerEntity.setTimer2(250);
    }
    // Example: a max timer of 2000 with slotIndex 2 reduces the timer by 800.
    PlayerEntity.reduceTimer(PlayerEntity.getMaxTimer() * GameSettings.slotIndex / 5);
    PlayerEntity.speedLimit = 800;
    // stageKind is set last. updateMenuSelection reads it to choose music.
    stageKind = stageKinds[currentLevel];
  }
}
