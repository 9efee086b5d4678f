/*
 * Persists strings and Serializable values, one file per key, in a directory under the app's files
 * directory. get builds the directory and an instance. Each put turns its value into bytes (UTF-8
 * text or Java serialization) and passes them to write, which goes through a temporary file. The
 * getters read the whole file back through read. A missing file gives null, and I/O failures are
 * printed and swallowed, so callers only ever see null or a value.
 */
package com.ixdetra.nursing.utils;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A key/value store kept as one file per key in the app's files directory ("ACache"): strings and
 * Serializable values, kept until removed.
 */
public class ACache {
    /**
     * Every key's file, and its temporary file, lives directly in this directory.
     */
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
    }

    public static ACache get(Context context) {
        // mkdirs also creates missing parents and leaves an existing directory as it is, so
        // calling get again on each use is harmless.
        File dir = new File(context.getFilesDir(), "ACache");
        dir.mkdirs();
        return new ACache(dir);
    }

    public void put(String key, String value) {
        try {
            // A null value throws NullPointerException here, which this method does not catch.
            write(key, value.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void put(String key, Serializable value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            // Closing flushes the object stream's buffered bytes into the array; without it
            // toByteArray could return an incomplete record.
            out.close();
            write(key, bytes.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The string stored under key; null when there is none.
     */
    public String getAsString(String key) {
        byte[] data = read(key);
        if (data == null) {
            return null;
        }
        try {
            return new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * The object stored under key; null when there is none or it cannot be read back.
     */
    public Object getAsObject(String key) {
        byte[] data = read(key);
        if (data == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            try {
                // The object comes back as the class it was stored as, and the caller casts it.
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean remove(String key) {
        // Gives false when no file exists for the key.
        return file(key).delete();
    }

    private File file(String key) {
        try {
            // URL-encoding makes any key a single flat file name: "a/b c" becomes "a%2Fb+c", so no
            // key can reach outside dir.
            return new File(dir, URLEncoder.encode(key, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // Written to a temporary file first, so a reader never sees half a value; "~" never starts an
    // encoded key.
    private synchronized void write(String key, byte[] data) throws IOException {
        File target = file(key);
        File tmp = new File(dir, "~" + target.getName());
        FileOutputStream out = new FileOutputStream(tmp);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        // Rename gives readers the whole new file in place of the old one; if it fails, the
        // temporary file is removed so no "~" file is left behind.
        if (!tmp.renameTo(target)) {
            tmp.delete();
            throw new IOException("cannot write " + target);
        }
    }

    private byte[] read(String key) {
        File f = file(key);
        // A key never written, or already removed, gives null without trying to open a file.
        if (!f.exists()) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            InputStream in = new FileInputStream(f);
            try {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    bytes.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return bytes.toByteArray();
    }
}
