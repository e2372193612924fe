/*
 * Saves a bitmap as a PNG in a tmp folder under the app's external files directory and passes the
 * file path to a listener. One shared instance keeps the listener and the pending file name;
 * onCreate makes the folder on a fresh start or restores the name from the saved bundle, and
 * onSaveInstanceState stores it. After a write with a bitmap, the listener gets the path and both
 * the name and the path are reset; clearTempDir deletes the plain files in that folder.
 */
package com.ixleto.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImagePicker {

    private static final String TMP_DIR = "tmp";
    private final static String TAG = "ImagePicker";
    private static ImagePicker INSTANCE;
    private ImagePicker.Callback listener;
    private String pictureFileName;
    private String url;

    //singleton
    private ImagePicker() {
    }

    public static ImagePicker getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ImagePicker();
        }
        return INSTANCE;
    }

    public void setListener(ImagePicker.Callback listener) {
        this.listener = listener;
    }


    public void onCreate(Context context, Bundle savedInstance) {
        if (savedInstance == null) {
            createTempDir(context);
        } else {
            pictureFileName = savedInstance.getString("pictureFileName");
        }
    }

    private void createTempDir(Context context) {
        File tmpDir = getTempDirectory(context);
        if (!tmpDir.exists() || !tmpDir.isDirectory()) {
            tmpDir.mkdirs();
        }
        // The mkdirs result is not checked; this existence test alone decides whether to throw.
        if (!tmpDir.exists()) {
            throw new IllegalStateException("Can't create directory tmp");
        }
    }

    @NonNull
    private File getTempDirectory(Context context) {
        final File externalDir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable, so every caller
        // of this method gets the exception instead.
        if (externalDir == null) {
            throw new IllegalStateException("Media storage isn't available");
        }
        return new File(externalDir, "tmp");
    }

    public void onSaveInstanceState(Bundle savedState) {
        if (savedState != null) {
            savedState.putString("pictureFileName", pictureFileName);
        }
    }

    /**
     * Returns false only if the file cannot be opened or closed. With a null bitmap it still
     * returns true, but no callback is sent.
     */
    public boolean getImageFile(Context context, Bitmap bitmap) {
        boolean result = true;
        // Names change only once per second; a second write within the same second reuses the
        // name, and FileOutputStream overwrites the earlier file.
        pictureFileName = generateFilename();
        final File dstDirectory = getTempDirectory(context);
        File destFile = new File(dstDirectory, pictureFileName);
        try {
            // The file is created here even when bitmap is null, which leaves an empty file
            // behind.
            FileOutputStream fOut = new FileOutputStream(destFile);
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                url = destFile.getAbsolutePath();
                sendCallback();
            }
            fOut.close();
        } catch (IOException e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    private void sendCallback() {
        if (listener != null) {
            listener.onFileCreated(url);
        }
        // The listener must take the path from its argument, since both fields are null once it
        // returns.
        clearState();
    }

    private void clearState() {
        pictureFileName = null;
        url = null;
    }

    private String generateFilename() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
    }


    public void clearTempDir(Context context) {
        final File tmpDir = getTempDirectory(context);
        File[] files = tmpDir.listFiles();
        // listFiles gives null when the folder is missing; subfolders are skipped, and failed
        // deletes are simply not logged.
        if (files != null) {
            for (final File file : files) {
                if (!file.isDirectory()) {
                    boolean result = file.delete();
                    if (result) {
                        Log.d(TAG, "file deleted: " + file.getPath());
                    }
                }
            }
        }
    }

    public interface Callback {
        void onFileCreated(String filePath);
    }
}
