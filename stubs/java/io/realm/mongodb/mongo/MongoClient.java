// Stand-in for Realm's remote MongoDB client (io.realm.mongodb.mongo.MongoClient).
package io.realm.mongodb.mongo;

public class MongoClient {
    private final String mServiceName;
    private final String mDocumentsSource;

    /**
     * Stand-in wiring: documentsSource is the app configuration's baseUrl, the local file that
     * holds the documents.
     */
    public MongoClient(String serviceName, String documentsSource) {
        mServiceName = serviceName;
        mDocumentsSource = documentsSource;
    }

    public MongoDatabase getDatabase(String name) {
        return new MongoDatabase(mServiceName + "/" + name, mDocumentsSource);
    }
}
