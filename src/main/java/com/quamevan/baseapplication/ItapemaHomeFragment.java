/*
 * Shows a home screen with two region buttons and an ad banner, and keeps the chosen city in
 * default shared preferences under "preference_local". onCreateView looks up the views, loads the
 * banner and wires the listeners, then init() restores any stored city. A stored Porto Alegre only
 * highlights btnRs. A stored Santa Catarina city sets isInit and simulates a btnSc click, so that
 * click only highlights. A real choice goes through selectedRegion, which saves the city, restarts
 * live playback if it is running, and posts resetProgramming to cancel alarms and delete all
 * stored programmings. The field code stays -1 until a city is known.
 */
package com.quamevan.baseapplication;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.quamevan.baseapplication.db.ProgrammingDatabase;
import com.quamevan.baseapplication.model.Programming;
import com.quamevan.baseapplication.receiver.TimeAlarm;
import com.quamevan.baseapplication.util.ConfigManager;
import com.quamevan.baseapplication.util.HttpManager;
import com.quamevan.baseapplication.widget.PlayerApp;
import com.quamevan.baseapplication.widget.TopBar;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.ui.SASRotatingImageLoader;

import java.util.ArrayList;

public class ItapemaHomeFragment extends Fragment{

    /**
     * Created in code by initWidgets rather than inflated, and added to the shared TopBar in
     * onResume; it must exist before its listener is set in onCreateView.
     */
    protected ImageButton btnHomeTop;

    FrameLayout btnRs;
    FrameLayout btnSc;
    SASBannerView banner = null;

    /**
     * One-shot flag set by init just before it calls btnSc.performClick(), so that simulated click
     * only applies the highlight; the click clears it, so later real taps open the region dialog.
     */
    boolean isInit = false;
    /**
     * Index of the selected city, or -1 while none is known. init maps the stored names Porto
     * Alegre, Florianópolis and Joinville to 0, 1 and 2, and selectedRegion reads
     * R.array.cidades_values at that index.
     */
    int code = -1;

