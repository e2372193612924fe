/*
 * Connects ContactUsActivity to its layout. bind looks up the five FloatLabel fields by id, stores
 * them on the target, and hooks both the cancel and send buttons to the target's click method.
 * unbind clears the field references afterwards.
 */
package com.ixleto.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixleto.R;

public class ContactUsActivity$$ViewBinder<T extends ContactUsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the id is absent, so every id used
    // here must exist in the inflated contact layout.
    view = finder.findRequiredView(source, R.id.full_name, "field 'fullNameLabel'");
    target.fullNameLabel = finder.castView(view, R.id.full_name, "field 'fullNameLabel'");
    view = finder.findRequiredView(source, R.id.subject, "field 'subjectLabel'");
    target.subjectLabel = finder.castView(view, R.id.subject, "field 'subjectLabel'");
    view = finder.findRequiredView(source, R.id.email, "field 'emailLabel'");
    target.emailLabel = finder.castView(view, R.id.email, "field 'emailLabel'");
    view = finder.findRequiredView(source, R.id.phone_number, "field 'phoneLabel'");
    target.phoneLabel = finder.castView(view, R.id.phone_number, "field 'phoneLabel'");
    view = finder.findRequiredView(source, R.id.message, "field 'messageLabel'");
    target.messageLabel = finder.castView(view, R.id.message, "field 'messageLabel'");
    view = finder.findRequiredView(source, R.id.cancel_button, "method 'click'");
    // A debouncing listener ignores further clicks until the current one has finished being
    // handled, so a quick double tap calls click once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.send_message_button, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  /**
   * Only the field references are nulled; the click listeners set in bind stay attached to their
   * views.
   */
  @Override public void unbind(T target) {
    target.fullNameLabel = null;
    target.subjectLabel = null;
    target.emailLabel = null;
    target.phoneLabel = null;
    target.messageLabel = null;
  }
}
