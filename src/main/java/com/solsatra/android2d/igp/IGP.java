/*
 * The in-game promotion ("more games"): one session runs from the loading screen (IGPLoading) until
 * the screenshot screen (IGPScreenshot) closes. Its catalog is the string array wigp_catalog, one
 * "product code|package name" entry per game.
 */
package com.solsatra.android2d.igp;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.solsatra.android.GloftMC4M.R;

public final class IGP {
    /** True while the promotion is busy loading; the game clears it on its loading screen. */
    public static boolean busy;
    private static IGP instance;

    final Item[] items;

    /** One promoted game. */
    public static final class Item {
        public final String productCode;
        final String packageName;

        Item(String entry) {
            int bar = entry.indexOf('|');
            productCode = entry.substring(0, bar);
            packageName = entry.substring(bar + 1);
        }
    }

    private IGP(Item[] items) {
        this.items = items;
    }

    /** The running session, or null. */
    public static IGP getInstance() {
        return instance;
    }

    /** Hands the promotion a value to log, such as the player's id or language. */
    public static void log(String s) {
        Log.i("IGP", String.valueOf(s));
    }

    /** True when the screen point (rawX, rawY) lies inside the view. */
    public static boolean isTouchInView(float rawX, float rawY, View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return rawX >= at[0] && rawX < at[0] + v.getWidth() && rawY >= at[1] && rawY < at[1] + v.getHeight();
    }

    static Item[] catalog(Context context) {
        String[] entries = context.getResources().getStringArray(R.array.wigp_catalog);
        Item[] items = new Item[entries.length];
        for (int i = 0; i < entries.length; i++) {
            items[i] = new Item(entries[i]);
        }
        return items;
    }

    /** Opens a session and selects its first game to show, or none. */
    static void start(Context context) {
        instance = new IGP(catalog(context));
        IGPScreenshot.selectedItem = instance.next(null);
    }

    /** The game to show after current (from the first when null), skipping installed games; null at the end. */
    Item next(Item current) {
        int i = 0;
        while (current != null && i < items.length && items[i++] != current) {
        }
        for (; i < items.length; i++) {
            if (!(IgpFeatures.checkInstalled && IgpSettings.isInstalled(items[i]))) {
                return items[i];
            }
        }
        return null;
    }

    /** Closes the session, so that the promotion may be launched again. */
    static void end() {
        instance = null;
        busy = false;
        IgpSettings.launching = false;
        IGPScreenshot.selectedItem = null;
    }
}
