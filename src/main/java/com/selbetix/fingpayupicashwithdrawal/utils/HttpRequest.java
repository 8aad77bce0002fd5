/*
 * Sends JSON payloads as HTTP POST requests, encrypting the body with a fresh session key and
 * attaching two headers: a Base64 SHA-256 hash of the plaintext, and the session key encrypted
 * with a public key. All three methods build nearly the same identity headers before writing the
 * ciphertext and branching on the status code. These headers come from DataSource preferences
 * (IMEI, SESSION_ID, TOKEN, BC_SUPER_MERCANT_ID) plus device id, timestamp, app version and app
 * name. postData returns the raw response stream and, on 200, saves any returned token and
 * JSESSIONID to the same preferences, so later calls from every method send them. The two
 * transaction methods parse a 200 body into the caller's class. Other statuses set the shared
 * Globals.lastErrMsg and return null, and caught exceptions are rethrown as EldeVexException.
 */
package com.selbetix.fingpayupicashwithdrawal.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.selbetix.fingpayupicashwithdrawal.R;
import com.selbetix.fingpayupicashwithdrawal.datacache.DataSource;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Date;

import org.bouncycastle.util.encoders.Base64;

public class HttpRequest {
    private static final String CONTENT_TYPE = "application/json";

    private static Gson gson;

    static {
        gson = new Gson();
    }

