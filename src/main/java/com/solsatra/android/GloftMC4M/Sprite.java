package com.solsatra.android.GloftMC4M;

import javax.microedition.lcdui.Graphics;

/**
 * A sprite as ScreenController.loadSprite parses it: modules
 * (parts) with a size and one palette colour each, frames made of module elements, animations
 * made of frame steps, and palettes. Frames are drawn straight from that data, one solid
 * rectangle per module. Font sprites draw their text with the system font in the colour of the
 * current palette.
 */
public class Sprite {
    public static final int FLIP_X = 1;
    public static final int FLIP_Y = 2;
    private static final int[] DEFAULT_COLORS = {0xFFE04040, 0xFF40C040, 0xFF4060E0, 0xFFE0C040, 0xFFC040C0, 0xFF40C0C0};

    // Filled by ScreenController.loadSprite.
    public int features;
    public int partCount;
    public short[] partU, partV, partWidth, partHeight;
    public byte[] partRotation;
    public int[] partTypes, partMisc;
    public short[] partExtraData, partExtraIndex;
    public byte[] elementIds, elementX, elementY, elementFlags, elementExtra;
    public short[] elementIdsWide, elementXWide, elementYWide;
    public byte[] frameRects, frameElementCounts, frameBounds;
    public short[] frameRectsWide, frameElementStarts, frameRectStarts, frameBoundsWide;
    public byte[] stepFrames, stepTimes, stepX, stepY, stepFlags;
    public short[] stepFramesWide, stepXWide, stepYWide;
    public byte[] animStepCounts;
    public short[] animStepStarts;
    public int[] colorCounts;
    public int paletteCount;
    /** [image][palette][colour] ARGB. */
    public int[][][] paletteData;
    public int pixelFormat;
    public boolean hasAlpha, useAlpha;
    public int[] indexMasks, indexBits;
    public int[] partDataOffsets;
    /** Module data: one palette index per module. */
    public byte[] partData;
    public int currentPalette;
    public short[][] imageCache;
    public int loadFlags;

    // Drawing state.
    public int palette;
    private int savedPalette;
    public int imageIndex;
    /** Module remap slot used for drawing, -1 for none. */
    public int frameSelect = -1;
    public short[][] moduleRemap = new short[16][];
    private short[] moduleMapping;
    private boolean mirror;
    /** Palette index of each module, kept when the module data is dropped. */
    private byte[] moduleColorIndex;
    private int[] moduleColor;
    private int[] modulePalette;

    // Shared scratch.
    public static short[] tempRect = new short[4];
    public static int[] tmpPoint = new int[2];
    public static byte[] scratch;
    private static int[] tempBufferA, tempBufferB;
    /** Widest line and line height of the text measured last. */
    public static int textWidth, lineHeight;

    public Sprite() {
    }

    // ---- loader support ----

    public void ensurePartTypes(int count) {
        if (partTypes == null) {
            partTypes = new int[count];
            partMisc = new int[count];
        }
    }

    public void initPalettes(int images) {
        if (paletteData == null) {
            paletteData = new int[images][][];
        }
    }

    /** Reads image index's palettes (paletteCount x colors ARGB ints); returns the next position. */
    public int readImage(int pos, byte[] data, int imageWidth, int colors, int index) {
        int[][] palettes = new int[paletteCount][colors];
        for (int p = 0; p < paletteCount; p++) {
            for (int c = 0; c < colors; c++, pos += 4) {
                palettes[p][c] = GLLib.getInt(data, pos);
            }
        }
        paletteData[index] = palettes;
        return pos;
    }

    public int getPartDataOffset(int part) {
        return partDataOffsets[part];
    }

    public int getFrameCount() {
        return frameElementCounts == null ? 0 : frameElementCounts.length;
    }

