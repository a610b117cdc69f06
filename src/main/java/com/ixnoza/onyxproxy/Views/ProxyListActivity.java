/*
 * Hosts ProxyListFragment and passes it two flags read from the launching intent; the newIntent
 * factories build those intents, so callers need not know the extra names.
 */
package com.ixnoza.onyxproxy.Views;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.ixnoza.onyxproxy.Views.Fragments.ProxyListFragment;

public class ProxyListActivity extends FragmentActivity
{
    public static final String EXTRA_HELP_PRESSED_NAME = "EXTRA_HELP_PRESSED";
    private static final String EXTRA_CANCELABLE_HELP_NAME = "EXTRA_CANCELABLE_HELP";

    @Override
    protected Fragment createFragment()
    {
        // Missing extras fall back to false for help-pressed and true for cancelable-help, so the
        // one-argument newIntent produces exactly that pair.
        return ProxyListFragment.newInstance(
                getIntent().getBooleanExtra(EXTRA_HELP_PRESSED_NAME, false),
                getIntent().getBooleanExtra(EXTRA_CANCELABLE_HELP_NAME, true));
    }

    public static Intent newIntent(Context context)
    {
        return new Intent(context, ProxyListActivity.class);
    }

    public static Intent newIntent(Context context, boolean helpPressed, boolean cancelableHelp)
    {
        Intent intent = new Intent(context, ProxyListActivity.class);
        intent.putExtra(EXTRA_HELP_PRESSED_NAME, helpPressed);
        intent.putExtra(EXTRA_CANCELABLE_HELP_NAME, cancelableHelp);
        return intent;
    }
}
