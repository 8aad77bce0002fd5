/*
 * Sends JSON payloads to a server as HttpURLConnection POSTs, encrypting each body with a fresh
 * AES key and attaching device, session, token and app headers. All three methods follow the same
 * sequence: open the connection, encrypt and hash the payload, read the cached session and login
 * token through a DatabaseManager, add headers, write the body, then branch on the status code. A
 * 200 yields the response stream or a parsed transaction response. Other codes store user-facing
 * text in AppState.errorMessage and return null, while thrown errors become RestException. Only
 * postForStream writes a renewed token and session id back to the stores for later calls to reuse.
 */
package garteto;

import android.content.Context;

import com.eldevex.microatmsdk.MicroAtmLoginScreen;
import com.eldevex.microatmsdk.PostDataActivity;
import com.eldevex.microatmsdk.R;
import com.eldevex.microatmsdk.data.LoginTokenData;
import com.eldevex.microatmsdk.data.MicroAtmTransactionResponse;
import com.eldevex.microatmsdk.utils.Utils;
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.Security;
import java.util.Date;
import java.util.concurrent.TimeoutException;

import javax.crypto.KeyGenerator;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Has only static members, and being abstract it cannot itself be instantiated.
 */
public abstract class RestClient
{

    private static final Gson gson = new Gson();

