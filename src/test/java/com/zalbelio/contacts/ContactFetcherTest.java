/*
 * Registers ContactsProviderStandIn under the contacts authority, inserts one phone row and checks
 * ContactFetcher on the same activity before and after READ_CONTACTS is granted.
 */
package com.zalbelio.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import devicehost.ContactsProviderStandIn;

/** Contacts for a web page, from the device's contacts provider (its stand-in). */
@RunWith(RobolectricTestRunner.class)
public class ContactFetcherTest {

    @Test
    public void asksForThePermissionAndReturnsNamesAndNumbers() throws Exception {
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        ContentValues asha = new ContentValues();
        asha.put(Phone.DISPLAY_NAME, "Asha Rao");
        asha.put(Phone.NUMBER, "+91 98480 22338");
        page.getContentResolver().insert(Phone.CONTENT_URI, asha);
        ContactFetcher fetcher = new ContactFetcher(page);

        // Without the permission, fetchContacts gives an empty JSON array and makes the activity
        // request READ_CONTACTS.
        assertEquals("[]", fetcher.fetchContacts());
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(page).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Once the permission is granted, fetchAllContacts maps each display name to its number.
        // fetchContacts gives a JSON array of objects with "name" and "phone" keys.
        assertEquals(Map.of("Asha Rao", "+91 98480 22338"), fetcher.fetchAllContacts());
        JSONArray json = new JSONArray(fetcher.fetchContacts());
        assertEquals(1, json.length());
        assertEquals("Asha Rao", json.getJSONObject(0).getString("name"));
        assertEquals("+91 98480 22338", json.getJSONObject(0).getString("phone"));
    }
}
