/*
 * Builds the About dialog: an alert titled with the app name, whose message formats the build's
 * version name into a string resource, and whose OK button only closes it. newInstance takes no
 * arguments, so the fragment has no state to restore.
 */
package com.syrorix.chaosbag.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.syrorix.chaosbag.BuildConfig;
import com.syrorix.chaosbag.R;

/**
 * Dialog showing the app's name and version.
 */
public class AboutFragment extends DialogFragment {

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(getString(R.string.about_version, BuildConfig.VERSION_NAME))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
