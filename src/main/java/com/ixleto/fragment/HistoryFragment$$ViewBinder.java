/*
 * Connects HistoryFragment's two card views to the inflated layout: bind looks each one up by id
 * and fails with the named field if it is absent, and unbind clears both fields.
 */
package com.ixleto.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.ixleto.R;

public class HistoryFragment$$ViewBinder<T extends HistoryFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.card_history, "field 'mHistoryView'");
    target.mHistoryView = view;
    view = finder.findRequiredView(source, R.id.card_history_item, "field 'mHistoryItemView'");
    target.mHistoryItemView = view;
  }

  @Override public void unbind(T target) {
    target.mHistoryView = null;
    target.mHistoryItemView = null;
  }
}
