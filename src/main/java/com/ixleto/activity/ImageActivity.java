/*
 * Reads the image location and the NEW_IMAGE flag from the intent, loads the image with Glide, and
 * finishes on any of three buttons, setting a result first only on delete or a qualifying save.
 */
package com.ixleto.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixleto.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows one image to keep or delete. Keeping answers its location under "save", deleting answers
 * "delete"; closing, or keeping an image that is already on the server, changes nothing and
 * answers RESULT_CANCELED.
 */
public class ImageActivity extends AppCompatActivity {

    /**
     * Extra holding the image location, either a local path or an address.
     */
    public static final String URI_PASSPORT_SCAN = "uri_passport_scan";
    public static final String NEW_IMAGE = "NEW IMAGE";
    public static final String DELETE = "delete";
    public static final String SAVE = "save";

    private String imageLocation;
    /**
     * Defaults to false when the extra is absent.
     */
    private boolean newImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        imageLocation = getIntent().getStringExtra(URI_PASSPORT_SCAN);
        newImage = getIntent().getBooleanExtra(NEW_IMAGE, false);
        Glide.with(this).load(imageLocation).into((ImageView) findViewById(R.id.image_preview));

        findViewById(R.id.delete_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result carries only the flag, not the location, so the caller must know
                // which image it opened.
                setResult(RESULT_OK, new Intent().putExtra(DELETE, true));
                finish();
            }
        });
        findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newImage || !imageLocation.startsWith("http")) {
                    setResult(RESULT_OK, new Intent().putExtra(SAVE, imageLocation));
                }
                finish();
            }
        });
        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
