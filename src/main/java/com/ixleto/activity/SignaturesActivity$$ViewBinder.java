/*
 * Binds a SignaturesActivity's views to its fields by resource id and clears them again. bind
 * looks up each required view in source through the finder, casts it to the field's type and
 * stores it, then wires the cancel view to the target's click method; unbind sets the seven view
 * fields back to null.
 */
package com.ixleto.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixleto.R;

public class SignaturesActivity$$ViewBinder<T extends SignaturesActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the given description when the id is absent, so
    // each of these views must exist in the layout.
    view = finder.findRequiredView(source, R.id.pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.pager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.tabDots, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.tabDots, "field 'tabLayout'");
    view = finder.findRequiredView(source, R.id.zoom_button, "field 'zoom_button'");
    target.zoom_button = finder.castView(view, R.id.zoom_button, "field 'zoom_button'");
    view = finder.findRequiredView(source, R.id.add_photo_button, "field 'add_photo_button'");
    target.add_photo_button = finder.castView(view, R.id.add_photo_button, "field 'add_photo_button'");
    view = finder.findRequiredView(source, R.id.delete_photo_button, "field 'delete_photo_button'");
    target.delete_photo_button = finder.castView(view, R.id.delete_photo_button, "field 'delete_photo_button'");
    view = finder.findRequiredView(source, R.id.save_photo_button, "field 'save_photo_button'");
    target.save_photo_button = finder.castView(view, R.id.save_photo_button, "field 'save_photo_button'");
    view = finder.findRequiredView(source, R.id.hint_in_zoom, "field 'hint_in_zoom'");
    target.hint_in_zoom = finder.castView(view, R.id.hint_in_zoom, "field 'hint_in_zoom'");
    view = finder.findRequiredView(source, R.id.cancel, "method 'click'");
    // The debouncing listener drops further clicks until the current one has been handled, so a
    // quick double tap calls click once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        // castParam casts the clicked view to ImageButton, the type of click's first parameter;
        // the strings only describe the call in a cast error.
        target.click(
          finder.<ImageButton>castParam(p0, "doClick", 0, "click", 0)
        );
      }
    });
  }

  @Override public void unbind(T target) {
    target.viewPager = null;
    target.tabLayout = null;
    target.zoom_button = null;
    target.add_photo_button = null;
    target.delete_photo_button = null;
    target.save_photo_button = null;
    target.hint_in_zoom = null;
  }
}
