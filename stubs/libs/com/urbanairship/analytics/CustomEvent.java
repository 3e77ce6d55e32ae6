/*
 * Stand-in for the Urban Airship (Airship) Android SDK 9.x (com.urbanairship.android:urbanairship-core,
 * class com.urbanairship.analytics.CustomEvent). That SDK and its host can't be had here, so this
 * stand-in was written from the app's calls: track() adds the event to UAirship's in-memory
 * Analytics.
 */
package com.urbanairship.analytics;

import com.urbanairship.UAirship;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A named event with an optional value and string properties.
 */
public class CustomEvent {

    private final String eventName;
    private final BigDecimal eventValue;
    private final Map<String, String> properties;

    private CustomEvent(Builder builder) {
        this.eventName = builder.eventName;
        this.eventValue = builder.eventValue;
        this.properties = Collections.unmodifiableMap(new HashMap<>(builder.properties));
    }

    /**
     * Adds the event to the SDK's analytics. Dropped while the SDK has not taken off, and when its
     * name is empty (an invalid event).
     */
    public void track() {
        if (UAirship.isFlying() && eventName != null && eventName.length() > 0) {
            UAirship.shared().getAnalytics().addEvent(this);
        }
    }

    public static class Builder {

        private final String eventName;
        private BigDecimal eventValue;
        private final Map<String, String> properties = new HashMap<>();

        public Builder(String eventName) {
            this.eventName = eventName;
        }

        public Builder setEventValue(int eventValue) {
            this.eventValue = BigDecimal.valueOf(eventValue);
            return this;
        }

        public Builder addProperty(String name, String value) {
            properties.put(name, value);
            return this;
        }

        public CustomEvent create() {
            return new CustomEvent(this);
        }
    }
}
