/*
 * A title-less message dialog with one OK button, like ErrorDialog but carrying two flags for
 * DialogOkListener: isError decides whether closing the dialog ends the screen at all, and
 * finishOnClose chooses between finishing the activity directly and setting a failed transaction
 * result first.
 */
package garteto;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.eldevex.microatmsdk.R;

public final class ResultDialog extends Dialog {
	public final Activity activity;
	public final String message;
	public final boolean isError;
	public final boolean finishOnClose;

	public ResultDialog(Activity activity, String message, boolean isError, boolean finishOnClose) {
		super(activity, R.style.CustomAlertDialog);
		this.activity = activity;
		this.message = message;
		this.isError = isError;
		this.finishOnClose = finishOnClose;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.eldevex_custom_dialog);
		TextView tv = (TextView) findViewById(R.id.tv_message_eldevex);
		tv.setText(message);
		Button button = (Button) findViewById(R.id.btn_ok_eldevex);
		button.setOnClickListener(new DialogOkListener(this));
	}
}
