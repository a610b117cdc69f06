// Stand-in for Realm's app configuration (io.realm.mongodb.AppConfiguration).
package io.realm.mongodb;

/**
 * In the stand-in, baseUrl is not a server address but the path (or file: URL) of a local
 * extended-JSON file holding the one collection's documents as a JSON array.
 */
public class AppConfiguration {
    private final String mAppId;
    private final String mBaseUrl;

    private AppConfiguration(Builder builder) {
        mAppId = builder.mAppId;
        mBaseUrl = builder.mBaseUrl;
    }

    String appId() {
        return mAppId;
    }

    String baseUrl() {
        return mBaseUrl;
    }

    public static class Builder {
        private final String mAppId;
        private String mBaseUrl;

        public Builder(String appId) {
            if (appId == null || appId.isEmpty()) {
                throw new IllegalArgumentException("Non-empty 'appId' required.");
            }
            mAppId = appId;
        }

        public Builder baseUrl(String url) {
            mBaseUrl = url;
            return this;
        }

        public AppConfiguration build() {
            return new AppConfiguration(this);
        }
    }
}
