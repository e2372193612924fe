/*
 * Collects a customer name, agent email and phone plus one or more document images (a camera
 * photo, a gallery image, or the pages of a PDF rendered to JPEG files), sends each image to a
 * signature activity for marking positions, and uploads everything in one multipart request. The
 * signatureObjs list is the shared state: results from the camera, gallery and PDF picker append
 * to it, and the signature activity's result replaces it. Sending requires valid fields and at
 * least one coordinate on every document, and a failed request offers a retry dialog. EventBus
 * messages report the request's progress, and endRequest empties the list and returns to the agent
 * home screen after three seconds.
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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixleto.R;
import com.ixleto.activity.SignaturesActivity;
import com.ixleto.custom.BitulPreferenceManager;
import com.ixleto.custom.FloatLabel;
import com.ixleto.fragment.SignatureSendFragment;
import com.ixleto.manager.Token;
import com.ixleto.model.BitulRetrofit;
import com.ixleto.model.MessageEvent;
import com.ixleto.model.SignatureObj;
import com.ixleto.utils.Constants;
import com.ixleto.utils.FilesManagement;
import com.ixleto.utils.OnReloginCallback;
import com.ixleto.utils.Util;
import com.ixleto.utils.Validation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.vudroid.core.DecodeServiceBase;
import org.vudroid.pdfdroid.codec.PdfContext;
import org.vudroid.pdfdroid.codec.PdfPage;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CardAgentSendSignature extends BaseCard implements View.OnClickListener, View.OnTouchListener {

    /**
     * Tracks whether a document is attached; validCard recomputes it from the list, and
     * onActivityResult sets it from the stored photo or PDF path.
     */
    private  boolean photoLoaded = false;
    private RelativeLayout photoForm;
    private RelativeLayout changePhotoView;
    private ImageView photoView;
    private ImageButton photoButton;
    private FloatLabel customerName;
    private FloatLabel emailAgent;
    private FloatLabel numberAgentPhone;
    private AppCompatButton sendDataButton;
    private CardAgentSendFaxListener listener;
    /**
     * Path of the latest photo. It is set before the camera launches so the result handler can
     * read it, and it is later overwritten by gallery and PDF results.
     */
    private String uriPhoto;
    private BitulRetrofit bitulRetrofit;
    private Handler handler;
    private Timer timer;
    private Runnable runnable;
    /**
     * One entry per document image, each holding its file path and the signature coordinates
     * placed on it. The list is initialised here so results can be added before the first send.
     */
    private ArrayList<SignatureObj> signatureObjs = new ArrayList<>();
    /**
     * Path of the last chosen PDF. It stays empty until a PDF result arrives, and onActivityResult
     * treats any non-empty value as an attached document.
     */
    private String uriPDF = "";
    private boolean cancellation;
    private TextView titleSendFaxAgent;

    /**
     * Only stores the activity and the listener; views and the Retrofit client are created later
     * in onViewCreated.
     */
    public CardAgentSendSignature(CardAgentSendFaxListener listener, AppCompatActivity activity) {
        super.setActivity(activity);
        this.listener = listener;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The client is built here rather than in the constructor, so postFaxData can only run
        // once the view has been created.
        bitulRetrofit = new BitulRetrofit();

        photoForm = (RelativeLayout) view.findViewById(R.id.photo_form);
        changePhotoView = (RelativeLayout) view.findViewById(R.id.change_photo_view);
        photoView = (ImageView) view.findViewById(R.id.photo_image_view);
        photoButton = (ImageButton) view.findViewById(R.id.change_photo_button);
        sendDataButton = (AppCompatButton) view.findViewById(R.id.send_data);
        customerName = (FloatLabel) view.findViewById(R.id.customer_name);
        titleSendFaxAgent = (TextView) view.findViewById(R.id.title_send_fax_agent);
        numberAgentPhone = (FloatLabel) view.findViewById(R.id.phone_number);
        emailAgent = (FloatLabel) view.findViewById(R.id.email);

        // Hides the thumbnail area until a document exists, so the empty form with its
        // add-document tap target is what shows.
        if (!photoLoaded) changePhotoView.setVisibility(View.GONE);

        photoForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the empty form opens the camera/gallery/PDF chooser.
                pickImage(activity);
            }
        });

        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the button on the thumbnail reopens the signature activity to edit
                // positions on the documents already attached.
                openImageActivity();
            }
        });

        sendDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendFaxEmailData();
            }
        });

        Validation.textWatcher(numberAgentPhone);
        Validation.textWatcher(emailAgent);
        Validation.textWatcher(customerName);
    }

    /**
     * Sends the whole current list as the "signature" extra. The edited list comes back under
     * REQUEST_SIGNATURE with the same key and replaces the list in onActivityResult.
     */
    private void openImageActivity() {
        if (signatureObjs != null) {
        Intent intent = new Intent(getActivity(), SignaturesActivity.class);
        intent.putExtra("signature", signatureObjs);
        getActivity().startActivityForResult(intent, Constants.REQUEST_SIGNATURE);
        }
    }

    private void sendFaxEmailData() {
        // START_ANIMATION is posted before validation, so it goes out even when postFaxData
        // rejects the card and sends nothing.
        EventBus.getDefault().post(new MessageEvent("START_ANIMATION"));
        postFaxData();
    }

    private void postFaxData() {
        // validCard only returns true when the list is non-empty, and && stops checkSignature from
        // running otherwise, so its get(0) always has an element.
        if (validCard(activity) && checkSignature()) {
            if (signatureObjs != null && signatureObjs.size()>0) {
                List<MultipartBody.Part> files = new ArrayList<>();
                HashMap<String,Float> hashMap = new HashMap<>();
                SignatureObj signatureObj;

                // Each document becomes a part named documents[i]. Each of its coordinates adds
                // two map entries keyed by document index, coordinate index and axis (0 for x, 1
                // for y). With two points on document 0, the keys are location[0][0][0],
                // location[0][0][1], location[0][1][0] and location[0][1][1].
                for (int i = 0; i < signatureObjs.size(); i++) {
                    signatureObj = signatureObjs.get(i);
                    Uri file_uri = Uri.parse(signatureObj.getUri());
                    // The stored path is parsed as a Uri and turned back into a file-system path,
                    // so both plain paths and content URIs can be stored in the entries.
                    File myFile = new File(FilesManagement.realPathFromUri(getActivity(), file_uri));
                    RequestBody requestMyFile = RequestBody.create(MediaType.parse("multipart/form-data"), myFile);
                    MultipartBody.Part file = MultipartBody.Part.createFormData("documents" + "[" + i + "]", myFile.getName(), requestMyFile);
                    for (int k = 0; k < signatureObjs.get(i).getCoordinates().size(); k++) {

                        float x = signatureObjs.get(i).getCoordinates().get(k).getCalculateX();
                        float y = signatureObjs.get(i).getCoordinates().get(k).getCalculateY();
                        Log.d("Coordinate","coordinate send " + i + " " + k + " " + x);
                        Log.d("Coordinate","coordinate send " + i + " " + k + " " + y);
                        hashMap.put("location["+i+"]["+k+"]"+"["+0+"]",x);
                        hashMap.put("location["+i+"]["+k+"]"+"["+1+"]",y);
                    }
                    files.add(file);
                }

                RequestBody phone = RequestBody.create(MediaType.parse("text/plain"), numberAgentPhone.getEditText().getText().toString());
                RequestBody email = RequestBody.create(MediaType.parse("text/plain"), emailAgent.getEditText().getText().toString());
                // Only the first coordinate of the first document supplies the height.
                // checkSignature has confirmed that every document has at least one coordinate, so
                // this lookup has an entry to read.
                RequestBody signatureHeight = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(signatureObjs.get(0).getCoordinates().get(0).getHeightSignature()));
                RequestBody customerName = RequestBody.create(MediaType.parse("text/plain"), this.customerName.getEditText().getText().toString());
                // The listener is told about the send before the request is queued, so it runs
                // whatever the result turns out to be.
                listener.sendFax();

                EventBus.getDefault().post(new MessageEvent("REQUEST_STARTS"));
                EventBus.getDefault().post(new MessageEvent("CAN_BACK"));


                // The web service is obtained with the number of file parts, and the user's
                // current token is sent with the form fields, the file parts and the coordinate
                // map.
                Call<Object> call = bitulRetrofit.getWebService(files.size()).agentSendToSign(Token.getInstance().getToken(), customerName, email, phone, signatureHeight, files, hashMap);
                call.enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        if (response.isSuccessful()) {
                            EventBus.getDefault().post(new MessageEvent("REQUEST_ENDS"));
                            endRequest();
                            if (listener != null) {
                                EventBus.getDefault().post(new MessageEvent("REQUEST_ENDS"));
                                signatureObjs = new ArrayList<>();
                            }
                        } else {
                            // 401 triggers a re-login whose callback shows the retry dialog. 403
                            // shows a dialog whose only button ends the request. Every other error
                            // code, like a network failure, shows the retry dialog.
                            if (response.code() == 401) {
                                BitulPreferenceManager.getInstance().relogin(new OnReloginCallback() {
                                    @Override
                                    public void OnRelogin() {
                                        resendTheDocument(getActivity());
                                    }
                                });
                            } else if (response.code() == 403) {
                                new AlertDialog.Builder(getActivity()).setCancelable(false)
                                        .setMessage(R.string.error_denied_send_fax)
                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                endRequest();
                                            }
                                        }).create().show();
                            } else {
                                resendTheDocument(getActivity());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        resendTheDocument(getActivity());
                    }
                });
            }
        }
    }

    /**
     * Choosing "Send again" runs postFaxData from the start, so validation, part building and the
     * request are all redone from the current list. Cancel goes through endRequest, which empties
     * the list.
     */
    private void resendTheDocument(Context context) {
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
                .create()
                .show();
    }

    /**
     * Resets the card's document state, then returns to the home screen after a delay. Because the
     * list is emptied here, a later retry has nothing to send until new documents are added.
     */
    private void endRequest() {
        signatureObjs = new ArrayList<>();
        uriPhoto = "";
        timer = new Timer();
        // The Handler is bound to the looper of the thread calling endRequest. The TimerTask runs
        // on the Timer's own thread, and posting the runnable moves the two EventBus posts back to
        // the Handler's thread.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new MessageEvent("SHOW_AGENT_HOME"));
                EventBus.getDefault().post(new MessageEvent("CAN_BACK"));
            }
        };

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(runnable);
            }
        };

        // 3000 ms after the request ends, SHOW_AGENT_HOME and CAN_BACK are posted.
        timer.schedule(timerTask, 3000);
    }

    /**
     * Returns true only if every document has at least one coordinate. The first document without
     * any sets the result to false and stops the loop. With documents having 2, 0 and 3 points,
     * the loop stops at index 1 and the result is false.
     */
    private boolean checkSignature() {
        boolean check = false;
        Log.d("CHEAKCCC", String.valueOf(signatureObjs.get(0).getCoordinates().size()));
        for (int i = 0; i < signatureObjs.size(); i++) {
            if (signatureObjs.get(i).getCoordinates().size() != 0) {
                check = true;
            } else {
                check = false;
                break;
            }
        }
        // On failure a custom dialog is shown that can only be closed with its cancel image, since
        // back presses and outside touches are disabled.
        if (!check) {
            final Dialog dialog = new Dialog(getActivity());
            dialog.setContentView(R.layout.agent_alert_signature);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            ImageView cancel = (ImageView) dialog.findViewById(R.id.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        return check;
    }

    /**
     * Pick image
     *
     * @param context
     */
    private void pickImage(final Context context) {
        new AlertDialog.Builder(context).setTitle("Add Photo!").setItems(R.array.photoOrPDF, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The item index follows the order of the photoOrPDF array: 0 is the camera, 1 the
                // gallery and 2 a PDF.
                switch (which) {
                    case 0:
                        // A request for all app permissions is started first. The camera opens
                        // only when Util.checkPermission reports the camera permission under
                        // request code 124; otherwise the user has to choose the item again.
                        requestPermissionCamera();
                        if (Util.checkPermission(context, Manifest.permission.CAMERA, 124, context.getString(R.string.camera_permission_is_necessary))) {
                            takePictureFromCamera(context);
                        }
                        break;
                    case 1:
                        takePictureFromGallery(context);
                        break;
                    case 2:
                        attachPDF(context);
                        break;
                }
            }
        }).create().show();
    }

    /**
     * Validation also sets the form background: the error drawable when no document is attached,
     * the normal one otherwise. The method returns true only when the field validation passes and
     * the list is non-empty, and it shows the required-fields dialog when validation fails.
     */
    public boolean validCard(Context context) {
        boolean valid = false;

        photoLoaded = signatureObjs != null && signatureObjs.size() > 0;

        if (!photoLoaded) {
            photoForm.setBackground(context.getResources().getDrawable(R.drawable.card_button_wrong));
        } else {
            photoForm.setBackground(context.getResources().getDrawable(R.drawable.card_button));
        }


        if (Validation.isValidateAgentSignature(customerName, numberAgentPhone, emailAgent, (photoLoaded))) {
            if (signatureObjs != null && signatureObjs.size() > 0) {
                valid = true;
            }
        } else {
            Util.showDialogRequiredAllFields(context);
        }
        return valid;
    }

    private void requestPermissionCamera() {
        // Prompts only if some permission in Util.perms is missing. The request is asynchronous,
        // so the user's answer is not known when this returns.
        if (!Util.hasPermissions(getActivity(), Util.perms)) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(getActivity(), Util.perms, SignatureSendFragment.REQUEST_ALL_PERMISSIONS);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the contact-details next button is handled. Its validCard result is discarded, so
        // the click only refreshes the error background and the required-fields dialog.
        switch (v.getId()) {
            case R.id.btn_next_card_contact_details:
                validCard(v.getContext());
                break;
        }
    }

    /**
     * Starts the camera to take a photo.
     *
     * @param context
     */
    private void takePictureFromCamera(Context context) {
        // The output path is stored in uriPhoto before launch. With EXTRA_OUTPUT set, the camera's
        // result intent need not carry the image location, so the 2001 result reads it from
        // uriPhoto. Before API 21 the camera gets a file URI; from then on a FileProvider URI.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String path = Environment.getExternalStorageDirectory().getPath() + "/" + timeStamp + ".jpg";
            File file = new File(path);
            Uri outputFileUri = Uri.fromFile(file);
            uriPhoto = outputFileUri.getPath();

            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(captureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    getActivity().grantUriPermission(packageName, outputFileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }

            }
            getActivity().startActivityForResult(captureIntent, SignatureSendFragment.REQUEST_FROM_CAMERA);

        } else {
            // From API 21 the photo goes to a temp file from createImageFile, shared through the
            // app's FileProvider authority. Nothing is launched if no camera app resolves the
            // intent or the file cannot be created.
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {

                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    Uri photoURI = FileProvider.getUriForFile(getActivity(), "com.ixleto.fileprovider", photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    getActivity().startActivityForResult(takePictureIntent, SignatureSendFragment.REQUEST_FROM_CAMERA);
                }
            }
        }
    }

    private void takePictureFromGallery(Context context) {
        // Picks from the shared external image store. The chosen item's content URI comes back in
        // the result's data and is resolved to a path in onActivityResult.
        Intent takePictureIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ((Activity) context).startActivityForResult(takePictureIntent, SignatureSendFragment.REQUEST_FROM_GALLERY);
    }

    /**
     * File.createTempFile puts a generated number between the timestamp prefix and the .jpg
     * suffix, so two photos taken in the same second still get different names. The file sits in
     * the app's own external Pictures directory, and its path is stored in uriPhoto for the camera
     * result.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        uriPhoto = image.getAbsolutePath();
        return image;
    }

    /**
     * Removes any color filter from the underline drawables of the three fields.
     */
    public void resetUnderline() {
        customerName.getEditText().getBackground().clearColorFilter();
        emailAgent.getEditText().getBackground().clearColorFilter();
        numberAgentPhone.getEditText().getBackground().clearColorFilter();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code is handled by its own block. After the blocks, photoLoaded is
        // recomputed from uriPDF and uriPhoto. A cancelled or failed result of any kind clears
        // uriPhoto and photoLoaded but leaves the list as it is.
        if (resultCode == Activity.RESULT_OK) {

            // The camera result reads the path stored before launch, not the intent data. The
            // photo is added as a new document, and the signature activity opens at once so
            // positions can be placed on it.
            if (requestCode == SignatureSendFragment.REQUEST_FROM_CAMERA && uriPhoto != null) {
                Util.checkAndSetAngle(uriPhoto, false);
                changePhotoView.setVisibility(View.VISIBLE);
                photoForm.setVisibility(View.GONE);
                photoLoaded = true;
                signatureObjs.add(new SignatureObj(uriPhoto));
                photoView.setImageResource(android.R.color.transparent);
                Glide.with(activity).load(uriPhoto).centerCrop().into(photoView);
                openImageActivity();
            }

            if (requestCode == SignatureSendFragment.REQUEST_FROM_GALLERY) {
                // The gallery path is passed through Util.checkAndSetAngle, and its return value
                // becomes the stored path.
                uriPhoto = Util.checkAndSetAngle(Util.getRealPathFromURI(getActivity(), data.getData()), true);
                signatureObjs.add(new SignatureObj(uriPhoto));
                changePhotoView.setVisibility(View.VISIBLE);
                photoForm.setVisibility(View.GONE);
                Glide.with(activity).load(uriPhoto).centerCrop().into(photoView);
                openImageActivity();
            }

            // The returned list replaces the current one. With entries, the thumbnail shows the
            // last document. With none, the empty form returns so a document can be added again.
            if (requestCode == Constants.REQUEST_SIGNATURE) {
                signatureObjs.clear();
                    signatureObjs.addAll((ArrayList<SignatureObj>) data.getSerializableExtra("signature"));

                   if(signatureObjs == null) {
                       changePhotoView.setVisibility(View.GONE);
                       photoForm.setVisibility(View.VISIBLE);
                    }else if(signatureObjs.size() == 0) {
                       changePhotoView.setVisibility(View.GONE);
                       photoForm.setVisibility(View.VISIBLE);
                   } else {
                       changePhotoView.setVisibility(View.VISIBLE);
                       photoForm.setVisibility(View.GONE);
                       String uri = signatureObjs.get(signatureObjs.size()-1).getUri();
                       Glide.with(activity).load(uri).centerCrop().into(photoView);
                   }
            }

            // 2003 is the request code attachPDF launches with.
            if (requestCode == 2003) {
                Uri uri = data.getData();
                // A content URI is kept as the file path it stands for.
                uriPDF = FilesManagement.realPathFromUri(activity, uri);
                if (uriPDF != null && !uriPDF.equals("")) {
                    // pdfToImages appends one entry per page and points uriPhoto at the first list
                    // entry, which the thumbnail then shows. The signature activity is not opened
                    // here as it is for photos.
                    pdfToImages();
                    if (uriPhoto != null && uriPhoto.length() > 0) {
                        photoForm.setVisibility(View.GONE);
                        changePhotoView.setVisibility(View.VISIBLE);
                        Glide.with(activity).load(uriPhoto).centerCrop().into(photoView);
                    }

                }
            }
            // A stored PDF path counts as a loaded document on every later successful result, and
            // the photo path is checked only when none is stored.
            if (uriPDF != null && !uriPDF.equals("")){
                photoLoaded = true;
            } else {
                photoLoaded = uriPhoto != null;
                photoLoaded = photoLoaded && uriPhoto.length() > 0;
            }
        } else {
            // Only the photo path is cleared; uriPDF and the list keep their values.
            uriPhoto = "";
            photoLoaded = false;
        }
    }
    

    public void clearData() {
        // Clears nothing unless both the list and the photo path are non-null.
        if (signatureObjs != null && uriPhoto != null) {
            signatureObjs.clear();
            uriPhoto = "";
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(listener != null) {
            listener.OnTouch(v,event);
        }
        return false;
    }


    /**
     * Renders each page of the PDF at uriPDF into a JPEG at quality 100 and adds one entry per
     * page. If the file is missing or empty, nothing is added and uriPhoto is left as it was.
     */
    public void pdfToImages(){
        final DecodeServiceBase decodeService = new DecodeServiceBase(new PdfContext());
        decodeService.setContentResolver(activity.getBaseContext().getContentResolver());
        Uri orgUri = Uri.parse(uriPDF);
        File PDFfile = new File(orgUri.getPath());
        if(PDFfile != null && PDFfile.exists() && PDFfile.length()>0) {
            Uri path = Uri.fromFile(PDFfile);
            decodeService.open(path);
            int pagesinPDF = decodeService.getPageCount();
            for (int i = 0; i < pagesinPDF; i++) {
                PdfPage page = (PdfPage) decodeService.getPage(i);
                RectF rectF = new RectF(0, 0, 1, 1);
                DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int heightScreen = metrics.heightPixels;
                int widthScreen = metrics.widthPixels;
                // The smaller of the two screen-to-page ratios is used so the page fits the screen
                // without distortion. For a 1080x1920 screen and a 612x792 page, the ratios are
                // 1.765 and 2.424, so the bitmap is 1080 by 1397 after the int cast.
                double ratio = (double) widthScreen / (double) page.getWidth();
                double ratio2 = (double) heightScreen / (double) page.getHeight();
                double Min = Math.min(ratio, ratio2);
                double width = Min * page.getWidth();
                double height = Min * page.getHeight();
                final Bitmap bitmap = page.renderBitmap((int) width, (int) height, rectF);
                FileOutputStream out = null;
                try {
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    String imageFileName = "JPEG_" + timeStamp + "_";

                    File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    // The page index keeps pages rendered within the same second apart
                    File outputFile = new File(storageDir,imageFileName + i + ".jpg");
                    // The entry is added before the stream is opened, so it is in the list whether
                    // or not the JPEG write completes.
                    signatureObjs.add(new SignatureObj(outputFile.getAbsolutePath()));
                    out = new FileOutputStream(outputFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Takes the first entry of the whole list. When photos were attached earlier, that
            // entry is the earliest photo and not the PDF's first page.
            uriPhoto = signatureObjs.get(0).getUri();
        }
    }

    private void attachPDF(Context context) {
        // ACTION_GET_CONTENT limited to the PDF MIME type. The returned URI is turned into a file
        // path under request code 2003 in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/pdf");
        ((Activity) context).startActivityForResult(intent, 2003);
    }
}
