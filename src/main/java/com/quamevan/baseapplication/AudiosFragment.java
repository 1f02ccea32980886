/*
 * Shows a list of audio items fetched in the background from the configured "url_audios" feed, and
 * starts on-demand playback of a tapped item through the shared PlayerApp. The "radio" fragment
 * argument chooses between two feed parsers. For values 109 and 110 it also adds the station's
 * local name to analytics strings. The first load, in onViewCreated, shows a progress dialog that
 * onPostExecute or onDestroy dismisses. Pull-to-refresh and unhiding the fragment reload the list
 * through refresh, which shows no dialog.
 */
package com.quamevan.baseapplication;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevan.baseapplication.adapters.AudiosListAdapter;
import com.quamevan.baseapplication.model.Audio;
import com.quamevan.baseapplication.util.AnalyticsTracker;
import com.quamevan.baseapplication.util.ConfigManager;
import com.quamevan.baseapplication.util.HttpManager;
import com.quamevan.baseapplication.widget.PlayerApp;
import com.quamevan.baseapplication.widget.PullToRefreshListView;
import com.quamevan.baseapplication.widget.TopBar;
import com.quamevan.baseapplication.xml.AudioAgileXmlParser;
import com.quamevan.baseapplication.xml.AudiosXmlParser;

import java.util.ArrayList;

public class AudiosFragment extends Fragment implements AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener {

    public static final String TAG = "AudiosActivity";

    private Context context;

    private ListView audiosListView;
    private AudiosListAdapter audiosListAdapter;

    private PlayerApp playerApp;
    private ProgressDialog progress;

    private TextView title;

    private boolean loadingAudio = true;

    /**
     * Stays -1 until onViewCreated reads the "radio" argument; a missing argument keeps -1, which
     * takes the plain parser and the plain analytics strings.
     */
    private int radio = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Dismisses a load dialog still showing when the fragment is destroyed before the task
        // finishes.
        dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.audios, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        context = getActivity();

        // getArguments() must be non-null here, or this throws before anything loads.
        radio = getArguments().getInt("radio", -1);
        // Must run before the click listener below and before the task's onPostExecute, since both
        // use audiosListView.
        initWidgets(view);

        ConfigManager configManager = new ConfigManager(getActivity().getApplicationContext());

        String url_audios = configManager.getConfigValueForKey("url_audios");
        // Without the config key nothing loads and no dialog appears, so the list stays empty with
        // no message.
        if (url_audios != null) {

            // The task is started before the dialog exists, but onPostExecute runs on the main
            // thread only after this method returns, so progress is set by the time it is
            // dismissed.
            new LoadAudioTask().execute(url_audios);

            progress = new ProgressDialog(getActivity());
            progress.setMessage("Carregando...");
            progress.show();
        }


        // Listener

        audiosListView.setOnItemClickListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("currentSelectedItem", audiosListView.getSelectedItemPosition());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {

        super.onResume();

        // TopBar is a shared singleton, so each fragment resets its title and clears buttons left
        // by the previous one.
        TopBar.getInstance().setTopTitle("ÁUDIOS");
        TopBar.getInstance().clearLinearLayoutTopBarButtons();

        if (radio == 109 || radio == 110) {

            ConfigManager configManager = new ConfigManager(getActivity().getApplicationContext());
            String emissora = configManager.getLocalName();

            AnalyticsTracker.sendView(getString(R.string.tracker_audio, emissora));

        } else {
            AnalyticsTracker.sendView(getString(R.string.tracker_audio));
        }
    }

    private void initWidgets(View view) {

        audiosListView = (ListView) view.findViewById(R.id.lst_audios);
        // Single choice mode lets setItemChecked in onItemClick highlight the tapped row.
        audiosListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        ((PullToRefreshListView) audiosListView).setOnRefreshListener(this);

    }

    @SuppressLint("StringFormatMatches")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        ConfigManager configManager = new ConfigManager(getActivity().getApplicationContext());

