/*
 * Collects the amount for a UPI collect QR request, posts it to the server with the device's
 * location, and hands the result back to the calling activity. The intent extras decide which of
 * three amount modes (read-only, editable, empty) are shown and which one starts selected.
 * onCreate reads the extras and sets up the tabs, then checkPermissions runs, and once every
 * listed permission is granted, ProviderInstaller is started. Tapping generate runs
 * qrCodeGenration, then qrMethodSetting, then TransactionTaskQr, which fills Globals.upiResponseQr
 * or Globals.lastErrMsg. onPostExecute then shows an error dialog or opens QrScreen, whose result
 * is forwarded to the caller before this screen finishes.
 */
package com.selbetix.fingpayupicashwithdrawal;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.selbetix.fingpayupicashwithdrawal.custom.CustomAlertDialog;
import com.selbetix.fingpayupicashwithdrawal.datacache.DataSource;
import com.selbetix.fingpayupicashwithdrawal.models.UPICollectQrPayResponseData;
import com.selbetix.fingpayupicashwithdrawal.models.UpiCollectQrPayDataModel;
import com.selbetix.fingpayupicashwithdrawal.models.UpiCollectQrResponse;
import com.selbetix.fingpayupicashwithdrawal.utils.Constants;
import com.selbetix.fingpayupicashwithdrawal.utils.GatherLocation;
import com.selbetix.fingpayupicashwithdrawal.utils.Globals;
import com.selbetix.fingpayupicashwithdrawal.utils.HttpRequest;
import com.selbetix.fingpayupicashwithdrawal.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class UpiEnterAmountScreen extends AppCompatActivity implements ProviderInstaller.ProviderInstallListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Request code for the startup permission request; onRequestPermissionsResult acts only on
     * this code, so the 1001 request from requestLocationPermission never starts the provider
     * install.
     */
    private static final int PERMISSION_CALLBACK_CONSTANT = 100;
    /**
     * These three flags come from the intent extras. Each one makes its tab visible, and in the
     * order read-only, editable, empty, the first true flag sets the starting mode.
     */
    private boolean isEmptyButton;
    private boolean readOnlyButton, isAmountEditableButton;
    public Context context;
    private DataSource dataSource;
    /**
     * Turns the request model into the JSON body posted by TransactionTaskQr.
     */
    private Gson gson = new Gson();
    private String superMerchId;
    /**
     * Holds the most recent error dialog built by showErrorDialog.
     */
    private CustomAlertDialog errDlg;
    private Button generateQrBtn;
    private RadioGroup modesRg;
    /**
     * Set to true by the background task when the server reports an invalid session or token, and
     * passed into the next error dialog.
     */
    private boolean isLogout = false;
    private String remarks;
    private String merchantid;
    private String txnId;
    private String partnerTransactionId;
    private String imei;
    private String uniqueid;
    /**
     * Amount passed in by the caller; onCreate replaces it with an empty string when
     * Utils.isValidString rejects it.
     */
    private String amountIntent;
    private String password;
    private EditText edtAmount;

    /**
     * Permission list used below API 33.
     */
    String[] permissionsRequired1 = new String[]{
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };
    /**
     * Permission list used on API 33 (TIRAMISU) and above, where POST_NOTIFICATIONS exists as a
     * runtime permission.
     */
    String[] permissionsRequired2 = new String[]{
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.POST_NOTIFICATIONS,
    };
    /**
     * One of "ReadOnlyBtn", "EditableBtn" or "EmptyBtn". It stays empty when no flag was passed,
     * and then tapping generate only writes a log line.
     */
    private String selectedType = "";
    int count = 0;
    /**
     * Location client, built by startLocUpdates or showLocationAlert and disconnected in
     * onDestroy.
     */
    GoogleApiClient googleApiClient;
    /**
     * Second source of a location fix, used by qrMethodSetting when no fused update has arrived
     * yet.
     */
    private GatherLocation gatherLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eldevex_upi_activity_upi_enter_amount_screen);
        // Pads the root view by the system bar insets so the content is not drawn under the status
        // or navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        Intent i = getIntent();
        if (i != null) {
            superMerchId = i.getStringExtra(Constants.SUPER_MERCHANTID);
            merchantid = i.getStringExtra("MERCHANT_ID");
            Utils.logD("merchant id:" + merchantid);
            password = i.getStringExtra("MERCHANT_PASSWORD");
            isAmountEditableButton = i.getBooleanExtra("EDITABLE_BUTTON", false);
            isEmptyButton = i.getBooleanExtra("EMPTY_BUTTON", false);
            readOnlyButton = i.getBooleanExtra("READ_ONLY_BUTTON", false);
            partnerTransactionId = i.getStringExtra("PARTNER_REQUEST_ID");
            amountIntent = i.getStringExtra("AMOUNT");
            if (!Utils.isValidString(amountIntent)) {
                amountIntent = "";
            }
        }
        Utils.logD("amount -in- upi enter amount screen -" + amountIntent);
        context = this;

        imei = Utils.getImei(context);
        dataSource = new DataSource(context);
        remarks = "name";
        // Saves the super merchant id in shared preferences under BC_SUPER_MERCANT_ID so other
        // code can read it by that key.
        dataSource.shardPreferences.set("BC_SUPER_MERCANT_ID", superMerchId);

        generateQrBtn = findViewById(R.id.btnGenerate);
        TextView txtReadOnly = findViewById(R.id.txtReadOnly);
        TextView txtEditable = findViewById(R.id.txtEditable);
        TextView txtEmpty = findViewById(R.id.txtEmpty);
        edtAmount = findViewById(R.id.edtAmount);

        Utils.logD("readOnlyButton" + readOnlyButton);
        Utils.logD("isAmountEditableButton" + isAmountEditableButton);
        Utils.logD("isEmptyButton" + isEmptyButton);
        Utils.logD("transactionId" + partnerTransactionId);

        // The chain is else-if, so when several flags are true only the first one styles the tabs
        // and sets the field's state. For example, with read-only and editable both true, both
        // tabs are shown, read-only is selected and the field is locked.
        if (readOnlyButton) {
            selectedType = "ReadOnlyBtn";
            txtReadOnly.setBackgroundResource(R.drawable.bg_selected);
            txtReadOnly.setTextColor(getResources().getColor(android.R.color.white));

            txtEditable.setBackgroundResource(R.drawable.bg_disabled);
            txtEditable.setTextColor(getResources().getColor(android.R.color.darker_gray));

            txtEmpty.setBackgroundResource(R.drawable.bg_disabled);
            txtEmpty.setTextColor(getResources().getColor(android.R.color.darker_gray));

            edtAmount.setEnabled(false);
            edtAmount.setFocusable(false);
            edtAmount.setFocusableInTouchMode(false);

        } else if (isAmountEditableButton) {
            selectedType = "EditableBtn";
            txtReadOnly.setBackgroundResource(R.drawable.bg_disabled);
            txtReadOnly.setTextColor(getResources().getColor(android.R.color.darker_gray));

            txtEditable.setBackgroundResource(R.drawable.bg_selected);
            txtEditable.setTextColor(getResources().getColor(android.R.color.white));

            txtEmpty.setBackgroundResource(R.drawable.bg_disabled);
            txtEmpty.setTextColor(getResources().getColor(android.R.color.darker_gray));

            edtAmount.setEnabled(true);
            edtAmount.setFocusable(true);
            edtAmount.setFocusableInTouchMode(true);
            edtAmount.setClickable(true);
        } else if (isEmptyButton) {
            selectedType = "EmptyBtn";
            txtReadOnly.setBackgroundResource(R.drawable.bg_disabled);
            txtReadOnly.setTextColor(getResources().getColor(android.R.color.darker_gray));

            txtEditable.setBackgroundResource(R.drawable.bg_disabled);
            txtEditable.setTextColor(getResources().getColor(android.R.color.darker_gray));

            txtEmpty.setBackgroundResource(R.drawable.bg_selected);
            txtEmpty.setTextColor(getResources().getColor(android.R.color.white));

            edtAmount.setText("");
            edtAmount.setEnabled(true);
            edtAmount.setFocusable(true);
            edtAmount.setFocusableInTouchMode(true);
            edtAmount.setClickable(true);
        }
        // This runs after the mode setup, so the caller's amount replaces the text even in empty
        // mode. For example, EmptyBtn with AMOUNT "100" clears the field at first and then shows
        // "100".
        if (Utils.isValidString(amountIntent)) {
            edtAmount.setText(amountIntent);
        } else {
            edtAmount.setText("");
        }
        // Visibility follows each flag on its own, unlike the else-if chain above, so every
        // flagged tab can be tapped.
        if (readOnlyButton) {
            txtReadOnly.setVisibility(View.VISIBLE);
        } else {
            txtReadOnly.setVisibility(View.GONE);
        }
        if (isAmountEditableButton) {
            txtEditable.setVisibility(View.VISIBLE);
        } else {
            txtEditable.setVisibility(View.GONE);
        }
        if (isEmptyButton) {
            txtEmpty.setVisibility(View.VISIBLE);
        } else {
            txtEmpty.setVisibility(View.GONE);
        }


        // Read-only tap: it restores the caller's amount and locks the field. If the caller sent
        // no amount, whatever the user typed stays in the field but can no longer be edited.
        txtReadOnly.setOnClickListener(v -> {
            txtReadOnly.setBackgroundResource(R.drawable.bg_selected);
            txtReadOnly.setTextColor(getResources().getColor(android.R.color.white));

            txtEditable.setBackgroundResource(R.drawable.bg_disabled);
            txtEditable.setTextColor(getResources().getColor(android.R.color.darker_gray));

            txtEmpty.setBackgroundResource(R.drawable.bg_disabled);
            txtEmpty.setTextColor(getResources().getColor(android.R.color.darker_gray));
            if (Utils.isValidString(amountIntent)) {
                edtAmount.setText(amountIntent);
            }
            edtAmount.setEnabled(false);
            edtAmount.setFocusable(false);
            edtAmount.setFocusableInTouchMode(false);
            selectedType = "ReadOnlyBtn";

        });

        // Editable tap: it restores the caller's amount when there is one and unlocks the field
        // for typing.
        txtEditable.setOnClickListener(v -> {
            txtEditable.setBackgroundResource(R.drawable.bg_selected);
            txtEditable.setTextColor(getResources().getColor(android.R.color.white));

            txtReadOnly.setBackgroundResource(R.drawable.bg_disabled);
            txtReadOnly.setTextColor(getResources().getColor(android.R.color.darker_gray));

            txtEmpty.setBackgroundResource(R.drawable.bg_disabled);
            txtEmpty.setTextColor(getResources().getColor(android.R.color.darker_gray));
            if (Utils.isValidString(amountIntent)) {
                edtAmount.setText(amountIntent);
            }
            edtAmount.setEnabled(true);
            edtAmount.setFocusable(true);
            edtAmount.setFocusableInTouchMode(true);
            edtAmount.setClickable(true);
            selectedType = "EditableBtn";

        });

        // Empty tap: it always clears the field, even when the caller sent an amount, and unlocks
        // it.
        txtEmpty.setOnClickListener(v -> {

            txtEmpty.setBackgroundResource(R.drawable.bg_selected);
            txtEmpty.setTextColor(getResources().getColor(android.R.color.white));

            txtReadOnly.setBackgroundResource(R.drawable.bg_disabled);
            txtReadOnly.setTextColor(getResources().getColor(android.R.color.darker_gray));

            txtEditable.setBackgroundResource(R.drawable.bg_disabled);
            txtEditable.setTextColor(getResources().getColor(android.R.color.darker_gray));

            edtAmount.setText("");
            edtAmount.setEnabled(true);
            edtAmount.setFocusable(true);
            edtAmount.setFocusableInTouchMode(true);
            edtAmount.setClickable(true);
            selectedType = "EmptyBtn";

        });

        generateQrBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qrCodeGenration();
            }
        });

        // Built before checkPermissions so it already exists when qrMethodSetting runs.
        gatherLocation = new GatherLocation();
        checkPermissions();
    }


    /**
     * When everything is granted, it goes straight on to the provider install. Otherwise, on API
     * 33 and above it asks for the whole permissionsRequired2 list again, granted ones included,
     * and below that it asks only for the missing ones.
     */
    private void checkPermissions() {
        List<String> permissions = getUngrantedPermissions();
        Utils.logD("checkpermissions getUngrantedPermissions" + permissions);
        if (permissions.isEmpty()) {
            proceedAfterPermisssion();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ActivityCompat.requestPermissions((Activity) context, permissionsRequired2, PERMISSION_CALLBACK_CONSTANT);
            } else {
                ActivityCompat.requestPermissions((Activity) context, permissions.toArray(new String[permissions.size()]), PERMISSION_CALLBACK_CONSTANT);

            }
        }
    }

    /**
     * Checks each permission in the list for the running API level and returns the ones not
     * granted. An empty list means all are granted.
     */
    private List<String> getUngrantedPermissions() {
        List<String> permissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            for (String perm : permissionsRequired2) {
                if (ContextCompat.checkSelfPermission(context, perm)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (perm.equals("Manifest.permission.ACCESS_NOTIFICATION_POLICY")) {
                        Utils.logD("notification permnission included in ungranted  permissions list");
                    }
                    permissions.add(perm);
                }
            }
        } else {
            for (String perm : permissionsRequired1) {
                if (ContextCompat.checkSelfPermission(context, perm)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (perm.equals("Manifest.permission.ACCESS_NOTIFICATION_POLICY")) {
                        Utils.logD("notification permnission included in ungranted  permissions list");
                    }
                    permissions.add(perm);
                }
            }
        }

        return permissions;
    }

    /**
     * This checks the real grant state again instead of reading grantResults. If even one
     * permission is still denied, nothing proceeds, and the provider install is not retried from
     * here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_CALLBACK_CONSTANT && getUngrantedPermissions().isEmpty()) {
            proceedAfterPermisssion();
        }
    }

    /**
     * Starts ProviderInstaller in the background. It reports back through onProviderInstalled or
     * onProviderInstallFailed, and both are empty.
     */
    private void proceedAfterPermisssion() {
        ProviderInstaller.installIfNeededAsync(this, this);
    }

    @Override
    public void onProviderInstalled() {
    }

    @Override
    public void onProviderInstallFailed(int errorcode, Intent intent) {
    }


    /**
     * Runs each time the location client connects. It builds the shared request only if none
     * exists yet, at 30000 ms intervals with a 5000 ms fastest interval. Updates start only when
     * fine or coarse location is granted; otherwise it asks for both.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (mLocationRequest == null) {
            mLocationRequest = LocationRequest.create();
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setInterval(30000);
            mLocationRequest.setFastestInterval(5 * 1000);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission();
        } else {
            startLocationUpdates();
        }
    }

    /**
     * Keeps the latest fused fix, which qrMethodSetting reads on the next tap.
     */
    @Override
    public void onLocationChanged(Location location) {
        mCurrentLocation = location;
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    public void goNext() {
    }

    /**
     * Returns true when no error is pending. When Globals.lastErrMsg holds text and the activity
     * is not finishing, it shows a dialog the user cannot cancel, clears the message so it shows
     * only once, closes the progress dialog and returns false.
     */
    private boolean showErrorDialog() {
        boolean isNotErr = true;
        try {
            if (!isFinishing()) {
                if ((Globals.lastErrMsg != null)
                        && (Globals.lastErrMsg.length() > 0)) {
                    errDlg = new CustomAlertDialog(this, Globals.lastErrMsg, false, isLogout);
                    errDlg.setTitle(getString(R.string.eldevex_cash_withdrawal_alert_dialog_title));
                    errDlg.setCancelable(false);
                    Globals.lastErrMsg = "";
                    isNotErr = false;
                    Utils.dismissProgressDialog();
                    errDlg.show();
                }
            }
        } catch (Exception ex) {
            Utils.logE(ex.toString());
        }
        return isNotErr;
    }

    //This is used to register the FCM Token here
    private void registerFCMToken() {
        final String savedToken = dataSource.shardPreferences.getValue("FCM_TOKEN");
        Utils.logD("savedToken : " + savedToken);
        if (Utils.isValidString(savedToken)) {
            Utils.logD("FCM token from local DB");
            callFCMToken();
        } else {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    if (!task.isSuccessful()) {
                        Utils.logD("Fetching FCM registration token failed" + task.getException());
                        return;
                    }
                    // Get new FCM registration token
                    String token = task.getResult();
                    Utils.logD("Token Login Response " + token);
                    dataSource.shardPreferences.set("FCM_TOKEN", token);
                    callFCMToken();
                }
            });


        }

    }

    /**
     * Only logs the cached token.
     */
    private void callFCMToken() {
        Utils.logD("dataSource.shardPreferences.getValue(Constants.FCM_TOKEN) : " + dataSource.shardPreferences.getValue("FCM_TOKEN"));

    }

    /**
     * Null until onLocationChanged delivers a first fix.
     */
    Location mCurrentLocation;


    /**
     * All three modes use the same check on the trimmed text. The mode only chooses the
     * transaction type passed on: 1 for read-only, 2 for editable, 3 for empty.
     */
    private void qrCodeGenration() {
        String amount = edtAmount.getText().toString().trim();
        Utils.logD("SELECTED_TAB" + selectedType);
        if (Utils.isValidString(selectedType)) {
            if (selectedType.equalsIgnoreCase("ReadOnlyBtn")) {
                // Only an amount above zero goes on: "0", "0.00", "." and text that is no number
                // show the alert.
                if (Utils.isValidString(amount) && isAmountAboveZero(amount)) {
                    qrMethodSetting(1);
                } else {
                    Utils.showSimpleAlert(this, getString(R.string.eldevex_cash_withdrawal_valid_amount));
                }
            } else if (selectedType.equalsIgnoreCase("EditableBtn")) {
                if (Utils.isValidString(amount) && isAmountAboveZero(amount)) {
                    qrMethodSetting(2);
                } else {
                    Utils.showSimpleAlert(this, getString(R.string.eldevex_cash_withdrawal_valid_amount));
                }
            } else if (selectedType.equalsIgnoreCase("EmptyBtn")) {
                if (Utils.isValidString(amount) && isAmountAboveZero(amount)) {
                    qrMethodSetting(3);
                } else {
                    Utils.showSimpleAlert(this, getString(R.string.eldevex_cash_withdrawal_valid_amount));
                }
            }
        } else {
            Utils.logD("Please select any one option");
        }
    }

    /**
     * A parse failure counts as not above zero. For example, "0.5" returns true, "-3" returns
     * false and "12abc" returns false.
     */
    private static boolean isAmountAboveZero(String amount) {
        try {
            return Double.parseDouble(amount) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public void showLocationAlert() {
        // A new client is built on every call, and it replaces any client made by startLocUpdates,
        // which is disconnected first.
        if (googleApiClient != null)
            googleApiClient.disconnect();
        googleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        if (googleApiClient != null) {
            // The settings check is sent on the new client before connect. When the result is
            // RESOLUTION_REQUIRED, the user gets the system dialog to turn location on.
            settingsrequest();
            googleApiClient.connect();
        }
    }

    /**
     * With GPS off, it only asks for location to be turned on, and the user must tap again. With
     * GPS on, it connects the client without waiting and uses whichever fix is ready. The request
     * goes ahead if the fused fix or the GatherLocation fix has both latitude and longitude
     * non-zero.
     */
    public void qrMethodSetting(int tabType) {
        boolean isGpsEnabled = Utils.checkForGPS(context);
        if (isGpsEnabled) {
            startLocUpdates();
            Location location = mCurrentLocation;
            Location loc = gatherLocation.getLocation(context);

            if ((location != null && location.getLatitude() != 0 && location.getLongitude() != 0 ||
                    (loc != null && loc.getLatitude() != 0 && loc.getLongitude() != 0))) {
                try {
                    UpiCollectQrPayDataModel data = new UpiCollectQrPayDataModel();
                    String amount = edtAmount.getText().toString();
                    // In empty mode the amount is set only when the text is valid. qrCodeGenration
                    // has already required a positive number for every mode.
                    if (tabType == 3) {
                        if (Utils.isValidString(amount)) {
                            data.setAmount(Double.valueOf(amount));
                        }
                    } else {
                        // For tabs 1 and 2 qrCodeGenration has already checked that the text is a
                        // number above zero.
                        data.setAmount(Double.valueOf(amount));
                    }
                    if (Utils.isValidString(remarks)) {
                        data.setRemarks(remarks);
                    }
                    data.setBcLoginId(merchantid);
                    data.setPartnerRequestId(partnerTransactionId);
                    // Each coordinate is picked separately, with the fused fix first. For example,
                    // a fused fix at latitude 12.9 and longitude 0, plus a GatherLocation fix with
                    // both values non-zero, gives latitude 12.9 from the fused fix and longitude
                    // from GatherLocation.
                    if (location != null && location.getLatitude() != 0) {
                        data.setBcLatitude(location.getLatitude());
                    } else if (loc != null && loc.getLatitude() != 0) {
                        data.setBcLatitude(loc.getLatitude());
                    }
                    if (location != null && location.getLongitude() != 0) {
                        data.setBcLongitude(location.getLongitude());
                    } else if (loc != null && loc.getLongitude() != 0) {
                        data.setBcLongitude(loc.getLongitude());
                    }
                    data.setInitSource("MOBILE_APP");
                    data.setTransctionType(tabType);
                    // The network call runs on a background thread, and its outcome comes back
                    // through Globals.
                    new TransactionTaskQr().execute(data);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            } else {
                // No usable fix yet: it keeps the updates going and tells the user a location is
                // being fetched. Tapping again retries with whatever fix has arrived by then.
                startLocUpdates();
                Utils.showToast(context, getString(R.string.eldevex_cash_withdrawal_getting_location));
            }
        } else {
            showLocationAlert();
        }
    }

    /**
     * Shared by onConnected, settingsrequest and startLocUpdates. settingsrequest always replaces
     * it, while the other two create it only when it is null.
     */
    protected LocationRequest mLocationRequest;
    /**
     * Request code for the location-settings dialog. onActivityResult only logs results that carry
     * it.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 1;

    /**
     * Rebuilds the shared location request and asks Play services whether the current settings
     * meet it. It needs googleApiClient to be assigned first, as showLocationAlert does.
     */
    public void settingsrequest() {

        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(30000);
        mLocationRequest.setFastestInterval(5 * 1000);


        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().
                addLocationRequest(mLocationRequest);
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                // Only RESOLUTION_REQUIRED is handled. Success and other codes do nothing, and a
                // failure to start the dialog is ignored.
                switch (status.getStatusCode()) {
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // Show the dialog asking the user to turn on location
                            status.startResolutionForResult(UpiEnterAmountScreen.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                        }
                        break;
                }
            }
        });

    }

    /**
     * Uses request code 1001, which onRequestPermissionsResult does not handle, so a grant here
     * takes effect only on the next connection.
     */
    private void requestLocationPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                1001 // Request Code for Location Permission
        );
    }

    // Start location updates when Google API client is connected
    protected void startLocationUpdates() {
        // Does nothing unless the client is connected. Updates go to onLocationChanged, and the
        // status callback ignores the result.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                            googleApiClient, mLocationRequest, this)
                    .setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                        }
                    });
        }
    }


    /**
     * Runs only after showErrorDialog found no error, which means the task stored a response. The
     * expiry time is formatted but only logged. The amount is read again from the field,
     * formatted, and sent to QrScreen together with every extra this screen received.
     */
    private void goNextQr() {
        UPICollectQrPayResponseData qrResponseData = Globals.upiResponseQr.getData();
        String exp = qrResponseData.getExpiryDate();
        String time = Utils.getFormattedTime(exp);
        Utils.logD("time ---------" + time);

        String amountt = edtAmount.getText().toString().trim();
        Double a = Double.valueOf(amountt);

        Intent intent = new Intent(context, QrScreen.class);
        intent.putExtra("AMOUNT", Utils.getFormattedPrice(a));
        intent.putExtra("PARTNER_REQUEST_ID", partnerTransactionId);
        intent.putExtra("AMOUNT_SCREEN_EXTRAS", getIntent().getExtras());
        // Request code 1002 is what onActivityResult waits for before handing the result to the
        // caller.
        startActivityForResult(intent, 1002);

    }

    /**
     * For 1002, it passes QrScreen's result code and data to the caller unchanged and closes this
     * screen. Other codes, such as 1 from the settings dialog, are only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.logD("requestCode " + requestCode);
        Utils.logD("data " + data);
        Utils.logD("resultCode " + resultCode);

        if (data != null) {
            String response = data.getStringExtra("MESSAGE");
            Utils.logD("response " + response);
        }

        if (requestCode == 1002) {
            Utils.logD("setResult in Upi Enter Amount Screen" + data);
            Utils.logD("requestCode = " + requestCode);
            Utils.logD("resultCode = " + resultCode);
            Utils.logD("data = " + data);
            setResult(resultCode, data);
            finish();
        }
    }

    /**
     * Builds the client only once and keeps it. It calls connect on every call, and onConnected
     * then starts the updates.
     */
    private void startLocUpdates() {
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        if (mLocationRequest == null) {
            mLocationRequest = LocationRequest.create();
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setInterval(30000);
            mLocationRequest.setFastestInterval(5 * 1000);
        }
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    @Override
    protected void onDestroy() {
        // Location updates and the client end with the screen.
        if (googleApiClient != null) {
            // Updates are removed only while the client is still connected; the client is
            // disconnected either way.
            if (googleApiClient.isConnected())
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Uses the outer activity's context, gson and isLogout, and passes its result through Globals
     * instead of through the return value.
     */
    class TransactionTaskQr extends AsyncTask<UpiCollectQrPayDataModel, Object, Object> {
        @Override
        protected void onPreExecute() {
            // Clears any error or response left from an earlier tap so stale values cannot decide
            // this run's outcome, then shows a new progress dialog.
            Utils.dismissProgressDialog();
            Globals.lastErrMsg = "";
            Globals.upiResponseQr = null;
            Utils.getProgressDialog(context);
        }


        @Override
        protected Object doInBackground(UpiCollectQrPayDataModel... reqData) {
            try {
                String url = EldeVexUtils.getUpiCWInitiatePayment();
                UpiCollectQrPayDataModel data = reqData[0];
                UpiCollectQrResponse transactionResponse = null;
                if (Utils.isValidString(url) && data != null) {
                    String strJSON = gson.toJson(data);
                    if (Utils.isValidString(strJSON)) {
                        transactionResponse = (UpiCollectQrResponse) HttpRequest.postTransactionDataForQr(url, strJSON, null, context, UpiCollectQrResponse.class);

                        if (transactionResponse != null) {
                            Utils.logD(transactionResponse.toString());
                            long errorCode = transactionResponse.getStatusCode();
                            if (errorCode == Constants.ERROR_INVAILD_SESSION_STATUS_CODE || errorCode == Constants.ERROR_INVAILD_TOKEN_STATUS_CODE) {
                                isLogout = true;
                                Globals.lastErrMsg = transactionResponse.getMessage();
                            } else {
                                // On success the response is stored globally for goNextQr to read.
                                // On failure only the server message is kept, and upiResponseQr
                                // stays empty.
                                if (transactionResponse.isStatus())
                                    Globals.upiResponseQr = transactionResponse;
                                else
                                    Globals.lastErrMsg = transactionResponse.getMessage();
                            }
                        } else
                            Globals.lastErrMsg = getString(R.string.eldevex_cash_withdrawal_response_null);
                    }
                }
            } catch (Exception e) {
                // A message already set by the server is kept; only an empty one is replaced with
                // the exception text.
                if (!Utils.isValidString(Globals.lastErrMsg))
                    Globals.lastErrMsg = e.toString();
            }
            // With no QR data and no message yet, the error dialog shows instead of the QR screen.
            if ((Globals.upiResponseQr == null || Globals.upiResponseQr.getData() == null) && !Utils.isValidString(Globals.lastErrMsg))
                Globals.lastErrMsg = getString(R.string.eldevex_cash_withdrawal_response_null);
            // The return value is always null; the outcome is only in Globals.
            return null;
        }

        @Override
        protected void onPostExecute(Object transactionSummary) {
            if (showErrorDialog())
                goNextQr();
            Utils.dismissProgressDialog();
            super.onPostExecute(transactionSummary);
        }
    }
}
