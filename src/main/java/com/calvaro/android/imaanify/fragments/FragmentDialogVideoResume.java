/*
 * Asks whether to resume a video or start over and reports the choice to the fragment that opened
 * it. The position in milliseconds comes from the arguments and is shown formatted by
 * UtilsManager.formatMillisHms. Each button calls the target fragment's onActivityResult with the
 * target request code: result 1 for resume, 0 for start over. The caller must therefore set a
 * target fragment before showing the dialog.
 */
package com.calvaro.android.imaanify.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.calvaro.android.imaanify.R;
import com.calvaro.android.imaanify.utils.UtilsManager;

public class FragmentDialogVideoResume extends DialogFragment {
    UtilsManager utilsManager;
    /**
     * Milliseconds into the video; when there are no arguments it stays 0 and resumeTime stays
     * "0".
     */
    int resumePosition = 0;
    String resumeTime = "0";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        utilsManager = new UtilsManager(getActivity());
        Bundle mArgs = getArguments();
        if (mArgs != null) {
            // A missing key also yields 0.
            resumePosition = mArgs.getInt("com.calvaro.android.imaanify.VIDEO_RESUME_POSITION", 0);
            resumeTime = UtilsManager.formatMillisHms(resumePosition);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.fragmentdialog_video_resume_title)
                .setMessage(getResources().getString(R.string.fragmentdialog_resume_from) + " " + resumeTime + "?")
                .setPositiveButton(R.string.resume,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // No Intent is sent; the result code alone carries the choice.
                                getTargetFragment().onActivityResult(getTargetRequestCode(), 1, null);
                            }
                        }
                )
                .setNegativeButton(R.string.start_over, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getTargetFragment().onActivityResult(getTargetRequestCode(), 0, null);
                    }
                });
        return builder.create();
    }
}
