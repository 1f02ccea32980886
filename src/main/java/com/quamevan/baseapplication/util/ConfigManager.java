/*
 * Reads and writes app settings in the default SharedPreferences. Values for each location are
 * stored under the location name with the setting key appended. Config comes from two sources: a
 * bundled XML resource, read only until CONFIG_LOADED_KEY is true, and a remote XML fetched on an
 * AsyncTask that callers wait for. Both sources flatten their regions into the same prefixed keys.
 * When the context is null, most methods fall back to their default.
 */
package com.quamevan.baseapplication.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.quamevan.baseapplication.R;
import com.quamevan.baseapplication.model.AppConfig;
import com.quamevan.baseapplication.model.Emissora;
import com.quamevan.baseapplication.xml.ConfigXmlParser;

import java.util.Map;
import java.util.concurrent.ExecutionException;

public class ConfigManager {
   private static final String LOG_TAG = "ConfigManager";
   /**
    * Holds an int, which getRadio returns as -1 when unset. TimeAlarm switches on this value to
    * pick the station title and activity.
    */
   public static final String RADIO_KEY="radio";
   /**
    * setLocalName writes this key. getConfigValueForKey prefixes every lookup with its value.
    */
   public static final String DEFAULT_LOCAL_KEY="preference_local";	
   /**
    * setLocalName and setEmissora both write this key. getEmissora prefers it and uses
    * DEFAULT_LOCAL_KEY only when it is absent.
    */
   public static final String SELECTED_LOCAL_KEY="selected_local";	
   /**
    * Stored once for the whole app, without a location prefix.
    */
   public static final String LOCAL_ID_KEY="emissora_id";
   /**
    * Used as a suffix after a location name, never on its own.
    */
   public static final String STREAM_URL_KEY="url_stream_hls";
   public static final String NO_AR_URL_KEY="url_noar";
   public static final String AUTOMATIC_PLAY_KEY = "preference_automatic_play";
   public static final String URL_REGIONS_KEY = "url_regions_key";
   public static final String URL_REGIONS_JAWS_KEY = "url_regions_jaws_key";
   public static final String CONFIG_LOADED_KEY = "config_loaded";
   public static final String UPDATE_CONFIG_INTERVAL_KEY = "updateConfigInterval";

   private Context context;


   public ConfigManager(Context context){
      this.context = context;
   }

   public String getConfigValueForKey(String key){
      return getConfigValueForKey(key, null);
   }

   /**
    * With local "L" and key "url_noar", this reads the entry "Lurl_noar". When no location is
    * stored, it returns defaultValue without any lookup.
    */
   public String getConfigValueForKey(String key, String defaultValue){
      if(context != null){
    	  String value = defaultValue;
    	  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	  String local = prefs.getString(ConfigManager.DEFAULT_LOCAL_KEY,null);
    	  if(local != null){
    		  // A Joinville location reads the entries stored under the Florianópolis name rather
    		  // than under its own name.
    		  if(local.equals(context.getString(R.string.joinville))){
    			  String floripaLocal = context.getString(R.string.floripa);
    			  value = prefs.getString(floripaLocal + key, defaultValue);
    		  } else {
    			  value = prefs.getString(local + key, defaultValue);
    		  }
    	  }
    	  return value;
      }
      return defaultValue;
   }

   /**
    * Returns -1 when the context, local, key or value is missing. Joinville reads Florianópolis's
    * value, as getConfigValueForKey does. A non-numeric stored value makes parseInt throw.
    */
   public int getIntConfigValueForKey(String key){
	   int intValue = -1;
      if(context != null){

    	  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	  String local = prefs.getString(ConfigManager.DEFAULT_LOCAL_KEY,null);
    	  if(local != null && key != null){
    		  String value = getConfigValueForKey(key);
    		  if(value != null){
    			  intValue = Integer.parseInt(value);

    		  }
    	  }
      }
      return intValue;
   }

   public boolean getBooleanConfigValueForKey(String key){
	   // Unlike the string lookups, the key is read as given, with no location prefix.
	   boolean value = false;
      if(context != null){
    	  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			value = prefs.getBoolean(key, false);
      }
      return value;
   }

   public boolean getBooleanConfigValueForKey(String key, Boolean defaultValue){
	   // The Boolean default is unboxed here, so passing null throws NullPointerException.
	   boolean value = defaultValue;
      if(context != null){
    	  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			value = prefs.getBoolean(key, defaultValue);
      }
      return value;
   }

