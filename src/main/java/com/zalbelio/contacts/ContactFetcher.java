/*
 * Reads the device's phone contacts and hands them to a WebView page as a JSON array of name and
 * phone objects. The page calls fetchContacts, which first checks the contacts permission: if it
 * is missing, it asks for it and returns an empty array at once. The hosting activity must pass
 * its permission callback to onRequestPermissionsResult. That callback returns nothing to the
 * page, so contacts reach the page only through a later fetchContacts call.
 */
package com.zalbelio.contacts;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.webkit.JavascriptInterface;

import androidx.core.app.ActivityCompat;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactFetcher {

    private static final int REQUEST_READ_CONTACTS_PERMISSION = 123;
    /**
     * Must be an Activity whenever the permission is missing, because fetchContacts casts it to
     * request the permission; any other context then throws ClassCastException.
     */
    private Context mContext;

    public ContactFetcher(Context context) {
        mContext = context;
    }

    // The page gets the contacts as JSON text, since the bridge passes strings and not maps.
    @JavascriptInterface
    public String fetchContacts() {
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted, request it from the user; until then there are no contacts
            ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS_PERMISSION);
            return "[]";
        }
        return convertContactsToJson(fetchAllContacts());
    }

    /**
     * This is not an override: the activity must forward its callback here. An empty grantResults
     * array, as from a cancelled dialog, counts as denied.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_READ_CONTACTS_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted, fetch the contacts
                fetchAllContacts();
            }
        }
    }


    /**
     * Keys by display name, so different contacts sharing a name merge into one entry; iteration
     * order is unspecified.
     */
    public Map<String, String> fetchAllContacts() {
        Map<String, String> contactsMap = new HashMap<>();
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };

        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor cursor = contentResolver.query(uri, projection, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                int phoneNumberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                // A column index of -1 means the column is absent, and that row is skipped.
                if (nameIndex != -1 && phoneNumberIndex != -1) {
                    String name = cursor.getString(nameIndex);
                    String phoneNumber = cursor.getString(phoneNumberIndex);
                    // Several numbers under one name are kept together, comma-separated.
                    String earlier = contactsMap.get(name);
                    // For example, two rows for Ann with 111 then 222 give one entry with the
                    // value "111, 222".
                    contactsMap.put(name, earlier == null ? phoneNumber : earlier + ", " + phoneNumber);
                }
            }
            cursor.close();
        }

        return contactsMap;
    }
    /**
     * An entry whose put throws is dropped, and the rest are still added.
     */
    public String convertContactsToJson(Map<String, String> contactsMap) {
        JSONArray jsonArray = new JSONArray();
        for (Map.Entry<String, String> entry : contactsMap.entrySet()) {
            JSONObject contactObject = new JSONObject();
            try {
                contactObject.put("name", entry.getKey());
                contactObject.put("phone", entry.getValue());
                jsonArray.put(contactObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // An empty map gives "[]", the same as the reply when permission is missing.
        return jsonArray.toString();
    }
}
