package com.solsatra.android.GloftMC4M;

import android.content.SharedPreferences;
import com.solsatra.android.wrapper.ApkInspector;
import com.solsatra.android.wrapper.AppContextProvider;
import com.solsatra.android2d.autoupdate.AutoUpdate;
import com.solsatra.android2d.config.DeviceConfig;
import com.solsatra.android2d.glot.GlotClient;
import com.solsatra.android2d.igp.IgpLauncher;
import com.solsatra.android2d.tracking.Tracker;

/**
 * Drives the menu and front-end screens from one static state machine. currentScreen picks the
 * branch and handleState is called with a lifecycle event for it. Nearly all state is static, so
 * values left by one screen carry into the next.
 */
public final class ScreenController extends GLLib {
   public static int previousScreen;
   public static int currentScreen;
   public static int currentMode;
   private static int screenFrames;
   private static int frameTimer;
   private static String supportUrl;
   private static int currentScreen2;
   private static int lastScreen;
   private static int scrollTop;
   private static int scrollBottom;
   private static byte[] dataBuffer;
   public static int selectedIndex;
   public static int scrollOffset;
   private static int itemCount;
   private static int visibleCount;
   public static boolean ackPending;
   public static boolean bannedFlag;
   public static boolean exitRequested2;
   public static boolean acEFlag;
   private static int[] launchCounters;
   private static int[] launchLimits;
   private static boolean advanceFlag;
   static boolean inBuildScreen;
   public static int languageIndex;
   public static int menuFlags;
   private static boolean fireHeld;
   public static boolean blink;
   public static Sprite[] sprites;
   private static String labelText;
   public static int menuMode;
   private static short[] labelLayout;
   public static boolean needsRedraw;
   private static int updateStatus;
   private static boolean resumePending;
   private static BackgroundLayer backBuffer;
   /**
    * Frame number before which a queued pendingButtonCode may not be replayed again.
    */
   private static int nextTapTime;
   private static GlotClient igpClient;
   private static boolean flashActive = false;
   private static int hintTimer = 0;
   private static int[] menuItemsA;
   private static int[] itemIdsD;
   private static int[] menuItemsC;
   private static int[] menuItemsD;
   private static int[] counters;
   public static int[] itemTable;
   private static byte[][] resourceBlobs;
   private static int lastSelection;
   public static boolean bloodEnabled;
   static int currentLevel;
   public static boolean blurEnabled;
   public static int pendingSoundOption;
   private static int launchCount;
   private static String launchCountKey;
   private static int adStatus;
   private static boolean adReady;
   public static int adsCooldown;
   private static boolean ageGatePassed;
   private static String ageGateKey;
   private static String ageInputKey;
   private static int banState;
   private static int igpAppId;
   public static String banAssetName;
   private static String banMessage;
   private static String banTitle;
   private static String banKey;
   private static int banPending;
   private static int fadeFrames;
   public static int progressBase;
   public static int progressRange;
   public static int ageMenuPhase;
   public static int sliderScaleY;
   public static int sfxVolume;
   public static int musicVolume;
   public static boolean dialogFlag;
   public static boolean pendingDialog;
   public static boolean pendingToast;
   private static boolean needUpdateDialog;
   public static String downloadLink;
   private static int returnSlot;
   private static boolean freeAssets;
   public static Sprite backgroundSprite;
   private static SharedPreferences prefs;
   /**
    * Queued menu button code; -1 means nothing is queued.
    */
   private static int pendingButtonCode;
   private static String productId;
   private static String ggiId;
   private static String gameVersion;
   private static String platform;
   private static String shop;
   private static String clientName;
   private static String clientSecret;
   private static String userName;
   private static String clientToken;
   private static String clientKey;

