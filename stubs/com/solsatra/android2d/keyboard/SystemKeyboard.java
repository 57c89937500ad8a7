/*
 * Small working replacement for the android2d library's system keyboard, which is outside code
 * that can't be had: a dialog with a text field over the game activity. OK closes it with key
 * code 66 (enter), cancel or back with 4 (back), and the game is told through
 * ScreenController.onSoftKeyboardClosed.
 */
package com.solsatra.android2d.keyboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;

import com.solsatra.android.GloftMC4M.ScreenController;
import com.solsatra.android.wrapper.AppContextProvider;

public final class SystemKeyboard {
    /** The text typed so far; the game polls it while the keyboard is open. */
    private static volatile String text = "";

    private SystemKeyboard() {
    }

    public static void open() {
        final Activity activity = AppContextProvider.getActivity();
        text = "";
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EditText field = new EditText(activity);
                field.setInputType(InputType.TYPE_CLASS_NUMBER);
                field.addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    public void afterTextChanged(Editable s) {
                        text = s.toString();
                    }
                });
                new AlertDialog.Builder(activity).setView(field)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ScreenController.onSoftKeyboardClosed(66);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                ScreenController.onSoftKeyboardClosed(4);
                            }
                        })
                        .show();
                field.requestFocus();
            }
        });
    }

    public static String getString() {
        return text;
    }
}
