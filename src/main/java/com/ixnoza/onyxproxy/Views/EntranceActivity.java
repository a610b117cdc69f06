/*
 * Entrance screen that hosts EntranceFragment and keeps the usage counters behind two prompts.
 * Each fresh launch adds one to the open count under plkkifd, stores the first-open date once and
 * may show an update dialog. Pressing back either finishes or shows a rate-us dialog, chosen by
 * the fd2 flag, the open count and two day-based waits. onFragmentRestart, called by
 * EntranceFragment, swaps in a new fragment.
 */
package com.ixnoza.onyxproxy.Views;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ixnoza.onyxproxy.Constants;
import com.ixnoza.onyxproxy.Helpers.Utils;
import com.ixnoza.onyxproxy.R;
import com.ixnoza.onyxproxy.Services.DefaultSharedPreference;
import com.ixnoza.onyxproxy.Views.Fragments.EntranceFragment;
import com.ixnoza.onyxproxy.Views.Fragments.RateUsFragment;
import com.ixnoza.onyxproxy.Views.Fragments.UpdateFragment;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class EntranceActivity extends FragmentActivity implements EntranceFragment.FragmentCallbacks
{
    DefaultSharedPreference mSharedPreference;
    private static final String UPDATE_DIALOG_TAG = "dialog_update_app";

    private static final String RATE_US_DIALOG_TAG = "dialog_rate_us";

    @Override
    protected Fragment createFragment()
    {
        return EntranceFragment.newInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // create fullscreen activity.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window features must be requested before content is set, and FragmentActivity sets the
        // content view inside super.onCreate, so these calls must come first.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        mSharedPreference = DefaultSharedPreference.getInstance(this);

        // Runs on every creation, rotations included, so FIRST_OPEN_DATE is set whenever this
        // activity exists; the stored date itself is written only once.
        setFirstOpenDate();

        // A creation after a rotation is no new open, and its update dialog is restored.
        if (savedInstanceState == null)
        {
            updateOpenAppTimes();

            checkForNewUpdate();
        }
    }

    private void checkForNewUpdate()
    {
        if (Utils.isNewUpdateAvailable(this))
        {
            FragmentManager fm = getSupportFragmentManager();
            UpdateFragment dialog = new UpdateFragment();
            dialog.show(fm, UPDATE_DIALOG_TAG);
        }
    }

    @Override
    public void onBackPressed()
    {
        if (shouldShowRateUsDialog())
        {
            FragmentManager fm = getSupportFragmentManager();
            RateUsFragment dialog = new RateUsFragment(true);
            dialog.show(fm, RATE_US_DIALOG_TAG);
        }
        else
        {
            finish();
        }
    }

    private void updateOpenAppTimes()
    {
        int openAppTimes = mSharedPreference.getInt(DefaultSharedPreference.Key.plkkifd);
        mSharedPreference.put(DefaultSharedPreference.Key.plkkifd, openAppTimes + 1);
    }

    private boolean shouldShowRateUsDialog()
    {
        //check if user has rated once
        boolean didUserRate = mSharedPreference.getBoolean(DefaultSharedPreference.Key.fd2);
        // Once fd2 is true, back never shows the dialog again and the activity just finishes.
        if (didUserRate) return false;

        //check for times open app has opened
        int openAppTimes = mSharedPreference.getInt(DefaultSharedPreference.Key.plkkifd, 0);
        // A count that is an exact multiple of the threshold shows the dialog; ldkd2 is stamped
        // with now, so the date check below starts its wait over.
        if (openAppTimes % Constants.AppConfig.CONF_OPEN_TIMES_THRESHOLD_TO_SHOW_RATE_DIALOG == 0)
        {
            mSharedPreference.put(DefaultSharedPreference.Key.ldkd2, new Date());
            return true;
        }

        long currentTime = new Date().getTime();

        // Both reads default to 0, so a missing first-open or last-shown time counts as long ago
        // and passes its check.
        long firstOpenTime = mSharedPreference.getLong(DefaultSharedPreference.Key.fdkj, 0);
        long lastRateUsTime = mSharedPreference.getLong(DefaultSharedPreference.Key.ldkd2, 0);

        long daysThreshold = TimeUnit.DAYS.toMillis(Constants.AppConfig.CONF_DAYS_THRESHOLD_TO_SHOW_RATE_DIALOG);

        boolean passFirstOpenDateThreshold = (currentTime - firstOpenTime) >= daysThreshold;
        boolean passLastRateUsDateThreshold = (currentTime - lastRateUsTime) >= daysThreshold;

        // Both waits must have passed. For example, a user who first opened 10 days ago and last
        // saw the dialog 2 days ago is not prompted if the threshold is more than 2 days.
        if (passFirstOpenDateThreshold && passLastRateUsDateThreshold)
        {
            mSharedPreference.put(DefaultSharedPreference.Key.ldkd2, new Date());
            return true;
        }

        return false;
    }

    private void setFirstOpenDate()
    {
        // The null default tells a never-stored date apart from a stored one; only then is now
        // saved, so later launches keep the first date.
        Date firstOpenDate = mSharedPreference.getDate(DefaultSharedPreference.Key.fdkj, null);

        if (firstOpenDate == null)
        {
            firstOpenDate = new Date();
            mSharedPreference.put(DefaultSharedPreference.Key.fdkj, firstOpenDate);
        }

        Constants.AppConfig.FIRST_OPEN_DATE = firstOpenDate;
    }

    @Override
    public void onFragmentRestart()
    {
        // A fresh EntranceFragment replaces the old one along with its state; commit schedules the
        // swap instead of running it at once.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, EntranceFragment.newInstance())
                .commit();
    }
}
