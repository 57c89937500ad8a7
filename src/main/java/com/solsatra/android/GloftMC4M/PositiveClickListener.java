/*
 * View click handler that calls the params' positiveListener with the dialog and BUTTON_POSITIVE;
 * that listener must be non-null when clicked.
 */
package com.solsatra.android.GloftMC4M;

import android.content.DialogInterface;
import android.view.View;

final class PositiveClickListener implements View.OnClickListener {
    private AlertDialogParams builder;
    private CancelableDialog dialog;

    PositiveClickListener(AlertDialogParams builder, CancelableDialog dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        this.builder.positiveListener.onClick(this.dialog, DialogInterface.BUTTON_POSITIVE);
    }
}
