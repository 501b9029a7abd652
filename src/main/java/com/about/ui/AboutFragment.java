/*
 * Builds the about tab's page in code, with no layout: one centred text view showing the app name
 * string and the build's version name, joined by a space.
 */
package com.about.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gl.meitu.BuildConfig;
import com.gl.meitu.R;

/**
 * The "关于我们" tab: the app's name and version.
 */
public class AboutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new view is made on each call and nothing is kept in fields, so the page rebuilds
        // fully whenever it is recreated.
        TextView view = new TextView(getActivity());
        view.setGravity(Gravity.CENTER);
        view.setTextSize(18);
        view.setText(getString(R.string.app_name) + " " + BuildConfig.VERSION_NAME);
        return view;
    }
}
