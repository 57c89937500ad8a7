package com.solsatra.glads.cache;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

/**
 * File access of the ad page cache, below the app's files folder.
 */
public final class AdCacheIO {
    public static String getRootPath() {
        return CacheContainer.container.getContext().getFilesDir().getPath();
    }

    static void createDirectory(String path) {
        new File(path).mkdirs();
    }

    /** Writes the entry ids, one a line, to the folder's __ids file. */
    static void saveIds(String dir, Vector ids) {
        StringBuilder text = new StringBuilder();
        for (Object id : ids) {
            text.append(id).append('\n');
        }
        writeFile(text.toString(), dir + "/__ids");
    }

    /** The file's text, or null when it can't be read. */
    public static String readFile(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** Writes a String or byte[] to the file. */
    public static void writeFile(Object data, String path) {
        byte[] bytes = data instanceof byte[] ? (byte[]) data : String.valueOf(data).getBytes(StandardCharsets.UTF_8);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(bytes);
        } catch (Exception e) {
        }
    }

    static long currentTime() {
        return System.currentTimeMillis();
    }
}
