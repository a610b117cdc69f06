// Stand-in for Realm's logged-in user (io.realm.mongodb.User).
package io.realm.mongodb;

import io.realm.mongodb.mongo.MongoClient;

public class User {
    private final AppConfiguration mConfiguration;

    User(AppConfiguration configuration) {
        mConfiguration = configuration;
    }

    /** Every service reads the documents file named by the app configuration's baseUrl. */
    public MongoClient getMongoClient(String serviceName) {
        return new MongoClient(serviceName, mConfiguration.baseUrl());
    }
}