    /** The bounds {left, top, right, bottom} of frame's modules drawn at (x, y) with flags. */
    public void getFrameRect(short[] out, int frame, int x, int y, int flags) {
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
        int start = frameElementStarts[frame];
        for (int e = start; e < start + (frameElementCounts[frame] & 0xFF); e++) {
            int[] r = elementRect(e, flags);
            left = Math.min(left, r[0]);
            top = Math.min(top, r[1]);
            right = Math.max(right, r[0] + r[2]);
            bottom = Math.max(bottom, r[1] + r[3]);
        }
        if (left > right) {
            left = top = right = bottom = 0;
        }
        out[0] = (short) (x + left);
        out[1] = (short) (y + top);
        out[2] = (short) (x + right);
        out[3] = (short) (y + bottom);
    }

    /** Flagged sprites share their built images; drawing reads the module data, so none are built. */
    public void buildShared(int palette) {
    }

    public void setCaching(boolean on) {
    }

    /** Module part is drawn in color from now on. */
    public void buildPartWithColor(int part, int color) {
        if (moduleColor == null) {
            moduleColor = new int[partCount];
        }
        moduleColor[part] = color | 0x01000000;
    }

    /** Module part is drawn with palette pal whatever palette is selected. */
    public void buildPartWithPalette(int part, int pal) {
        if (modulePalette == null) {
            modulePalette = new int[partCount];
            java.util.Arrays.fill(modulePalette, -1);
        }
        modulePalette[part] = pal;
    }

    /** Builds the image of one module; modules are drawn from their data, so this keeps its colour. */
    public void buildPart(int part, int pal, int a, int b) {
        keepModuleColors();
    }

    /** Drops the raw module data once its colours are kept. */
    public void clearPartData() {
        keepModuleColors();
        partData = null;
        partDataOffsets = null;
    }

    private void keepModuleColors() {
        if (moduleColorIndex == null && partData != null) {
            moduleColorIndex = new byte[partCount];
            for (int m = 0; m < partCount; m++) {
                moduleColorIndex[m] = partData[partDataOffsets[m]];
            }
        }
    }

    // ---- caching: frames are drawn from the module data, so these build nothing ----

    public static void setCacheMode(int mode) {
    }

    public static void setCacheRange(int first, int last) {
    }

    public static void preload(int first, int last) {
    }

    public void cacheFrame(int pal, int frame, int flags) {
    }

    public void cacheAnimation(int pal, int anim, int flags) {
    }

    public void cacheImages(int pal, int first, int last, int flags) {
    }

    public void cachePalettes(int first, int last) {
    }

    public void buildCache(int pal, int first, int last) {
    }

    public void prepareImages() {
    }

    public void commit() {
    }

    public void refresh() {
    }

    public void freeModuleData() {
        clearPartData();
    }

    /** Frees everything; the sprite draws nothing afterwards. */
    public void unload() {
        partCount = 0;
        partData = null;
        paletteData = null;
        frameElementCounts = null;
        animStepCounts = null;
        moduleColorIndex = null;
    }

    // ---- modules ----

    public int getModuleWidth(int module) {
        return partWidth[module];
    }

    public int getModuleHeight(int module) {
        return partHeight[module];
    }

    public int getModuleX(int module) {
        return partU[module];
    }

    public int getModuleY(int module) {
        return partV[module];
    }

    /** The module's pixels, w x h ARGB, in the current palette. */
    public int[] getModuleImage(int module) {
        int[] pixels = new int[partWidth[module] * partHeight[module]];
        java.util.Arrays.fill(pixels, moduleColor(module));
        return pixels;
    }

    public void setModuleMapping(short[] mapping) {
        moduleMapping = mapping;
    }

    private int mapModule(int module) {
        if (frameSelect >= 0 && moduleRemap[frameSelect] != null) {
            module = moduleRemap[frameSelect][module];
        }
        if (moduleMapping != null && module < moduleMapping.length && moduleMapping[module] < partCount) {
            module = moduleMapping[module];
        }
        return module;
    }

