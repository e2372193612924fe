package com.ixleto.customer;

import static com.ixleto.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixleto.R;
import com.ixleto.TestSupport;
import com.ixleto.activity.HomeActivity;
import com.ixleto.activity.ImageActivity;
import com.ixleto.custom.FloatLabel;
import com.ixleto.model.WebService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import okhttp3.Dispatcher;

import policyserver.PolicyServer;

/**
 * The customer side driven from HomeActivity as a user would: taps, typing, the pictures a camera
 * or gallery would hand back, and waits for the stand-in server's answers.
 */
final class CustomerFlow {

    static final String PASSPORT = "123456782";

    final PolicyServer server = TestSupport.server();
    final HomeActivity home;
    private final ActivityController<HomeActivity> controller;
    int docId;

    CustomerFlow() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        final ViewGroup companies = view(R.id.recycler);
        waitFor("the companies", () -> companies.getChildCount() > 0);
    }

    /** Ends the screen, so that it leaves the event bus and the app's shared state; once. */
    void close() {
        if (!home.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** The user leaves the screen and comes back to it. */
    void pauseAndResume() {
        controller.pause().resume();
    }

    @SuppressWarnings("unchecked")
    <T extends View> T view(int id) {
        return (T) home.findViewById(id);
    }

    FloatLabel field(int id) {
        return view(id);
    }

    void type(int id, String text) {
        field(id).getEditText().setText(text);
    }

    void click(int id) {
        view(id).performClick();
        settle();
    }

    boolean shown(int id) {
        View v = view(id);
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    /** Lets the main looper run until the app has no request left and has handled every answer. */
    static void settle() {
        final Dispatcher calls = WebService.okHttpClient.dispatcher();
        waitFor("the server's answers", () -> {
            boolean answered = calls.runningCallsCount() + calls.queuedCallsCount() == 0;
            shadowOf(Looper.getMainLooper()).idle();
            return answered && calls.runningCallsCount() + calls.queuedCallsCount() == 0;
        });
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The text of the newest message dialog (Util.showDialogMessage), or null when none is up. */
    static String message() {
        Dialog d = dialog();
        TextView text = d != null && d.isShowing() ? (TextView) d.findViewById(android.R.id.message) : null;
        return text == null ? null : text.getText().toString();
    }

    static void closeDialogs() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            d.dismiss();
        }
        shadowOf(Looper.getMainLooper()).idle(); // their dismiss listeners, while the dialogs are still held
        ShadowDialog.reset();
    }

    static void stroke(View v, float... xy) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, action, xy[i], xy[i + 1], 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ------------------------------------------------------------------ cards

    /** Card 0: taps the first company's logo and goes on; card 1 then loads its lists. */
    void company() {
        ViewGroup companies = view(R.id.recycler);
        View logo = companies.getChildAt(0);
        float x = logo.getLeft() + logo.getWidth() / 2f, y = logo.getTop() + logo.getHeight() / 2f;
        stroke(companies, x, y, x, y);
        click(R.id.btn_next);
        final Spinner types = view(R.id.spinner_type_insurance_details);
        waitFor("the insurance types", () -> types.getCount() > 1);
        settle();
        docId = server.lastDocumentId();
    }

    /** Card 1: the first department and type, and the policy number. */
    void insuranceDetails(String policyNumber) {
        select(R.id.spinner_insurance_details, 1);
        select(R.id.spinner_type_insurance_details, 1);
        type(R.id.policy_number, policyNumber);
        click(R.id.btn_next_type_insurance_details);
    }

    void select(int spinnerId, int position) {
        Spinner spinner = view(spinnerId);
        spinner.setSelection(position);
        settle();
    }

    /** Card 2 without the phone check: names, passport, phone, e-mail and birth date. */
    void personalFields() {
        type(R.id.first_name, "Dana");
        type(R.id.last_name, "Levi");
        type(R.id.passport, PASSPORT);
        type(R.id.phone_number, "052-765-4321");
        type(R.id.email, "dana@example.com");
        click(R.id.birthday_personal_details);
        ((DatePicker) view(R.id.date_picker)).updateDate(1980, 4, 15);
        click(R.id.date_picker_button);
    }

    /** add_photo_button, then the chooser's entry: 0 the camera, 1 the gallery. */
    Intent choosePhoto(int which) {
        click(R.id.add_photo_button);
        ListView items = ((AlertDialog) dialog()).getListView();
        items.performItemClick(items.getAdapter().getView(which, null, items), which, which);
        settle();
        return shadowOf(home).getNextStartedActivityForResult().intent;
    }

    /** The camera writes its picture where the card asked for it. */
    void cameraPhoto() {
        Intent camera = choosePhoto(0);
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        TestSupport.jpeg(new File(home.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()), 40, 30, 0);
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        settle();
    }

    /** A gallery pick, then ImageActivity's button: save_button keeps it. */
    void galleryPhoto(int button) {
        Intent pick = choosePhoto(1);
        Uri picture = TestSupport.galleryUri(TestSupport.jpeg(new File(home.getExternalFilesDir(null), "gallery.jpg"), 40, 30, 0));
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        settle();
        imageActivity(button);
    }

    /** The open ImageActivity: the button pressed, its answer handed back to the card. */
    void imageActivity(int button) {
        ShadowActivity.IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
        ImageActivity image = Robolectric.buildActivity(ImageActivity.class, opened.intent).setup().get();
        image.findViewById(button).performClick();
        ShadowActivity answer = shadowOf(image);
        shadowOf(home).receiveResult(opened.intent, answer.getResultCode(), answer.getResultIntent());
        settle();
    }

    /** verify_phone_number_button, then the SMS's code (or one digit off it) typed and approved. */
    Dialog verifyPhone(boolean rightCode) {
        click(R.id.verify_phone_number_button);
        String code = server.lastSmsCode(docId);
        if (!rightCode) {
            code = (char) ('0' + (code.charAt(0) - '0' + 1) % 10) + code.substring(1);
        }
        Dialog sms = dialog();
        ((FloatLabel) sms.findViewById(R.id.verify_phone_edit_text)).getEditText().setText(code);
        sms.findViewById(R.id.verify_phone_approval).performClick();
        settle();
        return sms;
    }

    /** Card 3. */
    void address(String houseNumber) {
        type(R.id.street, "Herzl");
        type(R.id.house_number, houseNumber);
        type(R.id.zip_code, "6100000");
        type(R.id.cities, "Tel Aviv");
        click(R.id.btn_next_card_contact_details);
    }

    /** Card 4, with its lists loaded. */
    void addInformation(String policyholders, int reason, int payment) {
        final Spinner payments = view(R.id.spinner_payment_type);
        waitFor("the payment methods", () -> payments.getCount() > 1);
        settle();
        type(R.id.number_of_insured, policyholders);
        select(R.id.spinner_cancelation_reason, reason);
        select(R.id.spinner_payment_type, payment);
        click(R.id.generate_document_button);
    }

}
