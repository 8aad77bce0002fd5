/*
 * Turns incoming push intents into a payment tune and a system notification. handleIntent creates
 * the executor and main-thread handler, logs the extras, parses the "payload" extra as JSON into
 * PushNotificationResponseModel and converts its data into PushDataModel. It then queues the tune,
 * which is posted back to the main thread, and calls sendNotification, whose notification opens
 * UpiEnterAmountScreen for the status values true, failure and incomplete. The MediaPlayer is
 * touched only inside tasks posted to mainHandler, which handleIntent creates; gson comes from
 * onCreate.
 */
package com.selbetix.fingpayupicashwithdrawal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.selbetix.fingpayupicashwithdrawal.models.PushDataModel;
import com.selbetix.fingpayupicashwithdrawal.models.PushNotificationResponseModel;
import com.selbetix.fingpayupicashwithdrawal.utils.Utils;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Current player; it is released and replaced for each tune and released on destroy, always
     * from tasks on the main thread.
     */
    private MediaPlayer mediaPlayer;
    /**
     * A fresh single-thread executor is made on each handleIntent call and shut down right after
     * its one task is queued.
     */
    private ExecutorService executorService;
    private Handler mainHandler;
    private Gson gson;

    @Override
    public void onCreate() {
        super.onCreate();
        // handleIntent parses with this instance, and the service lifecycle runs onCreate before
        // any intent is handled.
        gson = new Gson();
        Utils.logD("trying to initialize TTS");

    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Utils.logD("onNewToken method called");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Utils.logD("msg received");

    }

    private void playTransactionSequence(String pushMsg) {
        // All player access runs in tasks on the main looper, so one intent's release and the next
        // intent's create run one after the other.
        mainHandler.post(() -> {
            Utils.logD("mediaplayer");
            // Releasing the previous player first stops a tune still playing when a new one starts
            // and frees its resources.
            if (mediaPlayer != null)
                mediaPlayer.release();
            // MediaPlayer.create returns null when the raw resource cannot be prepared, in which
            // case nothing plays.
            mediaPlayer = MediaPlayer.create(this, R.raw.paytm_payment_tune);
            if (mediaPlayer != null) {
                mediaPlayer.setOnCompletionListener(mp -> {
                    Utils.logD("mp completed.");
                });

                mediaPlayer.start();
            }
        });
    }


    private void cleanupResources() {
        // Posted rather than run directly, so the release happens on the same thread that creates
        // and starts the player.
        mainHandler.post(() -> {

            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        });
    }

    @Override
    public void handleIntent(Intent intent) {
        // Both are created per intent, so the mainHandler used by playTransactionSequence exists
        // only after the first call here.
        executorService = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
        Utils.logD("Handle Intent");
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                Utils.logD("Key: " + key + " Value: " + value);
            }
        }

        Utils.logD("" + bundle);
        HashMap<String, Object> extrasMap = new HashMap<>();

        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                extrasMap.put(key, value);
            }
        }
        Utils.logD("the map is " + extrasMap);
        // A missing payload passes a null string to fromJson, which returns null and leads to the
        // else branch; a payload value that is not a String throws ClassCastException at the cast.
        PushNotificationResponseModel model = gson.fromJson((String) extrasMap.get("payload"), PushNotificationResponseModel.class);
        Utils.logD("model is " + gson.toJson(model));

        if (model != null && model.getData() != null) {
            // Serializing data back to JSON and parsing it again maps its fields onto
            // PushDataModel by name, whatever type getData returns.
            PushDataModel pushDataModel = gson.fromJson(gson.toJson(model.getData()), PushDataModel.class);
            Utils.logD("PushDataModel " + pushDataModel);
            String isSuccessTxn = pushDataModel.getTxnStatus();
            Utils.logD("message receivedd ");
            // The executor task only posts to mainHandler, so the tune starts on the main thread,
            // possibly after the notification below is posted.
            executorService.execute(() -> playTransactionSequence(pushDataModel.getTextToSpeech()));
            // The queued task still runs; the thread ends after it.
            executorService.shutdown();
            String pushMsg = pushDataModel.getTextToSpeech();
            sendNotification(pushMsg, isSuccessTxn, pushDataModel.getTextToSpeech());

        } else {
            Utils.logD("model is null into else loop");

        }
    }


    /**
     * Builds and posts a notification for the given status, with message as both the text and the
     * extra passed on to the screen it opens.
     */
    private void sendNotification(String message, String isSuccessTxn, String pushNotificationVoiceID) {
        Utils.logD("sendNotification method called");
        Utils.logD("messageBody " + message);
        Utils.logD("isSuccessTxn " + isSuccessTxn);

        Intent intent = null;
        // Comparisons ignore case, so "TRUE" or "Failure" match; any other status leaves intent
        // null and no notification is posted.
        if (isSuccessTxn.equalsIgnoreCase("true")) {
            intent = new Intent(this, UpiEnterAmountScreen.class);
        } else if (isSuccessTxn.equalsIgnoreCase("failure")) {
            intent = new Intent(this, UpiEnterAmountScreen.class);

        } else if (isSuccessTxn.equalsIgnoreCase("incomplete")) {
            intent = new Intent(this, UpiEnterAmountScreen.class);
        }
        if (intent != null) {
            // CLEAR_TOP finishes any activities above an existing UpiEnterAmountScreen in the task
            // when the notification is opened.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("PUSH_NOTIFICATION", message);
            intent.putExtra("IS_SUCCESS_TXN", isSuccessTxn);

        }
        Utils.logD("else block");
        Utils.logD("intent " + intent);
        if (intent != null) {
            // With request code 0 and FLAG_UPDATE_CURRENT, each new pending intent matches the
            // earlier ones, so every posted notification opens the screen with the latest message
            // and status extras; FLAG_IMMUTABLE is required for pending intents on newer Android
            // releases.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            String channelId = getString(R.string.eldevex_cash_withdrawal_default_notification_channel_id);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId).setSmallIcon(R.drawable.eldevex_logo).setContentTitle(getString(R.string.eldevex_cash_withdrawal_app_name)).setContentText(message).setAutoCancel(true).setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setSound(defaultSoundUri).setContentIntent(pendingIntent).setDefaults(Notification.DEFAULT_LIGHTS);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Creating the channel on every notification is harmless, because re-creating an
            // existing id does not change its importance.
            NotificationChannel channel = new NotificationChannel(channelId, "Channel human readable title", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
            Utils.logD("notification channel");
            // The cast keeps the low 32 bits, e.g. 1700000000000 becomes -807049216. Each
            // notification gets a new id so earlier ones stay, unless two arrive in the same
            // millisecond.
            int requestID = (int) System.currentTimeMillis();
            Utils.logD("notificationManager about to call");
            notificationManager.notify(requestID, notificationBuilder.build());
        }
    }

    @Override
    public void onDestroy() {
        // The player release is posted to the main thread, and the executor is shut down before
        // the superclass teardown.
        cleanupResources();
        if (executorService != null) {
            executorService.shutdown();
        }
        super.onDestroy();
    }
}
