// Stand-in for Realm's asynchronous result task (io.realm.mongodb.RealmResultTask).
package io.realm.mongodb;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * getAsync runs the work when called and posts its Result to the main looper; a thrown exception
 * becomes a failed Result.
 */
public class RealmResultTask<T> {
    private final Callable<T> mWork;

    /** Stand-in wiring: the work whose value the task delivers. */
    public RealmResultTask(Callable<T> work) {
        mWork = work;
    }

    public void getAsync(final App.Callback<T> callback) {
        App.Result<T> outcome;
        try {
            outcome = App.Result.success(mWork.call());
        } catch (Exception e) {
            outcome = App.Result.failure(e);
        }
        final App.Result<T> result = outcome;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
