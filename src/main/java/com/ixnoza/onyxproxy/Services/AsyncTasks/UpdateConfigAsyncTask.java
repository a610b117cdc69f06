/*
 * Saves a ConfigModel off the main thread, first into ConfigSharedPreference and then into
 * app-wide constants through Utils. The task returns nothing for onPostExecute to use.
 */
package com.ixnoza.onyxproxy.Services.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;

import com.ixnoza.onyxproxy.Helpers.Utils;
import com.ixnoza.onyxproxy.Models.ConfigModel;
import com.ixnoza.onyxproxy.Services.ConfigSharedPreference;

public class UpdateConfigAsyncTask extends AsyncTask<ConfigModel, Void, Void>
{
    private Context mContext;

    public UpdateConfigAsyncTask(Context context)
    {
        // Keeping the application context means the running task holds no reference to the
        // activity that started it.
        mContext = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(ConfigModel... configModels)
    {
        // Only the first argument is used; calling execute() with no model throws
        // ArrayIndexOutOfBoundsException here.
        ConfigModel currentConfig = configModels[0];

        // set config preferences
        ConfigSharedPreference.getInstance(mContext).setPreferencesFromModel(currentConfig);

        // set app global config values
        Utils.setAppConfigConstants(currentConfig);

        return null;
    }
}
