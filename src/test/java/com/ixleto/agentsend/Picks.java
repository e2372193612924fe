package com.ixleto.agentsend;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import com.ixleto.TestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;

/**
 * The other apps a pick goes to: a camera that writes a JPEG where the app asked, a gallery whose
 * content Uris answer their file path in MediaStore's DATA column and their bytes (as MediaStore
 * does), a file manager that hands back a PDF made here; and the screen the app started for a
 * result, run and answered.
 */
final class Picks {

    private static int galleryPicks;

    private Picks() {
    }

    /** A camera app is installed, the permissions are granted, and the gallery answers. */
    static void install() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, filter);
    }

    /** Picks item `which` (0 camera, 1 gallery, 2 PDF) of the "Add Photo!" list. */
    static void choose(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        list.performItemClick(null, which, which);
        Ui.idle();
    }

    /** The camera writes a photo of the given size where the app asked and answers OK. */
    static void shoot(Activity host, int width, int height) {
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A FileProvider Uri of the app's "pictures" root names a file in its external Pictures folder.
        File file = "file".equals(output.getScheme()) ? new File(output.getPath())
                : new File(host.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        TestSupport.jpeg(file, width, height, Color.BLUE);
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, null);
        Ui.idle();
    }

    /** The gallery answers with a content Uri of a JPEG written here. */
    static File gallery(Activity host, int width, int height) {
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        File file = TestSupport.jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery" + (++galleryPicks) + ".jpg"),
                width, height, Color.GREEN);
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(TestSupport.galleryUri(file)));
        Ui.idle();
        return file;
    }

    /** A file manager answers with the file Uri of a PDF of the given number of pages made here. */
    static File pdf(Activity host, int pages) {
        return pdf(host, pages, false);
    }

    /** The same PDF, or from the document picker as a content Uri that answers its path and bytes. */
    static File pdf(Activity host, int pages, boolean content) {
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "letter" + pages + ".pdf");
        try (PDDocument document = new PDDocument()) {
            for (int i = 1; i <= pages; i++) {
                PDPage page = new PDPage(PDRectangle.A4);
                document.addPage(page);
                try (PDPageContentStream text = new PDPageContentStream(document, page)) {
                    text.beginText();
                    text.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 24);
                    text.newLineAtOffset(72, 700);
                    text.showText("Page " + i + " of " + pages);
                    text.endText();
                }
            }
            document.save(file);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        Uri uri = content ? TestSupport.galleryUri(file) : Uri.fromFile(file);
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(uri));
        Ui.idle();
        return file;
    }

    /** The activity the app started for a result, run, with the request's intent. */
    static <T extends Activity> ActivityController<T> open(Activity host, Class<T> type) {
        ShadowActivity.IntentForResult started = shadowOf(host).peekNextStartedActivityForResult();
        if (started == null || !started.intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + (started == null ? null : started.intent));
        }
        return Robolectric.buildActivity(type, started.intent).setup();
    }

    /** Hands the finished activity's result back to the app as the system does. */
    static void answer(Activity host, Activity finished) {
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        shadowOf(host).receiveResult(started.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        Ui.idle();
    }

}
