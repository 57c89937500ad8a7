/*
 * Worker thread that performs one Download's HTTP request and records the outcome in that
 * Download's fields. It sends a POST carrying postData when that is non-empty, otherwise a GET,
 * and accepts status 200 or 202. It reads the whole body into memory and sets state 4; any other
 * status sets 3 with the response message, and any exception sets 2. release runs on every exit.
 */
package com.solsatra.glads.cache;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class DownloadThread extends Thread {

    private Download download;

    DownloadThread(Download download) {
        super();
        this.download = download;
    }

    @Override
    public final void run() {
        try {
            download.state = 0; // connecting
            HttpURLConnection conn =
                    (HttpURLConnection) (new URL(download.url)).openConnection();

            if (download.postData != null && !download.postData.equals("")) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
            } else {
                conn.setRequestMethod("GET");
                conn.setDoOutput(false);
            }

            // Both timeouts use the same value; e.g. 20 seconds gives 20000 ms each.
            conn.setConnectTimeout(download.timeoutSeconds * 1000);
            conn.setReadTimeout(download.timeoutSeconds * 1000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Charset", "UTF-8");

            // Write POST data if present
            if (conn.getRequestMethod().equals("POST")) {
                download.outputStream = conn.getOutputStream();
                // getBytes uses the platform default charset.
                download.outputStream.write(download.postData.getBytes());
                download.outputStream.flush();
            }

            int responseCode = conn.getResponseCode();
            String responseMessage = conn.getResponseMessage();

            if (responseCode != 200) {
                // Both 200 and 202 count as success; any other code ends the thread here, with
                // release still run by finally.
                if (responseCode != 202) {
                    download.state = 3; // HTTP error
                    download.errorMessage = responseMessage;
                    return;
                }
            }

            // State 1 still counts as pending, so the caller keeps waiting while the body is read.
            download.state = 1; // reading
            download.inputStream = conn.getInputStream();
            Thread.yield();

            // Read response body
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int bytesRead = 0;
            boolean done = false;
            while (!done) {
                // Reads in chunks of up to 1024 bytes until end of stream, collecting them in the
                // growing buffer.
                bytesRead = download.inputStream.read(buffer, 0, 1024);
                if (bytesRead == -1) {
                    done = true;
                } else {
                    baos.write(buffer, 0, bytesRead);
                }
            }

            // Stored before the volatile state write, so the polling thread sees the data once
            // state reads 4.
            download.responseData = baos.toByteArray();
            download.state = 4; // done
            baos.reset();
        } catch (Exception e) {
            e.printStackTrace();
            download.state = 2; // error
        } finally {
            download.release();
        }
    }
}
