/*
 * Exercises the SDK's key-value store and its static Utils helpers under Robolectric. It covers
 * store writes, overwrites, blank entries, deletion and listing, and amount limits read from
 * stored keys. It also covers PAN, IFSC and password patterns, price, date and time formatting,
 * MD5, the device id, Aadhaar QR parsing and the audio queue.
 */
package com.selbetix.fingpayupicashwithdrawal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import com.selbetix.fingpayupicashwithdrawal.datacache.DataSource;
import com.selbetix.fingpayupicashwithdrawal.datacache.SharedPreferenceItem;
import com.selbetix.fingpayupicashwithdrawal.utils.Utils;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The SDK's helpers and its key-value store. */
@RunWith(RobolectricTestRunner.class)
public class SdkHelpersTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final DataSource.ShardPreferences store = new DataSource(context).shardPreferences;

    @Test
    public void storeSetsUpdatesReadsDeletesAndListsPairs() {
        store.set("TOKEN", "a");
        store.set("TOKEN", "b");
        assertEquals("b", store.getValue("TOKEN"));
        store.set("BLANK", "  ");
        // A blank value is stored as an empty string, and its key appears exactly once in getAll.
        // A blank key, in contrast, is not stored at all.
        assertEquals("", store.getValue("BLANK"));
        assertEquals(1, countKey(store.getAll(), "BLANK"));
        store.set(" ", "ignored");
        assertEquals(0, countKey(store.getAll(), " "));
        List<SharedPreferenceItem> all = store.getAll();
        assertEquals(1, countKey(all, "TOKEN"));
        store.delete("TOKEN");
        assertEquals("", store.getValue("TOKEN"));
        // After delete, getValue gives an empty string, so only exists can tell a missing key from
        // an empty value.
        assertEquals(-1, store.exists("TOKEN"));
    }

    private static int countKey(List<SharedPreferenceItem> items, String key) {
        int n = 0;
        for (SharedPreferenceItem item : items) if (item.key.equals(key)) n++;
        return n;
    }

    @Test
    public void amountLimitsAreInclusiveAndComeFromTheStore() {
        // With no stored maximum, every amount is invalid.
        assertFalse("no stored maximum", Utils.isUPIAmountValid(context, "100"));
        store.set("UPI_MIN_PREF", "100");
        store.set("UPI_MAX_PREF", "10000");
        // Both bounds are inclusive. With 100 and 10000 stored, 100 and 10000 pass, while 99.99
        // and 10000.01 fail.
        assertTrue(Utils.isUPIAmountValid(context, "100"));
        assertTrue(Utils.isUPIAmountValid(context, "10000"));
        assertFalse(Utils.isUPIAmountValid(context, "99.99"));
        assertFalse(Utils.isUPIAmountValid(context, "10000.01"));
        store.set("CASHWITHDRAWAL_MAX_PREF", "10000");
        // Only the withdrawal maximum is stored here. Still, 500 passes and 499.99 fails, so the
        // withdrawal check's lower bound is 500 in this setup.
        assertTrue(Utils.isCwAmountValid(context, "500"));
        assertFalse(Utils.isCwAmountValid(context, "499.99"));
    }

    @Test
    public void panIfscAndPasswordRules() {
        assertTrue(Utils.validPan("ABCDE1234F"));
        // A PAN fails in lower case and fails with an eleventh character. IFSC ignores case, but a
        // fifth character other than 0 fails, as does a | among the letters.
        assertFalse(Utils.validPan("abcde1234f"));
        assertFalse(Utils.validPan("ABCDE1234FG"));
        assertTrue(Utils.validIfsc("SBIN0001234"));
        assertTrue(Utils.validIfsc("sbin0001234"));
        assertFalse(Utils.validIfsc("SBIN1001234"));
        assertFalse(Utils.validIfsc("SB|N0001234"));
        assertTrue(Utils.validPassword("abcD12"));
        // validPassword accepts abcD12 but rejects abcdef1, which has no upper case, and aB1,
        // which is three characters. validPasswordCheck rejects Passwrd1, which has no special
        // character, and the four-character Pa1!.
        assertFalse(Utils.validPassword("abcdef1"));
        assertFalse(Utils.validPassword("aB1"));
        assertTrue(Utils.validPasswordCheck("PASSWORD1!"));
        assertFalse(Utils.validPasswordCheck("Passwrd1"));
        assertFalse(Utils.validPasswordCheck("Pa1!"));
    }

    @Test
    public void pricesDatesAndTimesFormat() {
        // Digits are grouped by thousands, and two decimals appear only when the value has a
        // fraction. getFormattedPrice2 drops the leading zero.
        assertEquals("1,234,567.50", Utils.getFormattedPrice(1234567.5));
        assertEquals("1,234,567", Utils.getFormattedPrice(1234567));
        assertEquals(".50", Utils.getFormattedPrice2(0.5));
        assertEquals("150.00", Utils.getAmountFormat("150"));
        assertEquals("17-12-2026", Utils.getDate("2026/12/17", "yyyy/MM/dd"));
        // A date or time that fails to parse gives an empty string instead of an exception; a
        // trailing Z is enough to fail.
        assertEquals("", Utils.getDate("not a date", "yyyy/MM/dd"));
        assertEquals("02:05:09 PM", Utils.getFormattedTime("2026-12-17T14:05:09"));
        assertEquals("", Utils.getFormattedTime("2026-12-17T14:05:09Z"));
        assertEquals("7 Mar '26", Utils.getMiniStatementDate("07/03/2026"));
        // isBefore is true for equal dates, so it means on or before.
        assertTrue(Utils.isBefore("17-12-2026", "17-12-2026"));
        assertFalse(Utils.isBefore("18-12-2026", "17-12-2026"));
    }

    @Test
    public void md5AadhaarAndDeviceIdsAndAudioQueue() {
        // The MD5 digest comes back as 32 lower-case hex characters.
        assertEquals("00411460f7c92d2124a67ea0f4cb5f85", Utils.getMDHash("363"));
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        assertEquals("a1b2c3d4e5f60718", Utils.getUniqueDeviceId(context));
        assertEquals("123456789012", Utils.getAadhaar("<?xml version=\"1.0\"?><PrintLetterBarcodeData uid=\"123456789012\" name=\"A\"/>"));
        assertEquals("", Utils.getAadhaar("<PrintLetterBarcodeData name=\"A\"/>"));
        // A matching root element without a uid gives an empty string, but a different root
        // element gives null.
        assertNull(Utils.getAadhaar("<Other uid=\"1\"/>"));

        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600, 0));
        Utils.playAudioList(context, R.raw.paytm_payment_tune);
        // Only the first call plays at once; later ids are queued, and nextAudio returns 7 first.
        // Queuing 7 again then leaves a queue of just 7, and once the queue is empty nextAudio
        // returns -1.
        Utils.playAudioList(context, 7);
        Utils.playAudioList(context, 9);
        assertEquals(7, Utils.nextAudio());
        Utils.playAudioList(context, 7);
        assertEquals(Arrays.asList(7), Utils.audioList);
        assertEquals(-1, Utils.nextAudio());
        Utils.releasePlayer();
    }
}