    // Post to getting inputStream
    public static InputStream postForStream(String restAPIPath, String data,
                                            MicroAtmLoginScreen context, String imei,
                                            String superMerchantId, String Tokenn) throws RestException {

        // Returns the open response body on HTTP 200, and the caller must read and close it; any
        // other status returns null after setting AppState.errorMessage, so callers must check for
        // null and then read that field.
        InputStream instream = null;
        Utils.logD(restAPIPath);
        Utils.logD(data);
        try {
            URL url = new URL(restAPIPath);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");

            // Stays empty when Utils.isValidString rejects data, so an empty body is posted and
            // neither the hash nor the eskey header is added.
            String requestJson = "";
            DatabaseManager databaseManager = new DatabaseManager(context);
            byte[] hash = null;
            if (Utils.isValidString(data)) {
                int mode = CryptoUtils.DEFAULT_MODE;
                // A new 128-bit AES key is made for every request; it encrypts the body, and its
                // bytes are then passed to CryptoUtils.rsaEncrypt, whose result travels in the
                // eskey header.
                KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
                keyGenerator.init(128);
                byte[] keyBytes = keyGenerator.generateKey().getEncoded();
                requestJson = CryptoUtils.aesEncrypt(keyBytes, data.getBytes());
                String strPassword = data;

                Security.addProvider(new BouncyCastleProvider());

                try {
                    // The SHA-256 digest covers the plaintext data, not the encrypted body; both
                    // use data.getBytes() with the platform default charset, and the digest goes
                    // into the hash header after Utils.encode.
                    MessageDigest mdSha256 = MessageDigest.getInstance("SHA-256");
                    mdSha256.reset();
                    byte[] input = strPassword.getBytes();

                    byte[] bytesSha256 = mdSha256.digest(input);
                    hash = (bytesSha256);

                } catch (Exception e) {
                    Utils.logE(e);
                }

                connection.setRequestProperty("hash", Utils.encode(hash));
                String encryptedData = CryptoUtils.rsaEncrypt(keyBytes, context);
                connection.setRequestProperty("eskey", encryptedData);
            }

            // The timestamp is written day-first with a 24-hour clock, in the pattern given to
            // Utils.getDate.
            connection.setRequestProperty("trnTimestamp",
                    Utils.getDate(new Date(), "dd/MM/yyyy HH:mm:ss"));

            connection.setRequestProperty("deviceMac", Utils.getUniqueDeviceId(context));
            Utils.logD("imei: " + imei);
            if (Utils.isValidString(imei)) {
                connection.setRequestProperty("deviceIMEI", imei);
            }
            // A session id saved from an earlier response's Set-Cookie is sent back as a plain
            // header named JSESSIONID, not as a cookie.
            String sessionId = databaseManager.cacheStore.getCache("SESSION_ID");
            if (Utils.isValidString(sessionId)) {
                connection.setRequestProperty("JSESSIONID", sessionId);
            }
            LoginTokenData loginTokenData = new LoginTokenData();
            // The token is looked up under the Tokenn argument, and the header is set only when
            // the stored token passes Utils.isValidString.
            loginTokenData = databaseManager.tokenStore.getLoginTokenData(Tokenn);
            String token = loginTokenData.getToken();
            if (Utils.isValidString(token)) {
                Utils.logD("Token set in request header");
                connection.setRequestProperty("token", token);
            }
            String sdkVersion = Utils.getVersionName(context);
            if (Utils.isValidString(sdkVersion)) {
                connection.setRequestProperty("sdKVersionCode", sdkVersion);
            }
            connection.setRequestProperty("sdkType", "Android-SDK");

            // Here sdkVersion also carries the version name, whereas the other two methods send a
            // fixed marker string in this header.
            String sdkVersionSix = Utils.getVersionName(context);
            if (Utils.isValidString(sdkVersionSix)) {
                connection.setRequestProperty("sdkVersion", sdkVersionSix);

            }

            // appName and superMerchantId are added on every request, whatever value
            // superMerchantId has.
            String appName = context.getString(R.string.app_name);
            connection.setRequestProperty("appName", appName);
            connection.setRequestProperty("superMerchantId", superMerchantId);
            Utils.logD("superMerchantId " + superMerchantId);
            Utils.logD("setting connection");
            // setDoOutput(true) has to be called before getOutputStream, or the connection will
            // not accept a request body.
            connection.setDoInput(true);
            connection.setDoOutput(true);
            byte[] postDataBytes = requestJson.getBytes("UTF-8");

            // Closing the output stream completes the body before getResponseCode sends the
            // request and waits for the status; no timeouts are set in this method, so the
            // connection's defaults apply.
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(postDataBytes);
            outputStream.close();
            Utils.logD("Url connection made");

            int statusCode = connection.getResponseCode();


            Utils.logD("Status Code " + statusCode);
            if (statusCode == 200) {

                // On a successful response, a token header counts as a renewal: it is cached under
                // TOKEN and saved in tokenStore under the same Tokenn key with a new expiry.
                String sessionIdSix = connection.getHeaderField("token");
                if (Utils.isValidString(sessionIdSix)) {
                    databaseManager.cacheStore.setCache("TOKEN", sessionIdSix);
                    Utils.logD("Renewed Token received");
                    // 3000000 ms is 50 minutes, so a token renewed now is stored as expiring 50
                    // minutes from the current time.
                    long expirationTimestamp = System.currentTimeMillis() + 3000000;
                    Utils.logD("expirationTimestamp at http request " + expirationTimestamp);
                    databaseManager.tokenStore.setLoginTokenData(Tokenn, sessionIdSix, String.valueOf(expirationTimestamp));
                    Utils.logD("Renewed Token saved");
                    Utils.logD("Token Expiration Time: " + expirationTimestamp);
                }

                // Example: a header of "JSESSIONID=abc123; Path=/" splits on ';' to
                // "JSESSIONID=abc123", and dropping the prefix stores "abc123" as SESSION_ID for
                // the next request; getHeaderField returns only the last value when several
                // Set-Cookie headers arrive.
                sessionId = connection.getHeaderField("Set-Cookie");
                if (Utils.isValidString(sessionId)) {
                    String[] splitSessionId = sessionId.split(";");
                    sessionId = splitSessionId[0].replace("JSESSIONID=", "");
                    databaseManager.cacheStore.setCache("SESSION_ID", sessionId);
                    Utils.logD("Session id saved");
                }
                instream = connection.getInputStream();
                return instream;

            } else {
                // Only 400 and 500 get their own messages; every other non-200 code, such as 401
                // or 503, gets the generic server issue text.
                if (statusCode == 400) {
                    AppState.errorMessage = context.getString(R.string.bad_req);
                } else if (statusCode == 500) {
                    AppState.errorMessage = context.getString(R.string.internal_error);
                } else {
                    AppState.errorMessage = context.getString(R.string.server_issue);
                }
                return null;
            }
        } catch (UnknownHostException e) {
            // AppState.errorMessage gets the network error text, but the thrown RestException
            // carries the device connectivity text, so the two messages differ.
            Utils.logE(e);
            AppState.errorMessage = context.getString(R.string.network_error);
            throw new RestException(context.getString(R.string.device_connectivity), "");
        } catch (Exception e) {
            // Any other failure, including one from encryption or the stores, uses the exception's
            // own message when there is one and otherwise the network error text; the same text
            // goes into AppState.errorMessage and the RestException.
            Utils.logE(e);
            String errorMsg = e.getMessage();
            if (Utils.isValidString(errorMsg)) {
                AppState.errorMessage = errorMsg;
            } else {
                AppState.errorMessage = context.getString(R.string.network_error);
            }
            throw new RestException(AppState.errorMessage, "");
        }
    }

