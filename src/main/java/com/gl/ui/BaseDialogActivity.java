/*
 * Keeps at most one progress dialog per activity: each showProgress dismisses the previous dialog
 * before building a new one, and dismissProgress clears the field so calling it again does
 * nothing.
 */
package com.gl.ui;

import android.app.Dialog;

/**
 * 带进度对话框的Activity
 */
public abstract class BaseDialogActivity extends BaseUiActivity {
    protected Dialog progressDialog;

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    protected void showProgress(String message) {
        dismissProgress();
        progressDialog = LightProgressDialog.createDialog(this, message);
        progressDialog.show();
    }

    protected void showProgress(int message) {
        dismissProgress();
        progressDialog = LightProgressDialog.createDialog(this, message);
        progressDialog.show();
    }

    /**
     * Only changes the dialog showing now; the next showProgress builds a new dialog that starts
     * non-cancelable again.
     */
    protected void setProgressCancelable(boolean cancelable) {

        if (progressDialog != null) {
            progressDialog.setCancelable(cancelable);
            progressDialog.setCanceledOnTouchOutside(cancelable);
        }
    }
}
