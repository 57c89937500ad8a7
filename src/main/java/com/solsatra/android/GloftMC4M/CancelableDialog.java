/*
 * Dialog with a fixed dialog style that can ignore the back key and installs an optional key
 * listener when created.
 */
package com.solsatra.android.GloftMC4M;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

public final class CancelableDialog extends Dialog {
    boolean cancelable;
    DialogInterface.OnKeyListener keyListener = null;

    public CancelableDialog(Context context, int theme) {
        super(context, R.style.Theme_Dialog);
        this.cancelable = true;
    }

    /**
     * keyListener must be assigned before the dialog is first shown, since it is only applied
     * here.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.keyListener != null) {
            setOnKeyListener(this.keyListener);
        }
    }

    /**
     * With cancelable false the back press is dropped and the dialog stays open.
     */
    @Override
    public final void onBackPressed() {
        if (this.cancelable) {
            super.onBackPressed();
        }
    }
}