    // Post to getting InputStream with context
    public static InputStream postForStreamWithContext(String restAPIPath, String data,
                                                       Context context, String imei, String superMerchantId, String Tokenn) throws RestException {

        // Builds the same request as postForStream but accepts any Context, and on 200 returns the
        // stream without saving a renewed token or the Set-Cookie session id, so here the cached
        // credentials are only read.
        InputStream instream = null;
        Utils.logD(restAPIPath);
        // The second log line replaces the https scheme in the URL; a URL without "https" is
        // logged unchanged.
        Utils.logD(restAPIPath.replace("https", "url:-- "));
        Utils.logD(data);
        try {
            URL url = new URL(restAPIPath);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");

            String requestJson = "";
            DatabaseManager databaseManager = new DatabaseManager(context);
            byte[] hash = null;
            if (Utils.isValidString(data)) {
                int mode = CryptoUtils.DEFAULT_MODE;
                KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
                keyGenerator.init(128);
                byte[] keyBytes = keyGenerator.generateKey().getEncoded();
                requestJson = CryptoUtils.aesEncrypt(keyBytes, data.getBytes());

                String strPassword = data;

                Security.addProvider(new BouncyCastleProvider());

                try {
                    MessageDigest mdSha256 = MessageDigest.getInstance("SHA-256");
                    mdSha256.reset();
                    byte[] input = strPassword.getBytes();

                    byte[] bytesSha256 = mdSha256.digest(input);
                    hash = (bytesSha256);

                } catch (Exception e) {
                    Utils.logE(e);
                }

                connection.setRequestProperty("hash", Utils.encode(hash));
                String encryptedData = CryptoUtils.rsaEncrypt(keyBytes, context);
                connection.setRequestProperty("eskey", encryptedData);

            }

            connection.setRequestProperty("trnTimestamp",
                    Utils.getDate(new Date(), "dd/MM/yyyy HH:mm:ss"));

            connection.setRequestProperty("deviceMac", Utils.getUniqueDeviceId(context));

            Utils.logD("imei: " + imei);
            if (Utils.isValidString(imei)) {
                connection.setRequestProperty("deviceIMEI", imei);
            }
            String sessionId = databaseManager.cacheStore.getCache("SESSION_ID");
            if (Utils.isValidString(sessionId)) {
                connection.setRequestProperty("JSESSIONID", sessionId);
            }
            LoginTokenData loginTokenData = new LoginTokenData();
            loginTokenData = databaseManager.tokenStore.getLoginTokenData(Tokenn);
            String token = loginTokenData.getToken();
            if (Utils.isValidString(token)) {
                Utils.logD("Token set in request header");
                connection.setRequestProperty("token", token);
            }
            // Unlike postForStream, sdKVersionCode and sdkVersion get fixed literal values; the
            // version name only decides whether each header is added.
            String versionName = Utils.getVersionName(context);
            if (Utils.isValidString(versionName)) {
                connection.setRequestProperty("sdKVersionCode", "5.0.4");
            }
            connection.setRequestProperty("sdkType", "Android-SDK");

            String sdkVersion = Utils.getVersionName(context);
            if (Utils.isValidString(sdkVersion)) {
                connection.setRequestProperty("sdkVersion", "|ELDEVEX_MATM_ENC|");
            }
            Utils.logD("sdkVersion " + sdkVersion);

            String appName = context.getString(R.string.app_name);
            connection.setRequestProperty("appName", appName);
            connection.setRequestProperty("superMerchantId", superMerchantId);
            Utils.logD("superMerchantId " + superMerchantId);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            byte[] postDataBytes = requestJson.getBytes("UTF-8");

            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(postDataBytes);
            outputStream.close();

            int statusCode = connection.getResponseCode();


            Utils.logD("Status Code " + statusCode);
            if (statusCode == 200) {

                instream = connection.getInputStream();
                return instream;

            } else {
                // The status mapping matches postForStream: 400 and 500 get specific texts, every
                // other code the generic one, and null is returned.
                if (statusCode == 400) {
                    AppState.errorMessage = context.getString(R.string.bad_req);
                } else if (statusCode == 500) {
                    AppState.errorMessage = context.getString(R.string.internal_error);
                } else {
                    AppState.errorMessage = context.getString(R.string.server_issue);
                }
                return null;

            }
        } catch (UnknownHostException e) {
            Utils.logE(e);
            AppState.errorMessage = context.getString(R.string.network_error);
            e.printStackTrace();
            throw new RestException(context.getString(R.string.device_connectivity), "");
        } catch (Exception e) {
            Utils.logE(e);
            e.printStackTrace();
            String errorMsg = e.getMessage();
            if (Utils.isValidString(errorMsg)) {
                AppState.errorMessage = errorMsg;
            } else {
                AppState.errorMessage = context.getString(R.string.network_error);
            }
            throw new RestException(AppState.errorMessage, "");
        }
    }