    private int moduleColor(int module) {
        if (moduleColor != null && moduleColor[module] != 0) {
            return moduleColor[module] | 0xFF000000;
        }
        int index;
        if (moduleColorIndex != null) {
            index = moduleColorIndex[module] & 0xFF;
        } else if (partData != null) {
            index = partData[partDataOffsets[module]] & 0xFF;
        } else {
            // No image data: a colour of its own for each module.
            return DEFAULT_COLORS[module % DEFAULT_COLORS.length];
        }
        int pal = modulePalette != null && modulePalette[module] >= 0 ? modulePalette[module] : palette;
        return paletteData[0][Math.min(pal, paletteData[0].length - 1)][index];
    }

    // ---- frames ----

    /** Rect {x, y, w, h} of element e relative to the frame origin, flipped by flags. */
    private int[] elementRect(int e, int flags) {
        int module = mapModule(elementIdsWide != null ? elementIdsWide[e] : elementIds[e] & 0xFF);
        int w = partWidth[module];
        int h = partHeight[module];
        int x = elementXWide != null ? elementXWide[e] : elementX[e];
        int y = elementYWide != null ? elementYWide[e] : elementY[e];
        int f = flags ^ elementFlags[e];
        if ((f & FLIP_X) != 0) {
            x = -x - w;
        }
        if ((f & FLIP_Y) != 0) {
            y = -y - h;
        }
        return new int[] {x, y, w, h, module};
    }

    /** Draws frame at (x, y); flags FLIP_X / FLIP_Y mirror it around (x, y). */
    public void paintFrame(Graphics g, int frame, int x, int y, int flags) {
        if (mirror) {
            flags ^= FLIP_X;
        }
        int percent = 100;
        if (GLLib.isRenderFlagSet(13)) {
            percent = GLLib.postEffectParams[13][0] < 0 ? 100 : GLLib.postEffectParams[13][0];
        }
        int saved = g.getColor();
        // Scaled drawing (GLLib.setTransformScale) scales the element offsets and sizes.
        int t = GLLib.getCurrentTransform();
        int start = frameElementStarts[frame];
        for (int e = start; e < start + (frameElementCounts[frame] & 0xFF); e++) {
            int[] r = elementRect(e, flags);
            int color = moduleColor(r[4]);
            int alpha = (color >>> 24) * percent / 100;
            if (alpha > 0) {
                g.setColor((alpha << 24) | (color & 0xFFFFFF));
                GLLib.transformPoint(t, r[0], r[1], r);
                GLLib.transformSize(t, r[2], r[3], tmpPoint);
                g.D(x + r[0], y + r[1], tmpPoint[0], tmpPoint[1]);
            }
        }
        g.setColor(saved);
    }

    /** The same with a value the callers always pass as 0 before the position. */
    public void paintFrame(Graphics g, int frame, int unused, int x, int y, int flags) {
        paintFrame(g, frame, x, y, flags);
    }

    public void setMirror(boolean on) {
        mirror = on;
    }

    private int boundsValue(int frame, int k) {
        return frameBoundsWide != null ? frameBoundsWide[(frame << 2) + k] : frameBounds[(frame << 2) + k];
    }

    public int getFrameWidth(int frame) {
        return boundsValue(frame, 2);
    }

    public int getFrameHeight(int frame) {
        return boundsValue(frame, 3);
    }

    /** Frame's bounds {x, y, w, h} into out at offset. */
    public void readFrame(int frame, int x, int y, int[] out, int offset, boolean unused) {
        for (int k = 0; k < 4; k++) {
            out[offset + k] = boundsValue(frame, k) + (k == 0 ? x : k == 1 ? y : 0);
        }
    }

    /** Value k of frame's rectangle data (four per rectangle), 0 when the frame has fewer. */
    public int getFrameValue(int frame, int k) {
        if (frameRectStarts == null) {
            return 0;
        }
        int index = (frameRectStarts[frame] << 2) + k;
        if (index >= frameRectStarts[frame + 1] << 2) {
            return 0;
        }
        return frameRectsWide != null ? frameRectsWide[index] : frameRects[index];
    }

