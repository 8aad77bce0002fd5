/*
 * Handles the ErrorDialog button: it dismisses the dialog, then calls Utils.closeError with the
 * dialog's activity and message only when its error flag is set.
 */
package garteto;

import android.view.View;

import com.eldevex.microatmsdk.utils.Utils;

public final class DialogDismissListener implements View.OnClickListener {
	public final ErrorDialog dialog;

	public DialogDismissListener(ErrorDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		if (dialog.errorFlag == true) {
			Utils.closeError(dialog.activity, dialog.message,"false");
		}
	}
}
