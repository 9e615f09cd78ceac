// Stand-in for the Firebase Realtime Database (not served): a node of the JSON tree
// (a() its value: Map, List, String, Long, Double, Boolean or null; c() its key; d() its children).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public Object a() {
        return value;
    }

    public String c() {
        return key;
    }

    public Iterable<DataSnapshot> d() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot(String.valueOf(entry.getKey()), entry.getValue()));
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int index = 0; index < list.size(); index++) {
                children.add(new DataSnapshot(String.valueOf(index), list.get(index)));
            }
        }
        return children;
    }
}
