/*
 * Provides static helpers for the app's screens. Response streams are turned into typed objects by
 * one shared Gson, with an optional gzip path that strips control and high-Latin characters first.
 * Settings such as the gzip flag, amount limits and once-per-day markers come from DataSource
 * preferences. UI helpers keep a single static progress dialog, and audio helpers keep a single
 * static MediaPlayer with a queue of resource ids. Formatting, validation and a logging helper
 * that prefixes each line with its caller's location complete the class.
 */
package com.selbetix.fingpayupicashwithdrawal.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selbetix.fingpayupicashwithdrawal.R;
import com.selbetix.fingpayupicashwithdrawal.custom.CustomAlertDialog;
import com.selbetix.fingpayupicashwithdrawal.custom.Installation;
import com.selbetix.fingpayupicashwithdrawal.datacache.DataSource;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Only static members follow, so dialog, mPlayer, audioList, lastPlayAudio and gson are one copy
 * shared by every caller in the process.
 */
@SuppressWarnings("ALL")
public class Utils {

    private final static String TAG = Utils.class.getSimpleName();

    /**
     * The one progress dialog; both dialog getters dismiss whatever this holds before replacing
     * it, so at most one built here is showing.
     */
    private static ProgressDialog dialog;

    /**
     * A null value means nothing is playing: playAudioList starts playback only then, and
     * releasePlayer resets it to null.
     */
    private static MediaPlayer mPlayer = null;

    /**
     * Queue of raw resource ids; playAudioList keeps the ids in it distinct by starting a fresh
     * list when a repeat arrives.
     */
    public static ArrayList<Integer> audioList = new ArrayList<Integer>();
    /**
     * The id last handed to playAudio; nextAudio looks it up in audioList to find what follows.
     */
    private static int lastPlayAudio = 0;


    /**
     * One Gson instance serves every parse method below.
     */
    private static Gson gson=new Gson();

