/*
 * Shows the amount, transaction id, bank RRN and status of a transaction, then returns its outcome
 * to the calling activity. The displayed values come from Globals.statusCheckResponseDataModel,
 * while the returned result comes from Globals.statusCheckResponse and its data; both are only
 * read here. The done button and back share one rule: when the response and its data exist, close
 * copies status, message and each usable data field into a result intent and finishes with
 * RESULT_OK. Otherwise the screen finishes with RESULT_CANCELED and no extras.
 */
package com.selbetix.fingpayupicashwithdrawal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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

public class UpiSuccessScreen extends AppCompatActivity {


    /**
     * Each text view keeps its layout text when its value is missing or rejected by
     * Utils.isValidString.
     */
    private TextView  amountTv, transTv, rrnTv, statusTv;
    private LinearLayout main;
    private Context context;
    private Button doneBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eldevex_upi_activity_upi_success_screen);
        // Pads the root view by the system bar insets so content is not drawn under the status and
        // navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        // Set before the listener is attached so close can use it for its Toast.
        context = this;
        amountTv = findViewById(R.id.amount_tv);
        transTv = findViewById(R.id.trans_tv);
        rrnTv = findViewById(R.id.rrn_tv);
        statusTv = findViewById(R.id.status_tv);
        doneBtn = findViewById(R.id.done_btn);

        // Values shown here come from a different global than the ones close returns, so the
        // screen and the result can disagree if the two globals hold different data.
        if (Globals.statusCheckResponseDataModel != null) {
            if (Utils.isValidString(Globals.statusCheckResponseDataModel.getPayerAmount()))
                amountTv.setText("\u20B9" + Globals.statusCheckResponseDataModel.getPayerAmount());
            if (Utils.isValidString(Globals.statusCheckResponseDataModel.getEldevexTransactionId()))
                transTv.setText(Globals.statusCheckResponseDataModel.getEldevexTransactionId());
            if (Utils.isValidString(Globals.statusCheckResponseDataModel.getBankRrn()))
                rrnTv.setText(Globals.statusCheckResponseDataModel.getBankRrn());
            if (Utils.isValidString(Globals.statusCheckResponseDataModel.getTxnStatus()))
                statusTv.setText(Globals.statusCheckResponseDataModel.getTxnStatus());

        }


        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // A response without data ends as a plain cancel, with no status or message for the
            // caller.
            if (Globals.statusCheckResponse != null && Globals.statusCheckResponse.getData() != null) {
                close(Globals.statusCheckResponse);
            } else {
                Utils.logD("result canceled");
                setResult(RESULT_CANCELED);
                finish();
            }
            }
        });


    }

    @Override
    public void onBackPressed() {
        Utils.logD("onBackPressed");
        // Same rule as the done button, so both ways out return the same result.
        if (Globals.statusCheckResponse != null && Globals.statusCheckResponse.getData() != null) {
            close(Globals.statusCheckResponse);
        } else {
            Utils.logD("result canceled");
            setResult(RESULT_CANCELED);
            finish();
        }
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

        // The callers here always pass a non-null response, so the result code is RESULT_OK and
        // success or failure is carried only by TRANS_STATUS.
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
}
