package com.solsatra.glads;

import com.solsatra.android.wrapper.AppContextProvider;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads an ad page into the glads folder, where glads.cfg's "load" section can name it to
 * answer in place of the server.
 */
final class AssetDownloadThread extends Thread {
    private String url;

    AssetDownloadThread(String url) {
        this.url = url;
    }

    @Override
    public void run() {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int count; (count = in.read(buffer)) != -1;) {
                out.write(buffer, 0, count);
            }
            String name = new java.io.File(new URL(url).getPath()).getName();
            AdUtils.writeFile(AppContextProvider.getContext().getExternalFilesDir(null) + "/glads", name, out.toByteArray());
        } catch (Exception e) {
        }
    }
}
