/*
 * Binds the nine view fields of a CardHistoryItem to views in an inflated layout, and releases
 * them again. bind looks up each view by its resource id, casts it to the field's declared type
 * and stores it on the target. unbind nulls the same fields, so it should only follow a bind. The
 * fields are package-private on CardHistoryItem, which lets this class in the same package write
 * them directly.
 */
package com.ixleto.model.cards;

import android.view.View;

import butterknife.ButterKnife;

import com.ixleto.R;

public class CardHistoryItem$$ViewBinder<T extends com.ixleto.model.cards.CardHistoryItem> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    // Reused for each lookup, because each view is stored on the target as soon as it is found.
    View view;
    // A required lookup fails with the given field description if the id is not in the source, so
    // the layout must contain every one of these ids.
    view = finder.findRequiredView(source, R.id.sent_to_customer_view, "field 'sentToCustomerView'");
    target.sentToCustomerView = finder.castView(view, R.id.sent_to_customer_view, "field 'sentToCustomerView'");
    view = finder.findRequiredView(source, R.id.sent_to_customer_date, "field 'sentToCustomerDate'");
    target.sentToCustomerDate = finder.castView(view, R.id.sent_to_customer_date, "field 'sentToCustomerDate'");
    view = finder.findRequiredView(source, R.id.sent_to_customer_time, "field 'sentToCustomerTime'");
    target.sentToCustomerTime = finder.castView(view, R.id.sent_to_customer_time, "field 'sentToCustomerTime'");
    view = finder.findRequiredView(source, R.id.change_photo_button, "field 'changePhotoButton'");
    target.changePhotoButton = finder.castView(view, R.id.change_photo_button, "field 'changePhotoButton'");
    view = finder.findRequiredView(source, R.id.signed_by_client_view, "field 'signedByClientView'");
    target.signedByClientView = finder.castView(view, R.id.signed_by_client_view, "field 'signedByClientView'");
    view = finder.findRequiredView(source, R.id.signed_by_client_date, "field 'signedByClientDate'");
    target.signedByClientDate = finder.castView(view, R.id.signed_by_client_date, "field 'signedByClientDate'");
    view = finder.findRequiredView(source, R.id.signed_by_client_time, "field 'signedByClientTime'");
    target.signedByClientTime = finder.castView(view, R.id.signed_by_client_time, "field 'signedByClientTime'");
    view = finder.findRequiredView(source, R.id.change_photo_view, "field 'changePhotoLayout'");
    target.changePhotoLayout = finder.castView(view, R.id.change_photo_view, "field 'changePhotoLayout'");
    view = finder.findRequiredView(source, R.id.doc, "field 'documentImageView'");
    target.documentImageView = finder.castView(view, R.id.doc, "field 'documentImageView'");
  }

  @Override
  public void unbind(T target) {
    // Clearing each reference stops the target from keeping the old view hierarchy alive after it
    // is released.
    target.sentToCustomerView = null;
    target.sentToCustomerDate = null;
    target.sentToCustomerTime = null;
    target.changePhotoButton = null;
    target.signedByClientView = null;
    target.signedByClientDate = null;
    target.signedByClientTime = null;
    target.changePhotoLayout = null;
    target.documentImageView = null;
  }
}
