/*
 * Shows an error dialog with a fixed retry message; confirming calls Utils.closeError with the
 * same text and "false", then dismisses the dialog.
 */
package garteto;

import android.app.Activity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.eldevex.microatmsdk.utils.Utils;

public final class SignFailureTask implements Runnable {
    public final Activity activity;

    public SignFailureTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The dialog must be built and shown on the UI thread, so run this task there, for example
        // through Activity.runOnUiThread.
        new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("")
                .setContentText("Load Sign Failed, please try again.")
                .setConfirmText("OK")
                .setConfirmClickListener(sDialog -> {
                    Utils.closeError(activity, "Load Sign Failed, please try again.", "false");
                    sDialog.dismissWithAnimation();
                })
                .show();
    }
}
