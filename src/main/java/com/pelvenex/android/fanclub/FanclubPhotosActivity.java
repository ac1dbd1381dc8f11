/*
 * Shows a fan club photo gallery in a full-screen WebView and lets the user save the current photo
 * to the device gallery or set it as wallpaper. The page tells the activity which photo it is
 * showing by calling setFanItem on the object it sees as FC; that call replaces dataJson, and the
 * buttons read "medium_url" and "name" from it. Save and wallpaper downloads run on a new thread
 * and post their results back through handler, where the progress dialog is dismissed. Without a
 * network the activity shows a message and finishes before any view is wired.
 */
package com.pelvenex.android.fanclub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.pelvenex.android.L;
import com.pelvenex.android.fanclub.lordoftheringstwo.R;
import com.pelvenex.android.util.MediaScannerNotifier;
import com.pelvenex.android.util.NetUtils;
import com.pelvenex.android.util.Utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class FanclubPhotosActivity extends Activity {
	private static final String TAG = "FanclubPhotosActivity - ";

	public WebView mWebView;

	public Button saveButton;
	public Button wallpaperButton;
	public Button nextPhotoButton;
	public Button previousPhotoButton;
	public Button setAsRingtoneButton;
	public Bitmap currentBitmap;

	/**
	 * Created while the activity is constructed, so it is bound to the main thread and every
	 * runnable posted through it runs on the UI thread.
	 */
	Handler handler = new Handler();
	/**
	 * Replaced in onCreate by the props_photo_sdcard_path resource, but only when a network is
	 * available.
	 */
	String photoSdcardPath = "media";
	private ProgressDialog progressDialog = null;
	/**
	 * Starts empty, so isDataValid is false and the save and wallpaper buttons do nothing until
	 * the page has called setFanItem at least once.
	 */
	private JSONObject dataJson = new JSONObject();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i(L.LOGTAG, "WebViewTest Activity");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.photos_layout);

		// Every view and listener below is set up only on this branch; the else branch finishes
		// the activity instead.
		if (NetUtils.isNetworkAvailable(this)) {
			Utils.showToastShort(this, R.string.msg_please_wait);
			photoSdcardPath = getString(R.string.props_photo_sdcard_path);

			mWebView = findViewById(R.id.photos_web_view);
			WebSettings webSettings = mWebView.getSettings();
			webSettings.setSavePassword(false);
			webSettings.setSaveFormData(false);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setSupportZoom(false);
			mWebView.setInitialScale(100);
			mWebView.setBackgroundColor(getResources().getColor(R.color.bg_color));

			// The page reaches this object as window.FC and calls FC.setFanItem(json) to report
			// the photo on screen.
			mWebView.addJavascriptInterface(new JavaScriptInterface(), "FC");
			mWebView.setVerticalScrollBarEnabled(false);
			mWebView.setHorizontalScrollBarEnabled(false);

			// The page address is the photos base URL with the fan club id appended directly, with
			// no separator added.
			String url = getString(R.string.fanclub_photos_url)
					+ getString(R.string.fanclub_id);
			mWebView.loadUrl(url);

			wallpaperButton = findViewById(R.id.photosWallpaperButton);
			wallpaperButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (isDataValid()) {
						// Indeterminate and not cancelable (true, false), so the user cannot start
						// a second download while this one runs.
						progressDialog = ProgressDialog.show(
								FanclubPhotosActivity.this, "",
								"Downloading. Please wait...", true, false);
						new Thread() {
							public void run() {
								// fetch blocks on the network, so the download runs off the UI
								// thread.
								currentBitmap = downloadImageAsBitmap(
										FanclubPhotosActivity.this,
										dataJson.optString("medium_url"));
								// The wallpaper is set and the dialog dismissed on the UI thread;
								// setAsWallPaper also handles a null bitmap from a failed
								// download.
								handler.post(new Runnable() {
									public void run() {
										setAsWallPaper(currentBitmap);
										progressDialog.dismiss();
									}
								});
							}
						}.start();
					}
				}
			});

			saveButton = findViewById(R.id.photosSaveButton);
			saveButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isDataValid()) {
						// Storage is checked before downloading, so nothing is fetched when it is
						// not mounted.
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							progressDialog = ProgressDialog.show(FanclubPhotosActivity.this,
									"", "Downloading. Please wait...", true,
									false);
							new Thread() {
								public void run() {
									currentBitmap = downloadImageAsBitmap(
											FanclubPhotosActivity.this,
											dataJson.optString("medium_url"));
									Log.d(L.LOGTAG, "SDcard installed");
									System.out.println("----------currentBitmap-----------" + currentBitmap);
									// Saving also runs on the worker thread; only the boolean
									// result reaches the UI runnable, through this final local.
									final boolean saved = saveBitmapToGallery(currentBitmap, FanclubPhotosActivity.this);
									handler.post(new Runnable() {
										public void run() {
											Toast.makeText(
													FanclubPhotosActivity.this,
													saved ? R.string.msg_success_saved : R.string.msg_error_cannot_save_file,
													Toast.LENGTH_SHORT).show();
											progressDialog.dismiss();
										}
									});
								}
							}.start();
						} else {
							Log.d(L.LOGTAG, "No SDcard installed");
							Toast.makeText(FanclubPhotosActivity.this,
									R.string.text_no_sdcard,
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
			
			previousPhotoButton = findViewById(R.id.photoPreviousButton);
			previousPhotoButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Navigation happens inside the page; dataJson changes only if the page then
					// calls FC.setFanItem.
					mWebView.loadUrl("javascript:previous();");
					L.d(TAG, "onPreviousPhoto()");
				}
			});
			nextPhotoButton = findViewById(R.id.photoNextButton);
			nextPhotoButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mWebView.loadUrl("javascript:next();");
					L.d(TAG, "onNextPhoto()");
				}
			});
		} else {
			Utils.showToastLong(this, R.string.msg_no_network);
			finish();
		}
	}

	/**
	 * A null bitmap is turned into an IOException, so a failed download and a failed setWallpaper
	 * show the same error toast.
	 */
	private void setAsWallPaper(Bitmap currentBitmap) {
		try {
			if (currentBitmap == null) {
				throw new IOException("no image was downloaded");
			}
			setWallpaper(currentBitmap);
			handler.post(new Runnable() {
				public void run() {
					Toast.makeText(FanclubPhotosActivity.this,
							R.string.msg_success_wallpaper_set,
							Toast.LENGTH_SHORT).show();
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(FanclubPhotosActivity.this,
					R.string.msg_error_cannot_save_file, Toast.LENGTH_SHORT)
					.show();
		}

	}

	/*
	 * Download image from the internet, as a Bitmap
	 */
	public Bitmap downloadImageAsBitmap(Context context, String imageUrl) {
		// Returns null for a malformed URL, any I/O error, or data BitmapFactory cannot decode;
		// callers treat null as failure.
		Bitmap bitmap = null;
		try {
			InputStream is = fetch(imageUrl);
			bitmap = BitmapFactory.decodeStream(is);
			is.close();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println("DOWNLOADImageAsBitmap  bitmap= " + bitmap);
		return bitmap;

	}

	/**
	 * Opens an HTTP connection and returns its response body stream; the caller must close it.
	 */
	public static InputStream fetch(String urlString)
			throws MalformedURLException, IOException {
		URL url = new URL(urlString);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setDoInput(true);
		connection.connect();
		return connection.getInputStream();
	}

	/**
	 * Unlike the save button, this saves whatever currentBitmap already holds and downloads
	 * nothing; it runs on the UI thread.
	 */
	public void openSaveSdcardDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.save))
				.setNegativeButton(
						getResources().getString(android.R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						})
				.setPositiveButton(
						getResources().getString(R.string.button_ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
									Log.d(L.LOGTAG, "SDcard installed");
									System.out.println("----------currentBitmap-----------" + currentBitmap);
									boolean saved = saveBitmapToGallery(currentBitmap, FanclubPhotosActivity.this);
									Toast.makeText(FanclubPhotosActivity.this,
											saved ? R.string.msg_success_saved : R.string.msg_error_cannot_save_file,
											Toast.LENGTH_SHORT).show();
								} else {
									Log.d(L.LOGTAG, "No SDcard installed");
									 Toast.makeText(FanclubPhotosActivity.this, R.string.text_no_sdcard, Toast.LENGTH_SHORT).show();
								}
							}
						});
		Dialog alertDialog = alert.create();
		alertDialog.show();
	}

	/**
	 * Creates a MediaStore image row named from dataJson, writes the bitmap into it as a JPEG at
	 * quality 100, then hands the file path to MediaScannerNotifier. Returns false for a null
	 * bitmap or any failure while writing.
	 */
	public boolean saveBitmapToGallery(Bitmap newBitmap, Context c) {
		if (newBitmap == null) {
			return false;
		}
		ContentResolver cr = c.getContentResolver();
		ContentValues cv = new ContentValues();

		cv.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, dataJson.optString("name"));
		cv.put(MediaStore.Images.ImageColumns.TITLE, dataJson.optString("name"));
		cv.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, System.currentTimeMillis());
		cv.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
		cv.put(MediaStore.Images.ImageColumns.DESCRIPTION, "From Fan Club");
		cv.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());

		// The returned Uri points at the new row, and openOutputStream below writes the image
		// bytes into it.
		Uri newImage = cr.insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);

		try {
			OutputStream outStream = cr.openOutputStream(newImage);
			try {
				if (!newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream)) {
					throw new IOException("cannot write the image");
				}
			} finally {
				// The stream is closed even when compress fails, before the exception reaches the
				// catch blocks below.
				outStream.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (Exception anyException) {
			anyException.printStackTrace();
			return false;
		}
		// c must be an Activity here, because getRealPathFromURI casts it in order to call
		// managedQuery.
		String realPath = getRealPathFromURI(newImage,c);
		System.out.println("---------------------realPath---------------" + realPath);
		new MediaScannerNotifier(c, realPath, "image/jpeg");
		return true;
	}
	
	/**
	 * Reads the DATA column of the first row for the given content Uri; managedQuery ties the
	 * cursor's lifetime to the activity.
	 */
	public static String getRealPathFromURI(Uri contentUri,Context c) {
	    String[] proj = { MediaStore.Images.Media.DATA };
	    Cursor cursor = ((Activity) c).managedQuery(contentUri, proj, null, null, null);
	    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    cursor.moveToFirst();
	    return cursor.getString(column_index);
	}

	final class JavaScriptInterface {
		@JavascriptInterface
		public void setFanItem(String json) {
			L.d(TAG, "setFanItem() json:" + json);
			System.out.println("setFanItem() json:" + json);
			try {
				// Invalid JSON is logged and the previous dataJson is kept unchanged.
				dataJson = new JSONObject(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * optString returns "" for a missing key, so an empty dataJson gives false, and any non-empty
	 * medium_url gives true.
	 */
	boolean isDataValid() {
		return dataJson.optString("medium_url") != null
				&& !dataJson.optString("medium_url").equals("");
	}
}
