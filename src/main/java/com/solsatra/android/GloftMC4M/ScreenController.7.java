package com.solsatra.android.GloftMC4M;
import com.solsatra.android2d.touch.TouchInput;

public final class ScreenController extends GLLib
{
	static int subMode;
	static int currentMode;
	static boolean modeChanged;
	
	private static short splashTimer;
	private static short splashFrame;
	private static int nextMode;

	private static boolean splashActive;
	static private javax.microedition.lcdui.q splashGraphics;

	private static boolean updateRequested;
	

	private static int[] updateMenuItems = {403, 7, 406};

	private static int dataChargeType;
	private static boolean hasDataCharge;

	private static byte[][] scriptData;
	
	private static long retryTime;
	private static int retryDelay;
	private static boolean networkErrorShown;
	private static boolean settingsAvailable;
	private static boolean withWifi;
	public static boolean needsRedraw;
	private static int trackingId;
	public static int popupState;
	private static int updateMode;
	public static String updateInfo;
	
	public static int selectedItem;
	public static int[] menuItemIds;

	private static ImageBuffer colorTileImage;
	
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
			setSelection(-1, -1);
			selectedItem = -1; 
			resetState();
			
			// The mode is copied before the script is parsed. It is written into stats[11] only
			// when bulletList[3] turns out to be kind 1.
			int iTmp = updateMode;
			
			Actor.clearGroup(1);
			
			Actor actor;			

			if (updateMode == 399)
			{
				parseScript(scriptData[29], 1);
				actor = Actor.bulletList[3];
			}
			else
			{
				parseScript(scriptData[28], 1);				
				actor = Actor.bulletList[3];
			}
			
			if(actor.kind == 1 ) 
			{
				actor.stats[11] = (short)iTmp;
			}

			needsRedraw = true;
			popupState = 0;
			
			selectedItem = -1;
			
			final int iStatus = com.solsatra.android2d.autoupdate.AutoUpdate.getStatus();
			new StringBuffer("= AutoUpdate: iStatus: ").append(iStatus).toString();
			// Statuses 4 and 5 turn withWifi on. Nothing in this class turns it off again.
			if (iStatus == 4 || iStatus == 5)
				withWifi = true;
			
			new StringBuffer("----------------- cGame.getDeviceConnectivity() ").append(getConnectivityState().equals("on"));
			new StringBuffer("----------------- m_bWith_WIFI ").append(withWifi);
			
			updateWifiFlags();
			// In mode 399 this hides button 11, disables item 14 and removes menu item 7.
			if (updateMode == 399)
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
			if (touchReleased)
				menuItemIds[selectedItem] = -1;

