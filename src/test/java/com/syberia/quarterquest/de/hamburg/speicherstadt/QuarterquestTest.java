/*
 * Checks the activity from set-up to destruction. The WebView starts hidden behind a splash until
 * a finished page plus a delay swaps them, onInit sets up the speech engine, and the back key asks
 * before moving the task to the back. A long press is consumed, a rotation keeps the same
 * instance, and destroy shuts speech down.
 */
package com.syberia.quarterquest.de.hamburg.speicherstadt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class QuarterquestTest {
	/**
	 * The controller is kept beside the activity because configurationChange and destroy are
	 * driven through it.
	 */
	private final ActivityController<Quarterquest> controller =
			Robolectric.buildActivity(Quarterquest.class).setup();
	private final Quarterquest activity = controller.get();
	private final WebView webView = activity.findViewById(R.id.webview);

	private View splash() {
		return activity.findViewById(R.id.splashscreen);
	}

	/** The pitch and rate that TextToSpeech keeps for its requests, in hundredths. */
	private Bundle speechParams() {
		// In hundredths, the 60 and 150 checked below mean a pitch of 0.6 and a rate of 1.5.
		return ReflectionHelpers.getField(activity.tts, "mParams");
	}

	private void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling the main looper runs whatever the click posted, so the dismissal and the button's
		// action have happened before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private AlertDialog pressBack() {
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void startLoadsTheBundledPageHiddenBehindTheSplash() throws Exception {
		assertEquals(View.INVISIBLE, webView.getVisibility());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertTrue(webView.getSettings().getDomStorageEnabled());
		assertEquals(Color.BLACK, shadowOf(webView).getBackgroundColor());
		assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());
		// Opening the asset throws if the bundled page is missing, so this proves the loaded
		// address points at a real file.
		activity.getAssets().open("www/index.html").close();
		assertEquals(View.VISIBLE, splash().getVisibility());
		assertTrue(shadowOf(webView).getWebViewClient() instanceof PageClient);
		assertTrue(shadowOf(webView).getOnLongClickListener() instanceof LongClickBlocker);
		assertSame(activity.tts, ShadowTextToSpeech.getLastTextToSpeechInstance());
	}

	@Test
	public void speechEngineSpeaksGermanLowAndFast() {
		ShadowTextToSpeech.addLanguageAvailability(Locale.GERMAN);
		// Registering German first lets the language be set; the listener captured at construction
		// is then fired by hand with SUCCESS.
		shadowOf(activity.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(Locale.GERMAN, shadowOf(activity.tts).getCurrentLanguage());
		assertEquals(60, speechParams().getInt("pitch"));
		assertEquals(150, speechParams().getInt("rate"));
		assertTrue(ShadowLog.getLogsForTag("TTS").isEmpty());
	}

	@Test
	public void missingGermanVoiceIsLoggedAndFailedInitSetsNothing() {
		// On ERROR nothing is set. The SUCCESS call below has no German registered, so it logs the
		// unsupported language yet still sets pitch and rate.
		activity.onInit(TextToSpeech.ERROR);
		assertEquals("Initilization Failed!", ShadowLog.getLogsForTag("TTS").get(0).msg);
		assertNull(shadowOf(activity.tts).getCurrentLanguage());
		assertFalse(speechParams().containsKey("pitch"));

		activity.onInit(TextToSpeech.SUCCESS);
		assertEquals("This Language is not supported", ShadowLog.getLogsForTag("TTS").get(1).msg);
		assertEquals(60, speechParams().getInt("pitch"));
		assertEquals(150, speechParams().getInt("rate"));
	}

	@Test
	public void finishedPageShowsContentAfterTheSplashDelay() {
		shadowOf(webView).getWebViewClient()
				.onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
		// 2999 ms leaves the swap pending and one more millisecond runs it, which pins the delay
		// at exactly 3000 ms after onPageFinished.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
		assertEquals(View.INVISIBLE, webView.getVisibility());
		assertEquals(View.VISIBLE, splash().getVisibility());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(View.VISIBLE, webView.getVisibility());
		assertEquals(View.INVISIBLE, splash().getVisibility());
	}

	@Test
	public void backKeyAsksThenMovesTheTaskToTheBack() {
		AlertDialog dialog = pressBack();
		assertEquals(activity.getString(R.string.back_to_home_question),
				shadowOf(dialog).getMessage().toString());
		assertEquals(activity.getString(R.string.back_to_home_button),
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		// Moving the task back leaves the activity unfinished, unlike a plain back press, which
		// would finish it.
		assertFalse(activity.isFinishing());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void cancelAndCancellingTheBackDialogOnlyCloseIt() {
		AlertDialog dialog = pressBack();
		assertEquals(activity.getString(R.string.cancel),
				dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());

		dialog = pressBack();
		// cancel() is what a touch outside or the back key on the dialog triggers; like the
		// negative button, it only closes the dialog.
		dialog.cancel();
		assertFalse(dialog.isShowing());
		assertFalse(shadowOf(activity).isTaskMovedToBack());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void longPressIsConsumed() {
		// A true return marks the long press as handled, so the WebView's own long-press handling
		// does not run.
		assertTrue(shadowOf(webView).getOnLongClickListener().onLongClick(webView));
	}

	@Test
	public void rotationKeepsTheActivityAndItsPage() {
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		// The same instance and the same WebView mean the rotation did not recreate the activity,
		// so the loaded page stays in place.
		assertSame(activity, controller.get());
		assertSame(webView, controller.get().findViewById(R.id.webview));
	}

	@Test
	public void closeStopsAndShutsDownSpeech() {
		controller.destroy();
		// Destroying through the controller runs onDestroy, which must both stop current speech
		// and shut the engine down.
		assertTrue(shadowOf(activity.tts).isStopped());
		assertTrue(shadowOf(activity.tts).isShutdown());
	}
}
