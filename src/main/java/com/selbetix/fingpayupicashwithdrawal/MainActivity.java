/*
 * Collects merchant credentials and an amount from a test form, then launches LoginScreenUpi for a
 * result with those values, fixed device data and three checkbox flags. onCreate binds and
 * prefills the fields, logs any launch extras, initialises Firebase and checks runtime
 * permissions. The click listener then validates the inputs in order and builds the launch intent.
 * onActivityResult receives the outcome under request code CODE and shows every returned extra in
 * one line of respTv, or clears that text when the launched screen is cancelled. The context field
 * set in onCreate is what the listener's toasts use.
 */
package com.selbetix.fingpayupicashwithdrawal;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.firebase.FirebaseApp;
import com.selbetix.fingpayupicashwithdrawal.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    public static final String SUPER_MERCHANT_ID = "2";
    public static final String TXN_ID = "000333331111/5678901234/23456789154832342346";
    /**
     * Request code for the LoginScreenUpi launch; onActivityResult shows the returned extras only
     * when the result comes back with this code and RESULT_OK.
     */
    private static final int CODE = 1;
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult to recognise this
     * activity's own permission request.
     */
    private static final int PERMISSION_CALLBACK_CONSTANT = 100;
    /**
     * Tested in onActivityResult before the cancel check, so a result carrying this request code
     * never shows the cancelled toast.
     */
    private static final int REQUEST_PERMISSION_SETTING = 101;
    private Context context;
    private EditText superMerchEt, merchIdEt, etPassword, amountEt, loanEt, passwordEt, remarksEt, nameEt;
    public CheckBox emptyCb, editableCb, readonlyCb;
    private TextView respTv, transIdTv;
    /**
     * Permissions checked at startup; with the array empty as declared, getUngrantedPermissions
     * returns an empty list and checkPermissions requests nothing.
     */
    String[] permissionsRequired = new String[]{};

    /**
     * Preferences file in which checkPermissions records a true flag keyed by the first required
     * permission once a request is made.
     */
    private SharedPreferences permissionStatus;
    private Button btnpayByCash, eldeVexBtn, billersBtn, historyBtn;
    private Uri imageUri;
    private String imagePath;
    int typeref;
    private RadioGroup radioGroup, radiogroupcash;
    /**
     * Sent unchanged as the IMEI extra on every launch.
     */
    public String imei = "1234";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eldevex_upi_activity_main);
        EdgeToEdge.enable(this);
        // Pads the root view by the system bar insets so that, with edge-to-edge drawing enabled
        // above, no content sits under the status or navigation bar; the insets are returned
        // unconsumed so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        if (insetsController != null) {
            // Light appearance draws dark bar icons, suited to a light background behind the bars.
            insetsController.setAppearanceLightStatusBars(true);
            insetsController.setAppearanceLightNavigationBars(true);
        }
        // Kept in a field because the anonymous click listener builds its toasts from it.
        context = this;
        Utils.logD("main activity called");
        permissionStatus = getSharedPreferences("camera_test", MODE_PRIVATE);
        superMerchEt = findViewById(R.id.et_super_merchant_id);
        merchIdEt = findViewById(R.id.et_merchantid);
        etPassword = findViewById(R.id.et_password);
        amountEt = findViewById(R.id.et_amount);
        remarksEt = findViewById(R.id.et_remarks);
        nameEt = findViewById(R.id.et_name);
        emptyCb = findViewById(R.id.empty_cb);
        editableCb = findViewById(R.id.editable_cb);
        readonlyCb = findViewById(R.id.readonly_cb);
        // Prefills the form so a launch can be tried without typing; the super merchant id starts
        // as "2".
        merchIdEt.setText("testmerchant");
        amountEt.setText("100");
        etPassword.setText("PASSWORD_PLACEHOLDER");
        superMerchEt.setText("2");
        radioGroup = findViewById(R.id.rg_type);
        radiogroupcash = findViewById(R.id.rg_cash_type);
        eldeVexBtn = findViewById(R.id.btn_eldevex);
        eldeVexBtn.setOnClickListener(listener);
        respTv = findViewById(R.id.tv_transaction);
        transIdTv = findViewById(R.id.tv_trans_id);
        // Logs every launch extra; Bundle.getString yields null for a value that is not a String,
        // so such extras are logged as null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            for (String key : getIntent().getExtras().keySet()) {
                String value = getIntent().getExtras().getString(key);
                Utils.logD("Key: " + key + " Value: " + value);
            }
            // A "data" extra of any type is logged through its toString.
            if (bundle.get("data") != null) {
                String dataString = bundle.get("data").toString();
                Utils.logD("Data sample activity called: " + dataString);
            }
        }
        // Firebase is initialised with this activity's context before the permission check runs.
        FirebaseApp.initializeApp(context);
        checkPermissions();
    }


    /**
     * One listener for the form; only clicks from btn_eldevex are handled, and clicks from any
     * other view do nothing.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_eldevex) {
                String superMerchId = superMerchEt.getText().toString().trim();
                String merchantid = merchIdEt.getText().toString().trim();
                String password = etPassword.getText().toString().trim();
                String amount = amountEt.getText().toString().trim();
                String name = "test";
                // Checks run in the order super merchant id, merchant id, password, name, and the
                // first blank one shows its own toast and stops the launch. For example, an empty
                // merchant id with a filled super merchant id shows the organization code message.
                // The amount is not checked and is sent even when empty.
                if (isValidString(superMerchId)) {
                    if (isValidString(merchantid)) {
                        if (isValidString(password)) {
                            if (isValidString(name)) {
                                // Hides the soft keyboard before the next screen opens.
                                Utils.dissmissKeyboard(merchIdEt);
                                Intent intent = new Intent(MainActivity.this, LoginScreenUpi.class);
                                intent.putExtra("MERCHANT_ID", merchantid);
                                intent.putExtra("AMOUNT", amount);
                                intent.putExtra("MERCHANT_PASSWORD", password);
                                // The ID is "eldevex/" plus epoch milliseconds, e.g.
                                // "eldevex/1234567890123", so two taps within the same millisecond
                                // give the same ID.
                                String partnerRequestId = "eldevex/" + String.valueOf(new Date().getTime());
                                intent.putExtra("PARTNER_REQUEST_ID", partnerRequestId);
                                Utils.logD(partnerRequestId);
                                // The super merchant id is stored under the key held in
                                // SUPER_MERCHANT_ID, not under a literal name like the other
                                // extras.
                                intent.putExtra(SUPER_MERCHANT_ID, superMerchId);
                                intent.putExtra("IMEI", imei);

                                // Fixed coordinates go out as double extras on every launch; no
                                // location is read from the device.
                                double latitude = 17.4442015;
                                double longitude = 78.4808421;
                                intent.putExtra("LATITUDE", latitude);
                                intent.putExtra("LONGITUDE", longitude);
                                // Each checkbox state is written as an explicit true or false
                                // extra, so the receiving screen gets all three keys whatever is
                                // ticked.
                                boolean isCheckedR = readonlyCb.isChecked();
                                Utils.logD("isCheckedR " + isCheckedR);
                                if (isCheckedR) {
                                    intent.putExtra("READ_ONLY_BUTTON", true);
                                } else {
                                    intent.putExtra("READ_ONLY_BUTTON", false);

                                }
                                boolean isCheckedE = editableCb.isChecked();
                                Utils.logD("isCheckedE " + isCheckedE);

                                if (isCheckedE) {
                                    intent.putExtra("EDITABLE_BUTTON", true);
                                } else {
                                    intent.putExtra("EDITABLE_BUTTON", false);

                                }
                                boolean isCheckedEC = emptyCb.isChecked();
                                Utils.logD("isCheckedEC " + isCheckedEC);
                                if (isCheckedEC) {
                                    intent.putExtra("EMPTY_BUTTON", true);
                                } else {
                                    intent.putExtra("EMPTY_BUTTON", false);

                                }
                                // The outcome returns to onActivityResult with requestCode CODE.
                                startActivityForResult(intent, CODE);
                            } else {
                                Toast.makeText(context, "Please enter the name ", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, "Please enter the unique ID", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "Please enter organization code", Toast.LENGTH_SHORT).show();

                    }
                } else {
                    Toast.makeText(context, "Please enter super merchant id", Toast.LENGTH_SHORT).show();
                }

            }
        }
    };

    /**
     * True only for a non-null string with at least one non-whitespace character; both "" and "
     * " return false.
     */
    public static boolean isValidString(String content) {
        return content != null && content.trim().length() > 0;
    }

    /**
     * Returns the entries of permissionsRequired the app does not yet hold, in array order; an
     * empty array yields an empty list.
     */
    private List<String> getUngrantedPermissions() {
        List<String> ungrantedList = new ArrayList<>();
        for (String permission : permissionsRequired) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                ungrantedList.add(permission);
            }
        }
        return ungrantedList;
    }

    /**
     * Requests only the missing permissions, then synchronously commits a flag keyed by the first
     * entry of permissionsRequired; when nothing is missing, no request is made and the
     * preferences stay untouched.
     */
    private void checkPermissions() {
        List<String> list = getUngrantedPermissions();
        if (!list.isEmpty()) {
            ActivityCompat.requestPermissions(MainActivity.this, list.toArray(new String[list.size()]), PERMISSION_CALLBACK_CONSTANT);
            SharedPreferences.Editor editor = permissionStatus.edit();
            editor.putBoolean(permissionsRequired[0], true);
            editor.commit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_CALLBACK_CONSTANT) {
            //check if all permissions are granted
            boolean allgranted = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    allgranted = true;
                } else {
                    allgranted = false;
                    break;
                }
            }
        }

    }


    /**
     * Branches are tested in order. An OK result for CODE shows the returned extras, and the
     * settings request code is handled next. Any other result whose resultCode is 0
     * (RESULT_CANCELED), including a cancelled CODE launch, shows a toast and clears respTv. Other
     * combinations, such as OK for an unknown code, are only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.logD("requestCode = " + requestCode);
        Utils.logD("resultCode = " + resultCode);
        Utils.logD("data = " + data);
        if (resultCode == RESULT_OK && requestCode == CODE) {
            if (data != null) {
                // Absent string extras come back as null and appear as "null" in the text, while
                // TRANS_STATUS defaults to false when absent.
                String message = data.getStringExtra("MESSAGE");
                boolean transStatus = data.getBooleanExtra("TRANS_STATUS", false);
                String txnid = data.getStringExtra("PARTNER_REQUEST_ID");
                String transTimestamp = data.getStringExtra("TRANS_TIMESTAMP");
                String bankrrn = data.getStringExtra("BANK_RRN");
                String payername = data.getStringExtra("PAYER_NAME");
                String amount = data.getStringExtra("AMOUNT");
                String payervpa = data.getStringExtra("PAYER_VPA");
                String eldevexTranId = data.getStringExtra("ELDEVEX_TRANSACTION_ID");
                Utils.logD("Message: " + message);
                Utils.logD("Status: " + transStatus);
                Utils.logD("Txn Id: " + txnid);
                Utils.logD("Timestamp: " + transTimestamp);
                Utils.logD("Bank RRN: " + bankrrn);
                Utils.logD("Payer Name : " + payername);
                Utils.logD("Amount : " + amount);
                Utils.logD("Payer VPA : " + payervpa);
                Utils.logD("Eldevex Txn Id : " + eldevexTranId);
                // Joins all returned fields into one line, then makes the view visible.
                respTv.setText("Message : " + message + ", Status : " + transStatus + " , Txn Id : " + txnid + " , Timestamp : " + transTimestamp + " , Bank RRN : " + bankrrn + " , Payer Name : " + payername + " ,Amount " + amount + " ,payerVpa " + payervpa + ", eldevexTxnId " + eldevexTranId);
                respTv.setVisibility(View.VISIBLE);
            } else {
                // An OK result with no intent only shows a toast and leaves the previous response
                // text in place.
                Utils.showToast(context, "no data");
            }

        } else if (requestCode == REQUEST_PERMISSION_SETTING) {
            ActivityCompat.checkSelfPermission(this, permissionsRequired[0]);
        } else if (resultCode == 0) {
            Toast.makeText(context, "cancelled", Toast.LENGTH_SHORT).show();
            respTv.setText("");
        }
    }

    private Uri getCaptureImageOutputUri() {
        Uri outputFileUri = null;
        String fileName = System.currentTimeMillis() + ".png";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, fileName);
        outputFileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return outputFileUri;
    }


}
