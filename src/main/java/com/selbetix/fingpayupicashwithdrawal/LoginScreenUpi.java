/*
 * Runs a merchant login for a calling app and then hands it on to the amount screen, passing that
 * screen's result back to the caller. onCreate checks the launch extras and, if they are complete,
 * asks for permissions. proceedAfterPermission then either runs LoginTask, waits for a location
 * fix through the fused-location callbacks, or opens the location-settings dialog, whose result
 * comes back through onActivityResult. LoginTask talks to the UI thread only through
 * Globals.merchantLoginData and Globals.lastErrMsg, which showErrorDialog reads afterwards. goNext
 * starts UpiEnterAmountScreen with request code 101010, and that screen's result is passed
 * straight to this activity's own caller.
 */
package com.selbetix.fingpayupicashwithdrawal;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.selbetix.fingpayupicashwithdrawal.custom.CustomAlertDialog;
import com.selbetix.fingpayupicashwithdrawal.datacache.DataSource;
import com.selbetix.fingpayupicashwithdrawal.models.LoginRequestData;
import com.selbetix.fingpayupicashwithdrawal.models.LoginResponse;
import com.selbetix.fingpayupicashwithdrawal.models.MerchantLoginData;
import com.selbetix.fingpayupicashwithdrawal.utils.Constants;
import com.selbetix.fingpayupicashwithdrawal.utils.GatherLocation;
import com.selbetix.fingpayupicashwithdrawal.utils.Globals;
import com.selbetix.fingpayupicashwithdrawal.utils.HttpRequest;
import com.selbetix.fingpayupicashwithdrawal.utils.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LoginScreenUpi extends AppCompatActivity implements ProviderInstaller.ProviderInstallListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private Gson gson = new Gson();
    private TextView versionTv;
    private Context context;
    private DataSource dataSource;
    private CustomAlertDialog errDlg;
    private String imei;
    private static final int PERMISSION_CALLBACK_CONSTANT = 100;
    private static final int REQUEST_PERMISSION_SETTING = 101;
    /**
     * Requested again only from the Grant button of the permission-denied dialog. Unlike the
     * per-version arrays below, it always includes POST_NOTIFICATIONS.
     */
    String[] permissionsRequired = new String[]{Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS};

    private boolean isLogout = false;
    private String txnId;
    private GatherLocation gatherLocation;
    GoogleApiClient googleApiClient;
    protected LocationRequest mLocationRequest;
    Location mCurrentLocation;
    protected static final int REQUEST_CHECK_SETTINGS = 1;
    /**
     * Set when login is blocked only by a missing location fix. onLocationChanged clears it and
     * retries proceedAfterPermission once, so later fixes do not start more logins.
     */
    private boolean awaitingFix;


    private String superMerchId;
    private String amount;
    private String merchantid;
    private String password;
    private boolean isAmountEditableButton;
    private boolean isEmptyButton;
    private boolean readOnlyButton;
    private String partnerTransactionId;

    /**
     * Checked below API 33 (TIRAMISU), where POST_NOTIFICATIONS is not a runtime permission.
     */
    String[] permissionsRequired1 = new String[]{Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Checked and requested on API 33 and above, where notification posting needs a runtime grant.
     */
    String[] permissionsRequired2 = new String[]{Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eldevex_upi_blank_screen);
        // Applies system-bar padding only while the root view has zero padding on every side. Once
        // any padding is set, later insets passes no longer reapply the bars. A visible keyboard
        // then replaces only the bottom padding: with a 900 px IME inset, the bottom padding
        // becomes 900 and the other sides stay as they were.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            Insets imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime());
            boolean isFullscreen =
                    (v.getPaddingTop() == 0 && v.getPaddingBottom() == 0 && v.getPaddingLeft() == 0 && v.getPaddingRight() == 0);
            if (isFullscreen) {
                // Fullscreen mode
                v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            }
            if (imeInsets.bottom > 0) {
                // Maintain padding that includes IME insets
                v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), imeInsets.bottom);
            }
            return insets;
        });
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        if (controller != null) {
            controller.setAppearanceLightStatusBars(true);
            controller.setAppearanceLightNavigationBars(true);
        }
        Utils.logD("in the login");
        context = this;
        dataSource = new DataSource(context);
        // Globals is reset before any work so that a login result or error message left from an
        // earlier run cannot be mistaken for this run's outcome.
        cleanGlobal();
        // Builds the location client and connects it early, so a fix may already be available by
        // the time permissions are granted.
        startLocUpdates();

        /**
         * bind  the views
         */
        versionTv = findViewById(R.id.tv_version);

        String version = Utils.getVersion(context);
        if (Utils.isValidString(version))
            versionTv.setText("Version : " + version);

        imei = Utils.getImei(context);
        gatherLocation = new GatherLocation();
        Intent intent = getIntent();
        if (intent != null) {
            superMerchId = intent.getStringExtra(Constants.SUPER_MERCHANTID);
            merchantid = intent.getStringExtra("MERCHANT_ID");

            Utils.logD("merchant id:" + merchantid);

            isAmountEditableButton = intent.getBooleanExtra("EDITABLE_BUTTON", false);
            isEmptyButton = intent.getBooleanExtra("EMPTY_BUTTON", false);
            readOnlyButton = intent.getBooleanExtra("READ_ONLY_BUTTON", false);
            password = intent.getStringExtra("MERCHANT_PASSWORD");
            partnerTransactionId = intent.getStringExtra("PARTNER_REQUEST_ID");
            amount = intent.getStringExtra("AMOUNT");
            if (!Utils.isValidString(amount)) {
                amount = "";
            }
        }
        Utils.logD("readOnlyButton" + readOnlyButton);
        Utils.logD("isAmountEditableButton" + isAmountEditableButton);
        Utils.logD("isEmptyButton" + isEmptyButton);
        Utils.logD("amount --" + amount);
        // The caller must set at least one of the three mode flags. Otherwise the activity closes
        // without reaching login.
        if (!readOnlyButton && !isAmountEditableButton && !isEmptyButton) {
            Utils.showToast(context, "Enable at least one option: Read Only, Editable, or Empty");
            finish();
        } else {
            // Rejects only one case: read-only mode alone with no valid amount. For example,
            // READ_ONLY_BUTTON=true, the other two flags false and AMOUNT missing ends up at the
            // toast and finish in the else branch. Any editable or empty mode lets a blank amount
            // through.
            if (!readOnlyButton || isAmountEditableButton || isEmptyButton || Utils.isValidString(amount)) {
                dataSource.shardPreferences.set("BC_SUPER_MERCANT_ID", superMerchId);
                // The identifiers are checked in a fixed order: super merchant, merchant,
                // password, partner transaction id. Only the first missing one is reported, and
                // the activity stays open behind the alert.
                if (Utils.isValidString(superMerchId)) {
                    if (Utils.isValidString(merchantid)) {
                        if (Utils.isValidString(password)) {
                            if (Utils.isValidString(partnerTransactionId)) {
                                checkPermissions();
                                dataSource.shardPreferences.set(Constants.SUPER_MERCHANTID, superMerchId);
                            } else {
                                Utils.showSimpleAlert(this, "please pass Partner Transaction Id to Sdk.");
                            }
                        } else {
                            Utils.showSimpleAlert(this, "please pass Merchant password to Sdk.");
                        }
                    } else {
                        Utils.showSimpleAlert(this, "please Merchant ID Not Passing to Sdk.");
                    }
                } else {
                    Utils.showSimpleAlert(this, "Super Merchant Not Passing to Sdk.");
                }
            } else {
                Utils.showToast(context, "Please Send Amount to Sdk");
                finish();
            }
        }
    }

    /**
     * Forwards every launch parameter unchanged, together with the password in plain form. Request
     * code 101010 is what onActivityResult matches to pass the outcome back.
     */
    private void goNext() {

        Utils.logD("superMerchId " + superMerchId);
        Utils.logD("merchantid " + merchantid);
        Utils.logD("amount " + amount);
        Utils.logD("transactionId " + partnerTransactionId);


        Intent i = new Intent(context, UpiEnterAmountScreen.class);
        i.putExtra(Constants.SUPER_MERCHANTID, superMerchId);
        i.putExtra("MERCHANT_ID", merchantid);
        i.putExtra("MERCHANT_PASSWORD", password);

        i.putExtra("AMOUNT", amount);
        i.putExtra("EDITABLE_BUTTON", isAmountEditableButton);
        i.putExtra("EMPTY_BUTTON", isEmptyButton);
        i.putExtra("READ_ONLY_BUTTON", readOnlyButton);
        i.putExtra("PARTNER_REQUEST_ID", partnerTransactionId);

        startActivityForResult(i, 101010);


    }

    /**
     * Clears every Global field this flow reads, so showErrorDialog and LoginTask start from no
     * error and no merchant data.
     */
    private void cleanGlobal() {
        Globals.lastErrMsg = "";
        Globals.supermerchantId = "";
        Globals.merchantLoginData = null;
        Globals.upiResponseQr = null;
        Globals.statusCheckResponseDataModel = null;
        Globals.statusCheckResponse = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.logD("===== LoginScreenUpi =====");
        Utils.logD("requestCode = " + requestCode);
        Utils.logD("resultCode = " + resultCode);
        Utils.logD("data = " + data);

        // Any result from the amount screen, including a cancel, is copied to this activity's
        // caller and this activity closes. The caller therefore sees the downstream result
        // directly.
        if (requestCode == 101010) {
            Utils.logD("Forwarding to Parent App");
            setResult(resultCode, data);
            finish();
        } else if (requestCode == REQUEST_CHECK_SETTINGS && resultCode == RESULT_OK) {
            proceedAfterPermission();
        }
    }


    /**
     * On API 33 and above the full permissionsRequired2 set is requested even if only some entries
     * are missing. Below that, only the missing ones are requested. When nothing is missing, the
     * flow goes straight to the location and login step.
     */
    private void checkPermissions() {
        List<String> permissions = getUngrantedPermissions();
        Utils.logD("checkpermissions getUngrantedPermissions" + permissions);
        if (!permissions.isEmpty()) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ActivityCompat.requestPermissions((Activity) context, permissionsRequired2, PERMISSION_CALLBACK_CONSTANT);
            } else ActivityCompat.requestPermissions((Activity) context, permissions.toArray(new String[permissions.size()]), PERMISSION_CALLBACK_CONSTANT);
        } else {
            proceedAfterPermission();
        }
    }

    /**
     * Returns a new ArrayList of the entries from the version-specific array that are not yet
     * granted. An empty list means the login step may proceed.
     */
    private List<String> getUngrantedPermissions() {
        List<String> permissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            for (String permission : permissionsRequired2) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    if (permission.equals("Manifest.permission.ACCESS_NOTIFICATION_POLICY"))
                        Utils.logD("notification permnission included in ungranted  permissions list");
                    permissions.add(permission);
                }
            }
        } else {
            for (String permission : permissionsRequired1) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    if (permission.equals("Manifest.permission.ACCESS_NOTIFICATION_POLICY"))
                        Utils.logD("notification permnission included in ungranted  permissions list");
                    permissions.add(permission);
                }
            }
        }


        return permissions;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only results for PERMISSION_CALLBACK_CONSTANT are handled. Results for request code 1001
        // from requestLocationPermission fall through with no action.
        if (requestCode == PERMISSION_CALLBACK_CONSTANT) {
            // allgranted starts false and stays false for an empty grantResults array, such as an
            // interrupted request. It becomes true only if every entry is granted, and the loop
            // stops at the first denial.
            boolean allgranted = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    allgranted = true;
                } else {
                    allgranted = false;
                    break;
                }
            }
            if (allgranted) {
                Utils.logD("allgranted");
                proceedAfterPermission();
            } else if (Utils.isValidArrayList((ArrayList<String>) getUngrantedPermissions())) {
                Utils.logD("list ungrantedpermissions :" + getUngrantedPermissions().toString());

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.eldevex_cash_withdrawal_need_permissions));
                builder.setMessage(getString(R.string.eldevex_cash_withdrawal_device_permission));

                builder.setPositiveButton(getString(R.string.eldevex_cash_withdrawal_grant), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(LoginScreenUpi.this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
                    }
                });
                builder.setNegativeButton(getString(R.string.eldevex_cash_withdrawal_cancel_btn), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            } else {
                Utils.logD("else allgranted");
                Toast.makeText(getBaseContext(), getString(R.string.eldevex_cash_withdrawal_unable_toget_permission), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns true when there is nothing to report, which callers take as permission to continue.
     * It also returns true if the activity is finishing or the dialog throws. lastErrMsg is
     * cleared before the dialog is shown, so the same message cannot be shown twice.
     */
    private boolean showErrorDialog() {
        boolean isNotErr = true;
        try {
            if (!isFinishing()) {
                if (Globals.lastErrMsg != null && Globals.lastErrMsg.length() > 0) {
                    errDlg = new CustomAlertDialog(this, Globals.lastErrMsg, false, false);
                    errDlg.setTitle(getString(R.string.eldevex_cash_withdrawal_alert_dialog_title));
                    errDlg.setCancelable(false);
                    Globals.lastErrMsg = "";
                    Utils.dismissProgressDialog();
                    isNotErr = false;

                    errDlg.show();
                }
            }
        } catch (Exception e) {
            Utils.logE(e.toString());
        }

        return isNotErr;
    }


    /**
     * Login needs GPS switched on and a fix with both latitude and longitude non-zero, taken from
     * either the fused callback or GatherLocation. A fix of 0.0, 77.5 fails the check, and so does
     * a null one.
     */
    private void proceedAfterPermission() {
        Utils.logD("proceedAfterPermission method");

        boolean isGpsEnabled = Utils.checkForGPS(context);
        Utils.logD("isGpsEnabled method" + isGpsEnabled);
        if (isGpsEnabled) {
            Location location = mCurrentLocation;
            Location loc = gatherLocation.getLocation(context);
            if ((location != null && location.getLatitude() != 0.0 && location.getLongitude() != 0.0) || (loc != null && loc.getLatitude() != 0.0 && loc.getLongitude() != 0.0)) {
                try {
                    LoginRequestData requestData = new LoginRequestData();
                    // The password is hashed with Utils.getMDHash before it is placed in the
                    // request as the merchant pin.
                    String md5Password = Utils.getMDHash(password);
                    requestData.setMerchantId(merchantid);
                    requestData.setMerchantPin(md5Password);


                    new LoginTask().execute(requestData);

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                // Without a usable fix, the flag makes the next onLocationChanged call re-enter
                // this method. That callback is the only path that retries here.
                awaitingFix = true;
                startLocUpdates();
                Utils.showToast(context, getString(R.string.eldevex_cash_withdrawal_getting_location));
            }
        } else {
            Utils.logD("showLocationAlert called");
            // With GPS off, the settings-resolution dialog is shown. Its OK result re-enters this
            // method through onActivityResult.
            showLocationAlert();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            Utils.dismissProgressDialog();
        } catch (Exception e) {
            Utils.logE(e.toString());
        }
        // Updates are removed only while connected, because the fused API needs a connected
        // client. Disconnecting still runs either way.
        if (googleApiClient != null) {
            if (googleApiClient.isConnected())
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }


    /**
     * Reuses the token cached under FCM_TOKEN in shared preferences. Otherwise it fetches one from
     * Firebase, stores it when valid, and passes it to registerFcmToken.
     */
    private void registerFcm() {
        Utils.logD("register fcm");
        if (dataSource.shardPreferences.getValue("FCM_TOKEN") != null) {
            registerFcmToken(dataSource.shardPreferences.getValue("FCM_TOKEN"));
        } else {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    if (task.isComplete()) {
                        String fcmToken = task.getResult();
                        if (Utils.isValidString(fcmToken)) {
                            Utils.logD("FCM TOKEN : " + fcmToken);
                            dataSource.shardPreferences.set("FCM_TOKEN", fcmToken);
                            registerFcmToken(fcmToken);
                        }
                    } else {
                        Utils.showToast(context, "Task Incomplete");
                    }
                }
            });

        }
    }


    /**
     * Posts the login request off the UI thread. Its outcome is left in Globals rather than in the
     * returned value, which is always null.
     */
    class LoginTask extends AsyncTask<LoginRequestData, Object, Object> {

        @Override
        protected void onPreExecute() {
            Utils.dismissProgressDialog();
            // Clears any earlier message so that the checks in doInBackground and showErrorDialog
            // see only this attempt's error.
            Globals.lastErrMsg = "";
            Utils.getProgressDialog(context);
        }

        @Override
        protected Object doInBackground(LoginRequestData... params) {

            try {
                String url = EldeVexUtils.getLoginUrl();
                LoginRequestData model = params[0];
                if (Utils.isValidString(url) && model != null) {
                    String data = gson.toJson(model);
                    if (Utils.isValidString(data)) {
                        InputStream response = HttpRequest.postData(url, data, context);
                        if (response != null) {
                            // Utils.isGzipEnabled tells the parser whether the response stream is
                            // compressed.
                            LoginResponse loginResponse = (LoginResponse) Utils.parseResponseLogin(response, LoginResponse.class, Utils.isGzipEnabled(context), context);
                            if (loginResponse != null) {
                                Utils.logD(loginResponse.toString());
                                // Merchant data is stored only when the status is true and a data
                                // object is present. Any other parsed response records the
                                // server's message as the error.
                                if (loginResponse.isStatus() && loginResponse.getData() != null) {

                                    MerchantLoginData merchantLoginData = loginResponse.getData();

                                    if (merchantLoginData != null) {
                                        Globals.merchantLoginData = merchantLoginData;
                                    }

                                } else {
                                    Globals.lastErrMsg = loginResponse.getMessage();
                                }
                            } else {
                                Globals.lastErrMsg = getString(R.string.eldevex_cash_withdrawal_response_null);
                            }
                        }
                    }
                }

            } catch (Exception e) {
                // A message already set before the exception is kept, so the more specific server
                // or null-response text wins over the exception's text.
                if (!Utils.isValidString(Globals.lastErrMsg))
                    Globals.lastErrMsg = e.toString();
            }
            // Makes sure the UI thread sees either merchant data or an error. A null stream or
            // invalid URL, which sets neither, still ends in an error message.
            if (Globals.merchantLoginData == null && !Utils.isValidString(Globals.lastErrMsg))
                Globals.lastErrMsg = getString(R.string.eldevex_cash_withdrawal_response_null);
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                if (!isFinishing())
                    Utils.dismissProgressDialog();
            } catch (Exception e) {
                Utils.logE(e.toString());
            }
            // goNext runs only when showErrorDialog found no error message. A failed login leaves
            // the user on the non-cancelable error dialog.
            if (showErrorDialog()) {
                goNext();
            }
            super.onPostExecute(result);
        }
    }

    private void registerFcmToken(String fcmToken) {

    }

    @Override
    public void onProviderInstalled() {
    }

    @Override
    public void onProviderInstallFailed(int i, Intent intent) {
    }

    /**
     * Connecting triggers this callback. It fills in the request if startLocUpdates has not, then
     * starts updates only when fine or coarse location is granted. Otherwise it asks for both
     * under request code 1001.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

        if (mLocationRequest == null) {
            mLocationRequest = LocationRequest.create();
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // Updates arrive about every 30 s, but never faster than every 5 s.
            mLocationRequest.setInterval(30 * 1000);
            mLocationRequest.setFastestInterval(5 * 1000);
        }

        // Check if permissions are granted before requesting location updates
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission();
        } else {
            startLocationUpdates();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Keeps the newest fix for proceedAfterPermission. It re-runs that method only while
     * awaitingFix is set, and clears the flag first so that the re-run can set it again if the fix
     * is still unusable.
     */
    @Override
    public void onLocationChanged(@NonNull Location location) {
        mCurrentLocation = location;
        if (awaitingFix) {
            awaitingFix = false;
            proceedAfterPermission();
        }
    }

    /**
     * Starts updates only on a connected client. The status of the request is not inspected.
     */
    protected void startLocationUpdates() {
        // Ensure that the Google API client is connected
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, mLocationRequest, this)
                    .setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                        }
                    });
        }
    }

    private void requestLocationPermission() {
        ActivityCompat.requestPermissions(
                this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                1001 // Request code for location permission
        );
    }

    /**
     * Reuses any existing client and request, so repeated calls from onCreate and
     * proceedAfterPermission only reconnect. Updates begin later, in onConnected.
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
            mLocationRequest.setInterval(30 * 1000);
            mLocationRequest.setFastestInterval(5 * 1000);
        }
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    /*
        This Method is used to Show GPS Setting Alert Dialog
     */
    public void showLocationAlert() {
        // Replaces the client with a fresh one, dropping any connection the old client held.
        // settingsrequest is issued against the new client before connect is called.
        if (googleApiClient != null)
            googleApiClient.disconnect();
        googleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();


        if (googleApiClient != null) {

            settingsrequest();
            googleApiClient.connect();
        }
    }

    public void settingsrequest() {

        // Rebuilds the request with the same 30 s and 5 s intervals. The settings check is then
        // made against the high-accuracy priority.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(30 * 1000);
        mLocationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);

        // Asks Play services to always show the enable-location dialog when a resolution is
        // possible.
        builder.setAlwaysShow(true); //this is the key ingredient

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                final LocationSettingsStates state = result.getLocationSettingsStates();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can initialize location
                        // requests here.
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(
                                    LoginScreenUpi.this,
                                    REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we wont show the dialog.
                        break;
                }
            }
        });
    }
}
