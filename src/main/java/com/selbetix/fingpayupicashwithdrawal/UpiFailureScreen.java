/*
 * Shows the message from the shared Globals.statusCheckResponse on a failure layout, and lets the
 * user retry or go back to the calling app. Retry opens a new amount entry screen with the extras
 * bundle this screen received under AMOUNT_SCREEN_EXTRAS. The return button and back share one
 * rule: when the shared response and its data exist, close copies status, message and each usable
 * data field into a result intent and finishes with RESULT_OK. Otherwise the screen finishes with
 * RESULT_CANCELED and no extras.
 */
package com.selbetix.fingpayupicashwithdrawal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.selbetix.fingpayupicashwithdrawal.models.StatusCheckResponse;
import com.selbetix.fingpayupicashwithdrawal.models.StatusCheckResponseDataModel;
import com.selbetix.fingpayupicashwithdrawal.utils.Globals;
import com.selbetix.fingpayupicashwithdrawal.utils.Utils;

public class UpiFailureScreen extends AppCompatActivity {
    Button generate_new_qr,return_of_home;
    TextView failureReason;
    Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eldevex_upi_activity_upi_failure_screen);
        // Pads the root view by the system bar insets so content is not drawn under the status and
        // navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        generate_new_qr = findViewById(R.id.generate_new_qr);
        return_of_home = findViewById(R.id.return_of_home);
        failureReason = findViewById(R.id.failure_reason);

        // Without a stored response the reason view keeps the text the layout gives it.
        if(Globals.statusCheckResponse != null){
            failureReason.setText(Globals.statusCheckResponse.getMessage());
        }

        // Set before the listeners so close can use it for its Toast.
        context = this;
        generate_new_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a new amount entry, with the extras the first one had, without finishing
                // this screen, so this screen stays on the back stack.
                Intent intent = new Intent(context, UpiEnterAmountScreen.class);
                // Copies the nested bundle in as the new intent's extras; if none was passed under
                // that key, the new intent carries no extras.
                intent.replaceExtras(getIntent().getBundleExtra("AMOUNT_SCREEN_EXTRAS"));
                startActivity(intent);
            }
        });

       return_of_home.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // A response without data counts as no result, so the caller gets a plain cancel
               // rather than a failure message.
               if (Globals.statusCheckResponse != null && Globals.statusCheckResponse.getData() != null) {
                   close(Globals.statusCheckResponse);
               } else {
                   setResult(RESULT_CANCELED);
                   finish();
               }
           }
       });

    }
    /**
     * Builds the result for the calling activity. TRANS_STATUS and MESSAGE are always put, but
     * each data field only when Utils.isValidString accepts it, so the caller must treat the other
     * extras as optional. Each value is logged whether or not it was added.
     */
    public void close(StatusCheckResponse statusCheckResponse) {
       Utils.logD("close : "+statusCheckResponse.toString());
        String message = statusCheckResponse.getMessage();
        Toast.makeText(context, "message :" + message, Toast.LENGTH_SHORT).show();
        Intent intent = new Intent();
        intent.putExtra("TRANS_STATUS", statusCheckResponse.isStatus());
        Utils.logD("TRANS_STATUS sending to parent app: "+statusCheckResponse.isStatus());

        intent.putExtra("MESSAGE", message);
        Utils.logD("MESSAGE sending to parent app: "+message);

        StatusCheckResponseDataModel statusCheckResponseDataModel = statusCheckResponse.getData();
        // Fields that Utils.isValidString rejects leave their key out entirely.
        if (statusCheckResponseDataModel != null) {
            String TX_ID = statusCheckResponseDataModel.getPartnerRequestId();
            if (Utils.isValidString(TX_ID)) {
                intent.putExtra("PARTNER_REQUEST_ID", TX_ID);
            }
            Utils.logD("TX_ID sending to parent app (TX_ID) : "+TX_ID);


            String TRANS_TIMESTAMP = statusCheckResponseDataModel.getTransactionDate();
            if (Utils.isValidString(TRANS_TIMESTAMP)) {
                intent.putExtra("TRANS_TIMESTAMP", TRANS_TIMESTAMP);
            }
            Utils.logD("TRANS_TIMESTAMP sending to parent app : "+TRANS_TIMESTAMP);


            String AMOUNT = statusCheckResponseDataModel.getPayerAmount();
            if (Utils.isValidString(AMOUNT)) {
                intent.putExtra("AMOUNT", AMOUNT);
            }
            Utils.logD("AMOUNT sending to parent app: "+AMOUNT);


            String BANK_RRN = statusCheckResponseDataModel.getBankRrn();
            String payer_vpa = statusCheckResponseDataModel.getPayerVpa();

            if (Utils.isValidString(payer_vpa)) {
                intent.putExtra("PAYER_VPA", payer_vpa);
            }
            Utils.logD("PAYER_VPA  sending to parent app: "+payer_vpa);

            if (Utils.isValidString(BANK_RRN)) {
                intent.putExtra("BANK_RRN", BANK_RRN);
            }
            Utils.logD("BANK_RRN sending to parent app: "+BANK_RRN);

            String payer_name = statusCheckResponseDataModel.getPayerName();
            if (Utils.isValidString(payer_name)) {
                intent.putExtra("PAYER_NAME", payer_name);
            }
            Utils.logD("PAYER_NAME sending to parent app: "+payer_name);

            String eldevexTransactionId = statusCheckResponseDataModel.getEldevexTransactionId();
            if (Utils.isValidString(eldevexTransactionId)) {
                intent.putExtra("ELDEVEX_TRANSACTION_ID", eldevexTransactionId);
            }
            Utils.logD("eldevexTransactionId sending to parent app: "+eldevexTransactionId);
        }

        // The callers here pass a non-null response, so the result code is RESULT_OK even for a
        // failed transaction; the caller tells success from failure by TRANS_STATUS.
        if (statusCheckResponse != null) {
            Utils.logD("Result ok");
            setResult(RESULT_OK, intent);
        } else {
            Utils.logD("Result cancelled");
            setResult(RESULT_CANCELED, intent);
        }
        // finish delivers the result set above to the activity that started this screen.
        finish();
    }

    @Override
    public void onBackPressed() {

        Utils.logD("onBackPressed");
        // Back follows the same rule as the return button, so either way out gives the same
        // result.
        if (Globals.statusCheckResponse != null && Globals.statusCheckResponse.getData() != null) {
            close(Globals.statusCheckResponse);
        } else {
            Utils.logD("result canceled");
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
