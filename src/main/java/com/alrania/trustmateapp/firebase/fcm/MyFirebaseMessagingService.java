/*
 * Handles incoming Firebase Cloud Messaging messages for the couple features. A data payload is
 * turned into JSON and dispatched on its title field. Each type updates the session preferences or
 * the couple location store and sends a local broadcast (TAG_LOCATION, or TAG_COUPLE with an ACT
 * extra) so that listening screens can refresh. A notification is then posted unless is_background
 * is true. A notification payload is shown as is, and both paths post under the same notification
 * id, so the later notification replaces the earlier one.
 */
package com.alrania.trustmateapp.firebase.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.alrania.trustmateapp.R;
import com.alrania.trustmateapp.couple.CoupleFragment;
import com.alrania.trustmateapp.activity.MainActivity;
import com.alrania.trustmateapp.data.SessionManager;
import com.alrania.trustmateapp.data.local.CoupleDataManager;
import com.alrania.trustmateapp.data.local.CoupleLocation;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Replaced with a new SessionManager on every handled data message.
     */
    SessionManager coupleDatabase;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Any failure while building the JSON is dropped silently; handleData also catches its own
        // errors.
        if (remoteMessage.getData().size() > 0) {
            try {
                JSONObject json = new JSONObject(remoteMessage.getData());
                handleData(json);
            } catch (Exception e) {
            }
        }

        if (remoteMessage.getNotification() != null) {
            showNotification(remoteMessage.getNotification().getBody());
        }
    }

    private void handleData(JSONObject json) {
        try {

            coupleDatabase = new SessionManager(getApplicationContext());
            String title = "";
            // data, is_background, flag and title must all be present; if one is missing, the
            // exception is caught and the message is dropped with no store change, broadcast or
            // notification. Values in the data map are strings, which getBoolean and getInt accept
            // in text form, such as "true" and "1".
            String data = json.getString("data");
            boolean isBackground = json.getBoolean("is_background");
            json.getInt("flag");
            String type = json.getString("title");

            CoupleFragment.newInstance();

            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
            CoupleDataManager cdm = new CoupleDataManager(getApplicationContext());

            // An unknown type matches no case, so title stays empty and a notification with empty
            // text is still posted unless is_background is true.
            switch (type)
            {
                case "updatecouple":
                    title = "Your have update location from your couple.";
                    // updatecouple needs data as the JSON text of an object with date, latitude,
                    // longitude, mateId and accurate.
                    JSONObject location = new JSONObject(data);
                    String _date    = location.getString("date");
                    double latitude   =  location.getDouble("latitude");
                    double longitude =   location.getDouble("longitude");
                    String mate_id = location.getString("mateId");
                    int accurate = location.getInt("accurate");

                    // The location is stored before the UPDATE broadcast, and the broadcast
                    // carries no location itself, so a receiver has to read it back from the
                    // store.
                    cdm.saveLocation(new CoupleLocation(mate_id,_date,latitude,longitude,accurate));
                    Intent locationIntent = new Intent("TAG_LOCATION");
                    locationIntent.putExtra("UPDATE", true);
                    localBroadcastManager.sendBroadcast(locationIntent);
                    break;

                case "addrequest":
                    title = "You have request from "+data+".";
                    // The requester's id, taken from data, stays in the session until a
                    // cancelrequest clears it.
                    coupleDatabase.setRequestFrom(data);
                    Intent intent2 = new Intent("TAG_COUPLE");
                    intent2.putExtra("ACT","ADD");
                    localBroadcastManager.sendBroadcast(intent2);
                    break;

                case "acceptrequest":
                    title = data+" has accept your request.";
                    Intent intent3 = new Intent("TAG_COUPLE");
                    intent3.putExtra("ACT","ACCEPT");
                    localBroadcastManager.sendBroadcast(intent3);
                    // Here data is the new couple's id, and the pending outgoing request is
                    // cleared because it has been answered.
                    coupleDatabase.setCoupleId(data);
                    coupleDatabase.clearRequestTo();
                    break;

                case "rejectrequest":
                    title = data+" has reject the request.";
                    Intent intent4 = new Intent("TAG_COUPLE");
                    intent4.putExtra("ACT","REJECT");
                    localBroadcastManager.sendBroadcast(intent4);
                    // Only the outgoing request is cleared; no couple id is set.
                    coupleDatabase.clearRequestTo();
                    break;

                case "cancelrequest":
                    title = data+" has cancel the request.";
                    Intent intent5 = new Intent("TAG_COUPLE");
                    intent5.putExtra("ACT","CANCEL");
                    localBroadcastManager.sendBroadcast(intent5);
                    coupleDatabase.clearRequestFrom();
                    break;

                case "breakcouple":
                    Intent intent6 = new Intent("TAG_COUPLE");
                    intent6.putExtra("ACT","BREAK");
                    localBroadcastManager.sendBroadcast(intent6);
                    title = "Your couple has ben break.";
                    coupleDatabase.clearCoupleId();
                    break;
                // Only sets the notification text; nothing is stored or broadcast.
                case "updatesmscouple":
                    title = "Your couple have a new sms.";
                    break;
            }

            cdm.close();
            // With is_background true, the state changes and broadcasts above still happen, just
            // without a notification.
            if(!isBackground)
                showNotification(title);

        } catch (JSONException ea) {
        } catch (Exception eb) {
        }
    }

    private void showNotification(String message){

        // Tapping the notification opens MainActivity, and CLEAR_TOP finishes any activities above
        // an existing instance of it.
        Intent i = new Intent(this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 is used for every notification, and FLAG_ONE_SHOT lets the pending intent
        // be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("TrustMate")
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 means each new notification replaces the one still showing instead of
        // stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
