// Stand-in for Realm's remote MongoDB database (io.realm.mongodb.mongo.MongoDatabase).
package io.realm.mongodb.mongo;

import org.bson.Document;

public class MongoDatabase {
    private final String mName;
    private final String mDocumentsSource;

    MongoDatabase(String name, String documentsSource) {
        mName = name;
        mDocumentsSource = documentsSource;
    }

    /** The documents file is a single collection, so every name reads the same documents. */
    public MongoCollection<Document> getCollection(String name) {
        return new MongoCollection<>(mName + "." + name, mDocumentsSource, Document.class);
    }
}
