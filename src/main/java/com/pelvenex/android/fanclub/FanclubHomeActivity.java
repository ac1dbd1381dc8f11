/*
 * Opens the main fanclub screen: it sets L.debugLogEnabled and L.LOGTAG from string resources,
 * goes full screen, and either closes at once without a network or loads a page built from
 * fanclub_url plus fanclub_id into a WebView. The page drives navigation through a JavaScript
 * bridge named FC, whose methods start the photos screen, the music screen, or the music screen
 * with a soundbites flag.
 */
package com.pelvenex.android.fanclub;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelvenex.android.L;
import com.pelvenex.android.fanclub.lordoftheringstwo.R;
import com.pelvenex.android.util.NetUtils;
import com.pelvenex.android.util.Utils;

public class FanclubHomeActivity extends Activity {
	
	private static final String TAG = "FanclubActivity - ";
	
	
	
	public static String CURRENT_IMAGE_URL = "";
	public static String CURRENT_SOUND_URL = "";
	public WebView mWebView;
	
	Handler handler = new Handler();
	private ProgressDialog progressDialog = null;
	MediaPlayer mPlayer;
	private boolean isPlaying = false;

	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// This runs before any L call so they all see these values; only the exact resource text
    	// "true" sets the flag.
    	L.debugLogEnabled = "true".equals(getString(R.string.props_debug_log_enabled));
    	L.LOGTAG = getString(R.string.app_uid);
    	
    	L.i("Fanclub started..");
    	L.d("FanclubActivity in debug mode");
        
        // Window features must be requested before setContentView, or the framework throws, which
        // fixes the order of these steps.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		             WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main);
        this.getWindow().setBackgroundDrawableResource(R.color.bg_color);
        
        // check if connection is available
		if (!NetUtils.isNetworkAvailable(this)) {
			Utils.showToastLong(this, R.string.msg_no_network);
			// The screen closes without loading anything, so mWebView stays null on this path.
			finish();
		} else {
			
			Utils.showToastShort(this, R.string.msg_please_wait);

	        mWebView = findViewById(R.id.home_web_view);

	        
	    	// init web view
	    	WebSettings webSettings = mWebView.getSettings();
	        webSettings.setSavePassword(false);
	        webSettings.setSaveFormData(false);
	        webSettings.setJavaScriptEnabled(true);
	        webSettings.setSupportZoom(false);
	        mWebView.setInitialScale(100);
	        mWebView.setBackgroundColor(getResources().getColor(R.color.bg_color));
	        // Page script reaches JavaScriptInterface as window.FC; only its @JavascriptInterface
	        // methods are callable from there.
	        mWebView.addJavascriptInterface(new JavaScriptInterface(), "FC");
	        mWebView.setVerticalScrollBarEnabled(false);
	        mWebView.setHorizontalScrollBarEnabled(false);
	    	
	           
	        // load content
	        String uri = getResources().getString(R.string.fanclub_url)+getString(R.string.fanclub_id);

	        L.i(TAG, "uri:",uri);
	        
	        mWebView.loadUrl(uri);
	    	
		}
        
    }
    
    
    @Override
    protected void onStart() {
    	super.onStart();
    }
    
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	L.d(TAG, "onKeyDown()");
        }
        
        // Every key, back included, still gets the default handling, so back closes the screen as
        // usual.
        return super.onKeyDown(keyCode, event);
    }
    
    
    /**
     * Javascript Interface class
     *  - commands are triggered from javascript and executed here
     *    on the native side
     */
    final class JavaScriptInterface {
    	
		/**
		 * Bridge methods run on a WebView background thread, not the UI thread; they only build an
		 * intent and start the next screen.
		 */
		@JavascriptInterface
		public void openPhotosPage() {
			Intent myIntent = new Intent(FanclubHomeActivity.this, FanclubPhotosActivity.class);
			FanclubHomeActivity.this.startActivity(myIntent);
		}
		
		
		@JavascriptInterface
		public void openSoundsPage() {
			Intent myIntent = new Intent(FanclubHomeActivity.this, FanclubMusicActivity.class);
			FanclubHomeActivity.this.startActivity(myIntent);
		}
		

        @JavascriptInterface
        public void openSoundbitesPage() {
            Intent myIntent = new Intent(FanclubHomeActivity.this, FanclubMusicActivity.class);
            // FanclubMusicActivity reads this extra to load its soundbites page; openSoundsPage
            // leaves it out, which reads as false.
            myIntent.putExtra("soundbites", true);
            FanclubHomeActivity.this.startActivity(myIntent);
        }
		
    }
    
    
    
    
}
