package com.solsatra.android.GloftMC4M;
import com.solsatra.android.wrapper.NetworkStatus;
import com.solsatra.android2d.ads.AdsManager;
import com.solsatra.android2d.autoupdate.AutoUpdate;
import com.solsatra.android2d.crm.CrmManager;

public final class ScreenController extends GLLib {
	public static int currentScreen;

	private static int currentScreen2;

	private static int lastScreen;

	private static boolean stepRunning;

	private static boolean stepFinished;

	public static int selectedIndex;

	public static int scrollOffset;

	private static int itemCount;

	private static int visibleCount;

	public static boolean ackPending;

	public static boolean bannedFlag;

	public static boolean applyOnSelect;

	public static int countdownTicks;

	public static boolean colorFadeActive;

	private static int colorCurrent;

	private static int colorTarget;

	private static int colorStep;

	public static ScriptPlayer activeScript;

	public static boolean cutscenePlaying;

	public static short[] animationIds;

	private static boolean anyDebugOverlayOn;

	private static boolean debugOverlayMode;

	private static int debugCursor;

	private static boolean advanceFlag;

	private static int loadStage;

	private static Sprite2 overlay;

	public static int languageIndex;

	public static int menuFlags;

	private static boolean fireHeld;

	public static Sprite[] sprites;

	public static Sprite[] spriteSetB;

	public static int menuMode;

	public static boolean needsRedraw;

	private static BackgroundLayer backBuffer;

	private static boolean flashActive = false;

	private static int hintTimer = 0;

	public static byte[] saveBuffer;

	public static int[] itemTable;

	static PlayerEntity activeScene;

	static int currentLevel;

	static byte[] resourceBlob;

	private static long startTime;

	private static long elapsedA;

	private static long elapsedB;

	private static long elapsedC;

	private static int loadProgress;

	static int loadTotal;

	private static boolean inputLocked;

	public static boolean resumeFlag;

	public static boolean hideFlag;

	private static short[] pendingBuffer;

	public static int sceneTimer;

	private static boolean holdFlag;

	private static int holdTicks;

	private static Chance engine;

	static boolean hintFlag;

	private static boolean bannerA;

	private static boolean bannerB;

	private static boolean bannerC;

	static boolean busy;

	private static int hideTimer;

	static int hudX;

	static int hudY;

	private static int hudSelect;

	static int hudFlags;

	static Actor hudMenu;

	public static boolean[] debugFlags;

	private static String[] debugLabels;

	private static int launchCount;

	private static int[] textureBuffer;

	private static int lastKeyCode;

	static boolean skipIntro;

	static long skipStartTime;

	private static int lastTextId;

	private static boolean adReady;

	private static boolean adShown;

	private static int fromStart;

	public static boolean hasWalletText;

	public static int adsCooldown;

	private static boolean ageGatePassed;

	private static int[] flagsTableA;

	private static int[] bitFlags;

	private static int[] flagsTableC;

	private static boolean useWifi;

	private static long blinkStartMs;

	private static long blinkCounter;

	private static boolean legacyFlow;

	private static boolean settingsAvailable;

	private static boolean wifiActive;

	private static boolean adsReady;

	private static String adsPlacement;

	private static String extraState;

	private static short adsSlotCode;

	private static void resetTimers() {
		elapsedA = 0L;
		elapsedB = 0L;
		startTime = System.currentTimeMillis();
		elapsedC = 0L;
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
		if ((countdownTicks -= frameDeltaMs) < 0)
			countdownTicks = 0;
	}

	static void doNothing() {}

	static boolean isReadyToPlay() {
		return (activeScript != null && cutscenePlaying && currentScreen == 10 && activeScript.aborted && Actor.dragUnit != null &&
				!Actor.hasFlag(menuFlags, 2));
	}

