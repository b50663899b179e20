/*
 * Reads and writes files in two locations chosen by an int code: LOCATION_INTERNAL reads bundled
 * app assets through the Context's AssetManager, and LOCATION_EXTERNAL resolves names against the
 * external storage root captured at construction. The public read and write methods get a stream
 * from the private getFileAsInputStream or getFileAsOutputStream helper, copy through a 16 KiB
 * buffer and close the stream in a finally block. Internal assets are read-only here: writing
 * throws, and lastModified, isDirectory and delete report 0 or false for them. The stream helpers
 * reject any other location code with an exception, and exists reports it as absent.
 */
package com.renrevex.ge.files;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

public class Files {
    public static final int LOCATION_INTERNAL = 0;
    public static final int LOCATION_EXTERNAL = 1;

    private final Context context;
    protected final String sdcard;

    public Files(Context context) {
        this.context = context;
        // The root is read once and ends with a slash, and each external name is resolved as a
        // child of it, so "save/a.dat" maps to that file under the storage root.
        this.sdcard = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }

    public boolean isExternalStorageAvailable() {
        // Only the fully mounted state counts, so read-only or missing media make
        // getExternalFilePath and the stream helpers fail.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public String getExternalFilePath(String fileName) {
        if (!isExternalStorageAvailable())
            throw new IllegalStateException("Unable to open external file: SD Media not found");

        File file = new File(sdcard, fileName);
        try {
            // Canonical form resolves "." and ".." segments, and the file does not need to exist
            // for this to succeed.
            return file.getCanonicalPath();
        } catch (IOException ex) {
            // The directory test only chooses the message; both branches wrap the IOException in
            // an unchecked IllegalStateException.
            if (file.isDirectory())
                throw new IllegalStateException("Cannot open a stream to a directory: " + file, ex);
            throw new IllegalStateException("Error reading file: " + file, ex);
        }
    }

    /**
     * Opens an input stream for the file at the specified location
     */
    private InputStream getFileAsInputStream(int location, String fileName) throws Exception {
        InputStream is = null;

        if (location == LOCATION_INTERNAL) {
            AssetManager assets = context.getAssets();

            // Asset names are relative to the assets root, and a missing asset surfaces as an
            // unchecked IllegalStateException rather than the checked Exception used for external
            // failures.
            try {
                is = assets.open(fileName);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        } else if (location == LOCATION_EXTERNAL) {
            if (!isExternalStorageAvailable())
                throw new Exception("Unable to open external file: SD Media not found");

            File file = new File(sdcard, fileName);
            try {
                is = new FileInputStream(file);
            } catch (Exception ex) {
                // This test only refines the message, and the location code is appended in both
                // cases.
                if (file.isDirectory())
                    throw new IllegalStateException("Cannot open a stream to a directory: " + file + " (" + location + ")", ex);
                throw new Exception("Error reading file: " + file + " (" + location + ")", ex);
            }
        } else {
            throw new Exception("Invalid location: " + location + " for file: " + fileName);
        }

        return is;
    }

    private OutputStream getFileAsOutputStream(int location, String fileName) throws Exception {
        OutputStream os = null;

        if (location == LOCATION_INTERNAL) {
            throw new Exception("Cannot write to internal file: " + fileName);
        } else if (location == LOCATION_EXTERNAL) {
            if (!isExternalStorageAvailable())
                throw new Exception("Unable to open external file: SD Media not found");

            File file = new File(sdcard, fileName);
            // Missing parent folders are created first, so writing "a/b/c.dat" builds a/b; the
            // parent is never null because every name hangs under sdcard.
            if (!file.exists() && !file.getParentFile().exists()) {
                if (!file.getParentFile().mkdirs()) {
                    throw new Exception("Unable to create new file: " + file.getAbsolutePath() + " - Check for android.permission.WRITE_EXTERNAL_STORAGE");
                }
            }

            try {
                // FileOutputStream truncates an existing file, so each write replaces the whole
                // content.
                os = new FileOutputStream(file);
            } catch (Exception ex) {
                if (file.isDirectory())
                    throw new Exception("Cannot open a stream to a directory: " + file + " (" + location + ")", ex);
                throw new Exception("Error reading file: " + file + " (" + location + ")", ex);
            }
        } else {
            throw new Exception("Invalid location: " + location + " for file: " + fileName);
        }

        return os;
    }

    public byte[] readFileAsByteArray(int location, String name) throws Exception {
        InputStream in = null;

        try {
            in = getFileAsInputStream(location, name);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            byte[] bytes = new byte[1024 * 16];

            int count;
            // read may return fewer bytes than the buffer holds, so only count bytes are copied,
            // and -1 marks the end of the stream.
            while ((count = in.read(bytes, 0, bytes.length)) != -1) {
                bos.write(bytes, 0, count);
            }

            bos.flush();
            return bos.toByteArray();
        } catch (IOException e) {
            throw e;
        } finally {
            // Close errors are swallowed so they cannot replace the returned array or the
            // exception already being thrown.
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                }
        }
    }

