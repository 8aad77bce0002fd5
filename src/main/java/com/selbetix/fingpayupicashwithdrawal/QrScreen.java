/*
 * Shows a UPI QR code for a withdrawal amount and checks the payment's status until it settles.
 * onCreate draws the QR from the intent link held in Globals.upiResponseQr and starts a ten-minute
 * on-screen countdown. When that response carries data, onCreate also schedules status checks on a
 * main-looper Handler every 20 seconds. Each check runs TransactionStatusApi, which posts a
 * StatusCheckRequestModel as JSON and leaves its outcome in Globals.statusCheckResponse or
 * Globals.lastErrMsg. Its onPostExecute then either shows an error dialog or, on a SUCCESS or
 * FAILED status, stops polling and opens a result screen under request code 1003, whose result
 * onActivityResult hands back to this screen's caller before finishing.
 */
package com.selbetix.fingpayupicashwithdrawal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.selbetix.fingpayupicashwithdrawal.custom.CustomAlertDialog;
import com.selbetix.fingpayupicashwithdrawal.models.StatusCheckRequestModel;
import com.selbetix.fingpayupicashwithdrawal.models.StatusCheckResponse;
import com.selbetix.fingpayupicashwithdrawal.models.StatusCheckResponseDataModel;
import com.selbetix.fingpayupicashwithdrawal.models.UPICollectQrPayResponseData;
import com.selbetix.fingpayupicashwithdrawal.utils.Constants;
import com.selbetix.fingpayupicashwithdrawal.utils.Globals;
import com.selbetix.fingpayupicashwithdrawal.utils.HttpRequest;
import com.selbetix.fingpayupicashwithdrawal.utils.Utils;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class QrScreen extends AppCompatActivity {

    /**
     * Requested width and height in pixels for the QR matrix; the bitmap itself takes its size
     * from the matrix that the encoder returns.
     */
    int QRCODE_IMAGE_SIZE = 650;
    private ImageView imgQr;
    private TextView txtTimerTv;
    private TextView txtAmount;
    private LinearLayout warningLayout;

    private CountDownTimer countDownTimer;
    private final long interval = 1 * 1000;
    /**
     * Countdown length in milliseconds: 600000 ms is 10 minutes, which onTick shows as mm:ss at
     * the 1000 ms interval above.
     */
    private long time = 600000;
    /**
     * Set to true only when the countdown finishes.
     */
    private boolean isResendClickable;
    private CustomAlertDialog errDlg;
    /**
     * Set when the status API reports an invalid session or token, and passed to CustomAlertDialog
     * along with the next error message.
     */
    private boolean isLogout = false;
    private Gson gson = new Gson();
    private String amount;
    /**
     * Holds this activity so the inner AsyncTask and the progress dialog helpers can use it as
     * their Context.
     */
    private Context context;
    /**
     * Transaction id from the QR response's getFpTxnId, sent as the id in every status request.
     */
    String fingTransId;
    private static final int MAX_RETRY = 30;
    private static final long STATUS_INTERVAL = 20000L;   // 20 sec
    private static final long INITIAL_DELAY = 20000L;

    // Handler instance
    private android.os.Handler statusHandler;
    private Runnable statusRunnable;

    /**
     * Cleared by stopStatusCheck; the polling runnable checks it first, so a run that is already
     * queued does nothing after a stop.
     */
    private boolean isStatusChecking = false;
    /**
     * Counts status requests sent; when it reaches MAX_RETRY, polling stops and a timeout toast is
     * shown.
     */
    private int retryCount = 0;
    /**
     * Sent as the partner request id in each status check and passed on to the success or failure
     * screen.
     */
    private String partnerTransactionId;
    private String merchantTranId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eldevex_upi_activity_qr_screen);
        // Pads the root view by the system bar insets so content sits clear of the status and
        // navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        context = this;
        // Bound to the main looper, so each scheduled status run, and the AsyncTask it starts,
        // begins on the UI thread.
        statusHandler = new android.os.Handler(android.os.Looper.getMainLooper());

        Intent intent = getIntent();
        if (intent != null) {
            amount = intent.getStringExtra("AMOUNT");
            partnerTransactionId = intent.getStringExtra("PARTNER_REQUEST_ID");
            // A missing or invalid AMOUNT extra is shown as an empty amount rather than null.
            if (!Utils.isValidString(amount)) {
                amount = "";
            }
        }

        Utils.logD("transactionId " + partnerTransactionId);

        warningLayout = findViewById(R.id.warning_layout);
        imgQr = findViewById(R.id.imgQr);
        txtTimerTv = findViewById(R.id.txtTimer);
        txtAmount = findViewById(R.id.txtAmount);

        txtAmount.setText(amount);

        Utils.logD("Globals.upiResponseQr " + Globals.upiResponseQr);
        if (Globals.upiResponseQr != null) {
            UPICollectQrPayResponseData data = Globals.upiResponseQr.getData();
            if (data != null) {
                Utils.logD("UPICollectQrPayResponseData data- " + data);
                String str = data.getIntentLink();
                Utils.logD("str intent link " + str);
                if (Utils.isValidString(str)) {
                    try {
                        // A WriterException from encoding is caught below and leaves the QR image
                        // empty; a null result, as on an illegal argument, also leaves it unset.
                        Bitmap bitmap = getQRCodeAsBitmap(str);
                        if (bitmap != null) {
                            imgQr.setImageBitmap(bitmap);
                        }
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Ticks every second for 600000 ms, updating the timer text through
        // MyCountDownTimer.onTick.
        countDownTimer = new MyCountDownTimer(time, interval);
        countDownTimer.start();

        // Polling starts only when the QR response has data; otherwise no status is ever checked
        // and only the countdown runs.
        if (Globals.upiResponseQr != null && Globals.upiResponseQr.getData() != null) {
            fingTransId = Globals.upiResponseQr.getData().getFpTxnId();
            startStatusCheck();
        }

    }

    // Generate QR code and return a Bitmap
    public Bitmap getQRCodeAsBitmap(String qrCodeData) throws WriterException {

        // Null input and an IllegalArgumentException from the encoder both return null, while a
        // WriterException passes up to the caller.
        if (qrCodeData == null) {
            return null;
        }
        BitMatrix bitMatrix = null;
        // No hints are passed, so the encoder uses its default error correction and margin.
        Map<EncodeHintType, Object> hints = null;
        MultiFormatWriter writer = new MultiFormatWriter();
        try {
            bitMatrix = writer.encode(qrCodeData, BarcodeFormat.QR_CODE, QRCODE_IMAGE_SIZE, QRCODE_IMAGE_SIZE, hints);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        // One ARGB int per pixel in row-major order, so pixel (x, y) sits at y * width + x; a 650
        // by 650 matrix needs 422,500 ints.
        int[] pixels = new int[width * height];
        for(int y = 0; y < height; ++y) {
            int offset = y * width;
            for(int x = 0; x < width; ++x) {
                // Each set module becomes opaque black and every other pixel is fully
                // transparent, so the layout background shows through.
                pixels[offset + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.TRANSPARENT;
            }
        }
        // ARGB_8888 keeps the transparent background; at 4 bytes a pixel, a 650 by 650 bitmap
        // takes about 1.7 MB.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Builds the status request from the given id and partnerTransactionId and starts one
     * TransactionStatusApi; each call starts a new task without waiting for an earlier one to end.
     */
    public void TransStatus(String eldevexTransId) {
        // Create a StatusCheckRequestModel with valid values
        StatusCheckRequestModel statusCheckRequestModel = new StatusCheckRequestModel();
        statusCheckRequestModel.setEldevexTxnId(eldevexTransId);
        statusCheckRequestModel.setPartnerRequestId(partnerTransactionId);

        // Execute the status check API task
        new TransactionStatusApi().execute(statusCheckRequestModel);
    }

    /**
     * Runs one status check, with the request on a background thread and the UI outcome in
     * onPostExecute; results pass through Globals rather than the return value, which is always
     * null.
     */
    class TransactionStatusApi extends AsyncTask<StatusCheckRequestModel, Object, Object> {

        @Override
        protected void onPreExecute() {
            // Any progress dialog still open from an earlier check is closed before a new one is
            // shown, and the shared error message is reset so that only this check's error is
            // reported.
            Utils.dismissProgressDialog();
            Globals.lastErrMsg = "";
            Utils.getProgressDialog(context);
        }

        @Override
        protected Object doInBackground(StatusCheckRequestModel... params) {
            try {
                String url = EldeVexUtils.getNsdlCheckStatus();
                StatusCheckRequestModel checkRequestModel = params[0];
                if (Utils.isValidString(url) && checkRequestModel != null) {
                    String data = gson.toJson(checkRequestModel);
                    if (Utils.isValidString(data)) {
                        StatusCheckResponse transactionResponse = (StatusCheckResponse) HttpRequest.postTransactionData(url,
                                data,
                                null, context,
                                StatusCheckResponse.class);
                        if (transactionResponse != null) {
                            Utils.logD(transactionResponse.toString());

                            // Session or token errors set isLogout and carry the server message to
                            // the error dialog.
                            long statusCode = transactionResponse.getStatusCode();
                            if (statusCode == Constants.ERROR_INVAILD_SESSION_STATUS_CODE || statusCode == Constants.ERROR_INVAILD_TOKEN_STATUS_CODE) {
                                isLogout = true;
                                Globals.lastErrMsg = transactionResponse.getMessage();
                            } else if (transactionResponse.isStatus()) {
                                Globals.statusCheckResponse = transactionResponse;
                            }
                        } else {
                            Globals.lastErrMsg = getString(R.string.eldevex_cash_withdrawal_response_null);
                        }
                    }
                }
            } catch (Exception e) {
                // An error already recorded, such as the null-response message, is kept in
                // preference to the exception text.
                if (!Utils.isValidString(Globals.lastErrMsg)) {
                    Globals.lastErrMsg = e.toString();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // showErrorDialog returns false only when it has just shown an error, and in that case
            // the stored response is not examined.
            if (showErrorDialog()) {
                Utils.logD("inside status check -" + Globals.statusCheckResponse);
                if (Globals.statusCheckResponse != null) {
                    Globals.statusCheckResponseDataModel = Globals.statusCheckResponse.getData();

                    String txnStatus = Globals.statusCheckResponseDataModel.getTxnStatus();
                    Utils.logD("txnStatus --" + txnStatus);
                    // The status is compared ignoring case; any value other than SUCCESS or FAILED
                    // leaves polling running so that a later check can settle it.
                    if ("SUCCESS".equalsIgnoreCase(txnStatus)) {
                        Utils.logD("SUCCESS-- ");
                        stopStatusCheck();
                        Toast.makeText(QrScreen.this, "Payment Success", Toast.LENGTH_SHORT).show();
                        Intent result = new Intent(context, UpiSuccessScreen.class);
                        result.putExtra("PARTNER_REQUEST_ID", partnerTransactionId);
                        startActivityForResult(result, 1003);

                    } else if ("FAILED".equalsIgnoreCase(txnStatus)) {
                        stopStatusCheck();
                        Toast.makeText(QrScreen.this, "Payment Failed", Toast.LENGTH_SHORT).show();
                        Intent result = new Intent(context, UpiFailureScreen.class);
                        result.putExtra("PARTNER_REQUEST_ID", partnerTransactionId);
                        // The amount screen's extras ride along, so that Generate new QR can make
                        // a new request.
                        result.putExtras(getIntent());
                        // As on the success path, request code 1003 forwards the failure screen's
                        // result to the caller and finishes this screen.
                        startActivityForResult(result, 1003);
                    }
                }
            }
            // The progress dialog is closed on every path, including after an error dialog has
            // been shown.
            Utils.dismissProgressDialog();
            super.onPostExecute(o);
        }
    }

    /**
     * Returns true when there is nothing to report, when the activity is finishing, or when
     * showing the dialog throws; it returns false after showing the pending error, which it clears
     * so the same message is not shown twice.
     */
    private boolean showErrorDialog() {
        boolean statusCheck = true;
        try {
            if (isFinishing()) {
                statusCheck = true;
            } else {
                if (Globals.lastErrMsg != null && Globals.lastErrMsg.length() > 0) {
                    errDlg = new CustomAlertDialog(this, Globals.lastErrMsg, false, isLogout);
                    errDlg.setTitle(getString(R.string.eldevex_cash_withdrawal_alert_dialog_title));
                    errDlg.setCancelable(false);
                    Globals.lastErrMsg = "";
                    Utils.dismissProgressDialog();
                    statusCheck = false;
                    errDlg.show();
                }
            }
        } catch (Exception e) {
            statusCheck = true;
            Utils.logE(e.toString());
        }
        return statusCheck;
    }

    private void startStatusCheck() {

        isStatusChecking = true;

        // Each run sends one request and reschedules itself 20 s later until MAX_RETRY requests
        // have gone out.
        statusRunnable = new Runnable() {
            @Override
            public void run() {

                if (!isStatusChecking) return;

                TransStatus(fingTransId);

                retryCount++;

                // With MAX_RETRY 30 and a 20 s interval, checks run at 20, 40, … 600 s, so they
                // cover the QR's whole 10:00 countdown before the timeout toast.
                if (retryCount < MAX_RETRY) {
                    statusHandler.postDelayed(this, STATUS_INTERVAL);
                } else {
                    stopStatusCheck();
                    Toast.makeText(QrScreen.this,
                            "Transaction Timeout",
                            Toast.LENGTH_SHORT).show();
                }
            }
        };

        // The first check runs after one STATUS_INTERVAL of 20 s, not at once.
        statusHandler.postDelayed(statusRunnable, STATUS_INTERVAL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.logD("requestCode " + requestCode);
        Utils.logD("data " + data);
        Utils.logD("resultCode " + resultCode);

        // Both result screens are opened with code 1003, so this passes their result code and data
        // straight to this screen's caller and closes the QR screen.
        if (requestCode == 1003) {
            Utils.logD("setResult in Qr Screen");
            Utils.logD("QrScreen resultCode = " + resultCode);
            Utils.logD("QrScreen data = " + data);
            setResult(resultCode, data);
            finish();
        }
    }

    /**
     * Removes any pending run and blocks queued ones through the flag; a request already in flight
     * still completes and its onPostExecute still runs.
     */
    private void stopStatusCheck() {
        isStatusChecking = false;
        if (statusHandler != null && statusRunnable != null) {
            statusHandler.removeCallbacks(statusRunnable);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler is bound to the main looper, so pending runs would outlive the activity
        // unless they are removed here; so would the countdown's ticks.
        stopStatusCheck();
        countDownTimer.cancel();
    }

    /**
     * Fills Globals.statusCheckResponse with a fixed response whose status is FAILURE, then opens
     * the failure screen under request code 1003 without any network call.
     */
    public void failureCheck() {
        StatusCheckResponse statusCheckResponseModel = new StatusCheckResponse();
        statusCheckResponseModel.setStatus(true);
        statusCheckResponseModel.setMessage("Request Completed");
        statusCheckResponseModel.setStatusCode(Constants.CORRECT_STATUS_CODE);

        // Create and populate the data object
        StatusCheckResponseDataModel data = new StatusCheckResponseDataModel();
        data.setPayerAmount("1.00");
        data.setBankRrn("614659497060");
        data.setTxnStatus("FAILURE");
        data.setEldevexTransactionId("00000QCWG146594970605JC2515176");
        data.setResponseCode("00");
        data.setPayerVpa("testuser@upi");
        data.setPayerName("Test User");
        statusCheckResponseModel.setData(data);

        // Set the model in Global class
        Globals.statusCheckResponse = statusCheckResponseModel;
        Intent intent = new Intent(this.context, UpiFailureScreen.class);
        startActivityForResult(intent, 1003);

    }

    /**
     * Drives the on-screen timer text; onFinish sets isResendClickable.
     */
    public class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            Utils.logD("1 minute finished");
            countDownTimer.cancel();
            isResendClickable = true;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            txtTimerTv.setVisibility(View.VISIBLE);

            // Formats the remaining time as mm:ss; for example, 599000 ms gives 9 minutes and 599
            // s % 60 = 59, so the text is 09:59.
            String time =
                    String.format(Locale.ENGLISH, "%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60);

            txtTimerTv.setText(time);
        }
    }
}
