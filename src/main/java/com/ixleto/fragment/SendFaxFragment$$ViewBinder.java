/*
 * Connects SendFaxFragment's view fields to views found by id in a layout source, and disconnects
 * them again. bind looks up the seven card views and the five scroll containers through the
 * ButterKnife Finder, which fails when a required id is absent. The scroll containers are also
 * cast to their ScrollView field type. unbind sets every one of the same twelve fields back to
 * null.
 */
package com.ixleto.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.ixleto.R;

public class SendFaxFragment$$ViewBinder<T extends SendFaxFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.card_select_company, "field 'viewSelectCompany'");
        target.viewSelectCompany = view;
        view = finder.findRequiredView(source, R.id.card_insurance_details, "field 'viewInsuranceDetails'");
        target.viewInsuranceDetails = view;
        view = finder.findRequiredView(source, R.id.card_personal_details, "field 'viewPersonalDetails'");
        target.viewPersonalDetails = view;
        view = finder.findRequiredView(source, R.id.card_contact_details, "field 'viewContactDetails'");
        target.viewContactDetails = view;
        view = finder.findRequiredView(source, R.id.card_add_information, "field 'viewAddInformation'");
        target.viewAddInformation = view;
        view = finder.findRequiredView(source, R.id.card_verify_sms, "field 'viewVerifySms'");
        target.viewVerifySms = view;
        view = finder.findRequiredView(source, R.id.send_document, "field 'viewSendDocument'");
        target.viewSendDocument = view;
        view = finder.findRequiredView(source, R.id.scroll_insurance_details, "field 'scrollViewInsuranceDetails'");
        target.scrollViewInsuranceDetails = finder.castView(view, R.id.scroll_insurance_details, "field 'scrollViewInsuranceDetails'");
        view = finder.findRequiredView(source, R.id.scroll_personal_details, "field 'scrollViewPersonalDetails'");
        target.scrollViewPersonalDetails = finder.castView(view, R.id.scroll_personal_details, "field 'scrollViewPersonalDetails'");
        view = finder.findRequiredView(source, R.id.scroll_contact_details, "field 'scrollViewContactDetails'");
        target.scrollViewContactDetails = finder.castView(view, R.id.scroll_contact_details, "field 'scrollViewContactDetails'");
        view = finder.findRequiredView(source, R.id.scroll_add_information, "field 'scrollViewAddInformation'");
        target.scrollViewAddInformation = finder.castView(view, R.id.scroll_add_information, "field 'scrollViewAddInformation'");
        view = finder.findRequiredView(source, R.id.scroll_verify_sms, "field 'scrollViewVerifySms'");
        target.scrollViewVerifySms = finder.castView(view, R.id.scroll_verify_sms, "field 'scrollViewVerifySms'");
    }

    @Override
    public void unbind(T target) {
        target.viewSelectCompany = null;
        target.viewInsuranceDetails = null;
        target.viewPersonalDetails = null;
        target.viewContactDetails = null;
        target.viewAddInformation = null;
        target.viewVerifySms = null;
        target.viewSendDocument = null;
        target.scrollViewInsuranceDetails = null;
        target.scrollViewPersonalDetails = null;
        target.scrollViewContactDetails = null;
        target.scrollViewAddInformation = null;
        target.scrollViewVerifySms = null;
    }
}
