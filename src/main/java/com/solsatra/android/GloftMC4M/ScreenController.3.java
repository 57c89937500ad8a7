package com.solsatra.android.GloftMC4M;

import java.util.Hashtable;

public final class ScreenController extends GLLib {
    public static int listSelection;
    public static int listScroll;
    private static int listItemCount;
    private static int listVisibleRows;
    public static boolean levelEventActive;
    public static Script currentScript;
    public static int introTimer;
    public static int[] tileMapInfo;
    static int stateFlags;
    private static AnimationPlayer hudAnimation;
    public static int languageIndex;
    public static int levelFlags;
    public static Sprite[] sprites;
    private static Hashtable pushData;
    private static int[] messageState;
    private static com.solsatra.android2d.tracking.Tracker tracker;
    private static int currentFrame = -1;
    private static int currentScreen = -1;
    private static int[] listSavedSelections;
    public static int[] listItems;
    private static byte[][] levelDataChunks;
    static PlayerEntity player;
    static int currentLevel;
    static int checkpoint;
    static int deathCount;
    static int pickupCount;
    static int bonusCount;
    static int cameraVelocity;
    private static boolean skipRequested;
    public static boolean levelStarted;
    private static boolean cameraLocked;
    public static int loadingFrames;
    public static boolean fastForward;
    private static int fadeStep;
    private static int fadeDuration;
    private static int fadeDelta;
    private static int fadeLevel;
    public static int cameraX;
    public static int cameraY;
    public static int cameraOffsetX;
    private static int cameraTargetX;
    private static int cameraTargetY;
    public static int cameraMode;
    private static int cameraShakeX;
    public static int cameraShakeY;
    public static int cameraOffsetY;
    public static Actor followActor;
    public static Waypoint followWaypoint;
    private static int cameraSpeed;
    private static byte[] pathData;
    static boolean hudMessagePending;
    static boolean objectiveChanged;
    private static boolean hudIconActive;
    static boolean hudQuiet;
    private static int hudTimer;
    private static int hudMessageVariant;
    static int hudMessageId;
    static Actor speakerActor;
    static int objectiveValue;
    static int objectiveId;
    private static int banEventId;
    private static int banEventValue;
    private static String banTextId;
    public static String banMessage;
    private static String banMessageKey;
    private static String banCountKey;
    private static int banCount;
    public static int musicSliderMin;
    public static int musicSliderRange;
    public static int sfxSliderMin;
    public static int sfxSliderRange;
    public static int sfxVolume;
    public static int musicVolume;
    private static short currentStatus;
    private static int rotateShift;
    private static int rotateKey;
    static String messageText;
    private int banResponseState = -1;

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
     * On HTTP 200, a report is only counted as delivered when banCount is pending; the count is
     * then cleared and saved so it is not sent twice. On 403, a banCheck marks the check as
     * refused. Any other request after a successful check sets banCount to 1, so the next
     * successful reportBan sends the event. A null status throws inside the try and the response
     * is dropped.
     */
    private void onBanResponse(int requestType, String response, String status, int httpCode) {
        if (httpCode == 200) {
            if (requestType == RequestType.reportBan && banCount > 0) {
                trackBanEvent(banEventId, banEventValue);
                banCount = 0;
                saveInt(banCountKey, banCount);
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
                            banMessage = text;
                            saveString(banMessageKey, banMessage);
                            saveString("str_ban_textId", banTextId);
                            new StringBuffer("DBG-----Messagebaned").append(banMessage);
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
                banCount = 1;
                saveInt(banCountKey, banCount);
            }
        }
    }

    static void setPlayerStat(int unused, short value) {
        short[] stats = Actor.actors[3].stats;
        Actor.actors[3].stats[6] = value;
    }

    /**
     * Runs only if animation 9 is not already playing or there is no speaker. A null speaker keeps
     * the previous one.
     */
    private static void showHudMessage(int messageId, boolean playSfx, Actor speaker) {
        if (hudAnimation.currentAnim != getAnimId(9) || speakerActor == null) {
            if (speaker != null) {
                speakerActor = speaker;
            }
            hudAnimation.setAnim(getAnimId(9), -1);
            hudMessageVariant = GLLib.random(0, 3);
            hudMessageId = messageId;
            hudMessagePending = true;
            if (playSfx) {
                playSound(8);
            }
        }
    }

    /**
     * Copies items into listItems, which must be at least as long. The saved index picks which
     * stored selection to restore; a negative index starts at 0. Scroll is set so the restored row
     * is visible. For example, 5 visible rows and selection 7 gives scroll 3. The method ends with
     * no row selected.
     */
    private static void setItemTable(int savedIndex, int[] items, int visibleRows) {
        listItemCount = items.length;
        for (int k = 0; k < listItemCount; k++) {
            listItems[k] = items[k];
        }
        listScroll = 0;
        listVisibleRows = visibleRows;
        int selection;
        if (savedIndex < 0) {
            selection = 0;
        } else {
            selection = listSavedSelections[savedIndex];
        }
        listSelection = selection;
        if (selection > listItemCount) {
            listSelection = 0;
        }
        if (listSelection > listVisibleRows - 1) {
            listScroll = listSelection - (listVisibleRows - 1);
        }
        listSelection = -1;
    }

