/*
 * Stand-in for the Urban Airship (Airship) Android SDK 9.x (com.urbanairship.android:urbanairship-core,
 * class com.urbanairship.json.JsonMap). That SDK can't be had here, so this stand-in was written
 * from the app's calls: a read-only map of the values it was given.
 */
package com.urbanairship.json;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A JSON object's members by name.
 */
public class JsonMap {

    private final Map<String, Object> map;

    public JsonMap(Map<String, ?> map) {
        this.map = map == null ? Collections.<String, Object>emptyMap()
                : Collections.unmodifiableMap(new HashMap<String, Object>(map));
    }

    /**
     * The value of key, or null if the map has none.
     */
    public Object opt(String key) {
        return map.get(key);
    }
}
