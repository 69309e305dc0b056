/*
 * Builds and shows a plain AlertDialog with a title, a message and a single OK button. It calls
 * back when OK is tapped, if a listener is given; the button dismisses the dialog either way.
 */
package com.tordeza.merchantapp.shang.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class Obj_Dialog {

    public interface BtnOnclickListener {
        void onClick(DialogInterface dialogInterface, int i);
    }

    public static void showCustomMessageDialog(Context context, String title, String message) {
        // With a null listener, OK only dismisses the dialog.
        showCustomMessageDialog(context, title, message, null);
    }

    /**
     * Shows the title and message with an OK button, which calls the listener when one is given.
     */
    public static void showCustomMessageDialog(Context context, String title, String message, final BtnOnclickListener listener) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (listener != null) {
                            listener.onClick(dialogInterface, i);
                        }
                    }
                }).show();
    }
}
