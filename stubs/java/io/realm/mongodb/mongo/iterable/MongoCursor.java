// Stand-in for Realm's remote MongoDB cursor (io.realm.mongodb.mongo.iterable.MongoCursor).
package io.realm.mongodb.mongo.iterable;

import java.util.Iterator;

public class MongoCursor<ResultT> implements Iterator<ResultT> {
    private final Iterator<ResultT> mResults;

    MongoCursor(Iterator<ResultT> results) {
        mResults = results;
    }

    @Override
    public boolean hasNext() {
        return mResults.hasNext();
    }

    @Override
    public ResultT next() {
        return mResults.next();
    }

    /** Nothing is held open over the local documents file. */
    public void close() {
    }
}
