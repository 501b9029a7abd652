/*
 * Builds a non-cancelable dialog that shows a message and an indeterminate progress bar tinted
 * with the theme's accent color, from either a string resource or text.
 */
package com.gl.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gl.meitu.R;

public class LightProgressDialog {

  public static Dialog createDialog(Context context, int resid) {
    String msg = context.getResources().getString(resid);
    return createDialog(context, msg);
  }

  public static Dialog createDialog(Context context, CharSequence message) {
    View view = LayoutInflater.from(context).inflate(R.layout.progress_dialog, null);
    ProgressBar progressBar = view.findViewById(R.id.ProgressBar);
    TypedArray typedArray;
    // Lollipop and later read the platform colorAccent; older versions read the app's own
    // colorAccent attribute.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      typedArray = context.getTheme().obtainStyledAttributes(new int[] { android.R.attr.colorAccent });
    } else {
      typedArray = context.getTheme().obtainStyledAttributes(new int[] { R.attr.colorAccent });
    }
    // SRC_IN keeps the drawable's shape and replaces its color; if the theme lacks the attribute,
    // getColor returns 0, which is fully transparent.
    progressBar.getIndeterminateDrawable()
        .setColorFilter(typedArray.getColor(0, 0), PorterDuff.Mode.SRC_IN);
    typedArray.recycle();
    TextView messageView = view.findViewById(R.id.message);
    messageView.setText(message);
    return new AlertDialog.Builder(context).setView(view).setCancelable(false).create();
  }
}
