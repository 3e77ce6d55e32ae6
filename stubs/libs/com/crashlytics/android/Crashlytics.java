/*
 * Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics, class
 * com.crashlytics.android.Crashlytics). That library is not served, so this stand-in was written
 * from the app's calls. Nothing goes over the network: the kit started through Fabric.with keeps
 * the log lines and the user name and email in memory. The static calls are dropped while no
 * Crashlytics kit is started, and when its core was built disabled (the app disables it in debug
 * builds).
 */
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Crash reporting kit: custom log lines and user identity.
 */
public class Crashlytics extends Kit {

    private final CrashlyticsCore core;
    private final List<String> log = new ArrayList<>();
    private String userName;
    private String userEmail;
    private final Map<String, String> keys = new HashMap<>();

    private Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    /**
     * The kit started through Fabric.with, or null.
     */
    public static Crashlytics getInstance() {
        return Fabric.getKit(Crashlytics.class);
    }

    private static Crashlytics enabledInstance() {
        Crashlytics crashlytics = getInstance();
        if (crashlytics == null || crashlytics.core.isDisabled()) {
            return null;
        }
        return crashlytics;
    }

    public static void log(String msg) {
        Crashlytics crashlytics = enabledInstance();
        if (crashlytics != null) {
            synchronized (crashlytics) {
                crashlytics.log.add(msg);
            }
        }
    }

    public static void setUserName(String name) {
        Crashlytics crashlytics = enabledInstance();
        if (crashlytics != null) {
            synchronized (crashlytics) {
                crashlytics.userName = name;
            }
        }
    }

    public static void setUserEmail(String email) {
        Crashlytics crashlytics = enabledInstance();
        if (crashlytics != null) {
            synchronized (crashlytics) {
                crashlytics.userEmail = email;
            }
        }
    }

    /**
     * A custom key that crash reports carry, e.g. the device's current IP address.
     */
    public static void setString(String key, String value) {
        Crashlytics crashlytics = enabledInstance();
        if (crashlytics != null) {
            synchronized (crashlytics) {
                crashlytics.keys.put(key, value);
            }
        }
    }

    public static class Builder {

        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        /**
         * Without a core, crash reporting is enabled.
         */
        public Crashlytics build() {
            return new Crashlytics(core != null ? core : new CrashlyticsCore.Builder().build());
        }
    }
}
