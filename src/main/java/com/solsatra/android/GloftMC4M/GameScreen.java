package com.solsatra.android.GloftMC4M;

/**
 * The wrapper screen the purchase flow is on. States 111111 and 222222 are the buy screens opened
 * from the demo menu and from the trial screen; any other state is a layout id. The wrapper has
 * one buy layout, layout_demo_ended, so the two buy screens show it too.
 */
public final class GameScreen {
    /** The purchase step the wrapper was entered for (193703 or 159741 for a wallet purchase). */
    public static int gameState;
    /** The current state, and its layout, which Start shows whenever it comes up. */
    static int state;
    static int screenLayout = R.layout.layout_demo_ended;

    public static void changeState(int state) {
        GameScreen.state = state;
        screenLayout = (state == 111111 || state == 222222) ? R.layout.layout_demo_ended : state;
        if (Start.layoutHost != null) {
            Start.layoutHost.showLayout(screenLayout);
        }
    }

    /** The game language is the one saved for the wrapper, else the device's. */
    public static void initGameLanguage() {
        String language = AppUtils.getStringPreference("PREFERENCES_GAME_LANGUAGE");
        DemoState.gameLanguage = language != null ? language : LocaleHelper.getLocale().getLanguage();
    }
}
