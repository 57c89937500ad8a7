package com.solsatra.android.GloftMC4M;

import javax.microedition.lcdui.Graphics;

/**
 * The animation player with the
 * engine's static tile layers and sound channels. A player steps through one animation of its
 * sprite and draws the current step at its screen position. Tile layers are drawn once into an
 * image. Sound channels keep their state (sound id, playing or paused, loops, volume); the game
 * ships no sound data, so a sound that does not loop ends on the next update and nothing is heard.
 */
public class DeviceConfig {
    /** Milliseconds of one unit of an animation step's time. */
    public static final int STEP_TIME_MS = 50;
    public static final int CHANNELS = 5;
    public static final int STOPPED = 0, PAUSED = 1, PLAYING = 2;

    private Sprite sprite;
    /** Current animation, -1 for none. */
    public int animation = -1;
    /** Step of the animation shown. */
    public int currentStep;
    public int screenX, screenY;
    /** The player that steps this object's animation: the object itself. */
    public final DeviceConfig animPlayer = this;
    private int loops;
    private int stepTime;
    private int firstStep = -1, lastStep = -1;
    private int offsetX, offsetY;
    private int speedNumerator = 1, speedDenominator = 1;

    // Sound.
    static byte[][] soundHeaders;
    private static boolean[] configured = new boolean[0];
    private static final int[] channelState = new int[CHANNELS];
    private static final int[] channelSound = {-1, -1, -1, -1, -1};
    private static final int[] channelLoops = new int[CHANNELS];
    private static final int[] channelVolume = new int[CHANNELS];

    // Tile layers.
    private static int tileWidth = 40, tileHeight = 40;
    private static final Image[] layerImages = new Image[8];
    private static final Image[] viewImages = new Image[8];
    private static final int[][] layerOrigins = new int[8][2];
    private static int selectedLayer;

    public DeviceConfig(Sprite sprite, int x, int y) {
        this.sprite = sprite;
        screenX = x;
        screenY = y;
    }

    public Sprite getSprite() {
        return sprite;
    }

    public void setSprite(Sprite sprite) {
        this.sprite = sprite;
    }

    /** Starts anim from its first step; loops -1 repeats it forever, n plays it n times (0 once). */
    public void setAnimation(int anim, int loops) {
        animation = anim;
        this.loops = loops;
        currentStep = 0;
        stepTime = 0;
        firstStep = lastStep = -1;
    }

    public void setFrame(int step) {
        currentStep = step;
        stepTime = 0;
    }

    public void setPosition(int x, int y) {
        screenX = x;
        screenY = y;
    }

    /** Index of step i of anim in the sprite's step table. */
    public int frameIndex(int anim, int i) {
        return sprite.animStepStarts[anim] + i;
    }

    /** Plays only the steps from this one (a frameIndex value) on. */
    public void setStartFrame(int stepIndex) {
        firstStep = stepIndex - sprite.animStepStarts[animation];
        currentStep = Math.max(currentStep, firstStep);
    }

    public void setEndFrame(int stepIndex) {
        lastStep = stepIndex - sprite.animStepStarts[animation];
    }

    public void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    /** Time runs numerator / denominator as fast; 0 stops it. */
    public void setSpeed(int numerator, int denominator) {
        speedNumerator = numerator;
        speedDenominator = denominator == 0 ? 1 : denominator;
    }

    /** Advances the animation by ms milliseconds. */
    public void update(int ms) {
        if (animation < 0 || sprite == null) {
            return;
        }
        stepTime += ms * speedNumerator / speedDenominator;
        int first = firstStep < 0 ? 0 : firstStep;
        int last = lastStep < 0 ? sprite.getAnimLength(animation) - 1 : lastStep;
        int duration;
        while ((duration = Math.max(1, sprite.getFrameParam(animation, currentStep)) * STEP_TIME_MS) <= stepTime) {
            if (currentStep < last) {
                currentStep++;
            } else if (loops < 0) {
                currentStep = first;
            } else if (loops > 1) {
                loops--;
                currentStep = first;
            } else {
                // Played out: it stays on its last step.
                stepTime = 0;
                break;
            }
            stepTime -= duration;
        }
    }

    /** Draws the current step at the position on GLLib's current Graphics. */
    public void paint() {
        if (animation >= 0 && sprite != null) {
            Graphics g = GLLib.graphics != null ? GLLib.graphics : GLLib.screenGraphics;
            sprite.paintAnimFrame(g, animation, currentStep, screenX + offsetX, screenY + offsetY, 0);
        }
    }

    // ---- sound channels ----

    /** Gets ready for count sounds, none loaded. */
    public static void prepare(int count) {
        configured = new boolean[count];
    }

    /**
     * Loads sound id of pack (a music track, or an effect when effect is set). The sound pack's
     * header for it gives the length of its data, which is 0: there is no data to read.
     */
    public static void loadSound(String pack, int id, boolean effect, int priority) {
        if (soundHeaders == null || id >= soundHeaders.length || soundHeaders[id] == null) {
            throw new IllegalStateException("no sound " + id + " in the sound pack");
        }
        configured[id] = true;
    }

    public static boolean isConfigured(int id) {
        return configured[id];
    }

    public static void clearEntry(int id) {
        configured[id] = false;
    }

    /** Plays sound id on channel; loops 0 repeats it until stopped. */
    public static void play(int channel, int id, int loops, int volume, int pan) {
        channelState[channel] = PLAYING;
        channelSound[channel] = id;
        channelLoops[channel] = loops;
        channelVolume[channel] = volume;
    }