    /**
     * Returns the raw response stream on 200 and null on any other status. Network and setup
     * failures become EldeVexException.
     */
    public static InputStream postData(String restAPIPath, String data, Context context) throws EldeVexException {

        Utils.logD(restAPIPath);
        Utils.logD(data);
        try {
            // A malformed path throws here and is caught by the generic handler below, becoming a
            // network-error EldeVexException rather than propagating as MalformedURLException.
            URL url = new URL(restAPIPath);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setRequestMethod("POST");

            urlConnection.setRequestProperty("Content-Type", CONTENT_TYPE);

            // This one DataSource supplies the stored identity values read below and receives the
            // token and session id written back on a 200 response.
            DataSource dataSource = new DataSource(context);
            // Stays empty when data is not a valid string. The request is then still sent, but
            // with a zero-length body and without the hash and eskey headers.
            String JsonText = "";

            if (Utils.isValidString(data)) {
                // A new session key is made per request. The body is encrypted with it, and the
                // key itself travels encrypted with the public key in the eskey header, so the
                // receiver can recover it and decrypt the body.
                byte[] skey = EncrptionMethodV2.generateSessionKey();
                JsonText = EncrptionMethodV2.encryptUsingSessionKey(skey, data.getBytes());

                HashGenerator hashGenerator = new HashGenerator();
                // The hash covers the plaintext bytes, not the ciphertext, so it can only be
                // checked after the body has been decrypted.
                String hash = new String(Base64.encode(hashGenerator.generateSha256Hash(data.getBytes())));
                urlConnection.setRequestProperty("hash", hash);
                data = data + "\nHash : " + hash;
                Utils.logD("Hash : " + hash);

                String skey1 = EncrptionMethodV2.encryptUsingPublicKey(skey, context);
                Utils.logD("eskey : " + skey1);
                urlConnection.setRequestProperty("eskey", skey1);
            }

            // Formatted from the device clock at send time as day/month/year with 24-hour time.
            urlConnection.setRequestProperty("trnTimestamp", Utils.getDate(new Date(), "dd/MM/yyyy HH:mm:ss"));

            urlConnection.setRequestProperty("deviceMac", Utils.getUniqueDeviceId(context));

            urlConnection.setRequestProperty("source", "APP");
            Utils.logD("source : " + "APP");
            String deviceIMEI = dataSource.shardPreferences.getValue("IMEI");

            Utils.logD("imei: " + deviceIMEI);

            // The stored IMEI is preferred, with a fallback to reading it from the device. If both
            // are empty, the deviceIMEI header is left out.
            if (!Utils.isValidString(deviceIMEI)) {
                deviceIMEI = Utils.getImei(context);
            }
            if (Utils.isValidString(deviceIMEI)) {
                urlConnection.setRequestProperty("deviceIMEI", deviceIMEI);
            }
            // Holds the session id cut from Set-Cookie on an earlier successful postData call.
            String jsessionId = dataSource.shardPreferences.getValue("SESSION_ID");

            if (Utils.isValidString(jsessionId))
                urlConnection.setRequestProperty("JSESSIONID", jsessionId);

            // Holds the token saved from the token response header of an earlier successful
            // postData call.
            String token = dataSource.shardPreferences.getValue("TOKEN");
            if (Utils.isValidString(token))
                urlConnection.setRequestProperty("token", token);

            String version = Utils.getVersion(context);
            if (Utils.isValidString(version)) {
                urlConnection.setRequestProperty("apkVersion", version);
            }
            Utils.logD("apkVersion -:" +"" + version);

            String versionName = Utils.getVersionName(context);
            if (Utils.isValidString(versionName)) {
                urlConnection.setRequestProperty("versionName", versionName);
            }

            urlConnection.setRequestProperty("appName", context.getString(R.string.eldevex_cash_withdrawal_app_name));

            String superMerchantID = dataSource.shardPreferences.getValue("BC_SUPER_MERCANT_ID");
            Utils.logD("superMerchant ----" + superMerchantID);
            if (Utils.isValidString(superMerchantID))
                urlConnection.setRequestProperty("superMerchantId", superMerchantID);

            // setDoOutput must be true before getOutputStream is called, or the body cannot be
            // written.
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            // The bytes sent are the UTF-8 form of the encrypted text, which is empty when no data
            // was given.
            byte[] outputInBytes = JsonText.getBytes("UTF-8");
            // Send request
            OutputStream os = urlConnection.getOutputStream();

            os.write(outputInBytes);
            os.close();

            // Blocks until the status line arrives. An IOException here is caught by the generic
            // handler and reported as a network error.
            int statusCode = urlConnection.getResponseCode();
            Utils.logD("Status Code " + statusCode);
            if (statusCode == HttpURLConnection.HTTP_OK) {


                // The stored token is replaced only when the server sends a non-empty one;
                // otherwise the previous token stays in use.
                String val = urlConnection.getHeaderField("token");
                if (Utils.isValidString(val)) {
                    dataSource.shardPreferences.set("TOKEN", val);
                }

                String sess = urlConnection.getHeaderField("Set-Cookie");
                if (Utils.isValidString(sess)) {
                    // Keeps only the first cookie segment and strips its name. For example,
                    // "JSESSIONID=ABC123; Path=/; HttpOnly" splits to "JSESSIONID=ABC123", which
                    // becomes "ABC123".
                    sess = sess.split(";")[0];
                    sess = sess.replace("JSESSIONID=", "");
                    dataSource.shardPreferences.set("SESSION_ID", sess);
                }


                // The caller receives the open response stream and is responsible for reading and
                // closing it.
                InputStream is = urlConnection.getInputStream();
                return is;
            } else if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {

                // The error body is read only to log it. The caller still gets null once
                // lastErrMsg is set below.
                InputStream is = urlConnection.getErrorStream();

                // An empty error body gives no stream.
                if (is != null) {
                    Utils.logD("400 Status Code message : " + Utils.convertInputStreamToString(is));
                }
                // Control then falls through to the final return null, so callers must read
                // lastErrMsg to learn why.
                Globals.lastErrMsg = context.getString(R.string.eldevex_cash_withdrawal_bad_req);
            }
            else if (statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {


                Globals.lastErrMsg = context.getString(R.string.eldevex_cash_withdrawal_internal_error);

            } else {

                Globals.lastErrMsg = context.getString(R.string.eldevex_cash_withdrawal_server_issue);
            }
        }
        catch (UnknownHostException e1) {
            // UnknownHostException is caught before the generic Exception, which keeps DNS
            // failures on the separate device-connectivity message.
            e1.printStackTrace();
            Globals.lastErrMsg = context.getString(R.string.eldevex_cash_withdrawal_network_error);
            throw new EldeVexException(context.getString(R.string.eldevex_cash_withdrawal_device_connectivity), "");
        }
        catch (Exception e) {
            e.printStackTrace();
            Globals.lastErrMsg = context.getString(R.string.eldevex_cash_withdrawal_network_error);
            throw new EldeVexException(context.getString(R.string.eldevex_cash_withdrawal_network_error), "");
        }

        // Reached only for non-200 statuses, after lastErrMsg has been set by one of the branches
        // above.
        return null;
    }

    /**
     * Unlike postData, this always encrypts and hashes data, so null data fails at getBytes and
     * surfaces as a network-error EldeVexException. A 200 response is parsed into classOfT.
     */
    public static Object postTransactionData(String restAPIPath, String data, String header,
                                             Context context, Class classOfT) throws EldeVexException {

        // The plaintext body is logged before it is encrypted.
        Utils.logD(restAPIPath);
        Utils.logD(data);
        try {
            URL url = new URL(restAPIPath);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setRequestMethod("POST");

            urlConnection.setRequestProperty("Content-Type", CONTENT_TYPE);

            //Encryption

            byte[] skey = EncrptionMethodV2.generateSessionKey();
            // Unlike postData there is no validity check. An empty string still gets encrypted and
            // hashed, while null throws and is caught below.
            String JsonText = EncrptionMethodV2.encryptUsingSessionKey(skey, data.getBytes());
            String skey1 = EncrptionMethodV2.encryptUsingPublicKey(skey, context);

            urlConnection.setRequestProperty("eskey", skey1);
            Utils.logD("eskey " +skey1);
            //headers property hash

            HashGenerator hashGenerator = new HashGenerator();
            // As in postData, the hash is computed over the plaintext, not the encrypted text.
            byte[] shaHash = (hashGenerator.generateSha256Hash(data.getBytes()));
            String hash = new String(Base64.encode(shaHash));
            urlConnection.setRequestProperty("hash", hash);
            data = data + "\nHash : " + hash;
            Utils.logD("Hash " + hash);


            String dt = Utils.getDate(new Date(), "dd/MM/yyyy HH:mm:ss");
            urlConnection.setRequestProperty("trnTimestamp", Utils.getDate(new Date(), "dd/MM/yyyy HH:mm:ss"));
            Utils.logD("trnTimestamp " +dt);

            urlConnection.setRequestProperty("deviceMac", Utils.getUniqueDeviceId(context));
            Utils.logD(Utils.getUniqueDeviceId(context));
            // The stored IMEI is preferred, with a fallback to the device value; the header is
            // sent only when one of them is non-empty.
            DataSource dataSource = new DataSource(context);
            String deviceIMEI = dataSource.shardPreferences.getValue("IMEI");

            if (!Utils.isValidString(deviceIMEI)) {
                deviceIMEI = Utils.getImei(context);
            }
            if (Utils.isValidString(deviceIMEI)) {
                urlConnection.setRequestProperty("deviceIMEI", deviceIMEI);
            }

            Utils.logD("deviceIMEI " + deviceIMEI);

            // The session id and token read here come from values saved earlier; this method does
            // not update them from its own response.
            String jsessionId = dataSource.shardPreferences.getValue("SESSION_ID");

            if (Utils.isValidString(jsessionId)) {
                urlConnection.setRequestProperty("JSESSIONID", jsessionId);
            }
            String token = dataSource.shardPreferences.getValue("TOKEN");

            if (Utils.isValidString(token)) {

                urlConnection.setRequestProperty("token", token);
            }

            String superMerchantID = dataSource.shardPreferences.getValue("BC_SUPER_MERCANT_ID");

            Utils.logD("superMerchant ----" +superMerchantID);

            if (Utils.isValidString(superMerchantID))

                urlConnection.setRequestProperty("superMerchantId", superMerchantID);

            String version = Utils.getVersion(context);
            if (Utils.isValidString(version)) {
                urlConnection.setRequestProperty("apkVersion", version);
            }
            Utils.logD("apkVersion " + version);
            String versionName = Utils.getVersionName(context);
            if (Utils.isValidString(versionName)) {
                urlConnection.setRequestProperty("versionName", versionName);
            }
            Utils.logD("versionName " + versionName);
            urlConnection.setRequestProperty("appName", context.getString(R.string.eldevex_cash_withdrawal_app_name));

            Utils.logD("appName " + context.getString(R.string.eldevex_cash_withdrawal_app_name));

            // Adds the data to the URL connection

            urlConnection.setDoInput(true);
            // Must be set before getOutputStream below, which opens the connection for writing the
            // body.
            urlConnection.setDoOutput(true);
            byte[] outputInBytes = JsonText.getBytes("UTF-8");
            Utils.logD("Output bytes : " + outputInBytes);
            // Send request
            OutputStream os = urlConnection.getOutputStream();
            os.write(outputInBytes);
            os.close();

            Utils.logD("After execute");
            // Getting the response code
            int statusCode = urlConnection.getResponseCode();
            Utils.logD("Status Code " + statusCode);

            if (statusCode == HttpURLConnection.HTTP_OK) {
                Utils.logD("statusCode == 200 came inside");
                // The live response stream goes to Utils.parseResponse together with classOfT, and
                // its result is returned unchanged, so the caller casts it to that class.
                return Utils.parseResponse(urlConnection.getInputStream(), classOfT, context);
            }
            else if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                // Here a 400 maps to the server-error message, while postData maps it to the
                // bad-request message. A 504 gets its own timeout message in this method.
                Globals.lastErrMsg = context.getString(R.string.eldevex_cash_withdrawal_server_error);
            }

            else if (statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                Globals.lastErrMsg = context.getString(R.string.eldevex_cash_withdrawal_internal_error);
            }
            else if (statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
                Globals.lastErrMsg = context.getString(R.string.eldevex_cash_withdrawal_timeout);
            } else {

                Globals.lastErrMsg = context.getString(R.string.eldevex_cash_withdrawal_server_issue);
            }
        } catch (UnknownHostException e1) {

            // Unlike the generic branch below, this one leaves Globals.lastErrMsg unchanged and
            // only logs before throwing the connectivity exception.
            Utils.logE(e1.toString());

            throw new EldeVexException(context.getString(R.string.eldevex_cash_withdrawal_device_connectivity), "");
        } catch (Exception e) {
            e.printStackTrace();
            Utils.logE(e.toString());
            Globals.lastErrMsg = context.getString(R.string.eldevex_cash_withdrawal_network_error);
            throw new EldeVexException(context.getString(R.string.eldevex_cash_withdrawal_network_error), "");
        }

        // Reached only when the status was not 200, with lastErrMsg describing the status.
        return null;
    }

