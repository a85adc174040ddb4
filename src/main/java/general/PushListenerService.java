/*
 * Receives GCM push messages carrying a device uid and alert text, and posts a system notification
 * unless the device's stored setting in the "Interval" shared preferences equals
 * EditDeviceActivity.INTERVAL_OFF. onMessageReceived reads the bundle and does this check, then
 * passes uid and alert to showNotification. showNotification builds a notification that opens
 * MultiViewActivity, attaching the uid only when the app is judged to be in the background.
 */
package general;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.tutk.Cams.Vtech.R;
import com.tutk.P2PCam264.vtech.EditDeviceActivity;
import com.tutk.P2PCam264.vtech.MultiViewActivity;
import com.tutk.general.MyApplication;

public class PushListenerService extends GcmListenerService
{
    private static final String TAG = PushListenerService.class.getSimpleName();

    public PushListenerService()
    {
    }

    @Override
    public void onMessageReceived(String from, Bundle bundle)
    {
        Log.d(TAG, "onMessageReceived");

        if (bundle != null)
        {
            String dev_uid = bundle.getString("uid");
            String alert = bundle.getString("alert");
            // The event time defaults to 0 when absent and is only logged here.
            int event_time = bundle.getInt("event_time", 0);
            Log.i(TAG, "onMessageReceived dev_uid:" + dev_uid + ", dev_alert:" + alert + ", event_time:" + event_time);
            SharedPreferences prefs = getSharedPreferences("Interval", Context.MODE_PRIVATE);
            // A uid with no stored setting yields -1, so the notification is shown unless
            // INTERVAL_OFF is itself -1.
            int position = prefs.getInt(dev_uid, -1);
            // The device's stored interval setting INTERVAL_OFF suppresses the notification
            if (position != EditDeviceActivity.INTERVAL_OFF)
            {
                showNotification(dev_uid, alert);
            }
        }
    }

    private void showNotification(String dev_uid, String alert)
    {
        Log.i(TAG, "showNotification");
        try
        {
            NotificationManager notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Bundle extras = new Bundle();

            // In the foreground the extras stay empty, so MultiViewActivity gets no dev_uid from
            // this tap.
            if (MyApplication.isBackground(this))
            {
                Log.e("FCM", "PushListenerService--showNotification:" + dev_uid);
                extras.putString("dev_uid", dev_uid);
            }

            Intent intent = new Intent(this, MultiViewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtras(extras);
            // With request code 0 and FLAG_UPDATE_CURRENT the same PendingIntent is reused, and
            // its extras are replaced by the latest message's.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(alert);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setContentIntent(pendingIntent).setLargeIcon(BitmapFactory.decodeResource(getResources(),R.drawable.ic_push))
                    .setTicker(alert).setAutoCancel(true)
                    .setContentTitle(getText(R.string.ntfIncomingEvent).toString()).setContentText(alert)
                    .setStyle(bigTextStyle);

            // SDK above M (24 and up) and exactly 23 get their own small icons with the accent
            // color; 22 and below get a plain icon with no color.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
                builder.setSmallIcon(R.drawable.ic_push_s_7).setColor(Color.parseColor("#004282"));
            else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
                builder.setSmallIcon(R.drawable.ic_push_s_6).setColor(Color.parseColor("#004282"));
            else
                builder.setSmallIcon(R.drawable.ic_push_s);

            Notification notification = builder.build();

            // Set after build so the notification uses the default sound, vibration and lights.
            notification.defaults = Notification.DEFAULT_ALL;

            // Every notification posts under ID 1, so a new event replaces the previous one
            // instead of stacking.
            int notifyID = 1;
            notifyManager.notify(notifyID, notification);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