   // event: 0 enters the screen, 1 updates it, 2 paints it, 3 leaves it.
   private void handleState(int event) {
      // Events 4 and 5 also reach this method beyond the four listed above. A queued button is
      // replayed at most once every 4 frames: with frameCount 100 the next try is after frame 104.
      if(event == 1 && pendingButtonCode != -1 && frameCount > nextTapTime) {
         nextTapTime = frameCount + 4;
         // The replay is skipped on screens 7, 15, 16 and 28, on screen 6 unless it was entered
         // from 5, and whenever the previous screen was 15. The code stays queued in those cases.
         if(currentScreen != 7 && (currentScreen != 6 || previousScreen == 5) && currentScreen != 15 && currentScreen != 16 && previousScreen != 15 && currentScreen != 28) {
            selectMenu(pendingButtonCode, false);
         }

         // The code is dropped only when it is not a valid mode or the previous screen is 7, 15 or
         // 16. Otherwise it stays set and is replayed again on a later frame.
         if(!isValidMode(pendingButtonCode) || previousScreen == 7 || previousScreen == 15 || previousScreen == 16) {
            pendingButtonCode = -1;
         }
      }

      // Any exception from a screen branch is swallowed here. The rest of that event's steps are
      // then not run, and nothing is reported.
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
               ackPending = false;
               bannedFlag = false;
               fireHeld = false;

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

               SaveManager.load();
               // This runs after SaveManager.load(), so any language loaded there is overridden.
               // The language code at 247 always comes from index 0.
               languageIndex = 0;
               (new StringBuffer("GLOT3 : **************************** IsOnlineEnabled = ")).append(
                     AdManager2.isOnlineEnabled()).toString();
               if(AdManager2.isOnlineEnabled()) {
                  productId = midlet.getAppProperty("GAME-PRODUCT-ID");
                  ggiId = midlet.getAppProperty("GAME-GGI");
                  // MIDlet-Version is used only when present and non-empty. Otherwise GAME-VERSION
                  // is used, and that may also be null.
                  gameVersion = getProperty("MIDlet-Version") != null && !getProperty("MIDlet-Version").equals("")?getProperty("MIDlet-Version"):getProperty("GAME-VERSION");
                  platform = getProperty("GAME-PLATFORM");
                  shop = getProperty("GAME-SHOP");
                  AdManager2.setProductId(productId);
                  AdManager2.setGgi(ggiId);
                  AdManager2.setGameVersion(gameVersion);
                  AdManager2.setPlatform(platform);
                  AdManager2.setShop(shop);
                  // loadClientCredentials() has to run first: the next two lines copy clientToken
                  // and clientKey, which it is expected to fill.
                  loadClientCredentials();
                  clientName = clientToken;
                  clientSecret = clientKey;
                  userName = "anonymous";
                  AdManager2.setClientName(clientName);
                  AdManager2.setClientSecret(clientSecret);
                  AdManager2.setUserName(userName);
                  (new StringBuffer("GLOT3 : **************************** ")).append(
                        AdManager2.getStatusInfo()).toString();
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
                     AdManager2.setDeviceId(deviceId, true);
                  }

                  debugLog("GLOT3 : **************************** Federation: Federation Called");
                  // Federation is called on the context provider before AdManager2 initialises it.
                  // The calls keep this order.
                  AppContextProvider.callFederation();
                  AdManager2.initFederation();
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
               putIntPreference(launchCountKey, launchCount);
               debugLog("GLOT3 : **************************** GLOT init");
               // The client is created only once per process. A re-entry to screen 0 keeps the
               // existing one. A missing GAME-IGP-CODE is passed through as null.
               if(igpClient == null) {
                  String anonName = getLabelFieldB();
                  debugLog((new StringBuffer("GLOT3 : **************************** clientID = ")).append(getPlatformFieldA()).toString());
                  debugLog((new StringBuffer("GLOT3 : **************************** Federation.CreateAnonymousName() = ")).append(anonName).toString());
                  String igpCode_1 = GloftMC4M.instance.getAppProperty("GAME-IGP-CODE");
                  igpClient = GlotClient.create(getPlatformFieldA(), igpCode_1, (new StringBuffer("anonymous:")).append(anonName).toString(), android.support.a.a.b.bF());
                  debugLog((new StringBuffer("GLOT3 : **************************** igp_code = ")).append(igpCode_1).toString());
               }

               debugLog("Launch Done : **************************** State_Init->getCreateAnonymousNameFederation() ");
               Tracker.setUserName(getLabelFieldB());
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
               banAssetName = getStringPreference(banTitle, "");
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
                     GlotClient.sendEvent(igpAppId, new String[]{statusInfo});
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
               IgpLauncher.forwardLog(AdManager2.getAccountId());
               int flagValue = 0;
               // UI type 0 is passed to launchIgp as true, every other type as false.
               if(DeviceConfig.getUiType() == 0) {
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

            // Events 4 and 5 clear and set fireHeld. Screen 6 reads it to decide whether to draw
            // the background image under its menu.
            if(event == 4) {
               fireHeld = false;
            }

            if(event == 5) {
               fireHeld = true;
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
                  SaveManager.soundSetting = 1;
                  SaveManager.musicSetting = 1;
                  SaveManager.save(true);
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
                  GLLib.bufferImage = BackgroundLayer.create(GLLib.bufferWidth, GLLib.bufferHeight);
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
                  short[] charMap = (short[])GLLib.loadPackData(0);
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
                  currentScreen2 = 0;
                  setMode(3);
               }

               if(isPrimaryFlagSet(65536)) {
                  handleBackRequest();
               }
            }

            if(event == 2 && (needsRedraw || screenInvalidated)) {
               GLLib.setColor(0xff000000);
               GLLib.fillRect(0, 0, getWidth(), getWidth());
               sprites[2].paintFrame(GLLib.graphics, 0, 400, 240, 0);
               needsRedraw = false;
            }

            // sprites[2] is unloaded and cleared on exit. Later code must not use it without
            // creating it again.
            if(event == 3) {
               closePack();
               scrollTop = 0;
               Actor.graphics = GLLib.graphics;
               sprites[2].unload();
               sprites[2] = null;
               if(freeAssets) {
                  freeResources();
               }
            }
            break;
         case 2:
            if(event == 0) {
               setItemTable(3, ScreenController.itemIdsD, 2);
               setSelection(-1, -1);
               Actor.resetLayer(1);
               parseScript(resourceBlobs[1], 1);
               menuMode = 1;
               needsRedraw = true;
            }

            if(event == 1) {
               handleNavigationInput();
               Actor.updateLayer(1);
               if(isPrimaryFlagSet(49184)) {
                  if(selectedIndex == 0) {
                     ackPending = true;
                     acEFlag = true;
                     // Both flags were set just above, so both settings are always saved as 1 in
                     // this branch.
                     SaveManager.soundSetting = ackPending?1:0;
                     SaveManager.musicSetting = acEFlag?1:0;
                     SaveManager.save(true);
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
               if(needsRedraw || screenInvalidated) {
                  // The menu is rendered into the off-screen buffer only when it is dirty. The
                  // buffer is copied to the screen on every paint.
                  GLLib.graphics = GLLib.getBufferGraphics();
                  Actor.paintAll(false);
                  GLLib.graphics = null;
                  setGraphics(null);
                  GLLib.setClip(0, 0, getScreenWidth(), getScreenHeight());
                  needsRedraw = false;
               }

               drawImage(GLLib.graphics, GLLib.getBufferImage(), 0, 0, 0);
               Actor.paintAll(true);
               Actor attackerActor = Actor.focused;
               if(attackerActor != null && attackerActor.kind == 1) {
                  attackerActor.drawLabel(GLLib.graphics, 0, null);
               }
            }

            if(event == 5) {
               selectedIndex = 0;
            }
            break;
         case 3:
            handleSetState(event);
            break;
         case 4:
            if(event == 0) {
               setSelection(-1, -1);
               parseScript(resourceBlobs[2], 1);
               selectMenu(0, true);
               // Age gate and COPPA age values come from preferences, with defaults false and 0.
               ageGatePassed = getPreference(ageGateKey, false);
               (new StringBuffer("alex.k share age gate11 ")).append(ageGatePassed);
               adsCooldown = getIntPreference(ageInputKey, 0);
               (new StringBuffer("alex.k share age gate ")).append(adsCooldown);
               debugLog((new StringBuffer(" s_age_coppa ")).append(adsCooldown).toString());
               adStatus = DeviceConfig.getUiType();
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
               if(!isSoundPlaying(0)) {
                  selectMenu(0, true);
               }

               if(isPrimaryFlagSet(65536)) {
                  handleBackRequest();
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

               Actor.updateLayer(1);
            }

            if(event == 3) {
               Actor.resetLayer(1);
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
                  needUpdateDialog = updateStatus != 0;
                  debugLog((new StringBuffer("= AutoUpdate: m_bNeedToShowUpdateDialog: ")).append(needUpdateDialog).toString());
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
                        setPendingIcon(402);
                     } else {
                        debugLog("= AutoUpdate: TEXT.MENU_DLG_UPDATE_NON_MANDATORY");
                        setPendingIcon(400);
                     }

                     returnSlot = 274647;
                  }

                  // Statuses 2, 3 and 5 always queue text 399 with return slot 274648.
                  if(updateStatus == 2 || updateStatus == 3 || (updateStatus == 5)) {
                     debugLog("= AutoUpdate: UPDATE_VERSION_MANDATORY or VERSION_BLOCKING_FORCE_TO_UPDATE To show the new version screen by using code/function in your game");
                     setPendingIcon(399);
                     returnSlot = 274648;
                  }

                  // Set so that neither this exit nor screen 0 checks or resets the update status
                  // again.
                  resumePending = true;
                  updateStatus = 0;
                  logBanEvent(238556, returnSlot);
               }
            }
            break;
         case 5:
            handleSplashEvent(event);
            break;
         case 6:
            if(event == 0) {
               // The on/off flags are rebuilt from the saved settings each time the screen is
               // entered.
               ackPending = SaveManager.soundSetting == 1;
               acEFlag = SaveManager.musicSetting == 1?true:false;
               setItemTable(1, ScreenController.menuItemsC, 8);
               setSelection(-2, -1);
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
                  loadLevel(17, 73);
               } else {
                  loadLevel(18, 73);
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
               Actor.resetLayer(1);
               applyBitmask((short)0);
               clearMenuState();
               if(currentMode == 29) {
                  trackTransition("from_options_to_mm", currentMode);
               }
            }

            if(event == 1) {
               if(advanceFlag) {
                  selectMenu(0, false);
                  advanceFlag = false;
               }

               handleNavigationInput();
               Actor.updateLayer(1);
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
                     openSubScreen(97);
                     break;
                  case 111:
                     GLLib.stopSounds();

                     try {
                        // The one-second wait after stopping sounds happens only when the sound
                        // flag is on. exitRequested2 is set only after the URL request, so an
                        // exception before it leaves it false.
                        if(ackPending) {
                           Thread.sleep(1000L);
                        }

                        debugLog((new StringBuffer("========== support_URL2: ")).append(supportUrl).toString());
                        if(supportUrl != null) {
                           midlet.platformRequest(supportUrl);
                        }

                        debugLog((new StringBuffer("========== support_URL2.1: ")).append(supportUrl).toString());
                        Thread.sleep(200L);
                        exitRequested2 = true;
                        SaveManager.save(true);
                     } catch (Exception e) {
                     }
                     break;
                  case 396:
                     GLLib.stopSounds();

                     try {
                        String url = AppContextProvider.getEulaUrl(getLanguageCode2(languageIndex));
                        midlet.platformRequest(url);
                        Thread.sleep(200L);
                     } catch (Exception e) {
                        (new StringBuffer("sam.t exception == ")).append(e.toString());
                     }
                     break;
                  case 398:
                     GLLib.stopSounds();

                     try {
                        midlet.platformRequest(AppContextProvider.getPrivacyUrl(getLanguageCode2(languageIndex)));
                        Thread.sleep(200L);
                        SaveManager.save(true);
                     } catch (Exception e) {
                     }
                     break;
                  case 418:
                     GLLib.stopSounds();

                     try {
                        midlet.platformRequest(AppContextProvider.getTermsUrl(getLanguageCode2(languageIndex)));
                        Thread.sleep(200L);
                        SaveManager.save(true);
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
                     applyBitmask((short)3);
                  } else {
                     setMode(5);
                  }

                  needsRedraw = true;
               }
            }

