/*
 * Runs each incoming GCM intent on the IntentService worker thread and reads the msg, udx and type
 * extras. For ordinary data messages it posts a notification whose tap opens IntroActivity
 * carrying udx and type. The wake lock taken by GcmBroadcastReceiver is released at the end of
 * onHandleIntent whatever the message type, so the device can sleep again.
 */
package gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.telribex.together.IntroActivity;

public class GcmIntentService extends IntentService {
    public static final int NOTIFICATION_ID = 1;

    public GcmIntentService() {
        // IntentService uses this string only to name its worker thread.
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);
        String msg = extras.getString("msg");
        String udx = extras.getString("udx");
        String type = extras.getString("type");

        // Empty bundles and message types other than MESSAGE_TYPE_MESSAGE, such as send errors or
        // deleted-message notices, post nothing, and the extras read above then go unused.
        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                sendNotification(msg, udx, type);
            }
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(String msg, String udx, String type) {
        NotificationManager mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(this, IntroActivity.class);
        // This sets the same component the constructor already set, naming it by package and class
        // strings.
        notificationIntent.setClassName("com.telribex.together", "com.telribex.together.IntroActivity");
        notificationIntent.putExtra("udx", udx);
        notificationIntent.putExtra("type", type);

        Log.d("WEBTOON", "GCM Recive -> UDX : "+udx+ " TYPE : "+ type + " MSG : " + msg );

        // The cast keeps the low 32 bits of the time, so pushes arriving in different milliseconds
        // get separate notifications, each with its own request code and so its own udx and type.
        int notificationId = (int) System.currentTimeMillis();
        PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // BigTextStyle shows the whole msg when the notification is expanded, and setAutoCancel
        // removes the notification once it is tapped.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(com.telribex.together.R.drawable.icon)
                        .setContentTitle(getString(cn.pedant.SweetAlert.R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                        .bigText(msg)
                        )
                        .setContentText(msg)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true);
        mBuilder.setContentIntent(contentIntent);

        AudioManager audio = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // The ringer mode at arrival picks the alert. Normal mode plays the default sound. Vibrate
        // mode uses the pattern {1000, 1000}, which waits one second and then vibrates for one
        // second. Silent mode adds neither.
        switch (audio.getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL: // 일반모드
                mBuilder.setDefaults(Notification.DEFAULT_SOUND);
                break;
            case AudioManager.RINGER_MODE_VIBRATE: // 매너모드(진동)
                mBuilder.setVibrate(new long[]{1000, 1000});
                break;
            case AudioManager.RINGER_MODE_SILENT: // 매너모드(무음)
                // 무음 모드에서는 아무것도 하지 않음
                break;
        }

        mNotificationManager.notify(notificationId, mBuilder.build());
    }
}