    /** Position {x, y} of frame's rectangle k into out, or null when the frame has none. */
    public int[] findFrameLink(int frame, int k, int[] out) {
        if (frameRectStarts == null || frameRectStarts[frame] + k >= frameRectStarts[frame + 1]) {
            return null;
        }
        out[0] = getFrameValue(frame, k << 2);
        out[1] = getFrameValue(frame, (k << 2) + 1);
        return out;
    }

    /** An image of frame in palette pal, the frame's origin at its bounds' corner. */
    public Image getImage(int pal, int frame, int flags) {
        getFrameRect(tempRect, frame, 0, 0, flags);
        Image image = Image.createImage(Math.max(1, tempRect[2] - tempRect[0]), Math.max(1, tempRect[3] - tempRect[1]));
        int saved = palette;
        palette = pal;
        paintFrame(image.getGraphics(), frame, -tempRect[0], -tempRect[1], flags);
        palette = saved;
        return image;
    }

    // ---- animations ----

    private int stepIndex(int anim, int i) {
        return animStepStarts[anim] + i;
    }

    /** Number of steps of anim (at least 1). */
    public int getAnimLength(int anim) {
        return Math.max(1, animStepCounts[anim] & 0xFF);
    }

    public int frameAt(int anim, int i) {
        int s = stepIndex(anim, i);
        return stepFramesWide != null ? stepFramesWide[s] : stepFrames[s] & 0xFF;
    }

    public int getFrameX(int anim, int i) {
        int s = stepIndex(anim, i);
        return stepXWide != null ? stepXWide[s] : stepX[s];
    }

    public int getFrameY(int anim, int i) {
        int s = stepIndex(anim, i);
        return stepYWide != null ? stepYWide[s] : stepY[s];
    }

    /** Time (in frames) of step i of anim. */
    public int getFrameParam(int anim, int i) {
        return stepTimes[stepIndex(anim, i)] & 0xFF;
    }

    /** Draws step i of anim: its frame, moved by the step's offset and flipped by its flags. */
    public void paintAnimFrame(Graphics g, int anim, int i, int x, int y, int flags) {
        int s = stepIndex(anim, i);
        int dx = getFrameX(anim, i);
        int dy = getFrameY(anim, i);
        paintFrame(g, frameAt(anim, i), x + ((flags & FLIP_X) != 0 ? -dx : dx), y + ((flags & FLIP_Y) != 0 ? -dy : dy), flags ^ stepFlags[s]);
    }

    // ---- palettes ----

    public void setPalette(int pal) {
        savedPalette = palette;
        palette = pal;
    }

    /** Goes back to the palette selected before the last setPalette. */
    public void restorePalette() {
        palette = savedPalette;
    }

    public void copyPalette(int from, int to) {
        if (paletteData == null) {
            return;
        }
        for (int i = 0; i < paletteData.length; i++) {
            int[][] palettes = paletteData[i];
            if (to >= palettes.length) {
                palettes = java.util.Arrays.copyOf(palettes, to + 1);
                paletteData[i] = palettes;
            }
            palettes[to] = palettes[from].clone();
        }
        paletteCount = Math.max(paletteCount, to + 1);
    }

    public void swapPalette(int a, int b) {
        for (int[][] palettes : paletteData) {
            int[] t = palettes[a];
            palettes[a] = palettes[b];
            palettes[b] = t;
        }
    }

    /** Sets the alpha (0..255) of every colour of palette pal. */
    public void setPaletteAlpha(int pal, int alpha) {
        for (int[][] palettes : paletteData) {
            for (int c = 0; c < palettes[pal].length; c++) {
                palettes[pal][c] = (alpha << 24) | (palettes[pal][c] & 0xFFFFFF);
            }
        }
    }

    // ---- text (font sprites) ----

    /** The font's character map; the system font draws every character, so it is not needed. */
    public void setCharMap(short[] map) {
    }

    private int textColor() {
        return paletteData == null ? 0xFFFFFFFF : paletteData[0][Math.min(palette, paletteData[0].length - 1)][0];
    }

    public int getLineHeight() {
        return Graphics.getFontHeight();
    }

    public int getLineSpacing() {
        return 2;
    }