    public static void drawScaledFrame(Sprite sprite, int frame, int layer, int x, int y, int module) {
        short moduleIndex = sprite.frameModules[1];
        byte[] moduleFlags = sprite.moduleFlags;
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
                sprite.buildCache(p, 0, -1, -1);
            }
        }
        if (refresh) {
            sprite.refresh();
        }
    }

    /**
     * A quiet call sets hudQuiet and queues no text. Otherwise message 261 is queued.
     */
    public static void showDefaultHudMessage(Actor speaker, boolean playSfx, boolean quiet) {
        if (hudAnimation.currentAnim != getAnimId(1)) {
            if (speaker != null) {
                speakerActor = speaker;
            }
            hudAnimation.setAnim(getAnimId(1), -1);
            if (quiet) {
                hudQuiet = quiet;
            } else {
                hudMessageId = 261;
                hudMessagePending = true;
            }
            if (playSfx) {
                playSound(8);
            }
        }
    }

    /**
     * A null waypoint is ignored. Clearing followActor hands the camera over to the waypoint.
     */
    public static void setCameraWaypoint(Waypoint waypoint, int unused) {
        if (waypoint != null) {
            followActor = null;
            followWaypoint = waypoint;
            cameraMode = 5;
            cameraSpeed = 3072;
        }
    }

    /**
     * A null text clears the message. messageState is reused when it already has at least 14
     * slots.
     */
    private static void setTextLayout(String text, int layoutType, int wrapWidth, boolean enlargeFont) {
        if (text == null) {
            clearMessage();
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
            messageText = text;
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
        GLLib.getRgb(GLLib.backBuffer, pixels, 0, scanLength, x, y, width, height);
    }

    private static boolean isStatus(short status) {
        return currentStatus == status;
    }

    private static void setCurrentScreen(int screen, int frame) {
        currentFrame = frame;
        currentScreen = screen;
    }

    /**
     * Actors of kind 1 with a positive stats[14] take values from listItems in the order they
     * appear. All other kind-1 actors get defaultAnim. listItems needs one entry for each actor
     * that takes a value.
     */
    private static void loadLevelChunk(int chunk, int defaultAnim) {
        int k = 0;
        Actor.setLoadMode(1);
        loadLevelData(levelDataChunks[chunk], 1);
        int itemIndex = 0;
        for (; k < Actor.actorCount; k++) {
            Actor actor = Actor.actors[k];
            if (actor.kind == 1) {
                if (actor.stats[14] > 0) {
                    actor.stats[11] = (short) listItems[itemIndex];
                    itemIndex++;
                } else {
                    actor.stats[11] = (short) defaultAnim;
                }
            }
        }
    }

    private static void resetActorAnim(int index, int unused) {
        if (Actor.actors[index].kind == 1) {
            Actor.actors[index].stats[11] = 429;
        }
    }

    static int getObjectX(int type, int unused) {
        return Actor.templates[type][4];
    }

    static int getObjectY(int type, int unused) {
        return Actor.templates[type][5];
    }

    static int getSpriteParam(int anim, int index) {
        return sprites[68].getFrameParam(getAnimId(anim), index);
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

    public static boolean hasStateFlags(int first, int second) {
        return (stateFlags & first) != 0 && (stateFlags & second) != 0;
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
     * Takes position units bounded by tileMapInfo[0] and [1], with 40 per cell, and returns the
     * map entry plus one, so 0 means out of bounds. For example, x 85 and y 45 read column 2, row
     * 1. getTileAt takes cell indices bounded by tileMapInfo[3] and [4] instead.
     */
    public static int getTileValue(int x, int y) {
        int value = 0;
        if (x >= 0 && x < tileMapInfo[0] && y >= 0 && y < tileMapInfo[1]) {
            int col = x / 40;
            int row = y / 40;
            value = pathData[col + row * tileMapInfo[3]] + 1;
        }
        return value;
    }

    public static int getTileAt(int col, int row) {
        return col >= 0 && col < tileMapInfo[3] && row >= 0 && row < tileMapInfo[4] ? pathData[tileMapInfo[3] * row + col] + 1 : 0;
    }

    private static void setObjective(int value, int id) {
        if (objectiveId != id) {
            objectiveChanged = true;
            objectiveValue = value;
            objectiveId = id;
        }
    }

    private static void drawLegendText(int spriteId, int palette) {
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
        setMusicSliderPos(position);
        if ((musicVolume = (position - musicSliderMin) * 100 / musicSliderRange) >= 95) {
            musicVolume = 100;
        } else if (musicVolume <= 5) {
            musicVolume = 0;
        }
        applyMusicVolume(musicVolume);
    }

    public static void setSfxSlider(int position, int unused) {
        setSfxSliderPos(position);
        if ((sfxVolume = (position - sfxSliderMin) * 100 / sfxSliderRange) >= 95) {
            sfxVolume = 100;
        } else if (sfxVolume <= 5) {
            sfxVolume = 0;
        }
        new StringBuffer("debug  ======================  :::   ").append(sfxVolume);
        applySfxVolume(sfxVolume);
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
        if ((width <= 0 || width > 10000) && currentScript != null) {
            currentScript.useCachedContent = true;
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
        levelFlags |= 1;
        if (hasIntro()) {
            introTimer = 0;
        }
        if (!restart) {
            cameraOffsetY = 0;
            cameraOffsetX = 0;
            if (isReversed()) {
                cameraOffsetX = 3124736;
            } else {
                cameraOffsetY = 0;
            }
        }
        cameraX = cameraTargetX = player.posX - 102400;
        cameraY = cameraTargetY = player.posY - 61440;
        if (!isScrollingLevel(currentLevel)) {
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
        if (!isScrollingLevel(currentLevel)) {
            updateCamera();
        }
        cameraX = cameraTargetX;
        cameraY = cameraTargetY;
        cameraShakeY = 0;
        cameraShakeX = 0;
        cameraLocked = false;
        resetInput();
        Actor.resetAll();
        levelEventActive = false;
        Actor.clearEffects();
        if ((levelFlags & 4) == 0) {
            initHud();
        }
        Hud.reset();
        if (hasCheckpoints(currentLevel)) {
            Actor.setCheckpoint(0);
            checkpoint = 0;
            bonusCount = 0;
            deathCount = 0;
            Actor.loadCheckpoint(checkpoint);
            Actor.checkpointReached = false;
            Actor.checkpointTimer = 0;
            pickupCount = 0;
            Actor.resetCheckpoint();
        }
        Actor.pendingTarget = null;
        Actor.targetLocked = false;
        Actor.bossActive = false;
        Actor.pendingScript = null;
        Actor.pendingDialog = null;
        skipRequested = false;
        levelStarted = false;
    }

    /**
     * An actor counts when it is alive and does not have flag 0. The method returns false when no
     * actor counts.
     */
    public static boolean hasActiveEnemies(boolean excludeBosses) {
        boolean found = false;
        for (int k = 0; k < Actor.activeCount; k++) {
            Actor actor = Actor.activeActors[k];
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
            changeState(15);
        } else {
            fastForward = true;
        }
    }

    public static void showHudResult(boolean success) {
        hudTimer = 5;
        if (success) {
            hudAnimation.setAnim(18, -1);
        } else {
            hudAnimation.setAnim(19, -1);
        }
    }

    private static Sprite loadSprite(int id, int palette, boolean keepData, boolean buildCache) {
        return createSprite(id, palette, 0, 0, keepData, buildCache, false, false);
    }

    /**
     * Events from the current speaker are ignored. With bit 0x80 set, the low 7 bits pick an icon
     * animation at index plus 26, so 0x83 gives animation 29. Icon 5 instead shows the default
     * message quietly. Other events are message ids.
     */
    public static void triggerHudEvent(int event, Actor speaker) {
        if (speaker != speakerActor) {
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
                            hudIconActive = true;
                            hudAnimation.setAnim(iconIndex + 26, -1);
                            speakerActor = speaker;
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
                if ((0 >> p & 1) == 1) {
                    sprite.buildCache(p, 0, -1, -1);
                }
            }
        }
    }

    private static void drawImageTopLeft(javax.microedition.lcdui.Graphics g, GameImage image, int x, int y, int anchor) {
        GLLib.drawImage(g, image, x, y, 20);
    }

    private static void drawScanlines(javax.microedition.lcdui.Graphics g, int[] pixels, int offset, int scanLength, int x, int y, int width, int height,
            boolean processAlpha) {
        GLLib.drawRgbRegion(g, pixels, 0, 800, 0, y, 800, height, false);
    }

    private static void setStatus(short status) {
        new StringBuffer(" --- CRM_SetCurrentStatus: set to: ").append(status);
        currentStatus = status;
    }

    public static String getCustomText() {
        return null;
    }

    // Rotates left by rotateShift and XORs with rotateKey
    static int encodeInt(int value) {
        return (value << rotateShift | value >> 32 - rotateShift) ^ rotateKey;
    }

    // Inverse of encodeInt
    static int decodeInt(int value) {
        int unmasked = rotateKey ^ value;
        int high = unmasked >> rotateShift;
        return unmasked << 32 - rotateShift | high;
    }
}
