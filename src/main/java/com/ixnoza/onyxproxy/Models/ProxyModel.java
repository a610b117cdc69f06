/*
 * One proxy record, with its ObjectId and dates converted by the Mongo adapters; toViewModel
 * produces the display form.
 */
package com.ixnoza.onyxproxy.Models;

import android.content.Context;

import com.google.gson.annotations.JsonAdapter;
import com.ixnoza.onyxproxy.Helpers.MongoDateAdapter;
import com.ixnoza.onyxproxy.Helpers.MongoObjectIdAdapter;

import java.util.Date;

import org.bson.types.ObjectId;

public class ProxyModel {

    @JsonAdapter(MongoObjectIdAdapter.class)
    public ObjectId _id;
    public String location;
    public int pingTime;
    public int port;
    public String serverAddress;
    public String sharedUrl;
    public int likesCount;
    public int priority;
    public boolean isSpecial;
    @JsonAdapter(MongoDateAdapter.class)
    public Date createdDate;
    @JsonAdapter(MongoDateAdapter.class)
    public Date updatedDate;
    /**
     * Boxed, so it stays null when the key is absent instead of defaulting to false.
     */
    public Boolean isConfig;

    /**
     * index and totalCount place this record in its list; ProxyViewModel uses them to spread the
     * update times it shows.
     */
    public ProxyViewModel toViewModel(Context context, int index, int totalCount) {
        return new ProxyViewModel(this, context, index, totalCount);
    }
}