    /**
     * Clears every stored programming after a region change: it sets firstAcessProgramming to
     * true, then for each row cancels the matching TimeAlarm broadcast and deletes the row from
     * ProgrammingDatabase.
     */
    private Runnable resetProgramming = new Runnable() {

        @Override
        public void run() {

            new ConfigManager(getActivity()).setBooleanConfigValueForKey("firstAcessProgramming", true);
            ProgrammingDatabase programmingDatabase = new ProgrammingDatabase(getActivity());
            ArrayList<Programming> programmingsLocal = programmingDatabase.selectAll();
            AlarmManager am;
            Intent intent;
            PendingIntent pendingIntent;
            for (Programming programmingLocal : programmingsLocal) {
                am = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
                intent = new Intent(getActivity(), TimeAlarm.class);
                // The programming id is the request code, and AlarmManager.cancel matches pending
                // intents by target and request code, so this cancels the alarm registered for
                // TimeAlarm under that id.
                pendingIntent = PendingIntent.getBroadcast(getActivity(), programmingLocal.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

                if (pendingIntent != null) {
                    am.cancel(pendingIntent);
                }

                programmingDatabase.delete(programmingLocal);
            }

        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.itapema_home_fragment, container, false);

        btnRs = (FrameLayout)view.findViewById(R.id.btnRs);
        btnSc = (FrameLayout)view.findViewById(R.id.btnSc);
        banner = (SASBannerView)view.findViewById(R.id.banner);

        // Must run after banner is looked up, since initPublicity sets its loader view and loads
        // the ad into it.
        initPublicity();

        // Rio Grande do Sul has one city, so this button selects index 0 directly without a dialog
        // and then starts live playback.
        btnRs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnSc.setBackgroundColor(Color.WHITE);
                btnRs.setBackgroundColor(getResources().getColor(R.color.news_detail_title));
                selectedRegion(0);
                PlayerApp.getInstance().startLivePlayback();
            }
        });

        // The first branch only runs for the click that init simulates. Every other tap asks for a
        // Santa Catarina city through dialogRegion.
        btnSc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInit){
                    isInit = false;
                    btnSc.setBackgroundColor(getResources().getColor(R.color.news_detail_title));
                    btnRs.setBackgroundColor(Color.WHITE);
                } else {
                    dialogRegion();
                }
            }
        });

        // Runs before the listener below because btnHomeTop is only created inside initWidgets.
        initWidgets();

        btnHomeTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings only open once a region is known. The extra passes the fixed value 110
                // as "radio".
                if (code != -1) {
                    Intent intent = new Intent(getActivity().getApplicationContext(), PreferencesActivity.class);
                    intent.putExtra("radio", 110);
                    startActivity(intent);
                }
            }
        });

        // Called last because it may call btnSc.performClick(), which needs the listener set above
        // to already be attached.
        init();

        return view;
    }

    private void init() {

        // With the empty default, no branch matches and code stays -1, so onResume will call init
        // again.
        String regionStr = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("preference_local", "");

        if (regionStr.equals("Porto Alegre")) {
            code = 0;
            // Only the highlight, as for a stored Santa Catarina city: a click would reset the
            // programmings and start playback.
            btnRs.setBackgroundColor(getResources().getColor(R.color.news_detail_title));
            btnSc.setBackgroundColor(Color.WHITE);
        }
        else if (regionStr.equals("Florianópolis")) {
            isInit = true;
            code = 1;
            // With isInit true, the btnSc listener takes its first branch: it highlights btnSc and
            // clears the flag without calling selectedRegion, so programmings are not reset on
            // startup.
            btnSc.performClick();
        }
        else if (regionStr.equals("Joinville")) {
            isInit = true;
            code = 2;
            btnSc.performClick();
        }

    }

    /**
     * The dialog cannot be cancelled by touching outside or pressing back. The negative button
     * picks Florianópolis (index 1), the positive button picks Joinville (index 2), and the
     * neutral button closes it with no change to code, the preference or the highlight.
     */
    private void dialogRegion() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.choice_region).setCancelable(false)
                .setNegativeButton(R.string.floripa,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                selectedRegion(1);
                                btnSc.setBackgroundColor(getResources().getColor(R.color.news_detail_title));
                                btnRs.setBackgroundColor(Color.WHITE);
                                PlayerApp.getInstance().startLivePlayback();
                            }
                        })
                .setPositiveButton(R.string.joinville,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                selectedRegion(2);
                                btnSc.setBackgroundColor(getResources().getColor(R.color.news_detail_title));
                                btnRs.setBackgroundColor(Color.WHITE);
                                PlayerApp.getInstance().startLivePlayback();
                            }
                        })
                .setNeutralButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).show();

    }

    /**
     * Stores the city at index code in both the shared preference and ConfigManager. For example,
     * code 2 writes items[2] under "preference_local".
     */
    private void selectedRegion(int code){
        this.code = code;
        ConfigManager configManager = new ConfigManager(getActivity());
        CharSequence[] items = getResources().getStringArray(R.array.cidades_values);
        SharedPreferences _prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = _prefs.edit();
        String emissora = (String)items[code];
        editor.putString("preference_local",emissora);
        editor.commit();
        editor.apply();
        configManager.setLocalName(emissora);
        // Playback is restarted only if it is already live and the device is online, so the stream
        // for the new region takes effect. The button handlers then call startLivePlayback again
        // after this returns.
        if (PlayerApp.getInstance().isPlayingLive() && HttpManager.isConnected(getContext())) {
            PlayerApp.getInstance().stopLivePlayback();
            PlayerApp.getInstance().startLivePlayback();
        }
        // Always runs, so every region choice clears stored programmings, even when the same city
        // is picked again.
        resetProgramming();
    }

    private void resetProgramming(){
        // The Handler is bound to the looper of the calling UI thread, so the cleanup runs on that
        // thread after the current click handling returns, not in the background.
        new Handler().post(resetProgramming);
    }

    private void initWidgets(){
        btnHomeTop = new ImageButton(getActivity());
        btnHomeTop.setImageResource(R.drawable.config_botao);
        btnHomeTop.setBackgroundColor(Color.TRANSPARENT);
        btnHomeTop.setMinimumHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        btnHomeTop.setMinimumWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Uses the same id 102 that MainFragment gives its settings button.
        btnHomeTop.setId(102);
    }

    /**
     * Ad ids come from ConfigManager. A missing site or format id stays 0, and a non-numeric one
     * makes Integer.parseInt throw NumberFormatException. The ad is requested only when online and
     * without a response handler.
     */
    public void initPublicity() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ) {

            ConfigManager configManager = new ConfigManager(getActivity().getApplicationContext());

            SASAdView.enableLogging();

            int smartAdSiteId = 0;
            String smartAdPageId = "";
            int smartAdFormatId = 0;
            String smartAdBaseUrl = "";

            String smartAdSiteIdText = configManager.getConfigValueForKey("smartAdSiteId");
            smartAdPageId = configManager.getConfigValueForKey("smartAdPageId");
            String smartAdFormatIdText = configManager.getConfigValueForKey("smartAdFormatId");
            smartAdBaseUrl = configManager.getConfigValueForKey("smartAdUrl");

            if (smartAdSiteIdText != null) {
                smartAdSiteId = Integer.parseInt(smartAdSiteIdText);
            }

            if (smartAdFormatIdText != null) {
                smartAdFormatId = Integer.parseInt(smartAdFormatIdText);
            }

            SASRotatingImageLoader loaderView = new SASRotatingImageLoader(getActivity());
            // ARGB color with alpha 0x66, about 40% opaque black behind the rotating loader image.
            loaderView.setBackgroundColor(0x66000000);
            banner.setLoaderView(loaderView);

            if (HttpManager.isConnected(getContext())) {
                SASBannerView.setBaseUrl(smartAdBaseUrl);
                banner.loadAd(smartAdSiteId, smartAdPageId, smartAdFormatId, true, "", null);
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Retries init while no region is known. The TopBar buttons are cleared first, so buttons left
     * by the previously shown fragment are replaced by this fragment's settings button only.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (code == -1) {
            init();
        }
        TopBar.getInstance().setTopTitle("HOME");
        TopBar.getInstance().clearLinearLayoutTopBarButtons();
        TopBar.getInstance().addViewToLinearLayoutTopBarButtons(btnHomeTop);
    }
}
