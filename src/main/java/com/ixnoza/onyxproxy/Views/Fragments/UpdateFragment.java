/*
 * Update prompt with two buttons: the positive one opens the app's Play Store page through Utils,
 * and the negative one only dismisses the dialog.
 */
package com.ixnoza.onyxproxy.Views.Fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.ixnoza.onyxproxy.Helpers.Utils;
import com.ixnoza.onyxproxy.R;

public class UpdateFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.update_dialog_title)
                .setMessage(R.string.update_dialog_text)
                .setPositiveButton(R.string.update_now_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // No explicit dismiss here; a standard AlertDialog button closes the
                        // dialog after its listener returns.
                        Utils.gotoApplicationPageOnPlayStore(getActivity());
                    }
                })

                .setNegativeButton(R.string.update_later_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .create();

        return alertDialog;
    }
}
