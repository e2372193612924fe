/*
 * Turns a content Uri into a file path by reading the media store data column through the content
 * resolver, and returns the Uri's own string when no path can be read.
 */
package com.ixleto.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class FilesManagement {

    public static String realPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // A cursor without a row falls back to the Uri string too.
            return cursor.moveToFirst() ? cursor.getString(column_index) : contentUri.toString();
        } catch (NullPointerException e) {
            return contentUri.toString();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


}