            if(event == 2) {
               if(needsRedraw || screenInvalidated) {
                  if(screenInvalidated) {
                     // After a forced repaint, the next update replays selectMenu(0, false) once
                     // through advanceFlag.
                     advanceFlag = true;
                  }

                  GLLib.graphics = GLLib.getBufferGraphics();
                  if(fireHeld) {
                     if(backBuffer == null) {
                        backBuffer = Sprite2.getBackground(0);
                     }

                     drawImage(GLLib.graphics, backBuffer, 0, 0, 0);
                  }

                  // When fewer than 4 items remain, the shared bullet count goes down by 4 per
                  // missing item. For itemCount 2, 4 - 2 << 2 is (4 - 2) << 2 = 8. visibleCount is
                  // then set to itemCount, so this happens only once.
                  if(itemCount < visibleCount && visibleCount == 4) {
                     Actor.bulletCount -= 4 - itemCount << 2;
                     visibleCount = itemCount;
                  }

                  Actor.paintAll(false);
                  GLLib.graphics = null;
                  setGraphics(null);
                  GLLib.setClip(0, 0, getScreenWidth(), getScreenHeight());
                  needsRedraw = false;
               }

               drawImage(GLLib.graphics, GLLib.getBufferImage(), 0, 0, 0);
               Actor.paintAll(true);
               Actor focusedActor = Actor.focused;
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

               setItemTable(2, ScreenController.menuItemsA, 4);
               // Coming from gameplay (10) or 34, the gameplay frame is drawn into backBuffer with
               // currentScreen set to 10 for the moment. It is dimmed with a translucent fill, and
               // then currentScreen goes back to 7. backBuffer must already be non-null here.
               if(previousScreen == 10 || previousScreen == 34) {
                  currentScreen = 10;
                  inBuildScreen = true;
                  drawFrame();
                  inBuildScreen = false;
                  GLLib.graphics = backBuffer.getGraphics();
                  setFillColor(-583771049);
                  fillAlphaRect(GLLib.graphics, 0, 0, 800, 480);
                  setFillColor(0xff000000);
                  currentScreen = 7;
                  selectedIndex = 0;
                  flushBuffer();
                  // Keeps the running channel-0 sound so that leaving for gameplay can restart it
                  // through selectMenu.
                  if(isSoundPlaying(0) && !isSoundPaused()) {
                     lastSelection = Sprite2.getChannelSound(0);
                  }
               } else if(counters[2] != 0) {
                  selectedIndex = counters[2];
               }

               if(!SaveManager.isFeatureUnlocked()) {
                  removeItemById(237, true);
               }

               supportUrl = buildStatusString();
               if(supportUrl == null || supportUrl.compareTo("0") == 0) {
                  removeItemById(111, true);
               } else if(previousScreen == 10 || previousScreen == 34) {
                  ++selectedIndex;
               }

               loadLevel(8, 104);
               refreshSetting(0);
               // Sound 33 is stopped on channel 1, or else on channel 2, never on both in one
               // entry.
               if(Sprite2.getChannelSound(1) == 33) {
                  Sprite2.stopChannel(1);
               } else if(Sprite2.getChannelSound(2) == 33) {
                  Sprite2.stopChannel(2);
               }

               refreshAudio();
               menuMode = 1;
               needsRedraw = true;
               scrollOffset = 0;
               selectedIndex = -1;
            }

