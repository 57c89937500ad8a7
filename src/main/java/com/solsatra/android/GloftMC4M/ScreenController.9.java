package com.solsatra.android.GloftMC4M;
import com.google.android.gms.internal.vt;

public final class ScreenController extends GLLib {
	public static int previousScreen;
	public static int currentScreen;
	private static int currentScreen2;
	private static int lastScreen;
	public static int selectedIndex;
	public static int scrollOffset;
	private static int itemCount;
	private static int visibleCount;
	static DialogPanel activeDialog;
	public static boolean ackPending;
	public static boolean pauseSyncEnabled;
	public static boolean timeExpired;
	private static Actor[] laneA;
	private static Actor[] laneB;
	public static ScriptPlayer activeScript;
	public static boolean cutscenePlaying;
	public static short[] animationIds;
	private static boolean advanceFlag;
	private static Sprite2 overlay;
	public static int languageIndex;
	public static int menuFlags;
	private static boolean fireHeld;
	public static boolean blink;
	public static Sprite[] sprites;
	public static int menuMode;
	public static boolean needsRedraw;
	private static BackgroundLayer backBuffer;
	private static boolean flashActive = false;
	private static int hintTimer = 0;
	private static int[] softKeyCodes = new int[] { 275, 66, 77, 73, 67, 70 };
	private static int[] counters;
	public static int[] itemTable;
	private static byte[][] resourceBlobs;
	private static int lastSelection;
	private static boolean pendingFlip;
	private static int menuTicks;
	static PlayerEntity activeScene;
	static int currentLevel;
	private static byte[] stageIcon;
	static boolean refreshPending;
	static boolean restartPending;
	private static long startTime;
	private static long elapsedA;
	private static long elapsedB;
	private static long elapsedC;
	public static int pendingStage;
	private static boolean inputLocked;
	public static boolean hideFlag;
	public static int remainingTime;
	public static int elapsedTime;
	public static boolean timerEnabled;
	public static boolean blurEnabled;
	public static boolean fastForward;
	public static boolean autoPlay;
	public static int cameraX2;
	public static int baseIndex;
	public static int panelState;
	private static Chance engine;
	static boolean screenChangePending;
	static boolean showHint1;
	static boolean showHint4;
	static boolean showHint2;
	static boolean showHint3;
	static boolean hintFlag;
	static boolean stageComplete;
	private static boolean bannerA;
	private static boolean bannerB;
	private static boolean bannerC;
	static boolean scriptVisible;
	private static boolean overlayActive;
	static boolean selectionChanged;
	static boolean busy;
	private static int hideTimer;
	static int subMode;
	static int buttonMode;
	static Actor hudMenu;
	static int hudLayout;
	public static boolean[] debugFlags;
	private static int lastKeyCode;
	private static boolean menuOpened;
	static boolean showHint5;

	private void runStage(int phase) {
		if (phase == 0) {
			if (lastKeyCode == 97 || lastKeyCode == 99 || lastKeyCode == 100)
				lastKeyCode = -1;

			buildMenu(0, softKeyCodes, 9);
			setSelection(-1, -1);
			menuMode = 1;
			needsRedraw = true;
			blink = false;
			menuFlags &= -60;
			Actor.clearGroup(1);
			parseScript(resourceBlobs[3], 1);
			sprites[3].prepareImages(0, 0, -1);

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
			restoreMenuState();
			counters[0] = selectedIndex;
			Actor.clearGroup(1);
		}

		if (phase == 1) {
			checkShareAgeGate();
			if (advanceFlag) {
				selectMenu(0, false);
				advanceFlag = false;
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
						com.solsatra.android2d.igp.IGP.forwardLog(AdManager2.getHandle());
				        com.solsatra.android2d.igp.IGP.launchLoading(mapIndex(languageIndex), false);
						break;
					case 73 : //'I'
						setMode(6);
						counters[1] = 0;
						break;
					case 275 :
						menuFlags |= 2;
						lastScreen = 10;
						currentScreen2 = 1;
						setMode(3);
						break;
					case 105 :
						lastScreen = 10;
						currentScreen2 = 1;
						setMode(3);
						break;
					default:
						break;
				}
			} else if (isPrimaryFlagSet(65536)) {
				playSound(36);
				openSubScreen(41);
			}
		}

