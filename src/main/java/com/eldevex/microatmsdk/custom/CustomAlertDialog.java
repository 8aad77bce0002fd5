/*
 * Shows a titleless dialog with one message and an OK button, using the dialog style and layout
 * from the SDK resources. Tapping OK dismisses the dialog. When close was passed as true, it also
 * hands the activity and the same message to Utils.closeError.
 */
package com.eldevex.microatmsdk.custom;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.eldevex.microatmsdk.R;
import com.eldevex.microatmsdk.utils.Utils;

public class CustomAlertDialog extends Dialog {

    Activity activity;
    private String msg;
    private boolean close;

    private Button okBtn;
    private TextView messageTv;

    public CustomAlertDialog(Activity activity, String msg, boolean close) {
        super(activity, R.style.CustomAlertDialog);
        this.activity = activity;
        this.msg = msg;
        this.close = close;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.eldevex_custom_dialog);

        messageTv = (TextView) findViewById(R.id.tv_message_eldevex);
        messageTv.setText(msg);

        okBtn = (Button) findViewById(R.id.btn_ok_eldevex);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // close is fixed at construction, so a given dialog either always or never calls
                // closeError after it is dismissed.
                if (close) {
                    Utils.closeError(activity, msg);
                }
            }
        });

    }

}