   public void setBooleanConfigValueForKey(String key, boolean value){
      if(context != null){
    	  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	  SharedPreferences.Editor prefEditor = prefs.edit();
    	  prefEditor.putBoolean(key, value);
    	  // commit writes to disk synchronously and blocks the caller until the value is stored.
    	  prefEditor.commit();
      }
   }

   public int getRadio() {
	      if(context != null){
	    	  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    	  // Returns -1 when nothing is stored. No case in TimeAlarm matches -1, so it falls
	    	  // through to the launcher activity.
	    	  return prefs.getInt(ConfigManager.RADIO_KEY, -1);
	      }
	      return -1;
   }

   public void setRadio(int value){
      if(context != null){
    	  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	  SharedPreferences.Editor prefEditor = prefs.edit();
    	  prefEditor.putInt(ConfigManager.RADIO_KEY, value);
    	  prefEditor.commit();
      }
   }

   public String getLocalName() {
	      if(context != null){
	    	  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    	  return prefs.getString(ConfigManager.DEFAULT_LOCAL_KEY, null);
	      }
	      return null;
}

   public void setLocalName(String value){
      if(context != null){
    	  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	  SharedPreferences.Editor prefEditor = prefs.edit();
    	  prefEditor.putString(ConfigManager.DEFAULT_LOCAL_KEY, value);
    	  // Writes both keys, so a new choice also replaces an earlier selection made through
    	  // setEmissora, which getEmissora would otherwise prefer.
    	  prefEditor.putString(ConfigManager.SELECTED_LOCAL_KEY, value);
    	  prefEditor.commit();
      }
   }


/**
 * Uses the context without a null test. If neither location key is stored, local is null and
 * string concatenation builds the key "nullurl_stream_hls", so the URLs come back null. The id
 * defaults to 0.
 */
public Emissora getEmissora() {
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	String local = prefs.getString(ConfigManager.SELECTED_LOCAL_KEY,null);
  if(local == null){
	  local = prefs.getString(ConfigManager.DEFAULT_LOCAL_KEY, null);
  }
  String streamUrl = prefs.getString(local + ConfigManager.STREAM_URL_KEY, null);
  String noArUrl = prefs.getString(local + ConfigManager.NO_AR_URL_KEY,null);
  int id = prefs.getInt(ConfigManager.LOCAL_ID_KEY, 0);
  Emissora emissora = new Emissora();
	emissora.setId(id);
	emissora.setName(local);
	emissora.setUrlStreamingHls(streamUrl);
	emissora.setNoArUrl(noArUrl);
	return emissora;
}


/**
 * The no-ar URL is not written. getEmissora reads it from the config values already stored under
 * e.getName().
 */
public void setEmissora(Emissora e) {
	if(context != null){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    SharedPreferences.Editor prefEditor = prefs.edit();
	    prefEditor.putString(ConfigManager.SELECTED_LOCAL_KEY, e.getName());
	    prefEditor.putString(e.getName() + ConfigManager.STREAM_URL_KEY, e.getUrlStreamingHls());
	    prefEditor.putInt(ConfigManager.LOCAL_ID_KEY, e.getId());
	    prefEditor.commit();
	  }

}

public Boolean getAutomaticPlayPreference(){
	if(context == null){
		return false;
	}
	else {

		// Returns false when the preference has never been set.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(ConfigManager.AUTOMATIC_PLAY_KEY, false);
	}
}

public String getUrlRegions(){
	String value = null;
	if(context != null){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		value = prefs.getString(ConfigManager.URL_REGIONS_KEY, null);
	}
	return value;
}

   public String getUrlRegionsJawsKey(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString(ConfigManager.URL_REGIONS_JAWS_KEY, null);
   }

/**
 * get() blocks the calling thread until the download and the preference writes finish. The
 * returned config is ignored because the task stores its own results. On interruption or failure,
 * the error is only logged and the earlier values stay.
 */
public void updateSettingsFromUrl(String url){
	AsyncTask<String, Integer, AppConfig> loadConfigTask = new LoadConfigTask().execute(url);
	try {
		loadConfigTask.get();
	} catch (InterruptedException e) {
		Log.w(LOG_TAG, "Erro ao buscar a configuração:", e);
	} catch (ExecutionException e) {
		Log.w(LOG_TAG, "Erro ao buscar a configuração:", e);
	}


}

