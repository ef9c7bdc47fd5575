/*
 * Hosts the app as one WebView showing bundled HTML, alongside a text-to-speech engine and a media
 * player that the page drives through PageClient's URL schemes. onCreate builds all three and
 * hides the WebView behind the splash screen until ShowPageRunnable calls showContent. onDestroy
 * releases the engine and the player. The back key asks before sending the app to the background
 * instead of leaving.
 */
package com.syberia.quarterquest.de.hamburg.speicherstadt;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.IOException;
import java.util.Locale;

public class Quarterquest extends Activity implements TextToSpeech.OnInitListener {


	private WebView webView;
    TextToSpeech tts;
    private MediaPlayer mediaPlayer;
    
    /**
     * Milliseconds between a page finishing and its content being shown. Because the field is
     * static, every instance shares it.
     */
    static int splashDelay = 3000;

    /**
     * Speaks a String via TTS
     * 
     * @param text the text to speak
     */
    
    final void speak(String text) {
    	// QUEUE_ADD appends to what is already queued, so consecutive calls are spoken in order,
    	// each followed by half a second of silence.
    	tts.speak(text, TextToSpeech.QUEUE_ADD, null);
    	tts.playSilence(500, TextToSpeech.QUEUE_ADD, null);
    }
    

    final void playAudio(String url) {
    	try {
    		// Resetting returns the player to the idle state that setDataSource needs, so a new
    		// file replaces whatever was playing before.
    		mediaPlayer.pause();
    		mediaPlayer.reset();
    		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    		// The path is relative to the assets' www folder, the same folder index.html loads
    		// from. A missing file raises IOException, which is only logged.
    		AssetFileDescriptor afd = this.getApplicationContext().getAssets().openFd("www/"+url);
    		mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset() , afd.getLength());
    		afd.close();
    		// prepare is synchronous, so start runs only once the data is ready to play.
    		mediaPlayer.prepare();

    		mediaPlayer.start();    	
    		

    	} catch (IOException e) {
    		Log.e("AUDIO", "Error playing file", e);
    		return;
    	}
    }
    

    final void showContent() {
    	webView.setVisibility(View.VISIBLE);
    	View splashScreen = findViewById(R.id.splashscreen);
    	
    	// The null check lets the content be shown even with a layout that has no splash view.
    	if (splashScreen != null) splashScreen.setVisibility(View.INVISIBLE);
    }   
      
    
    final void pauseAudio() {
    	mediaPlayer.pause();
    }
    

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void enableFileUrlAccess() {
        // Lets scripts loaded from file URLs read other origins, local assets included. The
        // setting exists only from Jelly Bean, hence the annotation and the version check in
        // onCreate.
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tts = new TextToSpeech(this, this);
        mediaPlayer = new MediaPlayer();
        
        setContentView(R.layout.main);
        webView = findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        // Kept invisible until showContent runs, so the splash screen stays visible while the page
        // loads.
        webView.setVisibility(View.INVISIBLE);
        settings.setJavaScriptEnabled(true); // enabling javascript
        settings.setDomStorageEnabled(true); // LocalStorage
        settings.setDatabaseEnabled(true);
        settings.setDatabasePath(webView.getContext().getFilesDir().getPath()
                + webView.getContext().getPackageName() + "/databases/");
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        	enableFileUrlAccess();
        }
        
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setBackgroundColor(android.graphics.Color.BLACK);
        webView.loadUrl("file:///android_asset/www/index.html");
        webView.setWebViewClient(new PageClient(this));
        webView.setOnLongClickListener(new LongClickBlocker(this));
    }
    
    
    @Override
    public void onDestroy() {
        // Don't forget to shutdown tts!
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    
    @Override
	public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
             // A German voice is requested. Missing language data is only logged, and the pitch
             // and rate are still applied.
             int result = tts.setLanguage(Locale.GERMAN);
             if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", "This Language is not supported");
             }
             tts.setPitch(0.6f);
             tts.setSpeechRate(1.5f);
        } else {
        	// Initialization failed
			Log.e("TTS", "Initilization Failed!");
        }
		
	}
    
    
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if ( (keyCode == KeyEvent.KEYCODE_BACK)){
    		new AlertDialog.Builder(this)
                .setMessage(R.string.back_to_home_question)
                .setPositiveButton(R.string.back_to_home_button, new BackToHomeListener(this))
                .setNegativeButton(R.string.cancel, new DismissClickListener(this))
                .setOnCancelListener(new CancelDismissListener(this))
                .create().show();
    		// Returning true consumes the back key, so the default handling does not finish the
    		// activity.
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }
    
}
