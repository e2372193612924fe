/*
 * Shows a set of photos as swipeable pages, lets the user add photos from the camera or gallery
 * and place, drag and remove signature markers on each page, and returns the photo list with
 * marker positions mapped to original image pixels. onCreate reads the incoming list in
 * getSignatures, which builds one page per photo through generateView; counters of finished Glide
 * loads and layout passes make setSignaturesOnPage run once both are done for every photo. A
 * CheckZoomSignature callback handed to each page's zoom layout switches the buttons between
 * document mode and signature mode. saveImage reads every page's markers back through calculateXY,
 * relying on signatureObjs and the adapter's pages sharing one index order.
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
import android.view.Display;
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

public class SignaturesActivity extends AppCompatActivity {

    public static final String TAG = SignaturesActivity.class.getSimpleName();
    /**
     * Request codes that tell onActivityResult whether a result comes from the camera or from the
     * gallery picker.
     */
    public static final int REQUEST_FROM_GALLERY = 2000;
    public static final int REQUEST_FROM_CAMERA = 2001;
    @Bind(R.id.pager) ViewPager viewPager;
    @Bind(R.id.tabDots) TabLayout tabLayout;
    @Bind(R.id.zoom_button) AppCompatButton zoom_button;
    @Bind(R.id.add_photo_button) AppCompatButton add_photo_button;
    @Bind(R.id.delete_photo_button) AppCompatButton delete_photo_button;
    @Bind(R.id.save_photo_button) AppCompatButton save_photo_button;
    @Bind(R.id.hint_in_zoom) TextView hint_in_zoom;
    /**
     * Static, so the value outlives this instance: it starts true, delete sets it true and
     * saveImage sets it false, and the next cancel in any later instance reads it. The method
     * cancelControl() shares this name but is a separate member.
     */
    private static boolean cancelControl = true;
    ZoomLayoutSignature.CheckZoomSignature checkZoom;
    /**
     * Cancel handler wired by the generated binder. With cancelControl true the caller gets an
     * empty list; otherwise saveImage runs only when the edited list still equals the one
     * received, and in every case control then reaches the RESULT_CANCELED lines below.
     */
    @OnClick(R.id.cancel)
    protected void click(ImageButton v){
       if(cancelControl){
        delete();
       }else {
           // ArrayList.equals compares sizes and then elements pairwise in order, so adding or
           // deleting a photo makes this false and no save happens here.
           if(preSignatureObjs.equals(signatureObjs))
                 saveImage();
       }
        Intent resultIntent = new Intent();
        setResult(RESULT_CANCELED, resultIntent);
        finish();
    }
    private SignatureAdapter signatureAdapter;
    private View signatureArea;
    /**
     * Path of the photo the camera is asked to write, set before the camera starts and read in
     * onActivityResult; empty means no camera target was prepared.
     */
    private String uriPhoto = "";
    /**
     * Photos being edited; index i is expected to match page i of signatureAdapter, which
     * saveImage, setSignaturesOnPage and the delete button rely on.
     */
    private ArrayList<SignatureObj>  signatureObjs= new ArrayList<>();
    /**
     * Copy of the incoming list, kept for the comparison in click.
     */
    private ArrayList<SignatureObj>  preSignatureObjs=new ArrayList<>();
    /**
     * Offsets added to a marker's view position in saveImage and subtracted in addSignature(View,
     * Coordinates), so a stored marker that is restored and saved again keeps the same raw X and
     * Y.
     */
    float LeftXSignature = 0;
    float TopYSignature = 0;
    // these determine the size of that zone of accessories
    float widthSignature = 0;
    float heightSignature = 0;
    /**
     * Set by the checkZoom callback; markers can be dragged, and their cancel buttons remove them,
     * only while it is true.
     */
    boolean inZoomed=false;
    /**
     * Completion flags for the two asynchronous steps in generateView; whichever step finishes
     * last sees the other's flag set and calls setSignaturesOnPage.
     */
    boolean layoutIsLoaded=false;
    boolean glideIsLoaded=false;
    ZoomLayoutSignature mZoomLayoutSignature;
    RelativeLayout la_dropParent;
    /**
     * Count Glide loads and posted layout runs in generateView; each is compared with
     * signatureObjs.size() to tell when every page is done.
     */
    int quantityGlide,quantityLayout;
