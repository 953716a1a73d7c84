/*
 * Forwards a download from an embedded web view to whatever app handles the URL. It is built
 * around one Activity, which launches the view intent.
 */
package com.brisato.creator.listener;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.DownloadListener;

/**
 * A download started from a web page inside the scene is handed to the system, which opens the
 * file's URL in the app that handles it.
 */
public class WebViewDownloadListener implements DownloadListener {

	private final Activity activity;

	public WebViewDownloadListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		// Only the URL is used; the user agent, content disposition, MIME type and length are
		// ignored.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Starts the handling app in its own task rather than on top of this activity's stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// When no installed app handles the URL, the download is dropped with only a warning
			// and nothing is rethrown.
			Log.w("WebViewDownloadListener", "No app opens " + url, e);
		}
	}
}
