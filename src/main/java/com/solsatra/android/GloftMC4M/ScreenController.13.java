package com.solsatra.android.GloftMC4M;

public final class ScreenController extends GLLib {
    private static DeviceConfig primaryPanel;
    private static DeviceConfig ringSpriteAlt;
    static DialogPanel activeDialog;
    private static int cachedSrcWidth;
    private static int cachedSrcHeight;
    private static int cachedDstWidth;
    private static int cachedDstHeight;
    private static Actor[] lanesA;
    private static Actor[] lanesB;
    public static ScriptPlayer activeScript;
    public static int centerX;
    static boolean inBuildScreen;
    public static Sprite[] sprites;
    private static short[] labelLayout;
    private static Image backBuffer;
    private static int[] messageState;
    private static DeviceConfig messageSprite;
    private static int flashTimer;
    public static boolean bloodEnabled;
    static PlayerEntity activeScene;
    static int currentLevel;
    private static byte[] alphaMask;
    private static int bufWidth;
    private static int bufHeight;
    private static int[] maskPixels;
    private static int overlayWidth;
    private static int overlayHeight;
    private static int progressValue;
    static int progressMax;
    private static boolean inputLocked;
    public static boolean resumeFlag;
    public static boolean hideFlag;
    private static short[] pendingBuffer;
    public static int remainingTime;
    public static int elapsedTime;
    public static int sceneTimer;
    public static int splitX;
    public static int splitY;
    public static boolean timerEnabled;
    private static boolean holdFlag;
    private static int holdTicks;
    private static short[] scaleXTable;
    private static short[] scaleYTable;
    private static int[] scaleYOffsets;
    private static int[] scaleRowOffsets;
    public static int flickerFrame;
    public static boolean blurEnabled;
    public static boolean fastForward;
    public static boolean hudActive;
    public static int pendingSoundOption;
    public static boolean autoPlay;
    public static int zoomPercent;
    private static int fadeStep;
    private static int fadeDuration;
    private static int fadeDelta;
    private static int fadeLevel;
    public static int cameraX2;
    public static int baseIndex;
    public static int rowBaseY;
    private static int minCameraX;
    private static int minCameraY;
    private static int maxCameraX;
    private static int maxCameraY;
    public static int buttonX;
    public static int buttonY;
    private static int hintFrame;
    static String bannerText;
    private static int animFrame;