    /**
     * Sends the same encrypted request as postTransactionData and maps statuses the same way, but
     * sets 60 000 ms connect and read timeouts. A connection or read that stalls that long throws
     * a timeout, which the generic handler turns into a network-error EldeVexException.
     */
    public static Object postTransactionDataForQr(String restAPIPath, String data, String header,
                                                  Context context, Class classOfT) throws EldeVexException {

        Utils.logD(restAPIPath);
        Utils.logD(data);
        try {
            URL url = new URL(restAPIPath);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setRequestMethod("POST");

            urlConnection.setRequestProperty("Content-Type", CONTENT_TYPE);

            //Encryption

            byte[] skey = EncrptionMethodV2.generateSessionKey();
            // Null data fails here with an exception that is reported as a network error. An empty
            // string is still encrypted and sent.
            String JsonText = EncrptionMethodV2.encryptUsingSessionKey(skey, data.getBytes());
            String skey1 = EncrptionMethodV2.encryptUsingPublicKey(skey, context);

            urlConnection.setRequestProperty("eskey", skey1);
            Utils.logD("eskey " +skey1);
            //headers property hash

            HashGenerator hashGenerator = new HashGenerator();
            // The hash is taken over the plaintext before encryption, and the receiver checks it
            // against the decrypted body.
            String hash = new String(Base64.encode(hashGenerator.generateSha256Hash(data.getBytes())));
            urlConnection.setRequestProperty("hash", hash);
            data = data + "\nHash : " + hash;
            Utils.logD("Hash " + hash);


            String dt = Utils.getDate(new Date(), "dd/MM/yyyy HH:mm:ss");
            urlConnection.setRequestProperty("trnTimestamp", Utils.getDate(new Date(), "dd/MM/yyyy HH:mm:ss"));
            Utils.logD("trnTimestamp " +dt);

            urlConnection.setRequestProperty("deviceMac", Utils.getUniqueDeviceId(context));
            Utils.logD(Utils.getUniqueDeviceId(context));
            DataSource dataSource = new DataSource(context);
            String deviceIMEI = dataSource.shardPreferences.getValue("IMEI");

            if (!Utils.isValidString(deviceIMEI)) {
                deviceIMEI = Utils.getImei(context);
            }
            if (Utils.isValidString(deviceIMEI)) {
                urlConnection.setRequestProperty("deviceIMEI", deviceIMEI);
            }

            Utils.logD("deviceIMEI " + deviceIMEI);

            // Both timeouts must stay before getOutputStream, which opens the connection; 60 *
            // 1000 ms is one minute each.
            urlConnection.setConnectTimeout(60 * 1000);
            urlConnection.setReadTimeout(60 * 1000);

            // The session id and token come from preferences saved earlier; this method reads them
            // but never refreshes them from its response.
            String jsessionId = dataSource.shardPreferences.getValue("SESSION_ID");

            if (Utils.isValidString(jsessionId)) {
                urlConnection.setRequestProperty("JSESSIONID", jsessionId);
            }
            String token = dataSource.shardPreferences.getValue("TOKEN");

            if (Utils.isValidString(token)) {

                urlConnection.setRequestProperty("token", token);
            }

            String superMerchantID = dataSource.shardPreferences.getValue("BC_SUPER_MERCANT_ID");

            Utils.logD("superMerchant ----" +superMerchantID);

            if (Utils.isValidString(superMerchantID))

                urlConnection.setRequestProperty("superMerchantId", superMerchantID);

            String version = Utils.getVersion(context);
            if (Utils.isValidString(version)) {
                urlConnection.setRequestProperty("apkVersion", version);
            }
            Utils.logD("apkVersion " + version);
            String versionName = Utils.getVersionName(context);
            if (Utils.isValidString(versionName)) {
                urlConnection.setRequestProperty("versionName", versionName);
            }
            Utils.logD("versionName " + versionName);
            urlConnection.setRequestProperty("appName", context.getString(R.string.eldevex_cash_withdrawal_app_name));

            Utils.logD("appName " + context.getString(R.string.eldevex_cash_withdrawal_app_name));

            // Adds the data to the URL connection

            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            byte[] outputInBytes = JsonText.getBytes("UTF-8");
            Utils.logD("Output bytes : " + outputInBytes);
            // Send request
            OutputStream os = urlConnection.getOutputStream();
            os.write(outputInBytes);
            os.close();

            Utils.logD("After execute");
            // Getting the response code
            int statusCode = urlConnection.getResponseCode();
            Utils.logD("Status Code " + statusCode);

            if (statusCode == HttpURLConnection.HTTP_OK) {
                Utils.logD("statusCode == 200 came inside");
                // The parsed object is returned as a plain Object, so callers cast it to classOfT.
                return Utils.parseResponse(urlConnection.getInputStream(), classOfT, context);
            }
            else if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                // A 400 gets the server-error message, matching postTransactionData rather than
                // postData.
                Globals.lastErrMsg = context.getString(R.string.eldevex_cash_withdrawal_server_error);
            }

            else if (statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                Globals.lastErrMsg = context.getString(R.string.eldevex_cash_withdrawal_internal_error);
            }
            else if (statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
                Globals.lastErrMsg = context.getString(R.string.eldevex_cash_withdrawal_timeout);
            } else {

                Globals.lastErrMsg = context.getString(R.string.eldevex_cash_withdrawal_server_issue);
            }
        } catch (UnknownHostException e1) {
            Utils.logE(e1.toString());
            // Globals.lastErrMsg is not updated on this path, so it still holds whatever message
            // was set before.
            throw new EldeVexException(context.getString(R.string.eldevex_cash_withdrawal_device_connectivity), "");
        } catch (Exception e) {
            e.printStackTrace();
            Utils.logE(e.toString());
            Globals.lastErrMsg = context.getString(R.string.eldevex_cash_withdrawal_network_error);
            throw new EldeVexException(context.getString(R.string.eldevex_cash_withdrawal_network_error), "");
        }

        // Reached only after a non-200 status has set lastErrMsg.
        return null;
    }
}
