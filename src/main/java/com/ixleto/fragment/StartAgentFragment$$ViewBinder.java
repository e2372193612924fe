/*
 * Binds StartAgentFragment's title TextView and puts a debouncing click listener on each of the
 * four menu icons. Every listener calls target.click with the tapped view, so the fragment
 * branches on the view id.
 */
package com.ixleto.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixleto.R;

public class StartAgentFragment$$ViewBinder<T extends com.ixleto.fragment.StartAgentFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_first, "field 'titleFirst'");
    // castView converts the found view to the field's declared TextView type.
    target.titleFirst = finder.castView(view, R.id.title_first, "field 'titleFirst'");
    view = finder.findRequiredView(source, R.id.fax_send_icon, "method 'click'");
    // DebouncingOnClickListener ignores further clicks until the current one's frame has passed,
    // so a rapid double tap calls click once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.detail_price_icon, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.scissors_icon, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.send_to_sign, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  /**
   * Only the field is cleared here; the click listeners stay attached to their views.
   */
  @Override
  public void unbind(T target) {
    target.titleFirst = null;
  }
}
