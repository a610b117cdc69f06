// Stand-in for Realm's app client (io.realm.mongodb.App): local API-key login, no server.
package io.realm.mongodb;

import android.os.Handler;
import android.os.Looper;

/**
 * loginAsync answers on the main looper: a User for a non-empty API key, a failed Result for an
 * empty or null one.
 */
public class App {
    private final AppConfiguration mConfiguration;
    private volatile User mCurrentUser;

    public App(AppConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("Non-null configuration required.");
        mConfiguration = configuration;
    }

    public void loginAsync(final Credentials credentials, final Callback<User> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String key = credentials == null ? null : credentials.apiKey();
                Result<User> result;
                if (key == null || key.isEmpty()) {
                    result = Result.failure(new IllegalArgumentException(
                            "Login to app '" + mConfiguration.appId() + "' failed: empty API key"));
                } else {
                    User user = new User(mConfiguration);
                    mCurrentUser = user;
                    result = Result.success(user);
                }
                callback.onResult(result);
            }
        });
    }

    /** The user of the last successful login, or null. */
    public User currentUser() {
        return mCurrentUser;
    }

    public interface Callback<T> {
        void onResult(Result<T> result);
    }

    public static class Result<T> {
        private final T mValue;
        private final Exception mError;

        private Result(T value, Exception error) {
            mValue = value;
            mError = error;
        }

        static <T> Result<T> success(T value) {
            return new Result<>(value, null);
        }

        static <T> Result<T> failure(Exception error) {
            return new Result<>(null, error);
        }

        public boolean isSuccess() {
            return mError == null;
        }

        /** The value of a successful result; null for a failed one. */
        public T get() {
            return mValue;
        }

        /** Why the operation failed; null for a successful result. */
        public Exception getError() {
            return mError;
        }
    }
}
