package com.solsatra.android.GloftMC4M;

/**
 * Offsets of the special stages' lane scenery: the lanes sit offsetY (gameplay) or laneOffsetY
 * (drawing) below the camera's top, and are clipped clipBottom px down the screen.
 */
final class Camera {
    static int clipBottom = 480;
    static int laneOffsetY;
    static int offsetY;
}
