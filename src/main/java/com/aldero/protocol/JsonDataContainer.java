/*
 * Wraps an org.json object as a message. One constructor starts a new message stamped with
 * version_code 1 and an operation code, and the other parses received text. Getters catch JSON
 * errors, print the stack trace and return a zero-like default, so a missing or mistyped key reads
 * as 0, false or null. toString gives the JSON text to send.
 */
package com.aldero.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonDataContainer {
    public JSONObject mJsonObject = null;

    public JsonDataContainer(int operationCode) {
        this.mJsonObject = new JSONObject();
        this.putValue("version_code", 1);
        this.putValue("operation_code", operationCode);
    }

    public JsonDataContainer(String jsonString) {
        // If parsing fails, an IllegalArgumentException is thrown.
        this.parseJsonString(jsonString);
    }

    public boolean getBoolean(String key) {
        boolean value = false;

        try {
            value = this.mJsonObject.getBoolean(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value;
    }

    public double getDouble(String key) {
        double value = 0.0D;

        try {
            value = this.mJsonObject.getDouble(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value;
    }

    public float getFloat(String key) {
        // Reads the value as a double and narrows it, so any precision beyond float is dropped.
        return (float)this.getDouble(key);
    }

    public int getInt(String key) {
        int value = 0;

        try {
            // org.json converts numeric values and numeric strings here, so a stored 2.9 reads as
            // 2, and a missing key gives 0.
            value = this.mJsonObject.getInt(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value;
    }

    public Long getLong(String key) {
        Long value = 0L;

        try {
            value = this.mJsonObject.getLong(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value;
    }

    public Object getObject(String key) {
        Object value = null;

        try {
            value = this.mJsonObject.get(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value;
    }

    public void parseJsonString(String jsonString) {
        try {
            this.mJsonObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            // On failure mJsonObject keeps its previous value; from the String constructor the
            // exception escapes, so no container is created.
            throw new IllegalArgumentException("Malformed JSON string", e);
        }

    }

    public void putValue(String key, Object value) {
        try {
            // A null key or a non-finite number makes put fail; the failure is only logged and the
            // key is left unset.
            this.mJsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public String toString() {
        return this.mJsonObject.toString();
    }
}
