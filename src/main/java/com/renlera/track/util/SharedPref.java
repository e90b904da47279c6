package com.renlera.track.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.renlera.track.comm.Constants;

import java.lang.reflect.Type;

/**
 * The app's stored settings (the keys are in Constants); objects are kept as Gson JSON.
 */
public class SharedPref {

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    public SharedPref(Context context) {
        prefs = context.getSharedPreferences(Constants.APP, Context.MODE_PRIVATE);
    }

    public <T> T getJsonInfo(String key, Class<T> cls) {
        // A missing key gives null, because Gson returns null for a null string. Stored text that
        // isn't valid JSON makes Gson throw.
        return gson.fromJson(prefs.getString(key, null), cls);
    }

    /**
     * Takes a Type for generic targets such as lists, which a Class can't describe.
     */
    public <T> T getJsonInfo(String key, Type type) {
        return gson.fromJson(prefs.getString(key, null), type);
    }

    /**
     * A null value removes the key.
     */
    public void setJsonInfo(String key, Object value) {
        setString(key, value == null ? null : gson.toJson(value));
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public void setString(String key, String value) {
        if (value == null) {
            // apply() writes to disk later, but readers see the change at once.
            prefs.edit().remove(key).apply();
        } else {
            prefs.edit().putString(key, value).apply();
        }
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void setBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * Logs out locally; the login mobile stays for the login form.
     */
    public void clearUserInfo() {
        // One edit holds both removals, so they are applied together.
        prefs.edit().remove(Constants.USER_TOKEN).remove(Constants.USER_INFO).apply();
    }
}
