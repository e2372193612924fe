/*
 * Binds the three card views of FragmentAgentDetailPrice by id. findRequiredView throws when an id
 * is missing from the layout and names the field from the description string. unbind nulls the
 * same three fields so the fragment stops holding the views.
 */
package com.ixleto.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.ixleto.R;

public class FragmentAgentDetailPrice$$ViewBinder<T extends FragmentAgentDetailPrice>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.agent_detail_price, "field 'viewCardDetailsPrice'");
        target.viewCardDetailsPrice = view;
        view = finder.findRequiredView(source, R.id.agent_personal_information, "field 'viewCardAgentPersonInformation'");
        target.viewCardAgentPersonInformation = view;
        view = finder.findRequiredView(source, R.id.send_document, "field 'viewSendDocument'");
        target.viewSendDocument = view;
    }

    @Override
    public void unbind(T target) {
        target.viewCardDetailsPrice = null;
        target.viewCardAgentPersonInformation = null;
        target.viewSendDocument = null;

    }

}
