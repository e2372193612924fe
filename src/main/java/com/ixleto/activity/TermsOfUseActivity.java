/*
 * Shows the bundled terms-of-use PDF in a full-screen activity that either of its two buttons
 * closes. onCreate reads an optional boolean extra before it inflates the layout. When that extra
 * is true, the bottom button is hidden, and once layout has measured the top bar, the PDF's
 * container gets bottom padding equal to the bar's height. attachBaseContext wraps the base
 * context with Calligraphy before onCreate runs, and onCreate then sets the default font
 * configuration.
 */
package com.ixleto.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;

import com.github.barteksc.pdfviewer.PDFView;
import com.ixleto.R;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TermsOfUseActivity extends AppCompatActivity {
    private ImageButton cancelButton;
    private AppCompatButton appCompatButton;
    private PDFView pdfView;
    /**
     * Intent extra key. A true value selects the margin mode handled at the end of onCreate; a
     * missing key leaves it false.
     */
    public static final String KEY_MARGIN = "mode_margin";

    public TermsOfUseActivity() {
        // Required empty public constructor
    }

    public interface OnFragmentInteractionListener {
        void onTermsOfUseFragmentInteraction();
    }

    public static TermsOfUseActivity newInstance() {
        return new TermsOfUseActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isMargin = false;
        // hasExtra guards the getExtras call, because getExtras would return null when the intent
        // carries no extras at all.
        if(getIntent().hasExtra(KEY_MARGIN)) {
            isMargin = getIntent().getExtras().getBoolean(KEY_MARGIN, false);
        }
        setContentView(R.layout.activity_terms_of_use);

        appCompatButton = (AppCompatButton)findViewById(R.id.pdf_button);
        // This button and the cancel icon both just finish the activity, which returns to whatever
        // started it.
        appCompatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        cancelButton = (ImageButton) findViewById(R.id.cancel_ic);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        pdfView = (PDFView)findViewById(R.id.pdfView);
        // Loads the PDF from the app's assets as a vertical, swipeable document that opens at the
        // first page, with double-tap zoom on, annotations off, no password and no scroll handle.
        pdfView.fromAsset("terms_of_use.pdf")
                .enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .defaultPage(0)
                .enableAnnotationRendering(false)
                .password(null)
                .scrollHandle(null)
                .load();

        if(isMargin) {
            appCompatButton.setVisibility(View.GONE);
            final View topButtonParent = findViewById(R.id.cancel_view);
            final View pdfParent = findViewById(R.id.image_view);
            // The top bar's height is zero until the bar has been laid out, so the padding is
            // applied from a global layout callback rather than here. For example, a bar measured
            // at 120 px gives the PDF container 120 px of bottom padding.
            topButtonParent.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            pdfParent.setPadding(0, 0, 0, topButtonParent.getHeight());
                            // The listener removes itself after the first pass so the padding is
                            // set only once. The removal method was renamed at API 16, hence the
                            // version check.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                topButtonParent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            else
                                topButtonParent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    });
        }

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("Fonts/Hebrew/OpenSansHebrew-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
    }

    /**
     * Wrapping the context here lets Calligraphy apply the configured font path as views are
     * inflated.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
