/*
 * Runs a document card for the agent. It fetches the document's links through the agent endpoint
 * and shows the PNG in the card's image view through Glide. The agent can open a signature pad or
 * advance straight away. In the pad, a drawn signature is turned into a bitmap for the
 * ImagePicker, and the listener is asked for the next card in the same click. onFileCreated only
 * records the file through setUriSignature, and the send button advances without requiring a
 * signature.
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
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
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
import com.ixleto.model.WebService;
import com.ixleto.utils.ImagePicker;
import com.ixleto.utils.Util;

import java.util.Timer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CardConfirmationFormAgentCancel extends BaseCard implements View.OnClickListener, ImagePicker.Callback {

    public static final String URI_SIGNATURE = "uri_signature";
    /**
     * Request code matched in processResult; a RESULT_OK result with it reloads the current
     * document image.
     */
    public static final int RESULT_CODE_SIGNATURE = 2002;
    private Handler handler;
    private Runnable runnable;
    private Timer timer;
    private WebService webService;
    private Context context;
    private ImageView imageView;
    /**
     * Starts empty so the view button and reloads before any links arrive still pass a non-null
     * string.
     */
    private String url = "";
    private boolean documentLoaded;
    private CardConfirmationFormListener listener;
    /**
     * Set by the pad's touch listener once a stroke moves more than 20 px on both axes; cleared by
     * cancel, both clear controls, a signed send and the send button.
     */
    private boolean isSignature = false;
    /**
     * One shared picker; onViewCreated must run first so it has its context and this card as
     * callback.
     */
    private ImagePicker imagePicker = ImagePicker.getInstance();

    public CardConfirmationFormAgentCancel(CardConfirmationFormListener listener, AppCompatActivity activity) {
        super.setActivity(activity);
        this.listener = listener;
        webService = WebService.retrofit.create(WebService.class);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept for processResult, which reloads the document without a view to take a context
        // from.
        context = view.getContext();
        // Looked up through the hosting activity, so these ids must exist in its view tree at this
        // point.
        imageView = (ImageView) ((Activity) view.getContext()).findViewById(R.id.image_verify_sms);
        AppCompatButton buttonClickToView = (AppCompatButton) ((Activity) view.getContext())
                .findViewById(R.id.button_click_to_view);
        buttonClickToView.setOnClickListener(this);
        RelativeLayout buttonSign = (RelativeLayout) ((Activity) view.getContext())
                .findViewById(R.id.sign_button);
        buttonSign.setOnClickListener(this);
        AppCompatButton send = (AppCompatButton) ((Activity) view.getContext())
                .findViewById(R.id.send_button);
        send.setOnClickListener(this);
        // The picker restores its own state, paired with the save in onSaveInstanceState.
        imagePicker.onCreate(view.getContext(), savedInstanceState);
        imagePicker.setListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        imagePicker.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Without a network nothing is requested and the image view keeps its current content.
     */
    public void loadDocumentLinks(Context context) {
        documentLoaded = false;
        if (Util.isNetworkAvailable(context)) {
            getDocumentLinks(context);
        }
    }

    private void getDocumentLinks(final Context context) {
        // Dismissed in both callbacks, so a failed or rejected call does not leave the dialog
        // showing.
        showProgressDialog();
        Call<LinksToDocument> linksToDocumentCall = webService.getDocumentLinksAgent(
                String.valueOf(getDocumentId()), getToken());
        linksToDocumentCall.enqueue(new Callback<LinksToDocument>() {
            @Override
            public void onResponse(@NonNull Call<LinksToDocument> call, @NonNull Response<LinksToDocument> response) {
                dismissProgressDialog();
                // Unsuccessful replies carry a null body, but it is only passed on after the
                // success check.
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
        // A null argument keeps the last url, which is how processResult reloads the same
        // document.
        if (linksToDocument != null) {
            url = linksToDocument.getLinks().getPng();
        }
        // Caching on disk and in memory is off, so each load fetches the image again.
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                documentLoaded = false;
                // Returning false lets Glide still deliver the error or image to the target.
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
                // The url is still empty if the links have not arrived.
                intent.putExtra("key_png_url", url);
                v.getContext().startActivity(intent);
                break;
            // Opens the pad with no acknowledge step.
            case R.id.sign_button:
                dialogSignAndSend(v.getContext());
                break;
            case R.id.send_button:
                if (listener != null) {
                    // The flag is reset before advancing, so no stale detection carries into a
                    // later pad.
                    isSignature = false;
                    listener.nextCardSendingDocument();
                }
                break;
            case R.id.show_terms_of_use:
                Intent intentToTermsOfUse = new Intent(v.getContext(), TermsOfUseActivity.class);
                intentToTermsOfUse.putExtra("mode_margin", true);
                v.getContext().startActivity(intentToTermsOfUse);
                break;
        }
    }

    private void dialogSignAndSend(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.sign_and_send);
        // Back and outside touches are ignored; the dialog closes only through cancel or a signed
        // send.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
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
        // Example: down at (100,100), then a move to (125,125) gives 25 on both axes, above 20, so
        // isSignature becomes true; a move to (125,110) gives only 10 vertically and is not
        // enough.
        gestureOverlayView.setOnTouchListener(new View.OnTouchListener() {
            int x = 0;
            int y;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Keeps parent views from intercepting the drawing gesture.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // After a signature is detected, no further checks run until the flag is reset.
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
                // Returning false lets the overlay still consume the event and draw the stroke.
                return false;
            }

        });
        // Multiple strokes form one gesture, and fading is disabled with a very long offset so
        // strokes stay visible.
        gestureOverlayView.setGestureStrokeType(GestureOverlayView.GESTURE_STROKE_TYPE_MULTIPLE);
        gestureOverlayView.setFadeEnabled(false);
        gestureOverlayView.setFadeOffset(10000000L);

        AppCompatButton clear = (AppCompatButton) dialog.findViewById(R.id.clear);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSignature = false;
                // clear(false) removes the strokes immediately, without the fade animation.
                gestureOverlayView.clear(false);
            }
        });

        View clearSignature = dialog.findViewById(R.id.clear_signature);
        // A second control with the same effect as the clear button.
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
                    // With caching enabled, getDrawingCache returns a bitmap of the overlay's
                    // current strokes.
                    gestureOverlayView.setDrawingCacheEnabled(true);
                    Bitmap mBitmap = gestureOverlayView.getDrawingCache();
                    imagePicker.getImageFile(v.getContext(), mBitmap);
                    // The cache is freed and the pad and flag reset after the hand-off, so a later
                    // dialog starts clean.
                    gestureOverlayView.destroyDrawingCache();
                    gestureOverlayView.clear(false);
                    isSignature = false;
                    // The next card is requested in the same click that hands the bitmap to the
                    // picker, not from onFileCreated.
                    if (listener != null) {
                        listener.nextCardSendingDocument();
                    }
                    dialog.dismiss();
                } else {
                    // An empty pad is refused with the required-fields dialog, and the dialog
                    // stays open.
                    Util.showDialogRequiredAllFields(context);
                }
            }
        });
        // The text is swapped after the listeners are set up, and only the label changes.
        TextView text = (TextView)dialog.findViewById(R.id.text);
        text.setText(R.string.agent_return_of_insurance);
    }

    /**
     * Reads the MediaStore DATA column of the first row. If there is no cursor, it uses the uri's
     * path. A null uri or a cursor with no rows gives null.
     */
    public String getPath(Context context, Uri uri) {
        String result = null;
        if (uri != null) {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
            if (cursor != null) {
                // finally closes the cursor even when getColumnIndexOrThrow throws because the
                // column is missing.
                try {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    if (cursor.moveToFirst()) {
                        result = cursor.getString(column_index);
                    }
                } finally {
                    cursor.close();
                }
            } else {
                result = uri.getPath();
            }
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are processed.
        if (resultCode == Activity.RESULT_OK) {
            processResult(requestCode, data);
        }

    }

    private void processResult(int requestCode, Intent data) {
        switch (requestCode) {
            // Only the signature request code is handled; null keeps the url, so the same image is
            // reloaded.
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
        // Only the file is stored here; advancing to the next card happens in the send click.
        setUriSignature(file);
    }

}
