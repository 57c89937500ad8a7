package com.solsatra.android.GloftMC4M;

import android.app.Activity;
import android.content.res.Configuration;
import android.webkit.WebView;

import java.util.Locale;

/**
 * Ad Wrapper class. Sets up the shared variables and the download progress
 * dialog prompt.
 */
public final class WebAdManager
{
	/** Set once the download progress dialog has been dismissed */
	public static boolean							dismissed				= false;
	/** IO error message resource */
	public static String							ioErrorMessage			= null;
	/** Exception error message resource */
	public static String							exceptionMessage		= null;
	/** Network Error message resource */
	public static String							networkErrorMessage		= null;
	/** Cancelable flag passed to the download progress dialog */
	public static boolean							cancelable				= true;
	public static boolean							loaded					= false;
	/** Custom language applied to the app resources, if set */
	public static String							language				= null;
	/** Activity hosting the dialogs */
	public static Activity							activity;
	public static int								loadCount;
	public static int								retryCount;
	public static long								startTime;
	String 											url						= "";
	String 											tag						= "";
	/**
	 * Download progress dialog; its dismissal sets the dismissed flag
	 */
	DownloadProgressDialog							progressDialog			= null;
	/**
	 * Shared WebView, used to read the default user agent
	 */
	static 	WebView								sharedWebView			= null;
	/** Reference to the inner WebView's UserAgentString */
	static	String								userAgent				= null;

	/**
	 * Creates a new instance of the manager and shows the download progress dialog
	 * 
	 * @param act
	 *            The activity that requests this setup, to associate the dialog
	 * @param cancel
	 *            Not used; the dialog is always created cancelable
	 */
	WebAdManager(Activity act, boolean cancel)
	{
		// activity is static and shared by all instances, so the newest manager redirects every
		// dialog to this activity. It must be set before applyLanguage, which reads it.
		activity = act;
		
		// The language is applied before any strings are read, so the messages come in that
		// language.
		applyLanguage();

		// When called off the UI thread, the constructor returns before the dialog exists, and
		// progressDialog stays null until this runs.
		activity.runOnUiThread(new WebViewSetupRunnable(this));
		
		// Load the error messages and other details locally
		WebAdManager.ioErrorMessage = activity.getString(R.string.string_error_io_exception);
		if(WebAdManager.ioErrorMessage.equals("")) WebAdManager.ioErrorMessage = activity.getString(R.string.string_error_io_exception);
		WebAdManager.exceptionMessage = activity.getString(R.string.string_error_exception);
		if(WebAdManager.exceptionMessage.equals("")) WebAdManager.exceptionMessage = activity.getString(R.string.string_error_exception);
		WebAdManager.networkErrorMessage = activity.getString(R.string.string_network_error);
		if(WebAdManager.networkErrorMessage.equals("")) WebAdManager.networkErrorMessage = activity.getString(R.string.string_network_error);

		final String dialogMessage = activity.getString(R.string.string_downloading);
		if(dialogMessage.equals("")) WebAdManager.activity.getString(R.string.string_downloading);
		
		final String downloadFinished = activity.getString(R.string.string_download_finish_dialog_successfull);
		if(downloadFinished.equals("")) WebAdManager.activity.getString(R.string.string_download_finish_dialog_successfull);

		cancelable = true;
	}
	
	/**
	 * Does nothing when language is null. Otherwise it changes the process-wide default locale as
	 * well as the activity's resources.
	 */
	public static void applyLanguage() {
		if(language != null) {
			Locale locale = new Locale(language); 
			Locale.setDefault(locale);
			Configuration config = new Configuration(); 
			config.locale = locale;
			activity.getBaseContext().getResources().updateConfiguration(config, null);
		}
	}
	
	/**
	 * Dismisses the progress dialog and notifies the Ad Callback
	 * @param ad the adCallback object
	 */
	public final void dismissProgressAndNotify(AdCallback ad) {
		// The dialog is dismissed only if it exists, since the setup runnable may not have created
		// it yet.
		if(WebAdManager.activity != null && this.progressDialog != null){
			// Dismiss the download progress
			WebAdManager.activity.runOnUiThread(new DismissProgressRunnable(this));
		}
		
		// The flag is read now, on the calling thread, so a dismissal posted just above cannot
		// suppress this notification. Only an earlier dismissal does.
		if(!WebAdManager.dismissed) {
			// Notify the callback unless the progress dialog was already dismissed
			WebAdManager.activity.runOnUiThread(new NotifyCallbackRunnable(this, ad));
		}
	}
}
