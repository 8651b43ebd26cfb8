/*
 * Shows themed alert dialogs with a positive button and an optional negative one. Each button's
 * click goes through a helper that first dismisses the dialog and then calls the matching listener
 * if one was given.
 */
package com.lordemex.helper;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.phonegap.lordemex.R;

public class DialogHelper {

    public static void showDialog(Context context, String title, String message, String actionText) {
        // This short form passes no listeners and no second label, so there is a single button and
        // tapping it only closes the dialog.
        showDialog(context, false, title, message, actionText, null, null, null);
    }

    public static void showDialog(Context context, boolean cancelable,
                                  String title, String message,
                                  String actionText, ConfirmListener confirmListener, String actionText2, ActionListener actionListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialogTheme);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(actionText, (dialogInterface, i) -> runConfirmCallback(confirmListener, dialogInterface, i));

        // A null second label means there is no negative button at all, and its listener is then
        // never reached.
        if (actionText2 != null) {
            builder.setNegativeButton(actionText2, (dialog, which) -> runActionCallback(actionListener, dialog, which));
        }
        builder.show();
    }

    private static void runConfirmCallback(ConfirmListener confirmListener, DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // A null listener is allowed. The dialog is still dismissed and nothing else happens.
        if (confirmListener != null) {
            confirmListener.onConfirm();
        }
    }

    private static void runActionCallback(ActionListener actionListener, DialogInterface dialog, int which2) {
        dialog.dismiss();
        if (actionListener != null) {
            actionListener.onAction();
        }
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    public interface ActionListener {
        void onAction();

    }
}
