/*
 * Connects the WebView to the activity. Web links open in an external app, custom URL schemes
 * trigger speech, audio playback or stopping, and any other URL loads in place. Once a page
 * finishes loading, it schedules the splash screen to be replaced by the content after a fixed
 * delay.
 */
package com.syberia.quarterquest.de.hamburg.speicherstadt;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

class PageClient extends WebViewClient {
	final Quarterquest activity;

	PageClient(final Quarterquest activity) {
		this.activity = activity;
	}

	@Override
	public void onPageFinished(final WebView view, final String url) {
		Log.d("QuarterquestActivity",
				"DetailViewActivity.onCreate(...)"
						+ ".new WebViewClient() {...}.onPageFinished()");
		super.onPageFinished(view, url);
		// A Handler created here posts to this thread's looper. Each finished page, later
		// navigations included, schedules another reveal after splashDelay milliseconds.
		new Handler().postDelayed(new ShowPageRunnable(this), Quarterquest.splashDelay);
	}

	@Override
	public void onPageStarted(final WebView view, final String url,
			final Bitmap favicon) {
		Log.d("QuarterquestActivity",
				"DetailViewActivity.onCreate(...)"
						+ ".new WebViewClient() {...}.onPageStarted()");
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		Log.d("QuarterquestActivity", String.format(
				"should override URL-loading for %s ?", url));
		if (url != null) {
			// http and https links go to whatever app handles ACTION_VIEW, and returning true
			// stops the WebView from loading them itself.
			if (url.startsWith("http:") || url.startsWith("https:")) {
				Log.d("QuarterquestActivity", "handling url loading outside of WebView");
				Intent actionViewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				activity.startActivity(actionViewIntent);
				return true;
			} else if (url.startsWith("qqspeech:")) {
				try {
					// Index 9 is the length of "qqspeech:", so for "qqspeech:Hallo%20Welt" the
					// text spoken is "Hallo Welt" after URL-decoding.
					String s = url.substring(9, url.length());
					String decoded = URLDecoder.decode(s, "UTF-8");
					Log.d("QuarterquestActivity", "say: " + decoded);
					activity.speak(decoded);

				} catch (UnsupportedEncodingException e) {
					Log.e("QuarterquestActivity", "encoding not supported");
				}
			} else if (url.startsWith("qqhush:")) {
				Log.d("QuarterquestActivity", "shut up!");
				activity.tts.stop();
			} else if (url.startsWith("play:")) {
				try {
					// Five characters strip "play:". The decoded rest is an asset path below the
					// www folder, which playAudio prepends.
					String s = url.substring(5, url.length());
					String decoded = URLDecoder.decode(s, "UTF-8");
					Log.d("QuarterquestActivity", "play audio file " + decoded);
					activity.playAudio(decoded);
				} catch (UnsupportedEncodingException e) {
					Log.e("QuarterquestActivity", "encoding not supported");
				}
			} else if (url.startsWith("pause:")) {
				activity.pauseAudio();
			} else {
				Log.d("QuarterquestActivity", "letting WebView load url");
				return false;
			}
			// The command schemes are carried out here, so the WebView does not load them.
			return true;
		}
		return false;
	}
}
