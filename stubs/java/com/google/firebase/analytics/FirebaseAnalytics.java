// Stand-in for Firebase Analytics' FirebaseAnalytics (com.google.firebase.analytics): logs each event
// with every param's type, keys sorted, e.g. logEvent(level, {event:String=3}).
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics sInstance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null)
            sInstance = new FirebaseAnalytics();
        return sInstance;
    }

    /**
     * Only writes to the log here; Firebase Analytics records the event and uploads it later.
     */
    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", "logEvent(" + name + ", " + describe(params) + ")");
    }

    private static String describe(Bundle bundle) {
        if (bundle == null)
            return "null";
        StringBuilder out = new StringBuilder("{");
        for (String key : new TreeSet<>(bundle.keySet())) {
            Object value = bundle.get(key);
            if (out.length() > 1)
                out.append(", ");
            out.append(key).append(':').append(value == null ? "null" : value.getClass().getSimpleName()).append('=')
                    .append(value instanceof Bundle ? describe((Bundle) value) : value);
        }
        return out.append('}').toString();
    }
}