    /** Measures text: textWidth is its widest line, lineHeight the height of one line. */
    public void updateStringSize(String text) {
        int widest = 0;
        for (String line : text.split("\n", -1)) {
            widest = Math.max(widest, Graphics.stringWidth(line));
        }
        textWidth = widest;
        lineHeight = getLineHeight();
    }

    public void updateStringSize(String text, short[] lines) {
        updateStringSize(text);
    }

    /** Draws text (lines split at '\n') placed as a block by the MIDP anchor. */
    public void drawString(Graphics g, String text, int x, int y, int anchor) {
        String[] lines = text.split("\n", -1);
        short[] layout = new short[1 + lines.length * 2];
        layout[0] = (short) lines.length;
        for (int i = 0, at = 0; i < lines.length; at += lines[i].length() + 1, i++) {
            layout[1 + i * 2] = (short) at;
            layout[2 + i * 2] = (short) (at + lines[i].length());
        }
        drawWrappedText(g, text, layout, x, y, 0, lines.length, anchor);
    }

    /**
     * Splits text into lines no wider than width (at spaces, or anywhere in a word longer than a
     * line, and at '\n'). Returns {count, start0, end0, start1, end1, ...}; textWidth becomes the
     * widest line.
     */
    public short[] wrapText(String text, int width, int flags) {
        java.util.List<int[]> lines = new java.util.ArrayList<int[]>();
        int widest = 0;
        int start = 0;
        while (start <= text.length()) {
            int newline = text.indexOf('\n', start);
            int end = newline < 0 ? text.length() : newline;
            int cut = end;
            while (Graphics.stringWidth(text.substring(start, cut)) > width) {
                int space = text.lastIndexOf(' ', cut - 1);
                cut = space > start ? space : cut - 1;
                if (cut <= start + 1) {
                    cut = start + 1;
                    break;
                }
            }
            lines.add(new int[] {start, cut});
            widest = Math.max(widest, Graphics.stringWidth(text.substring(start, cut)));
            start = cut < end && text.charAt(cut) == ' ' ? cut + 1 : cut;
            if (start == end) {
                if (newline < 0) {
                    break;
                }
                start = end + 1;
            }
        }
        short[] out = new short[1 + lines.size() * 2];
        out[0] = (short) lines.size();
        for (int i = 0; i < lines.size(); i++) {
            out[1 + i * 2] = (short) lines.get(i)[0];
            out[2 + i * 2] = (short) lines.get(i)[1];
        }
        textWidth = widest;
        lineHeight = getLineHeight();
        return out;
    }

    /** Draws count lines of a wrapText layout from line first, as one block placed by anchor. */
    public void drawWrappedText(Graphics g, String text, short[] lines, int x, int y, int first, int count, int anchor) {
        int last = Math.min(lines[0], first + count);
        int step = getLineHeight() + getLineSpacing();
        int height = (last - first) * step - getLineSpacing();
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= height / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= height;
        }
        int horizontal = anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT);
        int saved = g.getColor();
        g.setColor(textColor());
        for (int i = first; i < last; i++, y += step) {
            String line = text.substring(lines[1 + i * 2], lines[2 + i * 2]);
            // Markup: a backslash and a digit n switch the text to palette n and are not drawn.
            for (int k = line.indexOf('\\'); paletteData != null && k >= 0 && k + 1 < line.length() && Character.isDigit(line.charAt(k + 1)); k = line.indexOf('\\')) {
                g.setColor(paletteData[0][Math.min(line.charAt(k + 1) - '0', paletteData[0].length - 1)][0]);
                line = line.substring(0, k) + line.substring(k + 2);
            }
            g.drawString(line, x, y, horizontal | Graphics.TOP);
        }
        g.setColor(saved);
    }

    /** A scratch pixel buffer of at least 800 x 120 that is not other. */
    public static int[] getTempBuffer(int[] other) {
        if (tempBufferA == null) {
            tempBufferA = new int[800 * 120];
            tempBufferB = new int[800 * 120];
        }
        return other == tempBufferA ? tempBufferB : tempBufferA;
    }
}
