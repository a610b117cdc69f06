/*
 * Wraps Android SharedPreferences with typed accessors keyed by the name() of T's constants. Each
 * put, remove or clear commits at once unless edit() began a bulk update, which collects changes
 * on one editor until commit(). Doubles are stored as strings and Dates as millisecond longs, and
 * the getters convert them back.
 */
package com.ixnoza.onyxproxy.abstraction;

import android.content.SharedPreferences;

import java.util.Date;

//T extends Enum is to ensure that type passed is an Enum constant. This is typically used to associate constants
//with the shared preferences.
public abstract class SharedPreferencesProvider<T extends Enum> {
    /**
     * Null between single writes; held from edit() until commit() in bulk mode.
     */
    private SharedPreferences.Editor mEditor;
    private SharedPreferences mPref;
    private boolean mBulkUpdate = false;

    public SharedPreferencesProvider(SharedPreferences preferences) {
        mPref = preferences;
    }


    public void put(final T key, final String val) {
        doEdit();
        mEditor.putString(key.name(), val);
        doCommit();
    }

    public void put(final T key, final int val) {
        doEdit();
        mEditor.putInt(key.name(), val);
        doCommit();
    }

    public void put(final T key, final boolean val) {
        doEdit();
        mEditor.putBoolean(key.name(), val);
        doCommit();
    }

    public void put(final T key, final float val) {
        doEdit();
        mEditor.putFloat(key.name(), val);
        doCommit();
    }

    public void put(final T key, final double val) {
        doEdit();
        // SharedPreferences has no double type, so 1.5 is stored as "1.5" for getDouble to parse.
        mEditor.putString(key.name(), String.valueOf(val));
        doCommit();
    }

    public void put(final T key, final long val) {
        doEdit();
        mEditor.putLong(key.name(), val);
        doCommit();
    }

    public void put(final T key, final Date val) {
        doEdit();
        mEditor.putLong(key.name(), val.getTime());
        doCommit();
    }

    /**
     * Stored by name(), which getEnum reads back.
     */
    public <V extends Enum<V>> void put(final T key, final V val) {
        doEdit();
        mEditor.putString(key.name(), val.name());
        doCommit();
    }

    public String getString(final T key, final String defaultValue) {
        return mPref.getString(key.name(), defaultValue);
    }

    public String getString(final T key) {
        return mPref.getString(key.name(), null);
    }

    public int getInt(final T key) {
        return mPref.getInt(key.name(), 0);
    }

    public int getInt(final T key, final int defaultValue) {
        return mPref.getInt(key.name(), defaultValue);
    }

    public long getLong(final T key) {
        return mPref.getLong(key.name(), 0);
    }

    public long getLong(final T key, final long defaultValue) {
        return mPref.getLong(key.name(), defaultValue);
    }

    public float getFloat(final T key) {
        return mPref.getFloat(key.name(), 0);
    }

    public float getFloat(final T key, final float val) {
        return mPref.getFloat(key.name(), val);
    }

    public double getDouble(final T key) {
        return getDouble(key, 0);
    }

    public double getDouble(final T key, final double defaultValue) {
        try {
            // An absent key yields the default's string form, which parses back to defaultValue;
            // non-numeric stored text lands in the catch.
            return Double.valueOf(mPref.getString(key.name(), String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public Date getDate(final T key) {
        return getDate(key, new Date());
    }

    public Date getDate(final T key, final Date defaultValue) {
        try {
            // contains() is checked because getLong alone cannot tell a stored 0 from an absent
            // key.
            return mPref.contains(key.name()) ? new Date(mPref.getLong(key.name(), 0)) : defaultValue;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public <V extends Enum<V>> V getEnum(final T key, final Class<V> vClass) {
        // Defaults to the first declared constant, e.g. A for enum {A, B}; vClass needs at least
        // one constant.
        return getEnum(key, vClass, vClass.getEnumConstants()[0]);
    }

    public <V extends Enum<V>> V getEnum(final T key, final Class<V> vClass, final V defaultValue) {
        try {
            // A stored name matching no constant throws IllegalArgumentException, so defaultValue
            // is returned.
            return Enum.valueOf(vClass, mPref.getString(key.name(), defaultValue.name()));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public boolean getBoolean(final T key, final boolean defaultValue) {
        return mPref.getBoolean(key.name(), defaultValue);
    }

    public boolean getBoolean(final T key) {
        return mPref.getBoolean(key.name(), false);
    }

    /**
     * All given keys go out in one commit; an empty call still commits once outside bulk mode.
     */
    public void remove(final T... keys) {
        doEdit();
        for (T key : keys) {
            mEditor.remove(key.name());
        }
        doCommit();
    }

    public void clear() {
        doEdit();
        // Removes every stored entry, including keys not named by T.
        mEditor.clear();
        doCommit();
    }

    /**
     * Calling edit() twice drops the first editor's uncommitted changes.
     */
    public void edit() {
        mBulkUpdate = true;
        mEditor = mPref.edit();
    }

    /**
     * Only valid after edit(); otherwise mEditor is null here.
     */
    public void commit() {
        mBulkUpdate = false;
        mEditor.commit();
        mEditor = null;
    }

    private void doEdit() {
        // In bulk mode the editor from edit() is reused rather than replaced.
        if (!mBulkUpdate && mEditor == null) {
            mEditor = mPref.edit();
        }
    }

    private void doCommit() {
        // Outside bulk mode each change is one synchronous commit; inside it, commit() writes
        // once.
        if (!mBulkUpdate && mEditor != null) {
            mEditor.commit();
            mEditor = null;
        }
    }
}
