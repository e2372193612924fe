/*
 * Binds and releases the two card views of FaxAgentSendFaxFragment. findRequiredView throws when a
 * view is absent and puts the field description in its message; unbind nulls both fields so the
 * views are no longer held.
 */
package com.ixleto.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.ixleto.R;

public class FaxAgentSendFaxFragment$$ViewBinder<T extends FaxAgentSendFaxFragment>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.send_document, "field 'viewSendDocument'");
        target.viewSendDocument = view;
        view = finder.findRequiredView(source, R.id.card_agent_send_fax, "field 'viewCardAgentSendFax'");
        target.viewCardAgentSendFax = view;
    }

    @Override
    public void unbind(T target) {

        target.viewSendDocument = null;
        target.viewCardAgentSendFax = null;

    }
}
