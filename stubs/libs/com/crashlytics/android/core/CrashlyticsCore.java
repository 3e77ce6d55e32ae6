/*
 * Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics-core, class
 * com.crashlytics.android.core.CrashlyticsCore). That library is not served, so this stand-in was
 * written from the app's calls: it only carries whether crash reporting is disabled.
 */
package com.crashlytics.android.core;

/**
 * Core crash reporting settings.
 */
public class CrashlyticsCore {

    private final boolean disabled;

    private CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public static class Builder {

        private boolean disabled;

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
