/*
 * Shows the share dialog: one lazily created helper builds a new ShareDialogFragment on every call
 * and shows it through the activity's support fragment manager.
 */
package com.lordavia.watermark.support;

import android.support.v4.app.FragmentActivity;

import com.lordavia.watermark.component.fragment.ShareDialogFragment;

public class ShareDialogHelper  {

    private static ShareDialogHelper instance;

    public static final ShareDialogHelper getInstance() {
        if (instance == null) {
            instance = new ShareDialogHelper();
        }
        return instance;
    }


    public void showShareDialog(FragmentActivity activity){
        ShareDialogFragment dialogFragment = ShareDialogFragment.newInstance();
        // The tag lets the fragment manager look this dialog up again by name.
        dialogFragment.show(activity.getSupportFragmentManager(), "ShareDialogFragment");
    }
}
