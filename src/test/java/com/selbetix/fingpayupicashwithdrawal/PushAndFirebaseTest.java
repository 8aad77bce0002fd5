/*
 * Pushes intents straight into MyFirebaseMessagingService.handleIntent and then reads the
 * notifications held by NotificationManager. A payload with txnStatus true must post exactly one
 * notification, whose tap intent opens UpiEnterAmountScreen, and must start a media player. An
 * unknown status, or an intent with no payload, must post nothing. The last test checks that
 * SDKFirebaseInitializer creates one FirebaseApp named SDK_APP and returns that same instance on a
 * second init.
 */
package com.selbetix.fingpayupicashwithdrawal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A push as Firebase delivers it, and the SDK's own FirebaseApp. */
@RunWith(RobolectricTestRunner.class)
public class PushAndFirebaseTest {

    /**
     * Builds a fresh service on each call, but reads the application's NotificationManager, which
     * stays the same across calls within one test.
     */
    private static List<Notification> deliver(Intent message) throws InterruptedException {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.handleIntent(message);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    /**
     * Only txnStatus varies between pushes. The JSON sits in the payload extra with type 1, amount
     * 100.0, and the spoken text that becomes the notification body.
     */
    private static Intent push(String txnStatus) {
        return new Intent().putExtra("payload", "{\"type\":1,\"pushMessage\":\"Payment\",\"data\":{\"txnStatus\":\"" + txnStatus
                + "\",\"amount\":100.0,\"textToSpeech\":\"Received rupees 100\",\"eldevexTxnId\":\"FP1\"}}");
    }

    @Test
    public void successfulPushPostsANotificationThatOpensTheAmountScreenAndPlaysTheTune() throws Exception {
        // Every media source reports a 600 ms duration with no preparation delay, so the shadow
        // player can play. The create listener collects each player the SDK makes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        List<Notification> posted = deliver(push("true"));
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("Received rupees 100", shadowOf(n).getContentText().toString());
        assertEquals("upi_cash_withdrawal", n.getChannelId());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(UpiEnterAmountScreen.class.getName(), tap.getComponent().getClassName());
        assertEquals("Received rupees 100", tap.getStringExtra("PUSH_NOTIFICATION"));
        assertEquals("true", tap.getStringExtra("IS_SUCCESS_TXN"));

        // The player appears asynchronously, so this polls up to 100 times, 20 ms apart, idling
        // the main looper on each pass: about 2 seconds at most.
        for (int i = 0; i < 100 && players.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
    }

    @Test
    public void unknownStatusOrNoPayloadPostsNothing() throws Exception {
        assertTrue(deliver(push("settled")).isEmpty());
        assertTrue(deliver(new Intent().putExtra("from", "sender")).isEmpty());
    }

    @Test
    public void sdkFirebaseAppIsCreatedOnceUnderItsOwnName() {
        SDKFirebaseInitializer.init(RuntimeEnvironment.getApplication());
        FirebaseApp app = SDKFirebaseInitializer.getFirebaseApp();
        assertEquals("SDK_APP", app.getName());
        SDKFirebaseInitializer.init(RuntimeEnvironment.getApplication());
        assertSame(app, SDKFirebaseInitializer.getFirebaseApp());
        assertSame(app, FirebaseApp.getInstance("SDK_APP"));
    }
}
