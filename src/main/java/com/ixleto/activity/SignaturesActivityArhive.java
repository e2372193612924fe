/*
 * Shows photos as pages of a ViewPager on which the user places, moves and deletes signature
 * markers, then returns the photos with their marker positions as the "signature" result. Photos
 * come from the intent (getSignatures then generateView) or from the camera or gallery
 * (onActivityResult then generateViewWithOutSetSignatures). Each page is appended to
 * SignatureAdapter, and its SignatureObj sits at the same index in signatureObjs. Saved markers
 * are placed only after every page has both its image size from Glide and a run of its posted
 * layout callback, which the counters and flags track. The zoom callback switches the buttons
 * between document mode and signature mode; markers can be dragged only while zoomed.
 */
package com.ixleto.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ixleto.R;
import com.ixleto.custom.ZoomLayoutSignature;
import com.ixleto.model.SignatureObj;
import com.ixleto.utils.Util;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SignaturesActivityArhive extends AppCompatActivity {

    /**
     * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
     */
    public static final int REQUEST_FROM_GALLERY = 2000;
    public static final int REQUEST_FROM_CAMERA = 2001;
    @Bind(R.id.pager)
    ViewPager viewPager;
    @Bind(R.id.tabDots)
    TabLayout tabLayout;
    @Bind(R.id.zoom_button)
    AppCompatButton zoom_button;
    @Bind(R.id.add_photo_button)
    AppCompatButton add_photo_button;
    @Bind(R.id.delete_photo_button)
    AppCompatButton delete_photo_button;
    @Bind(R.id.save_photo_button)
    AppCompatButton save_photo_button;
    @Bind(R.id.hint_in_zoom)
    TextView hint_in_zoom;
    private SignatureAdapter signatureAdapter;
    RelativeLayout la_dropParent;
    ZoomLayoutSignature mZoomLayoutSignature ;
    /**
     * Path the camera is asked to write to. It is set before the capture starts and read back in
     * onActivityResult, and stays empty until a capture has been prepared.
     */
    private String uriPhoto = "";
    public static final String TAG = SignaturesActivity.class.getSimpleName();
    /**
     * Entry i describes the page at adapter position i; saveImage, setSignaturesOnPage and the
     * delete button all rely on this alignment.
     */
    private ArrayList<SignatureObj> signatureObjs = new ArrayList<>();
    /**
     * saveImage adds these offsets to a marker's view position and addSignature(View, Coordinates)
     * subtracts them, so a saved marker reappears where it was left.
     */
    float LeftXSignature = 104 - 2;
    float TopYSignature = 86 - 2;
    /**
     * Used only by addSignature(View) to place a new marker up and to the left of the drop area's
     * centre.
     */
    float widthSignature = 150;
    float heightSignature = 130;
    ZoomLayoutSignature.CheckZoomSignature checkZoom;
    /**
     * Holds the last state reported through checkZoom; it gates dragging and the removal of
     * markers.
     */
    boolean inZoomed = false;
    Resources resources;
    float heightDeleteButton;
    /**
     * Number of pages whose image size has arrived from Glide and number whose posted layout
     * callback has run; each is compared with signatureObjs.size().
     */
    int quantityGlide;
    int quantityLayout;
    /**
     * Whichever side completes last finds the other flag set, clears its own flag and calls
     * setSignaturesOnPage. With two photos, if both Glide callbacks finish first, glideIsLoaded
     * becomes true on the second one, and the second layout callback then places the markers.
     */
    boolean layoutIsLoaded = false;
    boolean glideIsLoaded = false;
    /**
     * Reset to 0 whenever zoom mode ends.
     */
    float coordinateX = 0;
    float coordinateY = 0;

    /**
     * Closes the screen without calling setResult, so the caller receives the default cancelled
     * result.
     */
    @OnClick(R.id.cancel)
    protected void click(ImageButton view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_signatures_actvity);
        resources = getResources();
        // Must run after setContentView so the ids exist, and before any bound button is used
        // below.
        ButterKnife.bind(this);
        // 20 dp converted to pixels for this screen's density.
        heightDeleteButton = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, resources.getDisplayMetrics());
        add_photo_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage(SignaturesActivityArhive.this);
            }
        });
        delete_photo_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The photo is removed from both the list and the adapter at the same index, which
                // keeps the two aligned.
                int pos = viewPager.getCurrentItem();
                signatureObjs.remove(pos);
                // removeView returns the removed index. When that was the last page, it equals the
                // new count and is stepped back by one: with three pages, deleting index 2 leaves
                // a count of 2, so the pager moves to page 1.
                int newPosition = signatureAdapter.removeView(viewPager, pos);
                if (newPosition == signatureAdapter.getCount()) {
                    newPosition = newPosition - 1;
                }
                viewPager.setCurrentItem(newPosition);
                signatureAdapter.notifyDataSetChanged();
                // After the last photo is deleted, an empty list is returned as a successful
                // result.
                if (signatureObjs.size() == 0) {
                    Intent data = new Intent();
                    data.putExtra("signature", new ArrayList<SignatureObj>());
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
        // Document mode is the starting state: the add button reads "more photos" on a black
        // background and the zoom hint is hidden.
        add_photo_button.setText(R.string.more_photos);
        hint_in_zoom.setVisibility(View.GONE);
        add_photo_button.setBackgroundDrawable(ContextCompat.getDrawable(SignaturesActivityArhive.this, R.drawable.black_button));
        add_photo_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage(SignaturesActivityArhive.this);
            }
        });
        // Each page's ZoomLayoutSignature calls this when its zoom changes. While zoomed, add
        // places a marker on the current page and save leaves zoom instead of saving. Unzoomed,
        // the buttons return to document mode and the cancel buttons are hidden.
        checkZoom = new ZoomLayoutSignature.CheckZoomSignature() {
            @Override
            public void inZoomed(Boolean zoomed) {
                inZoomed = zoomed;
                if (zoomed) {
                    zoom_button.setText(R.string.back_to_document_mode);
                    hint_in_zoom.setVisibility(View.VISIBLE);
                    zoom_button.setBackgroundDrawable(ContextCompat.getDrawable(SignaturesActivityArhive.this, R.drawable.orange_button));
                    add_photo_button.setBackgroundDrawable(ContextCompat.getDrawable(SignaturesActivityArhive.this, R.drawable.green_button));
                    add_photo_button.setText(R.string.add_the_signature);
                    add_photo_button.setTextSize(15);
                    add_photo_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The marker goes onto the page at the pager's current index.
                            addSignature(signatureAdapter.getCurrentView(viewPager.getCurrentItem()));

                        }
                    });

                    save_photo_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            zoomUnzoom();
                        }
                    });


                } else {
                    save_photo_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveImage();
                        }
                    });
                    add_photo_button.setTextSize(20);
                    hint_in_zoom.setVisibility(View.GONE);
                    zoom_button.setText(R.string.signature_mode);
                    zoom_button.setBackgroundDrawable(ContextCompat.getDrawable(SignaturesActivityArhive.this, R.drawable.green_button));
                    add_photo_button.setBackgroundDrawable(ContextCompat.getDrawable(SignaturesActivityArhive.this, R.drawable.black_button));
                    add_photo_button.setText(R.string.more_photos);
                    coordinateX = 0;
                    coordinateY = 0;
                    // Hides the cancel buttons in la_dropParent, the drop area that last received
                    // a marker.
                    cancelControl();
                    add_photo_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pickImage(SignaturesActivityArhive.this);
                        }
                    });


                }
            }
        };
        // In document mode save finishes with the result, and the zoom button toggles zoom on the
        // current page.
        save_photo_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage();
            }
        });
        zoom_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomUnzoom();
            }
        });

        // The adapter must exist before getSignatures, because generateView appends pages to it.
        signatureAdapter = new SignatureAdapter(checkZoom);
        viewPager.setAdapter(signatureAdapter);
        tabLayout.setupWithViewPager(viewPager);


        // Pages are built for the incoming photos; an entry whose file is missing and whose path
        // has no ':' is dropped from signatureObjs.
        getSignatures();
        // Every page stays attached, so each one loads its image and its saved markers are placed.
        viewPager.setOffscreenPageLimit(signatureObjs.size());
    }


    /**
     * For each page, the coordinate list of its SignatureObj is rebuilt from the markers now in
     * its drop area, so moved or deleted markers replace the old values. Each raw coordinate is
     * the marker's view position plus the offsets, and calculateXY adds its position in
     * original-image pixels.
     */
    private void saveImage() {
        for (int i = 0; i < signatureAdapter.getCount(); i++) {
            RelativeLayout laSignature = ((RelativeLayout) signatureAdapter.getView(i).findViewById(R.id.la_drop));
            ImageView img = ((ImageView) signatureAdapter.getView(i).findViewById(R.id.imgDisplay));
            signatureObjs.get(i).getCoordinates().clear();
            for (int k = 0; k < laSignature.getChildCount(); k++) {
                // A marker at view position (300, 200) is stored as (402, 284).
                SignatureObj.Coordinates coord = new SignatureObj.Coordinates((laSignature.getChildAt(k).getX() + LeftXSignature), (laSignature.getChildAt(k).getY() + TopYSignature));
                calculateXY(coord, signatureObjs.get(i).getOriginalWidth(), signatureObjs.get(i).getOriginalHeight(), img);
                signatureObjs.get(i).getCoordinates().add(coord);
                Log.d("Coordinates save", " x " + coord.getCalculateX() + " Y " + coord.getCalculateY());
            }
        }
        Intent data = new Intent();
        data.putExtra("signature", signatureObjs);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Only asks the current page to toggle zoom; the new state arrives through checkZoom.
     */
    private void zoomUnzoom() {
        ZoomLayoutSignature zoomLayoutSignature = (ZoomLayoutSignature) signatureAdapter.getView(viewPager.getCurrentItem()).findViewById(R.id.zoom_layout_signature);
        zoomLayoutSignature.zoomOnTap();
    }


    /**
     * Item 0 of R.array.photo starts the camera and item 1 the gallery.
     */
    private void pickImage(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle("Add Photo!")
                .setItems(R.array.photo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // When checkPermission returns false, no capture starts from this
                                // choice.
                                if (Util.checkPermission(context, Manifest.permission.CAMERA, 124, context.getString(R.string.camera_permission_is_necessary)))
                                    takePictureFromCamera();
                                break;
                            case 1:
                                takePictureFromGallery(context);
                                break;
                        }
                    }
                })
                .create()
                .show();
        // Sets the default font that CalligraphyContextWrapper applies to views inflated
        // afterwards.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("Fonts/Hebrew/OpenSansHebrew-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the configured font to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * On API 21 and later, the photo goes to a temporary file in the app's pictures folder, shared
     * through a FileProvider content URI. Earlier versions write a timestamped file in external
     * storage and grant write and read access to each app that can handle the capture. In both
     * cases uriPhoto keeps the path for onActivityResult.
     */
    private void takePictureFromCamera() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(this.getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    // Error occurred while creating the File
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    Uri photoURI = FileProvider.getUriForFile(this,
                            "com.ixleto.fileprovider",
                            photoFile);
                    // With EXTRA_OUTPUT, the camera writes the image to this URI, so the result
                    // intent's data is not read for camera results.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(takePictureIntent, REQUEST_FROM_CAMERA);
                }
            }
        } else {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            final String destination = Environment.getExternalStorageDirectory().getPath() + "/" + timeStamp + ".jpg";
            Uri destinationUri = Uri.fromFile(new File(destination));
            uriPhoto = destinationUri.getPath();

            intent.putExtra(MediaStore.EXTRA_OUTPUT, destinationUri);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                // Grants write and read access on the destination URI to each activity that can
                // handle this capture intent.
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, destinationUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                startActivityForResult(intent, SignaturesActivityArhive.REQUEST_FROM_CAMERA);
            }
        }
    }

    private void takePictureFromGallery(final Context context) {
        Intent chooseIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ((Activity) context).startActivityForResult(chooseIntent, REQUEST_FROM_GALLERY);
    }

    /**
     * createTempFile inserts a generated part between prefix and suffix, so two captures in the
     * same second still get different files; it throws IOException if the file cannot be created.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Kept for onActivityResult, which reads the captured image from this path.
        uriPhoto = image.getAbsolutePath();
        return image;
    }

    /**
     * Only successful results are handled. Camera photos use uriPhoto and ignore the path returned
     * by checkAndSetAngle. New photos go through generateViewWithOutSetSignatures because they
     * have no saved markers to place.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            SignatureObj signatureObj;
            String path;
            switch (requestCode) {
                case REQUEST_FROM_CAMERA:
                    // uriPhoto is still empty when no capture file was prepared.
                    if (uriPhoto != null && uriPhoto.length() > 0) {
                        Util.checkAndSetAngle(uriPhoto, false);
                        signatureObj = new SignatureObj(uriPhoto);
                        signatureObjs.add(signatureObj);
                        generateViewWithOutSetSignatures(uriPhoto, signatureObj);

                    }
                    break;
                case REQUEST_FROM_GALLERY:
                    // The gallery returns a content URI, which is turned into a file path. For the
                    // gallery, the path returned by checkAndSetAngle replaces it.
                    path = Util.getRealPathFromURI(this, data.getData());
                    path = Util.checkAndSetAngle(path, true);
                    signatureObj = new SignatureObj(path);
                    signatureObjs.add(signatureObj);
                    generateViewWithOutSetSignatures(path, signatureObj);


                    break;

            }

        }
    }

    /**
     * Builds a page for a photo passed in through the intent. A page is added only when the path
     * names an existing file or contains ':'; otherwise the inflated view is returned without
     * being added, and the photo leaves the list so pages stay aligned with signatureObjs.
     */
    public View generateView(final String path, final SignatureObj signatureObj) {
        // The view is inflated without a parent; the pager attaches it later through
        // instantiateItem.
        final View viewLayout = getLayoutInflater().inflate(R.layout.item_zoom_signature, null);
        final ImageView imgDisplay = (ImageView) viewLayout.findViewById(R.id.imgDisplay);
        final ZoomLayoutSignature zoom_layout = (ZoomLayoutSignature) viewLayout.findViewById(R.id.zoom_layout_signature);
        // Every page reports to the same checkZoom callback, so any page's zoom change switches
        // the shared buttons.
        zoom_layout.setCheckZoom(checkZoom);
        final RelativeLayout la_drop = (RelativeLayout) viewLayout.findViewById(R.id.la_drop);
        // Each drop area gets its own drag listener, so a marker can be dropped only where its
        // drop area receives the drag.
        la_drop.setOnDragListener(new mDragListener());
        File file = new File(path);
        // A path containing ':' is passed to Glide even when no local file by that name exists.
        if (file.exists() || path.contains(":")) {
            // The second Glide call inside the callback reaches the activity through this weak
            // reference.
            final WeakReference<AppCompatActivity> weakReference = new WeakReference<>(this);
            // The first load goes into a SimpleTarget only to read the drawable's intrinsic size,
            // which is stored as the original size used by calculateXY. A second load then fills
            // imgDisplay.
            Glide.with(this)
                    .load(path)
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            quantityGlide++;
                            int width = glideDrawable.getIntrinsicWidth();
                            int height = glideDrawable.getIntrinsicHeight();
                            signatureObj.setOriginalWidth(width);
                            signatureObj.setOriginalHeight(height);
                            Glide.with(weakReference.get())
                                    .load(path)
                                    .into(imgDisplay);
                            // This callback counts toward the Glide side of the gate shared with
                            // the posted layout callback below.
                            if (signatureObjs.size() == quantityGlide) glideIsLoaded = true;
                            if (signatureObjs.size() == quantityGlide
                                    && layoutIsLoaded) {
                                glideIsLoaded = false;
                                setSignaturesOnPage();
                            }
                        }

                    });


            signatureAdapter.addView(viewLayout);
            signatureAdapter.notifyDataSetChanged();
            // The runnable runs later on the UI thread and counts this page toward the layout side
            // of the gate.
            viewLayout.post(new Runnable() {
                @Override
                public void run() {
                    quantityLayout++;
                    if (signatureObjs.size() == quantityLayout) layoutIsLoaded = true;
                    if (signatureObjs.size() == quantityLayout
                            && glideIsLoaded) {
                        layoutIsLoaded = false;
                        setSignaturesOnPage();
                    }
                }
            });

        } else {
            signatureObjs.remove(signatureObj);
        }
        return viewLayout;

    }

    /**
     * Builds the same page as generateView for a newly picked photo, but leaves the counters
     * alone, so setSignaturesOnPage is not triggered and the page starts without markers. No page
     * is added when the file is missing and the path has no ':'.
     */
    public View generateViewWithOutSetSignatures(final String path, final SignatureObj signatureObj) {
        final View viewLayout = getLayoutInflater().inflate(R.layout.item_zoom_signature, null);
        final ImageView imgDisplay = (ImageView) viewLayout.findViewById(R.id.imgDisplay);
        final ZoomLayoutSignature zoom_layout = (ZoomLayoutSignature) viewLayout.findViewById(R.id.zoom_layout_signature);
        zoom_layout.setCheckZoom(checkZoom);
        final RelativeLayout la_drop = (RelativeLayout) viewLayout.findViewById(R.id.la_drop);
        la_drop.setOnDragListener(new mDragListener());
        File file = new File(path);
        if (file.exists() || path.contains(":")) {
            final WeakReference<AppCompatActivity> weakReference = new WeakReference<>(this);
            Glide.with(this)
                    .load(path)
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {

                            int width = glideDrawable.getIntrinsicWidth();
                            int height = glideDrawable.getIntrinsicHeight();
                            signatureObj.setOriginalWidth(width);
                            signatureObj.setOriginalHeight(height);
                            Glide.with(weakReference.get())
                                    .load(path)
                                    .into(imgDisplay);

                        }

                    });


            signatureAdapter.addView(viewLayout);
            signatureAdapter.notifyDataSetChanged();
        }
        return viewLayout;

    }

    /**
     * Adds a new marker at 0.4 scale near the centre of the page's drop area and makes that drop
     * area la_dropParent, which cancelControl then uses.
     */
    public void addSignature(View parent) {
        final RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(R.layout.selected_signature, null);
        la_dropParent = (RelativeLayout) parent.findViewById(R.id.la_drop);
        ImageView btn_cancel = (ImageView) view.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Markers can be removed only while the page is zoomed.
                if (inZoomed) la_dropParent.removeView(view);
            }
        });
        view.setScaleX((float) 0.4);
        view.setScaleY((float) 0.4);

        // For a 1000 by 800 drop area at (0, 0), the marker goes to (500 - 150, 400 - 130) = (350,
        // 270). getWidth() / 2 is integer division.
        float offSetX = la_dropParent.getWidth() / 2 - widthSignature - (la_dropParent.getX() / 2.5f);
        float offSetY = (la_dropParent.getHeight() / 2) - heightSignature - (la_dropParent.getY() / 2.5f);
        view.setX(offSetX);
        view.setY(offSetY);
        Log.d("Coordinate", "coordinate add " + offSetX + " " + offSetY);
        view.setOnTouchListener(new mTouchListener());

        la_dropParent.addView(view);
        // All cancel buttons are hidden first, so only the new marker shows its cancel button.
        cancelControl();
        btn_cancel.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the cancel button of every marker in la_dropParent. The NullPointerException is caught
     * when no marker has been added yet and la_dropParent is still null.
     */
    private void cancelControl() {
        try {

            for (int i = 0; i < la_dropParent.getChildCount(); i++) {
                ((ImageView) la_dropParent.getChildAt(i).findViewById(R.id.btn_cancel)).setVisibility(View.INVISIBLE);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void removeCancel() {

    }

    /**
     * Restores a saved marker at its stored position; unlike the other overload, its cancel button
     * is left hidden by cancelControl.
     */
    public void addSignature(View parent, SignatureObj.Coordinates coor) {
        final RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(R.layout.selected_signature, null);
        la_dropParent = (RelativeLayout) parent.findViewById(R.id.la_drop);
        ImageView btn_cancel = (ImageView) view.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inZoomed) la_dropParent.removeView(view);
            }
        });
        view.setScaleX((float) 0.4);
        view.setScaleY((float) 0.4);
        // The inverse of saveImage: a stored x of 402 becomes a view x of 300.
        view.setX(coor.getX() - LeftXSignature);
        view.setY(coor.getY() - TopYSignature);
        view.setOnTouchListener(new mTouchListener());
        la_dropParent.addView(view);
        cancelControl();
    }

    /**
     * Holds the page views in a list and always hands out the same View objects. getItemPosition
     * returns POSITION_NONE for a view no longer in the list, which lets notifyDataSetChanged drop
     * removed pages.
     */
    public class SignatureAdapter extends PagerAdapter {

        private final ArrayList<View> views = new ArrayList<View>();

        ZoomLayoutSignature.CheckZoomSignature checkZoom;

        public SignatureAdapter(ZoomLayoutSignature.CheckZoomSignature checkZoom) {
            this.checkZoom = checkZoom;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Objects passed back are the page roots from instantiateItem.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = views.get(position);
            container.addView(v);

            return v;
        }


        @Override
        public int getItemPosition(Object object) {
            int index = views.indexOf(object);
            if (index == -1)
                index = POSITION_NONE;
            return index;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object item) {

            // The view stays in the list, so instantiateItem can attach it again later.
            container.removeView(views.get(position));
        }

        public View getCurrentView(int pos) {
            return views.get(pos);
        }


        public int removeView(ViewPager pager, View v) {
            // A view that is not in the list gives index -1, which ArrayList.remove rejects.
            return removeView(pager, views.indexOf(v));
        }

        /**
         * Removing the adapter detaches every page from the pager, so the removed view does not
         * stay attached. Setting the adapter again rebuilds the pages from the shorter list, and
         * the caller then chooses the current item.
         */
        public int removeView(ViewPager pager, int position) {
            // Detach the adapter while the view is removed, then attach it again.
            pager.setAdapter(null);
            views.remove(position);
            pager.setAdapter(this);

            return position;
        }

        public View getView(int position) {
            return views.get(position);
        }

        public int addView(View v) {
            return addView(v, views.size());
        }

        /**
         * Inserting shifts later pages up by one; the callers in this file only append at the end.
         */
        public int addView(View v, int position) {
            views.add(position, v);
            return position;
        }
    }

    public void getSignatures() {
        // The "signature" extra is expected to be a serializable list of SignatureObj; if it is
        // missing, addAll fails on null.
        signatureObjs.addAll((ArrayList) (getIntent().getSerializableExtra("signature")));
        // The loop runs over a copy because generateView may remove entries from signatureObjs.
        for (SignatureObj signature : new ArrayList<>(signatureObjs)) {
            generateView(signature.getUri(), signature);
        }
    }

    /**
     * Re-creates the saved markers on each page from its stored coordinates. Page i must belong to
     * signatureObjs entry i, and la_dropParent ends up as the drop area of the last page that
     * received a marker.
     */
    public void setSignaturesOnPage() {
        for (int i = 0; i < signatureObjs.size(); i++) {

            View viewParent = signatureAdapter.getCurrentView(i);
            for (SignatureObj.Coordinates XY : signatureObjs.get(i).getCoordinates()) {
                addSignature(viewParent, XY);
            }
        }
    }

    /**
     * Maps a marker's position on the ImageView to pixels of the original image. When the original
     * fits, the coordinates are copied unchanged. Otherwise it scales by heights for landscape
     * images or by widths for others, removing the centring margin on the other axis.
     */
    public void calculateXY(SignatureObj.Coordinates coordinates, int originWidth, int originHeight, ImageView image) {
        int actWidth = image.getDrawable().getIntrinsicWidth();
        int actHeight = image.getDrawable().getIntrinsicHeight();
        int viewWidth = image.getWidth();
        int viewHeight = image.getHeight();
        if (originWidth <= viewWidth && originHeight <= actHeight) {
            coordinates.setCalculateX(coordinates.getX());
            coordinates.setCalculateY(coordinates.getY());
        } else if (originWidth > originHeight) {
            // Original 4000 by 3000, drawable 1080 by 810, view 1080 by 1500: the factor is 0.27
            // and the margin is 345, so a point at (540, 750) maps to (2000, 1500).
            float factorScale = (float) actHeight / originHeight;
            float margins = (float)(viewHeight-actHeight)/2;
            float calX = coordinates.getX() / factorScale;
            float calY = (coordinates.getY()-margins) / factorScale;
            coordinates.setCalculateX(calX);
            coordinates.setCalculateY(calY);
        } else {
            float factorScale = (float) actWidth / originWidth;
            float margins = (float)(viewWidth-actWidth)/2;
            float calX = (coordinates.getX()-margins) / factorScale;
            float calY = coordinates.getY() / factorScale;
            coordinates.setCalculateX(calX);
            coordinates.setCalculateY(calY);
        }
    }

    /**
     * On drop, the dragged marker (the local state) is centred on the drop point and shown again;
     * when the drag ends elsewhere it is shown again where it was.
     * Returning true for every event keeps the drop area receiving drag events.
     */
    class mDragListener implements View.OnDragListener {

        @Override
        public boolean onDrag(View v, DragEvent event) {
            switch (event.getAction()) {
                case DragEvent.ACTION_DROP:
                    View view = (View) event.getLocalState();
                    // getWidth ignores the 0.4 scale: a drop at (500, 400) with a marker 300 wide
                    // puts its x at 350.
                    view.setX(event.getX() - (view.getWidth() / 2));
                    view.setY(event.getY() - (view.getHeight() / 2));
                    view.setVisibility(View.VISIBLE);
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    // A marker dropped outside every drop area shows again where it was.
                    ((View) event.getLocalState()).setVisibility(View.VISIBLE);
                    break;
            }
            return true;
        }
    }

    /**
     * While zoomed, a touch-down on a marker hides the other cancel buttons, shows this marker's
     * own, starts a drag with the marker as local state and hides the marker until mDragListener
     * shows it again. Returning false outside zoom leaves the touch unhandled.
     */
    private final class mTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                if (inZoomed) {
                    // The clip data stays empty because the drop handler uses only the local
                    // state.
                    ClipData data = ClipData.newPlainText("", "");
                    View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);

                    cancelControl();
                    ImageView btn_cancel_current = (ImageView) view.findViewById(R.id.btn_cancel);
                    btn_cancel_current.setVisibility(View.VISIBLE);
                    // startDragAndDrop is used from API 24, and startDrag on earlier versions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        view.setScaleY((float) 0.4);
                        view.setScaleX((float) 0.4);
                        view.startDragAndDrop(data, shadowBuilder, view, 0);
                    } else {
                        view.setScaleY((float) 0.4);
                        view.setScaleX((float) 0.4);
                        view.startDrag(data, shadowBuilder, view, 0);
                    }
                    view.setVisibility(View.INVISIBLE);
                    return true;
                } else return false;
            } else {
                return false;
            }
        }
    }

    /**
     * Returns the display width minus the image's left and right margins, divided by originWidth:
     * with a 1080 display, 20 on each side and an original 2080 wide, the result is 1040 / 2080 =
     * 0.5. The image's layout params must be FrameLayout.LayoutParams, or the cast fails.
     */
    private float getBitmapScalingFactor(float originWidth, ImageView imageView) {
        // Get display width from device
        int displayWidth = getWindowManager().getDefaultDisplay().getWidth();
        // Get margin to use its padding at both sides of the image
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        int leftMargin = params.leftMargin;
        int rightMargin = params.rightMargin;
        // Calculate the available width by subtracting both padding from screen width
        float availableWidth = displayWidth - (leftMargin + rightMargin);
        // Finally return the resize factor
        return availableWidth / originWidth;
    }


}