    /**
     * Every callback method returns false, and a false from onCreateActionMode aborts the action
     * mode, so a view given this callback gets no contextual action bar such as copy and paste.
     */
    public static ActionMode.Callback callback = new ActionMode.Callback() {

        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        public void onDestroyActionMode(ActionMode mode) {
        }

        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }
    };


    public static Object parseResponse(InputStream inputStream, Class<?> classOfT,  Context context) throws Exception {
        try {
            // The reader is not closed here, so closing the stream stays with the caller.
            Reader reader = new InputStreamReader(inputStream);
            return gson.fromJson(reader, classOfT);
        } catch (Exception e) {
            // The raw exception text is kept in Globals.lastErrMsg, while the thrown
            // EldeVexException carries only the two localized resource strings.
            Globals.lastErrMsg = e.toString();
            e.printStackTrace();
            throw new EldeVexException(context.getString(R.string.eldevex_cash_withdrawal_parse_display_msg), context.getString(R.string.eldevex_cash_withdrawal_parse_detailed_msg));

        }
    }

    /**
     * Same steps as the gzip-aware parseResponse. Any read, decompress or JSON failure surfaces as
     * EldeVexException with the parse messages.
     */
    public static Object parseResponseLogin(InputStream inputStream, Class<?> classOfT, boolean isGzip, Context context) throws Exception {
        try {
            if(isGzip) {
                // GZIPInputStream reads the gzip header as it is built, so a body that is not
                // gzipped fails at this line and surfaces as the parse EldeVexException.
                InputStream gzStream = new BufferedInputStream(new GZIPInputStream(inputStream));
                logD("Gzipped");
                // The whole decompressed body is held in memory as one UTF-8 string before Gson
                // sees it.
                String resultString = IOUtils.toString(gzStream, "UTF-8");
                // Removes every char from U+0000 to U+001F and from U+0080 to U+00FF, which
                // includes tab and newline, while chars above U+00FF stay. Example: a value
                // "x<TAB>y" reaches Gson as "xy", and an accented Latin letter such as U+00E9 is
                // dropped.
                resultString = resultString.replaceAll("[\\x00-\\x1F\\x80-\\xFF]", "");
                // Only this branch closes the source stream; the plain branch leaves it open for
                // the caller.
                inputStream.close();
                return gson.fromJson( resultString, classOfT);
            } else {
                Reader reader = new InputStreamReader(inputStream);
                return gson.fromJson( reader, classOfT);
            }
        } catch (Exception e) {
            Globals.lastErrMsg = e.toString();
            throw new EldeVexException(context.getString(R.string.eldevex_cash_withdrawal_parse_display_msg), context.getString(R.string.eldevex_cash_withdrawal_parse_detailed_msg));

        }
    }

    /**
     * Same steps as parseResponseLogin: isGzip picks the decompress-and-strip path or a plain
     * reader, and any failure stores e.toString() in Globals.lastErrMsg before throwing
     * EldeVexException with the parse messages.
     */
    public static Object parseResponse(InputStream inputStream, Class<?> classOfT, boolean isGzip, Context context) throws Exception {
        try {
            if(isGzip) {
                InputStream gzStream = new BufferedInputStream(new GZIPInputStream(inputStream));
                logD("Gzipped");
                String resultString = IOUtils.toString(gzStream, "UTF-8");
                resultString = resultString.replaceAll("[\\x00-\\x1F\\x80-\\xFF]", "");
                inputStream.close();
                return gson.fromJson( resultString, classOfT);
            } else {
                Reader reader = new InputStreamReader(inputStream);
                return gson.fromJson( reader, classOfT);
            }
        } catch (Exception e) {
            Globals.lastErrMsg = e.toString();
            throw new EldeVexException(context.getString(R.string.eldevex_cash_withdrawal_parse_display_msg), context.getString(R.string.eldevex_cash_withdrawal_parse_detailed_msg));

        }
    }
    /**
     * True only when the "GZIP_ENABLED" preference equals "true" in any case. Example: "True"
     * gives true, while "yes", a blank value or no value gives false.
     */
    public static boolean isGzipEnabled(Context context) {
        boolean isGzip = false;
        final DataSource dataSource = new DataSource(context);
        String gzipEnabled = dataSource.shardPreferences.getValue("GZIP_ENABLED");
        if (isValidString(gzipEnabled)) {
            if (gzipEnabled.equalsIgnoreCase("TRUE")) {
                isGzip = true;
            } else {
                isGzip = false;
            }
        }
        return isGzip;
    }

    /**
     * Reads the stream to its end as UTF-8 text; the stream is not closed here.
     */
    public static String convertInputStreamToString(InputStream inputStream) throws IOException {

        StringWriter writer = new StringWriter();

        IOUtils.copy(inputStream, writer, StandardCharsets.UTF_8);

        return writer.toString();
    }

    /**
     * The bodies of logE and logI are empty, so messages passed to them, including those from the
     * catch blocks below, are not written anywhere; only logD reaches Logcat.
     */
    public static void logE(Exception e) {
    }

    public static void logE(String m) {
    }

    public static void logI(String m) {
    }

    /**
     * Every line is tagged "EldeVexUpi" and prefixed with the caller's file name, method and line
     * taken from the stack.
     */
    public static void logD(String m) {
        Log.d("EldeVexUpi", getClassNameMethodNameAndLineNumber() + " : " + m);
    }

    /**
     * Produces a prefix like "[Foo.onClick()-42]: ", so a logD line reads "[Foo.onClick()-42]:  :
     * message".
     */
    private static String getClassNameMethodNameAndLineNumber() {
        return "[" + getClassName() + "." + getMethodName() + "()-" + getLineNumber() + "]: ";
    }

    /**
     * Cuts the last five chars from the frame's file name, so "Foo.java" becomes "Foo"; a missing
     * or blank file name gives "".
     */
    private static String getClassName() {
        String result = "";
        // Index STACK_TRACE_LEVELS_UP is fixed for the chain logD, then
        // getClassNameMethodNameAndLineNumber, then this getter; calling these getters from any
        // other path, or adding a wrapper around logD, points the frame at the wrong method.
        String fullClassName = Thread.currentThread().getStackTrace()[STACK_TRACE_LEVELS_UP].getFileName();
        if (isValidString(fullClassName)) {
            result = fullClassName.substring(0, fullClassName.length() - 5);
        }
        return result;
    }

    private static String getMethodName() {
        String methodName = Thread.currentThread().getStackTrace()[STACK_TRACE_LEVELS_UP].getMethodName();
        if (isValidString(methodName)) {
            return methodName;
        }
        return "";
    }

    private static int getLineNumber() {
        return Thread.currentThread().getStackTrace()[STACK_TRACE_LEVELS_UP].getLineNumber();
    }

    /**
     * Depth into Thread.getStackTrace() that getClassName, getMethodName and getLineNumber all
     * share; changing it moves all three together.
     */
    private static final int STACK_TRACE_LEVELS_UP = 5;

    /**
     * Uses the view's window token with flags 0, so the keyboard is hidden whichever way it was
     * opened.
     */
    public static void dissmissKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * SHOW_IMPLICIT is only a request the system may decline, and the view should already hold
     * focus for it to work.
     */
    public static void showKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void showLongToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Epoch milliseconds as a decimal string.
     */
    public static String getCurrentTime() {
        long time = System.currentTimeMillis();
        return time + "";
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Null, "" and "   " give false; " a " gives true, since only surrounding whitespace is
     * trimmed before the length test.
     */
    public static boolean isValidString(String data) {
        return data != null && data.trim().length() > 0;
    }

    public static boolean isValidArrayList(ArrayList<?> arrayList) {
        return arrayList != null && arrayList.size() > 0;
    }

    /**
     * Matches the whole text against the platform's EMAIL_ADDRESS pattern; a null argument throws
     * rather than returning false.
     */
    public static boolean isEmailValid(CharSequence email) {
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * getActiveNetworkInfo returns null when there is no default network, which gives false here.
     */
    public static boolean getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Any previous dialog is dismissed first, then a new non-cancelable one with a black message
     * is stored in dialog and shown. A failure during setup or show goes to logE and the dialog is
     * still returned and kept, shown or not; the caller ends it with dismissProgressDialog.
     */
    public static ProgressDialog getUpdatesProgressDialog(Context context, String msg) {
        dismissProgressDialog();
        dialog = new ProgressDialog(context, R.style.StyledDialog);
        try {

            SpannableString message = new SpannableString(msg);
            message.setSpan(new ForegroundColorSpan(Color.BLACK), 0, message.length(), 0);
            dialog.setMessage(message);
            dialog.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.progress_animation));
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
            logE(e.toString());
        }

        return dialog;
    }

    /**
     * Same as getUpdatesProgressDialog but with a fixed message, no custom drawable and no try
     * block, so an exception from show() reaches the caller.
     */
    public static ProgressDialog getProgressDialog(Context context) {
        dismissProgressDialog();
        dialog = new ProgressDialog(context, R.style.StyledDialog);
        SpannableString message = new SpannableString("Loading. Please wait...");
        message.setSpan(new ForegroundColorSpan(Color.BLACK), 0, message.length(), 0);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * Dismisses only a dialog that is showing and keeps the reference, so calling this again, or
     * before any dialog exists, does nothing.
     */
    public static void dismissProgressDialog() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Scales by densityDpi / 160. Example: at 480 dpi the factor is 3, so 16 dp gives 48 px.
     */
    public static Float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    /**
     * Inverse of convertDpToPixel: at 480 dpi, 48 px gives 16 dp.
     */
    public static Float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    /**
     * Returns the Wi-Fi MAC string from WifiInfo; where the platform hides it (null or the
     * placeholder 02:00:00:00:00:00), the Android ID instead.
     */
    public static String getUniqueDeviceId(Context context){


        WifiManager wifiMan = (WifiManager) context.getSystemService(
                Context.WIFI_SERVICE);
        WifiInfo wifiInf = wifiMan.getConnectionInfo();
        // Null is turned into "" so the comparison below can call isEmpty.
        String macAddr = wifiInf.getMacAddress();

        if(macAddr == null) {
            macAddr = "";
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Uses the Android ID when the MAC is empty or the fixed placeholder and the ID is
        // non-null; otherwise the MAC string, so a null ID returns the placeholder or "" as it
        // stands.
        String uniqueID = (macAddr.isEmpty() || macAddr.equals("02:00:00:00:00:00")) && androidId != null ? androidId : macAddr;
        return uniqueID;
    }

    /**
     * True when the preference under key equals today's local date as "yyyy-MM-dd". The stored
     * value is compared without the null or blank guard that checkIfCalledToday applies.
     */
    public static boolean checkIfCalledTodayDate(Context context, String key) {
        final DataSource dataSource = new DataSource(context);
        String calledTime = dataSource.shardPreferences.getValue(key);
        boolean check = false;
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
        String result = dayFormat.format(new Date());

        if(calledTime.equals(result)) {
            check = true;
        }
        return check;
    }

    /**
     * Shows CustomAlertDialog with the common alert title; the two boolean arguments here are both
     * false.
     */
    public static void showSimpleAlert(Activity activity, String msg) {
        CustomAlertDialog alert = new CustomAlertDialog(activity, msg, false, false);
        alert.setTitle(activity.getResources().getString(R.string.eldevex_cash_withdrawal_alert_dialog_title));
        alert.show();
    }

    /**
     * Differs from showSimpleAlert only in passing true as the third constructor argument.
     */
    public static void showUpiAlert(Activity activity, String msg) {
        CustomAlertDialog alert = new CustomAlertDialog(activity, msg, true, false);
        alert.setTitle(activity.getResources().getString(R.string.eldevex_cash_withdrawal_alert_dialog_title));
        alert.show();
    }

    /**
     * Formats with the given pattern in the default locale and time zone.
     */
    public static String getDate(Date d ,String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        String formatedDate = dateFormat.format(d);
        return formatedDate;
    }

    /**
     * Parses d with the given pattern and reformats it as "dd-MM-yyyy", so a "yyyy-MM-dd" input
     * comes back day first. SimpleDateFormat is lenient by default, so out-of-range fields roll
     * over; a parse failure returns "".
     */
    public static String getDate(String d , String pattern) {
        String date = "";
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        try {
            Date parsedDate = dateFormat.parse(d);
            if(parsedDate != null) {
                SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy");
                date = f.format(parsedDate);
            }
        } catch (Exception e) {
            logE(e.toString());
        }
        return date;
    }

    /**
     * Always two decimals with DecimalFormat's default half-even rounding. Example: 5.5 gives
     * "5.50" and 0.5 gives "0.50".
     */
    public static String getFormattedPrice(double price) {
        DecimalFormat decimalFormat = new DecimalFormat("#,##,##,##0.00");
        return decimalFormat.format(price);
    }

    /**
     * Whole-number variant with no decimal part.
     */
    public static String getFormattedPrice(int total) {
        DecimalFormat decimalFormat = new DecimalFormat("#,##,##,###");
        return decimalFormat.format(total);
    }

    /**
     * No required integer digit and no grouping, so 0.5 gives ".50" and 1234.5 gives "1234.50".
     */
    public static String getFormattedPrice2(double price) {
        DecimalFormat decimalFormat = new DecimalFormat("#####.00");
        return decimalFormat.format(price);
    }



    /**
     * Only the GPS provider is checked; network-based location does not count.
     */
    public static boolean checkForGPS(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(context.LOCATION_SERVICE);
        boolean isGPSProviderEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (isGPSProviderEnabled)
            return true;

        return false;
    }

    /**
     * Rounds through text: "#.##" uses half-even rounding, then Double.valueOf parses the result
     * back. Example: 2.456 becomes "2.46" and then 2.46; 2.125, exact in binary, becomes 2.12.
     * Parsing back needs a default locale whose decimal separator is '.'.
     */
    public static double roundTwoDecimals(double d) {
        DecimalFormat twoDForm = new DecimalFormat("#.##");
        return Double.valueOf(twoDForm.format(d));
    }
    /**
     * Stores today's local date as "yyyy-MM-dd" under the preference key given by timestamp;
     * checkIfCalledToday with the same key then returns true until the date changes.
     */
    public static void updateTimeStamp(Context context, String timestamp) {
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
        String result = dayFormat.format(new Date());
        DataSource dataSource = new DataSource(context);
        dataSource.shardPreferences.set(timestamp, result);
    }

    /**
     * A missing or blank stored value becomes "", so it never equals today's date and the result
     * is false.
     */
    public static boolean checkIfCalledToday(Context context, String timestamp) {
        final DataSource dataSource = new DataSource(context);
        String calledTime = dataSource.shardPreferences.getValue(timestamp);
        if(!Utils.isValidString(calledTime)) {
            calledTime = "";
        }
        boolean check = false;
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
        String result = dayFormat.format(new Date());

        if(calledTime.equals(result)) {
            check = true;
        }
        return check;
    }



    /**
     * MD5 of s.getBytes() in the default charset, returned as lowercase hex; null only when the
     * MD5 algorithm is unavailable.
     */
    public static String getMDHash(String s) {
        MessageDigest messageDigest = null;
        String hashtext = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");

            messageDigest.reset();

            messageDigest.update(s.getBytes());

            byte[] digest = messageDigest.digest();

            BigInteger bigInt = new BigInteger(1, digest);
            // BigInteger drops leading zero bytes, so a digest starting with 0x0a prints 31 hex
            // chars, which the loop below pads back to 32.
            hashtext = bigInt.toString(16);
            // Zero pad to the full 32 hex chars.
            while (hashtext.length() < 32) {
                hashtext = "0" + hashtext;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }

        return hashtext;
    }

    /**
     * Every call also writes the returned value to the "IMEI" preference, replacing what was
     * stored there.
     */
    public static String getImei(Context context) {

        String imei = Installation.id(context);

        DataSource dataSource = new DataSource(context);
        dataSource.shardPreferences.set("IMEI", imei);

        return imei;
    }

    /**
     * Switches the ringer to normal when the speakerphone is off, then requests index 100 for the
     * music stream whenever its current index is not 100; the test is against 100 itself, not
     * getStreamMaxVolume.
     */
    private static void audioManager(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (!audioManager.isSpeakerphoneOn()) {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        }
        if (vol != 100) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 100, AudioManager.FLAG_ALLOW_RINGER_MODES);
        }
    }

    /**
     * Setting mPlayer to null lets playAudioList start the next sound. If stop or release throws,
     * the error goes to logE and mPlayer keeps its old reference.
     */
    public static void releasePlayer() {
        try {
            if (mPlayer != null) {
                mPlayer.stop();
                mPlayer.release();
                mPlayer = null;
            }
        } catch (Exception e) {
            logE(e.toString());
        }
    }

    /**
     * Records the id in lastPlayAudio and replaces mPlayer without releasing any player it already
     * held. MediaPlayer.create returns null on failure, and the resulting exception is caught and
     * passed to logE. On completion the listener calls releasePlayer, which clears mPlayer.
     */
    public static void playAudio(Context context, int audio) {
        try {
            audioManager(context);
            lastPlayAudio = audio;
            mPlayer = MediaPlayer.create(context, audio);
            mPlayer.setVolume(100, 100);
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    releasePlayer();
                }
            });
            mPlayer.start();
        } catch (Exception e) {
            logE(e.toString());
        }
    }

    /**
     * Adding an id already queued starts a new list holding only that id: [A, B] plus A gives [A].
     * Playback starts at once only when mPlayer is null; otherwise the id just waits in the list.
     */
    public static void playAudioList(Context context, int audio) {
        if (audioList == null)
            audioList = new ArrayList<Integer>();
        if (audioList.contains(audio)) {
            audioList = new ArrayList<Integer>();
        }
        audioList.add(audio);
        if (mPlayer == null) {
            audioManager(context);
            playAudio(context, audio);
        }
    }

    /**
     * Returns the id after lastPlayAudio in audioList, or -1 when there is none. Example: list [A,
     * B, C] with last B gives index 1 + 1 = 2, so C. With last C, get(3) throws, and an id not in
     * the list leaves the index at -1, so get(-1) throws; both give -1. lastPlayAudio is not
     * changed here.
     */
    public static int nextAudio() {
        int count = 0;
        int audio = -1;
        for (int audioId : audioList) {
            if (lastPlayAudio == audioId) {
                audio = count;
                audio = audio + 1;
                break;
            }
            count++;
        }
        try {
            audio = audioList.get(audio);
            // Skips forward again when the next entry repeats the id just played.
            if (lastPlayAudio == audio) {
                audio = nextAudio();
            }
        } catch (Exception e) {
            audio = -1;
            logE(e.toString());
        }
        return audio;
    }

    /**
     * Returns the "uid" attribute of the first PrintLetterBarcodeData element in the XML text. Any
     * failure, such as text that is not XML or no such element (item(0) gives null and the cast
     * element fails), returns null; an element without the attribute gives "".
     */
    public static String getAadhaar(String data) {
        String aadhaarNumber = null;
        try {
            DocumentBuilderFactory dbBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = dbBuilderFactory.newDocumentBuilder();
            // Never resolve external entities from the scanned data
            documentBuilder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            InputSource inputSource = new InputSource(new StringReader(data));
            Document document = documentBuilder.parse(inputSource);
            document.getDocumentElement().normalize();
            Node nodedeviceInfo = document.getElementsByTagName("PrintLetterBarcodeData").item(0);
            Element elementDevice = (Element) nodedeviceInfo;
            aadhaarNumber = elementDevice.getAttribute("uid");
        } catch (Exception e) {
        }
        return aadhaarNumber;
    }

    /**
     * True when str1 falls on or before str2, both read as "dd-MM-yyyy"; false when it falls after
     * or when either fails to parse. A null argument throws rather than returning false.
     */
    public static boolean isBefore(String str1, String str2){
        try{
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            Date date1 = sdf.parse(str1);
            Date date2 = sdf.parse(str2);
            if(date1.after(date2))
            {
                return false;
            }
            if (date1.before(date2)|| date1.equals(date2)) {
                return true;
            }
        }
        catch (ParseException ex){
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * matches() needs the whole string, so exactly five uppercase ASCII letters, four digits and
     * one uppercase letter: "AAAAA0000A" passes, while lowercase or extra characters fail.
     */
    public static boolean validPan(String panNo) {
        Pattern pattern = null;
        Matcher matcher = null;
        pattern = Pattern.compile("[A-Z]{5}[0-9]{4}[A-Z]{1}");
        matcher = pattern.matcher(panNo);
        return matcher.matches();
    }

    /**
     * Eleven chars: four letters in either case, a literal '0', then six digits. Example:
     * "abcd0123456" passes, and any other fifth char fails.
     */
    public static boolean validIfsc(String ifsc) {
        Pattern pattern = null;
        Matcher matcher = null;
        pattern = Pattern.compile("[A-Za-z]{4}[0][\\d]{6}$");
        matcher = pattern.matcher(ifsc);
        return matcher.matches();
    }

    /**
     * Scans left to right and returns true as soon as a digit, an uppercase and a lowercase letter
     * have all been seen and the whole string has at least six chars. Other characters neither
     * help nor block a match. Example: "Abc123" is true at its last char, while "abcdef1" (no
     * uppercase) and "A1a" (too short) are false.
     */
    public static boolean validPassword(String pass) {
        boolean numberFlag = false;
        boolean capitalFlag = false;
        boolean lowerCaseFlag = false;
        int len = pass.length();
        Pattern special = Pattern.compile("[!@#$%&*()_+=|<>?{}\\[\\]~-]");
        for (int i = 0; i < len; i++) {
            char ch = pass.charAt(i);
            if (Character.isDigit(ch)) {
                numberFlag = true;
            } else if (Character.isUpperCase(ch)) {
                capitalFlag = true;
            } else if (Character.isLowerCase(ch)) {
                lowerCaseFlag = true;
            } else {
                special.matcher(pass).find();
            }

            if (numberFlag && capitalFlag && lowerCaseFlag && pass.length() >= 6)
                return true;
        }

        return false;

    }

    /**
     * Needs at least eight chars plus an uppercase A-Z, a digit and one of the listed symbols
     * anywhere; lowercase is not required. Example: "ABCDEFG1!" is true, while "Abcdefg1" is false
     * for lack of a symbol.
     */
    public static boolean validPasswordCheck(String pass) {
        if (pass.length() >= 8) {
            Pattern letter = Pattern.compile("[A-Z]");
            Pattern digit = Pattern.compile("[0-9]");
            Pattern special = Pattern.compile("[!@#$%&*()_+=|<>?{}\\[\\]~-]");

            Matcher hasLetter = letter.matcher(pass);
            Matcher hasDigit = digit.matcher(pass);
            Matcher hasSpecial = special.matcher(pass);

            return hasLetter.find() && hasDigit.find() &&
                    hasSpecial.find();
        } else {
            return false;
        }

    }

    /**
     * Returns the fixed string "2", whatever the context.
     */
    public static String getVersion(Context context) {
          String version= "2";
         logD("Version Code : "+version);
        return version;
    }

    /**
     * amount is parsed with Double.valueOf, so a non-numeric value throws. Each limit falls back
     * to 0 when its preference is missing, blank or not a number, so with no "AEPS_MAX_PREF" only
     * amounts from min up to 0 pass. Both bounds are inclusive: with min 100 and max 10000, "100"
     * passes and "10000.5" fails.
     */
    public static boolean isAEPSAmountValid(Context context, String amount) {
        final DataSource dataSource = new DataSource(context);

        boolean validResult = false;
        double amt = Double.valueOf(amount);

        double max = 0;
        double min = 0;
        String maximum = dataSource.shardPreferences.getValue("AEPS_MAX_PREF");
        if (isValidString(maximum)) {
            try {
                max = Double.valueOf(maximum);
            } catch (NumberFormatException e) {

            }
        }
        String minimum = dataSource.shardPreferences.getValue("AEPS_MIN_PREF");
        if (isValidString(minimum)) {
            try {
                min = Double.valueOf(minimum);
            } catch (NumberFormatException e) {

            }
        }

        if (amt >= min && amt <= max) {
            validResult = true;
        }
        return validResult;
    }

    /**
     * Same inclusive check as isAEPSAmountValid, with limits from "UPI_MIN_PREF" and
     * "UPI_MAX_PREF".
     */
    public static boolean isUPIAmountValid(Context context, String amount) {
        final DataSource dataSource = new DataSource(context);

        boolean validResult = false;
        double amt = Double.valueOf(amount);

        double max = 0;
        double min = 0;
        String maximum = dataSource.shardPreferences.getValue("UPI_MAX_PREF");
        if (isValidString(maximum)) {
            try {
                max = Double.valueOf(maximum);
            } catch (NumberFormatException e) {

            }
        }
        String minimum = dataSource.shardPreferences.getValue("UPI_MIN_PREF");
        if (isValidString(minimum)) {
            try {
                min = Double.valueOf(minimum);
            } catch (NumberFormatException e) {

            }
        }

        if (amt >= min && amt <= max) {
            validResult = true;
        }
        return validResult;
    }

    /**
     * Same check, but the minimum is the fixed string "500" and only the maximum comes from
     * "CASHWITHDRAWAL_MAX_PREF": "499" fails, and "500" passes whenever max is at least 500.
     */
    public static boolean isCwAmountValid(Context context, String amount) {
        final DataSource dataSource = new DataSource(context);

        boolean validResult = false;
        double amt = Double.valueOf(amount);

        double max = 0;
        double min = 0;
        String maximum = dataSource.shardPreferences.getValue("CASHWITHDRAWAL_MAX_PREF");
        if (isValidString(maximum)) {
            try {
                max = Double.valueOf(maximum);
            } catch (NumberFormatException e) {

            }
        }
        String minimum = "500";
        if (isValidString(minimum)) {
            try {
                min = Double.valueOf(minimum);
            } catch (NumberFormatException e) {

            }
        }

        if (amt >= min && amt <= max) {
            validResult = true;
        }
        return validResult;
    }

    /**
     * Same inclusive check with limits from "CASHDEPOSIT_MIN_PREF" and "CASHDEPOSIT_MAX_PREF".
     */
    public static boolean isCdAmountValid(Context context, String amount) {
        final DataSource dataSource = new DataSource(context);

        boolean validResult = false;
        double amt = Double.valueOf(amount);

        double max = 0;
        double min = 0;
        String maximum = dataSource.shardPreferences.getValue("CASHDEPOSIT_MAX_PREF");
        if (isValidString(maximum)) {
            try {
                max = Double.valueOf(maximum);
            } catch (NumberFormatException e) {

            }
        }
        String minimum = dataSource.shardPreferences.getValue("CASHDEPOSIT_MIN_PREF");
        if (isValidString(minimum)) {
            try {
                min = Double.valueOf(minimum);
            } catch (NumberFormatException e) {

            }
        }

        if (amt >= min && amt <= max) {
            validResult = true;
        }
        return validResult;
    }

    /**
     * Same inclusive check with limits from "FUNDSTRANSFER_MIN_PREF" and "FUNDSTRANSFER_MAX_PREF".
     */
    public static boolean isFtAmountValid(Context context, String amount) {
        final DataSource dataSource = new DataSource(context);

        boolean validResult = false;
        double amt = Double.valueOf(amount);

        double max = 0;
        double min = 0;
        String maximum = dataSource.shardPreferences.getValue("FUNDSTRANSFER_MAX_PREF");
        if (isValidString(maximum)) {
            try {
                max = Double.valueOf(maximum);
            } catch (NumberFormatException e) {

            }
        }
        String minimum = dataSource.shardPreferences.getValue("FUNDSTRANSFER_MIN_PREF");
        if (isValidString(minimum)) {
            try {
                min = Double.valueOf(minimum);
            } catch (NumberFormatException e) {

            }
        }

        if (amt >= min && amt <= max) {
            validResult = true;
        }
        return validResult;
    }

    /**
     * uri is used as a package name; true when getPackageInfo finds it, false on
     * NameNotFoundException.
     */
    public static boolean appInstalledOrNot(Context context, String uri) {
        PackageManager packageManager = context.getPackageManager();
        boolean app_installed;
        try {
            packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed ;
    }

    /**
     * Appends ".00" as text, so the input should be a whole number: "150" gives "150.00".
     */
    public static String getAmountFormat(String amount) {
        StringBuilder strBind = new StringBuilder(amount);
        strBind.append(".00");
        return  strBind.toString();
    }

    /**
     * Returns the fixed string "1.2", whatever the context.
     */
    public static String getVersionName(Context context) {
        String versionName = "1.2" ;
        return versionName ;
    }

    public static void enableView(View view){
        view.setAlpha(1.0f);
        view.setClickable(true);
        view.setEnabled(true);
    }

    /**
     * Half alpha dims the view, and turning off both clickable and enabled stops it from taking
     * clicks.
     */
    public static void disableView(View view){
        view.setAlpha(0.5f);
        view.setClickable(false);
        view.setEnabled(false);
    }

    /**
     * Reads "dd/MM/yyyy" and writes the day without a leading zero, the short month name in the
     * default locale, an apostrophe (the doubled quote in the pattern) and a two-digit year; a
     * parse failure returns "".
     */
    public static String getMiniStatementDate(String date){
        String d = "";
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy");
        try {
            Date parsedDate = f.parse(date);
            if(parsedDate != null){
                SimpleDateFormat dateFormat2= new SimpleDateFormat ("d MMM ''yy");
                d = dateFormat2.format(parsedDate);
            }
        } catch (ParseException e) {
                logE(e.toString());
        }
        return d;
    }

    /**
     * Expects ISO local date-time text such as "yyyy-MM-ddTHH:mm:ss", with no offset or zone, and
     * returns 12-hour time: a time of 14:05:09 gives "02:05:09 PM", with the AM/PM text from the
     * default locale. Any parse failure returns "".
     */
    public static String getFormattedTime(String expiryDate) {

        try{
            LocalDateTime dateTime = LocalDateTime.parse(expiryDate);
            DateTimeFormatter outputFormatter = DateTimeFormatter.ofPattern("hh:mm:ss a");
            return dateTime.format(outputFormatter);
        }
        catch(Exception e){
            e.printStackTrace();
            return "";
        }

    }

}