            if(event == 3) {
               applyBitmask((short)0);
               clearMenuState();
               Actor.resetLayer(1);
               // Leaving for gameplay clears the saved selection and resumes channels. Any other
               // exit stores selectedIndex in counters[2].
               if(currentMode == 10 && lastSelection != -1) {
                  selectMenu(lastSelection, isValidMode(lastSelection));
               }

               if(currentMode == 10) {
                  counters[2] = 0;
                  Actor.menuActive = false;
                  if(blurEnabled) {
                     resumeChannel(0);
                  }

                  if(pendingSoundOption >= 0) {
                     resumeChannel(4);
                  }
               } else {
                  counters[2] = selectedIndex;
               }
            }

            if(event == 1) {
               handleNavigationInput();
               Actor.updateLayer(1);
               if(isTertiaryFlagSet(49184)) {
                  playSound(36);
                  switch(itemTable[selectedIndex] & 268435455) {
                  case 63:
                     openSubScreen(109);
                     break;
                  case 74:
                     setMode(6);
                     break;
                  case 75:
                     setMode(11);
                     break;
                  case 106:
                     fireHeld = false;
                     setMode(10);
                     break;
                  case 107:
                     openSubScreen(108);
                     break;
                  case 111:
                     GLLib.stopSounds();

                     try {
                        if(ackPending) {
                           Thread.sleep(1000L);
                        }

                        if(supportUrl != null) {
                           midlet.platformRequest(supportUrl);
                        }

                        Thread.sleep(200L);
                        exitRequested2 = true;
                        SaveManager.save(true);
                     } catch (Exception e) {
                     }
                     break;
                  case 237:
                     openSubScreen(395);
                     break;
                  case 342:
                     openSubScreen(41);
                     break;
                  case 396:
                     GLLib.stopSounds();

                     try {
                        midlet.platformRequest(AppContextProvider.getEulaUrl(getLanguageCode2(languageIndex)));
                        Thread.sleep(200L);
                        SaveManager.save(true);
                     } catch (Exception e) {
                     }
                     break;
                  case 398:
                     GLLib.stopSounds();

                     try {
                        midlet.platformRequest(AppContextProvider.getPrivacyUrl(getLanguageCode2(languageIndex)));
                        Thread.sleep(200L);
                        SaveManager.save(true);
                     } catch (Exception e) {
                     }
                     break;
                  case 418:
                     GLLib.stopSounds();

                     try {
                        midlet.platformRequest(AppContextProvider.getTermsUrl(getLanguageCode2(languageIndex)));
                        Thread.sleep(200L);
                        SaveManager.save(true);
                     } catch (Exception e) {
                     }
                  }
               } else if(isPrimaryFlagSet(65536) || isPrimaryFlagSet(1) || isPrimaryFlagSet(131072)) {
                  playSound(34);
                  fireHeld = false;
                  setMode(10);
               }
            }

