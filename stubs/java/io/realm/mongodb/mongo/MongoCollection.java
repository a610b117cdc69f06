// Stand-in for Realm's remote MongoDB collection (io.realm.mongodb.mongo.MongoCollection).
package io.realm.mongodb.mongo;

import io.realm.mongodb.mongo.iterable.FindIterable;

import org.bson.conversions.Bson;

public class MongoCollection<DocumentT> {
    private final String mNamespace;
    private final String mDocumentsSource;
    private final Class<DocumentT> mDocumentClass;

    MongoCollection(String namespace, String documentsSource, Class<DocumentT> documentClass) {
        mNamespace = namespace;
        mDocumentsSource = documentsSource;
        mDocumentClass = documentClass;
    }

    /** Documents whose fields equal every field of the filter; read when the task runs. */
    public FindIterable<DocumentT> find(Bson filter) {
        return new FindIterable<>(mNamespace, mDocumentsSource, filter, mDocumentClass);
    }
}