Resources resources;
    float heightDeleteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_signatures_actvity);
        resources = this.getResources();
        // 70 dp in pixels times 0.4, the same factor as the marker scale; at density 3, 70 dp is
        // 210 px and the offset is 84 px.
        TopYSignature = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, resources.getDisplayMetrics());
        TopYSignature = TopYSignature*0.4f;
        // Likewise 106 dp times 0.4; at density 2, 212 px becomes 84.8 px.
        LeftXSignature = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 106, resources.getDisplayMetrics());
        LeftXSignature=LeftXSignature*0.4f;

        // Both offset a new marker from the page centre in addSignature; calculateXY also stores
        // heightSignature divided by 2.5 and by the image scale.
        widthSignature = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, resources.getDisplayMetrics());
        heightSignature = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, resources.getDisplayMetrics());


        Log.d("SignatureZone",String.valueOf(heightSignature)  );
        // Binding must happen before the listener setup below, since the bound fields are null
        // until then.
        ButterKnife.bind(this);
        heightDeleteButton = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, resources.getDisplayMetrics());



        add_photo_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickImage(SignaturesActivity.this);
            }
        });
        // Removes the current photo from signatureObjs and from the adapter at the same index,
        // keeping the two aligned. removeView returns the old index, which equals the new count
        // when the last page was removed; with 3 pages and page 2 showing, the count drops to 2
        // and the pager moves to page 1.
        delete_photo_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    if (signatureObjs.size() > 0) {
                        int pos = viewPager.getCurrentItem();
                        signatureObjs.remove(pos);
                        int newPosition = signatureAdapter.removeView(viewPager, pos);
                        if (newPosition == signatureAdapter.getCount()) {
                            newPosition--;
                        }
                        viewPager.setCurrentItem(newPosition);
                        signatureAdapter.notifyDataSetChanged();
                    }
                    // Once the last photo is gone the activity finishes through delete with an
                    // empty result.
                    if(signatureObjs.size()==0){
                        delete();
                    }
            }
        });

        // Starts in document mode: the add button picks more photos and the zoom hint is hidden.
        add_photo_button.setText(R.string.more_photos);
        hint_in_zoom.setVisibility(View.GONE);

        add_photo_button.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.black_button));
        add_photo_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickImage(SignaturesActivity.this);
            }
        });

        // Given to every page's zoom layout. For true it enters signature mode, where the add
        // button places a marker on the current page and the save button calls zoomUnzoom instead
        // of saving; for false it restores document mode and the photo picker.
        checkZoom = new ZoomLayoutSignature.CheckZoomSignature() {
            @Override
            public void inZoomed(Boolean zoomed) {
               inZoomed=zoomed;

                    if (zoomed) {
                        zoom_button.setText(R.string.back_to_document_mode);
                        hint_in_zoom.setVisibility(View.VISIBLE);
                        zoom_button.setBackgroundDrawable(ContextCompat.getDrawable(SignaturesActivity.this, R.drawable.orange_button));
                        add_photo_button.setBackgroundDrawable(ContextCompat.getDrawable(SignaturesActivity.this, R.drawable.green_button));
                        add_photo_button.setText(R.string.add_the_signature);
                        add_photo_button.setTextSize(15);
                        // Each mode switch replaces the button listeners, since a view holds one
                        // click listener at a time.
                        add_photo_button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                addSignature(signatureAdapter.getCurrentView(viewPager.getCurrentItem()));
                            }
                        });
                        // In signature mode saving is not reachable from this button.
                        save_photo_button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                zoomUnzoom();
                            }
                        });
                    } else {
                        save_photo_button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                saveImage();

                            }
                        });
                        add_photo_button.setTextSize(20);
                        hint_in_zoom.setVisibility(View.GONE);
                        zoom_button.setText(R.string.signature_mode);
                        zoom_button.setBackgroundDrawable(ContextCompat.getDrawable(SignaturesActivity.this, R.drawable.green_button));
                        add_photo_button.setBackgroundDrawable(ContextCompat.getDrawable(SignaturesActivity.this, R.drawable.black_button));
                        add_photo_button.setText(R.string.more_photos);

                        coordinateX=0;
                        coordinateY=0;
                        // Hides the cancel buttons of markers on the page that last received a
                        // marker; before any marker exists la_dropParent is null and cancelControl
                        // catches the exception.
                        cancelControl();
                        add_photo_button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                pickImage(SignaturesActivity.this);
                            }
                        });
                    }

            }

        };
        // Document-mode save listener; the callback above swaps it out while zoomed and puts it
        // back afterwards.
        save_photo_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveImage();

            }
        });
        zoom_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                zoomUnzoom();

            }
        });

        signatureAdapter = new SignatureAdapter(checkZoom);
        viewPager.setAdapter(signatureAdapter);
        // One tab, shown as a dot, per adapter page; the tabs follow adapter changes.
        tabLayout.setupWithViewPager(viewPager);

