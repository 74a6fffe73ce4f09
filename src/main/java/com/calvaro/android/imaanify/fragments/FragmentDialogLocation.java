/*
 * Builds one of two alert dialogs from its arguments. When the boolean under the key from
 * R.string.fragmentdialog_info_msg is true, it shows the GPS info message with a single OK that
 * only closes it. Otherwise, including when there are no arguments, it asks about manual entry: OK
 * opens ActivityGeoLocationList and Cancel just closes.
 */
package com.calvaro.android.imaanify.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.calvaro.android.imaanify.ActivityGeoLocationList;
import com.calvaro.android.imaanify.R;

public class FragmentDialogLocation extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title;
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // getBoolean returns false for a missing key, so a bundle without that key also gives the
        // manual-entry dialog.
        if (args != null ? args.getBoolean(getString(R.string.fragmentdialog_info_msg)) : false) {
            title = getString(R.string.fragmentdialog_gps_info_title);
            String message = getString(R.string.fragmentdialog_gps_info_msg);

            builder.setTitle(title).setMessage(message).setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        } else {
            title = getString(R.string.fragmentdialog_manual_info_title);
            // The message is the title string with a question mark appended.
            String message = getString(R.string.fragmentdialog_manual_info_title) + "?";

            builder.setTitle(title).setMessage(message).setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The application context only names the target class; the fragment's
                            // own startActivity launches it.
                            Intent intent = new Intent(getActivity().getApplicationContext(), ActivityGeoLocationList.class);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        }
        return builder.create();
    }
}
