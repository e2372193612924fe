/*
 * Drives one step of a multi-card form: it collects a person's names, passport number, birthday,
 * phone and email, plus a passport photo. The photo comes from the camera or the gallery and then
 * passes through ImageActivity for viewing, saving or deleting. The phone is checked by sending an
 * SMS code and confirming it in a dialog. Once the card fields and the SMS check both pass, the
 * data is posted as a multipart request and the listener is told to open the contact-details card.
 * The host activity's activity and permission results must reach this card's override methods,
 * because every launch goes through that activity.
 */
package com.ixleto.model.cards;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixleto.R;
import com.ixleto.activity.HomeActivity;
import com.ixleto.activity.ImageActivity;
import com.ixleto.custom.FloatLabel;
import com.ixleto.manager.NetworkManager;
import com.ixleto.model.ConfirmThePhoneNumber;
import com.ixleto.model.ConfirmationCode;
import com.ixleto.model.SavePersonalDetails;
import com.ixleto.model.WebService;
import com.ixleto.utils.FilesManagement;
import com.ixleto.utils.Util;
import com.ixleto.utils.Validation;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps the current photo in uriPhoto and whether it counts as present in photoLoaded. Views are
 * bound in onViewCreated and must exist before any click, result or validation method runs.
 */
public class CardPersonalDetails extends BaseCard implements View.OnClickListener, View.OnTouchListener {

    /**
     * Intent extra key that carries the photo URI string to ImageActivity.
     */
    public static final String URI_PASSPORT_SCAN = "uri_passport_scan";
    /**
     * Result extra key under which ImageActivity returns the URI string of the kept photo.
     */
    public static final String SAVE = "save";
    /**
     * Boolean result extra from ImageActivity; when true, the photo is removed from the card.
     */
    public static final String DELETE = "delete";

    /**
     * Request code for the camera capture; its result is read from uriPhoto, which is set before
     * the camera starts.
     */
    public static final int REQUEST_FROM_CAMERA = 2001;
    /**
     * Request code for the gallery pick; the picked image is sent on to ImageActivity instead of
     * being shown directly.
     */
    public static final int REQUEST_FROM_GALLERY = 2000;

    /**
     * Request code for ImageActivity, used both for a new gallery image and for viewing the
     * current photo.
     */
    public static final int REQUEST_ZOOM_IMAGE = 1999;
    View btViewDatePicker;
    private Context context;
    private TextView birthdayText;
    ExpandableLayout viewDatePicker;
    private FloatLabel firstName, lastName, passport, phoneNumber, email;
    private DatePicker datePicker;
    private View dateUnderline, btAddPhoto;
    private ImageView rectangle, photoView;
    private RelativeLayout verifyPhone, changePhotoView;
    private ScrollView scroll_personal_details;
    private CardPersonalDetailsListener listener;
    private ImageButton photoButton;
    private View photoImageView;
    private View photoImage;
    private WebService webService;
    /**
     * True between a "send again" tap and the dialog's dismissal, so the resent code's response
     * does not open a second verification dialog.
     */
    private boolean sendSmsAgain;
    /**
     * Gates card validity and the zoom action; it is true only while uriPhoto is a non-empty
     * string or, after a cancelled viewer, while the photo view is visible.
     */
    private boolean photoLoaded;
    private String photoFile;
    /**
     * Either a filesystem path (from a camera capture) or a URI string (from the gallery or
     * viewer). An empty string or null means no photo.
     */
    private String uriPhoto = "";
    private boolean hasPhoto;
    private File file;
    private File oldPhoto;

    /**
     * Stores the activity in BaseCard before anything else, because later calls such as
     * getActivity() and the resource lookups depend on it.
     */
    public CardPersonalDetails(CardPersonalDetailsListener listener, AppCompatActivity activity) {
        super.setActivity(activity);
        this.listener = listener;

        // One Retrofit service proxy per card, shared by the SMS, confirmation and save requests.
        webService = WebService.retrofit.create(WebService.class);
    }

