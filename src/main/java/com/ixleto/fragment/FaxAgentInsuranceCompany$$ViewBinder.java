/*
 * Binds the fragment's annotated view fields to views found under a source by resource id, and
 * sets them back to null on unbind. ButterKnife calls bind once for each view it binds. Every
 * lookup is required, so a layout that lacks any of these ids makes the finder fail rather than
 * leave a field null. Fields typed as a widget class go through castView, while fields typed as
 * plain View take the found view directly.
 */
package com.ixleto.fragment;

import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.ixleto.R;

public class FaxAgentInsuranceCompany$$ViewBinder<T extends FaxAgentInsuranceCompany> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup passes a field description, which the finder uses in its error when the id is
   * absent. The lookups are independent of each other, so their order does not matter.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.send_insurance_company, "field 'sendFaxBody'");
    target.sendFaxBody = finder.castView(view, R.id.send_insurance_company, "field 'sendFaxBody'");
    view = finder.findRequiredView(source, R.id.line_select_fax_number, "field 'selectFaxNumberView'");
    target.selectFaxNumberView = view;
    view = finder.findRequiredView(source, R.id.choose_email_line, "field 'chooseEmailView'");
    target.chooseEmailView = view;
    view = finder.findRequiredView(source, R.id.submit_fax_sending, "field 'submitFaxSending'");
    target.submitFaxSending = finder.castView(view, R.id.submit_fax_sending, "field 'submitFaxSending'");
    view = finder.findRequiredView(source, R.id.photo_form, "field 'photoForm'");
    target.photoForm = finder.castView(view, R.id.photo_form, "field 'photoForm'");
    view = finder.findRequiredView(source, R.id.change_photo_view, "field 'changePhotoView'");
    target.changePhotoView = finder.castView(view, R.id.change_photo_view, "field 'changePhotoView'");
    view = finder.findRequiredView(source, R.id.photo_image_view, "field 'photoView'");
    target.photoView = finder.castView(view, R.id.photo_image_view, "field 'photoView'");
    view = finder.findRequiredView(source, R.id.change_photo_button, "field 'photoButton'");
    target.photoButton = finder.castView(view, R.id.change_photo_button, "field 'photoButton'");
    view = finder.findRequiredView(source, R.id.line_insurance, "field 'lineInsuranceView'");
    target.lineInsuranceView = view;
    view = finder.findRequiredView(source, R.id.send_document, "field 'viewSendDocument'");
    target.viewSendDocument = view;
  }

  /**
   * Clears each field set in bind, so the target holds no reference to the old view hierarchy. The
   * fields cleared here must match the fields bound above one for one.
   */
  @Override public void unbind(T target) {
    target.sendFaxBody = null;
    target.selectFaxNumberView = null;
    target.chooseEmailView = null;
    target.submitFaxSending = null;
    target.photoForm = null;
    target.changePhotoView = null;
    target.photoView = null;
    target.photoButton = null;
    target.lineInsuranceView = null;
    target.viewSendDocument = null;
  }
}
