package com.quamevan.baseapplication.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

/**
 * Methods here are meant to be called from a WebView page's JavaScript.
 */
public class JavaScriptInterface {
    Context mContext;

    /** Instantiate the interface and set the context */
    public JavaScriptInterface(Context c) {
        mContext = c;
    }

    /** Open a YouTube video from the web page */
    @JavascriptInterface
    public void playYouTube(String youtubeId) {
    	// The id is appended to the vnd.youtube URI as is. If no app handles that scheme,
    	// startActivity throws ActivityNotFoundException.
    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + youtubeId));
    	mContext.startActivity(intent);
    }
}
