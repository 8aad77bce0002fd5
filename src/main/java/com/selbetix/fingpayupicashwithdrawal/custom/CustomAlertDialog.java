/*
 * Shows one message in a dialog with no title and a single OK button, and that button decides
 * whether the host Activity also ends. The constructors only store the message and the flags. The
 * layout is inflated and the text applied later, in onCreate, so msg must be known before the
 * dialog is shown. The click handler reads the flags captured at construction: it finishes the
 * Activity when logout or close is true and otherwise leaves it running.
 */
package com.selbetix.fingpayupicashwithdrawal.custom;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selbetix.fingpayupicashwithdrawal.R;

public class CustomAlertDialog extends Dialog {

    private String msg;
    private Button okBtn;
    private boolean close = false, logout=false, home=false, alert=false;
    private TextView messageTv;
    /**
     * This is the host screen given to every constructor. The OK handler finishes it, so pass the
     * Activity that should end along with the dialog.
     */
    Activity activity;

    public CustomAlertDialog(Activity context, String msg, boolean close, boolean logout) {
        super(context, R.style.CustomAlertDialog);
        this.activity = context;
        this.msg = msg;
        this.close = close;
        this.logout = logout;
    }
    public CustomAlertDialog(Activity context, String msg, boolean close, boolean logout,boolean home) {
        super(context, R.style.CustomAlertDialog);
        this.activity = context;
        this.msg = msg;
        this.close = close;
        this.logout = logout;
        this.home = home;
    }

    public CustomAlertDialog(Activity context, String msg, boolean close, boolean logout,boolean home,boolean alert) {
        super(context, R.style.CustomAlertDialog);
        this.activity = context;
        this.msg = msg;
        this.close = close;
        this.logout = logout;
        this.home = home;
        this.alert = alert;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because a window feature cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.eldevex_upi_custom_alert_dialog);
        messageTv = findViewById(R.id.tv_message);
        messageTv.setText(msg);
        okBtn = findViewById(R.id.btn_ok);

        // if button is clicked, close the custom dialog
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed before any finish call. For example, with logout=false
                // and close=false only the dialog closes and the screen stays. With either flag
                // true, the Activity ends as well.
                dismiss();
                if (logout) {
                    activity.finish();

                } else {
                    if (close) {
                        activity.finish();
                    } else if (alert){
                        // nothing to do for a plain alert
                    }
                }
            }
        });
    }
}
