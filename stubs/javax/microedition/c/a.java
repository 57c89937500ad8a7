/*
 * Replaces the obfuscated J2ME runtime's record store (RecordStore): A(name, create) opens a
 * store, Lt() counts its records, Ls() closes it (nothing stays open). Records are kept for real,
 * one file per record under the running activity's files directory (rms/<store>/<id>).
 */
package javax.microedition.c;

import android.content.Context;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class a {
    private final File directory;

    private a(File directory) {
        this.directory = directory;
    }

    private static File root() {
        Context context = javax.microedition.midlet.d.brv;
        if (context == null) {
            throw new IllegalStateException("no activity for the record store");
        }
        return new File(context.getFilesDir(), "rms");
    }

    /** Opens the store; a missing store is created when create is set, else this throws. */
    public static a A(String name, boolean create) {
        File directory = new File(root(), name);
        if (!directory.isDirectory() && !(create && directory.mkdirs())) {
            throw new IllegalStateException("record store not found: " + name);
        }
        return new a(directory);
    }

    /** Closes the store; each record is written through at once, so nothing stays open. */
    public static void Ls() {
    }

    /** The number of records. */
    public int Lt() {
        String[] names = directory.list();
        return names == null ? 0 : names.length;
    }

    /** The record with the given id (1 is the first), or null when there is none. */
    public byte[] getRecord(int recordId) throws IOException {
        File file = new File(directory, Integer.toString(recordId));
        if (!file.isFile()) {
            return null;
        }
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    throw new IOException("short record " + file);
                }
                read += n;
            }
        }
        return data;
    }

    /** Writes (or replaces) the record with the given id. */
    public void setRecord(int recordId, byte[] data, int offset, int length) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(directory, Integer.toString(recordId)))) {
            out.write(data, offset, length);
        }
    }
}
