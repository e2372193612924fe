/*
 * Fills the view fields of FragmentUpdateProfile from a layout and clears them again, for Butter
 * Knife. bind runs fifteen find-then-cast steps, each looking up one id in the given source and
 * storing the typed view in the matching field. unbind sets those same fields back to null. The
 * fragment calls ButterKnife.bind with itself and its activity, which reaches this class, so bind
 * must run before any of the fields are read.
 */
package com.ixleto.fragment;

import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.ixleto.R;
import com.ixleto.custom.FloatLabel;

// Generated code from Butter Knife. Do not modify!
public class FragmentUpdateProfile$$ViewBinder<T extends FragmentUpdateProfile> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView fails with an error naming the quoted field when its id is absent from
   * the source, so a layout missing any of these ids stops binding at that step. castView returns
   * the view typed as the target field expects, with the type inferred from the assignment.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.first_name, "field 'firstName'");
    target.firstName = finder.castView(view, R.id.first_name, "field 'firstName'");
    view = finder.findRequiredView(source, R.id.last_name, "field 'lastName'");
    target.lastName = finder.castView(view, R.id.last_name, "field 'lastName'");
    // The idCard field is filled from the passport id, matching the @Bind on the fragment's own
    // field.
    view = finder.findRequiredView(source, R.id.passport, "field 'idCard'");
    target.idCard = finder.castView(view, R.id.passport, "field 'idCard'");
    view = finder.findRequiredView(source, R.id.phone_number, "field 'phoneNumber'");
    target.phoneNumber = finder.castView(view, R.id.phone_number, "field 'phoneNumber'");
    view = finder.findRequiredView(source, R.id.agency_name, "field 'agencyName'");
    target.agencyName = finder.castView(view, R.id.agency_name, "field 'agencyName'");
    view = finder.findRequiredView(source, R.id.street, "field 'street'");
    target.street = finder.castView(view, R.id.street, "field 'street'");
    view = finder.findRequiredView(source, R.id.house_number, "field 'houseNumber'");
    target.houseNumber = finder.castView(view, R.id.house_number, "field 'houseNumber'");
    view = finder.findRequiredView(source, R.id.zip_code, "field 'zipCode'");
    target.zipCode = finder.castView(view, R.id.zip_code, "field 'zipCode'");
    view = finder.findRequiredView(source, R.id.mailbox, "field 'mailbox'");
    target.mailbox = finder.castView(view, R.id.mailbox, "field 'mailbox'");
    view = finder.findRequiredView(source, R.id.city, "field 'city'");
    target.city = finder.castView(view, R.id.city, "field 'city'");
    view = finder.findRequiredView(source, R.id.change_photo_view, "field 'changePhotoView'");
    target.changePhotoView = finder.castView(view, R.id.change_photo_view, "field 'changePhotoView'");
    view = finder.findRequiredView(source, R.id.photo_image_view, "field 'photoImageView'");
    target.photoImageView = finder.castView(view, R.id.photo_image_view, "field 'photoImageView'");
    view = finder.findRequiredView(source, R.id.add_logo_button, "field 'addLogoButton'");
    target.addLogoButton = finder.castView(view, R.id.add_logo_button, "field 'addLogoButton'");
    view = finder.findRequiredView(source, R.id.update_button, "field 'updateButton'");
    target.updateButton = finder.castView(view, R.id.update_button, "field 'updateButton'");
    view = finder.findRequiredView(source, R.id.cancelation, "field 'cancelation'");
    target.cancelation = finder.castView(view, R.id.cancelation, "field 'cancelation'");
  }

  /**
   * Nulls exactly the fifteen fields that bind sets, so the target holds no references to the
   * views once unbound.
   */
  @Override public void unbind(T target) {
    target.firstName = null;
    target.lastName = null;
    target.idCard = null;
    target.phoneNumber = null;
    target.agencyName = null;
    target.street = null;
    target.houseNumber = null;
    target.zipCode = null;
    target.mailbox = null;
    target.city = null;
    target.changePhotoView = null;
    target.photoImageView = null;
    target.addLogoButton = null;
    target.updateButton = null;
    target.cancelation = null;
  }
}
