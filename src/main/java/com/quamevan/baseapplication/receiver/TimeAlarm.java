package com.quamevan.baseapplication.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.widget.Toast;

import com.quamevan.baseapplication.R;
import com.quamevan.baseapplication.model.Programming;
import com.quamevan.baseapplication.util.ConfigManager;
import com.quamevan.baseapplication.widget.PlayerApp;

import java.util.List;

/**
 * Schedules nothing itself. On each alarm it either starts live playback, when this app's task is
 * on top, or posts a notification that opens the configured station's activity.
 */
public class TimeAlarm extends BroadcastReceiver  {
		
	NotificationManager nm;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Alarms without extras are ignored, because the Programming payload travels in the
		// extras.
		if( intent != null && intent.getExtras() != null) {
			
			ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			// Only the first entry is used; it is the most recently active task. The list is empty
			// when the app has no task left, since from Android 5 on it holds only the app's own.
			List< ActivityManager.RunningTaskInfo > tasks = am.getRunningTasks( Integer.MAX_VALUE );
			
			// App in the foreground: start playback directly instead of notifying
			if(!tasks.isEmpty() && tasks.get(0).topActivity.getPackageName().equalsIgnoreCase(context.getPackageName())) {
				Bundle b = intent.getExtras();
				Programming p = (Programming) b.getSerializable("PROGRAMMING");
				
				String mensagem = "";
				if(p != null && p.getTitle() != null) {
					mensagem = p.getTitle();
				}
				int duration = Toast.LENGTH_LONG;
				CharSequence text = "No ar agora: " + mensagem;
				Toast toast = Toast.makeText(context, text, duration);
				toast.show();
				
				// Playback starts after the toast is shown, with no notification posted.
				PlayerApp.getInstance().startLivePlayback();
	
			} else {
				// Access the AudioManager
			    AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_RING);
				audio.setStreamVolume(AudioManager.STREAM_RING, maxVolume, AudioManager.FLAG_ALLOW_RINGER_MODES | AudioManager.FLAG_PLAY_SOUND);
				
				// Title falls back to the literal "TITLE" when the payload or its title is
				// missing. Without a payload an empty one stands in: no station, id 0.
				Bundle b = intent.getExtras();
				Programming p = (Programming) b.getSerializable("PROGRAMMING");
				Log.v("TimeAlarm", "Programming NOT NULL...");
		
				String titulo = "TITLE";
				if( p != null && p.getTitle() != null) {
					titulo = p.getTitle();
				}
				if (p == null) {
					p = new Programming();
				}
				Log.v("TimeAlarm", "Salvo emissora: " + p.getEmissora());
				String texto  = "No ar agora: " + titulo;
				
				nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				
				String emissora = "Itapema";
				Intent intentAlarm = null;
				ConfigManager cm = new ConfigManager(context);
				// The stored radio id selects the notification title and the launcher activity. An
				// id outside these cases keeps the "Itapema" title and opens the app's launcher
				// activity, as does a station activity missing from this app.
				switch(cm.getRadio()) {
				case 109:
					emissora = "Atlântida";
					try {
						// The activity class is resolved by name at runtime, so it only has to
						// exist in the installed app. A lookup failure is only printed.
						intentAlarm = new Intent(context, Class.forName("com.quamevan.atlantida.Atlantida"));
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				break;
				case 108:
					emissora = "Ga\u00facha";
					try {
						intentAlarm = new Intent(context, Class.forName("com.quamevan.gaucha.Gaucha"));
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				break;
				case 111:
					emissora = "CBN Diário";
					try {
						intentAlarm = new Intent(context, Class.forName("com.quamevan.cbn.CBN"));
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				break;
				case 112:
					emissora = "Cidade";
					try {
						intentAlarm = new Intent(context, Class.forName("com.quamevan.cidade.Cidade"));
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				break;
				case 110:
					emissora = "Itapema";
					try {
						intentAlarm = new Intent(context, Class.forName("com.quamevan.itapema.Itapema"));
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				break;
				case 113:
					emissora = "Farroupilha";
					try {
						intentAlarm = new Intent(context, Class.forName("com.quamevan.farroupilha.Farroupilha"));
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				break;
				}
				if (intentAlarm == null) {
					intentAlarm = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
				}
				// These extras tell the opened activity to start live playback for this station
				// and which notification it came from.
				intentAlarm.putExtra("PLAY_LIVE", true);
				intentAlarm.putExtra("EMISSORA", p.getEmissora());
				intentAlarm.putExtra("NM_ID", p.getId());
				
				
				// The stack builder object will contain an artificial back stack for the
				// started Activity.
				TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
				stackBuilder.addNextIntent(intentAlarm);
				// The programme id is the request code, so each programme gets its own
				// PendingIntent. FLAG_UPDATE_CURRENT refreshes the extras of an existing one with
				// the same id.
				PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(p.getId(), PendingIntent.FLAG_UPDATE_CURRENT);
				Notification n = new NotificationCompat.Builder(context)
		        .setContentTitle(emissora)
		        .setContentText(texto)
		        .setSmallIcon(R.drawable.ic_launcher)
		        .setContentIntent(resultPendingIntent)
		        .build();
				// The same id is used again here, so a later alarm for the same programme replaces
				// its notification instead of stacking.
				nm.notify(p.getId(), n);
		
			}
		}
	}
}
