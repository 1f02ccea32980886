/*
 * Lists videos from a configured XML feed and opens the chosen one in an external app through a
 * view intent. onViewCreated reads the "radio" argument, builds the list and a help button, then
 * starts a LoadVideosTask with a progress dialog. The task picks one of two parsers by radio; back
 * on the main thread it sets a VideosListAdapter or shows an error toast, then closes the dialog.
 * Each time the fragment is shown again, the top bar and analytics are redone and the list
 * reloads. A tap first stops the app's own live or audio playback; a long press opens the media
 * directly.
 */
package com.quamevan.baseapplication;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.quamevan.baseapplication.adapters.VideosListAdapter;
import com.quamevan.baseapplication.model.Video;
import com.quamevan.baseapplication.util.AnalyticsTracker;
import com.quamevan.baseapplication.util.ConfigManager;
import com.quamevan.baseapplication.util.HttpManager;
import com.quamevan.baseapplication.widget.PlayerApp;
import com.quamevan.baseapplication.widget.TopBar;
import com.quamevan.baseapplication.xml.VideoAgileXmlParser;
import com.quamevan.baseapplication.xml.VideosXmlParser;

import java.util.ArrayList;

public class VideosFragment extends Fragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, View.OnClickListener {

    public static final String TAG = "VideosActivity";

    /**
     * Taken from the view in onViewCreated; the task uses it for parsing and toasts.
     */
    private Context context;
    private VideosListAdapter adapter;
    private ListView listVideos;
    private ImageButton btnHomeTop;
    private ProgressDialog progress;

    private boolean loading = false;
    private int radio = -1;

    /**
     * Set in onViewCreated and refresh; LoadVideosTask reads url_videos_item from it on its
     * background thread.
     */
    ConfigManager configManager = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.videos, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.context = view.getContext();
        // Requires an arguments Bundle; without one, getArguments returns null and this line
        // throws.
        this.radio = this.getArguments().getInt("radio", -1);

        // initWidgets must run first, because initListeners attaches to listVideos and btnHomeTop.
        initWidgets(view);
        initListeners();

        this.configManager = new ConfigManager(this.context);
        String url_videos = configManager.getConfigValueForKey("url_videos");

        // With no url_videos key, no load starts and no dialog is shown. The dialog is created
        // right after execute, and onPostExecute runs later on the main thread, so it exists by
        // then.
        if (url_videos != null) {
            new LoadVideosTask().execute(url_videos);

            this.progress = new ProgressDialog(getActivity());

            this.progress.setMessage("Carregando...");
            this.progress.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        TopBar.getInstance().setTopTitle(getActivity().getString(R.string.videos));

        TopBar.getInstance().clearLinearLayoutTopBarButtons();
        // The help button replaces whatever buttons were in the top bar.
        TopBar.getInstance().addViewToLinearLayoutTopBarButtons(this.btnHomeTop);

        // radio 109 adds the local name from ConfigManager to the view name.
        if (this.radio == 109) {
            ConfigManager configManager = new ConfigManager(this.context);
            String emissora = configManager.getLocalName();
            AnalyticsTracker.sendView(getString(R.string.tracker_videos, emissora));
        } else {
            AnalyticsTracker.sendView(getString(R.string.tracker_videos));
        }
    }

    @Override
    public void onDestroy() {
        // Closed before super so the dialog does not outlive the fragment.
        this.dismissProgressDialog();
        super.onDestroy();
    }

    private void initWidgets(View view) {
        this.listVideos = (ListView) view.findViewById(R.id.listVideos);

        this.btnHomeTop = new ImageButton(this.context);
        this.btnHomeTop.setImageResource(R.drawable.help_botao);
        this.btnHomeTop.setBackgroundColor(Color.TRANSPARENT);
        this.btnHomeTop.setMinimumHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.btnHomeTop.setMinimumWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Fixed id 103 is what onClick compares against.
        this.btnHomeTop.setId(103);
    }

