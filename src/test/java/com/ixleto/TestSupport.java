package com.ixleto;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.ixleto.activity.HomeActivity;
import com.ixleto.activity.HomeAgentsActivity;
import com.ixleto.custom.LoginLabel;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import policyserver.PolicyServer;

/**
 * The stand-in server, started once for the whole run on a free port of this machine, and the
 * setting that points the app at it; and a wait that lets the main looper run the app's callbacks.
 */
public final class TestSupport {

    private static PolicyServer server;
    private static final List<String> galleryFiles = new ArrayList<>();

    private TestSupport() {
    }

    /**
     * Must run before the app first touches WebService, whose base address is read once. Each
     * test calls it first, so it also drops the folders FileProvider cached statically for an
     * earlier test (every test has folders of its own, and a stale one fails the camera).
     */
    public static synchronized PolicyServer server() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        if (server == null) {
            try {
                server = PolicyServer.start(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty("com.ixleto.baseUrl", server.baseUrl());
        }
        return server;
    }

    /**
     * Runs the main looper, with its clock moving on, until the condition holds.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Logs in from the app's start as a user would and opens the agent area that the login starts.
     */
    public static HomeAgentsActivity loginAgent(String email, String password) {
        server();
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.agent_login_button).performClick();
        ((LoginLabel) home.findViewById(R.id.email)).getEditText().setText(email);
        ((LoginLabel) home.findViewById(R.id.password)).getEditText().setText(password);
        home.findViewById(R.id.login_for_agents_button).performClick();
        waitFor("the agent area to open", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(HomeAgentsActivity.class, intent).setup().get();
    }

    /**
     * Writes a real JPEG of one colour, the way a camera app would.
     */
    public static File jpeg(File file, int width, int height, int color) {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return file;
    }

    /**
     * The content Uri under which the gallery hands out the file.
     */
    public static Uri galleryUri(File file) {
        galleryFiles.add(file.getAbsolutePath());
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(galleryFiles.size() - 1));
    }

    /**
     * MediaStore's images as the gallery hands them out: each id answers its file's path in the
     * DATA column, and its bytes.
     */
    public static class Gallery extends ContentProvider {

        private static File file(Uri uri) {
            return new File(galleryFiles.get(Integer.parseInt(uri.getLastPathSegment())));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{file(uri).getAbsolutePath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