            // Painting is skipped while currentMode is not -1.
            if(event == 2 && currentMode == -1) {
               if(needsRedraw || screenInvalidated) {
                  GLLib.graphics = GLLib.getBufferGraphics();
                  GLLib.setClip(0, 0, 800, 480);
                  if(backBuffer == null) {
                     backBuffer = Sprite2.getBackground(0);
                  }

                  drawImage(GLLib.graphics, backBuffer, 0, 0, 0);
                  Actor.paintAll(false);
                  GLLib.graphics = null;
                  setGraphics(null);
                  GLLib.setClip(0, 0, getScreenWidth(), getScreenHeight());
                  needsRedraw = false;
               }

               drawImage(GLLib.graphics, GLLib.getBufferImage(), 0, 0, 0);
               Actor.paintAll(true);
               Actor focusedActor = Actor.focused;
               if(focusedActor != null && focusedActor.kind == 1 && selectedIndex >= 0) {
                  focusedActor.drawLabel(GLLib.graphics, 0, null);
               }
            }
            break;
         case 10:
            handleGameplayState(event);
            break;
         case 11:
            if(event == 0) {
               setSelection(-2, -1);
               Actor.resetLayer(1);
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
                  Actor.updateLayer(1);
                  Actor.overlayMode = false;
               }
            }

            if(event == 2) {
               Actor.overlayMode = true;
               Sprite sprite = sprites[0];
               // The palette is read before painting and put back afterwards only for languages 15
               // and 16, which share one sprite for both fonts.
               int savedFrame = sprite.getPalette();
               if(needsRedraw || screenInvalidated) {
                  GLLib.graphics = GLLib.getBufferGraphics();
                  GLLib.graphics.clearRect(0, 0, 800, 480);
                  Actor.paintLayer(1);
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

               drawImage(GLLib.graphics, GLLib.getBufferImage(), 0, 0, 0);
            }

            if(event == 3) {
               applyBitmask((short)0);
               clearMenuState();
               Actor.resetLayer(1);
            }
            break;
         case 12:
            if(event == 0) {
               Actor.resetLayer(1);
               parseScript(resourceBlobs[14], 1);
               needsRedraw = true;
               // Entered from help screen 21, selection starts at 5; otherwise it starts at -2.
               setSelection(previousScreen != 21?-2:5, -1);
               labelText = replaceParam(labelText = getLabel(154), midlet.getAppProperty("GAME-VERSION"));
               labelLayout = sprites[1].wrapText(labelText, 770, 0);
               // Two copies of the text scroll up one block apart. With screen height 480, 20
               // wrapped lines and line height 24, scrollTop is 480 and scrollBottom is 480 + 20 *
               // 24 * 3 / 2 = 1200.
               scrollBottom = (scrollTop = getScreenHeight()) + labelLayout[0] * sprites[1].getLineHeight() * 3 / 2;
               menuMode = 0;
               if(previousScreen == 21) {
                  selectMenu(0, true);
               } else {
                  try {
                     // Waits 500 ms, then starts channel 0 only if a sound is already set on it.
                     Thread.sleep(500L);
                  } catch (Exception e) {
                  }

                  if(Sprite2.getChannelSound(0) != 0) {
                     selectMenu(0, true);
                  }
               }
            }

            if(event == 5) {
               refreshAudio();
            }

            if(event == 4) {
               refreshAudio();
               if(Sprite2.getChannelSound(0) != 0) {
                  selectMenu(0, true);
               }
            }

            if(event == 1) {
               // With music on but silent, one more start is tried 200 ms later if the channel
               // still has no sound.
               if(acEFlag && !isSoundPlaying(0)) {
                  if(Sprite2.getChannelSound(0) == 0) {
                     try {
                        Thread.sleep(200L);
                     } catch (Exception e) {
                     }

                     if(!isSoundPlaying(0) && Sprite2.getChannelSound(0) == 0) {
                        selectMenu(0, true);
                     }
                  }
               }

               int scrollStep = labelLayout[0] * sprites[1].getLineHeight() * 3 / 2;
               int scrollDelta;
               if(isPrimaryFlagSet(65536)) {
                  if(previousScreen != 21) {
                     playSound(34);
                     trackTransition("from_about_to_options", previousScreen);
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
                        refreshSetting(1);
                        playSound(34);
                        scrollDelta = 2;
                     } else {
                        scrollDelta = 2;
                     }
                  }
               } else if(menuMode == 1 && isPrimaryFlagSet(16416) && previousScreen == 21) {
                  playSound(36);
                  currentScreen2 = 2;
                  lastScreen = 5;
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
               if(needsRedraw || screenInvalidated) {
                  GLLib.graphics = GLLib.getBufferGraphics();
                  GLLib.graphics.clearRect(0, 0, 800, 480);
                  Actor.paintAll(false);
                  GLLib.graphics = null;
                  setGraphics(null);
                  needsRedraw = false;
                  // Re-wrapped after each rebuild, in case the font changed since it was entered.
                  labelLayout = sprites[1].wrapText(labelText, 770, 0);
               }

               drawImage(GLLib.graphics, GLLib.getBufferImage(), 0, 0, 0);
               sprites[1].setPalette(0);
               // Text is clipped to the band from y 110 to 440 (110 + 330), then the full clip is
               // restored.
               GLLib.setClip(0, 110, 800, 330);
               sprites[1].setPalette(0);
               sprites[1].drawWrappedText(GLLib.graphics, labelText, labelLayout, getScreenWidth() >> 1, scrollTop, 0, 999, 17);
               sprites[1].drawWrappedText(GLLib.graphics, labelText, labelLayout, getScreenWidth() >> 1, scrollBottom, 0, 999, 17);
               GLLib.setClip(0, 0, 800, 480);
               if(menuMode == 1 && previousScreen == 21) {
                  setSelection(-1, -1);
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
            handleSilentScreen(event);
            break;
         case 16:
            handleSilentScreen2(event);
            break;
         case 18:
            if(event == 0) {
               setItemTable(14, ScreenController.menuItemsD, 3);
               setSelection(-2, -1);
               loadLevel(10, 48);
               // Restores the saved slot. Locked slots are removed from the list before they can
               // be chosen.
               selectedIndex = SaveManager.selectedSlot;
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
               Actor.updateLayer(1);
               if(isPrimaryFlagSet(49184)) {
                  playSound(36);
                  SaveManager.selectedSlot = selectedIndex;
                  // The level for a slot is stored 8 entries after the slot index, so slot 2 reads
                  // entry 10.
                  currentLevel = SaveManager.getSlotValue(SaveManager.selectedSlot + 8);
                  setMode(6);
               } else if(isPrimaryFlagSet(1 << 16)) {
                  playSound(34);
                  setMode(previousScreen);
               }
            }

            if(event == 2) {
               if(needsRedraw || screenInvalidated) {
                  GLLib.graphics = GLLib.getBufferGraphics();
                  Actor.paintAll(false);
                  GLLib.graphics = null;
                  setGraphics(null);
                  GLLib.setClip(0, 0, getScreenWidth(), getScreenHeight());
                  needsRedraw = false;
               }

               drawImage(GLLib.graphics, GLLib.getBufferImage(), 0, 0, 0);
               Actor.paintAll(true);
               Actor focusedActor = Actor.focused;
               if(focusedActor != null && focusedActor.kind == 1) {
                  focusedActor.drawLabel(GLLib.graphics, 0, null);
               }
            }
            break;
         case 19:
            handleDemoState(event);
            break;
         case 21:
            handleHelpScreen(event);
            break;
         case 22:
            runOptionsScreen(event);
            break;
         case 23:
            runPauseMenu(event);
            break;
         case 24:
            runTextDialog(event);
            break;
         case 25:
            runCutsceneDialog(event);
            break;
         case 26:
            onStateChange(event);
            break;
         case 27:
            handleUpdateState2(event);
            break;
         case 29:
            handleDemoState2(event);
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
               Actor.resetLayer(1);
               parseScript(resourceBlobs[27], 1);
               menuMode = 1;
               needsRedraw = true;
               dialogFlag = false;
               selectedIndex = -1;
               // The flags follow the slider values: any volume above 0 counts as on.
               acEFlag = musicVolume > 0;
               ackPending = sfxVolume > 0;
            }

            if(event == 1) {
               if(isPrimaryFlagSet(65536)) {
                  playSound(36);
                  setMode(6);
                  // fadeFrames is counted down once per paint, so 3 lasts three frames.
                  fadeFrames = 3;
               }

               if(isPrimaryFlagSet(1 << 5)) {
                  playSound(36);
                  if(!bannedFlag) {
                     // Vibration fires only when the flag is switched on, not when it is switched
                     // off.
                     bannedFlag = true;
                     triggerVibration(300);
                  } else {
                     bannedFlag = false;
                  }

                  SaveManager.save(true);
                  selectedIndex = -1;
               }

               // A pending toast sound is played and cleared only while sound is on; otherwise it
               // stays pending.
               if(ackPending && pendingToast) {
                  playSound(36);
                  pendingToast = false;
               }

               // The pending dialog is handled only with menuFlags bit 0 set and music on.
               if((menuFlags & 1) != 0 && acEFlag && pendingDialog) {
                  refreshSetting(0);
                  selectMenu(12, false);
                  pendingDialog = false;
               }
            }

            if(event == 2) {
               GLLib.graphics = GLLib.getBufferGraphics();
               Actor.paintAll(false);
               GLLib.graphics = null;
               setGraphics(null);
               GLLib.setClip(0, 0, getScreenWidth(), getScreenHeight());
               drawImage(GLLib.graphics, GLLib.getBufferImage(), 0, 0, 0);
               int objX = getObjX(14);
               int objY = getObjY(14);
               sprites[27].paintFrameAt(GLLib.graphics, dialogFlag?19:18, 0, objX, objY, 0);
               Actor.paintAll(true);
               Actor focusedActor = Actor.focused;
               // Slider offset is volume * range / 100. Volume 50 with range 200 gives 100, added
               // to the slider's base x.
               int sfxOffset = sfxVolume * sliderScaleY / 100;
               int musicOffset = musicVolume * progressRange / 100;
               int musicSliderY = getObjY(8);
               int sfxSliderY = getObjY(13);
               applySecondSlot(ageMenuPhase + sfxOffset);
               applyFirstSlot(progressBase + musicOffset);
               sprites[27].paintFrameAt(GLLib.graphics, 51, 0, musicOffset + progressBase, musicSliderY, 0);
               sprites[27].paintFrameAt(GLLib.graphics, 51, 0, ageMenuPhase + sfxOffset, sfxSliderY, 0);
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
            handleSplashEvent2(event);
            break;
         case 35:
            handleSupportState(event);
            break;
         case 36:
            handleSmsState2(event);
         }
      } catch (Exception e) {
      }

   }

   /**
    * Unlike the other state, this flag is per instance; screen 7 clears it after playing the entry
    * sound.
    */
   private boolean fromPauseToMenu = false;
}
