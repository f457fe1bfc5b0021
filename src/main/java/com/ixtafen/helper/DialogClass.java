package com.ixtafen.helper;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.ixtafen.R;

public class DialogClass {

    /**
     * Shows the message with an OK button that closes it.
     */
    public static void createDAlertDialog(Context context, String message, boolean isCancelable) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(isCancelable)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