	private static boolean handleTransitionTick() {
		boolean back = true;
		// This returns true only when a running step has finished. A lastScreen of 10 is not
		// restored, and any other value is consumed and reset to -1.
		if (stepRunning && stepFinished) {
			if (lastScreen != 10) {
				setMode(lastScreen);
				lastScreen = -1;
			}
			stepRunning = false;
		} else {
			if (isPrimaryFlagSet(65536)) {
				if (lastScreen == 0) {
					onBackAtRoot();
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

	private static void releaseResources2() {
		if (spriteSetB != null)
			for (int i = 0; i < spriteSetB.length; i++) {
				if (spriteSetB[i] != null) {
					spriteSetB[i].unload();
					spriteSetB[i] = null;
				}
			}
		for (int i = 0; i < 5; i++)
			Sprite2.unloadSlot(i);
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
		return (str.indexOf("es") >= 0 || str.indexOf("AR") >= 0);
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
		// Settings and the sound react only to a real change of selection, and never on screen 32.
		if (currentScreen != 32 && selectedIndex != origSel) {
			if (!isChannelActive(0)) {
				if (applyOnSelect)
					applySetting(0, false);
				if (ackPending)
					refreshSetting(1);
			}
			playSound(35);
		}
	}

	static boolean isInputBlocked() {
		return ((SaveManager.getFlags(4) >> SaveManager.currentLevelIndex & 0x1) == 0);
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
		if ((hudFlags & 0x200) != 0 && engine.isFlagSet(5)) {
			sprites[68].paintFrame(graphics, getItemStat(18, 0) + 2, Actor.uiLayout[1][2], Actor.uiLayout[1][3], 0);
		} else {
			// hideTimer counts down to 0, the action below runs once, and -1 then stops the
			// countdown.
			if (hideTimer > 0)
				hideTimer--;
			if (isStateActive(currentLevel) && hideTimer == 0) {
				overlay.setAnim(38, -1);
				hideTimer = -1;
			}
			if (!isStateActive(currentLevel) && hideTimer == 0) {
				if (hudMenu != null) {
					resetSelectedItem(hudMenu);
				} else {
					clearSelection();
				}
				hideTimer = -1;
			}
			overlay.update(frameDeltaMs);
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
				for (int i = 0; i < Actor.objectCount2; i++) {
					Actor act = Actor.objects2[i];
					int x0, y0, x1, y1, x2, y2, x3, y3;
					if (act.kind == 95) {
						x0 = act.toViewX(fromFixed(act.counters[0]), false);
						y0 = act.toViewY(fromFixed(act.counters[1]), false);
						x1 = act.toViewX(fromFixed(act.counters[2]), false);
						y1 = act.toViewY(fromFixed(act.counters[1]), false);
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
		return buildServerUrl(false, false, 0, 0);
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
		int total = Math.min(3599, SaveManager.savedAmountB / 1000);
		int mins = total / 60;
		int secs = total % 60;
		String secStr = (secs < 10) ? ("0" + secs) : ("" + secs);
		return mins + ":" + secStr;
	}

	static void markLoadStart() {
		loadStage = 1;
		redrawMode = 1;
	}

	// Copies the screen in horizontal strips and keeps every second pixel of every second row.
	private static void loadTextureChunks() {
		if (loadStage == 1) {
			int[] data = Sprite.grabPixels(null);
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
				copyTextureRows(data, 0, 384, 208, cStart + 40, 384, chunk);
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

	private static void handleStateCommand() {
		switch (lastKeyCode) {
			case 41: {
				SaveManager.loadSettings(true);
				SaveManager.saveData(true);
				int tC = -1;
				// Sprites are updated at least 17 times (tC 0..16) and at most 52 times (tC
				// 0..51). Updating continues past 16 only while channel 1 or 2 is still active.
				do {
					tC++;
					Sprite2.updateAll();
				} while (tC <= 50 && (tC <= 15 ||
						isChannelActive(1) || isChannelActive(2)));
				finishLoading();
				pendingScreen = -1;
				break;
			}
			case 43:
			case 108:
				try {
					// This blocks the calling thread for 400 ms before the level state is torn
					// down.
					Thread.sleep(400L);
				} catch (Exception e) {}
				fireHeld = false;
				resetLevelState();
				sceneTimer = 0;
				Actor.resetPending = false;
				Actor.chooseFrame = 59;
				Actor.roundEnded = false;
				Actor.idleTimer2 = 0;
				Actor.effectsOn = false;
				PlayerEntity.actionLocked = false;
				Actor.marker = null;
				Actor.alertState = 15;
				loadTotal = 0;
				loadProgress = 0;
				refreshSetting(0);
				clearInputState();
				if (activeScene != null)
					activeScene.release();
				PlayerEntity.jumpPressed = false;
				PlayerEntity.firePressed = false;
				Actor.player = null;
				activeScene = null;
				PlayerEntity.comboCounter = 0;
				Actor.resetGame();
				if (resourceBlob != null) {
					setupStage();
					parseScript(resourceBlob, 0);
				}
				resetGame(false);
				// Levels 0 and 1 go through the extra_state_3 step, and all other levels go
				// straight to screen 10.
				if (currentLevel == 0 || currentLevel == 1) {
					setExtraState("extra_state_3", 3);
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
				openSubScreen(99);
				break;
			case 99:
				openSubScreen(100);
				break;
			case 100:
				bannedFlag = false;
				SaveManager.resetProgress();
				SaveManager.saveData(true);
				SaveManager.saveProgress(true);
				menuMode = 1;
				setSelection(-1, -2);
				engine.reset();
				engine.save(true, false);
				engine.flush();
				loadLevel(6, 98);
				needsRedraw = true;
				break;
			case 109:
				SaveManager.saveData(true);
				currentScreen2 = 2;
				// The next screen depends on adReady: 29 when it is set, otherwise 5.
				if (adReady) {
					lastScreen = 29;
					advanceFlag = true;
				} else {
					lastScreen = 5;
				}
				Sprite.setCacheMode(1);
				Sprite.preload(0, 200);
				fireHeld = false;
				hintFlag = false;
				busy = false;
				setExtraState("extra_state_1", 3);
				break;
			case 395:
				skipIntro = true;
				skipStartTime = frameTimestamp;
				fireHeld = false;
				SaveManager.skipTutorial();
				hintFlag = false;
				busy = false;
				setMode(10);
				break;
			case 411:
				if (adReady) {
					// On a fresh start without ads, the CRM screen is shown instead when offline,
					// or when an ad was already shown and there is no wallet text.
					if (fromStart == 0 && !adsReady) {
						if (!hasWalletText && adShown || !NetworkStatus.isConnected()) {
							CrmManager.showScreen(2);
							break;
						}
						setMode(36);
						break;
					}
					// Setting bit 2 makes isSuspended() true until it is cleared elsewhere.
					menuFlags |= 0x2;
					lastScreen = 10;
					currentScreen2 = 1;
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
		SaveManager.setFlagValue(SaveManager.currentLevelIndex + 5, 0);
		currentLevel = 0;
		SaveManager.saveData(true);
		lastScreen = 10;
		currentScreen2 = 1;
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
		return AdManager2.getPrimaryValue();
	}

	private static String getPlatformFieldB() {
		return AdManager2.getSecondaryValue();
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
				applyStringSetting(adsPlacement, true);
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
		boolean adsEnable = getPreference(adsPlacement, false);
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
			lastScreen = 10;
			currentScreen2 = 1;
		}
	}

	public static void enableHold() {
		// Re-enabling while already held keeps the current holdTicks.
		if (!holdFlag) {
			holdFlag = true;
			holdTicks = 0;
		}
	}

	public static void releaseHold() {
		holdFlag = false;
	}

	static boolean isHeldOrSelected() {
		return (holdFlag || (currentLevel == 0 &&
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
}