// Must run after the adapter is set, since generateView adds each page to it.
getSignatures();
        // Every page stays attached, so each one lays out and its saved signatures are placed.
        viewPager.setOffscreenPageLimit(signatureObjs.size());
    }

    /**
     * Returns RESULT_OK with an empty list, so the caller gets no photos at all.
     */
    private void delete() {
        // Static, so an instance created later also sees true until a save sets it false.
        cancelControl = true;
        Intent resultIntent = new Intent();
        resultIntent.putExtra("signature", new ArrayList<SignatureObj>());
        setResult(Activity.RESULT_OK, resultIntent);
        SignaturesActivity.this.finish();
    }

    /***********************************this method will save the signatures position based in relations with the surface of the original image******************************************************/

    private void saveImage() {
        // Page i is read together with signatureObjs.get(i); each child of a page's la_drop is
        // taken as a marker.
        for (int i = 0; i < signatureAdapter.getCount(); i++) {
            RelativeLayout laSignature = (RelativeLayout) signatureAdapter.getView(i).findViewById(R.id.la_drop);
            ImageView img = (ImageView) signatureAdapter.getView(i).findViewById(R.id.imgDisplay);
            // Stored coordinates are rebuilt from the markers on screen, so markers removed with
            // their cancel button disappear from the result.
            signatureObjs.get(i).getCoordinates().clear();
            for (int k = 0; k < laSignature.getChildCount(); k++){
                // Adding the offsets reverses the subtraction in addSignature(View, Coordinates):
                // a stored X of 300 with an offset of 84.8 was shown at 215.2 and saves as 300
                // again.
                SignatureObj.Coordinates coord=new SignatureObj.Coordinates(laSignature.getChildAt(k).getX() + LeftXSignature, laSignature.getChildAt(k).getY() + TopYSignature);
                // calculateXY fills the calculated values relative to the original image; the raw
                // X and Y stay as they are for restoring.
                calculateXY(coord, signatureObjs.get(i).getOriginalWidth(), signatureObjs.get(i).getOriginalHeight(), img);
                signatureObjs.get(i).getCoordinates().add(coord);
                Log.d("Coordinates save"," x " + coord.getCalculateX()+" Y " + coord.getCalculateY() );
            }
        }


            Intent resultIntent = new Intent();
            // The list goes out as a Serializable extra under the same key that getSignatures
            // reads.
            resultIntent.putExtra("signature", signatureObjs);
            setResult(Activity.RESULT_OK, resultIntent);
        // A later cancel, in this or another instance, then does not go through delete.
        cancelControl=false;
            SignaturesActivity.this.finish();

    }
    /******************************************this method trigger the automatic zoom function******************************************/
    private void zoomUnzoom() {
        // Acts only on the zoom layout of the page now showing.
        ZoomLayoutSignature zoomLayoutSignature = ((ZoomLayoutSignature) signatureAdapter.getView(viewPager.getCurrentItem()).findViewById(R.id.zoom_layout_signature));
        zoomLayoutSignature.zoomOnTap();
    }

    /***********************************************************utils methods****************************************************************************************/
    private void pickImage(Context context) {
        // Item 0 of R.array.photo opens the camera, but only when Util.checkPermission returns
        // true; item 1 opens the gallery.
        new AlertDialog.Builder(context)
                .setTitle("Add Photo!")
                .setItems(R.array.photo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                if (Util.checkPermission(context, Manifest.permission.CAMERA, 124, context.getString(R.string.camera_permission_is_necessary))) {
                                    takePictureFromCamera();
                                }
                                break;
                            case 1:
                                takePictureFromGallery(context);
                        }
                    }
                })
                .create().show();
        // Replaces Calligraphy's process-wide default font on each call; it applies to text views
        // inflated through the context wrapped in attachBaseContext.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("Fonts/Hebrew/OpenSansHebrew-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the configured font to views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void takePictureFromCamera() {
        // From Lollipop the photo goes to an app-specific file shared through a FileProvider
        // content URI; below it a file URI in the external storage root is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that there's a camera activity to handle the intent

            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                // If creating the file throws, photoFile stays null and no camera is started.
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    // Error occurred while creating the File

                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // The authority must match a FileProvider declared for the app, or the call
                    // fails.
                    Uri photoURI = FileProvider.getUriForFile(this, "com.ixleto.fileprovider", photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(takePictureIntent, REQUEST_FROM_CAMERA);
                }
            }
        } else {

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The file is named by the current second in the external storage root; uriPhoto keeps
            // its path for onActivityResult.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String destination = Environment.getExternalStorageDirectory().getPath() +
                    "/" + timeStamp + ".jpg";
            Uri outputUri = Uri.fromFile(new File(destination));
            uriPhoto = outputUri.getPath();

            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);

            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            else {
                // grant the URI permissions to every app that can handle the camera intent
                List<ResolveInfo> resInfoList = getPackageManager()
                        .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

                // Grants write and read on outputUri to each package whose activity can handle the
                // capture intent.
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, outputUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                startActivityForResult(intent, REQUEST_FROM_CAMERA);
            }
        }
    }

    private void takePictureFromGallery(Context context) {
        // ACTION_PICK over external images; the chosen item's URI arrives in onActivityResult
        // under REQUEST_FROM_GALLERY. The context must be an Activity for the cast below.
        Intent chooseIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ((Activity) context).startActivityForResult(chooseIntent, REQUEST_FROM_GALLERY);
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile inserts random characters between prefix and suffix, so two photos taken
        // in the same second still get different files.
        File image = File.createTempFile(imageFileName,  /* prefix */".jpg",         /* suffix */storageDir      /* directory */);

        // Save a file: path for use with ACTION_VIEW intents
        uriPhoto = image.getAbsolutePath();
        return image;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, such as a cancelled camera, leaves the list unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_FROM_CAMERA) {
                // Camera results use the prepared path, since the image was written to the
                // EXTRA_OUTPUT location.
                if (uriPhoto != null && uriPhoto.length() > 0){
                    Util.checkAndSetAngle(uriPhoto, false);
                    SignatureObj signatureObj= new SignatureObj(uriPhoto);
                    signatureObjs.add(signatureObj);
                    // New photos take the variant that skips the Glide and layout counters, so
                    // setSignaturesOnPage is not run again for pages that already show their
                    // markers.
                    generateViewWithOutSetSignatures(uriPhoto, signatureObj);
                }
            } else if (requestCode == REQUEST_FROM_GALLERY) {
                // The gallery URI is turned into a file path, and the path returned by
                // checkAndSetAngle becomes the photo's path.
                String photoPath = Util.checkAndSetAngle(Util.getRealPathFromURI(this, data.getData()), true);
                SignatureObj signatureObj= new SignatureObj(photoPath);
                signatureObjs.add(signatureObj);
                generateViewWithOutSetSignatures(photoPath, signatureObj);
            }
        }
    }

    float coordinateX=0,coordinateY=0;


    // this function creates the page view for one photo stored in the phone; the container is a custom View
    // each page holds one photo
    // signatureObjs is an array and has all the photos
    // once every photo and every layout is ready, the saved signatures are placed on the pages
    public View generateView(String pathImage, final SignatureObj signatureObj){
        // Inflated without a parent, because instantiateItem adds it to the pager later.
        View viewLayout=getLayoutInflater().inflate(R.layout.item_zoom_signature, null);
        final ImageView imgDisplay = (ImageView) viewLayout.findViewById(R.id.imgDisplay);
        ZoomLayoutSignature zoom_layout = (ZoomLayoutSignature) viewLayout.findViewById(R.id.zoom_layout_signature);
        zoom_layout.setCheckZoom(checkZoom);
        final RelativeLayout la_drop=(RelativeLayout)viewLayout.findViewById(R.id.la_drop);
        // Each page's drop area gets its own listener so a dragged marker can be dropped on it.
        la_drop.setOnDragListener(new mDragListener());
        File file = new File(pathImage);
        // A path that is neither an existing file nor contains ':' gets no page, and its photo
        // leaves the list, so pages stay aligned with signatureObjs and the counters can reach its
        // size.
        if (file.exists() || pathImage.contains(":")) {
            final WeakReference<AppCompatActivity> thisWeakRef = new WeakReference<>(this);
            Glide.with(this)
                    .load(pathImage)
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            // The drawable has been loaded, so its original size is known
                            quantityGlide++;
                            int width = resource.getIntrinsicWidth();
                            int height = resource.getIntrinsicHeight();
                            signatureObj.setOriginalWidth(width);
                            signatureObj.setOriginalHeight(height);
                            // A second load fills the page's ImageView; the first one only
                            // measured the image.
                            Glide.with(thisWeakRef.get()).load(pathImage).into(imgDisplay);
                            if(signatureObjs.size() == quantityGlide){
                               glideIsLoaded= true;}
                            /******this method is the designed to retrieve all the accessory as well for each position********/
                            if(signatureObjs.size() == quantityGlide && layoutIsLoaded){
                                glideIsLoaded=false;
                                setSignaturesOnPage();}
                        }
                    });

            // Pages are appended in call order, which getSignatures makes the order of
            // signatureObjs.
            signatureAdapter.addView(viewLayout);
            signatureAdapter.notifyDataSetChanged();
            // Counts pages from the UI thread's message queue; the last one sets layoutIsLoaded
            // and, if all loads are done, places the markers.
            viewLayout.post(new Runnable() {
                @Override
                public void run() {
                    quantityLayout++;
                    if(signatureObjs.size() == quantityLayout){
                        layoutIsLoaded = true;
                    }
                    if(signatureObjs.size() == quantityLayout && glideIsLoaded){
                        layoutIsLoaded = false;
                        // this is necessary because we do not know what happens first, the Glide load or the visual layout
                        setSignaturesOnPage();}
                }
            });
        } else {
            signatureObjs.remove(signatureObj);
        }
        return viewLayout;
    }

    /******this method is the designed to generate all the view with all the accessory and de position on the image when user just add a simple photo********/
  public View generateViewWithOutSetSignatures(String pathImage, final SignatureObj signatureObj){
        View viewLayout=getLayoutInflater().inflate(R.layout.item_zoom_signature, null);
        final ImageView imgDisplay = (ImageView) viewLayout.findViewById(R.id.imgDisplay);
        ZoomLayoutSignature zoom_layout = (ZoomLayoutSignature) viewLayout.findViewById(R.id.zoom_layout_signature);
        zoom_layout.setCheckZoom(checkZoom);
        final RelativeLayout la_drop=(RelativeLayout)viewLayout.findViewById(R.id.la_drop);
        la_drop.setOnDragListener(new mDragListener());

        File file = new File(pathImage);
        if (file.exists() || pathImage.contains(":")) {
            final WeakReference<AppCompatActivity> thisWeakRef = new WeakReference<>(this);
            Glide.with(this)
                    .load(pathImage)
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            // The drawable has been loaded, so its original size is known
                            int width = resource.getIntrinsicWidth();
                            int height = resource.getIntrinsicHeight();
                            signatureObj.setOriginalWidth(width);
                            signatureObj.setOriginalHeight(height);
                            Glide.with(thisWeakRef.get()).load(pathImage).into(imgDisplay);
                        }
                    });
            // Appended as the last page, matching the photo that onActivityResult appended to
            // signatureObjs.
            signatureAdapter.addView(viewLayout);
            signatureAdapter.notifyDataSetChanged();

        }
        return viewLayout;
    }

    public void addSignature(View v) {
        // Adds a new marker near the centre of the given page; v is the current page view.
        final RelativeLayout view = (RelativeLayout)getLayoutInflater().inflate(R.layout.selected_signature, null);
        // la_dropParent is remembered as the page last given a marker; cancelControl and the
        // cancel buttons use it.
        la_dropParent=(RelativeLayout)v.findViewById(R.id.la_drop);
        final ImageView btn_cancel = (ImageView) view.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(inZoomed)
                    la_dropParent.removeView(view);
            }
        });
        // Markers are drawn at 0.4 scale, the factor behind the 0.4 offsets in onCreate and the
        // 2.5 divisor in calculateXY.
        view.setScaleX((float) 0.4);
        view.setScaleY((float) 0.4);
        // Example: drop area 1000 by 1200 px at X 0, Y 50, with widthSignature 120 and
        // heightSignature 130: offSetX is 500 - 120 - 0 = 380 and offSetY is 600 - 130 - 20 = 450.
        float offSetX =  (la_dropParent.getWidth()/ 2) - (widthSignature) - (la_dropParent.getX() /  2.5f);
        float offSetY = (la_dropParent.getHeight()/ 2) - (heightSignature )- (la_dropParent.getY() / 2.5f);
        view.setX(offSetX);
        view.setY(offSetY);
        Log.d("Coordinate","coordinate add " + offSetX + " " + offSetY);
        view.setOnTouchListener(new mTouchListener());
        la_dropParent.addView(view);
        // cancelControl hides every cancel button on the page, including the new one, so the next
        // line leaves only this marker's visible.
        cancelControl();
        btn_cancel.setVisibility(View.VISIBLE);
    }

    private void cancelControl(){
            try {
                // Each child of la_drop is treated as a marker holding a btn_cancel.
                for(int i=0;i<la_dropParent.getChildCount();i++){
                    ImageView btn_cancel_current=(ImageView) la_dropParent.getChildAt(i).findViewById(R.id.btn_cancel);
                    btn_cancel_current.setVisibility(View.INVISIBLE);
                }
            } catch (NullPointerException e) {
                // Reached when la_dropParent is still null or a child has no btn_cancel.
                e.printStackTrace();
            }
        }
    private void removeCancel(){

    }
    /**
     * Restores a stored marker at its raw X and Y minus the onCreate offsets, the inverse of the
     * addition in saveImage.
     */
    public void addSignature(View v,SignatureObj.Coordinates coor) {
        final RelativeLayout view = (RelativeLayout)getLayoutInflater().inflate(R.layout.selected_signature, null);
        la_dropParent=(RelativeLayout)v.findViewById(R.id.la_drop);
        final ImageView btn_cancel = (ImageView) view.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(inZoomed)
                    la_dropParent.removeView(view);
            }
        });
        view.setScaleX((float) 0.4);
        view.setScaleY((float) 0.4);
        view.setX(coor.getX()-LeftXSignature);
        view.setY(coor.getY()-TopYSignature);
        view.setOnTouchListener(new mTouchListener());
        la_dropParent.addView(view);
        // Its cancel button stays hidden, since cancelControl runs after the add and nothing shows
        // it.
        cancelControl();

    }

    /**
     * Only in zoom mode, a press starts dragging the marker itself, passed as local state, and
     * hides it until the drag ends. Outside zoom the event is not consumed.
     */
    private final class mTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN &&
                    inZoomed) {
                //inner RelativeLayout view is draggable.
                ClipData data = ClipData.newPlainText("", "");
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
                //only one cancel button is visible at a time.
                cancelControl();
                ImageView btn_cancel_current=(ImageView) view.findViewById(R.id.btn_cancel);
                btn_cancel_current.setVisibility(View.VISIBLE);
                // startDragAndDrop replaces startDrag from Android N; both pass the marker as
                // local state for mDragListener.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    view.setScaleY((float) 0.4);
                    view.setScaleX((float) 0.4);
                    view.startDragAndDrop(data, shadowBuilder, view, 0);
                }
                else{
                    view.setScaleY((float) 0.4);
                    view.setScaleX((float) 0.4);
                    view.startDrag(data, shadowBuilder, view, 0);
                }
                // Hidden while its shadow is dragged; mDragListener shows it again on drop or when
                // the drag ends.
                view.setVisibility(View.INVISIBLE);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Handles drops on a page's la_drop; the marker travels as the drag's local state.
     */
    class mDragListener implements View.OnDragListener {

        @Override
        public boolean onDrag(View v, DragEvent event) {
            switch (event.getAction()) {
                case DragEvent.ACTION_DROP:
                    View view = (View) event.getLocalState();
                    // Centres the marker on the drop point in drop-area coordinates: a 200 by 100
                    // marker dropped at (400, 300) gets X 300 and Y 250. The default pivot is the
                    // centre, so the 0.4 scale keeps that centre in place.
                    view.setX(event.getX() - view.getWidth() / 2);
                    view.setY(event.getY() - view.getHeight() / 2);
                    view.setVisibility(View.VISIBLE);
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    // A marker dropped outside every drop area shows again where it was.
                    ((View) event.getLocalState()).setVisibility(View.VISIBLE);
                    break;
            }
            // Returning true, including for ACTION_DRAG_STARTED, keeps this view receiving the
            // drag's later events.
            return true;
        }
    }

    /*****this method is the designed to retrieve all the accessory as well for each position********/
    public  void getSignatures(){
        // Requires the intent to carry a "signature" list; a missing extra makes addAll throw
        // NullPointerException.
        signatureObjs.addAll((ArrayList<SignatureObj>) getIntent().getSerializableExtra("signature"));
        preSignatureObjs.addAll((ArrayList<SignatureObj>) getIntent().getSerializableExtra("signature"));
        // Iterates a copy because generateView removes photos whose file is missing, which would
        // break an iterator over signatureObjs itself.
        for(SignatureObj signature:new ArrayList<>(signatureObjs)){
          generateView(signature.getUri(), signature);
        }
    }

 // places the stored signatures on every page

    public void setSignaturesOnPage(){
        // Assumes page i belongs to signatureObjs.get(i) and adds each stored coordinate as a
        // marker at its raw position.
        for(int i=0;i<signatureObjs.size();i++){
            View viewParent=signatureAdapter.getCurrentView(i);
            for(SignatureObj.Coordinates XY:signatureObjs.get(i).getCoordinates()){
                addSignature(viewParent, XY);
            }
        }
    }

    // this method will transform the coordenates depending on how is posible the image in the screen and calculate some margin
    //zb. it will return an exacts position on the original image based on the scale tha the photo can adapt in the ui;
    public void calculateXY(SignatureObj.Coordinates coordinates, int originWidth, int originHeight, ImageView image){
        float calculatedX,calculatedY;
        // Uses the displayed drawable's intrinsic size and the view's size, so the drawable must
        // already be set.
        int drawableWidth =image.getDrawable().getIntrinsicWidth();
        int drawableHeight=image.getDrawable().getIntrinsicHeight();
        int photoWidth=image.getWidth();
        int photoHeight=image.getHeight();

        // When the original is no larger than the view's width and the drawable's height, view
        // coordinates are stored as they are.
        if(originWidth<=photoWidth && originHeight<=drawableHeight){
            coordinates.setCalculateX(coordinates.getX());
            coordinates.setCalculateY(coordinates.getY());
        } else {
            // Landscape originals scale by height, and the centring margins are removed before
            // dividing. Example: original 4000 by 3000, drawable 1000 by 750 in a 1080 by 1400
            // view gives scaling 0.25, and a marker at (540, 700) maps to ((540 - 40) / 0.25, (700
            // - 325) / 0.25) = (2000, 1500), the original's centre.
            if (originWidth > originHeight) {
                float scaling=(float)drawableHeight/originHeight;
                float margins=(float)(photoHeight- drawableHeight)/2;
                // Marker height in original pixels: dividing by 2.5 applies the 0.4 marker scale,
                // so 130 px with scaling 0.25 gives 208.
                coordinates.setHeightSignature(heightSignature/2.5f/scaling);
                calculatedX= (coordinates.getX()-(photoWidth- drawableWidth)/2f)/scaling;
                calculatedY= (coordinates.getY()-margins)/scaling;
                coordinates.setCalculateX(calculatedX);
                coordinates.setCalculateY(calculatedY);
            }else{
                // Portrait or square originals scale by width instead, with the same margin
                // removal on both axes.
                float scaling=(float)drawableWidth/originWidth;
                float margins=(float)(photoWidth- drawableWidth)/2;
                calculatedX=(coordinates.getX()-margins)/scaling;
                calculatedY=(coordinates.getY()-(photoHeight- drawableHeight)/2f)/scaling;
                coordinates.setHeightSignature(heightSignature/2.5f/scaling);
                coordinates.setCalculateX(calculatedX);
                coordinates.setCalculateY(calculatedY);
            }
        }
    }
    private float getBitmapScalingFactor(float originWidth, ImageView imageView) {
        Display display = this.getWindowManager().getDefaultDisplay();

        int displayWidth = display.getWidth();

        FrameLayout.LayoutParams parameters = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        int leftParams = parameters.leftMargin;
        int rightParams = parameters.rightMargin;

        int newImageViewWidth = displayWidth - (leftParams + rightParams);

        float surfaceViewToImageResolutionFactor = newImageViewWidth / originWidth;

        return surfaceViewToImageResolutionFactor;
    }

    /**
     * Holds every page view in a list; the pager asks it for pages by index, and its order must
     * follow signatureObjs.
     */
    public class SignatureAdapter extends PagerAdapter {
        // the views of the pages shown by the pager
        private final ArrayList<View> views = new ArrayList<>();
        ZoomLayoutSignature.CheckZoomSignature checkZoom;
        public SignatureAdapter(ZoomLayoutSignature.CheckZoomSignature checkZoom) {
            this.checkZoom = checkZoom;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view as its key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same view instance is reused each time, so destroyItem must have removed it from
            // the container before it is added again.
            View v = views.get(position);
            container.addView(v);
            return v;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returns the view's current index, or POSITION_NONE once it is gone, so
            // notifyDataSetChanged moves or drops pages to match.
            int index = views.indexOf(object);
            if (index == -1)
                index = POSITION_NONE;
            return index;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        public View getCurrentView(int position) {
            return views.get(position);
        }

        public int removeView(ViewPager pager, View v) {
            return removeView(pager, views.indexOf(v));
        }

        public int removeView(ViewPager pager, int position) {
            // detach the adapter, remove the view and attach the adapter again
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

        public int addView(View v, int position) {
            // Inserts without notifying; callers call notifyDataSetChanged themselves.
            views.add(position, v);
            return position;
        }
    }


}
