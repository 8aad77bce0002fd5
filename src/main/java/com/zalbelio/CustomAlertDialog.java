/*
 * Shows a two-button confirmation dialog and reports which button was pressed. The constructor
 * only stores the texts and the callback. onCreate runs when the dialog is first shown: it
 * inflates the layout, binds both buttons to this class as click listener and fills in the views.
 * Each click is passed to the callback as true for positive or false for negative, and the dialog
 * then closes itself.
 */
package com.zalbelio;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CustomAlertDialog extends Dialog implements
        View.OnClickListener {
    private DialogClickListner dialogClickListner;
    private Context context;

    public CustomAlertDialog(Context context, String tit, String neg, String post, String msg, DialogClickListner listner) {
        super(context);
        this.context = context;
        this.title = tit;
        this.btnNeg = neg;
        this.btnPost = post;
        this.message = msg;

        dialogClickListner = listner;

    }

    private String title, message, btnNeg, btnPost;
    private Button btnNegative, btnPositiv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside touches cannot close it, so it ends only through a button
        // click.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.layout_alert_dialog);
        btnNegative = findViewById(R.id.btnNegative);
        btnPositiv = findViewById(R.id.btnPositive);

        btnNegative.setOnClickListener(this);
        btnPositiv.setOnClickListener(this);

        TextView txtMsg = findViewById(R.id.txtMsgDialog);
        TextView txtTitle = findViewById(R.id.txtDialogTitle);
        txtTitle.setText(title);
        // The message is parsed as HTML, so tags such as <b> are rendered rather than shown as
        // text.
        txtMsg.setText(Html.fromHtml(message));
        btnNegative.setText(btnNeg);
        btnPositiv.setText(btnPost);

        // An empty negative label hides the negative button
        if (btnNeg.equalsIgnoreCase("")) {
            btnNegative.setVisibility(View.GONE);
        } else {
            btnNegative.setVisibility(View.VISIBLE);
        }

        // Full width, content height and a transparent window background, so only the inflated
        // layout is drawn.
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    @Override
    public void onClick(View v) {

        if (v == btnPositiv) {

            dialogClickListner.onDialogClick(true);

        } else if (v == btnNegative) {

            dialogClickListner.onDialogClick(false);
        }
        // Runs after the callback for either button.
        dismiss();

    }

}