		if (phase == 2) {
			if (needsRedraw || GLLib.wasInterrupted) {
				if (GLLib.wasInterrupted)
					advanceFlag = true;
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

	private void runFrame(int phase) throws vt {
		if (phase == 0) {
			GLLib.midlet.platformRequest("MIDlet://SCREEN_ORIENTATION_LANDSCAPE");
			fireHeld = false;
			stop();
			if (elapsedB != 0L) {
				elapsedA += System.currentTimeMillis() - elapsedB;
				elapsedB = 0L;
			}
			setSelection(-1, -1);
			for (int slot = 0; slot < 5; slot++)
				Sprite2.resetSlot(slot);

			if (isStateActive(currentLevel))
				sprites[17].paintAnimFrame(backBuffer.image.getGraphics(), 0, 0, 400, 240, 0);

			if (!inputLocked) {
				if (isStateActive(currentLevel))
					beginPause();
			}
			menuTicks = 0;
			updateMenuSelection();
			lastSelection = -1;
			resetHud();
			currentScreen2 = 3;
			if (previousScreen != 7)
				showControls();
			if (pendingFlip && previousScreen == 7) {
				pendingFlip = false;
				selectMenu(1, true);
			}
		}

		if (phase == 1) {
			if (getGroupLevel(activeScene.groupId) < 3)
				activeScene.setFrame(-1);

			SaveManager.savedAmountB = (int) (System.currentTimeMillis() - startTime - elapsedA - elapsedC);
			if (Actor.drawLevel > 0 && --Actor.drawLevel <= 0) {
				if (panelState == 5)
					setSceneState(0);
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
					scriptVisible = true;
					if (activeScript.isRunning()) {
						activeScript.update(GLLib.frameTime);
						elapsedC += GLLib.frameTime;
						if (activeScript == null)
							break sceneUpdate;
						if (activeScript.isFinished())
							activeScript = null;
						else if (activeScript.skipRequested) {
							boolean wasPending = ackPending;
							ackPending = false;
							if (currentLevel == 0 && animationIds[activeScript.scriptId] == 1) {
								pendingStage = 2848;
								prepareStageChange();
							} else {
								while (!activeScript.isFinished())
									activeScript.update(GLLib.frameTime);
							}
							ackPending = wasPending;
							activeScript = null;
							GLLib.inputState = 0;
							resumeGameplay();
						} else {
							cutscenePlaying = true;
							scriptVisible = true;
						}
						if (activeScript == null && pendingStage != -1) {
							startLevel(pendingStage, false);
							pendingStage = -1;
						}
					}
				}
				updateMenuSelection();
				updateScene();
				if (elapsedTime > 0 && timerEnabled) {
					if (!debugFlags[6])
						elapsedTime -= GLLib.frameTime;
					if (elapsedTime < 0) {
						timeExpired = true;
						elapsedTime = 0;
						if (timerEnabled && PlayerEntity.actOnTimeout)
							activeScene.changeAction(3);
					}
				}
				if ((remainingTime -= GLLib.frameTime) < 0)
					remainingTime = 0;
				Actor.onIdleHook();
				Actor.refreshPoolA();
				Actor.processGroup(0);
				if (isStateActive(currentLevel)) {
					if (laneA != null) {
						// order the pairs by distance from the screen centre
						for (int lane = 0; lane < 3; lane++)
							for (int j = 0; j < laneA.length - 2 - lane; j += 2)
								if (Math.abs(laneA[j].posX
										- (cameraX2 + 102400)) > Math
										.abs(laneA[j + 2].posX
												- (cameraX2 + 102400))) {
									Actor tmp = laneA[j];
									laneA[j] = laneA[j + 2];
									laneA[j + 2] = tmp;
									Actor tmp2 = laneA[j + 1];
									laneA[j + 1] = laneA[j + 3];
									laneA[j + 3] = tmp2;
								}

						if (isFourthScene()) {
							for (int lane = 0; lane < laneA.length; lane += 2) {
								if (laneA[lane].posY > baseIndex
										+ Camera.offsetY
										+ (laneA[lane].variant == 1 ? 13312 : 11008)) {
									laneA[lane].posX = 31744;
									laneA[lane].posY = baseIndex + Camera.offsetY;
									laneA[lane].moveTo(GLLib.randomRange(1, 3), -1);
								}
								if (laneA[lane].posX >= cameraX2) {
									laneA[lane].velX = 64;
									laneA[lane].velY = 32;
								} else {
									laneA[lane].velX = 64;
									laneA[lane].velY = 0;
								}
								laneA[lane].move();

								if (laneA[lane + 1].posY > baseIndex
										+ Camera.offsetY
										+ (laneA[lane + 1].variant == 1 ? 13312
												: 11008)) {
									laneA[lane + 1].posX = 173056;
									laneA[lane + 1].posY = baseIndex
											+ Camera.offsetY;
									laneA[lane + 1].moveTo(GLLib.randomRange(1, 3), -1);
								}
								if (laneA[lane + 1].posX <= cameraX2 + 204800) {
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
								if (laneA[lane].posX < cameraX2
										- (laneA[lane].variant == 1 ? 46080 : 40960)) {
									laneA[lane].posX = 102400
											+ cameraX2
											- ((laneA[lane].variant == 1 ? 46080
													: 40960) >> 2);

									laneA[lane].posY = baseIndex
											+ Camera.offsetY
											+ (laneA[lane].variant == 1 ? 13312
													: 11008);
									laneA[lane].moveTo(GLLib.randomRange(1, 3), -1);
								}
								if (laneA[lane].posY > baseIndex + Camera.offsetY) {
									laneA[lane].velX = -64;
									laneA[lane].velY = -32;
								} else {
									laneA[lane].velX = -64;
									laneA[lane].velY = 0;
								}
								laneA[lane].move();

								if (laneA[lane + 1].posX > 204800
										+ cameraX2
										+ (laneA[lane + 1].variant == 1 ? 46080
												: 40960)) {
									laneA[lane + 1].posX = 102400
											+ cameraX2
											+ ((laneA[lane + 1].variant == 1 ? 46080
													: 40960) >> 2);

									laneA[lane + 1].posY = baseIndex
											+ Camera.offsetY
											+ (laneA[lane + 1].variant == 1 ? 13312
													: 11008);
									laneA[lane + 1].setAnimation(GLLib.randomRange(1, 3));
								}
								if (laneA[lane + 1].posY > baseIndex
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
										- (cameraX2 + 102400)) > GLLib
										.abs(laneB[j + 2].posX
												- (cameraX2 + 102400))) {
									Actor tmp = laneB[j];
									laneB[j] = laneB[j + 2];
									laneB[j + 2] = tmp;
									Actor tmp2 = laneB[j + 1];
									laneB[j + 1] = laneB[j + 3];
									laneB[j + 3] = tmp2;
								}

						if (isFourthScene()) {
							for (int lane = 0; lane < laneB.length; lane += 2) {
								if (laneB[lane].posY > baseIndex
										+ Camera.offsetY
										+ (laneB[lane].getSizeClass() == 0 ? 16896 : 5632)) {
									laneB[lane].posX = 102400
											+ cameraX2 - 51200;
									laneB[lane].posY = baseIndex;
									laneB[lane].setAnimation(GLLib.randomRange(0, 2));
								}
								laneB[lane].velX = 4;
								laneB[lane].velY = 16;
								laneB[lane].move();

								if (laneB[lane + 1].posY > baseIndex
										+ Camera.offsetY
										+ (laneB[lane + 1].getSizeClass() == 0 ? 16896
												: 5632)) {
									laneB[lane + 1].posX = 102400
											+ cameraX2 + 51200;
									laneB[lane + 1].posY = baseIndex;
									laneB[lane + 1].setAnimation(GLLib.randomRange(0, 2));
								}
								laneB[lane + 1].velX = -4;
								laneB[lane + 1].velY = 16;
								laneB[lane + 1].move();
							}
						} else {
							for (int lane = 0; lane < laneB.length; lane += 2) {
								if (laneB[lane].posY < baseIndex
										- (laneB[lane].getSizeClass() == 0 ? 16896 : 5632)) {
									laneB[lane].posX = 102400
											+ cameraX2 - 25600;
									laneB[lane].posY = baseIndex
											+ Camera.offsetY
											+ (laneB[lane].getSizeClass() == 0 ? 16896
													: 5632);
									laneB[lane].setAnimation(GLLib.randomRange(0, 2));
								}
								laneB[lane].velX = -4;
								laneB[lane].velY = -16;
								laneB[lane].move();

								if (laneB[lane + 1].posY < baseIndex
										- (laneB[lane + 1].getSizeClass() == 0 ? 16896
												: 5632)) {
									laneB[lane + 1].posX = 102400
											+ cameraX2 + 25600;
									laneB[lane + 1].posY = baseIndex
											+ Camera.offsetY
											+ (laneB[lane + 1].getSizeClass() == 0 ? 16896
													: 5632);
									laneB[lane + 1].setAnimation(GLLib.randomRange(0, 2));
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
					Actor.refreshPoolA();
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
				setMode2(6);
			} else if (activeScene.state == 69) {
				setMode2(9);
			} else if (activeScene.state == 70) {
				setMode2(10);
			} else if (stageComplete) {
				setMode2(7);
				stageComplete = false;
			} else if (hudLayout != 8) {
				boolean waitingForHero = (activeScript != null
						&& cutscenePlaying && currentScreen == 10
						&& activeScript.aborted && Actor.currentTarget != null && !isSuspended());
				if (waitingForHero) {
					setMode2(5);
				} else {
					if (Actor.player.isFacingLeft()) {
						setCursor(stageIcon[currentLevel], 15);
					} else {
						setCursor(stageIcon[currentLevel], 16);
					}
					if (activeScene.state == 64 && currentLevel == 10) {
						setMode2(11);
					} else {
						setMode2(stageIcon[currentLevel]);
					}
				}
			}
			if (isPrimaryFlagSet(1)) {
				if (PlayerEntity.pendingAction != -1 && activeScene.canAct2())
					playSound(25);
				if (Actor.activeHud != null
						&& Actor.activeHud.canInteract()
						&& Actor.activeHud.state != 4
						&& (Actor.activeHud.effect == null || Actor.activeHud.effect.looping)
						&& activeDialog == null && Actor.activeHud.interactive) {
					if (Actor.activeHud.interactive) {
						if (!Actor.activeHud.dismissed && Actor.activeHud.path == null) {
							if (Actor.activeHud.effect != null) {
								Actor.activeHud.effect.stop();
								Actor.activeHud.effect = null;
							}
							Actor.activeHud.dismissed = true;
							Actor.activeHud.path = null;
							Actor.activeHud.state = 0;
							Actor.activeHud.toggled = false;
						}
					} else if (Actor.activeHud.effect == null
							&& !Actor.activeHud.dismissed) {
						Actor.activeHud.toggled = !Actor.activeHud.toggled;
						Actor.activeHud.target = null;
						boolean wasToggled = Actor.activeHud.toggled;
					}
				}
			}
			if (isPrimaryFlagSet(32768) || GLLib.wasInterrupted && !fireHeld) {
				if (isPrimaryFlagSet(32768)) {
					if (pauseSyncEnabled && isChannelActive(0)) {
						if (Sprite2.getSlotState(0) == 1)
							pendingFlip = true;
						else
							pendingFlip = false;
					}
					refreshSetting(1);
					playSound(36);
				}
				fireHeld = true;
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
					refreshSetting(1);
					playSound(36);
					fireHeld = true;
					setMode(7);
				}
			}
			hintTimer++;
		}

		if (phase == 2) {
			drawFrame();
			switch (hudLayout) {
				case 8 :
					drawHud();
					break;
				case 2:
				case 1: {
					if (activeScene != null
							&& activeScene.canInput()) {
						if (isFourthScene()) {
							switch (activeScene.state) {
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
							switch (activeScene.state) {
								case 0:
								case 15:
								case 16:
									break;
								case 1:
									sprites[68].paintAnimFrame(GLLib.graphics, 12, frameCounter % sprites[68].getAnimLength(12), getItemWidth(12, 107) >> 1, getPosY(12)+getItemHeight(12, 107) >> 1, 0);
									sprites[68].paintAnimFrame(GLLib.graphics, 13, frameCounter % sprites[68].getAnimLength(13), 800 - (getItemWidth(13, 107) >> 1), getPosY(13)+getItemHeight(13, 107) >> 1, 0);
									break;
								default:
									sprites[68].paintFrame(GLLib.graphics, getItemStat(1, engine.isKeyDown(5) ? 1 : 0), getPosX(1), getPosY(1), 0);
									sprites[68].paintFrame(GLLib.graphics, getItemStat(3, 0), getPosX(3), getPosY(3), 0);

									if(hideTimer > 0)
										hideTimer--;

									if (Actor.farmNode.state != 81 && !selectionChanged) {
										sprites[68].paintFrame(GLLib.graphics, getItemStat(1, engine.isKeyDown(0) ? 1 : 0), getPosX(5), getPosY(5), 0);
										sprites[68].paintFrame(GLLib.graphics, 37, getPosX(5) + 20, getPosY(5) + 20, 0);

									} else {
										sprites[68].paintAnimFrame(GLLib.graphics,(engine.isKeyDown(0) ? 16 : 38),(engine.isKeyDown(0) ? 0 : (frameCounter % sprites[68].getAnimLength(38))), getPosX(5), getPosY(5), 0);
									}

									if(hideTimer == 0)
										hideTimer = -1;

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
					if ((!screenChangePending || PlayerEntity.specialActive) && activeScene.canInput()) {
						if (!overlayActive && !busy && Actor.player.counters[27] == 0)
							drawHeaderBanner();
						if ((activeScene.counters[54] > 0 || Actor.player.counters[55] > 0 || activeScene.target.isNearHero())
								&& activeScene.state != 60
									&& Actor.player.counters[27] == 0) {
							if (buttonMode != 5 && hudMenu != null) {
								int currentMode = PlayerEntity.gameMode;
							}
							if (PlayerEntity.gameMode != 6 || Actor.searchClosestTarget(activeScene, -1, true, true) != null || hudMenu != null) {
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
						if (activeScene.state != 60
								&& activeScene.state != 46
								&& activeScene.state != 64
								&& Actor.player.counters[27] == 0
								&& PlayerEntity.gameMode != 6)
							if (Actor.player.isFacingLeft() && activeScene.state != 1) {
								if (showHint4) {
									sprites[68].paintAnimFrame(GLLib.graphics, getFrameIndex(5), GLLib.frameTime % 2 == 0 ? 0 : 1, getPosX(5), getPosY(5), 0);
									showHint4 = false;
								} else if (engine.isKeyDown(15)) {
									sprites[68].paintFrame(GLLib.graphics, getItemStat(5, 1), getPosX(5), getPosY(5), 0);
								} else {
									sprites[68].paintFrame(GLLib.graphics, getItemStat(5, 0), getPosX(5), getPosY(5), 0);
								}
							} else if (activeScene.state != 1) {
								if (showHint4) {
									sprites[68].paintAnimFrame(GLLib.graphics, getFrameIndex(6), frameCounter % sprites[68].getAnimLength(getFrameIndex(6)), getPosX(6), getPosY(6), 0);
									showHint4 = false;
								} else if (engine.isKeyDown(16)) {
									sprites[68].paintFrame(GLLib.graphics, getItemStat(6, 1), getPosX(6), getPosY(6), 0);
								} else {
									sprites[68].paintFrame(GLLib.graphics, getItemStat(6, 0), getPosX(6), getPosY(6), 0);
								}
							}

						if (currentLevel == 8 && activeScene.state == 68)
							drawHeaderBanner();
					}
					if (overlayActive) {
						overlay.update(GLLib.frameTime);
						overlay.setPosition(getPosX(0), getPosY(0));
						overlay.paint();
					}
					if (screenChangePending)
						drawHud();
					else if (activeScene.canInput() && activeScene.counters[42] != 0) {
						if (!PlayerEntity.specialActive && activeScene.state != 1
								&& activeScene.state != 60
								&& activeScene.state != 46
								&& activeScene.state != 64
								&& Actor.player.counters[27] == 0
								&& !activeScene.isLocked()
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
					if (busy && activeScene.state != 72)
						if (engine.isKeyHeld(10000))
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
					if (hintFlag && !engine.isKeyHeld(10000))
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
									sprites[68].paintFrame(GLLib.graphics, 26, getPosX(15) - 30 + (getItemWidth(15, 107) >> 1), (getItemHeight(15, 107) >> 1) + (engine.isKeyDown(2) ? 5 : 0), 0);
									sprites[68].paintFrame(GLLib.graphics, 27, getPosX(14) - 30 + (getItemWidth(14, 107) >> 1), 450 - (getItemHeight(14, 107) >> 1) + (engine.isKeyDown(8) ? 5 : 0), 0);
									sprites[68].paintFrame(GLLib.graphics, 28, (getItemWidth(12, 107) - 35 >> 1) + (engine.isKeyDown(4) ? 5 : 0), getPosY(12) + getItemHeight(12, 107) >> 1, 0);
									sprites[68].paintFrame(GLLib.graphics, 29, 800 - (getItemWidth(13, 107) >> 1) + (engine.isKeyDown(6) ? 5 : 0), getPosY(13) + getItemHeight(13, 107) >> 1, 0);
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
						sprites[68].paintFrame(GLLib.getGraphics(), 26, getPosX(15) + (getItemWidth(15, 107) >> 1), (getItemHeight(15, 107) >> 1) + (engine.isKeyDown(2) ? 5 : 0), 0);
						sprites[68].paintFrame(GLLib.getGraphics(), 27, getPosX(14) + (getItemWidth(14, 107) >> 1), 480 - (getItemHeight(14, 107) >> 1) + (engine.isKeyDown(8) ? 5 : 0), 0);
						sprites[68].paintFrame(GLLib.getGraphics(), 28, (getItemWidth(12, 107) >> 1) + (engine.isKeyDown(4) ? 5 : 0), getPosY(12) + getItemHeight(12, 107) >> 1, 0);
						sprites[68].paintFrame(GLLib.getGraphics(), 29, 800 - (getItemWidth(13, 107) >> 1) + (engine.isKeyDown(6) ? 5 : 0), getPosY(13) + getItemHeight(13, 107) >> 1, 0);
						sprites[68].paintFrame(GLLib.graphics, getItemStat(16, engine.isKeyDown(5) ? 1 : 0), getPosX(16), getPosY(16), 0);
						sprites[68].paintFrame(GLLib.graphics, getItemStat(3, 0), getPosX(19), getPosY(19), 0);
					}
					break;
				case 10:
					if (activeScene != null
							&& activeScene.canInput()) {
						sprites[68].paintFrame(GLLib.getGraphics(), 26, getPosX(15) + (getItemWidth(15, 107) >> 1), (getItemHeight(15, 107) >> 1) + (engine.isKeyDown(2) ? 5 : 0), 0);
						sprites[68].paintFrame(GLLib.getGraphics(), 27, getPosX(14) + (getItemWidth(14, 107) >> 1), 480 - (getItemHeight(14, 107) >> 1) + (engine.isKeyDown(8) ? 5 : 0), 0);
						sprites[68].paintFrame(GLLib.getGraphics(), 28, (getItemWidth(12, 107) >> 1) + (engine.isKeyDown(4) ? 5 : 0), getPosY(12) + getItemHeight(12, 107) >> 1, 0);
						sprites[68].paintFrame(GLLib.getGraphics(), 29, 800 - (getItemWidth(13, 107) >> 1) + (engine.isKeyDown(6) ? 5 : 0), getPosY(13) + getItemHeight(13, 107) >> 1, 0);
						sprites[68].paintFrame(GLLib.getGraphics(), getItemStat(16, engine.isKeyDown(5) ? 1 : 0), getPosX(16), getPosY(16), 0);
						sprites[68].paintFrame(GLLib.getGraphics(), getItemStat(3, 0), getPosX(19), getPosY(19), 0);
						sprites[68].paintFrame(GLLib.getGraphics(), getItemStat(17, engine.isKeyDown(0) ? 1 : 0), getPosX(17), getPosY(17), 0);
						sprites[68].paintFrame(GLLib.getGraphics(), getItemStat(19, 0), getPosX(20), getPosY(20), 0);
					}
					break;
				case 11:
					sprites[68].paintFrame(GLLib.graphics, 26, getPosX(15) + (getItemWidth(15, 107) >> 1), (getItemHeight(15, 107) >> 1) + (engine.isKeyDown(2) ? 5 : 0), 0);
					sprites[68].paintFrame(GLLib.graphics, 27, getPosX(14) + (getItemWidth(14, 107) >> 1), 480 - (getItemHeight(14, 107) >> 1) + (engine.isKeyDown(8) ? 5 : 0), 0);
					break;
				default:
					break;
			}
			if(activeScene.state == 70) {
				if (engine.isKeyDown(12)){
    				sprites[68].paintFrame(GLLib.getGraphics(), getItemStat(8, 1), getPosX(8), getPosY(8), 0);
	    		} else {
    				sprites[68].paintFrame(GLLib.getGraphics(), getItemStat(8, 0), getPosX(8), getPosY(8), 0);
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
				drawSkipPrompt();
		}

		if (phase == 4 && elapsedB == 0L)
			elapsedB = System.currentTimeMillis();

		if (phase == 5)
			fireHeld = true;

		if (phase == 3) {
			if (elapsedB == 0L)
				elapsedB = System.currentTimeMillis();
     		GLLib.midlet.platformRequest("SCREEN_ORIENTATION_SENSOR_LANDSCAPE");
		}
	}
}
