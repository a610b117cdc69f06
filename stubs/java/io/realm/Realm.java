// Stand-in for the Realm database entry point (io.realm.Realm): only the one-time init.
package io.realm;

import android.content.Context;

public final class Realm {
    private static Context sApplicationContext;

    private Realm() {
    }

    /** Remembers the application context; the stand-in opens no local database. */
    public static synchronized void init(Context context) {
        if (context == null) throw new IllegalArgumentException("Non-null context required.");
        Context applicationContext = context.getApplicationContext();
        sApplicationContext = applicationContext != null ? applicationContext : context;
    }
}
