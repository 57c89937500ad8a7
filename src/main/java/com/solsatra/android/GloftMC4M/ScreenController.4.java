package com.solsatra.android.GloftMC4M;
import com.solsatra.android2d.services.Services;

public final class ScreenController extends GLLib {
    public static int currentMode;

    private static boolean modeChanged;

    public static boolean ackPending;
    public static boolean bannedFlag;

    private static int keysDownPrev;
    private static int keysHeld;
    static int inputMask;
    private static int keysReleased;
    private static int keyDownFrames;

    public static GameSprite[] sprites;

    static int currentLevel;

    private static int[] indexTable;
    private static byte[] flagBytes;
    private static byte[] stageIcon;
    private static byte[] mappedValues;

    private static int cooldownTimer;
    private static int fadeAlpha;
    public static int counter;

    private static GameImage bgLayerA;
    private static GameImage bgLayerB;

    public static int cameraX2;
    public static int panelState;

    public static Actor debugAdsTarget;

    private static int panelTimer;

    public static int sfxVolume;
    public static int musicVolume;

    private static boolean bannerShown;
    private static long bannerStartTime;

    private static int coinCount;
    private static int cashCount;
    private static String currencyType;
    private static int pendingValue;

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
                    char hex = (char) (int) Long.parseLong(s.substring(pos + 2, pos + 6), 16);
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

    public static void setActiveScene(Actor actor, int param) {
        // A null actor leaves the panel state and timer unchanged.
        if (actor != null) {
            debugAdsTarget = actor;
            panelState = 5;
            panelTimer = 3072;
        }
    }

    private static int[] getFrameValues(int spriteIndex, int modId, int action, boolean grayscale) {
        int[] values = new int[4];
        sprites[spriteIndex].readValues(modId, 0, action, values, 0, grayscale);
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
        return GLLib.convertValue(time) - GLLib.convertValue(cameraX2);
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
            result = hasTriggerPoint(sceneName, 18);
            StringBuffer sbDebug = new StringBuffer("--- showGLAdsInterstitial: s_hasTnB_AdsInterstitial: ");
            sbDebug.append(result);
            sbDebug.toString();
        }
        return result;
    }

    private static boolean canShowVideoAd(String sceneName) {
        boolean result = false;
        if (Services.isEnabled() && hasAdsSupport()) {
            result = hasTriggerPoint(sceneName, 19);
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

    private static int keyCodeToFlag(int keyCode) {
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

    public static boolean hasAnyFlag(int flag) {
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

    public static int toScreenX(int camX) {
        // Positions carry 8 fractional bits. For example, 2560 becomes pixel 10 before the offset
        // is subtracted. The arithmetic shift rounds negative values down, so -1 becomes -1.
        return (camX >> 8) - GameEngine.getOffsetX(0);
    }

    public static int toScreenY(int y) {
        return (y >> 8) - GameEngine.getOffsetY(0);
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

    private static boolean isValidMode(int mode) {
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
            for (int i = 0; i < Actor.count; i++) {
                if (Actor.all[i].type == 17) {
                    Actor.all[i].deactivate();
                }
            }
            Actor.selected = null;
            GLLib.refreshFlag = 1;
        }
        // The flag is raised on every call, even when the mode does not change.
        modeChanged = true;
    }

    public static void refreshSetting(int idx) {
        boolean mute = false;
        // Index 0 is the only setting applied as muted.
        if (idx == 0) {
            mute = true;
        }
        applySetting(idx, mute);
    }

    public static void stopSound(int soundId) {
        // All four channels are scanned, and every open channel playing this id is closed. Errors
        // on close are ignored so the scan continues.
        for (int i = 0; i < 4; i++) {
            if (GameEngine.getType(i) == soundId) {
                try {
                    if (GameEngine.isOpen(i)) {
                        GameEngine.close(i);
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static void playSound(int id) {
        if (!ackPending || isHidden(id)) {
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
                GameEngine.playOnChannel(3, id, 1, sfxVolume, pan);
                GameEngine.update();
            } else if (id == 27 || id == 26) {
                if (!isChannelBusy(id)) {
                    GameEngine.play(id, 1, id == 0 ? musicVolume : sfxVolume, pan);
                    GameEngine.update();
                }
            } else {
                GameEngine.play(id, 1, id == 0 ? musicVolume : sfxVolume, pan);
                GameEngine.update();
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
            int type = GameEngine.getType(ch);
            if (stopFirst && (type == 19 || type == 43)) {
                GameEngine.update();
                try {
                    Thread.sleep(10L);
                } catch (Exception ignored) {
                }
                continue;
            }
            if (type == id && !stopFirst) {
                try {
                    if (GameEngine.isOpen(ch)) {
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
            result = GameEngine.isOpen(channel);
        } catch (Exception ignored) {
        }
        return result;
    }

    private static void triggerVibration(int duration) {
        // Vibration happens only while bannedFlag is set.
        if (!bannedFlag) {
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

    public static void setCounter(int value) {
        counter = value;
    }

    // Flashes a border around the screen while the counter runs
    private static void drawProgressBar(int color) {
        // Runs only while counter is positive and uses up one count per call.
        if (counter <= 0) {
            return;
        }
        counter--;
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
            GLLib.setARGBColor(overlayColor);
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
        return getFrameBounds(id)[2];
    }

    static int getFrameHeight(int id) {
        return getFrameBounds(id)[3];
    }

    public static void setSceneState(int state) {
        // Setting the current state again does nothing.
        if (panelState == state) {
            return;
        }
        panelState = state;
    }
}
