/*
 * Listens for the Play Store install-referrer broadcast, turns its referrer string into from, to
 * and campaign values, and reports them with one HTTP GET on a new thread. onReceive filters the
 * broadcast and calls formatReferrer, which returns a map or null, and only a complete map leads
 * to a request. Request failures are logged and dropped, with no retry.
 */
package com.pelvenex.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AnalyticsReceiver extends BroadcastReceiver {
  
	private static final String TAG = "socialinanalytics - ";
	private static final String INSTALL_ACTION  = "com.android.vending.INSTALL_REFERRER";

  @Override
  public void onReceive(Context context, Intent intent) { 
	  
    String rawReferrer = intent.getStringExtra("referrer");
    
   // Both the action and a non-null referrer extra are required; any other broadcast reaching this
   // receiver is ignored.
   if (INSTALL_ACTION.equals(intent.getAction()) && rawReferrer != null) {
      Log.d(TAG, "Raw referrer:"+rawReferrer);
      
      HashMap<String,String> refParams = formatReferrer(rawReferrer);
      if (refParams != null) {
    	  final String params = "&from="+refParams.get("from")+"&to="+refParams.get("to")+"&campaign="+refParams.get("campaign");
          Log.d(TAG, "Formated referrer:"+params);
          
          // submit the referrer in the background
          Thread porkysReferrerThread = new Thread() {
        	  public void run() {
        		 
        		  try {
        			  // The request runs on its own thread because onReceive is called on the main
        			  // thread, where Android rejects network calls; the response is never read.
        			  HttpClient httpClient = new DefaultHttpClient();
        			  String url = "http://referrer.example/analytics/referrer.php?action=2"+params;
        			  HttpGet httpGet = new HttpGet(url);
        			  L.d("NetUtils.doGet() - url:", url);
        			  // execute get
        			  httpClient.execute(httpGet);
        			  httpClient.getConnectionManager().shutdown();
        		  } catch (ClientProtocolException e) {
        				L.e(L.LOGTAG, e.getMessage(), e);
        				e.printStackTrace();
        				Log.w(TAG, "Submit failed - ");
        				
        		  } catch (IOException e) {
        				L.e(L.LOGTAG, e.getMessage(), e);
        				e.printStackTrace();
        				Log.w(TAG, "Submit failed - ");
        		  }catch (Exception e) {
        				L.e(L.LOGTAG, e.getMessage(), e);
        				e.printStackTrace();
        				Log.w(TAG, "Submit failed - ");
        		  }
        	  }
          };
          
          porkysReferrerThread.start();
          
      }
      else {
    	  Log.w(TAG, "Badly formatted referrer, ignored");
      }
    }
  }
  
  
  /**
   * Splits on '&', then each piece on '='; only pieces giving exactly two parts are kept, and a
   * repeated key keeps its last value. For "from=a&to=&campaign=c" the piece "to=" yields just
   * ["to"], as String.split drops trailing empty strings, so "to" is missing and null is returned.
   */
  static HashMap<String, String> formatReferrer(String referrer) {
	  // split referrer into parts
	  String[] referrerParts = referrer.split("&");
	  HashMap<String,String> refParams = new HashMap<String,String>();
	  for (String refParam: referrerParts) {
		  String[] refParamParts = refParam.split("=");
		  if (refParamParts.length != 2) {
			  continue;
		  }
		  refParams.put(refParamParts[0], refParamParts[1]);
	  }
	  // check for validity of params
	  boolean fromOK = refParams.get("from") != null;
	  boolean toOK = refParams.get("to") != null;
	  boolean campaignOK = refParams.get("campaign") != null;
	  
	  if (!fromOK || !toOK || !campaignOK) {
		  Log.w(TAG, "Badly formatted referrer missing campaign, from or to");
		  return null;
	  }

	  return refParams;
  }
  

}
