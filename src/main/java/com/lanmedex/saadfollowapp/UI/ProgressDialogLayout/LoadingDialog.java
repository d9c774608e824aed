package com.lanmedex.saadfollowapp.UI.ProgressDialogLayout;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The modal wait dialog: a spinner with the given message.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context, String message) {
        super(context);
        setMessage(message);
        setIndeterminate(true);
    }
}
