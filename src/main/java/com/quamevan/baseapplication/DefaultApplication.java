/*
 * Starts process-wide services once at application start: Crashlytics through Fabric, comScore
 * with its IDs and an app name read from manifest meta-data, and a Google Analytics tracker kept
 * in static fields. It also logs whether Vitamio reports itself initialized.
 */
package com.quamevan.baseapplication;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.comscore.analytics.comScore;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;
import io.vov.vitamio.Vitamio;

public class DefaultApplication extends Application {

    private final static String LOG_TAG = "DefaultApplication";
    public static GoogleAnalytics analytics;

    /**
     * Static and assigned in onCreate, so it is null until the application has started.
     */
    public static Tracker tracker;

    private static final String COMSCORE_CUSTOMER = "COMSCORE_CUSTOMER";

    private static final String COMSCORE_PUBLISHER_SECRET = "COMSCORE_PUBLISHER_SECRET";

    /**
     * Meta-data key looked up in the manifest for the comScore app name.
     */
    private static final String COMSCORE_APP_NAME = "COMSCORE_APP_NAME";

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());

        try {
            // GET_META_DATA is needed for applicationInfo.metaData to be filled in.
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);

            //Informamos o Contexto para a ComScore
            comScore.setAppContext(this.getApplicationContext());

            //Informamos o Customer ID
            comScore.setCustomerC2("YOUR_COMSCORE_CUSTOMER_ID");

            //Informamos o Publisher Secret
            comScore.setPublisherSecret("YOUR_COMSCORE_PUBLISHER_SECRET");

            //Informamos o nome da Aplicação
            comScore.setAppName(applicationInfo.metaData.getString(COMSCORE_APP_NAME));

            comScore.enableAutoUpdate(60, true);

        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup skips the rest of the comScore setup, but analytics setup below
            // still runs.
            Log.w(LOG_TAG, "Erro ao buscar as informações da aplicação: ", e);
        }

        analytics = GoogleAnalytics.getInstance(this);
        // The tracker's settings come from the R.xml.analytics resource.
        tracker = analytics.newTracker(R.xml.analytics);

        // Only logs the state; neither branch changes it.
        if (!Vitamio.isInitialized(getApplicationContext())) {
            Log.e(LOG_TAG, "Initializing Vitamio");
        } else {
            Log.e(LOG_TAG, "Vitamio is already initialized");
        }

    }

}
