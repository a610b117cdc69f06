/*
 * Help dialog that shows a message with an emoji above a fixed layout and one button that
 * dismisses it. When first created it logs the Firebase Analytics event HELP_DISMISSED with the
 * current time in milliseconds.
 */
package com.ixnoza.onyxproxy.Views.Fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ixnoza.onyxproxy.Helpers.Utils;
import com.ixnoza.onyxproxy.Models.CustomEventLog;
import com.ixnoza.onyxproxy.R;

import java.util.Date;

public class UseHelpDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Logged as the dialog is first built, before any button is pressed; not again when it is
        // built anew after a configuration change.
        if (savedInstanceState == null) logEvent();

        return new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.when_need_help_dialog_message, Utils.getEmoji(0x1F447)))
                .setView(R.layout.fragment_use_help_dialog)
                .setPositiveButton(R.string.got_it, (dialogInterface, i) -> dismiss())
                .create();
    }


    private void logEvent() {
        try {
            Bundle params = new Bundle();
            // Epoch milliseconds from Date.getTime.
            params.putLong(CustomEventLog.Params.EVENT_DATETIME, new Date().getTime());
            FirebaseAnalytics.getInstance(getActivity()).logEvent(CustomEventLog.Events.HELP_DISMISSED, params);
        } catch (Exception e) {
            // Any failure while logging is sent to Crashlytics instead of propagating, so the
            // dialog is still built.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