    private void initListeners() {
        this.listVideos.setOnItemClickListener(this);
        this.listVideos.setOnItemLongClickListener(this);
        this.btnHomeTop.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == this.btnHomeTop.getId()) {

            // Help dialog: one button opens a store search for video players, the other only
            // closes it.
            AlertDialog alertDialog = new AlertDialog.Builder(this.context).create();

            alertDialog.setTitle(this.getActivity().getString(R.string.atencao));
            alertDialog.setMessage(this.getString(R.string.msg_error_playing_videos));

            alertDialog.setButton("Market", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://search?q=video player"));
                    startActivity(intent);
                }
            });

            alertDialog.setButton2("Fechar", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    return;
                }
            });

            alertDialog.show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        Video video = (Video) this.listVideos.getItemAtPosition(position);

        // The analytics event carries the video title and is sent before playback starts.
        AnalyticsTracker.sendEvent("Detalhe", this.context.getString(R.string.tracker_videos_detalhe, video.getTitle()), null, null);

        // Stops in-app playback first: live audio is stopped directly, and other audio is toggled
        // off by clicking the player's own button.
        if (PlayerApp.getInstance().isPlayingLive()) {
            PlayerApp.getInstance().stopLivePlayback();
        } else if (PlayerApp.getInstance().isPlayingAudio()) {
            PlayerApp.getInstance().getBtnPlayAudios().performClick();
        }

        if (video.getMidiaUrl() != null) {
            this.loading = true;

            // The type comes from the URL's extension: a URL ending in ".mp4" gives "mp4" and then
            // "video/mp4". An unknown extension gives a null type.
            String extension = MimeTypeMap.getFileExtensionFromUrl(video.getMidiaUrl());
            String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            Intent mediaIntent = new Intent(Intent.ACTION_VIEW);
            mediaIntent.setDataAndType(Uri.parse(video.getMidiaUrl()), mimetype);
            startMediaActivity(mediaIntent);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapter, View layout, int position, long id) {
        // A long press opens the media directly, without stopping playback or sending analytics.
        // It is consumed, so lifting the finger does not also run the row's tap.
        Video video = (Video) listVideos.getItemAtPosition(position);

        if (video.getMidiaUrl() != null) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(video.getMidiaUrl());
            String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            Intent mediaIntent = new Intent(Intent.ACTION_VIEW);
            mediaIntent.setDataAndType(Uri.parse(video.getMidiaUrl()), mimetype);
            startMediaActivity(mediaIntent);
        }

        return true;
    }

    /**
     * Without an app for the media, the user is told the video can't be played.
     */
    private void startMediaActivity(Intent mediaIntent) {
        try {
            startActivity(mediaIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this.context, getString(R.string.msg_error_playing_videos), Toast.LENGTH_SHORT).show();
        }
    }

    private void refresh() {
        // Unlike onViewCreated, this reload shows no progress dialog.
        this.configManager = new ConfigManager(this.context);
        String url_videos = configManager.getConfigValueForKey("url_videos");

        if (url_videos != null) {
            new LoadVideosTask().execute(url_videos);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            this.onResume();
            // Showing again redoes the top bar and analytics, then reloads the list.
            this.refresh();
        } else {
            LinearLayout container_share = (LinearLayout)this.getActivity().findViewById(R.id.container_share);
            container_share.setVisibility(View.GONE);
        }
    }

    private void dismissProgressDialog() {
        // Does nothing when the dialog was never created or is already closed.
        if (progress != null && progress.isShowing())
            progress.dismiss();
    }

    /**
     * The task that fetches the videos list from an URL in background.
     *
     */
    private class LoadVideosTask extends AsyncTask<String, Void, ArrayList<Video>> {

        private boolean success = true;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<Video> doInBackground(String... urls) {
            if (HttpManager.isConnected(getContext())) {
                // radio 108 and 112 use VideoAgileXmlParser, which also needs the url_videos_item
                // key; every other value parses the feed with VideosXmlParser.
                if (radio != 108 && radio != 112) {
                    return VideosXmlParser.parse(context, urls[0]);
                } else {
                    String urlItemVideo = configManager.getConfigValueForKey("url_videos_item");
                    if (urlItemVideo != null) {
                        return VideoAgileXmlParser.parse(context, urls[0], urlItemVideo);
                    } else {
                        return null;
                    }
                }
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Video> videos) {
            // A null list (offline, a missing url_videos_item key or a failed load) is a failure.
            // The message is read through the context, since the fragment may be gone by now.
            if (success && videos != null) {
                // Load videos content
                adapter = new VideosListAdapter(context, videos);
                // Each load replaces the adapter, so a reload shows only the new list.
                listVideos.setAdapter(adapter);
            } else {
                Toast.makeText(context, context.getString(R.string.msg_error_loading_videos), Toast.LENGTH_SHORT).show();
            }

            // The dialog is closed on both success and failure.
            dismissProgressDialog();

            super.onPostExecute(videos);
        }
    }
}
