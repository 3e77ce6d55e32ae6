/*
 * Stand-in for the Urban Airship (Airship) Android SDK 9.x (com.urbanairship.android:urbanairship-core,
 * class com.urbanairship.push.TagEditor). That SDK can't be had here, so this stand-in was written
 * from the app's calls: it collects tag changes and applies them to the PushManager's in-memory
 * tags.
 */
package com.urbanairship.push;

import java.util.HashSet;
import java.util.Set;

/**
 * Adds and removes single tags; nothing changes until apply().
 */
public class TagEditor {

    private final PushManager pushManager;
    private final Set<String> tagsToAdd = new HashSet<>();
    private final Set<String> tagsToRemove = new HashSet<>();

    TagEditor(PushManager pushManager) {
        this.pushManager = pushManager;
    }

    public TagEditor addTag(String tag) {
        tagsToRemove.remove(tag);
        tagsToAdd.add(tag);
        return this;
    }

    public TagEditor removeTag(String tag) {
        tagsToAdd.remove(tag);
        tagsToRemove.add(tag);
        return this;
    }

    public void apply() {
        pushManager.applyTagChanges(tagsToAdd, tagsToRemove);
    }
}
