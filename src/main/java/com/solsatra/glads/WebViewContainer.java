package com.solsatra.glads;

import android.view.ViewGroup;

/**
 * The view group that the HTML banner is added to.
 */
final class WebViewContainer {
    static ViewGroup container;

    static void setContainer(ViewGroup group) {
        container = group;
    }
}
