/*
 * Builds a secondary FirebaseApp named SDK_APP, separate from any default app, and keeps it in a
 * static field that getFirebaseApp hands out. Until init has run once, getFirebaseApp returns
 * null.
 */
package com.selbetix.fingpayupicashwithdrawal;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

public class SDKFirebaseInitializer {
    public static FirebaseApp sdkApp;

    public static void init(Context context) {
        // Later calls return at once without building the options again.
        if (sdkApp != null) return;
        FirebaseOptions options = new FirebaseOptions.Builder()
                .setApplicationId("YOUR_FIREBASE_APPLICATION_ID")
                .setApiKey("YOUR_FIREBASE_API_KEY")
                .setProjectId("YOUR_FIREBASE_PROJECT_ID")
                .setGcmSenderId("YOUR_GCM_SENDER_ID")
                .build();
        try {
            // The application context is used because the app ends up in a static field that
            // outlives any single screen.
            sdkApp = FirebaseApp.initializeApp(context.getApplicationContext(), options, "SDK_APP");
        } catch (Exception e) {
            // Already initialized under this name; reuse the existing instance
            sdkApp = FirebaseApp.getInstance("SDK_APP");
        }

    }

    public static FirebaseApp getFirebaseApp() {
        return sdkApp;
    }
}
