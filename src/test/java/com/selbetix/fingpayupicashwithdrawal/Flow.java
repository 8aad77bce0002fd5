package com.selbetix.fingpayupicashwithdrawal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import upiserver.UpiServer;

/** Test helpers: the server stand-in, a device with permissions and a fix, and screen results. */
final class Flow {
    static UpiServer server;

    /** Starts the stand-in once and points the app's base URL at it. */
    static UpiServer server() throws Exception {
        if (server == null) {
            server = new UpiServer(0, Paths.get("stubs/upi-server"));
            System.setProperty("eldevex.base.url", server.baseUrl());
        }
        return server;
    }

    /** Grants the SDK's permissions and gives the device GPS and a location fix. */
    static void device() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(17.4442015);
        fix.setLongitude(78.4808421);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Runs the main looper until the condition holds (background requests finish on their own threads). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Waits until the activity starts another one, and opens it. */
    static <T extends Activity> T next(Activity from, Class<T> screen) throws InterruptedException {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(from).peekNextStartedActivity()) != null);
        shadowOf(from).getNextStartedActivity();
        assertTrue(started[0].getComponent().getClassName(), started[0].getComponent().getClassName().equals(screen.getName()));
        return Robolectric.buildActivity(screen, started[0]).setup().get();
    }

    /** Hands each finished screen's result to the screen that started it, down to the first. */
    static void returnResults(Activity... screens) {
        for (int i = 0; i + 1 < screens.length; i++) {
            Activity child = screens[i];
            assertTrue(child.getClass().getSimpleName() + " still open", child.isFinishing());
            shadowOf(screens[i + 1]).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        }
    }
}
