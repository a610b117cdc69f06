/*
 * Base for screens that show one fragment: subclasses supply createFragment and may override
 * getLayoutResId, and onCreate sets that layout and then passes this activity to the native
 * processFragment.
 */
package com.ixnoza.onyxproxy.Views;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ixnoza.onyxproxy.R;

public abstract class FragmentActivity extends AppCompatActivity
{

    protected abstract Fragment createFragment();

    protected int getLayoutResId()
    {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Subclasses that change the window before content is set, as EntranceActivity does, must
        // do so before calling super.onCreate.
        setContentView(getLayoutResId());

        this.processFragment(this);
    }

    // load and attach fragment to this activity's fragment container.
    private native void processFragment(Activity activity);
}
