/*
 * Forwards game analytics to Firebase Analytics, either through an instance or through static
 * entry points that native code can call without holding a reference. Event parameters arrive as a
 * JSON object string and are turned into a Bundle, recursing into nested objects, before the
 * Firebase event is logged. Level changes go out as a fixed "level" event. The constructor must
 * run first, because it stores the instance that the static entry points use; until then those
 * entry points do nothing.
 */
package com.quaneno.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Iterator;

import org.json.JSONObject;

public class AgeFirebaseAnalytics {

    private FirebaseAnalytics mFirebaseAnalytics;
    private boolean mEnableLog;
    /**
     * Each constructor call overwrites this, so the most recently built instance receives all
     * static calls.
     */
    private static AgeFirebaseAnalytics mInstance;
    private String mPackageName;

    public AgeFirebaseAnalytics(Context context, String package_name, boolean enable_log) {
        mInstance = this;
        this.mPackageName = package_name;
        this.mEnableLog = enable_log;
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    private static AgeFirebaseAnalytics getInstance() {
        return mInstance;
    }

    // Native Function (to log events without the game knowing the class instance)
    public static void nativeLogEvent(String event_name, String params) {
        // If no instance has been built yet, the event is dropped without any log output.
        AgeFirebaseAnalytics instance = getInstance();
        if (instance != null)
            instance.logEvent(event_name, params);
    }

    // Native Function (to log levels without the game knowing the class instance)
    public static void nativeLogLevel(String level) {
        AgeFirebaseAnalytics instance = getInstance();
        if (instance != null)
            instance.logLevel(level);
    }

    // Log an event with params
    public void logEvent(String event_name, String params) {
        logMessage("logEvent: " + event_name + ": " + params);
        // Params that fail to parse give an empty bundle, so the event is still sent to Firebase,
        // only without parameters.
        Bundle bundle = parseJsonString(params);
        this.mFirebaseAnalytics.logEvent(event_name, bundle);
    }

    // Log an level
    public void logLevel(String level_name) {
        logMessage("logLevel: " + level_name);
        Bundle bundle = new Bundle();
        // For example, logLevel("world_2") logs the event "level" with the string parameter
        // event="world_2".
        bundle.putString("event", level_name);
        this.mFirebaseAnalytics.logEvent("level", bundle);
    }

    // Parse json string to bundle
    private Bundle parseJsonString(String json_string) {
        // Each key is stored as soon as it is read, so a failure on one key skips only that key
        // and the others still reach the bundle.
        Bundle result = new Bundle();

        try {
            JSONObject json_object = new JSONObject(json_string);
            Iterator<String> iterator = json_object.keys();

            while (iterator.hasNext()) {
                String key = iterator.next();
                try {
                    // org.json returns the value already typed, so
                    // {"score":10,"time":1.5,"name":"a"} stores score as int 10, time as double
                    // 1.5 and name as string "a".
                    Object value = json_object.get(key);

                    // Put the value into the bundle by its runtime type; nested objects become nested bundles
                    switch (value.getClass().getSimpleName()) {
                        case "String":
                            result.putString(key, (String) value);
                            break;
                        case "Integer":
                            result.putInt(key, (Integer) value);
                            break;
                        case "Long":
                            result.putLong(key, (Long) value);
                            break;
                        case "Float":
                            result.putFloat(key, (Float) value);
                            break;
                        case "Double":
                            result.putDouble(key, (Double) value);
                            break;
                        case "Boolean":
                            result.putBoolean(key, (Boolean) value);
                            break;
                        case "JSONObject":
                            // The nested object is serialized and parsed again, so {"a":{"b":1}}
                            // becomes a child bundle under "a" holding int b=1.
                            result.putBundle(key, parseJsonString(value.toString()));
                            break;
                        default:
                            // Types without a case, such as a JSONArray, keep the key but store
                            // only the type name, for example "JSONArray", and none of the values.
                            result.putString(key, value.getClass().getSimpleName());
                            logMessage("(EE) Getting value for key '" + key + "' error: type unsupported");
                            break;
                    }

                } catch (Exception error) {
                    logMessage("(EE) Getting value for key '" + key + "' error: " + error);
                }
            }
        } catch (Exception error) {
            // Reached when the string is not a JSON object at all; the bundle is then returned
            // empty.
            logMessage("(EE) Error parsing: " + error);
        }
        return result;
    }

    private void logMessage(String message) {
        // Output is off unless it was enabled at construction; the package name is used as the
        // logcat tag.
        if (this.mEnableLog) {
            Log.i(this.mPackageName, "(FirebaseAnalytics) " +  message);
        }
    }
}
