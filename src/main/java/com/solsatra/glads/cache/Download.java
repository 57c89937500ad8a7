/*
 * Holds one HTTP request and its outcome, shared between a polling caller and a DownloadThread
 * worker. start launches the worker once; the worker fills state, responseData and errorMessage,
 * and the caller polls isPending and isFailed until the request ends.
 */
package com.solsatra.glads.cache;

import com.solsatra.android.wrapper.AppContextProvider;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public final class Download {

    private Thread worker;
    private HttpURLConnection connection;
    byte[] responseData;
    String errorMessage;
    OutputStream outputStream;
    InputStream inputStream;
    String postData;
    String url;
    int timeoutSeconds;
    /**
     * Volatile so the polling thread sees the worker's writes; responseData is set before state 4,
     * so a reader that sees 4 also sees the data.
     */
    volatile int state; // 0 connecting, 1 reading, 2 error, 3 HTTP error, 4 done
    private boolean started;

    Download(String url, String postData, int timeoutSeconds) {
        // With a null or empty url no field is set and the download keeps its defaults.
        if (url != null) {
            if (!url.equals("")) {
                this.url = url;
                this.postData = postData;
                this.timeoutSeconds = timeoutSeconds;
                this.started = false;
            }
        }
    }

    public final void start() {
        // Guarded so repeated calls from update start only one worker.
        if (!started) {
            started = true;
            worker = new DownloadThread(this);
            worker.start();
        }
    }

    public final void release() {
        inputStream = null;
        connection = null;
        worker = null;
        AppContextProvider.onConnectionClosed();
    }

    public final boolean isPending() {
        // State 0 also covers the time before the worker runs, so a freshly created download reads
        // as pending.
        if (state != 0) {
            return state == 1;
        }
        return true;
    }

    public final boolean isFailed() {
        if (state == 2 || state == 3) {
            return true;
        }
        return state == 5;
    }
}
