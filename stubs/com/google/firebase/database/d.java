// Stand-in for the Firebase Realtime Database (not served): a reference to a path in the JSON tree.
// a(child) goes down the path ("a/b" goes two levels); a(listener) reads the node once and calls the
// listener on the main thread, with a null value where the path holds nothing.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class d {
    private final String path;

    d(String path) {
        this.path = path;
    }

    public d a(String child) {
        return new d(path == null ? child : path + "/" + child);
    }

    public void a(final i listener) {
        Object node = null;
        String error = null;
        String file = System.getProperty(FirebaseDatabase.FILE_PROPERTY);
        if (file == null || file.isEmpty()) {
            error = "No database is set: " + FirebaseDatabase.FILE_PROPERTY;
        } else {
            try {
                // In this stub each read parses the whole file again on the calling thread, unlike
                // Firebase, which fetches on its own thread.
                node = toValue(new JSONTokener(new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8)).nextValue());
                for (String key : path == null ? new String[0] : path.split("/")) {
                    // Only JSON objects are walked here, so a key under an array gives null.
                    // Firebase keeps arrays as objects with numeric keys and would find the
                    // element.
                    node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
                }
            } catch (Exception e) {
                error = "Can't read " + file + ": " + e;
            }
        }
        final Object value = node;
        final String message = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (message != null) {
                    listener.a(new DatabaseError(message));
                } else {
                    listener.a(new DataSnapshot(path == null ? null : path.substring(path.lastIndexOf('/') + 1), value));
                }
            }
        });
    }

    private static Object toValue(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            JSONObject object = (JSONObject) json;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toValue(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int index = 0; index < ((JSONArray) json).length(); index++) {
                list.add(toValue(((JSONArray) json).get(index)));
            }
            return list;
        }
        if (json instanceof Integer) return ((Integer) json).longValue();
        return json == JSONObject.NULL ? null : json;
    }
}
