/*
 * Launch screen that routes the user onward. With no stored language it first shows
 * SetLanguageDialogFragment and waits for OK. Otherwise it applies the language, then either opens
 * a link from the launch intent's extras or starts EntranceActivity or OnBoardActivity, and
 * finishes itself after routing.
 */
package com.ixnoza.onyxproxy.Views;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.ixnoza.onyxproxy.Helpers.LocaleHelper;
import com.ixnoza.onyxproxy.Helpers.Utils;
import com.ixnoza.onyxproxy.Services.BackgroundServices.PushNotificationService;
import com.ixnoza.onyxproxy.Services.DefaultSharedPreference;
import com.ixnoza.onyxproxy.Views.Fragments.SetLanguageDialogFragment;

public class SplashScreenActivity extends AppCompatActivity
{
    DefaultSharedPreference mSharedPreference;
    private static final String SET_LANGUAGE_DIALOG_TAG = "SET_LANGUAGE_DIALOG";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mSharedPreference = DefaultSharedPreference.getInstance(this);

        //check if user language preferences exist
        if (!isLanguagePreferencesExists())
        {
            //request user preferred language
            AskUserForPreferredLanguage();
        }
        else SplashScreenDefaultBehaviour();
    }

    private boolean isLanguagePreferencesExists()
    {
        // A missing preference reads as NONE through the default, so a fresh install and a stored
        // NONE both bring up the language dialog.
        LocaleHelper.Language preferredLanguage = mSharedPreference.getEnum(DefaultSharedPreference.Key.USER_SETTING_LANG, LocaleHelper.Language.class, LocaleHelper.Language.NONE);
        return preferredLanguage != LocaleHelper.Language.NONE;

    }

    private void SplashScreenDefaultBehaviour()
    {
        // get application language
        setApplicationLanguage();

        //checkPushNotificationDataMessage & start intent
        boolean startedPushNotificationIntent = checkForPushNotificationDataMessage();
        // A started link replaces the usual next screen; otherwise lka8 chooses EntranceActivity
        // or onboarding, and an unset value means onboarding.
        if (!startedPushNotificationIntent)
        {
            // start activity based on has user seen intro before.
            boolean hasSeenOnBoard = mSharedPreference.getBoolean(DefaultSharedPreference.Key.lka8, false);
            if (hasSeenOnBoard)
            {
                startActivity(new Intent(this, EntranceActivity.class));
            }
            else
            {
                startActivity(new Intent(this, OnBoardActivity.class));
            }

        }

        // Finishing takes the splash off the back stack, so pressing back on the next screen does
        // not return here.
        finish();
    }

    private void setApplicationLanguage()
    {
        LocaleHelper.retrieveApplicationLanguage(this);
    }

    private void AskUserForPreferredLanguage()
    {
        FragmentManager fm = getSupportFragmentManager();
        // The OK callback reruns the default flow, so the language is applied and routing happens
        // only after the user has chosen.
        SetLanguageDialogFragment dialog = new SetLanguageDialogFragment(
                //on ok clicked
                (DialogInterface dialogInterface, int which) ->
                {
                    //exit setLanguageDialog
                    //restart SplashScreen
                    SplashScreenDefaultBehaviour();
                },
                false,
                true);

        dialog.show(fm, SET_LANGUAGE_DIALOG_TAG);
    }

    private boolean checkForPushNotificationDataMessage()
    {
        // extracts bundle from intent that opened this activity.
        Bundle pushNotificationData = this.getIntent().getExtras();

        // Any extras lead here, not only push data; a missing key gives null, which
        // subscribeToTopic and startPushNotificationIntent both treat as nothing to do.
        if (pushNotificationData != null)
        {
            // These are the same key names PushNotificationService reads from incoming message
            // data.
            String linkKey = PushNotificationService.REMOTE_MESSAGE_DATA_LINK_KEY;
            String topicKey = PushNotificationService.REMOTE_MESSAGE_DATA_TOPIC_KEY;

            // retrieve possible link and topic.
            String link = pushNotificationData.getString(linkKey);
            String topic = pushNotificationData.getString(topicKey);

            // subscribe to message topic.
            PushNotificationService.subscribeToTopic(topic);

            // start message action url implicit intent if possible.
            return startPushNotificationIntent(link);
        }

        return false;
    }

    private boolean startPushNotificationIntent(String link)
    {
        if (link != null)
        {
            // Opens the link through Utils.createUrlActionViewIntent; returning true makes the
            // caller skip its usual next screen.
            this.startActivity(Utils.createUrlActionViewIntent(link));
            return true;
        }

        return false;
    }
}
