/*
 * Lists audio tracks fetched as a JSON array and plays a chosen track through the shared
 * PlayerApp. refresh queues an OkHttp call, parses the body on OkHttp's thread, and sets the
 * adapter on the main thread through a Handler. Pull-to-refresh and showing the fragment again
 * both call refresh. The tapped row index is kept in reference so onResume can check that row
 * again, and requestCall holds the latest call so onDestroyView can cancel it.
 */
package com.quamevan.baseapplication;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.quamevan.baseapplication.adapters.SoundCloudAdapter;
import com.quamevan.baseapplication.model.SoundCloud;
import com.quamevan.baseapplication.util.ConfigManager;
import com.quamevan.baseapplication.util.HttpManager;
import com.quamevan.baseapplication.widget.PlayerApp;
import com.quamevan.baseapplication.widget.PullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoundCloudFragment extends Fragment implements AdapterView.OnItemClickListener,
        PullToRefreshListView.OnRefreshListener {

    /**
     * Set in onViewCreated from the activity and used by the adapter and the error toast.
     */
    Context context;
    private PlayerApp playerApp;
    private ListView soundcloudList;
    private int radio = -1;
    /**
     * Index of the last tapped row; meaningful only once isReference is true.
     */
    int reference = 0;
    boolean isReference = false;
    private OkHttpClient client = new OkHttpClient();
    /**
     * Replaced by each refresh, so only the latest call can be cancelled.
     */
    private Call requestCall;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.soundcloud_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        // Cancelling makes OkHttp deliver onFailure, which dismisses the loading dialog.
        if (requestCall != null && !requestCall.isCanceled()) {
            requestCall.cancel();
        }

        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Arguments must be present here; "radio" defaults to -1 when missing.
        radio = getArguments().getInt("radio", -1);

        soundcloudList = (ListView) view.findViewById(R.id.lst_audios_soundcloud);
        soundcloudList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        ((PullToRefreshListView) soundcloudList).setOnRefreshListener(this);
        soundcloudList.setOnItemClickListener(this);

        context = getActivity();
        radio = getArguments().getInt("radio", -1);

        refresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps do nothing while offline.
        if (HttpManager.isConnected(getContext())) {
            isReference = true;
            reference = (int) id;
            soundcloudList.setItemChecked(position, true);
            ConfigManager configManager = new ConfigManager(getActivity().getApplicationContext());
            // The row id is used as the position for both the check mark and the item lookup.
            SoundCloud soundcloud = (SoundCloud) soundcloudList.getItemAtPosition((int) id);

            if (radio == 108) {
                configManager.getLocalName();
            }
            // A track that is not streamable shows an error toast; a streamable track with no
            // stream_url does nothing.
            if (soundcloud.streamable) {
                if (soundcloud.stream_url != null){
                    // The stream URL is built by formatting stream_url into
                    // R.string.soundcloud_id.
                    String streamUrl = getString(R.string.soundcloud_id, soundcloud.stream_url);
                    // The player is prepared in this order: the pager gets its audio list, info is
                    // reset, the pager moves to screen 4, the current id is stored, then playback
                    // is prepared, started and set up.
                    playerApp = PlayerApp.getInstance();
                    playerApp.addAudiosToPager();
                    playerApp.resetInfo();
                    playerApp.getPager().setCurrentScreen(4, true);
                    playerApp.setCurrentAudioId((int) id);
                    playerApp.prepareOnDemandPlayback(streamUrl, soundcloud.title);
                    playerApp.startOnDemandPlayback();
                    playerApp.setUpOnDemandPlayback();

                    playerApp.setLoadProgressAudioStream(true);
                }
            } else {
                Toast.makeText(context, getString(R.string.msg_error_loading_audios), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A JSON error stops parsing and returns the items read so far. A track without stream_url
     * is kept with a null one; getString and getBoolean throw when another key is missing, so
     * such an item ends the list at that point.
     */
    private List<SoundCloud> parse(String soundcloudJson) {
        final List<SoundCloud> sounds = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(soundcloudJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                SoundCloud soundcloud = new SoundCloud();
                soundcloud.stream_url = jsonObject.optString("stream_url", null);
                soundcloud.title = jsonObject.getString("title");
                soundcloud.id = jsonObject.getString("id");
                soundcloud.streamable = jsonObject.getBoolean("streamable");
                sounds.add(soundcloud);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sounds;
    }

    public void refresh() {
        Request request = new Request.Builder()
                .url(getString(R.string.soundcloud_base_url, ""))
                .build();
        requestCall = client.newCall(request);

        // Each refresh shows its own dialog, dismissed either in onFailure or at the end of
        // onResponse.
        final ProgressDialog progressDialog = ProgressDialog.show(getContext(), null, getString(R.string.loading));

        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Callbacks run on an OkHttp worker thread, so views are touched only through mainHandler.
        requestCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An unsuccessful status skips parsing, and the list keeps its current adapter.
                if (response.isSuccessful()) {
                    final List<SoundCloud> sounds;
                    try {
                        // string() reads the whole body into memory and closes it, also when
                        // the read fails. A failed read is handled as a failed call.
                        sounds = parse(response.body().string());
                    } catch (IOException e) {
                        onFailure(call, e);
                        return;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            SoundCloudAdapter soundcloudAdapter = new SoundCloudAdapter(context, R.layout.row_soundcloud, sounds);
                            soundcloudList.setAdapter(soundcloudAdapter);
                        }
                    });
                }
                response.close();

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onResume() {
        // Runs before super.onResume. soundcloudList is bound in onViewCreated, which always
        // precedes onResume.
        if (isReference) {
            soundcloudList.setItemChecked(reference, true);
        }
        super.onResume();
    }

    @Override
    public void onRefresh() {
        // The pull gesture starts the same network load as the first display.
        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On show, onResume restores the checked row and refresh reloads the list; on hide, the
        // activity's share container is hidden.
        if (!hidden) {
            onResume();
            refresh();
        }else{
            LinearLayout linearLayout = (LinearLayout) getActivity().findViewById(R.id.container_share);
            linearLayout.setVisibility(View.GONE);
        }
    }
}
