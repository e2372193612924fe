/*
 * Builds its pages from the statically kept list plus the intent's URLS, skipping duplicates.
 * DocumentsAdapter shows them in a HackyViewPager that LOCK/UNLOCK events disable and enable. Save
 * copies the pages into the static list; discard clears it. Both static fields outlive each
 * instance, and their state decides what back answers.
 */
package com.ixleto.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixleto.R;
import com.ixleto.custom.HackyViewPager;
import com.ixleto.custom.ZoomLayout;
import com.ixleto.model.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows the photos of a send a page each (double tap zooms, and a zoomed page locks the pager).
 * Pages can be deleted; saving answers the kept list under "save", deleting the last page answers
 * "delete". New photos join the ones kept before, so a gallery pick of one photo keeps the rest.
 * While cancelControl is true the batch was never saved, and cancelling discards it; after a save,
 * cancelling answers the saved list again. Opened from the history, it only shows.
 */
public class ShowDocumentsActivity extends AppCompatActivity {

    public static final String URLS = "URLS";
    public static final String FROM_HISTORY = "run from history item card";

    /**
     * Static, so the flag and the saved list are shared by every instance and last as long as the
     * process.
     */
    private static boolean cancelControl = true;
    /**
     * Locked while it is cleared or refilled.
     */
    private static final ArrayList<String> savedDocuments = new ArrayList<>();

    /**
     * The adapter reads this list directly, so any change needs notifyDataSetChanged.
     */
    private final ArrayList<String> documents = new ArrayList<>();
    private boolean fromHistory;
    private HackyViewPager pager;

    /**
     * True starts a new batch: the saved list is forgotten.
     */
    public static void setCancelControl(boolean cancel) {
        cancelControl = cancel;
        if (cancel) {
            synchronized (savedDocuments) {
                savedDocuments.clear();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_documents);
        fromHistory = getIntent().getBooleanExtra(FROM_HISTORY, false);
        if (!fromHistory) {
            // Kept photos come first, then the new ones.
            documents.addAll(savedDocuments);
        }
        ArrayList<String> urls = getIntent().getStringArrayListExtra(URLS);
        if (urls != null) {
            for (String url : urls) {
                // Drops repeats: saved [a, b] with URLS [b, c] gives pages [a, b, c].
                if (!documents.contains(url)) {
                    documents.add(url);
                }
            }
        }

        pager = (HackyViewPager) findViewById(R.id.documents_pager);
        pager.setAdapter(new DocumentsAdapter());
        // The pager starts unlocked.
        pager.enable();
        EventBus.getDefault().register(this);

        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        View deleteButton = findViewById(R.id.delete_button);
        View saveButton = findViewById(R.id.save_button);
        if (fromHistory) {
            deleteButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
            // From the history, close is the only button, and back just finishes.
            return;
        }
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePage(pager.getCurrentItem());
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (MessageEvent.LOCK_VIEWPAGER.equalsIgnoreCase(event.getName())) {
            pager.disable();
        } else if (MessageEvent.UNLOCK_VIEWPAGER.equalsIgnoreCase(event.getName())) {
            pager.enable();
        }
    }

    private void deletePage(int position) {
        // Ignores a position past the end of the list.
        if (position < documents.size()) {
            documents.remove(position);
        }
        // Deleting the last page discards the whole batch instead of leaving an empty pager.
        if (documents.isEmpty()) {
            discard();
        } else {
            // Because getItemPosition returns POSITION_NONE, the pager rebuilds every page, so the
            // pages after the deleted one shift down.
            pager.getAdapter().notifyDataSetChanged();
        }
    }

    private void save() {
        synchronized (savedDocuments) {
            // Replaces rather than appends, so the saved list becomes exactly the pages shown.
            savedDocuments.clear();
            savedDocuments.addAll(documents);
        }
        cancelControl = false;
        // The result carries a copy, so later changes to documents don't alter it.
        setResult(RESULT_OK, new Intent().putExtra("save", new ArrayList<>(documents)));
        finish();
    }

    private void discard() {
        // Clears the saved list and sets the flag back, so the next opening starts a new batch.
        setCancelControl(true);
        setResult(RESULT_OK, new Intent().putExtra("delete", true));
        finish();
    }

    @Override
    public void onBackPressed() {
        if (fromHistory) {
            finish();
        } else if (cancelControl) {
            // Never saved: back throws the batch away and answers "delete".
            discard();
        } else {
            // After a save, unsaved deletions on this screen are dropped and the saved list is
            // answered again.
            setResult(RESULT_OK, new Intent().putExtra("save", new ArrayList<>(savedDocuments)));
            finish();
        }
    }

    /**
     * A page is a ZoomLayout holding the image and, above it, the layer ZoomLayout scales with it.
     */
    private class DocumentsAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return documents.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged recreate every page.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ZoomLayout page = new ZoomLayout(ShowDocumentsActivity.this);
            ImageView image = new ImageView(ShowDocumentsActivity.this);
            page.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            page.addView(new View(ShowDocumentsActivity.this), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            Glide.with(ShowDocumentsActivity.this).load(documents.get(position)).into(image);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view when the pager releases it.
            container.removeView((View) object);
        }
    }
}
