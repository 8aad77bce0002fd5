/*
 * Drives the merchant form under Robolectric. It checks the prefilled values, then presses proceed
 * twice with bad input: a blank super merchant id, then an empty password. Each press must show
 * its validation toast and launch nothing. A final press with valid input must start
 * LoginScreenUpi with the form's values as extras.
 */
package com.selbetix.fingpayupicashwithdrawal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The merchant form. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void formValidatesAndProceedOpensTheSdkWithTheExtras() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText superMerchant = activity.findViewById(R.id.et_super_merchant_id);
        assertEquals("2", superMerchant.getText().toString());
        assertEquals("testmerchant", ((EditText) activity.findViewById(R.id.et_merchantid)).getText().toString());
        assertEquals("100", ((EditText) activity.findViewById(R.id.et_amount)).getText().toString());

        // A lone space counts as empty, so the field is trimmed before the check.
        superMerchant.setText(" ");
        activity.findViewById(R.id.btn_eldevex).performClick();
        // Runs pending main-looper work before the latest toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please enter super merchant id", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((EditText) activity.findViewById(R.id.et_password)).setText("");
        superMerchant.setText("2");
        activity.findViewById(R.id.btn_eldevex).performClick();
        // The super merchant id is checked first, which is why it was set back to 2. This toast
        // therefore concerns the empty password field, which the message calls the unique ID.
        assertEquals("Please enter the unique ID", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.et_password)).setText("secret");
        ((CheckBox) activity.findViewById(R.id.editable_cb)).setChecked(true);
        activity.findViewById(R.id.btn_eldevex).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginScreenUpi.class.getName(), started.getComponent().getClassName());
        assertEquals("testmerchant", started.getStringExtra("MERCHANT_ID"));
        assertEquals("100", started.getStringExtra("AMOUNT"));
        assertEquals("secret", started.getStringExtra("MERCHANT_PASSWORD"));
        // Only the prefix of the request id is asserted.
        assertTrue(started.getStringExtra("PARTNER_REQUEST_ID").startsWith("eldevex/"));
        assertEquals("2", started.getStringExtra(MainActivity.SUPER_MERCHANT_ID));
        // Ticking editable_cb sets EDITABLE_BUTTON and leaves the other two mode flags false.
        assertTrue(started.getBooleanExtra("EDITABLE_BUTTON", false));
        assertFalse(started.getBooleanExtra("READ_ONLY_BUTTON", true));
        assertFalse(started.getBooleanExtra("EMPTY_BUTTON", true));
    }
}