    @Override
    public void onViewCreated(View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Kept for the Glide loads, the ImageActivity intent and the validation inside the network
        // callbacks, none of which receive a view.
        context = view.getContext();

        // Binds the picker before the rest of the setup so the date button handler can read it.
        initDatePicker(view.getContext());

        // Most views are looked up in the whole activity window rather than in this card's view,
        // so their ids must be unique across the activity's layout.
        dateUnderline = ((Activity) view.getContext()).findViewById(R.id.view);

        // Each text field gets the shared validation watcher. It also gets this card as its touch
        // listener, which forwards touches to the listener.
        firstName = (FloatLabel) ((Activity) view.getContext()).findViewById(R.id.first_name);
        Validation.textWatcher(firstName);
        firstName.setOnTouchListener(this);
        lastName = (FloatLabel) ((Activity) view.getContext()).findViewById(R.id.last_name);
        Validation.textWatcher(lastName);
        lastName.setOnTouchListener(this);
        passport = (FloatLabel) ((Activity) view.getContext()).findViewById(R.id.passport);
        Validation.textWatcher(passport);
        passport.setOnTouchListener(this);
        phoneNumber = (FloatLabel) ((Activity) view.getContext()).findViewById(R.id.phone_number);
        Validation.textWatcher(phoneNumber);
        phoneNumber.setOnTouchListener(this);
        email = (FloatLabel) ((Activity) view.getContext()).findViewById(R.id.email);
        Validation.textWatcher(email);
        email.setOnTouchListener(this);

        rectangle = (ImageView) ((Activity) view.getContext()).findViewById(R.id.rectangle);
        birthdayText = ((TextView) ((Activity) view.getContext()).findViewById(R.id.birthday_text));

        // The date picker container and the scroll view are looked up inside the card's own view,
        // unlike the other views.
        viewDatePicker = (ExpandableLayout) view.findViewById(R.id.view_date_picker);
        btViewDatePicker = ((Activity) view.getContext()).findViewById(R.id.birthday_personal_details);
        btViewDatePicker.setOnClickListener(this);
        AppCompatButton btDatePicker = ((AppCompatButton) ((Activity) view.getContext()).findViewById(R.id.date_picker_button));
        btDatePicker.setOnClickListener(this);
        btAddPhoto = ((Activity) view.getContext()).findViewById(R.id.add_photo_button);
        btAddPhoto.setOnClickListener(this);
        scroll_personal_details = (ScrollView) view.findViewById(R.id.scroll_personal_details);
        verifyPhone = ((RelativeLayout) ((Activity) view.getContext()).findViewById(R.id.verify_phone_number_button));
        verifyPhone.setOnClickListener(this);
        photoImageView = ((Activity) view.getContext()).findViewById(R.id.photo_image_view);
        photoImage = ((Activity) view.getContext()).findViewById(R.id.photo_image);

        changePhotoView = ((RelativeLayout) ((Activity) view.getContext()).findViewById(R.id.change_photo_view));
        photoView = ((ImageView) ((Activity) view.getContext()).findViewById(R.id.photo));
        photoButton = ((ImageButton) ((Activity) view.getContext()).findViewById(R.id.change_photo_button));

        // The change-photo button reopens the current photo in ImageActivity with newImage false.
        // The result comes back under REQUEST_ZOOM_IMAGE like any other viewer result.
        photoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openImageActivity(Uri.parse(uriPhoto), false);
            }

        });


        // The card starts with no photo shown, so only the add-photo button is visible.
        changePhotoView.setVisibility(View.GONE);

        btAddPhoto.setVisibility(View.VISIBLE);
    }

    /**
     * Sets up the birthday picker so that it opens on today's date.
     */
    private void initDatePicker(Context context) {

        datePicker = (DatePicker) ((Activity) context).findViewById(R.id.date_picker);

        Calendar today = Calendar.getInstance();
        // Caps the picker at the current moment, so a birthday in the future cannot be selected.
        datePicker.setMaxDate(today.getTime().getTime());
        datePicker.init(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {

                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                    }
                });


    }

    /**
     * Guarded against a null container, so it can be called before onViewCreated has bound the
     * views.
     */
    public void hideDatePicker() {
        if (viewDatePicker != null) {
            viewDatePicker.collapse();
        }
    }

    /**
     * Copies the field texts into the BaseCard state and then starts the upload. Only
     * validCardWithSms calls it, and only after both checks pass.
     */
    private void savePersonalDetails() {
        setFirstName(firstName.getEditText().getText().toString());
        setLastName(lastName.getEditText().getText().toString());
        // parseInt throws NumberFormatException for empty text, non-digit text or values beyond
        // the int range (ten nines, for example). The passport field must therefore hold a plain
        // int-sized number by the time this runs.
        setPassportId(Integer.parseInt(passport.getEditText().getText().toString()));
        setUrlPassportScan(uriPhoto);
        setPhoneNumber(phoneNumber.getEditText().getText().toString());
        setEmail(email.getEditText().getText().toString());

        // The upload reads the fields again itself rather than the values just stored.
        postSavePersonalDetails();
    }

    public void log(String message) {
        Log.i(getClass().getName(), message);
    }

    /**
     * Handles results for all three request codes. On RESULT_OK it updates uriPhoto and the photo
     * views and then recomputes photoLoaded from uriPhoto. Other result codes leave uriPhoto
     * unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            // uriPhoto was set to the capture file's path before the camera launched, by
            // createImageFile or by the older-platform branch. The capture intent returns no data
            // to read here.
            if (requestCode == REQUEST_FROM_CAMERA) {
                log("Image url" + uriPhoto);
                dismissProgressDialog();

                // Swaps the add-photo button for the photo preview. Setting a transparent image
                // first clears the previous picture while Glide loads the new one.
                if (uriPhoto != null) {
                    changePhotoView.setVisibility(View.VISIBLE);

                    btAddPhoto.setVisibility(View.GONE);

                    photoView.setImageResource(android.R.color.transparent);

                    Glide.with(context)
                            .load("file://" + uriPhoto)
                            .into(photoView);
                }


            } else if (requestCode == REQUEST_FROM_GALLERY) {
                // A gallery pick is not shown directly. It goes through ImageActivity with
                // newImage true and comes back under REQUEST_ZOOM_IMAGE carrying SAVE or DELETE.
                Uri uri = data.getData();
                // The URI string is stored before the viewer opens, so uriPhoto already points at
                // the picked image if the viewer returns SAVE with it.
                uriPhoto = uri.toString();
                openImageActivity(uri, true);
            } else if (requestCode == REQUEST_ZOOM_IMAGE) {
                // A DELETE result hides the preview and sets uriPhoto to null. processResult then
                // turns that null into an empty string.
                boolean isDeleting = data.getBooleanExtra(DELETE, false);

                if (isDeleting) {
                    changePhotoView.setVisibility(View.GONE);
                    btAddPhoto.setVisibility(View.VISIBLE);
                    uriPhoto = null;
                } else {
                    changePhotoView.setVisibility(View.VISIBLE);
                    btAddPhoto.setVisibility(View.GONE);

                    // The viewer's SAVE extra replaces uriPhoto. If the extra is missing, uriPhoto
                    // becomes null, the preview is left blank, and photoLoaded turns false.
                    uriPhoto = data.getStringExtra(SAVE);

                    if (uriPhoto != null) {
                        photoView.setImageResource(android.R.color.transparent);

                        Glide.with(context)
                                .load(uriPhoto)
                                .into(photoView);
                    }
                }
            }

            // Null and empty both count as no photo: null gives false on the first step, and ""
            // gives false on the length check. Any other string gives true.
            photoLoaded = uriPhoto != null;
            photoLoaded = photoLoaded && uriPhoto.length() != 0;

            // Runs after photoLoaded is set, so a delete result ends with photoLoaded false and
            // uriPhoto as "".
            processResult(requestCode, data);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled pick brings no photo; closing the viewer keeps the photo shown.
            photoLoaded = requestCode == REQUEST_ZOOM_IMAGE && changePhotoView.getVisibility() == View.VISIBLE;
        }


        // Called for every result code after this card's handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only a REQUEST_ZOOM_IMAGE result whose DELETE extra is true leads to clearing. Every other
     * result is ignored here.
     */
    private void processResult(int requestCode, Intent data) {
        if (requestCode == REQUEST_ZOOM_IMAGE && data != null && data.getBooleanExtra(DELETE, false)) {
            clearPassportImage();
        }
    }

    /**
     * Resets the photo state to "no photo" and shows the add-photo button again. clearCard and
     * delete results both use it.
     */
    private void clearPassportImage() {
        photoLoaded = false;
        uriPhoto = "";

        btAddPhoto.setVisibility(View.VISIBLE);
        changePhotoView.setVisibility(View.GONE);
        photoImageView.setVisibility(View.GONE);
    }

    /**
     * Continues the flows that waited for a runtime permission dialog. Request 123 came from the
     * add-photo button, and request 124 came from the camera choice.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Check if receiving the correct answer for the read request
            // at external storage permissions
            case 123:
                // An empty grantResults array counts as a denial here, the same as an explicit
                // refusal.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImage(context);
                } else {
                    Util.createShowAlertDialog(context, context.getString(R.string.the_app_was_not_allowed_to_write_to_your_storage));
                }
                break;
            case 124:
                // Check if receiving the correct answer for the access request
                // for the camera
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Calling method that creates the time stamp for the photos,
                    // camera intent and opens the camera application
                    takePictureFromCamera(context);
                } else {
                    // Display error dialog which informs the user that the app doesn't have
                    // access to the phone's camera
                    Util.createShowAlertDialog(context, context.getString(R.string.the_app_was_not_given_access_to_the_camera));
                }
                break;
        }
    }

    /**
     * Shows a two-item chooser. Index 0 starts the camera, which needs the CAMERA permission
     * first, and index 1 opens the gallery.
     */
    private void pickImage(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle("Add Photo!")
                .setItems(R.array.photo, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The item indexes follow the order of the R.array.photo entries.
                        switch (which) {
                            case 0:
                                // 124 is the camera permission request code
                                if (Util.checkPermission(context, Manifest.permission.CAMERA, 124, context.getString(R.string.camera_permission_is_necessary))) {
                                    takePictureFromCamera(context);
                                }
                                break;
                            case 1:
                                takePictureFromGallery(context);
                                break;
                        }
                    }
                }).create().show();

    }

    /**
     * Starts the camera with an output location chosen in advance. Either branch records that
     * location in uriPhoto before the camera opens, so the REQUEST_FROM_CAMERA result can show it.
     */
    private void takePictureFromCamera(Context context) {


        // From Lollipop on, the output goes to a private temp file shared through FileProvider.
        // Older versions write to a timestamped file at the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    // An IOException leaves photoFile null, so no camera is launched and uriPhoto
                    // keeps its previous value.
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    // Error occurred while creating the File
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // The authority string must match the FileProvider declared for the app, or
                    // getUriForFile throws IllegalArgumentException.
                    Uri photoURI = FileProvider.getUriForFile(getActivity(),
                            "com.ixleto.fileprovider",
                            photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    getActivity().startActivityForResult(takePictureIntent, REQUEST_FROM_CAMERA);
                }
            }
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The name comes from the pattern yyyyMMdd_HHmmss followed by .jpg, so two captures in
            // the same second get the same path.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String destination = Environment.getExternalStorageDirectory().getPath() +
                    "/" + timeStamp + ".jpg";


            Uri outputUri = Uri.fromFile(new File(destination));
            uriPhoto = outputUri.getPath();

            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                List<ResolveInfo> resInfoList =
                        getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                // Grants read and write access on the output URI to every activity that can handle
                // the capture intent.
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    getActivity().grantUriPermission(packageName, outputUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }

                // The result goes to the host activity under REQUEST_FROM_CAMERA.
                getActivity().startActivityForResult(intent, REQUEST_FROM_CAMERA);

            }
        }
    }

    /**
     * Opens the system picker on external images. The selected URI comes back under
     * REQUEST_FROM_GALLERY.
     */
    private void takePictureFromGallery(Context context) {
        Intent chooseIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ((Activity) context).startActivityForResult(chooseIntent, REQUEST_FROM_GALLERY);
    }

    /**
     * Shows a modal dialog that cannot be cancelled and that takes the SMS code. It also offers
     * "send again" and a close icon. Approving sends the code to the server through
     * confirmThePhoneNumber.
     */
    private void showDialogVerifyPhoneNumber(final Context context) {

        View view = getActivity().getLayoutInflater().inflate(R.layout.verify_phone_number_dialog,
                null);

        final RelativeLayout btn = (RelativeLayout) view.findViewById(R.id.verify_phone);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).hideInput(btn);
            }
        });
        // Build the verification dialog
        final Dialog dialog = new Dialog(context);
        // Cancelling by back press or by an outside touch is disabled, so the close icon or a
        // successful confirmation are the only ways out.
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // Every way of closing the dialog resets sendSmsAgain, so the next verify tap can open a
        // new dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                sendSmsAgain = false;
            }
        });

        ImageView cancel = (ImageView) dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final FloatLabel codeEditText = (FloatLabel) dialog.findViewById(R.id.verify_phone_edit_text);
        Validation.textWatcher(codeEditText);

        AppCompatButton sendAgain = (AppCompatButton) dialog.findViewById(R.id.verify_phone_send_again);
        sendAgain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Set before the request, so the response of the resend is checked against it and
                // does not stack a second dialog on this one.
                sendSmsAgain = true;

                sendSMSConfirmationCode(context);
            }
        });

        AppCompatButton approval = (AppCompatButton) dialog.findViewById(R.id.verify_phone_approval);
        approval.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only a code of exactly four characters is submitted. Shorter or longer input
                // does nothing when approval is tapped.
                if (codeEditText.getEditText().length() == 4) {
                    confirmThePhoneNumber(dialog, codeEditText);
                }
            }
        });
    }

    /**
     * Runs the ordinary field checks and adds the SMS flag. The verify button turns to the error
     * drawable when the phone is not confirmed. The data is saved only when both checks pass.
     */
    public boolean validCardWithSms(Context context) {
        // Always runs first, so its highlights and dialog appear even when the SMS check also
        // fails.
        boolean result = validCard(context);

        boolean smsIsValid = getVerifySms();

        if (!smsIsValid) {
            verifyPhone.setBackground(activity.getResources().getDrawable(R.drawable
                    .card_button_wrong));
        } else {
            verifyPhone.setBackground(activity.getResources().getDrawable(R.drawable.card_button));
        }

        // For example, valid fields with an unconfirmed phone give true && false, which is false,
        // so nothing is saved.
        result = result && smsIsValid;

        if (result) {
            savePersonalDetails();
        }

        return result;
    }

    /**
     * Marks the photo button and the birthday underline red or normal, then returns the verdict of
     * Validation for the five fields and photoLoaded. On failure it also shows the required-fields
     * dialog.
     */
    public boolean validCard(Context context) {
        if (!photoLoaded) {
            btAddPhoto.setBackground(activity.getResources().getDrawable(R.drawable
                    .card_button_wrong));
        } else {
            btAddPhoto.setBackground(activity.getResources().getDrawable(R.drawable.card_button));
        }

        // The birthday is read from the shared document details held by NetworkManager, and a null
        // or empty value marks the underline red.
        boolean validDate = (NetworkManager.getInstance().getDocumentDetails().getBirthday() != null && NetworkManager.getInstance().getDocumentDetails().getBirthday().length() > 0);

        if (!validDate) {
            dateUnderline.setBackgroundColor(activity.getResources().getColor(R.color.colorRed));
        } else {
            dateUnderline.setBackgroundColor(activity.getResources().getColor(R.color.colorBlack));
        }

        boolean result = true;

        if (Validation.isValidPersonalDetailsCard(firstName, lastName, passport, phoneNumber, email, photoLoaded)) {
            result = true;
        } else {
            result = false;
            Util.showDialogRequiredAllFields(context);
        }

        return result;
    }

    @Override
    public void onClick(View v) {

        // Dispatches the card's click targets by view id.
        switch (v.getId()) {
            case R.id.add_photo_button:
                // 123 is the storage permission request code
                if (Util.checkPermission(v.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE, 123, v.getContext().getString(R.string.external_storage_permission_is_necessary))) {
                    pickImage(v.getContext());
                }
                break;
            case R.id.date_picker_button:
                // The picker's month is zero-based, hence the +1. For example, day 5, month 0 and
                // year 1990 give "5/1/1990", without zero padding.
                String date = datePicker.getDayOfMonth() + "/"
                        + (datePicker.getMonth() + 1) + "/"
                        + datePicker.getYear();

                rectangle.setImageResource(R.drawable.ic_rectangle_orange);
                dateUnderline.setBackgroundColor(activity.getResources().getColor(R.color.colorBlack));
                birthdayText.setText(date);
                birthdayText.setTextColor(ContextCompat.getColor(v.getContext(), R.color.colorBlue));
                setBirthday(date);
                viewDatePicker.collapse();
                break;
            case R.id.birthday_personal_details:
                hideInput();
                if (!viewDatePicker.isExpanded()) {
                    viewDatePicker.expand(true);
                    // The scroll waits 300 ms so it starts after the expand animation has begun.
                    // For example, a button bottom of 900 px scrolls to y 800.
                    scroll_personal_details.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scroll_personal_details.smoothScrollTo(0, btViewDatePicker.getBottom() - 100);
                        }
                    }, 300);
                } else {
                    viewDatePicker.collapse();
                }
                break;
            case R.id.zoom_image:
                // Requires both a loaded flag and a non-empty uriPhoto before the viewer opens.
                if (photoLoaded && !uriPhoto.equals("")) {
                    openImageActivity(Uri.parse(uriPhoto), false);
                }
                break;
            case R.id.verify_phone_number_button:

                // The fields are validated before any code is requested, so a card with errors
                // never triggers an SMS.
                boolean valid = validCard(context);

                if (valid) {
                    sendSMSConfirmationCode(v.getContext());
                }

                break;

        }
    }

    /**
     * Starts ImageActivity through the host activity. The result arrives at the activity under
     * REQUEST_ZOOM_IMAGE and must be forwarded to this card.
     */
    private void openImageActivity(Uri imageUri, boolean newImage) {
        Intent intent = new Intent(context, ImageActivity.class);

        intent.putExtra(URI_PASSPORT_SCAN, imageUri.toString());
        // newImage is true for a fresh gallery pick and false when viewing the photo already on
        // the card.
        intent.putExtra("NEW IMAGE", newImage);

        ((Activity) context).startActivityForResult(intent, REQUEST_ZOOM_IMAGE);
    }

    /**
     * Asks the server to text a code to the number currently in the phone field, under this card's
     * document id and token.
     */
    private void sendSMSConfirmationCode(final Context context) {

        showProgressDialog();

        // Requesting a new code drops any earlier confirmation, so a changed number must be
        // confirmed again.
        setVerifySms(false);

        String phoneNumberSTR = phoneNumber.getEditText().getText().toString();

        Call<ConfirmationCode> confirmationCodeCall =
                webService.sendSmsConfirmation(String.valueOf(getDocumentId()), getToken(), phoneNumberSTR);
        confirmationCodeCall.enqueue(new Callback<ConfirmationCode>() {
            @Override
            public void onResponse(Call<ConfirmationCode> call, Response<ConfirmationCode>
                    response) {

                dismissProgressDialog();

                ConfirmationCode confirmationCode = response.body();

                // The dialog opens only on success, when the number in the response equals the
                // text in the field at that moment, and when the request is not a resend from an
                // open dialog.
                if (response.isSuccessful() && confirmationCode.getPhone().getPhone().equals(phoneNumber.getEditText().getText().toString()) && !sendSmsAgain) {

                    showDialogVerifyPhoneNumber(context);

                }
            }

            @Override
            public void onFailure(Call<ConfirmationCode> call, Throwable t) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Sends the typed code for confirmation. A success closes the dialog, and either response then
     * triggers validCardWithSms, which saves the card when everything is valid.
     */
    private void confirmThePhoneNumber(final Dialog dialog, final FloatLabel editText) {

        showProgressDialog();

        // The flag is set before the request, and the response or failure then overwrites it.
        setVerifySms(true);

        Call<ConfirmThePhoneNumber> confirmThePhoneNumberCall =
                webService.confirmPhoneNumber(String.valueOf(getDocumentId()), getToken(), editText.getEditText().getText().toString());
        confirmThePhoneNumberCall.enqueue(new Callback<ConfirmThePhoneNumber>() {
            @Override
            public void onResponse(Call<ConfirmThePhoneNumber> call, Response<ConfirmThePhoneNumber>
                    response) {

                dismissProgressDialog();

                // A rejected code marks the code field with the error icon and keeps the dialog
                // open for another try.
                if (response.isSuccessful()) {
                    setVerifySms(true);
                    dialog.dismiss();
                } else {
                    editText.setErrorIcon();
                    setVerifySms(false);
                }

                // A confirmed code leads straight into the save path when the card fields also
                // pass.
                validCardWithSms(context);
            }

            @Override
            public void onFailure(Call<ConfirmThePhoneNumber> call, Throwable t) {
                dismissProgressDialog();

                setVerifySms(false);
            }
        });
    }

    /**
     * Uploads the card as a multipart request. The photo goes in the "passport_scan" part and each
     * field as its own text/plain part.
     */
    private void postSavePersonalDetails() {
        showProgressDialog();

        // uriPhoto may be a plain path or a content URI string. FilesManagement resolves it to the
        // file to upload.
        Uri path = Uri.parse(uriPhoto);

        File myFile = new File(FilesManagement.realPathFromUri(context, path));

        RequestBody requestMyFile = RequestBody.create(MediaType.parse("multipart/form-data"), myFile);
        MultipartBody.Part body = MultipartBody.Part.createFormData("passport_scan", myFile.getName(), requestMyFile);

        // The texts are read again from the fields at upload time, not from the values stored by
        // savePersonalDetails.
        RequestBody first_name = RequestBody.create(MediaType.parse("text/plain"), firstName.getEditText().getText().toString());
        RequestBody last_name = RequestBody.create(MediaType.parse("text/plain"), lastName.getEditText().getText().toString());
        RequestBody passport = RequestBody.create(MediaType.parse("text/plain"), this.passport.getEditText().getText().toString());
        // The birthday is sent as the displayed text, in the day/month/year form built by the date
        // button, with no zero padding.
        RequestBody birth_date = RequestBody.create(MediaType.parse("text/plain"), birthdayText.getText().toString());
        RequestBody phone = RequestBody.create(MediaType.parse("text/plain"), phoneNumber.getEditText().getText().toString());
        RequestBody myEmail = RequestBody.create(MediaType.parse("text/plain"), email.getEditText().getText().toString());

        Call<SavePersonalDetails> savePersonalDetailsCall =
                webService.savePersonalDetails(String.valueOf(getDocumentId()), getToken()
                        , body, first_name, last_name, passport, birth_date, phone, myEmail);
        savePersonalDetailsCall.enqueue(new Callback<SavePersonalDetails>() {
            @Override
            public void onResponse(Call<SavePersonalDetails> call, Response<SavePersonalDetails>
                    response) {
                dismissProgressDialog();
                // Only a successful response moves the form on. A failure or an error status just
                // dismisses the progress dialog.
                if (response.isSuccessful() && listener != null) {
                    listener.nextCardContactDetails();
                }
            }

            @Override
            public void onFailure(Call<SavePersonalDetails> call, Throwable t) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Hides the keyboard and clears focus. Both steps need a focused view, hence the guard.
     */
    public void hideInput() {

        if (activity != null && activity.getCurrentFocus() != null) {

            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        View focusView = activity.getCurrentFocus();
        focusView.clearFocus();
        }
    }

    /**
     * Resolves a media URI to a filesystem path through the DATA column. If the query returns no
     * cursor, the URI's own path is used, and a null URI gives null.
     */
    public String getPath(Context context, Uri uriPath) {

        String path = null;
        if (uriPath != null) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uriPath, projection, null, null, null);
            // Only the first row is read, and the cursor is closed before the method returns.
            if (cursor != null) {
                // Move to first row
                int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                path = cursor.getString(index);
                cursor.close();
            } else {
                path = uriPath.getPath();
            }
        }
        return path;
    }

    /**
     * Returns the card to its initial empty state, including the photo, the birthday placeholder
     * and the SMS verification flag.
     */
    @Override
    public void clearCard(Context context) {
        super.clearCard(context);

        firstName.setText("");
        // clearPassportImage also sets uriPhoto to "", and it resets photoLoaded and the photo
        // views.
        uriPhoto = "";
        lastName.setText("");
        passport.setText("");

        clearPassportImage();

        birthdayText.setText(context.getResources().getString(R.string.birthday));
        rectangle.setImageResource(R.drawable.ic_rectangle);
        birthdayText.setTextColor(ContextCompat.getColor(context, R.color.colorGrey));
        birthdayText.setTextColor(ColorStateList.valueOf(Color.BLACK));
        setBirthday("");
        phoneNumber.setText("");
        setVerifySms(false);
        email.setText("");
    }

    /**
     * Forwards every field touch to the listener. Returning false leaves the event to the field,
     * so focusing and typing still work.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (listener != null) {
            listener.OnTouch(v, event);
        }
        return false;
    }

    /**
     * Creates a uniquely named temp JPEG in the app's external pictures directory. It records the
     * file's absolute path in uriPhoto, which the camera result depends on.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile adds a generated part between the prefix and ".jpg", so captures in the
        // same second still get different files.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        uriPhoto = image.getAbsolutePath();
        return image;
    }
}
