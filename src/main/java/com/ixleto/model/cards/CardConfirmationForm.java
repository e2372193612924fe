/*
 * Drives a card where the user views a document image, agrees to the terms and draws a signature.
 * loadDocumentLinks asks the web service for the document's links, and on a successful reply
 * loadDocument puts the PNG into the card's image view through Glide. The sign-and-send button
 * opens the signature dialog only once the acknowledge box is checked. Inside the dialog, the
 * isSignature flag is set by the pad's touch listener and used to refuse sending an empty pad.
 * Sending turns the pad into a bitmap and hands it to the ImagePicker, whose onFileCreated
 * callback stores the file and asks the listener for the next card.
 */
package com.ixleto.model.cards;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ixleto.R;
import com.ixleto.activity.TermsOfUseActivity;
import com.ixleto.activity.ViewDocumentActivity;
import com.ixleto.model.LinksToDocument;
import com.ixleto.model.MessageEvent;
import com.ixleto.model.WebService;
import com.ixleto.utils.ImagePicker;
import com.ixleto.utils.Util;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CardConfirmationForm extends BaseCard implements View.OnClickListener, ImagePicker.Callback {

    public static final String URI_SIGNATURE = "uri_signature";
    /**
     * Request code matched in processResult; a RESULT_OK result with this code reloads the current
     * document image.
     */
    public static final int RESULT_CODE_SIGNATURE = 2002;
    private WebService webService;
    private Context context;
    private ImageView imageView;
    /**
     * Starts empty so the view button and a reload before any links arrive still pass a non-null
     * string.
     */
    private String url = "";
    private boolean documentLoaded;
    private CardConfirmationFormListener listener;
    private AppCompatCheckBox iAcknowledge;
    /**
     * Becomes true once a stroke on the pad has moved more than 20 px on both axes; cancel, both
     * clear controls and a successful send reset it.
     */
    private boolean isSignature = false;
    /**
     * One shared picker; onViewCreated must run before a send so the picker has its context and
     * this card as listener.
     */
    private ImagePicker imagePicker = ImagePicker.getInstance();

    public CardConfirmationForm(CardConfirmationFormListener listener, AppCompatActivity activity) {
        super.setActivity(activity);
        this.listener = listener;
        webService = WebService.retrofit.create(WebService.class);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept for processResult, which reloads the document outside any view callback that could
        // supply a context.
        context = view.getContext();
        // Views are looked up through the hosting activity rather than the card view, so these ids
        // must be in the activity's view tree when this runs.
        imageView = (ImageView) ((Activity) view.getContext()).findViewById(R.id.image_verify_sms);
        AppCompatButton buttonClickToView = (AppCompatButton) ((Activity) view.getContext())
                .findViewById(R.id.button_click_to_view);
        buttonClickToView.setOnClickListener(this);
        TextView buttonClickTermsOfUse = (TextView) ((Activity) view.getContext())
                .findViewById(R.id.show_terms_of_use);
        buttonClickTermsOfUse.setOnClickListener(this);
        RelativeLayout buttonSignAndSend = (RelativeLayout) ((Activity) view.getContext())
                .findViewById(R.id.sign_and_send_button);
        buttonSignAndSend.setOnClickListener(this);
        iAcknowledge = (AppCompatCheckBox) ((Activity) view.getContext())
                .findViewById(R.id.i_acknowledge);
        // Any change of the box puts back the normal drawable, undoing the error drawable that
        // onClick sets when signing is tried unchecked.
        iAcknowledge.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                iAcknowledge.setButtonDrawable(R.drawable.checkbox);
            }
        });
        // The picker restores its own state here, matching the save done in onSaveInstanceState.
        imagePicker.onCreate(view.getContext(), savedInstanceState);
        imagePicker.setListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        imagePicker.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Consent is cleared so each newly loaded document needs a fresh tick; with no network nothing
     * is requested and the image view keeps what it had.
     */
    public void loadDocumentLinks(Context context) {
        documentLoaded = false;
        iAcknowledge.setChecked(false);
        if (Util.isNetworkAvailable(context)) {
            getDocumentLinks(context);
        }
    }

    private void getDocumentLinks(final Context context) {
        // Both callbacks dismiss this dialog, so a failed or rejected call does not leave it on
        // screen.
        showProgressDialog();
        Call<LinksToDocument> linksToDocumentCall = webService.getDocumentLinks(
                String.valueOf(getDocumentId()), getToken());
        linksToDocumentCall.enqueue(new Callback<LinksToDocument>() {
            @Override
            public void onResponse(@NonNull Call<LinksToDocument> call, @NonNull Response<LinksToDocument> response) {
                dismissProgressDialog();
                // For an unsuccessful reply Retrofit gives a null body, but the body is only
                // passed on when the call succeeded.
                LinksToDocument linksToDocument = response.body();
                if (response.isSuccessful()) {
                    loadDocument(context, linksToDocument);
                }
            }

            @Override
            public void onFailure(@NonNull Call<LinksToDocument> call, @NonNull Throwable t) {
                dismissProgressDialog();
            }
        });
    }

    private void loadDocument(final Context context, LinksToDocument linksToDocument) {
        // A null argument keeps the previous url, which is how processResult reloads the same
        // document.
        if (linksToDocument != null) {
            url = linksToDocument.getLinks().getPng();
        }
        // Disk and memory caching are both off, so every load fetches the image again instead of
        // showing an earlier copy.
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                documentLoaded = false;
                // Returning false leaves Glide's normal handling in place, so the target still
                // receives the error or the image.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                documentLoaded = true;
                return false;
            }
        }).into(imageView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_click_to_view:
                Intent intent = new Intent(v.getContext(), ViewDocumentActivity.class);
                // The url is still empty here if the links have not arrived yet.
                intent.putExtra("key_png_url", url);
                v.getContext().startActivity(intent);
                break;
            case R.id.show_terms_of_use:
                Intent intentToTermsOfUse = new Intent(v.getContext(), TermsOfUseActivity.class);
                intentToTermsOfUse.putExtra("mode_margin", true);
                v.getContext().startActivity(intentToTermsOfUse);
                break;
            case R.id.sign_and_send_button:
                // Signing is blocked until the terms are acknowledged; an unchecked box is marked
                // with the error drawable instead.
                if (iAcknowledge.isChecked()) {
                    dialogSignAndSend(v.getContext());
                } else {
                    iAcknowledge.setButtonDrawable(R.drawable.checkbox_error);
                }
                break;
        }
    }

    private void dialogSignAndSend(final Context context) {
        // The dialog ignores back and outside touches, so it closes only through cancel or a
        // successful send.
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.sign_and_send);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        final LinearLayout bottomLayout = (LinearLayout) dialog.findViewById(R.id.bottom_layout);
        Util.removeBlueLine(dialog);

        ImageView cancel = (ImageView) dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSignature = false;
                dialog.dismiss();
            }
        });

        final GestureOverlayView gestureOverlayView = (GestureOverlayView) dialog.findViewById(R.id.sign);
        // Decides whether the pad holds a real signature. Example: down at (100,100), move to
        // (125,110) gives dy 10, so no; a move to (125,125) gives 25 on both axes, both above 20,
        // so isSignature becomes true.
        gestureOverlayView.setOnTouchListener(new View.OnTouchListener() {
            int x = 0;
            int y;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops parent views from taking over the touch stream while the user draws.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Once a signature is detected, events are not checked again until something
                // resets the flag.
                if (!isSignature) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            y = (int) event.getY();
                            x = (int) event.getX();
                            break;

                        case MotionEvent.ACTION_MOVE:
                            if ((Math.abs(y - event.getY()) > 20) && (Math.abs(x
                                    - event.getX()) > 20)) {
                                isSignature = true;
                            }
                            break;

                        default:
                            break;
                    }
                }
                // Returning false lets the overlay still handle the event and draw the stroke.
                return false;
            }

        });
        // Multiple strokes are kept in one gesture, and fading is disabled with a very long offset
        // so earlier strokes stay on the pad.
        gestureOverlayView.setGestureStrokeType(GestureOverlayView.GESTURE_STROKE_TYPE_MULTIPLE);
        gestureOverlayView.setFadeEnabled(false);
        gestureOverlayView.setFadeOffset(10000000L);

        AppCompatButton clear = (AppCompatButton) dialog.findViewById(R.id.clear);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSignature = false;
                // clear(false) wipes the strokes at once without the fade animation.
                gestureOverlayView.clear(false);
            }
        });

        View clearSignature = dialog.findViewById(R.id.clear_signature);
        clearSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSignature = false;
                gestureOverlayView.clear(false);
            }
        });

        AppCompatButton sendAFax = (AppCompatButton) dialog.findViewById(R.id.send_a_fax);
        sendAFax.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSignature) {
                    // Posted before the snapshot, for any subscriber on the default bus.
                    EventBus.getDefault().post(new MessageEvent("START_ANIMATION"));
                    bottomLayout.setVisibility(View.GONE);
                    // The background is set before the drawing cache is enabled, so the captured
                    // bitmap is drawn with it.
                    gestureOverlayView.setBackgroundColor(activity.getResources().getColor(R.color.colorTransperent));
                    gestureOverlayView.setDrawingCacheEnabled(true);
                    // Once caching is enabled, getDrawingCache returns a bitmap of the overlay's
                    // current content, strokes included.
                    Bitmap mBitmap = gestureOverlayView.getDrawingCache();
                    imagePicker.getImageFile(v.getContext(), mBitmap);
                    // The cache is released and the pad and flag are reset after the bitmap is
                    // handed off, so a later dialog starts empty.
                    gestureOverlayView.destroyDrawingCache();
                    gestureOverlayView.clear(false);
                    isSignature = false;
                    dialog.dismiss();
                } else {
                   // An empty pad is refused with the required-fields dialog, and the signature
                   // dialog stays open.
                   Util.showDialogRequiredAllFields(context);
                }
            }
        });
    }

    /**
     * Resolves a uri to a path through the MediaStore DATA column of the first row. If there is no
     * cursor, it uses the uri's own path. A null uri, or a cursor with no row, gives null.
     */
    public String getPath(Context context, Uri uri) {
        String result = null;
        if (uri != null) {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    result = cursor.getString(column_index);
                }
                cursor.close();
            } else {
                result = uri.getPath();
            }
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            processResult(requestCode, data);
        }

    }

    private void processResult(int requestCode, Intent data) {
        switch (requestCode) {
            // Only the signature request code is handled; passing null keeps the stored url, so
            // the same document image is fetched again.
            case RESULT_CODE_SIGNATURE:
                loadDocument(context, null);
                break;
        }
    }

    @Override
    public void clearCard(Context context) {
        super.clearCard(context);
    }

    @Override
    public void onFileCreated(String file) {
        // The file is stored before advancing, so the next card can read it; with no listener the
        // card only stores it.
        setUriSignature(file);
        if (listener != null) {
            listener.nextCardSendingDocument();
        }
    }

}
