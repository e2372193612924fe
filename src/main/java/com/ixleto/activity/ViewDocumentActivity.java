/*
 * Loads the image whose address comes in KEY_PNG_URL into document_image with Glide, and closes on
 * the close button.
 */
package com.ixleto.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixleto.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows the generated document's image. An empty address, before the links have loaded, shows
 * nothing.
 */
public class ViewDocumentActivity extends AppCompatActivity {

    public static final String KEY_PNG_URL = "key_png_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_document);
        String pngUrl = getIntent().getStringExtra(KEY_PNG_URL);
        // A missing extra (null) is skipped as well as an empty one.
        if (pngUrl != null && pngUrl.length() > 0) {
            Glide.with(this).load(pngUrl).into((ImageView) findViewById(R.id.document_image));
        }
        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without setting a result.
                finish();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
