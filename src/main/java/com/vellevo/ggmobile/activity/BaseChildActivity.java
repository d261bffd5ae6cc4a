package com.vellevo.ggmobile.activity;

import android.app.Dialog;
import android.content.res.Configuration;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

/**
 * Base of the screens opened on top of another one. Up goes back, and a progress dialog can be
 * kept here until the work it stands for ends.
 */
public abstract class BaseChildActivity extends BaseActivity {

    /**
     * Dialog shown while a request runs, or null.
     */
    private Dialog dialog;

    /**
     * Up (the home arrow of the action bar) acts like Back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing would leak the window.
        dismissDialog();
        super.onDestroy();
    }

    /**
     * Puts an error on a field and moves the focus to it.
     *
     * @param field Field in error.
     * @param resId Message to show on the field.
     */
    protected void showEditError(EditText field, int resId) {
        field.setError(getString(resId));
        field.requestFocus();
    }

    /**
     * True on extra large screens, the size class whose layouts (layout-xlarge) the tablet variants
     * use.
     */
    protected boolean isTablet() {
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * @param id View id in the content of this screen.
     * @return The view, or null.
     */
    protected View getView(int id) {
        return findViewById(id);
    }

    /**
     * Keeps the dialog, so dismissDialog can close it later.
     */
    protected void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Closes the dialog given to setDialog, if it is showing.
     */
    protected void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