    public String readFileAsString(int location, String fileName) throws Exception {
        Reader reader = null;
        char[] chars = new char[1024 * 16];

        StringBuilder out = new StringBuilder();
        try {
            try {
                // Decoding is fixed to UTF-8, and the reader keeps state between reads, so a
                // multi-byte character split across two 16K reads still decodes correctly.
                reader = new InputStreamReader(getFileAsInputStream(location, fileName), "UTF-8");

                int bytesRead;
                while ((bytesRead = reader.read(chars, 0, chars.length)) >= 0) {
                    out.append(chars, 0, bytesRead);
                }
            } catch (IOException ex) {
                throw ex;
            } finally {
                if (reader != null)
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }
            }
        } catch (UnsupportedEncodingException ex) {
            throw ex;
        }

        return out.toString();
    }

    public void writeFileFromByteArray(int location, String fileName, byte[] bytes) throws Exception {
        OutputStream os = null;

        try {
            os = getFileAsOutputStream(location, fileName);
            // The whole array goes out in one call, and close in the finally block runs even when
            // the write fails.
            os.write(bytes);
            os.flush();
        } catch (IOException e) {
            throw e;
        } finally {
            if (os != null)
                try {
                    os.close();
                } catch (IOException e) {
                }
        }
    }

    /**
     * Checks if a file is in the specified location
     *
     * @param location either LOCATION_INTERNAL or LOCATION_EXTERNAL
     * @return true if the file exists, false otherwise
     */
    public boolean exists(int location, String fileName) {
        boolean result = true;
        if (location == LOCATION_INTERNAL) {
            AssetManager assets = context.getAssets();

            try {
                // The only way to test for an asset is to open it, so the stream is closed at
                // once.
                InputStream in = assets.open(fileName);
                in.close();

                result = true;
            } catch (IOException e) {
                result = false;
            }

        } else if (location == LOCATION_EXTERNAL) {
            File file = new File(sdcard, fileName);
            // Unlike the stream helpers, this does not check the mount state first.
            result = file.exists();
        } else {
            result = false;
        }

        return result;
    }

    public long lastModified(int location, String fileName) {
        long result = 0;

        if (location == LOCATION_INTERNAL) {
            //Not supported
            result = 0;
        } else if (location == LOCATION_EXTERNAL) {
            File file = new File(sdcard, fileName);
            // File.lastModified returns 0 for a missing file, the same value reported for assets.
            result = file.lastModified();
        }

        return result;
    }

    public boolean isDirectory(int location, String fileName) {
        boolean result = false;

        if (location == LOCATION_INTERNAL) {
            //Not supported
            result = false;
        } else if (location == LOCATION_EXTERNAL) {
            File file = new File(sdcard, fileName);
            result = file.isDirectory();
        }

        return result;
    }

    public boolean delete(int location, String fileName) {
        boolean result = false;

        if (location == LOCATION_INTERNAL) {
            //Not supported
            result = false;
        } else if (location == LOCATION_EXTERNAL) {
            File file = new File(sdcard, fileName);
            // File.delete removes a file or an empty directory and returns false when nothing was
            // removed.
            result = file.delete();
        }

        return result;
    }
}
