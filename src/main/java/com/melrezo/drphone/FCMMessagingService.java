/*
 * Turns each incoming push message into either a system notification or an overlay view built on
 * the main thread. onMessageReceived reads the text from the parsed notification part and the data
 * map. showNotification builds a tap intent that opens the splash screen with the message type and
 * id as extras. It then posts the notification with a fresh id from the counter shared with
 * GCMBroadcastReceiver. Any exception while handling a message is swallowed, so a malformed
 * message shows nothing.
 */
package com.melrezo.drphone;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FCMMessagingService extends FirebaseMessagingService {

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
    	
	    try {
	    	
	        // Build the notification part from the raw bundle when it is not parsed yet
	        if (remoteMessage.b == null && com.google.firebase.messaging.c.a(remoteMessage.a_4)) {
	            remoteMessage.b = new RemoteMessage.Notification(remoteMessage.a_4, (byte) 0);
	        }
	    	
	        // title is null when the message has no notification part. The other three come from
	        // the data map and are null when their key is absent. Note that the data key "title"
	        // becomes the subject.
	        String title = remoteMessage.b != null ? remoteMessage.b.a : null;
	        String subject = remoteMessage.getData().get("title");
	        String message = remoteMessage.getData().get("type");
	        String r_id = remoteMessage.getData().get("id");
	        
	        // From O on, a notification is always posted. Below O, the overlay view replaces the
	        // notification only when the app may draw overlays.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	        	
	            showNotification(subject, title, message, r_id);	            
	            
	        } else {
	        	
                if (!Settings.canDrawOverlays(this)) {
                	
                	showNotification(subject, title, message, r_id);
                	
                } else {
                	
            		AppUtils appUtils = AppUtils.getInstance();
            		Context context = getApplicationContext();
            		
            		// The creator is posted to the main looper, because views must be created on
            		// the UI thread.
            		new Handler(context.getMainLooper()).post(appUtils.new AsyncViewCreator(context, subject, title, message, r_id));
                }	        	
	            
	        }
	        
	    } catch (Exception e) {
	    	
	    }	    
	    
    }
    
    private void showNotification(String subject, String title, String message, String r_id) {
    	
    	Intent intent = new Intent(this, MyActivitySplashScreen.class);
    	
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// A time-based action makes each intent distinct, so the same request code 0 with
		// FLAG_UPDATE_CURRENT does not overwrite the extras of earlier notifications.
		intent.setAction(Long.toString(System.currentTimeMillis()));
	    
	    Bundle bundle = new Bundle();

    	// The data "type" value travels under the same extra key that GCMBroadcastReceiver uses
    	// for its type, so the splash screen reads both paths alike.
    	bundle.putString(AppConstants.values[88], message);
    	bundle.putString(AppConstants.values[26], r_id);
    	
	    
	    intent.putExtras(bundle);
	    
	    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
	        PendingIntent.FLAG_UPDATE_CURRENT);
	    
	    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

	    Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
	    
	    // The channel is re-created on every O+ notification; creating a channel with an existing
	    // id does not add a duplicate.
	    String channelId = "channel-01";
	    String channelDescription = "Channel Name";
	    
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	        
	        int importance = NotificationManager.IMPORTANCE_HIGH;
	        NotificationChannel mChannel = new NotificationChannel(channelId, channelDescription, importance);

	        // On O+ the sound and importance come from the channel, which is why the builder sets
	        // neither here.
	        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
	            .setSmallIcon(R.drawable.small_notification)
	            .setLargeIcon(largeIcon)
	            .setAutoCancel(true)	            
	            .setContentTitle(subject)
	            .setContentText(title)
	            .setContentIntent(pendingIntent)
	            .setChannelId(channelId);

	        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	        mNotificationManager.createNotificationChannel(mChannel);

	        // Pre-incrementing the shared counter gives each notification a new id so they stack
	        // instead of replacing each other: a counter at 4 posts id 5.
	        mNotificationManager.notify(++AppConstants.notificationCounter, mBuilder.build());
	        
	    } else {
	    	
		    // Below O there is no channel, so the default sound and the priority are set on the
		    // builder itself.
		    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this /* Context */)
		        
	        .setSmallIcon(R.drawable.small_notification)		            
	        .setLargeIcon(largeIcon)		            
	        .setContentTitle(subject)		            
	        .setContentText(title)		            
	        .setAutoCancel(true)		            
	        .setSound(defaultSoundUri)		            
	        .setContentIntent(pendingIntent)
	        .setPriority(Notification.PRIORITY_DEFAULT);
		
	        
	    	NotificationManager notificationManager =
	        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	    	
	    	notificationManager.notify(++AppConstants.notificationCounter, notificationBuilder.build());	    	
	    	
	    }
    }    
}
