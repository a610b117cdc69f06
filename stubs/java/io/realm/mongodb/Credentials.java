// Stand-in for Realm's login credentials (io.realm.mongodb.Credentials): API keys only.
package io.realm.mongodb;

public class Credentials {
    private final String mApiKey;

    private Credentials(String apiKey) {
        mApiKey = apiKey;
    }

    public static Credentials apiKey(String key) {
        return new Credentials(key);
    }

    String apiKey() {
        return mApiKey;
    }
}