   /**
    * Runs in two stages. First, the bundled resource is read while the loaded flag is false. Then
    * the remote URL is fetched every time. Because the remote stage runs second, its values
    * overwrite the same prefixed keys taken from the resource.
    */
   public void updateSettings(String url, int resId) {
      if(context != null){
         SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
         SharedPreferences.Editor prefEditor = prefs.edit();
         // If parsing returns null, the flag stays false and the next call reads the resource
         // again.
         if(!prefs.getBoolean(CONFIG_LOADED_KEY, false)) {
            AppConfig appConfig = ConfigXmlParser.parse(context, resId);
            if(appConfig != null){
               // An empty or null URL from the config keeps the value stored earlier.
               if(!TextUtils.isEmpty(appConfig.getUrlRegions())){
                  prefEditor.putString(URL_REGIONS_KEY, appConfig.getUrlRegions());
               }
               if(!TextUtils.isEmpty(appConfig.getUrlRegionsJawsKey())){
                  prefEditor.putString(URL_REGIONS_JAWS_KEY, appConfig.getUrlRegionsJawsKey());
               }
               for(Map.Entry<String, Map<String, String>> regionEntry : appConfig.getRegions().entrySet()){
                  String localName = regionEntry.getKey();
                  Map<String, String> localValues = regionEntry.getValue();
                  for(Map.Entry<String, String> value : localValues.entrySet()){
                     // A region "L" with entry "url_noar" → u is stored as "Lurl_noar" = u, the
                     // form getConfigValueForKey reads.
                     prefEditor.putString(localName + value.getKey(), value.getValue());
                  }
               }
               prefEditor.putBoolean(CONFIG_LOADED_KEY, true);
               prefEditor.commit();
            }
         }

         AsyncTask<String, Integer, AppConfig> loadConfigTask = new LoadConfigTask().execute(url);
         try {
            loadConfigTask.get();
         } catch (InterruptedException e) {
            Log.w(LOG_TAG, "Erro ao buscar a configuração:", e);
         } catch (ExecutionException e) {
            Log.w(LOG_TAG, "Erro ao buscar a configuração:", e);
         }
      }
   }

	/**
	 * Being an inner class, it uses the enclosing ConfigManager's context. It returns null and
	 * writes nothing when offline or when parsing yields null.
	 */
	private class LoadConfigTask extends AsyncTask<String, Integer, AppConfig> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected AppConfig doInBackground(String... params) {
			AppConfig appConfig = null;
			if(HttpManager.isConnected(context)){
				appConfig = ConfigXmlParser.parse(params[0]);
				if(appConfig != null){
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
					SharedPreferences.Editor prefEditor = prefs.edit();
					if(!TextUtils.isEmpty(appConfig.getUrlRegions())){
						prefEditor.putString(URL_REGIONS_KEY, appConfig.getUrlRegions());
					}
					if(!TextUtils.isEmpty(appConfig.getUrlRegionsJawsKey())){
						prefEditor.putString(URL_REGIONS_JAWS_KEY, appConfig.getUrlRegionsJawsKey());
					}
					if(appConfig.getRegions() != null) {
						for(Map.Entry<String, Map<String, String>> regionEntry : appConfig.getRegions().entrySet()){
							String localName = regionEntry.getKey();
							Map<String, String> localValues = regionEntry.getValue();
							for(Map.Entry<String, String> value : localValues.entrySet()){
								prefEditor.putString(localName + value.getKey(), value.getValue());
							}
						}
					}
					// Marks the config as loaded, so updateSettings skips the bundled XML from now
					// on.
					prefEditor.putBoolean(CONFIG_LOADED_KEY, true);
					// This commit runs on the worker thread, so the get() calls above also wait
					// for the disk write.
					prefEditor.commit();
				}
			}
			return appConfig;
		}
	}

	/**
	 * Logs every stored preference as "key > value" for debugging.
	 */
	public void iterateSharedPreferences() {
		if(context != null){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			Map<String,?> keys = prefs.getAll();

			for(Map.Entry<String,?> entry : keys.entrySet()){
				Log.d(LOG_TAG, "map values: " + entry.getKey() + " > " + entry.getValue().toString());
			}
		}
	}
}
