/*
 * Requests a merchant transaction id with an HTTP GET and routes the outcome. A 200 or 201 reply
 * is read in full and parsed as JSON, and its merchant_txn_id is stored in the shared static
 * ActivityNavigator.merchantTxnId. A non-empty id opens ActivityNavigator.pendingScreen. An empty
 * id, any other status or any exception (including a missing JSON key) posts one of three failure
 * tasks to the main looper. The shared field is written before it is checked, so it holds the
 * empty value after that failure.
 */
package com.solsatra.android.GloftMC4M;

import android.os.Handler;
import android.os.Looper;

import com.solsatra.android.wrapper.AppContextProvider;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.microedition.midlet.d;

import org.json.JSONObject;

/**
 * Fetches the merchant transaction id with a GET request and then shows
 * either the next screen or the wallet purchase failure layout.
 */
final class MerchantTxnFetcher implements Runnable {
	
    /** transaction id api url **/
	private String url;
	
	/**
	 * Only stores the url; the request is made when run executes.
	 */
	MerchantTxnFetcher(String url) {
		this.url = url;
	}

    @Override
	public final void run(){
		// Bound to the main looper, so the failure layouts are shown on the main thread whichever
		// thread runs this.
		Handler mainHandler = new Handler(Looper.getMainLooper());

		try {
			URL myurl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) myurl.openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("charset", "utf-8");
			// Header values are read from Start.instance and DemoState each time run executes.
			conn.setRequestProperty("x-up-gl-hdidfv", AppContextProvider.getHdidfv(Start.instance));
			conn.setRequestProperty("x-up-gl-anon-credentials", "anonymous:" + DemoState.anonymousId);
			conn.setRequestProperty("x-app", DemoState.getAppId());
			conn.setRequestProperty("x-app-version", d.a(Start.instance, "MIDlet-Version"));
			int status = conn.getResponseCode();
			AppUtils.debugLog("status getMerchantTransactionID:" + status);
			if (status == 200 || status ==201) {
				BufferedReader br = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));
				String line;
				StringBuilder sb = new StringBuilder();
				while ((line = br.readLine()) != null) {
					// readLine drops line endings, so each line is joined back with a newline
					// before parsing.
					sb.append(line + "\n");
				}
				br.close();	
				String sbToStr = sb.toString();
				AppUtils.debugLog("respon json getMerchantTransactionID:" + sbToStr);
				// convert to json object 
				JSONObject jObj = new JSONObject(sbToStr);
				// get merchant txn from api server
				ActivityNavigator.merchantTxnId = jObj.getString("merchant_txn_id");
				// an empty id shows the failure layout, otherwise the next screen
				if (ActivityNavigator.merchantTxnId == null || ActivityNavigator.merchantTxnId.equalsIgnoreCase("")) {
					mainHandler.post(new FailWalletTaskA(this));
				} else {
					// Called directly on the thread running this task, not posted to mainHandler
					// like the failure paths.
					ActivityNavigator.showScreen(ActivityNavigator.pendingScreen);
				}
			}else{
				// show the wallet purchase failure layout
				mainHandler.post(new FailWalletTaskB(this));
			}

		} catch (Exception e) {
			e.toString();
			// show the wallet purchase failure layout
			mainHandler.post(new FailWalletTaskC(this));
		} 
	}
	
}
