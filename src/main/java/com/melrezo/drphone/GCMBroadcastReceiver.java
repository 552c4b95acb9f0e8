/*
 * Runs for every incoming push broadcast. It reads a saved preference and aborts the broadcast at
 * once when that value is empty. Otherwise it runs ForegroundCheckTask on the thread pool and
 * blocks on its result. For a background app it aborts the broadcast, raises the launcher badge by
 * one and stores the new count. It then posts a notification that opens the splash screen. All
 * failures are swallowed, including those from the preference read and the foreground check.
 */
package com.melrezo.drphone;

import android.app.ActivityManager;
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Handles pushes by posting its own notification and badge, but only when user data is saved and
 * the app is not in the foreground.
 */
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {
	
	@Override
	public void onReceive(Context ctx, Intent intent) {
		
	// The outer try covers the preference read and the empty-value branch; any exception there
	// ends handling silently.
	try {
		
	String userData = AppUtils.getInstance().getPreference(ctx, AppConstants.values[17]);
	
	if (!userData.isEmpty()) {
		
		try {
			
			ForegroundCheckTask foregroundCheckTask = new ForegroundCheckTask();
            // Blocks this receiver until the background check finishes, so the result is known
            // before deciding; the pool runs it without waiting behind other queued tasks.
            Boolean isForeground = foregroundCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ctx).get();

            // When the app is in the foreground nothing is done and the broadcast is not aborted,
            // so later receivers still get it.
            if (!isForeground) {
            	
            	// Aborting stops this ordered broadcast from reaching receivers after this one.
            	this.abortBroadcast();

        		// These extras are read directly from the intent and are null when absent.
        		String title = intent.getStringExtra("gcm.notification.title");
        		String message = intent.getStringExtra("gcm.notification.body");
        		String type = intent.getStringExtra("gcm.notification.type");
        		String r_id = intent.getStringExtra("gcm.notification.id");
        		
        		// The badge is one more than getNotificationCount returns: 3 gives 4, and "4" is
        		// then saved under "notification".
        		int BadgeCounter = AppUtils.getInstance().getNotificationCount(ctx) + 1;
        		
        		ShortcutBadger.applyCount(ctx, BadgeCounter);
        		
        		// A separate try means a failed save does not stop the notification from being
        		// posted.
        		try {
    				
        			AppUtils.getInstance().savePreference(ctx, "notification", String.valueOf(BadgeCounter));
    				
    			} catch (Exception e) {}	            		
        		
        		
		        Intent resultIntent = new Intent(ctx, MyActivitySplashScreen.class);
		        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		        // A time-based action keeps each PendingIntent distinct, so earlier notifications
		        // keep their own extras despite request code 0.
		        resultIntent.setAction(Long.toString(System.currentTimeMillis()));
			    
			    Bundle bundle = new Bundle();		        

		    	// Uses the same extra keys as FCMMessagingService.showNotification, so the splash
		    	// screen reads both paths the same way.
		    	bundle.putString(AppConstants.values[88], type);
		    	bundle.putString(AppConstants.values[26], r_id);
		    	
		        
			    resultIntent.putExtras(bundle);
		        
		        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0,
		        		resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		        
		        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		        
		        Bitmap largeIcon = BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.ic_launcher);

		    	// O and later require a channel; sound and importance come from it instead of the
		    	// builder.
		    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
		    		
	            	String channelId = "channel-01";
	    	        String channelDescription = "Channel Name";
	    	        
	    	        int importance = NotificationManager.IMPORTANCE_HIGH;
	    	        NotificationChannel mChannel = new NotificationChannel(channelId, channelDescription, importance);

	    	        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx)
	    	            .setSmallIcon(R.drawable.small_notification)
	    	            .setLargeIcon(largeIcon)
	    	            .setAutoCancel(true)	            
	    	            .setContentTitle(title)
	    	            .setContentText(message)
	    	            .setContentIntent(pendingIntent)
	    	            .setChannelId(channelId);

	    	        NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
	    	        mNotificationManager.createNotificationChannel(mChannel);

	    	        // The id comes from the counter shared with FCMMessagingService, so each
	    	        // notification gets a new one.
	    	        mNotificationManager.notify(++AppConstants.notificationCounter, mBuilder.build());	    	        
	            	
	            } else {
			        
			        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(ctx)		            
		            
		            .setSmallIcon(R.drawable.small_notification)		            
		            .setLargeIcon(largeIcon)		            
		            .setContentTitle(title)		            
		            .setContentText(message)		            
		            .setAutoCancel(true)		            
		            .setSound(defaultSoundUri)		            
		            .setContentIntent(pendingIntent)
		            .setPriority(Notification.PRIORITY_DEFAULT);
			        
			        NotificationManager notificationManager =
			            (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

			        notificationManager.notify(++AppConstants.notificationCounter, notificationBuilder.build());			            
			            
	            }
		    	
            }
			
		} catch (Exception e) {
			
		}		
		
	} else {
		
	    this.abortBroadcast();
	    
	}
	
	} catch (Exception e) {
	    	
	}    
	
	}

	/**
	 * Runs on a pool thread because onReceive waits for its result with get().
	 */
	private final class ForegroundCheckTask extends AsyncTask <Context, Void, Boolean> {
		protected Boolean doInBackground(Context... contexts) {
			
			// The application context is used so the task holds no reference to the receiver's
			// short-lived context.
			Context context = contexts[0].getApplicationContext();			
			
		    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		    List<ActivityManager.RunningAppProcessInfo> proccesses = am.getRunningAppProcesses();
		    
		    boolean foreground = false;
		    
		    // A null process list counts as background.
		    if(proccesses != null)
		    {
		        final String packageName = context.getPackageName();

		        for (ActivityManager.RunningAppProcessInfo appProcess : proccesses) {
		            // Only a process named exactly after the package matches, so secondary
		            // processes named with a suffix do not count.
		            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
		                foreground = true;
		            }
		        }
		    }
			return foreground;
		}
	}	
}
