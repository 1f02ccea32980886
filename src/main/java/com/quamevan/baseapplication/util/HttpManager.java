/*
 * Checks connectivity through ConnectivityManager and runs blocking GETs with one shared OkHttp
 * client, whose timeouts apply to every call. loadUrl runs the request on the calling thread and
 * blocks it until the response headers arrive or a timeout fires. It then hands back the open body
 * stream, which the caller owns from then on.
 */
package com.quamevan.baseapplication.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Network state and plain HTTP GETs.
 */
public class HttpManager {

	/**
	 * Each limit applies separately to connecting and to each read. ConfigManager waits for a load
	 * on the main thread, so neither may hang.
	 */
	private static final int TIMEOUT_SECONDS = 10;

	/**
	 * One client serves all calls, so the connections and threads in its pool are reused between
	 * requests.
	 */
	private static final OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
			.readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
			.build();

	/**
	 * True when there is an active, connected network. A null context gives false.
	 */
	public static boolean isConnected(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, e.g. in airplane mode, and
		// the check below turns that into false.
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Gets the URL and returns the response body as it came, undecoded. The caller closes it.
	 *
	 * @throws IOException when the request fails or the server answers with an error status
	 */
	public static InputStream loadUrl(String url) throws IOException {
		Request request = new Request.Builder().url(url).build();
		Response response = client.newCall(request).execute();
		if (!response.isSuccessful()) {
			// The response is closed before throwing, because the caller receives nothing it could
			// close.
			response.close();
			throw new IOException("HTTP " + response.code() + " for " + url);
		}
		// Closing the returned stream is what releases the connection back to the client's pool.
		return response.body().byteStream();
	}
}
