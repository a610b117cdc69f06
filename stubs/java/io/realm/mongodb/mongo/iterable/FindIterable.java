// Stand-in for Realm's remote MongoDB find result (io.realm.mongodb.mongo.iterable.FindIterable).
package io.realm.mongodb.mongo.iterable;

import io.realm.mongodb.RealmResultTask;

import org.bson.BsonArray;
import org.bson.BsonDocument;
import org.bson.BsonDocumentReader;
import org.bson.BsonValue;
import org.bson.Document;
import org.bson.codecs.BsonValueCodecProvider;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.DocumentCodec;
import org.bson.codecs.DocumentCodecProvider;
import org.bson.codecs.ValueCodecProvider;
import org.bson.codecs.configuration.CodecRegistries;
import org.bson.codecs.configuration.CodecRegistry;
import org.bson.conversions.Bson;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;

/**
 * Reads the documents file (a JSON array in MongoDB extended JSON) each time the task runs and
 * keeps the documents that have, for every filter key, a value equal to the filter's value.
 */
public class FindIterable<ResultT> {
    private static final CodecRegistry CODECS = CodecRegistries.fromProviders(
            new DocumentCodecProvider(), new ValueCodecProvider(), new BsonValueCodecProvider());

    private final String mNamespace;
    private final String mDocumentsSource;
    private final Bson mFilter;
    private final Class<ResultT> mResultClass;

    /** Stand-in wiring: documentsSource is a file path or file: URL. */
    public FindIterable(String namespace, String documentsSource, Bson filter, Class<ResultT> resultClass) {
        mNamespace = namespace;
        mDocumentsSource = documentsSource;
        mFilter = filter;
        mResultClass = resultClass;
    }

    public RealmResultTask<MongoCursor<ResultT>> iterator() {
        return new RealmResultTask<>(new Callable<MongoCursor<ResultT>>() {
            @Override
            public MongoCursor<ResultT> call() throws IOException {
                return new MongoCursor<>(runQuery().iterator());
            }
        });
    }

    private List<ResultT> runQuery() throws IOException {
        Path file = resolveDocumentsFile();
        String text;
        try {
            text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IOException(mNamespace + ": cannot read documents file " + file, e);
        }

        Document filter = mFilter == null
                ? new Document()
                : toDocument(mFilter.toBsonDocument(BsonDocument.class, CODECS));

        List<ResultT> results = new ArrayList<>();
        for (BsonValue value : BsonArray.parse(text)) {
            if (!value.isDocument()) {
                throw new IOException(mNamespace + ": " + file + " holds a non-document array element");
            }
            Document document = toDocument(value.asDocument());
            if (matches(document, filter)) {
                results.add(mResultClass.cast(document));
            }
        }
        return results;
    }

    private Path resolveDocumentsFile() throws IOException {
        String source = mDocumentsSource;
        if (source == null || source.isEmpty()) {
            throw new IOException(mNamespace + ": no documents file (baseUrl) configured");
        }
        if (source.startsWith("file:")) {
            URI uri = URI.create(source);
            return uri.isOpaque() ? Paths.get(uri.getSchemeSpecificPart()) : Paths.get(uri);
        }
        if (source.matches("^[A-Za-z][A-Za-z0-9+.-]+://.*")) {
            throw new IOException(mNamespace + ": unsupported baseUrl " + source
                    + " (the stand-in reads a local file)");
        }
        return Paths.get(source);
    }

    private static Document toDocument(BsonDocument bsonDocument) {
        return new DocumentCodec(CODECS).decode(new BsonDocumentReader(bsonDocument),
                DecoderContext.builder().build());
    }

    /**
     * Only plain equality on each top-level key is checked: unlike a MongoDB find, a filter
     * holding query operators such as $gt, or a dotted field path, is compared as a literal value,
     * so it matches only documents storing exactly that value.
     */
    private static boolean matches(Document document, Document filter) {
        for (Map.Entry<String, Object> condition : filter.entrySet()) {
            if (!Objects.equals(condition.getValue(), document.get(condition.getKey()))) {
                return false;
            }
        }
        return true;
    }
}
