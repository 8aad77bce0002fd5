/*
 * A title-less dialog that shows one message with an OK button; its activity, message and error
 * flag are kept for DialogDismissListener, which decides after dismissal whether to report the
 * error through Utils.closeError.
 */
package garteto;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.eldevex.microatmsdk.R;

public final class ErrorDialog extends Dialog {
	public final Activity activity;
	public final String message;
	public final boolean errorFlag;

	public ErrorDialog(Activity activity, String message, boolean errorFlag) {
		super(activity, R.style.CustomAlertDialog);
		this.activity = activity;
		this.message = message;
		this.errorFlag = errorFlag;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView; requesting a window feature after
		// content is added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.eldevex_custom_dialog);
		TextView tv = (TextView) findViewById(R.id.tv_message_eldevex);
		tv.setText(message);
		Button button = (Button) findViewById(R.id.btn_ok_eldevex);
		button.setOnClickListener(new DialogDismissListener(this));
	}
}
