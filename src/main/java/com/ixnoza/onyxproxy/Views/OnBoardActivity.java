/*
 * Supplies FragmentActivity's createFragment hook with a fresh OnBoardFragment from its
 * newInstance factory, each time it is asked.
 */
package com.ixnoza.onyxproxy.Views;

import androidx.fragment.app.Fragment;

import com.ixnoza.onyxproxy.Views.Fragments.OnBoardFragment;

public class OnBoardActivity extends FragmentActivity
{
    @Override
    protected Fragment createFragment()
    {
        return OnBoardFragment.newInstance();
    }
}
