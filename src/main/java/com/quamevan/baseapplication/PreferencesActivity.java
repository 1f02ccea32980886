/*
 * Preference screen for the app, opened with an optional "radio" extra that picks the preference
 * layout and the analytics view name. On creation it shows the app's received network bytes as the
 * summary of the traffic preference. While resumed it listens for preference changes; when the
 * local-station preference changes it stores the choice under SELECTED_LOCAL_KEY, restarts live
 * playback if it is playing, posts a job that cancels every stored programming alarm and deletes
 * its row, and closes the screen.
 */
package com.quamevan.baseapplication;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;

import com.quamevan.baseapplication.db.ProgrammingDatabase;
import com.quamevan.baseapplication.model.Programming;
import com.quamevan.baseapplication.receiver.TimeAlarm;
import com.quamevan.baseapplication.util.AnalyticsTracker;
import com.quamevan.baseapplication.util.ConfigManager;
import com.quamevan.baseapplication.util.HttpManager;
import com.quamevan.baseapplication.widget.PlayerApp;
import com.comscore.analytics.comScore;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class PreferencesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	public static final String TAG = "PreferencesActivity";
	public static final String PREFERENCE_LOCAL = "preference_local";
	public static final String PREFERENCE_AUTOMATIC_PLAY = "preference_automatic_play";
	public static final String PREFERENCE_TRAFFIC = "preference_traffic";
	public static final String PREFERENCE_SHOW_THUMB = "preference_show_thumb";
	
	public static final String SELECTED_LOCAL_KEY = "selected_local";
	
	private Context context;
	
	private Preference local;
	
	private Preference traffic;
	
	private Preference thumb;
	
	private int radio = -1;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		
		Intent intent = getIntent();
		// Without the extra, radio stays -1 and the default layout is used; 110 selects the other
		// layout.
		if(intent != null && intent.hasExtra("radio")){
			radio = intent.getIntExtra("radio", -1);
		}
		
		if(radio == 110){
			addPreferencesFromResource(R.layout.preferences_itapema);
		}else{
			addPreferencesFromResource(R.layout.preferences);
		}
			
		initWidgets();
		
		// Stays 0 if the package lookup throws.
		int applicationUID = 0;
		try {
			PackageInfo pkgInfo = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
			ApplicationInfo appInfo = pkgInfo.applicationInfo;
			applicationUID = appInfo.uid;			
		} catch (PackageManager.NameNotFoundException e) {
		     
		}
		
		
		String version = Build.VERSION.RELEASE;
		// Android 2.1 releases (e.g. "2.1-update1") remove the traffic category.
		if(version != null && version.startsWith("2.1")){
			PreferenceGroup prefGroup = (PreferenceGroup)findPreference("pref_category_traffic");
			getPreferenceScreen().removePreference(prefGroup);
		}else{
			try{
				traffic.setSummary(getTraffic(applicationUID));
			}catch(Exception e){
				
			}
		}
			
	}
	
	@SuppressLint("NewApi")
	public String getTraffic(int UID) {
		long traffic = 0;
	
		// TrafficStats.getUidRxBytes exists from API 8; on older versions traffic stays 0 and the
		// summary is empty.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
			traffic = TrafficStats.getUidRxBytes(UID); // on Wi-Fi or Cellular
		} 
	
		// Also rejects the negative value TrafficStats returns when statistics are unsupported.
		if(traffic > 0){
			return formatSize(traffic);
		}
		
		return "";
	}
	
	private String formatSize(long size) {
        long BASE = 1024;
        long KB = BASE;
        long MB = KB * BASE;
        long GB = MB * BASE;
        
         // Pega somente 2 casas decimais
        DecimalFormat df = new DecimalFormat("#.##");
    
        if (size >= GB) {
            return df.format((double) size / GB) + " GB";
        } else if (size >= MB) {
            return df.format((double) size / MB) + " MB";
        } else if (size >= KB) {
            return df.format((double) size / KB) + " KB";
        } else {
            // Below 1024 bytes the raw count is printed, for example 512 gives "512 bytes".
            return (int)size + " bytes";
        }
    }
	
	private void initWidgets(){
		traffic = findPreference(PREFERENCE_TRAFFIC);
		
		if(radio != 109){
		} 
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and removed in onPause, so changes are handled only while the screen is
		// in the foreground.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		comScore.onEnterForeground();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		comScore.onExitForeground();
	}
	
	@Override
	public void onStart() {

		super.onStart();
		AnalyticsTracker.start(this);
		
		// For radio 109 the tracked view name includes the local name from ConfigManager.
		if(radio == 109){
			ConfigManager configManager = new ConfigManager(this);
			String emissora = configManager.getLocalName();
			AnalyticsTracker.sendView(getString(R.string.tracker_preference, emissora));
		}else{
			AnalyticsTracker.sendView(getString(R.string.tracker_preference));
		}
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		AnalyticsTracker.stop(this);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals(PREFERENCE_LOCAL)) {
			// The new value is copied into the default preferences under SELECTED_LOCAL_KEY; apply
			// writes it asynchronously.
			String emissoraPadrao = sharedPreferences.getString(key, null);
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(SELECTED_LOCAL_KEY, emissoraPadrao);
			editor.apply();

			// Se estiver com player ao vivo ativo, faz a troca de emissora
			if (PlayerApp.getInstance().isPlayingLive() && HttpManager.isConnected(this)) {
				PlayerApp.getInstance().stopLivePlayback();
				PlayerApp.getInstance().startLivePlayback();
			}
			// The reset is posted to the Handler, so it runs after this callback returns, even
			// though finish is called next.
			resetProgramming();
			finish();
			
		}
	}
	
	private void resetProgramming(){
    	new Handler().post(resetProgramming);
    }
	
	
	/**
	 * Marks programming as needing a first access again, then clears all stored programmings and
	 * their alarms.
	 */
	private Runnable resetProgramming = new Runnable(){
		@Override
		public void run() {
			new ConfigManager(context).setBooleanConfigValueForKey("firstAcessProgramming", true);
			
			ProgrammingDatabase programmingDatabase = new ProgrammingDatabase(context);
			ArrayList<Programming> programmingsLocal = programmingDatabase.selectAll();
			for (Programming programmingLocal : programmingsLocal) {
				AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
				Intent intent = new Intent(context, TimeAlarm.class);
				// Built with the same request code (the programming id) and an equal TimeAlarm
				// intent, this PendingIntent matches one already scheduled, so cancel removes that
				// alarm.
				PendingIntent pi = PendingIntent.getBroadcast(context, programmingLocal.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
				if(pi != null){
					am.cancel(pi);
				}
				// The row is deleted after its alarm is cancelled, one programming at a time.
				programmingDatabase.delete(programmingLocal);
			}
			
		}
	};
}
