/*
 * Holds the title, message, button labels and listeners, back-press flag, key listener and context
 * for one dialog; the click listener classes read its positive and negative listeners.
 */
package com.solsatra.android.GloftMC4M;

import android.content.Context;
import android.content.DialogInterface;

public final class AlertDialogParams {
    String message;
    String negativeText;
    DialogInterface.OnClickListener negativeListener;
    String positiveText;
    DialogInterface.OnClickListener positiveListener;
    boolean cancelable = true;
    DialogInterface.OnKeyListener keyListener = null;
    Context context;
    String title;

    public AlertDialogParams(Context context) {
        this.context = context;
    }
}
