/*
 * View click handler that calls the params' negativeListener with the dialog and BUTTON_NEGATIVE;
 * that listener must be non-null when clicked.
 */
package com.solsatra.android.GloftMC4M;

import android.content.DialogInterface;
import android.view.View;

final class NegativeClickListener implements View.OnClickListener {
    private AlertDialogParams builder;
    private CancelableDialog dialog;

    NegativeClickListener(AlertDialogParams builder, CancelableDialog dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        this.builder.negativeListener.onClick(this.dialog, DialogInterface.BUTTON_NEGATIVE);
    }
}
