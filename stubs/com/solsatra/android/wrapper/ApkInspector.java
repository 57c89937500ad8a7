/*
 * Small working replacement for the Android wrapper's APK inspector: sizes read from the game's
 * installed package file; 0 when it can't be read.
 */
package com.solsatra.android.wrapper;

import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ApkInspector {
    private static final ApkInspector INSTANCE = new ApkInspector();

    private ApkInspector() {
    }

    public static ApkInspector getInstance() {
        return INSTANCE;
    }

    private static String apkPath() {
        return AppContextProvider.getContext().getPackageCodePath();
    }

    /** The uncompressed size of an entry of the package, such as "classes.dex". */
    public long getEntrySize(String name) {
        try (ZipFile apk = new ZipFile(apkPath())) {
            ZipEntry entry = apk.getEntry(name);
            return entry != null ? entry.getSize() : 0L;
        } catch (Exception e) {
            return 0L;
        }
    }

    public long getApkSize() {
        try {
            return new File(apkPath()).length();
        } catch (Exception e) {
            return 0L;
        }
    }
}
