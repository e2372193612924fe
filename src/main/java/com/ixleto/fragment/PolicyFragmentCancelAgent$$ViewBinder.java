/*
 * Connects the fields of PolicyFragmentCancelAgent to views in its inflated layout, and
 * disconnects them again. The fragment's onViewCreated calls ButterKnife.bind(this, view), which
 * reaches bind here. bind finds ten required views by resource id in the source and stores six of
 * them as plain View fields. The other four are cast to the ScrollView type of their fields.
 * unbind sets all ten fields back to null, so the fragment stops holding references to views that
 * no longer exist.
 */
package com.ixleto.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.ixleto.R;

public class PolicyFragmentCancelAgent$$ViewBinder<T extends PolicyFragmentCancelAgent> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error if the id is not in the layout. The third argument is
    // the field description that the error message uses.
    view = finder.findRequiredView(source, R.id.card_select_company, "field 'viewSelectCompany'");
    target.viewSelectCompany = view;
    view = finder.findRequiredView(source, R.id.card_insurance_details_cancel_agent, "field 'viewInsuranceDetails'");
    target.viewInsuranceDetails = view;
    view = finder.findRequiredView(source, R.id.card_personal_details_agent_cancel, "field 'viewPersonalDetails'");
    target.viewPersonalDetails = view;
    view = finder.findRequiredView(source, R.id.card_contact_details, "field 'viewContactDetails'");
    target.viewContactDetails = view;
    view = finder.findRequiredView(source, R.id.card_agent_send_doc_cancel, "field 'viewVerifySms'");
    target.viewVerifySms = view;
    view = finder.findRequiredView(source, R.id.send_document, "field 'viewSendDocument'");
    target.viewSendDocument = view;
    view = finder.findRequiredView(source, R.id.scroll_insurance_details_cancel, "field 'scrollViewInsuranceDetails'");
    // castView converts the found view to the field's declared type, here ScrollView. If the view
    // has some other class, it fails and names the field in its error.
    target.scrollViewInsuranceDetails = finder.castView(view, R.id.scroll_insurance_details_cancel, "field 'scrollViewInsuranceDetails'");
    view = finder.findRequiredView(source, R.id.scroll_personal_details, "field 'scrollViewPersonalDetails'");
    target.scrollViewPersonalDetails = finder.castView(view, R.id.scroll_personal_details, "field 'scrollViewPersonalDetails'");
    view = finder.findRequiredView(source, R.id.scroll_contact_details, "field 'scrollViewContactDetails'");
    target.scrollViewContactDetails = finder.castView(view, R.id.scroll_contact_details, "field 'scrollViewContactDetails'");
    view = finder.findRequiredView(source, R.id.scroll_verify_sms, "field 'scrollViewVerifySms'");
    target.scrollViewVerifySms = finder.castView(view, R.id.scroll_verify_sms, "field 'scrollViewVerifySms'");
  }

  /**
   * Sets every field that bind assigned back to null, including all four ScrollViews, so the views
   * can be released.
   */
  @Override public void unbind(T target) {
    target.viewSelectCompany = null;
    target.viewInsuranceDetails = null;
    target.viewPersonalDetails = null;
    target.viewContactDetails = null;
    target.viewVerifySms = null;
    target.viewSendDocument = null;
    target.scrollViewInsuranceDetails = null;
    target.scrollViewPersonalDetails = null;
    target.scrollViewContactDetails = null;
    target.scrollViewVerifySms = null;
  }
}