    //post to getting response
    public static Object postForResponse(String restAPIPath, String data, PostDataActivity context,
                                         String imei, String superMerchantId, String Tokenn) throws RestException {
        // Returns the result of Utils.parseResponse for MicroAtmTransactionResponse on 200 and
        // null otherwise; unlike the stream methods it sets explicit timeouts and encrypts data
        // without checking it first.
        Object object = null;
        try {
            Utils.logD1("restAPIPath at request headers : " + restAPIPath);
            Utils.logD(restAPIPath);
            Utils.logD1("data at request headers : " + data);
            Utils.logD(data);

            URL url = new URL(restAPIPath);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            // Connecting gives up after 5000 ms, and each read may wait up to 100000 ms (100 s);
            // going past either limit raises SocketTimeoutException, handled below.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(100000);

            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            int mode = CryptoUtils.DEFAULT_MODE;
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            keyGenerator.init(128);
            byte[] keyBytes = keyGenerator.generateKey().getEncoded();
            // With no Utils.isValidString check, an empty data string is still encrypted, and a
            // null data fails at data.getBytes() and comes out of the generic catch as a
            // RestException.
            String requestJson = CryptoUtils.aesEncrypt(keyBytes, data.getBytes());

            String encryptedData = CryptoUtils.rsaEncrypt(keyBytes, context);
            connection.setRequestProperty("eskey", encryptedData);

            String strPassword = data;
            byte[] hash = null;

            Security.addProvider(new BouncyCastleProvider());

            try {
                MessageDigest mdSha256 = MessageDigest.getInstance("SHA-256");
                mdSha256.reset();
                byte[] input = strPassword.getBytes();

                byte[] bytesSha256 = mdSha256.digest(input);
                hash = (bytesSha256);

            } catch (Exception e) {
                Utils.logE(e);
            }
            connection.setRequestProperty("hash", Utils.encode(hash));
            connection.setRequestProperty("trnTimestamp", Utils.getDate(new Date(), "dd/MM/yyyy HH:mm:ss"));
            connection.setRequestProperty("deviceMac", Utils.getUniqueDeviceId(context));
            DatabaseManager databaseManager = new DatabaseManager(context);
            if (Utils.isValidString(imei)) {
                connection.setRequestProperty("deviceIMEI", imei);
            }
            String sessionId = databaseManager.cacheStore.getCache("SESSION_ID");

            if (Utils.isValidString(sessionId)) {
                connection.setRequestProperty("JSESSIONID", sessionId);
                Utils.logD("JSESSIONID set in request header");
            }

            LoginTokenData loginTokenData = new LoginTokenData();
            loginTokenData = databaseManager.tokenStore.getLoginTokenData(Tokenn);
            String token = loginTokenData.getToken();

            if (Utils.isValidString(token)) {

                Utils.logD("Token set in request header");
                connection.setRequestProperty("token", token);

            }
            String vname = Utils.getVersionName(context);
            if (Utils.isValidString(vname)) {
                connection.setRequestProperty("sdKVersionCode", vname);
            }
            connection.setRequestProperty("sdkType", "Android-SDK");
            String sdK = Utils.getVersionName(context);
            if (Utils.isValidString(sdK)) {
                // sdkVersion is a fixed marker string, sent only when the version name resolves;
                // sdKVersionCode above carries the real version name.
                connection.setRequestProperty("sdkVersion", "|ELDEVEX_MATM_ENC|");

            }
            String appName = context.getString(R.string.app_name);
            connection.setRequestProperty("appName", appName);
            connection.setRequestProperty("superMerchantId", superMerchantId);

            connection.setDoInput(true);
            connection.setDoOutput(true);
            byte[] postDataBytes = requestJson.getBytes("UTF-8");

            Utils.logD(connection.getConnectTimeout() + "");

            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(postDataBytes);
            outputStream.close();

            Utils.logD(("After execute"));
            int statusCode = connection.getResponseCode();
            Utils.logD("Status Code " + statusCode);
            // Parsing happens inside the try, so a failure while parsing is reported through the
            // same catch blocks as a transport error.
            if (statusCode == 200) {
                Utils.logD("200 status code");
                object = Utils.parseResponse(connection.getInputStream(), MicroAtmTransactionResponse.class,context);
                return object;

            } else {
                if (statusCode == 400) {
                    AppState.errorMessage = context.getString(R.string.bad_req);
                    return null;
                } else if (statusCode == 500) {
                    AppState.errorMessage = context.getString(R.string.internal_error);
                    return null;
                } else if (statusCode == 504) {
                    AppState.errorMessage = context.getString(R.string.timeout);
                } else {
                    AppState.errorMessage = context.getString(R.string.server_issue);
                    return null;
                }

                return null;
            }
        } catch (SocketTimeoutException e) {
            // Exceeding the 5 s connect or 100 s read limit ends up here, and the timeout text
            // goes into both AppState.errorMessage and the RestException.
            AppState.errorMessage = context.getString(R.string.timeout);
            Utils.logE(e.toString());
            throw new RestException(AppState.errorMessage, "");
        } catch (UnknownHostException e) {
            Utils.logE(e.toString());
            AppState.errorMessage = context.getString(R.string.network_error);
            throw new RestException(context.getString(R.string.device_connectivity), "");
        } catch (TimeoutException e) {
            // TimeoutException gets the same timeout text as a socket timeout.
            Utils.logE(e.toString());
            AppState.errorMessage = context.getString(R.string.timeout);
            throw new RestException(AppState.errorMessage, "");
        } catch (Exception e) {
            // Keeps the exception's message when there is one and otherwise uses the network error
            // text, then throws it inside the RestException.
            Utils.logE(e.toString());
            String message = e.getMessage();
            if (Utils.isValidString(message)) {
                AppState.errorMessage = message;
            } else {
                AppState.errorMessage = context.getString(R.string.network_error);
            }
            throw new RestException(AppState.errorMessage, "");
        }
    }
}
