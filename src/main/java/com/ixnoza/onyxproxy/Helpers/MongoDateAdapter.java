/*
 * A Gson deserializer that turns a MongoDB extended-JSON date object holding epoch milliseconds
 * under $date into a java.util.Date.
 */
package com.ixnoza.onyxproxy.Helpers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;

public final  class MongoDateAdapter implements JsonDeserializer<Date> {
    private final String mongoDateKey = "$date";


    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // Non-object input throws IllegalStateException; a missing $date key causes a
        // NullPointerException.
        long millis = json.getAsJsonObject().get(mongoDateKey).getAsLong();
        return new Date(millis);

    }

}
