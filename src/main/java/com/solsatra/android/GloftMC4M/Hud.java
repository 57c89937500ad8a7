package com.solsatra.android.GloftMC4M;

/**
 * The gameplay HUD's state that a level (re)start clears: the weapon icons (the player rebuilds
 * them on its next weapon change), the hit flash and the health-bar frame.
 */
final class Hud {

    static void reset() {
        ScreenController.leftIcon = null;
        ScreenController.weaponIcon = null;
        ScreenController.rightIcon = null;
        PlayerEntity.hitFlash = 0;
        Actor.chooseFrame = -1;
    }
}
