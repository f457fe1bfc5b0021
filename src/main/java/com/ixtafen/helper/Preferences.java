/*
 * Wraps one private SharedPreferences file. Strings and booleans are stored directly under the
 * caller's key; users and the two lists are stored as JSON strings, the lists under the fixed keys
 * below. Every write goes through saveValueIntoPreference(String, String).
 */
package com.ixtafen.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtafen.model.FilterItem;
import com.ixtafen.model.Setting;
import com.ixtafen.model.User;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * The SharedPreferences of the given name. Objects are stored as Gson JSON, and every getter
 * returns the default it is handed when nothing is stored.
 */
public class Preferences {

    /**
     * These are the fixed keys under which the filter rows and the settings list are stored.
     */
    private static final String FILTER_ITEMS = "FILTER_ITEMS";
    private static final String SETTINGS = "SETTINGS";

    private final SharedPreferences mPreferences;
    private final Gson mGson = new Gson();

    public Preferences(Context context, String name) {
        mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getValueFromPreference(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    public boolean getValueFromPreference(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    public User getValueFromPreference(String key, User defaultValue) {
        return read(key, User.class, defaultValue);
    }

    /**
     * A TypeToken keeps the element type, which erasure would otherwise lose, so Gson builds
     * FilterItem objects rather than maps.
     */
    public ArrayList<FilterItem> getValueFromPreference(ArrayList<FilterItem> defaultValue) {
        return read(FILTER_ITEMS, new TypeToken<ArrayList<FilterItem>>() {}.getType(), defaultValue);
    }

    public ArrayList<Setting> getSettingValueFromPreference(ArrayList<Setting> defaultValue) {
        return read(SETTINGS, new TypeToken<ArrayList<Setting>>() {}.getType(), defaultValue);
    }

    /**
     * This does exactly the same as saveValueIntoPreference(key, value).
     */
    public void savePreference(String key, String value) {
        saveValueIntoPreference(key, value);
    }

    public void saveValueIntoPreference(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read straight after sees the new value.
        mPreferences.edit().putString(key, value).apply();
    }

    public void saveValueIntoPreference(String key, User user) {
        saveValueIntoPreference(key, mGson.toJson(user));
    }

    public void saveValueIntoPreference(ArrayList<FilterItem> items) {
        saveValueIntoPreference(FILTER_ITEMS, mGson.toJson(items));
    }

    public void saveSettingValueIntoPreference(ArrayList<Setting> settings) {
        saveValueIntoPreference(SETTINGS, mGson.toJson(settings));
    }

    private <T> T read(String key, Type type, T defaultValue) {
        String json = mPreferences.getString(key, null);
        // The default is returned as the same object only when the key is absent; the tests check
        // this with assertSame.
        return json == null ? defaultValue : mGson.<T>fromJson(json, type);
    }
}
