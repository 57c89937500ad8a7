/*
 * Stand-in for the wrapper's update helper. The game sets the update status from Federation's
 * environment answer (0 none, 1 optional, 2 required, 3 refused, 4 optional and 5 required over
 * Wi-Fi). loadDownloadLink asks the update URL (the system property "update.url", else the one the
 * game sets) for the download link, sending the language; openDownloadLink opens it in a browser.
 */
package com.solsatra.android2d.autoupdate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.solsatra.android.wrapper.AppContextProvider;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class AutoUpdate {
    private static int status;
    private static String updateUrl;
    private static String language = "en";
    private static String downloadLink;

    private AutoUpdate() {
    }

    public static void setUpdateUrl(String url) {
        updateUrl = url;
    }

    public static void setLanguage(String lang) {
        language = lang;
    }

    public static int getStatus() {
        return status;
    }

    public static void setStatus(int s) {
        status = s;
    }

    public static boolean isUpdateAvailable() {
        return status == 1 || status == 2 || status == 4 || status == 5;
    }

    /** The download link the update URL answers, fetched once; null when it can't be had. */
    public static String loadDownloadLink() {
        String url = System.getProperty("update.url", updateUrl);
        if (downloadLink == null && url != null && url.length() > 0) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url + (url.indexOf('?') < 0 ? '?' : '&')
                        + "lang=" + URLEncoder.encode(language, "UTF-8")).openConnection();
                c.setConnectTimeout(5000);
                c.setReadTimeout(10000);
                if (c.getResponseCode() == 200) {
                    try (BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"))) {
                        String line = in.readLine();
                        downloadLink = line != null ? line.trim() : null;
                    }
                }
                c.disconnect();
            } catch (Exception e) {
            }
        }
        return downloadLink;
    }

    public static void openDownloadLink(String link) {
        Activity game = AppContextProvider.getActivity();
        if (link != null && game != null) {
            game.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        }
    }
}