			if (isPrimaryFlagSet(65536))
			{
				switch(updateMode)
				{
					case 402:	
					case 400:
					{
						playSound(34);
						// A nonzero charge mode routes to mode 29, zero to mode 5. The same choice
						// appears in three places here, so change them together.
						dataChargeType = com.solsatra.android2d.datacost.DataCost.getChargeMode();
						hasDataCharge = (dataChargeType != 0) ? true : false;
						if (hasDataCharge == true)
						{
							setMode(29);
						}
						else
						{
							setMode(5);
						}
						
						logBanEvent(trackingId, 238556);
						updateRequested = false;
					}
					break;

					case 399:
					{
					    refreshStatus();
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
						switch(menuItemIds[selectedItem] & 0x0FFFFFFF)
						{
							case 7:
							
								playSound(34);
	
								switch(updateMode)
								{
									case 402:		
									case 400:
									{
										dataChargeType = com.solsatra.android2d.datacost.DataCost.getChargeMode();
										hasDataCharge = (dataChargeType != 0) ? true : false;
										if (hasDataCharge == true)
										{
											setMode(29);
										}
										else
										{
											setMode(5);
										}
										
										logBanEvent(trackingId, 238556);
										updateRequested = false;
									}
									break;

									case 399:
									{
										requestedAction = -1;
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
									networkErrorShown = false;

									new StringBuffer("= AutoUpdate: AutoUpdate.loadDownloadLink(): ").append(com.solsatra.android2d.autoupdate.AutoUpdate.loadDownloadLink()).toString();
									if (hasDownloadLink())
									{
										dataChargeType = com.solsatra.android2d.datacost.DataCost.getChargeMode();
										hasDataCharge = (dataChargeType != 0) ? true : false;
										if (hasDataCharge == true)
										{
											setMode(29);
										}
										else
										{
											setMode(5);
										}

										logBanEvent(trackingId, 274649);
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
												setPendingText(342);
											}
											break;

											case 2:  
											case 5:  
											{
												setPendingText(342);
											}
											break;

											case 1:               
											case 4:               
											{
												setPendingText(1);
											}	
											break;

											default:
											break;
										}
									}
								}
								else
								{
									networkErrorShown = true;
									// Going offline arms the retry timer from retryDelay and picks
									// the error for the current mode.
									retryTime = retryDelay;
									if (updateMode == 399)
									{
										showNetworkError(399);
									}
									else
									{
										// A null or empty updateInfo shows error 400; any other
										// text shows 402.
										if (updateInfo == null || updateInfo.equals(""))
										{
											showNetworkError(400);
										}
										else
										{
											showNetworkError(402);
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

									if (withWifi == true)
									{
										try 
										{
											platform.runCommand("openWifiSetting");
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
											platform.runCommand("openSetting");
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
		    if (needsRedraw || touchReleased)
			{
				if (touchReleased)
				{
					selectedItem = -1;
				}
			}

			// The scene is drawn to the back buffer first, then copied to the screen in one blit.
			// The label is drawn afterwards so it stays on top.
			graphics = backBufferGraphics;
			Actor.paintAll(false);
			graphics = null;

			graphics = screenGraphics;
			setClip(0, 0, screenWidth, screenHeight);
			needsRedraw = false;

			drawImage(graphics, backBufferImage, 0, 0, 0);

			if (popupState == 0)
			{
				Actor attacker = Actor.attacker;
				if(attacker !=null && attacker.kind == 1)
				{
				    if(selectedItem >= 0)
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
				networkErrorShown = false;
			}
			
			updateWifiFlags();

			needsRedraw = true;
			if (touchReleased)
			selectedItem = -1;
			
			if (popupState == 0)
			{
				Actor attacker = Actor.attacker;
				if(attacker != null && attacker.kind == 1)
				{
					if(selectedItem >= 0)
					{
						attacker.drawLabel(graphics,0,null);
					}
				}
			}
		}
		
		if(iEvId == 5)
		{
			resetState();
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
			setSelection(-1, -1);

			Actor.clearGroup(1);

			parseScript(scriptData[30], 1);	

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
				// resets it.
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
			
			if (bTransition)
			{
				skipIfExtraState();
				setMode(nextMode);
			}
		}
		
		if (iEvId == 2)
		{
			drawImage(splashGraphics, backBufferImage, 0, 0, 0);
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
			applyBitmask((short)4);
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
			colorTileImage = createRgbImage(andata, 400, 120, true);
		}
		
		for(int j =0; j < 2; j++)
		{
			for (int k=0; k < 4; k++)
			{
				blitImage(colorTileImage, j*(400), k*(120), 20);
			}
		}	
		// The tile is dropped after each call, so every call rebuilds it with the color passed in.
		colorTileImage = null;
	}
	
	private static String getLanguageCode2(int langId)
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
	
	public static void setMode2(int mode)
	{
		// modeChanged is set only on a real change and is never cleared here.
		if(currentMode!=mode)
		{
			modeChanged = true;
			currentMode = mode;
		}
	}
	
	public static void setSubMode(int mode)
	{
		// Sub-modes are only tracked while the current mode is 7.
		if(currentMode==7 && subMode!=mode)
		{
			subMode = mode;
			modeChanged = true;
		}	
	}
}
