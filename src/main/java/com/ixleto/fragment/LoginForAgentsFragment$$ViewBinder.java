/*
 * Connects LoginForAgentsFragment's login card, recovery card and recovery ScrollView to the
 * inflated layout. bind fetches each view by id, failing with the named field if it is missing,
 * and casts the scroll container to its declared type. unbind nulls all three fields so the
 * fragment no longer holds the views.
 */
package com.ixleto.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.ixleto.R;

public class LoginForAgentsFragment$$ViewBinder<T extends LoginForAgentsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.card_login, "field 'loginCardView'");
    target.loginCardView = view;
    view = finder.findRequiredView(source, R.id.card_password_recovery, "field 'passwordRecoveryCardView'");
    target.passwordRecoveryCardView = view;
    view = finder.findRequiredView(source, R.id.scroll_password_recovery, "field 'scrollPasswordRecoveryCard'");
    target.scrollPasswordRecoveryCard = finder.castView(view, R.id.scroll_password_recovery, "field 'scrollPasswordRecoveryCard'");
  }

  @Override public void unbind(T target) {
    target.loginCardView = null;
    target.passwordRecoveryCardView = null;
    target.scrollPasswordRecoveryCard = null;
  }
}
