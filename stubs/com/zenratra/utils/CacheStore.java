// Replacement for the maker's utility library (com.zenratra.utils): the SDK's key/value cache,
// kept in its own SharedPreferences file; objects are stored as Base64 of their Java serialisation.
package com.zenratra.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class CacheStore {
    private final SharedPreferences prefs;

    private CacheStore(Context context) {
        prefs = context.getSharedPreferences("easpro_cache", Context.MODE_PRIVATE);
    }

    public static CacheStore getInstance(Context context) {
        return new CacheStore(context.getApplicationContext());
    }

    /**
     * Writes at once on the calling thread, one write at a time: the SDK writes from its own
     * threads, and an apply() left pending would make them wait on the app's queued writes.
     */
    private static synchronized void save(SharedPreferences.Editor editor) {
        editor.commit();
    }

    /** Null when the key was never stored. */
    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public void putString(String key, String value) {
        save(prefs.edit().putString(key, value));
    }

    /** 0 when the key was never stored. */
    public int getInt(String key) {
        return getIntOrDefault(key, 0);
    }

    public int getIntOrDefault(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        save(prefs.edit().putInt(key, value));
    }

    /** -1 when the key was never stored. */
    public long getLong(String key) {
        return prefs.getLong(key, -1L);
    }

    public void putLong(String key, long value) {
        save(prefs.edit().putLong(key, value));
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        save(prefs.edit().putBoolean(key, value));
    }

    /** Null when the key was never stored or its value cannot be read back. */
    public Serializable getSerializable(String key) {
        String text = prefs.getString(key, null);
        if (text == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)))) {
            return (Serializable) in.readObject();
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            return null;
        }
    }

    /** A null value removes the key. */
    public void putSerializable(String key, Serializable value) {
        if (value == null) {
            save(prefs.edit().remove(key));
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            return;
        }
        save(prefs.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)));
    }
}
