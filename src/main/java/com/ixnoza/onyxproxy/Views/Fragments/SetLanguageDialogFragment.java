/*
 * Single-choice dialog for the app language among the entries sys, en and fa. On Select, or on
 * Back when that option is on, the chosen Language is stored under Key.USER_SETTING_LANG. A push
 * topic built from the resulting locale is then subscribed, and the optional external listener is
 * called with the position. The label array in onCreateDialog and availableLanguagesCode are
 * parallel, so position i in one is entry i in the other and both must change together.
 */
package com.ixnoza.onyxproxy.Views.Fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.DialogFragment;

import com.ixnoza.onyxproxy.Helpers.LocaleHelper;
import com.ixnoza.onyxproxy.R;
import com.ixnoza.onyxproxy.Services.BackgroundServices.PushNotificationService;
import com.ixnoza.onyxproxy.Services.DefaultSharedPreference;

import java.util.ArrayList;
import java.util.List;

public class SetLanguageDialogFragment extends DialogFragment {

    /**
     * Order must match the labels in onCreateDialog; index 0 is sys, which the Back handler picks.
     */
    static final List<LocaleHelper.Language> availableLanguagesCode = getAvailableLangCodes();
    private DialogInterface.OnClickListener mExternalListener;
    private boolean mCancelable;
    private boolean mExecuteOnBackBtnPressed;

    private static List<LocaleHelper.Language> getAvailableLangCodes() {
        List<LocaleHelper.Language> availableLanguages = new ArrayList<>();

        availableLanguages.add(LocaleHelper.Language.sys);
        availableLanguages.add(LocaleHelper.Language.en);
        availableLanguages.add(LocaleHelper.Language.fa);

        return availableLanguages;
    }

    /**
     * Used by the system to recreate the dialog; the recreated one has no listener.
     */
    public SetLanguageDialogFragment() {
        this(null);
    }

    /**
     * Defaults to closing on a touch outside, with Back not choosing anything.
     */
    public SetLanguageDialogFragment(DialogInterface.OnClickListener listener) {
        this(listener, true, false);
    }

    public SetLanguageDialogFragment(DialogInterface.OnClickListener mExternalListener,
                                     boolean mCancelable,
                                     boolean mExecuteOnBackBtnPressed) {
        this.mExternalListener = mExternalListener;
        this.mCancelable = mCancelable;
        this.mExecuteOnBackBtnPressed = mExecuteOnBackBtnPressed;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String[] languagesStr = {
                getString(R.string.sys_lang),
                "English",
                "فارسی"
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle("Language | زبان")

                .setSingleChoiceItems(languagesStr,
                        getCheckedItem(getActivity()), null)

                .setPositiveButton("Select | انتخاب", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Reads the checked row from the list view at click time, not from a
                        // stored field.
                        int selectedPosition = ((AlertDialog) dialog).getListView()
                                .getCheckedItemPosition();
                        setLanguageInPrefAndCallListener(dialog, selectedPosition);
                    }
                })

                .setOnKeyListener((dialog, keyCode, event) -> {
                    // Returns true for every key, so the dialog's own key handling, including
                    // close on Back, never runs. With mExecuteOnBackBtnPressed set, Back picks
                    // position 0, the system language, and closes the dialog.
                    if (mExecuteOnBackBtnPressed) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                            setLanguageInPrefAndCallListener(dialog, 0);
                            dismiss();
                        }
                    }
                    return true;
                });

        AlertDialog alertDialog = builder.create();

        // This flag governs only touches outside the dialog; Back is handled by the key listener
        // above.
        if (mCancelable) {
            alertDialog.setCanceledOnTouchOutside(true);
        } else {
            alertDialog.setCanceledOnTouchOutside(false);
        }

        return alertDialog;
    }

    private void setLanguageInPrefAndCallListener(DialogInterface dialog, final int position) {
        if (getActivity() != null) {
            // Skipped when the fragment is no longer attached, but the topic subscription and the
            // listener still run.
            DefaultSharedPreference.getInstance(getActivity())
                    .put(DefaultSharedPreference.Key.USER_SETTING_LANG, availableLanguagesCode.get(position));
        }

        // Runs after the preference write; any exception inside is swallowed, so a failure here
        // never keeps the listener from running.
        subscribeForTopicNotificationWithLangCode();

        if (mExternalListener != null) {
            mExternalListener.onClick(dialog, position);

        }
    }

    private int getCheckedItem(Context context) {
        // Falls back to sys when nothing is stored, which maps to index 0.
        LocaleHelper.Language lang = DefaultSharedPreference.getInstance(context).getEnum(
                DefaultSharedPreference.Key.USER_SETTING_LANG, LocaleHelper.Language.class, LocaleHelper.Language.sys
        );
        // indexOf returns -1 for a stored value that is not in the list, and then no item starts
        // checked.
        return availableLanguagesCode.indexOf(lang);
    }

    private void subscribeForTopicNotificationWithLangCode() {
        //subscribe for special topic
        try {
            LocaleHelper.Language lang = LocaleHelper.getLocale(getActivity());
            // NONE and sys are replaced by the result of parseSystemLanguage, with en passed as
            // its fallback argument.
            if (lang == LocaleHelper.Language.NONE || lang == LocaleHelper.Language.sys) {
                lang = LocaleHelper.parseSystemLanguage(LocaleHelper.Language.en);
            }

            // The topic name is "lang_" followed by the enum value's toString.
            String topicStr = "lang_" + lang.toString();
            PushNotificationService.subscribeToTopic(topicStr);
        } catch (Exception ig) {
            //ignore
        }
    }
}
