package com.ixleto.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.ixleto.R;
import com.ixleto.activity.BitulPolisaApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Static helpers shared by the screens: permissions, network state, dialogs and photo files.
 */
public class Util {

    /**
     * What the camera, gallery and PDF picks need.
     */
    public static final String[] perms = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * True only when every permission given is granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context == null || permissions == null) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the permission is granted, and the caller may go on. Otherwise it asks for it with
     * requestCode, after showing the rationale if the user refused before, and returns false.
     */
    public static boolean checkPermission(Context context, final String permission, final int requestCode, String rationaleMsg) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || hasPermissions(context, permission)) {
            return true;
        }
        final Activity activity = findActivity(context);
        if (activity == null) {
            return false;
        }
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            new AlertDialog.Builder(activity)
                    .setMessage(rationaleMsg)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
        return false;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Hides the divider under a platform dialog's title, where there is one.
     */
    public static void removeBlueLine(Dialog dialog) {
        int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = dividerId == 0 ? null : dialog.findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public static void showDialogRequiredAllFields(Context context) {
        showDialogMessage(context, context.getString(R.string.required_all_fields));
    }

    public static void showDialogError(Context context, String msg) {
        showDialogMessage(context, msg);
    }

    public static void createShowAlertDialog(Context context, String msg) {
        showDialogMessage(context, msg);
    }

    /**
     * A message with an OK button. Nothing is shown when the screen is gone or closing.
     */
    public static void showDialogMessage(Context context, String msg) {
        Activity activity = findActivity(context);
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static String getRealPathFromURI(Context context, Uri contentUri) {
        return FilesManagement.realPathFromUri(context, contentUri);
    }

    /**
     * Turns a JPEG upright by its EXIF orientation. A file of the app's own (copy false) is
     * rewritten in place; a gallery file (copy true) is written turned into the app's pictures
     * folder, and that path is returned. With nothing to turn, the path comes back as given.
     */
    public static String checkAndSetAngle(String path, boolean copy) {
        if (path == null) {
            return null;
        }
        int degrees;
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    return path;
            }
        } catch (IOException e) {
            return path;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return path;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        File out = copy
                ? new File(BitulPolisaApplication.get_instance().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "ROTATED_" + new File(path).getName())
                : new File(path);
        try (FileOutputStream stream = new FileOutputStream(out)) {
            rotated.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        } catch (IOException e) {
            return path;
        }
        return out.getAbsolutePath();
    }
}