    private void drawFrame() {
        // In the build screen, drawing goes to the off-screen buffer.
        if (inBuildScreen) {
            GLLib.currentGraphics = GLLib.bufferGraphics;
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
            if (lanesB == null) {
                lanesB = new Actor[6];
                for (int k = 0; k < lanesB.length; k += 2) {
                    lanesB[k] = Actor.create((centerX << 8) - 8448, 0, 24, -1, GLLib.random(0, 2), 20, -1);
                    lanesB[k + 1] = Actor.create((centerX << 8) + 8448, 0, 24, -1, GLLib.random(0, 2), 20, -1);
                    lanesB[k + 1].motionKind = 6900;
                    lanesB[k].motionKind = 6900;
                    lanesB[k].height = lanesB[k + 1].height = rowBaseY + k / 2 * 4388;
                    lanesB[k].activate();
                    lanesB[k + 1].activate();
                    Actor.sortUnits();
                    lanesB[k].setScale(131072);
                    lanesB[k + 1].setScale(131072);
                    // lanesB pairs sit 51200 either side of cameraX2 + 102400, with rows 17152
                    // apart and the left actor half a row lower.
                    lanesB[k].posX = cameraX2 + 102400 - 51200;
                    lanesB[k].posY = baseIndex + (k >> 1) * 17152 + 8576;
                    lanesB[k + 1].posX = cameraX2 + 102400 + 51200;
                    lanesB[k + 1].posY = baseIndex + (k >> 1) * 17152;
                }
            }
            for (int k = 0; k < lanesB.length; k += 2) {
                // The clip is re-applied before every render, so each actor is cut at
                // Camera.clipBottom + buttonY.
                GLLib.setClip(0, 0, 800, Camera.clipBottom + buttonY);
                lanesB[k].render();
                GLLib.setClip(0, 0, 800, Camera.clipBottom + buttonY);
                lanesB[k + 1].render();
            }
            GLLib.setClip(0, 0, 800, 480);
            if (lanesA == null) {
                lanesA = new Actor[6];
                for (int k = 0; k < lanesA.length; k += 2) {
                    lanesA[k] = Actor.create((centerX << 8) - 8448, 0, 17, -1, GLLib.random(1, 3), 20, -1);
                    lanesA[k + 1] = Actor.create((centerX << 8) + 8448, 0, 17, -1, GLLib.random(1, 3), 20, -1);
                    lanesA[k + 1].motionKind = 6991;
                    lanesA[k].motionKind = 6991;
                    lanesA[k].height = lanesA[k + 1].height = rowBaseY + k / 2 * 4388;
                    lanesA[k].activate();
                    lanesA[k + 1].activate();
                    Actor.sortUnits();
                    lanesA[k].setScale(131072);
                    lanesA[k + 1].setScale(131072);
                    // lanesA pairs spread out from 102400 in steps of 23552, with the right actor
                    // offset by half a step. For example, row 0 is at 78848 and 114176.
                    lanesA[k].posX = 102400 - ((k >> 1) + 1) * 23552;
                    lanesA[k].posY = baseIndex + Camera.laneOffsetY;
                    lanesA[k + 1].posX = 102400 + (k >> 1) * 23552 + 11776;
                    lanesA[k + 1].posY = baseIndex + Camera.laneOffsetY;
                }
            }
            for (int k = 0; k < lanesA.length; k += 2) {
                GLLib.setClip(0, 0, 800, Camera.clipBottom + buttonY);
                lanesA[k].render();
                GLLib.setClip(0, 0, 800, Camera.clipBottom + buttonY);
                lanesA[k + 1].render();
            }
            GLLib.setClip(0, 0, 800, 480);
        }
        Actor.drawGroup(0);
        if (isTypeThreeState(currentLevel) || isTypeFourState()) {
            Actor.paintUnits(GLLib.currentGraphics);
        }
        Actor.updateEffects();

        if (activeScene == null) {
            updateLoadingState();
            if (bloodEnabled) {
                drawLoadingOverlay(0xFF0000);
            } else {
                drawLoadingOverlay(0x98DB67);
            }
        }

        if (isStateActive(currentLevel)) {
            if (bloodEnabled) {
                drawLoadingOverlay(0xFF0000);
            } else {
                drawLoadingOverlay(0x98DB67);
            }
            updateLoadingState();

            // A progressMax of 0 means no bar is shown.
            if (progressMax != 0) {
                progressValue++;
                int maxBarHeight = sprites[43].getFrameHeight(sprites[43].getAnimFrame(188, 0));
                int maxBarWidth = sprites[43].getFrameWidth(sprites[43].getAnimFrame(188, 0));

                // The bar fills over progressMax frames. For example, progressMax 60 with a
                // 90-pixel frame gives 45 pixels after 30 frames. Once past full height, both
                // counters reset to 0 and the bar disappears.
                int currentBarHeight = progressValue * maxBarHeight / progressMax;
                if (currentBarHeight > maxBarHeight) {
                    progressValue = 0;
                    progressMax = 0;
                } else {
                    sprites[43].drawAnimFrame(GLLib.currentGraphics, 188, 0, 10, 170, 0);
                    sprites[43].drawAnimFrame(GLLib.currentGraphics, 189, 0, 10, 170, 0);
                    // The third draw shows only a strip currentBarHeight tall, starting at 170 -
                    // maxBarHeight - 1.
                    GLLib.setClip(9 - maxBarWidth / 2, 170 - maxBarHeight - 1, maxBarWidth + 1, currentBarHeight);
                    sprites[43].drawAnimFrame(GLLib.currentGraphics, 188, 0, 10, 170, 0);
                    // reset clip
                    GLLib.setClip(0, 0, 800, 480);
                }
            }
        }

        if (inBuildScreen) {
            // The frame drawn so far is copied into backBuffer, which becomes the background at
            // the start of the next frame.
            blitImage(GLLib.spareGraphics = backBuffer.surface.getGraphics(), GLLib.bufferImage, 0, 0, 0);
        }
        // Motion blur applies only outside the active state.
        if (blurEnabled && !isStateActive(currentLevel)) {
            javax.microedition.lcdui.q graphics = GLLib.currentGraphics;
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
            activeScene.render();
        }

        // brighten the screen step by step
        if (pendingSoundOption >= 0) {
            javax.microedition.lcdui.q graphics = GLLib.currentGraphics;
            if (GLLib.hasCapability(4)) {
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
                    drawRgbRows(graphics, rgb, 0, 800, 0, y + 0, 800, rows, false);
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
            (GLLib.currentGraphics = GLLib.spareGraphics).setColor(0);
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
                    if (cachedSrcWidth != srcWidth || cachedSrcHeight != bandHeight || cachedDstWidth != 800 || cachedDstHeight != 120) {
                        for (int x = 0; x < 800; x++) {
                            scaleXTable[x] = (short) (x * srcWidth / 800);
                        }
                        for (int y = 0; y < 120; y++) {
                            scaleYTable[y] = (short) (y * bandHeight / 120);
                            scaleYOffsets[y] = scaleYTable[y] * srcWidth;
                            scaleRowOffsets[y] = y * 800;
                        }
                    }
                    cachedSrcWidth = srcWidth;
                    cachedSrcHeight = bandHeight;
                    cachedDstWidth = 800;
                    cachedDstHeight = 120;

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
                GLLib.currentGraphics.a(dst, 0, 800, 0, band * 120, 800, 120, false);
            }
        }

        drawSceneOverlay();
        if (isTypeFourState() || isStateSeven() || isBonusMode()) {
            Actor.restoreViewport();
            Actor.paintForeground(GLLib.currentGraphics);
            // letterbox bars slide in or out
            if (holdFlag) {
                // Bars move 4 pixels per frame up to 30, so sliding in takes 8 frames (28, then 32
                // clamped to 30).
                if (holdTicks < 30) {
                    holdTicks += 4;
                    if (holdTicks > 30) {
                        holdTicks = 30;
                    }
                }
            }
            else if (holdTicks > 0) {
                holdTicks -= 4;
                if (holdTicks < 0) {
                    holdTicks = 0;
                }
            }
            if (holdTicks > 0) {
                GLLib.setColor(0);
                GLLib.fillRect(0, 0, 800, holdTicks);
                GLLib.fillRect(0, 480 - holdTicks, 800, holdTicks);
            }
        }
        if (!isStateEight()) {
            Actor.restoreViewport();
        } else {
            Actor.paintPauseLayer();
            Actor.paintPauseButtons();
        }
        if (activeScene.state == 69) {
            javax.microedition.lcdui.q panelGraphics = GLLib.currentGraphics;
            GLLib.setArgbColor(0x65002A48);
            GLLib.fillArgbRect(panelGraphics, 0, 0, 800, 480);
            // Panel objects are reused across frames; only the sprite is swapped if sprites[47]
            // was replaced.
            if (primaryPanel == null) {
                primaryPanel = new DeviceConfig(sprites[47], 0, 0);
            } else if (primaryPanel.getSprite() != sprites[47]) {
                primaryPanel.setSprite(sprites[47]);
            }
            primaryPanel.setAnim(69, -1);
            primaryPanel.update(GLLib.frameDelta);
            primaryPanel.setPosition(400, 240);
            primaryPanel.draw();
            if (ringSpriteAlt == null) {
                ringSpriteAlt = new DeviceConfig(sprites[47], 0, 0);
            }
            ringSpriteAlt.setAnim(76, -1);
            ringSpriteAlt.update(GLLib.frameDelta);
            ringSpriteAlt.setPosition(400, 240);
            ringSpriteAlt.draw();
            // Arrows and hint appear only when no script runs, no dialog has finished its hold,
            // and the mode is not 5.
            if ((activeScript == null || !activeScript.isRunning()) && (activeDialog == null || (activeDialog != null && !activeDialog.isHoldFinished())) && getCurrentMode() != 5) {
                // scroll arrows where the camera can still move
                if (cameraX2 > minCameraX) {
                    primaryPanel.getSprite().drawAnimFrame(panelGraphics, 72, 0, 400, 240, 0);
                }
                // 204800 is 800 << 8, one screen width in the same << 8 units as centerX.
                // Likewise, 122880 below is 480 << 8.
                if (cameraX2 + 204800 < maxCameraX) {
                    primaryPanel.getSprite().drawAnimFrame(panelGraphics, 73, 0, 400, 240, 0);
                }
                if (baseIndex > minCameraY) {
                    primaryPanel.getSprite().drawAnimFrame(panelGraphics, 70, 0, 400, 240, 0);
                }
                if (baseIndex + 122880 < maxCameraY) {
                    primaryPanel.getSprite().drawAnimFrame(panelGraphics, 71, 0, 400, 240, 0);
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
        javax.microedition.lcdui.q graphics = GLLib.currentGraphics;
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
                        // Offsetting by (40 - size) / 2 keeps each growing cell centred in its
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
            GLLib.fillArgbRect(GLLib.currentGraphics, 0, 0, 800, 480);
            // Restores opaque black for later ARGB fills.
            GLLib.setArgbColor(0xFF000000);
        }

        //dialog
        if (activeDialog != null) {
            activeDialog.draw();
        }

        // help overlay
        Actor focused = Actor.focusedUnit;
        if (activeScene != null && activeScene.helpVisible) {
            GLLib.getScreenGraphics().setColor(0);
            GLLib.getScreenGraphics().D(0, 0, 800, 480);
            javax.microedition.lcdui.q screenGraphics = GLLib.getScreenGraphics();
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
                final int maxFrame = sprites[47].getAnimFrameCount(68);
                if (animFrame >= maxFrame) {
                    animFrame = 0;
                }
                sprites[47].drawAnimFrame(GLLib.getScreenGraphics(), 68, animFrame, 400, 240, 0);
            }

            // The hint is hidden, and hintFrame reset, while a script runs, a dialog has finished
            // its hold, the mode is 5, or hintFrame has reached 32.
            if (activeScript != null && activeScript.isRunning() || activeDialog != null && (activeDialog == null || activeDialog.isHoldFinished()) || getCurrentMode() == 5 || hintFrame >= 32) {
                hintFrame = 0;
            } else {
                sprites[1].drawWrappedText(GLLib.getScreenGraphics(), getLabel(393), sprites[1].wrapText(getLabel(393), 200, 250), 120, 25, 0, 4, 17);
                sprites[1].setPalette(0);
                sprites[1].drawString(GLLib.getScreenGraphics(), getLabel(394), 40, 335, 20);
                sprites[1].drawWrappedText(GLLib.getScreenGraphics(), getLabel(394), sprites[1].wrapText(getLabel(394), 200, 250), 98, 495, 0, 4, 17);
            }
        }

        // BANNER messages
        javax.microedition.lcdui.q bannerGraphics = GLLib.currentGraphics;
        banner: {
            if (bannerText != null && remainingTime <= 0) {
                messageState[2]++;
                sprites[1].updateStringSize(bannerText);

                String textdraw;
                // While messageState[2] is below messageState[1] and scrambling is on, one more
                // character is revealed each frame.
                if (messageState[2] < messageState[1] && shouldScrambleBanner()) {
                    // reveal the text so far, followed by a random capital letter
                    textdraw = bannerText.substring(0, messageState[2]) + (char) (GLLib.random(0, 25) + 65);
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
                    GLLib.fillArgbRect(bannerGraphics, boxarea_x, boxarea_y, Sprite.textWidth + 6, Sprite.lineHeight * labelLayout[0] + 6 + labelLayout[0]);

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
            GLLib.fillRectOn(GLLib.currentGraphics, 665, 75, 130, 30);
            sprites[1].drawString(GLLib.currentGraphics, s, 665, 75, 20);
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
            sprites[1].drawString(GLLib.currentGraphics, s, splitX, splitY, 20);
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
            GLLib.fillArgbRect(GLLib.currentGraphics, 0, 105, GLLib.getScreenWidth(), 30);
            sprites[1].drawString(GLLib.currentGraphics, s, 680, 115, 20);
        }

        drawSoftKeys(GLLib.getScreenGraphics());

        if (fastForward) {
            // The flick effect lasts 100 frames after fastForward is set, then turns itself off.
            if (++flickerFrame > 100) {
                fastForward = false;
                flickerFrame = 0;
            }
            drawFlickEffect(GLLib.currentGraphics, Sprite.getTempBuffer(null));
        }

        if (flashTimer > 0) {
            if (bloodEnabled) {
                // When the scene uses screen graphics, currentGraphics is redirected there and
                // stays so for finishOverlays and finishFrame.
                if (activeScene.usesScreenGraphics()) {
                    GLLib.currentGraphics = GLLib.getScreenGraphics();
                    drawFlashOverlay(0x58FF0000);
                } else {
                    drawFlashOverlay(0x58FF0000);
                }
            } else if (activeScene.usesScreenGraphics()) {
                GLLib.currentGraphics = GLLib.getScreenGraphics();
                drawFlashOverlay(0x58A16414);
            } else {
                drawFlashOverlay(0x58A16414);
            }

            // Each count is one frame of flash.
            flashTimer--;
        }

        finishOverlays();
        finishFrame();
    }
}
