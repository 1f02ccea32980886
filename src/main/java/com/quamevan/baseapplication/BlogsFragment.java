/*
 * Lists blog entries loaded in the background from the configured "url_blogs" feed and opens a
 * tapped entry's URL in a browser. onCreateView finds the list, and onViewCreated sets context,
 * configManager and radio before the first load, which runs only when connected. Each time the
 * fragment is unhidden while connected it loads again. The task shows a progress dialog while
 * showLoadingDialog is true. onStop dismisses any open dialog.
 */
package com.quamevan.baseapplication;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.quamevan.baseapplication.adapters.BlogAdapter;
import com.quamevan.baseapplication.model.Blog;
import com.quamevan.baseapplication.util.AnalyticsTracker;
import com.quamevan.baseapplication.util.ConfigManager;
import com.quamevan.baseapplication.util.HttpManager;
import com.quamevan.baseapplication.widget.TopBar;
import com.quamevan.baseapplication.xml.BlogXmlParser;

import java.util.ArrayList;

public class BlogsFragment extends Fragment implements AdapterView.OnItemClickListener {

    public static final String TAG = "MainActivity";

    /**
     * Set from the view in onViewCreated; the task reads it on the background thread and for the
     * error toast.
     */
    protected Context context;

    protected ListView listBlog;

    protected BlogAdapter blogAdapter;

    private ProgressDialog progress;

    private AlertDialog.Builder builder;

    private Dialog dialog;

    private ImageButton btnHomeTop;

    /**
     * When false, one load runs without a dialog and onPostExecute sets it back to true for the
     * next load.
     */
    protected boolean showLoadingDialog = true;

    private LinearLayout containerMain = null;

    ConfigManager configManager = null;

    private int radio = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        context = view.getContext();

        configManager = new ConfigManager(context);

        // getArguments() must be non-null here, or this throws before the load starts.
        radio = getArguments().getInt("radio", -1);

        // Any RuntimeException from the connectivity check or from starting the load is swallowed,
        // leaving the list empty with no message.
        try {
            if (HttpManager.isConnected(context)) {
                init();
            }
        } catch (RuntimeException e) {

        }

    }

    private void init() {

        String url_blogs = configManager.getConfigValueForKey("url_blogs");
        // With no configured URL nothing loads and no message is shown.
        if (url_blogs != null) {
            new LoadBlogTask().execute(url_blogs);
        }

    }

    @Override
    public void onStop() {
        super.onStop();

        // Dismissing in onStop keeps dialogs from outliving the visible fragment.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        if (progress != null) {
            progress.dismiss();
            // Nulling progress makes a later onPostExecute skip its own dismiss.
            progress = null;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.blogs, container, false);
        listBlog = (ListView) view.findViewById(R.id.lst_blogs);
        containerMain = (LinearLayout) view.findViewById(R.id.container_blogs);

        return view;
    }

    @Override
    public void onResume() {

        super.onResume();

        TopBar.getInstance().setTopTitle("BLOGS");
        // Sets title and black title color on the shared TopBar and clears buttons left by other
        // fragments.
        TopBar.getInstance().setTopTitleColor(Color.BLACK);
        TopBar.getInstance().clearLinearLayoutTopBarButtons();

        AnalyticsTracker.sendView(getString(R.string.tracker_blog));

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position,
                            long arg3) {
        Blog item = (Blog) listBlog.getItemAtPosition(position);
        if (item != null) {
            String url = item.getUrl();
            // getUrl() must be non-null; blank or whitespace-only URLs are ignored, and analytics
            // is only sent for entries that are actually opened.
            if (!url.trim().equals("")) {

                AnalyticsTracker.sendView(getString(R.string.tracker_blog_detail, item.getTitle()));

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Starting ACTION_VIEW throws ActivityNotFoundException if no app can handle the
                // URI.
                startActivity(browserIntent);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {

            // The top bar button is never created in this fragment
            if (btnHomeTop != null) {
                btnHomeTop.setImageResource(R.drawable.config_botao);
                btnHomeTop.setVisibility(View.VISIBLE);
            }

            // Each unhide starts a fresh load, showing the dialog again while showLoadingDialog is
            // true.
            if (HttpManager.isConnected(context)) {
                init();
            }

        }
    }

    private class LoadBlogTask extends
            AsyncTask<String, Integer, ArrayList<Blog>> {

        private boolean success = true;

        @Override
        protected void onPreExecute() {

            if (showLoadingDialog) {
                // Created in onPreExecute on the main thread; getActivity() must still be non-null
                // here.
                progress = new ProgressDialog(getActivity());
                progress.setMessage("Carregando...");
                progress.show();
            }

            super.onPreExecute();

        }

        @Override
        protected ArrayList<Blog> doInBackground(String... params) {

            ArrayList<Blog> blogList = null;

            if (HttpManager.isConnected(context)) {
                blogList = BlogXmlParser.parse(context, params[0]);
            }
            // A null parse result or being offline sets success false, which shows the error
            // toast.
            success = blogList != null;

            return blogList;
        }

        @Override
        protected void onPostExecute(ArrayList<Blog> result) {

            if (success) {

                blogAdapter = new BlogAdapter(context, result);
                listBlog.setAdapter(blogAdapter);
                // The click listener is attached only after a successful load, so rows shown
                // before that do not respond.
                listBlog.setOnItemClickListener(BlogsFragment.this);
            } else {
                Toast.makeText(context,
                        getString(R.string.msg_error_loading_noticias),
                        Toast.LENGTH_SHORT).show();
            }

            // With showLoadingDialog true the dialog is dismissed if onStop has not already done
            // so; with it false it is only reset to true.
            if (showLoadingDialog) {
                if (progress != null) {

                    progress.dismiss();
                    progress = null;
                }
            } else {
                showLoadingDialog = true;
            }

            super.onPostExecute(result);

        }
    }

}
