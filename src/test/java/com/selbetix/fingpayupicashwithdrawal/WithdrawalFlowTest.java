/*
 * Drives the UPI cash-withdrawal screens end to end under Robolectric. Most tests build
 * LoginScreenUpi from an intent with the caller's extras, while two start from MainActivity and
 * one opens the amount screen directly. Each test then steps through the amount and QR screens
 * with Flow.next and acts as the paying customer through the UpiServer kept from setUp. The QR
 * screen's polling is advanced by idling the main looper in 20-second steps, so a payment outcome
 * or the ten-minute timeout shows up without real waiting. Dialog and toast text is read through
 * ShadowDialog and ShadowToast.
 */
package com.selbetix.fingpayupicashwithdrawal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import upiserver.UpiServer;

/** Login, amount and QR request, polling, success and failure, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawalFlowTest {
    /**
     * Lets a test act as the customer with server.pay on the link read from the QR code. setUp
     * replaces it before every test.
     */
    private UpiServer server;

    @Before
    public void setUp() throws Exception {
        server = Flow.server();
        // Runs before every test. loginWaitsForAFixOrForGpsThenGoesOn calls it again after turning
        // GPS off and before delivering the settings result.
        Flow.device();
    }

    /**
     * Builds the launch intent a calling app would send to LoginScreenUpi. It carries super
     * merchant "2", merchant "testmerchant" and a fixed partner request id, plus the password,
     * amount and three mode flags given. In the tests, all three flags false makes the login
     * finish with a toast, and read-only needs a non-empty amount.
     */
    private static Intent sdkIntent(String password, String amount, boolean readOnly, boolean editable, boolean empty) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), LoginScreenUpi.class);
        intent.putExtra(MainActivity.SUPER_MERCHANT_ID, "2");
        intent.putExtra("MERCHANT_ID", "testmerchant");
        intent.putExtra("MERCHANT_PASSWORD", password);
        intent.putExtra("AMOUNT", amount);
        intent.putExtra("PARTNER_REQUEST_ID", "eldevex/42");
        intent.putExtra("READ_ONLY_BUTTON", readOnly);
        intent.putExtra("EDITABLE_BUTTON", editable);
        intent.putExtra("EMPTY_BUTTON", empty);
        return intent;
    }

    private static LoginScreenUpi login(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so whatever
        // LoginScreenUpi does on launch has already begun when this returns.
        return Robolectric.buildActivity(LoginScreenUpi.class, intent).setup().get();
    }

    private static String shownDialogMessage() throws InterruptedException {
        // Waits until the latest dialog is showing and has a tv_message view, then returns that
        // text. A dialog with another layout keeps it waiting until Flow.await gives up.
        Flow.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_message) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString();
    }

    private static String readQr(QrScreen qr) throws Exception {
        // The image is taken from imgQr's BitmapDrawable and decoded with ZXing. PURE_BARCODE
        // tells the reader the image holds only the code, with nothing around it.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.imgQr)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            // A transparent pixel has alpha 0 and its RGB bits are read as they stand. Forcing it
            // to opaque white keeps the luminance source from reading the background as dark
            // modules.
            pixels[i] = (pixels[i] >>> 24) == 0 ? 0xFFFFFFFF : pixels[i]; // transparent shows the white page
        }
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    private static void poll() {
        // Moves the main looper's clock 20 seconds ahead and runs everything that falls due in
        // that span. Thirty calls therefore make the 600 seconds that
        // pollsForTheQrsTenMinutesThenTimeOut relies on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
    }

    /** From the amount screen of a logged-in merchant to the QR screen. */
    private static QrScreen requestQr(UpiEnterAmountScreen amountScreen, String amount) throws Exception {
        ((EditText) amountScreen.findViewById(R.id.edtAmount)).setText(amount);
        // The amount is typed first, so the generate button validates and sends exactly this text.
        amountScreen.findViewById(R.id.btnGenerate).performClick();
        return Flow.next(amountScreen, QrScreen.class);
    }

    @Test
    public void loginOpensTheAmountScreenWithTheCallerExtras() throws Exception {
        // Read-only mode with "150". After a successful login, the amount screen must receive the
        // caller's extras unchanged.
        LoginScreenUpi login = login(sdkIntent("PASSWORD_PLACEHOLDER", "150", true, false, false));
        UpiEnterAmountScreen amountScreen = Flow.next(login, UpiEnterAmountScreen.class);
        assertEquals("testmerchant", amountScreen.getIntent().getStringExtra("MERCHANT_ID"));
        assertEquals("150", amountScreen.getIntent().getStringExtra("AMOUNT"));
        assertEquals("eldevex/42", amountScreen.getIntent().getStringExtra("PARTNER_REQUEST_ID"));
        assertTrue(amountScreen.getIntent().getBooleanExtra("READ_ONLY_BUTTON", false));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        LoginScreenUpi login = login(sdkIntent("wrong", "150", true, false, false));
        // The message comes from the server's login answer. After a refused login no activity is
        // started.
        assertEquals("Invalid merchant PIN", shownDialogMessage());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void callerMistakesCloseOrAlert() throws Exception {
        // With no mode flag set, the login toasts and finishes itself.
        LoginScreenUpi noMode = login(sdkIntent("PASSWORD_PLACEHOLDER", "150", false, false, false));
        assertEquals("Enable at least one option: Read Only, Editable, or Empty", ShadowToast.getTextOfLatestToast());
        assertTrue(noMode.isFinishing());

        // Read-only mode with an empty amount also toasts and finishes.
        LoginScreenUpi readOnlyNoAmount = login(sdkIntent("PASSWORD_PLACEHOLDER", "", true, false, false));
        assertEquals("Please Send Amount to Sdk", ShadowToast.getTextOfLatestToast());
        assertTrue(readOnlyNoAmount.isFinishing());

        // Editable mode without MERCHANT_ID does not finish. It shows an alert dialog and stays
        // open.
        Intent noMerchant = sdkIntent("PASSWORD_PLACEHOLDER", "150", false, true, false);
        noMerchant.removeExtra("MERCHANT_ID");
        LoginScreenUpi alert = login(noMerchant);
        assertEquals("please Merchant ID Not Passing to Sdk.", shownDialogMessage());
        assertFalse(alert.isFinishing());
    }

    @Test
    public void loginWaitsForAFixOrForGpsThenGoesOn() throws Exception {
        LocationManager lm = (LocationManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The fix left by the device setup is saved and then cleared. Login therefore starts
        // without a location and only toasts. Handing the saved fix to onLocationChanged lets it
        // go on to the amount screen.
        Location fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        LoginScreenUpi waiting = login(sdkIntent("PASSWORD_PLACEHOLDER", "150", true, false, false));
        assertEquals("Getting your location. Please try again in a moment.", ShadowToast.getTextOfLatestToast());
        waiting.onLocationChanged(fix);
        Flow.next(waiting, UpiEnterAmountScreen.class);

        // With GPS off, login starts nothing yet. Once the REQUEST_CHECK_SETTINGS result arrives
        // with RESULT_OK, it continues to the amount screen.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        LoginScreenUpi gpsOff = login(sdkIntent("PASSWORD_PLACEHOLDER", "150", true, false, false));
        assertNull(shadowOf(gpsOff).peekNextStartedActivity());
        Flow.device();
        gpsOff.onActivityResult(LoginScreenUpi.REQUEST_CHECK_SETTINGS, Activity.RESULT_OK, null);
        Flow.next(gpsOff, UpiEnterAmountScreen.class);
    }

    @Test
    public void modeTabsAndAmountChecksThenTheRequestOpensTheQrScreen() throws Exception {
        // Read-only plus editable with "300". The field starts filled and disabled, the Editable
        // tab is visible and the Empty tab is GONE.
        UpiEnterAmountScreen amountScreen = Flow.next(login(sdkIntent("PASSWORD_PLACEHOLDER", "300", true, true, false)),
                UpiEnterAmountScreen.class);
        EditText amount = amountScreen.findViewById(R.id.edtAmount);
        assertEquals("300", amount.getText().toString());
        assertFalse(amount.isEnabled());
        assertEquals(View.VISIBLE, amountScreen.findViewById(R.id.txtEditable).getVisibility());
        assertEquals(View.GONE, amountScreen.findViewById(R.id.txtEmpty).getVisibility());
        // performClick fires the listener even on a GONE view, so the Empty tab can still be
        // tapped and clears the field. Tapping Editable then enables the field and restores "300".
        amountScreen.findViewById(R.id.txtEmpty).performClick();
        assertEquals("", amount.getText().toString());
        amountScreen.findViewById(R.id.txtEditable).performClick();
        assertTrue(amount.isEnabled());
        assertEquals("300", amount.getText().toString());

        // Empty text, zero and a lone dot each get the same alert. Each alert is dismissed so that
        // shownDialogMessage waits for the next one, and no activity is started.
        for (String bad : new String[]{"", "0", "."}) {
            amount.setText(bad);
            amountScreen.findViewById(R.id.btnGenerate).performClick();
            assertEquals("Please enter a valid amount.", shownDialogMessage());
            ShadowDialog.getLatestDialog().dismiss();
        }
        assertNull(shadowOf(amountScreen).getNextStartedActivity());

        // The QR screen shows "275.5" with two decimals, as "275.50".
        QrScreen qr = requestQr(amountScreen, "275.5");
        assertEquals("275.50", ((TextView) qr.findViewById(R.id.txtAmount)).getText().toString());
    }

    @Test
    public void expiredSessionShowsTheMessageWithLogout() throws Exception {
        Intent intent = sdkIntent("PASSWORD_PLACEHOLDER", "100", false, true, false);
        intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), UpiEnterAmountScreen.class);
        // Stores a TOKEN the server holds no session for. The generate request then gets the
        // server's session-expired answer, and its OK button finishes the amount screen.
        new com.selbetix.fingpayupicashwithdrawal.datacache.DataSource(org.robolectric.RuntimeEnvironment.getApplication())
                .shardPreferences.set("TOKEN", "no-such-session");
        UpiEnterAmountScreen amountScreen = Robolectric.buildActivity(UpiEnterAmountScreen.class, intent).setup().get();
        amountScreen.findViewById(R.id.btnGenerate).performClick();
        assertEquals("Session expired. Please login again.", shownDialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(amountScreen.isFinishing());
    }

    @Test
    public void qrShowsTheLinkCountsDownAndOpensSuccessOncePaid() throws Exception {
        UpiEnterAmountScreen amountScreen = Flow.next(login(sdkIntent("PASSWORD_PLACEHOLDER", "100", false, true, false)),
                UpiEnterAmountScreen.class);
        QrScreen qr = requestQr(amountScreen, "100");
        // The link decoded from the bitmap must carry the merchant's VPA, the URL-encoded store
        // name and the amount with two decimals, followed by the transaction reference.
        String link = readQr(qr);
        assertTrue(link, link.startsWith("upi://pay?pa=testmerchant@upi&pn=Test+Merchant+Store&am=100.00&tr="));
        TextView timer = qr.findViewById(R.id.txtTimer);
        // The countdown starts at ten minutes, but one second may already have ticked. After
        // poll() has moved the clock 20 seconds, the timer reads 09:40, or 09:39 if a tick had
        // already passed.
        assertTrue(timer.getText().toString(), timer.getText().toString().matches("10:00|09:59"));
        poll();
        assertTrue(timer.getText().toString(), timer.getText().toString().matches("09:40|09:39"));
        // With the payment still pending, any dialog from the poll must close, and no next screen
        // may start.
        Flow.await(() -> dialogGone());
        assertNull(shadowOf(qr).peekNextStartedActivity());

        // Approves the payment. The next poll sees SUCCESS and opens the success screen.
        server.pay(link, true, "customer@okbank", "Asha Rao", null);
        poll();
        UpiSuccessScreen success = Flow.next(qr, UpiSuccessScreen.class);
        assertEquals("SUCCESS", ((TextView) success.findViewById(R.id.status_tv)).getText().toString());
    }

    private static boolean dialogGone() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing();
    }

    @Test
    public void pollsForTheQrsTenMinutesThenTimeOut() throws Exception {
        UpiEnterAmountScreen amountScreen = Flow.next(login(sdkIntent("PASSWORD_PLACEHOLDER", "100", false, true, false)),
                UpiEnterAmountScreen.class);
        QrScreen qr = requestQr(amountScreen, "100");
        // Each round first checks that the timeout toast is absent, then polls. The last check
        // comes after 29 polls, or 580 s, and the toast must be there after the 30th poll at 600
        // s.
        for (int i = 0; i < 30; i++) {
            assertNotEquals("Transaction Timeout", ShadowToast.getTextOfLatestToast());
            poll();
            Flow.await(WithdrawalFlowTest::dialogGone);
        }
        assertEquals("Transaction Timeout", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(qr).peekNextStartedActivity());
    }

    @Test
    public void approvedPaymentReturnsEveryFieldToMainActivity() throws Exception {
        // Starts from MainActivity with amount "500" in read-only mode. The amount screen's
        // generate button then sends the preset amount without any typing.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.et_amount)).setText("500");
        ((CheckBox) main.findViewById(R.id.readonly_cb)).setChecked(true);
        main.findViewById(R.id.btn_eldevex).performClick();
        LoginScreenUpi login = Flow.next(main, LoginScreenUpi.class);
        UpiEnterAmountScreen amountScreen = Flow.next(login, UpiEnterAmountScreen.class);
        amountScreen.findViewById(R.id.btnGenerate).performClick();
        QrScreen qr = Flow.next(amountScreen, QrScreen.class);
        server.pay(readQr(qr), true, "customer@okbank", "Asha Rao", null);
        poll();
        UpiSuccessScreen success = Flow.next(qr, UpiSuccessScreen.class);
        String txnId = ((TextView) success.findViewById(R.id.trans_tv)).getText().toString();
        String rrn = ((TextView) success.findViewById(R.id.rrn_tv)).getText().toString();
        assertEquals("\u20B9500.00", ((TextView) success.findViewById(R.id.amount_tv)).getText().toString());
        // The bank RRN shown must have 12 characters and must match the one returned to the
        // caller.
        assertEquals(12, rrn.length());

        success.findViewById(R.id.done_btn).performClick();
        // After Flow.returnResults, the result intent set on the login activity is checked field
        // by field, followed by the summary that MainActivity shows.
        Flow.returnResults(success, qr, amountScreen, login, main);
        Intent result = shadowOf(login).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(result.getBooleanExtra("TRANS_STATUS", false));
        assertEquals("Transaction successful", result.getStringExtra("MESSAGE"));
        assertEquals("500.00", result.getStringExtra("AMOUNT"));
        assertEquals("customer@okbank", result.getStringExtra("PAYER_VPA"));
        assertEquals("Asha Rao", result.getStringExtra("PAYER_NAME"));
        assertEquals(rrn, result.getStringExtra("BANK_RRN"));
        assertEquals(txnId, result.getStringExtra("ELDEVEX_TRANSACTION_ID"));
        assertEquals(login.getIntent().getStringExtra("PARTNER_REQUEST_ID"), result.getStringExtra("PARTNER_REQUEST_ID"));
        // The timestamp must follow the pattern dd/MM/yyyy HH:mm:ss.
        assertTrue(result.getStringExtra("TRANS_TIMESTAMP").matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        String shown = ((TextView) main.findViewById(R.id.tv_transaction)).getText().toString();
        assertTrue(shown, shown.contains("Payer Name : Asha Rao") && shown.contains("Bank RRN : " + rrn)
                && shown.contains("eldevexTxnId " + txnId) && shown.contains("Status : true"));
    }

    @Test
    public void declinedPaymentShowsTheReasonReturnsHomeAndCanRequestAgain() throws Exception {
        // Editable mode with no amount typed in MainActivity, so requestQr supplies "100" on the
        // amount screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((CheckBox) main.findViewById(R.id.editable_cb)).setChecked(true);
        main.findViewById(R.id.btn_eldevex).performClick();
        LoginScreenUpi login = Flow.next(main, LoginScreenUpi.class);
        UpiEnterAmountScreen amountScreen = Flow.next(login, UpiEnterAmountScreen.class);
        QrScreen qr = requestQr(amountScreen, "100");
        // Declines the payment with a reason. The next poll opens the failure screen showing that
        // reason.
        server.pay(readQr(qr), false, null, null, "Declined by the payer");
        poll();
        UpiFailureScreen failure = Flow.next(qr, UpiFailureScreen.class);
        assertEquals("Declined by the payer", ((TextView) failure.findViewById(R.id.failure_reason)).getText().toString());

        failure.findViewById(R.id.return_of_home).performClick();
        Flow.returnResults(failure, qr, amountScreen, login, main);
        Intent result = shadowOf(login).getResultIntent();
        assertEquals("Declined by the payer", result.getStringExtra("MESSAGE"));
        // On failure, only the presence of TRANS_STATUS is checked, not its value.
        assertTrue(result.hasExtra("TRANS_STATUS"));
        String shown = ((TextView) main.findViewById(R.id.tv_transaction)).getText().toString();
        assertTrue(shown, shown.startsWith("Message : Declined by the payer"));

        // The same failure screen can still start a new request. A new amount screen follows, and
        // "120" yields a link whose amount is 120.00.
        failure.findViewById(R.id.generate_new_qr).performClick();
        UpiEnterAmountScreen again = Flow.next(failure, UpiEnterAmountScreen.class);
        QrScreen newQr = requestQr(again, "120");
        assertTrue(readQr(newQr).contains("&am=120.00&"));
    }
}