        // Taps while offline are ignored without any message.
        if (HttpManager.isConnected(context)) {

            // The row id, cast to int, serves as the list position for fetching and checking the
            // item and is also passed to the player as the current audio id.
            Audio audio = (Audio) audiosListView.getItemAtPosition((int) id);
            audiosListView.setItemChecked((int) id, true);

            if (radio == 109 || radio == 110) {
                String emissora = configManager.getLocalName();
                AnalyticsTracker.sendEvent("Detalhe", context.getString(R.string.tracker_audio_detalhe, emissora, audio.getTitle()), null, null);
            } else {
                AnalyticsTracker.sendEvent("Detalhe", context.getString(R.string.tracker_audio_detalhe, audio.getTitle()), null, null);
            }

            audio.getMidiaUrl();

            // Items without a media URL are still tracked in analytics but are not played.
            if (audio.getMidiaUrl() != null) {
                playerApp = PlayerApp.getInstance();
                playerApp.addAudiosToPager();
                playerApp.resetInfo();
                // Moves the player pager to screen 1 and records the id before the URL and title
                // are prepared and playback starts.
                playerApp.getPager().setCurrentScreen(1, true);
                playerApp.setCurrentAudioId((int) id);
                playerApp.prepareOnDemandPlayback(audio.getMidiaUrl(), audio.getTitle());
                playerApp.startOnDemandPlayback();
                playerApp.setUpOnDemandPlayback();
                playerApp.setLoadProgressAudioStream(true);
            }
        }
    }


    /**
     * Same lookup as onViewCreated, but no dialog; each call starts a new task, and every task
     * that finishes replaces the adapter.
     */
    private void refresh() {

        ConfigManager configManager = new ConfigManager(getActivity().getApplicationContext());
        String url_audios = configManager.getConfigValueForKey("url_audios");
        if (url_audios != null) {
            new LoadAudioTask().execute(url_audios);
        }
    }

    private void dismissProgressDialog() {
        // progress is null when only refresh has run, and isShowing skips a dialog that is already
        // dismissed.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {

            // onResume is called directly so the top bar and analytics are reset when the fragment
            // is shown again without a lifecycle resume.
            onResume();
            refresh();

        } else {

            // The activity layout must contain container_share, or the cast result is null and
            // setVisibility throws.
            LinearLayout containerShare = (LinearLayout) getActivity().findViewById(R.id.container_share);

            containerShare.setVisibility(View.GONE);
        }
    }


    /**
     * Inner task reading the fragment's radio, context and list fields, so it works with whatever
     * values they hold when it runs.
     */
    private class LoadAudioTask extends AsyncTask<String, Integer, ArrayList<Audio>> {

        /**
         * Nothing in this task sets success to false, so only a null result leads to the error
         * toast.
         */
        private boolean success = true;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<Audio> doInBackground(String... params) {
            ArrayList<Audio> audios = null;

            // getActivity() returns null once the fragment is detached, and the load is then
            // skipped with a null result.
            Activity activity = getActivity();

            if (activity != null) {

                Context context = activity.getApplicationContext();

                if (context != null) {
                    if (HttpManager.isConnected(context)) {

                        // These stations use the agile feed with a per-item URL
                        if (radio == 108 || radio == 110 || radio == 109 || radio == 112) {

                            ConfigManager config = new ConfigManager(context);

                            // The agile parser needs this second URL; without it audios stays null
                            // and the error toast is shown.
                            String urlItemAudio = config.getConfigValueForKey("url_audios_item");

                            if (urlItemAudio != null) {
                                audios = AudioAgileXmlParser.parse(context, params[0], urlItemAudio);
                            }

                        } else {

                            // Any other radio value, including the default -1, uses the plain
                            // parser with only the feed URL.
                            audios = AudiosXmlParser.parse(context, params[0]);

                        }

                    }

                }


            }

            // The result is null when detached, offline, unconfigured or on a failed load, and
            // onPostExecute then shows the error.
            return audios;

        }

        @Override
        protected void onPostExecute(ArrayList<Audio> result) {

            if (success && result != null) {
                // Uses the fragment's context field, which is the activity set in onViewCreated.
                audiosListAdapter = new AudiosListAdapter(context, R.layout.audios_row, result);
                audiosListView.setAdapter(audiosListAdapter);
            } else {
                Toast.makeText(context, context.getString(R.string.msg_error_loading_audios), Toast.LENGTH_SHORT).show();
            }
            // Dismissed in both branches, so the dialog never stays up after a finished load.
            dismissProgressDialog();
            super.onPostExecute(result);
        }
    }

}
