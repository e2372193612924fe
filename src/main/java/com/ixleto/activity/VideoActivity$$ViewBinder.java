/*
 * Butter Knife binder for VideoActivity. bind assigns the required view_player view to videoPlayer
 * and fails if that view is absent; unbind clears the field.
 */
package com.ixleto.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.ixleto.R;

public class VideoActivity$$ViewBinder<T extends com.ixleto.activity.VideoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_player, "field 'videoPlayer'");
    target.videoPlayer = finder.castView(view, R.id.view_player, "field 'videoPlayer'");
  }

  @Override public void unbind(T target) {
    target.videoPlayer = null;
  }
}
