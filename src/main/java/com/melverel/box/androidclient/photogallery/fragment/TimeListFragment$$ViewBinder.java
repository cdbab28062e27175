/*
 * Looks up the three views the fragment uses by id in the given source and assigns them to its
 * fields, failing if any is absent. Unbind sets the same three fields back to null.
 */
package com.melverel.box.androidclient.photogallery.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.melverel.box.androidclient.R;

public class TimeListFragment$$ViewBinder<T extends TimeListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_container, "field 'll_container'");
    target.ll_container = view;
    view = finder.findRequiredView(source, R.id.list, "field 'list'");
    // Only the list is cast to its field's type; the other two fields are plain View and take the
    // found view as it is.
    target.list = finder.castView(view, R.id.list, "field 'list'");
    view = finder.findRequiredView(source, R.id.photo_ppt, "field 'photo_ppt'");
    target.photo_ppt = view;
  }

  @Override public void unbind(T target) {
    target.ll_container = null;
    target.list = null;
    target.photo_ppt = null;
  }
}
