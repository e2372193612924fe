/*
 * Shows the signed-in user's profile in editable labelled fields, lets the user add, view, replace
 * or delete a logo image, and sends the edited profile to the web service. onCreate captures the
 * host activity, the user data from UserDataSingleton, the service and a progress dialog.
 * onViewCreated then binds views, fills the fields and wires the click handlers. Image choices
 * flow through pickImage and openImageActivity into onActivityResult, which keeps the chosen image
 * in uriPhoto. The update button validates the form and then picks the upload with or without a
 * logo from uriPhoto; a successful reply replaces the user stored in the singleton.
 */
package com.ixleto.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.ixleto.R;
import com.ixleto.activity.HomeAgentsActivity;
import com.ixleto.activity.ImageActivity;
import com.ixleto.custom.FloatLabel;
import com.ixleto.manager.Token;
import com.ixleto.model.User;
import com.ixleto.model.UserDataSingleton;
import com.ixleto.model.WebService;
import com.ixleto.utils.FilesManagement;
import com.ixleto.utils.Util;
import com.ixleto.utils.Validation;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

    public class FragmentUpdateProfile  extends Fragment{

    /**
     * Camera and gallery codes are used when starting the capture and pick intents.
     * onActivityResult matches results against them and against REQUEST_ZOOM_IMAGE.
     */
    public static final int REQUEST_FROM_CAMERA = 2001;
    public static final int REQUEST_FROM_GALLERY = 2000;
    /**
     * Extra key under which the image reference is handed to ImageActivity.
     */
    public static final String URI_PASSPORT_SCAN = "uri_passport_scan";
    /**
     * The request code ImageActivity is started with.
     */
    public static final int REQUEST_ZOOM_IMAGE = 1999;
    /**
     * SAVE and DELETE are the extra keys read from ImageActivity's result. DELETE carries a
     * boolean and SAVE the reference of the image to keep.
     */
    public static final String SAVE = "save";
    public static final String DELETE = "delete";




    @Bind(R.id.first_name)
    FloatLabel firstName;
    @Bind(R.id.last_name)
    FloatLabel lastName;
    @Bind(R.id.passport)
    FloatLabel idCard;
    @Bind(R.id.phone_number)
    FloatLabel phoneNumber;
    @Bind(R.id.agency_name)
    FloatLabel agencyName;
    @Bind(R.id.street)
    FloatLabel street;
    @Bind(R.id.house_number)
    FloatLabel houseNumber;
    @Bind(R.id.zip_code)
    FloatLabel zipCode;
    @Bind(R.id.mailbox)
    FloatLabel mailbox;
    @Bind(R.id.city)
    FloatLabel city;
    @Bind(R.id.change_photo_view)
    RelativeLayout changePhotoView;
    @Bind(R.id.photo_image_view)
    ImageView photoImageView;
    @Bind(R.id.add_logo_button)
    RelativeLayout addLogoButton;
    @Bind(R.id.update_button)
    AppCompatButton updateButton;
    @Bind(R.id.cancelation)
    AppCompatButton cancelation;

    /**
     * Profile data read once in onCreate. It pre-fills the form and supplies the existing logo
     * URL. The successful updates store a new User in the singleton but do not reassign this
     * field.
     */
    private User.UserData user;

    /**
     * Empty means no new image was picked, and null means the logo was deleted in ImageActivity.
     * Either way the update is sent without a logo part. Otherwise it holds the path, or the
     * gallery's content Uri, of the new image.
     */
    private String uriPhoto = "";
    // The file the camera is asked to write; it becomes uriPhoto only when a picture comes back.
    private String cameraPhoto;
    /**
     * Created in onCreate, so it already exists when either upload shows it.
     */
    private ProgressDialog pd;
    /**
     * Holds the host activity for the cancel button and focus clearing. It is cast to
     * HomeAgentsActivity, so hosting this fragment in another activity fails in onCreate with a
     * ClassCastException.
     */
    private WeakReference<HomeAgentsActivity> weakActivity;
    /**
     * Set in onActivityResult to whether uriPhoto is non-null after a successful result.
     */
    private boolean photoLoaded;

    /**
     * Retrofit client built from WebService.retrofit in onCreate. Both uploads go through it.
     */
    public WebService webService;



    public static FragmentUpdateProfile newInstance(){
        return new FragmentUpdateProfile();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is already attached when onCreate runs, so the reference and the dialog's
        // context are non-null here.
        weakActivity = new WeakReference<HomeAgentsActivity>((HomeAgentsActivity) getActivity());
        // The singleton must already hold a user with data before this fragment is created, or
        // this chain throws.
        user = UserDataSingleton.getInstance().getUser().getData();
        webService = WebService.retrofit.create(WebService.class);
        initProgressDialog(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_update_profile, container, false);
        return view;
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passing the activity as source makes every lookup search the activity's view hierarchy
        // rather than the view argument, so these ids must be reachable from the activity's
        // window.
        ButterKnife.bind(this, getActivity());

        // Each field gets the stored value and then a Validation text watcher. The value is set
        // before the watcher is attached, so filling it in does not pass through the watcher.
        firstName.setText(user.getFirst_name());
        Validation.textWatcher(firstName);
        lastName.setText(user.getSecond_name());
        Validation.textWatcher(lastName);
        idCard.setText(user.getId_number());
        Validation.textWatcher(idCard);
        phoneNumber.setText(user.getPhone());
        Validation.textWatcher(phoneNumber);
        agencyName.setText(user.getInsurance_agency());
        Validation.textWatcher(agencyName);
        street.setText(user.getStreet());
        Validation.textWatcher(street);
        houseNumber.setText(user.getHouse_number());
        Validation.textWatcher(houseNumber);
        zipCode.setText(user.getZip_code());
        Validation.textWatcher(zipCode);
        mailbox.setText(user.getMailbox());
        Validation.textWatcher(mailbox);
        city.setText(user.getCity());
        Validation.textWatcher(city);

        // Focus moves through the fields from city up to firstName, so firstName holds focus last,
        // until clearFocus on the activity below runs.
        city.requestFocus();
        mailbox.requestFocus();
        zipCode.requestFocus();
        houseNumber.requestFocus();
        street.requestFocus();
        agencyName.requestFocus();
        phoneNumber.requestFocus();
        idCard.requestFocus();
        lastName.requestFocus();
        firstName.requestFocus();

        // Opens ImageActivity on the server logo URL while uriPhoto is empty. Otherwise it opens
        // the image picked in this session. In both cases the newImage flag is false.
        photoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If there isnt new image must send the old uri
                if (uriPhoto.length() == 0)
                    openImageActivity(user.getLogo(), false);
                else
                    openImageActivity(uriPhoto, false);
            }
        });

        // Example: a freshly opened form has uriPhoto "" and takes the no-logo branch. After a
        // gallery pick it holds a content Uri and uploads the file. After a delete in
        // ImageActivity it is null and takes the no-logo branch again.
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (updateProfileValidation()){
                    if (uriPhoto != null && uriPhoto.length() > 0)
                        postUserData();
                    else
                        postUserDataWithoutLogo();
                }else {
                    Util.showDialogRequiredAllFields(getActivity());
                }

            }
        });

        // Hides the keyboard for the tapped view before the back press leaves the screen.
        cancelation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weakActivity.get().hideInput(v);
                weakActivity.get().onBackPressed();
            }
        });

        final String logo = user.getLogo();

        addLogoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage(getActivity());
            }
        });

        // A non-empty logo URL is shown centre-cropped, with the add button hidden. Without one,
        // the change-photo area is hidden instead, so only one of the two controls is visible.
        if (logo != null && logo.length() > 0) {
            Glide.with(this)
                    .load(logo)
                    .centerCrop()
                    .into(photoImageView);
            addLogoButton.setVisibility(View.GONE);
        }else {
            changePhotoView.setVisibility(View.GONE);
        }

        weakActivity.get().clearFocus();

        // Clears any colour filter left on the field underlines, covering nine fields; city's
        // background is not touched here.
        resetUnderline();

    }

    /**
     * Started from the fragment itself, so the result comes back to this fragment's
     * onActivityResult with REQUEST_ZOOM_IMAGE.
     */
    private void openImageActivity(String uri, boolean newImage) {
        Intent it = new Intent(getActivity(), ImageActivity.class);
        it.putExtra(URI_PASSPORT_SCAN, uri);
        it.putExtra("NEW IMAGE", newImage);
        startActivityForResult(it, REQUEST_ZOOM_IMAGE);
    }

    /**
     * Item labels come from R.array.photo. Index 0 takes a camera picture only when
     * Util.checkPermission returns true for the camera permission, using request code 124. Index 1
     * opens the gallery, and any other index does nothing.
     */
    private void pickImage(final Context context) {
        new AlertDialog.Builder(context).setTitle("Add Photo!")
                .setItems(R.array.photo, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                if(Util.checkPermission(context, Manifest.permission.CAMERA, 124, context.getString(R.string.camera_permission_is_necessary)))
                                    takePictureFromCamera();
                                break;
                            case 1:
                                takePictureFromGallery(context);
                                break;
                        }
                    }
                }).create().show();
    }

    /**
     * On Lollipop and later the photo is written to an app-specific file shared through
     * FileProvider. On older releases it goes to a timestamped file in the external storage root.
     * Both branches record the target path in cameraPhoto before the camera starts.
     */
    private void takePictureFromCamera(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    // createImageFile also stores the file path in cameraPhoto. onActivityResult
                    // later reads it from there.
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    // Error occurred while creating the File
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {

                    // The authority must match a FileProvider declared in the manifest whose paths
                    // cover the pictures directory, or getUriForFile throws
                    // IllegalArgumentException.
                    Uri photoURI = FileProvider.getUriForFile(getActivity(), "com.ixleto.fileprovider", photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    // This is started from the activity, not the fragment, so the result reaches
                    // the activity with REQUEST_FROM_CAMERA.
                    getActivity().startActivityForResult(takePictureIntent, REQUEST_FROM_CAMERA);
                }
            }
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The pattern yields 15 characters, 8 date digits, an underscore and 6 time digits.
            // Two shots within the same second therefore map to the same file name in this branch.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imagePath = Environment.getExternalStorageDirectory().getPath() + "/" + timeStamp + ".jpg";
            Uri imageUri = Uri.fromFile(new File(imagePath));

            cameraPhoto = imageUri.getPath();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            } else {
                // Each app able to handle the capture intent is granted read and write access to
                // the target Uri before the intent starts.
                List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    getActivity().grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                // Started from the fragment, so this branch's result comes back to the fragment's
                // onActivityResult.
                startActivityForResult(intent, REQUEST_FROM_CAMERA);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. A cancelled camera, gallery or viewer result leaves uriPhoto
        // and the views as they were.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_FROM_CAMERA) {
                // cameraPhoto is null when no capture file could be set up. In that case uriPhoto
                // becomes null and the views stay unchanged.
                uriPhoto = cameraPhoto;
                if(uriPhoto != null) {
                    changePhotoView.setVisibility(View.VISIBLE);
                    addLogoButton.setVisibility(View.GONE);
                    photoImageView.setImageResource(android.R.color.transparent);
                    // The image is cleared to transparent first so the old picture does not stay
                    // on screen while Glide loads the new one. The reference goes through
                    // realPathFromUri before loading.
                    Glide.with(getActivity()).load(FilesManagement.realPathFromUri(getContext(), Uri.parse(uriPhoto))).into(photoImageView);
                }
            } else if (requestCode == REQUEST_FROM_GALLERY) {
                // The returned content Uri is kept. FilesManagement resolves it to a file path
                // when loading and uploading.
                Uri uri = data.getData();
                // A null data Intent or Uri here throws, so the gallery result must carry a data
                // Uri.
                uriPhoto = uri.toString();
                changePhotoView.setVisibility(View.VISIBLE);
                addLogoButton.setVisibility(View.GONE);
                photoImageView.setImageResource(android.R.color.transparent);
                Glide.with(getActivity()).load(FilesManagement.realPathFromUri(getContext(), Uri.parse(uriPhoto))).into(photoImageView);
            } else if (requestCode == REQUEST_ZOOM_IMAGE){
                // A delete takes precedence. Otherwise the SAVE extra replaces uriPhoto, and when
                // that extra is absent uriPhoto becomes null, so the next update is sent without a
                // logo while the photo area stays visible.
                boolean isDeleting = data.getBooleanExtra(DELETE, false);
                if (isDeleting){
                    changePhotoView.setVisibility(View.GONE);
                    addLogoButton.setVisibility(View.VISIBLE);
                    // Null routes the next update through postUserDataWithoutLogo.
                    uriPhoto = null;
                } else {
                    changePhotoView.setVisibility(View.VISIBLE);
                    addLogoButton.setVisibility(View.GONE);

                    uriPhoto = data.getStringExtra(SAVE);
                    if(uriPhoto != null) {
                        photoImageView.setImageResource(android.R.color.transparent);
                        // The saved reference is loaded as is, without realPathFromUri, unlike the
                        // camera and gallery branches.
                        Glide.with(getActivity()).load(uriPhoto).into(photoImageView);
                    }
                }
            }
            // True for any non-null uriPhoto, including the empty string.
            photoLoaded = uriPhoto != null ? true : false;
        }
        // Called for every result, handled or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The context is cast to Activity and the pick is started from it, so the result reaches that
     * activity with REQUEST_FROM_GALLERY.
     */
    private void takePictureFromGallery(Context context) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ((Activity)context).startActivityForResult(intent, REQUEST_FROM_GALLERY);
    }

    /**
     * createTempFile adds a random part between prefix and suffix, so two shots within the same
     * second still get distinct files. The path is written to cameraPhoto as a side effect.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // createTempFile needs a prefix of at least three characters. "JPEG_" plus the
        // 15-character timestamp and an underscore makes 21.
        String imageFileName = "JPEG_" + timeStamp + "_";

        // getExternalFilesDir returns null when external storage is unavailable. createTempFile
        // then falls back to the system temporary directory.
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        File image = File.createTempFile(imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        cameraPhoto = image.getAbsolutePath();
        return image;
    }


    /**
     * Sends the picked image as the "logo" multipart part, under its file name, together with ten
     * text/plain parts taken from the fields. The arguments follow the parameter order of
     * updateUserData, so changing the order would send values under the wrong names.
     */
    private void postUserData() {

        // uriPhoto is either a file path or a content Uri. realPathFromUri turns either into a
        // path that can be opened as a File.
        Uri path = Uri.parse(uriPhoto);
        File myFile = new File(FilesManagement.realPathFromUri(getContext(), path));
        RequestBody requestMyFile = RequestBody.create(MediaType.parse("multipart/form-data"), myFile);
        MultipartBody.Part logo = MultipartBody.Part.createFormData("logo", myFile.getName(), requestMyFile);

        RequestBody first_name = RequestBody.create(
                MediaType.parse("text/plain"), firstName.getEditText().getText().toString());
        RequestBody second_name = RequestBody.create(
                MediaType.parse("text/plain"), lastName.getEditText().getText().toString());
        RequestBody id_number = RequestBody.create(
                MediaType.parse("text/plain"), idCard.getEditText().getText().toString());
        RequestBody phone = RequestBody.create(
                MediaType.parse("text/plain"), phoneNumber.getEditText().getText().toString());
        RequestBody insurance_agency = RequestBody.create(
                MediaType.parse("text/plain"), agencyName.getEditText().getText().toString());
        RequestBody street_str = RequestBody.create(
                MediaType.parse("text/plain"), street.getEditText().getText().toString());
        RequestBody house_number = RequestBody.create(
                MediaType.parse("text/plain"), houseNumber.getEditText().getText().toString());
        RequestBody zip_code = RequestBody.create(
                MediaType.parse("text/plain"), zipCode.getEditText().getText().toString());
        RequestBody city_str = RequestBody.create(
                MediaType.parse("text/plain"), city.getEditText().getText().toString());
        RequestBody mailbox_str = RequestBody.create(
                MediaType.parse("text/plain"), mailbox.getEditText().getText().toString());

        // The token comes from the shared Token singleton and is passed with every field of the
        // request.
        String token = Token.getInstance().getToken();

        // The dialog is shown before enqueue, and each callback dismisses it. It is not
        // cancelable, so it blocks the screen until the call ends.
        showProgressDialog();
        Call<User> updateUserDataCall =
                webService.updateUserData(token, logo, first_name, second_name, id_number, phone, insurance_agency, street_str, house_number, zip_code, city_str, mailbox_str);
        updateUserDataCall.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                // Both callbacks dismiss the dialog. Only a successful response replaces the
                // stored user; an error response or failure leaves the form and the singleton
                // unchanged.
                dismissProgressDialog();
                if (response.isSuccessful()){
                    User newUserData = response.body();
                    UserDataSingleton.getInstance().setUser(newUserData);
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                dismissProgressDialog();

            }
        });
    }

    /**
     * Same ten text parts in the same order as postUserData, without the logo part, through
     * updateUserDataWithoutLogo.
     */
    private void postUserDataWithoutLogo() {

        RequestBody first_name = RequestBody.create(
                MediaType.parse("text/plain"), firstName.getEditText().getText().toString());
        RequestBody second_name = RequestBody.create(
                MediaType.parse("text/plain"), lastName.getEditText().getText().toString());
        RequestBody id_number = RequestBody.create(
                MediaType.parse("text/plain"), idCard.getEditText().getText().toString());
        RequestBody phone = RequestBody.create(
                MediaType.parse("text/plain"), phoneNumber.getEditText().getText().toString());
        RequestBody insurance_agency = RequestBody.create(
                MediaType.parse("text/plain"), agencyName.getEditText().getText().toString());
        RequestBody street_str = RequestBody.create(
                MediaType.parse("text/plain"), street.getEditText().getText().toString());
        RequestBody house_number = RequestBody.create(
                MediaType.parse("text/plain"), houseNumber.getEditText().getText().toString());
        RequestBody zip_code = RequestBody.create(
                MediaType.parse("text/plain"), zipCode.getEditText().getText().toString());
        RequestBody city_str = RequestBody.create(
                MediaType.parse("text/plain"), city.getEditText().getText().toString());
        RequestBody mailbox_str = RequestBody.create(
                MediaType.parse("text/plain"), mailbox.getEditText().getText().toString());

        String token = Token.getInstance().getToken();

        showProgressDialog();
        Call<User> updateUserDataCall =
                webService.updateUserDataWithoutLogo(token, first_name, second_name, id_number, phone, insurance_agency, street_str, house_number, zip_code, city_str,
                        mailbox_str);
        updateUserDataCall.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                // Here the user is stored before the dialog is dismissed, the reverse of
                // postUserData's order.
                if (response.isSuccessful()){
                    User newUserData = response.body();
                    UserDataSingleton.getInstance().setUser(newUserData);
               }
                dismissProgressDialog();

            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                dismissProgressDialog();

            }
        });
    }

    /**
     * All ten checks run before they are combined, so a failing field never stops the others from
     * being validated. The result is true only when every check passes.
     */
    public boolean updateProfileValidation(){

        boolean isValidFirstName = Validation.isValidText(firstName);
        boolean isValidLastName = Validation.isValidText(lastName);
        boolean isValidPhone = Validation.isValidPhoneNumber(phoneNumber);
        boolean isValidPassport = Validation.isValidPassport(idCard);
        boolean isValidAgencyName = Validation.isValidText(agencyName);
        boolean isValidCity = Validation.isValidText(city);
        boolean isValidHouseNumber = Validation.isValidNumber(houseNumber);
        boolean isValidStreet = Validation.isValidText(street);
        boolean isValidZip = Validation.isValidNumber(zipCode);
        boolean isValidMailbox = Validation.isValidText(mailbox);

        if (isValidFirstName && isValidStreet && isValidLastName && isValidPhone && isValidPassport && isValidAgencyName && isValidCity
                && isValidHouseNumber && isValidZip && isValidMailbox )
            return true;
        else
            return false;
    }


    /**
     * Not cancelable by back press or by touching outside, so only dismissProgressDialog closes
     * it.
     */
    private void initProgressDialog(Context context) {
        pd = new ProgressDialog(context);
        pd.setMessage(context.getString(R.string.please_wait));
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {

            }
        });
    }

    /**
     * The isShowing check keeps a second show from stacking when the dialog is already up.
     */
    protected void showProgressDialog() {
        if (!pd.isShowing()) {
            pd.show();
        }
    }

    /**
     * The isShowing check lets both callbacks call this without failing when the dialog is already
     * closed.
     */
    protected void dismissProgressDialog() {
        if (pd.isShowing()) {
            pd.dismiss();
        }
    }

    /**
     * Intended to run after the fields are filled. The underline of each of the nine listed fields
     * goes back to its default colour.
     */
    public void resetUnderline(){
        firstName.getEditText().getBackground().clearColorFilter();
        lastName.getEditText().getBackground().clearColorFilter();
        idCard.getEditText().getBackground().clearColorFilter();
        phoneNumber.getEditText().getBackground().clearColorFilter();
        agencyName.getEditText().getBackground().clearColorFilter();
        street.getEditText().getBackground().clearColorFilter();
        houseNumber.getEditText().getBackground().clearColorFilter();
        zipCode.getEditText().getBackground().clearColorFilter();
        mailbox.getEditText().getBackground().clearColorFilter();
    }





}
