package com.solsatra.android.GloftMC4M;

/**
 * Screen state, menu selection and sprite loading for the game screens, all held in static fields.
 */
public final class ScreenController extends GLLib {
    public static int previousScreen;
    public static int currentScreen;
    /**
     * Per-entry state bits read by probeDevice: 0x5 selects the write path and 0xA the clear path.
     * A value of 0 means nothing is pending.
     */
    private static byte[] dataBuffer;
    public static int selectedIndex;
    public static int scrollOffset;
    private static int itemCount;
    private static int visibleCount;
    public static boolean ackPending;
    public static boolean acEFlag;
    private static boolean advanceFlag;
    private static DeviceConfig overlay;
    public static int menuFlags;
    public static Sprite[] sprites;
    public static int menuMode;
    public static boolean needsRedraw;
    /**
     * The two text ids that onStateChange's screen 1 handling acts on: 342 saves, polls and
     * resets, and 1 switches to mode 4.
     */
    private static int[] updateTextIds = new int[]{1, 342};
    /**
     * Each entry keeps its id in the low 28 bits and a flag in the top bit. Only the first
     * itemCount entries are read.
     */
    public static int[] itemTable;
    private static byte[][] scriptData;
    public static boolean bloodEnabled;
    static int currentLevel;
    private static boolean[] flagTable;
    private static byte[] alphaMask;
    private static int bufWidth;
    private static int bufHeight;
    private static int overlayWidth;
    private static int overlayHeight;
    public static int baseIndex;
    private static int pendingTextId;
    private static int pendingIconId;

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
                    final int[] fetchPixels = Sprite.fetchPixels(null);
                    // This is the number of rows that fit in one fetch. The fetch buffer must hold
                    // at least one full row, or min stays 0 and the loop never advances.
                    final int n = fetchPixels.length / width;
                    int i = 0;
                    int n2 = 0;
                    // Reads the image in strips and keeps the red channel of each pixel.
                    while (i < height) {
                        final int min = Math.min(n, height - i);
                        final int n3 = min * width;
                        loadImage.readPixels(fetchPixels, 0, width, 0, i, width, min);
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
                    applyEffect(ScreenController.sprites[id], 0, Integer.MIN_VALUE, ((ScreenController.currentLevel == 2 || ScreenController.currentLevel == 10) ? 5 : 1), true);
                    break;
                }
                case 31:
                case 22:
                case 18: {
                    ScreenController.sprites[id] = createFrameTable(id, 1, false, false);
                    ScreenController.sprites[id].setCaching(true);
                    applyEffect(ScreenController.sprites[id], 0, Integer.MIN_VALUE, -1, true);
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
                            drawFrame(ScreenController.sprites[id], 13369344, 0);
                            drawFrame(ScreenController.sprites[id], 11927553, 0);
                            ScreenController.sprites[id].setCaching(true);
                            break;
                        }
                        ScreenController.sprites[id] = createFrameTable(id, 1, false, false);
                        ScreenController.sprites[id].setCaching(true);
                        break;
                    } else {
                        if (!ScreenController.bloodEnabled) {
                            ScreenController.sprites[id] = createFrameTable(id, 1, false, false);
                            drawFrame(ScreenController.sprites[id], 13369344, 0);
                            drawFrame(ScreenController.sprites[id], 11927553, 0);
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
                    drawFrame(ScreenController.sprites[id], 0, Integer.MIN_VALUE);
                    break;
                }
                case 8:
                case 21: {
                    ScreenController.sprites[id] = createFrameTable(id, 1, false, false);
                    drawFrame(ScreenController.sprites[id], 0, Integer.MIN_VALUE);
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
                    for (int k = 0; k < ScreenController.sprites[id].colors[0][0].length; ++k) {
                        switch (ScreenController.sprites[id].colors[0][0][k]) {
                            case -15856114: {
                                ScreenController.sprites[id].colors[0][0][k] = 2131627534;
                                break;
                            }
                            case -16777216: {
                                ScreenController.sprites[id].colors[0][0][k] = -872415232;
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
                        drawFrame(ScreenController.sprites[id], 17763, -1442822813);
                    } else {
                        drawFrame(ScreenController.sprites[id], 0, Integer.MIN_VALUE);
                    }
                    switch (id) {
                        case 4: {
                            if (!ScreenController.bloodEnabled) {
                                drawFrameAt(ScreenController.sprites[id], 15470592, 0, 0, false);
                                drawFrameAt(ScreenController.sprites[id], 16719644, 0, 0, false);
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
                                drawFrameAt(ScreenController.sprites[id], 10225408, 0, 0, false);
                                drawFrameAt(ScreenController.sprites[id], 15597568, 0, 0, false);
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
                    applyEffect(ScreenController.sprites[id], 0, Integer.MIN_VALUE, -1, true);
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
                        DeviceConfig.writeEntry("/3", n, true, 1);
                    } else {
                        DeviceConfig.writeEntry("/3", n, false, 1);
                    }
                    final byte[] array = ScreenController.dataBuffer;
                    final int n2 = n;
                    // Clears only bit 0, after the write has succeeded. If writeEntry throws, the
                    // bit stays set, the method returns false, and the next call tries again. Bit
                    // 2 is not cleared, so an entry holding 4 takes this path on every call.
                    array[n2] &= ~1;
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
        if (scriptData[n] == null) {
            scriptData[n] = GLLib.loadData(n);
        }
    }

    /**
     * Column 2 of the position table holds x, column 3 holds y, and column 6 holds the frame index
     * used with sprite 68.
     */
    static int getPosX(final int n) {
        return Actor.posTable[n][2];
    }

    static int getPosY(final int n) {
        return Actor.posTable[n][3];
    }

    static int getFrameWidth2(final int n) {
        return getFrameValues(68, getFrameIndex(n), 0, false)[2];
    }

    static int getFrameHeight2(final int n) {
        return getFrameValues(68, getFrameIndex(n), 0, false)[3];
    }

    private static int getFrameIndex(final int n) {
        return Actor.posTable[n][6];
    }

    static int getObjX(final int n) {
        return Actor.actors[n].stats[2];
    }

    static int getObjY(final int n) {
        return Actor.actors[n].stats[3];
    }

    /**
     * Reads the rectangle of the actor's current frame, using stats[4] as the sprite slot and
     * stats[6] as the frame, into a new array of four ints.
     */
    private static int[] getActorFrameRect(final int n) {
        final int[] array = new int[4];
        final Actor actor = Actor.actors[n];
        ScreenController.sprites[Actor.actors[n].stats[4]].readFrame(actor.stats[6], 0, 0, array, 0, true);
        return array;
    }

    static int getLayoutX(final int n, final int n2, final int n3, final boolean b) {
        return getFrameValues(14, 4, 1, true)[1];
    }

    /**
     * The result is relative to baseIndex. Passing baseIndex itself gives 0.
     */
    static int getOffset(final int n, final boolean b) {
        return GLLib.getTableValue(n) - GLLib.getTableValue(ScreenController.baseIndex);
    }

    /**
     * Reapplies n to actor 8 using the slot it already holds.
     */
    private static void applyFirstSlot(final int n) {
        final int slot = Actor.actors[8].slot;
        Actor.actors[8].applySlot(n, slot);
    }

    private static void applySecondSlot(final int n) {
        final int slot = Actor.actors[13].slot;
        Actor.actors[13].applySlot(n, slot);
    }

    /**
     * Any n above 0 counts as enabled.
     */
    private static void setSoundEnabled(final int n) {
        try {
            ScreenController.acEFlag = (n > 0);
            GameSettings.flagSlotB = (ScreenController.acEFlag ? 1 : 0);
            if (!ScreenController.acEFlag) {
                DeviceConfig.resetChannel(0);
            }
            // getChannel is read before setChannel below, so this sees the old value. The menu is
            // started only when sound goes from off to on while bit 0 of menuFlags is clear.
            if (DeviceConfig.getChannel(0) <= 0 && n > 0 && (ScreenController.menuFlags & 0x1) == 0x0) {
                selectMenu(0, true);
            }
            // If an earlier step throws, this line is skipped and the flag and saved slot may
            // already be changed.
            DeviceConfig.setChannel(0, n);
        } catch (Exception ex) {
        }
    }

    private static void setMusicEnabled(final int n) {
        try {
            // Covers channels 1 and 2 only. Channel 0 belongs to setSoundEnabled.
            for (int i = 1; i < 3; ++i) {
                DeviceConfig.setChannel(i, n);
            }
            // Not updated if setChannel throws.
            ScreenController.ackPending = (n > 0);
            GameSettings.flagSlotA = (ScreenController.ackPending ? 1 : 0);
        } catch (Exception ex) {
        }
    }

    /**
     * The id must be stored before the mode switch, because onStateChange reads it.
     */
    private static void setPendingText(final int pendingTextId) {
        ScreenController.pendingTextId = pendingTextId;
        setMode(26);
    }

    private static void onStateChange(final int currentScreen) {
        if (currentScreen == 0) {
            setSelection(-1, -1);
            resetMenu();
            setItemTable(12, ScreenController.updateTextIds, 9);
            ScreenController.menuMode = 1;
            ScreenController.needsRedraw = true;
            // Clears bits 0, 1, 3, 4 and 5, and keeps bit 2 and bits 6 and up.
            ScreenController.menuFlags &= 0xFFFFFFC4;
            Actor.resetGroup(1);
            parseScript(ScreenController.scriptData[26], 1);
            final int pendingTextId = ScreenController.pendingTextId;
            Actor.resetGroup(1);
            parseScript(ScreenController.scriptData[26], 1);
            final Actor actor = Actor.actors[9];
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
        if (currentScreen == 3) {
            Actor.resetGroup(1);
        }
        if (currentScreen == 1) {
            // Set on screen 2 after an interruption, and used here once to restart menu 0.
            if (ScreenController.advanceFlag) {
                selectMenu(0, false);
                ScreenController.advanceFlag = false;
            }
            ScreenController.needsRedraw = true;
            handleNavigationInput();
            Actor.updateGroup(1);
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
                            DeviceConfig.pollDevice();
                        } while (n <= 50 && (n <= 15 || isChannelActive(1) || isChannelActive(2)));
                        resetState();
                        // Reset after resetState so no earlier pending state is kept.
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
        if (currentScreen == 2) {
            if (ScreenController.needsRedraw || GLLib.interrupted) {
                if (GLLib.interrupted) {
                    ScreenController.advanceFlag = true;
                }
                ScreenController.needsRedraw = false;
            }
            // Sprite 3 is painted on every call to screen 2, whether or not a redraw was
            // requested.
            ScreenController.sprites[3].paint(GLLib.graphics, 0, 0, 0, 0, 0);
            Actor.setPaused(false);
        }
    }

    /**
     * The id must be stored before the switch to mode 27.
     */
    private static void setPendingIcon(final int pendingIconId) {
        ScreenController.pendingIconId = pendingIconId;
        setMode(27);
    }
}
