/*
 * Stand-in for Fabric (io.fabric.sdk.android:fabric, class io.fabric.sdk.android.Fabric). Fabric
 * is not served, so this stand-in was written from the app's calls. It keeps the started kits in
 * memory; nothing goes over the network.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the kits the application started.
 */
public class Fabric {

    private static Fabric singleton;

    private final Context context;
    private final List<Kit> kits;

    private Fabric(Context context, List<Kit> kits) {
        this.context = context;
        this.kits = kits;
    }

    /**
     * Starts the given kits. A second call from the same application keeps the first set; a call
     * from another application (a new process, or a new test) starts afresh.
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (singleton == null || singleton.context != appContext) {
            List<Kit> started = new ArrayList<>();
            if (kits != null) {
                for (Kit kit : kits) {
                    kit.start(appContext);
                    started.add(kit);
                }
            }
            singleton = new Fabric(appContext, Collections.unmodifiableList(started));
        }
        return singleton;
    }

    /**
     * The started kit of the given class, or null if Fabric has not started one.
     */
    public static synchronized <T extends Kit> T getKit(Class<T> cls) {
        if (singleton == null) {
            return null;
        }
        for (Kit kit : singleton.kits) {
            if (cls.isInstance(kit)) {
                return cls.cast(kit);
            }
        }
        return null;
    }
}
