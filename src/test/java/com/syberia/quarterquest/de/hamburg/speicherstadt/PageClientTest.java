/*
 * Checks how the page client on the activity's WebView handles link addresses instead of loading
 * them. Outside links start a viewer, speech links drive the activity's tts engine, play and pause
 * links drive its media player, and asset pages go back to the WebView. Links come from the
 * bundled start page, so the tests follow its markup.
 */
package com.syberia.quarterquest.de.hamburg.speicherstadt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PageClientTest {
	/**
	 * JUnit makes a new instance for every test, so each test gets a freshly set-up activity,
	 * WebView and client, with no speech, player or started-activity state left over.
	 */
	private final Quarterquest activity =
			Robolectric.buildActivity(Quarterquest.class).setup().get();
	private final WebView webView = activity.findViewById(R.id.webview);
	private final WebViewClient client = shadowOf(webView).getWebViewClient();

	/** The first link of the bundled start page whose address starts with scheme. */
	private String link(String scheme) throws IOException {
		try (InputStream page = activity.getAssets().open("www/index.html")) {
			// The pattern keeps the address from the scheme up to the closing quote, and only the
			// first match is used. If the page has no such link, assertTrue fails the test before
			// group is reached.
			Matcher m = Pattern.compile("href=\"(" + scheme + "[^\"]*)\"")
					.matcher(new String(page.readAllBytes(), StandardCharsets.UTF_8));
			assertTrue(m.find());
			return m.group(1);
		}
	}

	/** The host's media set-up: Robolectric's player plays any source it is given. */
	private ShadowMediaPlayer player() {
		// The static provider gives every source 500 ms of duration and no preparation delay, so
		// the shadow never rejects a source for lack of media info. The player is read from the
		// activity's private mediaPlayer field, so the test watches the instance the activity
		// holds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(500, 0));
		return shadowOf((MediaPlayer) ReflectionHelpers.getField(activity, "mediaPlayer"));
	}

	@Test
	public void outsideLinkOpensAViewerInsteadOfTheWebView() throws IOException {
		String url = link("https:");
		assertTrue(client.shouldOverrideUrlLoading(webView, url));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse(url), intent.getData());
	}

	@Test
	public void speechLinkSpeaksTheDecodedTextQueued() throws IOException {
		assertTrue(client.shouldOverrideUrlLoading(webView, link("qqspeech:")));
		assertEquals("Willkommen in der Speicherstadt", shadowOf(activity.tts).getLastSpokenText());
		assertEquals(TextToSpeech.QUEUE_ADD, shadowOf(activity.tts).getQueueMode());
	}

	@Test
	public void hushLinkStopsSpeech() throws IOException {
		assertTrue(client.shouldOverrideUrlLoading(webView, link("qqhush:")));
		assertTrue(shadowOf(activity.tts).isStopped());
	}

	@Test
	public void playLinkPlaysTheBundledClip() throws IOException {
		ShadowMediaPlayer player = player();
		assertTrue(client.shouldOverrideUrlLoading(webView, link("play:")));
		assertEquals(State.STARTED, player.getState());
	}

	@Test
	public void pauseLinkPausesTheClip() throws IOException {
		ShadowMediaPlayer player = player();
		// Play comes first so the player is STARTED, a state that pause can leave for PAUSED.
		client.shouldOverrideUrlLoading(webView, link("play:"));
		assertTrue(client.shouldOverrideUrlLoading(webView, link("pause:")));
		assertEquals(State.PAUSED, player.getState());
	}

	@Test
	public void playOfAMissingFileIsLoggedAndPlaysNothing() throws IOException {
		ShadowMediaPlayer player = player();
		// The provider would accept this source, yet the player must stay IDLE. get(0) throws when
		// nothing was logged under AUDIO, so the test also fails if the error goes unlogged.
		client.shouldOverrideUrlLoading(webView, "play:fehlt.wav");
		assertEquals(State.IDLE, player.getState());
		assertEquals("Error playing file", ShadowLog.getLogsForTag("AUDIO").get(0).msg);
	}

	@Test
	public void otherPagesAreLeftToTheWebView() {
		// Returning false leaves the asset address to the WebView, and the null next activity
		// shows that no viewer was started for it.
		assertFalse(client.shouldOverrideUrlLoading(webView, "file:///android_asset/www/index.html"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
