/*
 * Collects a customer name, email and fax number together with either photos or one PDF, and
 * uploads them as a single multipart fax request. The user picks a source from a chooser dialog.
 * Camera, gallery, PDF and document-viewer results all come back through onActivityResult, which
 * updates the shared fields uriPhoto, photos, uriPDF and photoLoaded. postFaxData reads those
 * fields once validCard passes, then posts EventBus messages and handles the reply. Success or
 * cancel return home after a delay through endRequest; a 401 re-logs in and retries, a 403 shows a
 * denial dialog, and any other error code offers a resend.
 */
package com.ixleto.model.cards;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixleto.R;
import com.ixleto.activity.HomeAgentsActivity;
import com.ixleto.activity.ShowDocumentsActivity;
import com.ixleto.custom.BitulPreferenceManager;
import com.ixleto.custom.FloatLabel;
import com.ixleto.fragment.FaxAgentSendFaxFragment;
import com.ixleto.manager.Token;
import com.ixleto.model.BitulRetrofit;
import com.ixleto.model.MessageEvent;
import com.ixleto.model.UploadedDocs;
import com.ixleto.utils.FilesManagement;
import com.ixleto.utils.OnReloginCallback;
import com.ixleto.utils.Util;
import com.ixleto.utils.Validation;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CardAgentSendFax extends BaseCard implements View.OnClickListener, View.OnTouchListener {

    private FloatLabel customerName;
    private FloatLabel emailAgent;
    private FloatLabel numberAgentFax;
    private ImageButton photoButton;
    private ImageView photoView;
    /**
     * Replaced by a new Timer on every endRequest call, so it only refers to the latest delayed
     * return.
     */
    private Timer timer;
    private boolean cancellation;
    private Runnable runnable;
    private Handler handler;
    private RelativeLayout photoForm;
    private RelativeLayout changePhotoView;
    private AppCompatButton sendDataButton;
    private TextView titleSendFaxAgent;
    /**
     * Latest photo reference, or empty for none. Depending on the source it holds an absolute file
     * path (camera) or a URI string (gallery, viewer result).
     */
    private String uriPhoto = "";
    /**
     * File path (or file URI string) of the picked PDF; when non-empty it is sent instead of the
     * photos.
     */
    private String uriPDF = "";
    /**
     * Photo path or URI strings sent as files[0..n-1] when no PDF is set. The viewer's "save"
     * result replaces the whole list and may set it to null.
     */
    private ArrayList<String> photos = new ArrayList<>();
    private CardAgentSendFaxListener listener;
    private BitulRetrofit bitulRetrofit;
    /**
     * True when a photo reference or a PDF is attached. validCard passes it to validation and uses
     * it to choose the error or normal background of the pick form.
     */
    private boolean photoLoaded;




    /**
     * The activity goes to the base card for dialogs and results. The listener is told when a send
     * starts and receives forwarded touches.
     */
    public CardAgentSendFax(CardAgentSendFaxListener agentSendFaxListener, AppCompatActivity appCompatActivity) {
        super.setActivity(appCompatActivity);
        this.listener = agentSendFaxListener;
        bitulRetrofit = new BitulRetrofit();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        photoForm = (RelativeLayout) view.findViewById(R.id.photo_form);
        changePhotoView = (RelativeLayout) view.findViewById(R.id.change_photo_view);
        photoView = (ImageView) view.findViewById(R.id.photo_image_view);
        photoButton = (ImageButton) view.findViewById(R.id.change_photo_button);
        sendDataButton = (AppCompatButton) view.findViewById(R.id.send_data);
        customerName = (FloatLabel) view.findViewById(R.id.customer_name);
        titleSendFaxAgent = (TextView) view.findViewById(R.id.title_send_fax_agent);
        numberAgentFax = (FloatLabel) view.findViewById(R.id.phone_number);
        emailAgent = (FloatLabel) view.findViewById(R.id.email);
        // Each view creation starts with no photo: the pick form is shown and the thumbnail panel
        // is hidden.
        uriPhoto = "";

        if (uriPhoto.length() == 0) {
            changePhotoView.setVisibility(View.GONE);
            photoForm.setVisibility(View.VISIBLE);
        } else {
            changePhotoView.setVisibility(View.VISIBLE);
            photoForm.setVisibility(View.GONE);
        }

        // Tapping the empty form opens the camera, gallery or PDF chooser.
        photoForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage(activity);
            }
        });

        // Tapping the thumbnail button opens the viewer on every photo collected so far.
        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImageActivity(photos);
            }
        });


        sendDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFaxEmailData();
            }
        });

        // Only email and name get a validation watcher; the fax number field just shows its
        // success icon.
        numberAgentFax.setSuccessIcon();
        Validation.textWatcher(emailAgent);
        Validation.textWatcher(customerName);


    }

    /**
     * A null list opens nothing. The viewer receives the list under "URLS", and its result returns
     * with REQUEST_ZOOM_IMAGE, where delete or save is applied.
     */
    private void openImageActivity(ArrayList<String> photos) {
        if (photos != null) {
            Intent intent = new Intent(getActivity(), ShowDocumentsActivity.class);
            intent.putExtra("URLS", photos);
            getActivity().startActivityForResult(intent, FaxAgentSendFaxFragment.REQUEST_ZOOM_IMAGE);
        }
    }

    private void sendFaxEmailData() {
        postFaxData();

    }

    private void postFaxData() {
        // validCard runs first, so its background change and required-fields dialog happen even
        // when nothing is attached. A send then also needs at least one photo or a non-empty PDF
        // path.
        if (validCard(activity) && (photos != null && photos.size() > 0 || !uriPDF.equals(""))) {

            List<MultipartBody.Part> files = new ArrayList<>();
            // A PDF takes priority: when set, it is sent alone as files[0] and the photo list is
            // ignored.
            if (!uriPDF.equals("")) {
                Uri uri = Uri.parse(uriPDF);
                // uriPDF holds a plain path, so Uri.parse followed by getPath gives back the same
                // path.
                File filePDF = new File(uri.getPath());
                RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), filePDF);
                MultipartBody.Part file = MultipartBody.Part.createFormData("files[0]", filePDF.getName(), requestBody);
                files.add(file);
            } else {

                // Each photo becomes its own indexed part; for example, three photos give
                // files[0], files[1] and files[2]. Gallery content URIs are first turned into file
                // paths.
                for (int i = 0; i < photos.size(); i++) {

                    String photo = photos.get(i);
                    Uri uri = Uri.parse(photo);
                    File myFile = new File(FilesManagement.realPathFromUri(getActivity(), uri));
                    RequestBody requestMyFile = RequestBody.create(MediaType.parse("multipart/form-data"), myFile);
                    MultipartBody.Part file = MultipartBody.Part.createFormData("files[" + i + "]", myFile.getName(), requestMyFile);
                    files.add(file);
                }
            }

            // Field values are read at send time, so a retry after relogin or "Send again" picks
            // up any edits.
            RequestBody phone = RequestBody.create(
                    MediaType.parse("text/plain"),
                    numberAgentFax.getEditText().getText().toString()
            );
            RequestBody email = RequestBody.create(
                    MediaType.parse("text/plain"),
                    emailAgent.getEditText().getText().toString()
            );
            RequestBody name = RequestBody.create(
                    MediaType.parse("text/plain"),
                    customerName.getEditText().getText().toString()
            );

            // The listener and the EventBus subscribers are notified before the request is
            // enqueued, so they see the start even if the call fails at once.
            listener.sendFax();
            EventBus.getDefault().post(new MessageEvent("REQUEST_STARTS"));
            EventBus.getDefault().post(new MessageEvent("START_ANIMATION"));
            EventBus.getDefault().post(new MessageEvent("CAN_BACK"));
            // The web service is built for the number of file parts, and the token is read from
            // the Token singleton at call time.
            Call<UploadedDocs> call = bitulRetrofit.getWebService(files.size()).agentSendFax(Token.getInstance().getToken(), name, email, phone, files);
            call.enqueue(new Callback<UploadedDocs>() {
                @Override
                public void onResponse(Call<UploadedDocs> call, Response<UploadedDocs> response) {
                    Log.d("testtest", String.valueOf(response.isSuccessful()));
                    if (response.isSuccessful()) {
                        // REQUEST_ENDS and the delayed return home only happen while a listener is
                        // set.
                        if (listener != null) {
                            EventBus.getDefault().post(new MessageEvent("REQUEST_ENDS"));
                            endRequest();
                        }

                    } else {
                        if (response.code() == 401) {
                            // After relogin the whole method runs again: it re-validates and
                            // rebuilds every part from the current fields.
                            BitulPreferenceManager.getInstance().relogin(new OnReloginCallback() {
                                @Override
                                public void OnRelogin() {
                                    postFaxData();
                                }
                            });
                        } else if (response.code() == 403) {
                            // Access denied offers no retry; the only button ends the request.
                            new AlertDialog.Builder(getActivity())
                                    .setCancelable(false)
                                    .setMessage(R.string.error_denied_send_fax)
                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            endRequest();
                                        }
                                    })
                                    .create()
                                    .show();
                        } else {
                            // Any other error code lets the user resend or give up.
                            resendTheDocument(getActivity());
                        }
                    }
                }

                @Override
                public void onFailure(Call<UploadedDocs> call, Throwable t) {
                    // On a network failure the host's progress dialog is dismissed and the PDF
                    // choice is dropped; endRequest is not scheduled.
                    Log.d("testtest", String.valueOf(t.fillInStackTrace()));
                    ((HomeAgentsActivity) getActivity()).dismissProgressDialog();
                    uriPDF = "";
                }
            });
        }
    }

    /**
     * Waits 3000 ms on the Timer's thread, then hands the runnable to a Handler made here, so the
     * messages run on the thread that called endRequest. The runnable asks for the agent home
     * screen, re-allows back navigation and sets the viewer's cancel control.
     */
    private void endRequest() {
        timer = new Timer();
        handler = new Handler();

        runnable = new Runnable() {
            public void run() {
                EventBus.getDefault().post(new MessageEvent("SHOW_AGENT_HOME"));
                EventBus.getDefault().post(new MessageEvent("CAN_BACK"));
                ShowDocumentsActivity.setCancelControl(true);
            }
        };
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(runnable);
            }
        }, 3000);
    }

    /**
     * The dialog cannot be dismissed by tapping outside. "Send again" reruns postFaxData; "Cancel"
     * ends the request like a success.
     */
    private void resendTheDocument(final Context context) {
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage(context.getString(R.string.error_sending_the_fax_please_try_again))
                .setPositiveButton("Send again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        postFaxData();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        endRequest();
                    }
                })
                .create().show();
    }

    /**
     * Item positions follow the photoOrPDF array: 0 is camera, 1 is gallery, 2 is PDF. For the
     * camera, missing permissions are requested first, and the camera opens only if the CAMERA
     * check (request code 124) passes at that moment.
     */
    private void pickImage(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle("Add Photo!")
                .setItems(R.array.photoOrPDF, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                requestPermissionCamera();
                                if (Util.checkPermission(context, Manifest.permission.CAMERA, 124,
                                        context.getString(R.string.camera_permission_is_necessary)))
                                    takePictureFromCamera(context);
                                break;
                            case 1:
                                takePictureFromGallery(context);
                                break;
                            case 2:
                                attachPDF(context);
                                break;
                        }
                    }
                })
                .create().show();
    }


    /**
     * The fax number is not part of this check; only name, email and the attachment flag are. The
     * red "wrong" background stays until a later call sees photoLoaded as true.
     */
    public boolean validCard(Context context) {

        if (!photoLoaded) {
            photoForm.setBackground(context.getResources().getDrawable(R.drawable.card_button_wrong));
        } else {
            photoForm.setBackground(context.getResources().getDrawable(R.drawable.card_button));
        }
        if (Validation.isValidateAgentFaxSend(customerName, emailAgent, photoLoaded)) {
            return true;
        } else {
            Util.showDialogRequiredAllFields(context);
            return false;
        }
    }

    private void requestPermissionCamera() {
        // All permissions in Util.perms are requested together if any one is missing.
        if (!Util.hasPermissions(getActivity(), Util.perms)) {
            ActivityCompat.requestPermissions(getActivity(), Util.perms, FaxAgentSendFaxFragment.REQUEST_ALL_PERMISSIONS);
        }

    }


    @Override
    public void onClick(View v) {
        // The only click handled is the next button, and it only validates.
        switch (v.getId()) {
            case R.id.btn_next_card_contact_details:
                validCard(v.getContext());
                break;

        }
    }

    private void takePictureFromCamera(Context context) {
        // On Lollipop and later, the camera opens only if some activity can take a picture and the
        // temp file was created. An IOException leaves photoFile null, so nothing is launched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    // Error occurred while creating the File
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // The FileProvider content URI lets the camera app write into the app's
                    // private pictures folder.
                    Uri photoURI = FileProvider.getUriForFile(getActivity(),
                            "com.ixleto.fileprovider",
                            photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    getActivity().startActivityForResult(takePictureIntent, FaxAgentSendFaxFragment.REQUEST_FROM_CAMERA);
                }
            }
        } else {
            // Pre-Lollipop: write the photo to external storage and grant access to the camera apps
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The file name is the current time to the second, stored in the root of external
            // storage. uriPhoto is set before the camera returns so the result can find the file.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String path = Environment.getExternalStorageDirectory().getPath() + "/" + timeStamp + ".jpg";
            Uri capturedImageUri = Uri.fromFile(new File(path));
            uriPhoto = capturedImageUri.getPath();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                // Every activity able to handle the capture gets read and write access to the
                // target URI.
                List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    getActivity().grantUriPermission(packageName, capturedImageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            getActivity().startActivityForResult(intent, FaxAgentSendFaxFragment.REQUEST_FROM_CAMERA);
        }
    }

    private void takePictureFromGallery(Context context) {
        Intent takePictureFromGallery;
        // Lets the user pick from external images; the context must be an Activity because of the
        // cast.
        takePictureFromGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ((Activity) context).startActivityForResult(takePictureFromGallery, FaxAgentSendFaxFragment.REQUEST_FROM_GALLERY);
    }

    /**
     * createTempFile adds a unique part between the timestamped prefix and ".jpg". Its absolute
     * path is kept in uriPhoto for when the camera returns.
     */
    private File createImageFile() throws IOException {

        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        uriPhoto = image.getAbsolutePath();
        return image;
    }


    /**
     * Clears the tint left on the three field underlines, back to their default look.
     */
    public void resetUnderline(){
        customerName.getEditText().getBackground().clearColorFilter();
        emailAgent.getEditText().getBackground().clearColorFilter();
        numberAgentFax.getEditText().getBackground().clearColorFilter();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK resets uriPhoto, whatever the request code.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == FaxAgentSendFaxFragment.REQUEST_FROM_CAMERA && uriPhoto != null) {

                changePhotoView.setVisibility(View.VISIBLE);
                photoForm.setVisibility(View.GONE);

                if (photos == null) {
                    photos = new ArrayList<>();
                }
                photos.add(uriPhoto);
                photoView.setImageResource(android.R.color.transparent);
                Glide.with(activity)
                        .load("file://" + uriPhoto)
                        .into(photoView);
                openImageActivity(photos);


            } else if (requestCode == FaxAgentSendFaxFragment.REQUEST_FROM_GALLERY) {
                // A gallery pick is not added to photos here. The viewer opens on the new image
                // alone, and photos changes only when the viewer returns its "save" list.
                ArrayList<String> pickedPhotos = new ArrayList<>();
                Uri imageUriGallery = data.getData();
                uriPhoto = imageUriGallery.toString();
                pickedPhotos.add(uriPhoto);
                openImageActivity(pickedPhotos);

            } else if (requestCode == FaxAgentSendFaxFragment.REQUEST_ZOOM_IMAGE) {
                // Deleting in the viewer clears every photo, not only the one shown.
                boolean isDeleting = data.getBooleanExtra("delete", false);
                if (isDeleting) {
                    changePhotoView.setVisibility(View.GONE);
                    photoForm.setVisibility(View.VISIBLE);
                    uriPhoto = "";
                    photoLoaded = false;
                    if (photos != null) {
                        photos.clear();
                    }
                } else {
                    changePhotoView.setVisibility(View.VISIBLE);
                    photoForm.setVisibility(View.GONE);
                    // The viewer's saved list replaces photos, and its last entry becomes both the
                    // thumbnail and uriPhoto.
                    photos = data.getStringArrayListExtra("save");
                    if (photos != null && photos.size() > 0) {
                        uriPhoto = photos.get(photos.size() - 1);
                        photoView.setImageResource(android.R.color.transparent);
                        Glide.with(activity)
                                .load(uriPhoto)
                                .into(photoView);
                    }
                }
            }
            else if (requestCode == FaxAgentSendFaxFragment.REQUEST_PDF) {
                Uri pdfUri = data.getData();
                // A content URI is kept as the file path it stands for.
                uriPDF = FilesManagement.realPathFromUri(activity, pdfUri);
                // A PDF hides the pick form but does not show the thumbnail panel.
                if (uriPDF != null && !uriPDF.equals("")){
                    photoForm.setVisibility(View.GONE);

                }
            }

            // With a PDF the card is loaded. Otherwise it is loaded only when uriPhoto is non-null
            // and non-empty; the second assignment works out to exactly that. After a gallery
            // pick, for example, uriPhoto holds the content URI, so the flag is true before photos
            // contains it.
            if (uriPDF != null && !uriPDF.equals("")){
            photoLoaded = true;   }else{

                photoLoaded = (uriPhoto != null);
                photoLoaded = !(!photoLoaded || uriPhoto.length() == 0);
            }
            // Runs after the flag is computed, so a viewer delete ends with photoLoaded false.
            processResult(requestCode, data);


        } else {
            // A cancelled pick leaves photoLoaded true while photos or a PDF remain.
            uriPhoto = "";
            photoLoaded = photos != null && photos.size() > 0 || uriPDF != null && !uriPDF.equals("");
        }
    }

    private void processResult(int req, Intent data) {
        // Acts only on a viewer result that carries the delete flag; every other result passes
        // through unchanged.
        if (req == FaxAgentSendFaxFragment.REQUEST_ZOOM_IMAGE && data != null) {
            boolean isDeleting = data.getBooleanExtra("delete", false);
            if (isDeleting) clearImage();

        }
    }

    /**
     * Make needed operations when user deletes the image.
     */
    private void clearImage() {
        // Clears the attachment state; any PDF in uriPDF is kept.
        photoLoaded = false;
        uriPhoto = "";
        photoView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so the view's normal handling still runs.
        if (listener != null)
            listener.OnTouch(v, event);
        return false;
    }
    private void attachPDF(Context context) {
        Intent intent;
        // Any app offering application/pdf content can answer. Its URI comes back with REQUEST_PDF
        // and is resolved to a file path.
        intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/pdf");
        ((Activity) context).startActivityForResult(intent, FaxAgentSendFaxFragment.REQUEST_PDF);
    }

}
