/*
 * Handles the ResultDialog button. It dismisses the dialog and does more only when the dialog
 * marks an error: it either just finishes the activity, or sets an activity result with
 * TRANS_STATUS false, the message and the transaction id, then finishes.
 */
package garteto;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.eldevex.microatmsdk.MicroAtmLoginScreen;
import com.eldevex.microatmsdk.utils.Utils;

public final class DialogOkListener implements View.OnClickListener {
	public final ResultDialog dialog;

	public DialogOkListener(ResultDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		if (dialog.isError == true) {
			if (dialog.finishOnClose == true) {
				dialog.activity.finish();
			} else {
				// When finishOnClose is false the dialog's activity must be a MicroAtmLoginScreen;
				// any other activity makes this cast throw ClassCastException.
				MicroAtmLoginScreen activity1 = (MicroAtmLoginScreen) dialog.activity;
				if (activity1 != null) {
					String msg = dialog.message;
					Utils.logD1("closeError");
					Intent sendData = new Intent();
					sendData.putExtra("TRANS_STATUS", false);
					Utils.logD1("TRANS_STATUS : false");

					sendData.putExtra("MESSAGE", msg);
					Utils.logD1("MESSAGE : " + msg);

					sendData.putExtra("TXN_ID", activity1.txnId);
					Utils.logD1("TXN ID :" + activity1.txnId);

					// Even on this error path the result code is RESULT_OK whenever
					// Utils.isValidString accepts the message; only a rejected message gives
					// RESULT_CANCELED, with TRANS_STATUS false either way.
					if (Utils.isValidString(msg)) {
						activity1.setResult(Activity.RESULT_OK, sendData);
					} else {
						activity1.setResult(Activity.RESULT_CANCELED, sendData);
					}
					activity1.finish();
				}
			}
		}
	}
}
