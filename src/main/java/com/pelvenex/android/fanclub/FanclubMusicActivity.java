/*
 * Shows a sound list page in a WebView and acts on the item the page last reported through the FC
 * bridge. setFanItem stores that item as dataJson, and the buttons read its url, name and author:
 * save and set-as-ringtone download the url on a worker thread, add the file to the MediaStore and
 * report back through handler; play streams it and also opens it in an external player; previous
 * and next call page functions. mPlayer and isPlaying are shared by startPlaying, the player
 * callbacks and every stop path, and each path that ends playback releases mPlayer and clears
 * isPlaying.
 */
package com.pelvenex.android.fanclub;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.pelvenex.android.L;
import com.pelvenex.android.fanclub.lordoftheringstwo.R;
import com.pelvenex.android.util.FileUtils;
import com.pelvenex.android.util.MediaScannerNotifier;
import com.pelvenex.android.util.NetUtils;
import com.pelvenex.android.util.Utils;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class FanclubMusicActivity extends Activity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
	
	private static final String TAG = "FanclubMusicActivity - ";

	private WebView mWebView;
	
	MediaPlayer mPlayer;
	/**
	 * True from the moment startPlaying creates mPlayer until stopPlaying, onCompletion or a
	 * failed start releases it.
	 */
	private boolean isPlaying = false;
	
	public Button nextSoundButton;
	public Button previousSoundButton;
	public Button saveButton;
	public Button setAsRingtoneButton;
	public Button playRingtoneButton;
	public Button stopRingtoneButton;
	public Intent musicPlayerIntent;
	
	/**
	 * Created on the main thread along with the activity, so runnables posted from download
	 * threads run on the UI thread, where the dialog and toasts are handled.
	 */
	private Handler handler = new Handler();
	/**
	 * Replaced by setFanItem from page script; it starts empty, so save, ringtone, play and stop
	 * do nothing until the page has sent an item with a url.
	 */
	private JSONObject dataJson = new JSONObject();
	/**
	 * Each save or ringtone click shows it non-cancelable, so only the runnables posted through
	 * handler dismiss it.
	 */
	private ProgressDialog progressDialog = null;
    /**
     * Passed as the directory to both downloadRemoteFile and getFileFromSdCard, so the download
     * and the later lookup use the same place; overwritten from props_music_sdcard_path once the
     * network check passes.
     */
    String mediaSdcardPath = "media";

	// a failed download closes the progress dialog and tells
	private final Runnable downloadFailed = new Runnable() {
		// Posted through handler when a download reports a negative progress value, so dismissing
		// the dialog happens on the UI thread.
		public void run() {
			progressDialog.dismiss();
			Utils.showToastShort(FanclubMusicActivity.this, getString(R.string.msg_error_cannot_save_file));
		}
	};
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	Log.i(L.LOGTAG, "WebViewTest Activity");
        
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		             WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.music_layout);
        
        
        // check if connection is available
		if (!NetUtils.isNetworkAvailable(this)) {
			Utils.showToastLong(this, R.string.msg_no_network);
			finish();
		} else {
			
			Utils.showToastShort(this, R.string.msg_please_wait);
			
			mediaSdcardPath = getString(R.string.props_music_sdcard_path);

	        mWebView = findViewById(R.id.music_web_view);
	       
	    	// init web view
	    	WebSettings webSettings = mWebView.getSettings();
	        webSettings.setSavePassword(false);
	        webSettings.setSaveFormData(false);
	        webSettings.setJavaScriptEnabled(true);
	        webSettings.setSupportZoom(false);
	        mWebView.setInitialScale(100);
	        mWebView.setBackgroundColor(getResources().getColor(R.color.bg_color));
	        mWebView.addJavascriptInterface(new JavaScriptInterface(), "FC");
	        mWebView.setVerticalScrollBarEnabled(false);
	        mWebView.setHorizontalScrollBarEnabled(false);
	        
	        // load content
	        String uri = getResources().getString(R.string.fanclub_music_url)+getString(R.string.fanclub_id);

	        // When opened with the soundbites extra, the same fanclub_id is loaded under the
	        // soundbites url instead.
	        if (getIntent().getBooleanExtra("soundbites", false)) {
	        	uri = getResources().getString(R.string.fanclub_music_soundbites_url)+getString(R.string.fanclub_id);
	        }

	        mWebView.loadUrl(uri);
	        
	        // init save button component
	     	saveButton = findViewById(R.id.musicSaveButton);

	     	saveButton.setOnClickListener(new OnClickListener() {
	     		
	     		public void onClick(View v) {
	     			// The check runs before the dialog is shown, so a click without a url leaves
	     			// no dialog open.
	     			if (!isDataValid()) {
	     				return;
	     			}
	     			
	     			progressDialog = ProgressDialog.show(FanclubMusicActivity.this, "", "Downloading. Please wait...", true,false);    			        			
	     			Thread downloader = new Thread() {
	     		        public void run() {
    			 			
	     		        	// The name is taken from the item's name field with any directory part
	     		        	// removed, e.g. "tracks/Theme" gives "Theme.mp3".
	     		        	final String fileName = getSoundFileName();
	     		        	
	     	     			NetUtils.downloadRemoteFile(FanclubMusicActivity.this, 
	     	     					dataJson.optString("url"), 
	     	     					mediaSdcardPath, 
	     	     					fileName, 
	     	     					new Observer() {
		     							// downloadRemoteFile reports progress as an Integer
		     							// through this observer; the UI work below is posted
		     							// through handler, since downloadRemoteFile is called from
		     							// the downloader thread.
		     							public void update(Observable observable, Object data) {
		     								Integer percent = (Integer)data;
		     								L.d(L.LOGTAG, " - Download sound file Progress:", percent," fileName:", fileName);
		     								
		     								// A value of 10 or more runs the finishing steps and a
		     								// negative one posts downloadFailed; values from 0 to
		     								// 9 are only logged.
		     								if (percent >=10) {
		     									L.d(L.LOGTAG, " finished download:");
		     									
		     									// locate downloaded file on sdcard
		     									final File soundFile = FileUtils.getFileFromSdCard(mediaSdcardPath, fileName);
		     									// The MediaStore row is added only for an existing,
		     									// readable file, with TITLE and ARTIST from the
		     									// item's name and author and flags marking it as
		     									// music but not a ringtone.
		     									if (soundFile.exists() && soundFile.canRead()) {
		     										// insert to media library
		     										ContentValues values = new ContentValues();
		     										values.put(MediaStore.MediaColumns.DATA, soundFile.getAbsolutePath());
		     										values.put(MediaStore.MediaColumns.TITLE, dataJson.optString("name"));
		     										values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
		     										values.put(MediaStore.Audio.Media.ARTIST, dataJson.optString("author"));
		     										
		     										values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
		     										values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		     										values.put(MediaStore.Audio.Media.IS_ALARM, false);
		     										values.put(MediaStore.Audio.Media.IS_MUSIC, true);
		     										Uri uri = MediaStore.Audio.Media.getContentUriForPath(soundFile.getAbsolutePath());
		     										getContentResolver().insert(uri, values);
		     										
		     									}
		     									
		     									// The message is picked when the runnable runs: the
		     									// saved path if the file exists, the error text
		     									// otherwise.
		     									handler.post(new Runnable()  {
		     											public void run() {
		     												progressDialog.dismiss();
		     												Utils.showToastShort(FanclubMusicActivity.this, soundFile.exists() ? getString(R.string.msg_saved_at)+" "+soundFile.getAbsolutePath() : getString(R.string.msg_error_cannot_save_file));
		     											}
		     										});
		     									

		     									// make sdcard scanner aware of new file
		     									new MediaScannerNotifier(FanclubMusicActivity.this, soundFile.getAbsolutePath(), "audio/mp3");
		     								}	
		     								
		     								if (percent < 0) {
		     									handler.post(downloadFailed);
		     								}
		     								
		     								if (percent >=0) {
		     								}
		     							}
		     						});
	     		     				        	
							}
	     		    };
	     		    downloader.start();
	     		}
	     	});	
	     	
	     	
	     	// init set as ringtone button component
	     	setAsRingtoneButton = findViewById(R.id.musicRingtoneButton);
	     	setAsRingtoneButton.setOnClickListener(new OnClickListener() {
	     		
	     		public void onClick(View v) {
	     			if (!isDataValid()) {
	     				return;
	     			}
	     			
	     			progressDialog = ProgressDialog.show(FanclubMusicActivity.this, "", "Downloading. Please wait...", true,false);    			        			
	     			Thread downloader = new Thread() {
	     		        public void run() {
	     		        	final String fileName = getSoundFileName();
	     		        	
	     		        	
	     	     			NetUtils.downloadRemoteFile(FanclubMusicActivity.this, 
	     	     					dataJson.optString("url"), 
	     	     					mediaSdcardPath, 
	     	     					fileName, 
	     	     					new Observer() {
		     							public void update(Observable observable, Object data) {
		     								Integer percent = (Integer)data;
		     								L.d(L.LOGTAG, " - Download sound file Progress:", percent," fileName:", fileName);
		     								
		     								if (percent >=10) {
		     									L.d(L.LOGTAG, " finished download:");
		     									
		     									// locate downloaded file on sdcard
		     									final File soundFile = FileUtils.getFileFromSdCard(mediaSdcardPath, fileName);
		     									// uri stays null unless the insert below runs and
		     									// returns a row; that alone picks the success or
		     									// error message posted afterwards.
		     									Uri uri = null;
		     									if (soundFile.exists() && soundFile.canRead()) {

		     										// insert to media library
		     										ContentValues values = new ContentValues();
		     										values.put(MediaStore.MediaColumns.DATA, soundFile.getAbsolutePath());
		     										values.put(MediaStore.MediaColumns.TITLE, dataJson.optString("name"));
		     										values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
		     										values.put(MediaStore.Audio.Media.ARTIST, dataJson.optString("author"));
		     										
		     										// Unlike the save path, IS_RINGTONE is true, and the
		     										// row uri returned by insert, not the collection
		     										// uri, becomes the default ringtone.
		     										values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		     										values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		     										values.put(MediaStore.Audio.Media.IS_ALARM, false);
		     										values.put(MediaStore.Audio.Media.IS_MUSIC, true);
		     										uri = MediaStore.Audio.Media.getContentUriForPath(soundFile.getAbsolutePath());
		     										uri = getContentResolver().insert(uri, values);
		     									
		     								    	RingtoneManager.setActualDefaultRingtoneUri(FanclubMusicActivity.this, RingtoneManager.TYPE_RINGTONE, uri);
		     							                
		     							    	
		     							    	// make sdcard scanner aware of new file
		     							    	new MediaScannerNotifier(FanclubMusicActivity.this, soundFile.getAbsolutePath(), "audio/mp3");
		     									}
		     									final int message = uri != null ? R.string.msg_ringtone_set : R.string.msg_error_cannot_save_file;
		     									handler.post(new Runnable() {
		     											public void run() {
		     												progressDialog.dismiss();
		     												Utils.showToastShort(FanclubMusicActivity.this, getString(message));
		     											}
		     										});
		     								}	
		     								
		     								
		     								if (percent < 0) {
		     									handler.post(downloadFailed);
		     								}
		     								
		     								if (percent >=0) {
		     								}
		     							}
		     						});
	     		     				        	
							}
	     		    };
	     		    downloader.start();
	     				
	     		}
	     	});	
	     	
	     	
	     	
	     	
	     	// init play ringtone button component
	     	playRingtoneButton = findViewById(R.id.musicPlayButton);
	     	playRingtoneButton.setOnClickListener(new OnClickListener() {
	     		
	     		public void onClick(View v) {
	     			if (!isDataValid()) {
	     				return;
	     			}

	     			// Buttons are swapped before startPlaying runs; stop later swaps them back
	     			// even when nothing is playing, because stopPlaying then just returns.
	     			stopRingtoneButton.setVisibility(View.VISIBLE);
	     			playRingtoneButton.setVisibility(View.INVISIBLE);
	     			startPlaying(dataJson.optString("url"));
	     			
	     			// also hand the sound over to an external player
	     			musicPlayerIntent = new Intent(Intent.ACTION_VIEW);
	     			String url = dataJson.optString("url");
	     			Uri uri = Uri.parse(url);

	     	        
	     			// The type comes from the url text: one containing ".mp3" gives audio/mp3,
	     			// otherwise one containing ".wav" gives audio/wav, and anything else falls
	     			// back to audio/mp3, e.g. ".../clip.ogg" gives audio/mp3.
	     			String type = "audio/mp3";
	     	        if (url.contains(".mp3")) {
	     	        	type = "audio/mp3";
	     	        } else if (url.contains(".wav")) {
	     	        	type = "audio/wav";
	     	        } else {
	     	        	// assume type mp3
	     	        	type = "audio/mp3";
	     	        }
	     	        
	     	        
	     	        musicPlayerIntent.setDataAndType(uri, type);
	     	        // startActivity throws ActivityNotFoundException if no app handles this data
	     	        // and type; when one opens, this screen pauses and onPause stops the in-app
	     	        // playback just started.
	     	        startActivity(musicPlayerIntent);
	     		}
	     	});	 
	     	
	     	
	     	
	     	// init stop ringtone button component 
	     	stopRingtoneButton = findViewById(R.id.musicStopButton);
	     	stopRingtoneButton.setOnClickListener(new OnClickListener() {
	     		
	     		public void onClick(View v) {
	     			if (!isDataValid()) {
	     				return;
	     			}
	     			
	     			stopRingtoneButton.setVisibility(View.INVISIBLE);
	     			playRingtoneButton.setVisibility(View.VISIBLE);
	     			stopPlaying();
	     			
	     		}
	     	});	
	     	
	     	
	     	
	     	
	     	
	     	
	     	previousSoundButton = findViewById(R.id.photoPreviousButton);
	     	previousSoundButton.setOnClickListener(new OnClickListener() {
	     		
	     		public void onClick(View v) {
	     			// The previous and next buttons only run the page's previous() and next()
	     			// functions and do not check dataJson.
	     			mWebView.loadUrl("javascript:previous();");
	        		L.d(TAG, "onPreviousPhoto()");
	     		}
	     	});	
	     	
	     	
	     	
	     	
	     	
	     	
	     	nextSoundButton = findViewById(R.id.photoNextButton);
	     	nextSoundButton.setOnClickListener(new OnClickListener() {
	     		
	     		public void onClick(View v) {
	     			mWebView.loadUrl("javascript:next();");
	        		L.d(TAG, "onNextPhoto()");
	     		}
	     		
	     	});	
	     	
	     	

		}
    }

    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	L.d(TAG, "onKeyDown()");
        	// Back stops playback before the default handling closes the screen.
        	stopPlaying();
        }
        
        
        return super.onKeyDown(keyCode, event);
    }
    
    
    
    @Override
    protected void onPause() {
    	// Stopping here keeps a player from running once the screen leaves the foreground, for any
    	// reason.
    	stopPlaying();
    	super.onPause();
    }
    
    
    /**
     * Javascript Interface class
     *  - commands are triggered from javascript and executed here
     *    on the native side
     */
    final class JavaScriptInterface {
        
        @JavascriptInterface
        public void setFanItem( String jsonString ) {
        	L.d(TAG, "setFanItem() json:"+jsonString);
        	try {
        		
				// The whole item is replaced; invalid JSON is only printed and the previous item
				// stays. This runs on a WebView background thread while the buttons read dataJson
				// on the UI thread.
				dataJson = new JSONObject(jsonString);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
    }	
    
		
    
    
    
    // start playing using MediaPlayer
    protected void startPlaying(String file) {
        // A second play while one is active is ignored; isPlaying is set before preparing, so the
        // guard also covers an asynchronous prepare still in progress.
        if (isPlaying) {
        	return;
        }
        
        try {
            mPlayer =  new MediaPlayer();
            isPlaying = true;
            
            Log.d("Audio startPlaying", "audio: " + file);
            if (isStreaming(file)) {
            	
            	Log.d("AudioStartPlaying", "Streaming");
            	mPlayer.setDataSource(file);
            	mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            	mPlayer.prepareAsync();
            	
            } else {
            	Log.d("AudioStartPlaying", "File");
            	
            	mPlayer.setDataSource("/sdcard/"+file);
            	mPlayer.prepare();

            }
            mPlayer.setOnPreparedListener(this);
			
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure releases the player and resets the flag, so a later play click starts
            // over.
            mPlayer.release();
            isPlaying = false;
        }
    }
    
    
    // stop playing call if currently playing
    public void stopPlaying() {
    	if (!isPlaying) {
    		return;
    	}
    	
        // Releasing frees the player, and clearing isPlaying afterwards keeps later calls from
        // using the released mPlayer.
        mPlayer.stop();
        mPlayer.release();
        
        isPlaying = false;
    }      
    
    
  
    
    
    private boolean isStreaming(String file) {
    	return file.contains("http://") || file.contains("https://");
    }
    
    
    /**
     * Queries the uri for the MediaStore DATA column and returns that value from the first row;
     * the context must be an Activity, as it is cast to one for managedQuery.
     */
    public static String getRealPathFromURI(Uri contentUri, Context context) {
    	String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = ((Activity) context).managedQuery(contentUri, proj,  null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
    }
 

    @Override
	public void onPrepared(MediaPlayer mp) {
        // Playback starts only if it has not been stopped in the meantime; completion and
        // buffering listeners are attached just before starting.
        if (isPlaying) {
        	mPlayer.setOnCompletionListener(this);
            mPlayer.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
    			
    			@Override
    			public void onBufferingUpdate(MediaPlayer mPlayer, int percent) {
    				Log.d("AudioOnBufferingUpdate", "percent: " + percent);
    			}
    		});
    		
        	mPlayer.setVolume(10, 10);
        	mPlayer.start();
        }
		
	}


	@Override
	public void onCompletion(MediaPlayer mp) {
		// Releasing and clearing isPlaying at the end of playback means a later stopPlaying
		// returns early instead of touching the released player.
		mPlayer.stop();
        mPlayer.release();
        isPlaying = false;
	}

	
	
	
	boolean isDataValid() {
		// optString returns an empty string for a missing key, so an item without a url is
		// rejected the same way as one with an empty url.
		if (dataJson.optString("url") == null || dataJson.optString("url").equals("")) {
			return false;
		}
		
		return true;
	}
	
	
	/**
	 * File.getName keeps only the text after the last separator, and ".mp3" is always appended,
	 * even to names that already end in it.
	 */
	private String getSoundFileName() {
		return new File(dataJson.optString("name")).getName()+".mp3";
	}
		
    
}
