/*
 * A Gson deserializer that builds a BSON ObjectId from a MongoDB extended-JSON object holding the
 * hex id string under $oid.
 */
package com.ixnoza.onyxproxy.Helpers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.bson.types.ObjectId;

public class MongoObjectIdAdapter implements JsonDeserializer<ObjectId> {
    private final String mongoObjectIdKey = "$oid";

    @Override
    public ObjectId deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // ObjectId throws IllegalArgumentException if the string is not a valid hex id.
        return new ObjectId(json.getAsJsonObject().get(mongoObjectIdKey).getAsString());
    }
}
