package com.meldavo.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.meldavo.LocalizationManager;

/**
 * The app's "loading" dialog: an indeterminate progress dialog shown while a request runs.
 */
public class MegProcessDialog {

    private Context context;
    private ProgressDialog progressDialog;

    public MegProcessDialog(Context context) {
        this.context = context;
        progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(LocalizationManager.getString("loading"));
    }

    public void setLoadingDialogCancelable(boolean cancelable) {
        progressDialog.setCancelable(cancelable);
    }

    /**
     * Not shown while the activity is finishing, as its window is going away.
     */
    public void showLoadingDialog() {
        if (!progressDialog.isShowing() && !(context instanceof Activity && ((Activity) context).isFinishing())) {
            progressDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public boolean isLoadingDialogShowing() {
        return progressDialog.isShowing();
    }
}