    /** Plays sound id on the first free effect channel (1 to 3), else on channel 3. */
    public static void play(int id, int loops, int volume, int pan) {
        int channel = 3;
        for (int ch = 1; ch < 4; ch++) {
            if (channelState[ch] == STOPPED) {
                channel = ch;
                break;
            }
        }
        play(channel, id, loops, volume, pan);
    }

    public static void stop(int channel) {
        channelState[channel] = STOPPED;
        channelSound[channel] = -1;
    }

    /** Sound tick: with no sound data, a sound that does not loop ends here. */
    public static void update() {
        for (int ch = 0; ch < CHANNELS; ch++) {
            if (channelState[ch] == PLAYING && channelLoops[ch] != 0) {
                stop(ch);
            }
        }
    }

    public static int getCurrentSound(int channel) {
        return channelSound[channel];
    }

    /** True while the channel holds a sound, playing or paused. */
    public static boolean isOpen(int channel) {
        return channelState[channel] != STOPPED;
    }

    /** STOPPED, PAUSED or PLAYING. */
    public static int getState(int channel) {
        return channelState[channel];
    }

    public static int getVolume(int channel) {
        return channelVolume[channel];
    }

    public static void setVolume(int channel, int volume) {
        channelVolume[channel] = volume;
    }

    /** Stops the channel and turns it down to 0. */
    public static void resetChannel(int channel) {
        stop(channel);
        channelVolume[channel] = 0;
    }

    public static boolean isEnabled(int channel) {
        return channelVolume[channel] > 0;
    }

    static void pauseAll() {
        for (int ch = 0; ch < CHANNELS; ch++) {
            if (channelState[ch] == PLAYING) {
                channelState[ch] = PAUSED;
            }
        }
    }

    static void resumeAll() {
        for (int ch = 0; ch < CHANNELS; ch++) {
            if (channelState[ch] == PAUSED) {
                channelState[ch] = PLAYING;
            }
        }
    }

    static boolean anyPaused() {
        for (int state : channelState) {
            if (state == PAUSED) {
                return true;
            }
        }
        return false;
    }

    /** Stops every channel. */
    public static void stopAll() {
        for (int ch = 0; ch < CHANNELS; ch++) {
            stop(ch);
        }
    }

    /** Drawn at the end of every frame: the players draw nothing on top of the game. */
    public static void draw() {
    }

    // ---- tile layers ----

    public static void initTileMap(int viewWidth, int viewHeight, int tileW, int tileH) {
        tileWidth = tileW;
        tileHeight = tileH;
    }

    /** Layer 0: see loadLayerWithMode. */
    public static void loadLayer(byte layer, byte[] cellFlags, byte[] header, byte[] cells, Sprite tiles, boolean opaque, int a, int b, int c) {
        loadLayerWithMode(layer, cellFlags, header, cells, tiles, opaque ? 1 : 0, a, b, c);
    }

    /**
     * Builds layer's image: header is {u16 columns, u16 rows, s16 origin x, s16 origin y}, cells
     * one tile frame per cell (255 = empty, row by row) and cellFlags the flip flags of each cell.
     * The last three values are not used.
     */
    public static void loadLayerWithMode(byte layer, byte[] cellFlags, byte[] header, byte[] cells, Sprite tiles, int mode, int a, int b, int c) {
        int columns = GLLib.readShort(header, 0);
        int rows = GLLib.readShort(header, 2);
        Image image = Image.createImage(columns * tileWidth, rows * tileHeight);
        Graphics g = image.getGraphics();
        if (mode == 1) {
            g.setColor(0);
            g.D(0, 0, image.getWidth(), image.getHeight());
        }
        for (int i = 0; i < columns * rows; i++) {
            int frame = cells[i] & 0xFF;
            if (frame != 255) {
                tiles.paintFrame(g, frame, (i % columns) * tileWidth, (i / columns) * tileHeight, cellFlags == null ? 0 : cellFlags[i]);
            }
        }
        layerImages[layer] = image;
        layerOrigins[layer][0] = header.length >= 8 ? GLLib.readShort(header, 4) : 0;
        layerOrigins[layer][1] = header.length >= 8 ? GLLib.readShort(header, 6) : 0;
    }

    /**
     * The screen-sized buffer of layer (the game draws frames into it, such as the pause screen's
     * background); the layer itself is getLayerMap.
     */
    public static Image getLayerImage(int layer) {
        if (viewImages[layer] == null) {
            viewImages[layer] = Image.createImage(GLLib.SCREEN_WIDTH, GLLib.SCREEN_HEIGHT);
        }
        return viewImages[layer];
    }

    /** The whole layer as drawn from its tiles. */
    public static Image getLayerMap(int layer) {
        return layerImages[layer];
    }

    /** A level without the layer (the lane stages) spans the screen. */
    public static int getLayerWidth(int layer) {
        return layerImages[layer] == null ? GLLib.SCREEN_WIDTH : layerImages[layer].getWidth();
    }

    public static int getLayerHeight(int layer) {
        return layerImages[layer] == null ? GLLib.SCREEN_HEIGHT : layerImages[layer].getHeight();
    }

    public static void selectLayer(int layer) {
        selectedLayer = layer;
    }

    /** World position of the layer's left edge. */
    public static int getOffsetX(int layer) {
        return layerOrigins[layer][0];
    }

    public static int getOffsetY(int layer) {
        return layerOrigins[layer][1];
    }
}
