/*
 * Wires SignatureSendFragment's two card container views from the inflated layout into its
 * package-visible fields, and sets both fields back to null on unbind.
 */
package com.ixleto.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.ixleto.R;

public class SignatureSendFragment$$ViewBinder<T extends com.ixleto.fragment.SignatureSendFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the layout has no view with this id.
    view = finder.findRequiredView(source, R.id.send_document, "field 'viewSendDocument'");
    target.viewSendDocument = view;
    view = finder.findRequiredView(source, R.id.card_agent_send_signature, "field 'viewCardAgentSendSignature'");
    target.viewCardAgentSendSignature = view;
  }

  @Override
  public void unbind(T target) {
    target.viewSendDocument = null;
    target.viewCardAgentSendSignature = null;
  }
}
