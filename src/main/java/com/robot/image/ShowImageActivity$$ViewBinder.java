/*
 * Binds and clears ShowImageActivity's tvCount field: bind finds the required view R.id.tv_count
 * in the source and casts it into the field, and unbind sets it back to null.
 */
package com.robot.image;

import android.widget.TextView;

import butterknife.ButterKnife;

import com.gl.meitu.R;

public class ShowImageActivity$$ViewBinder<T extends ShowImageActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.tvCount = finder.castView(finder.findRequiredView(source, R.id.tv_count, "field 'tvCount'"), R.id.tv_count, "field 'tvCount'");
    }

    @Override
    public void unbind(T target) {
        target.tvCount = null;
    }
}
