/*
 * Looks up the view with id tab_view in source and stores it, cast, in the activity's tabView
 * field; unbind clears that field so the view is no longer held.
 */
package com.gl.home.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.gl.meitu.R;
import com.obdelin.ui.TabPagerView;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tab_view, "field 'tabView'");
    target.tabView = finder.castView(view, R.id.tab_view, "field 'tabView'");
  }

  @Override public void unbind(T target) {
    target.tabView = null;
  }
}
