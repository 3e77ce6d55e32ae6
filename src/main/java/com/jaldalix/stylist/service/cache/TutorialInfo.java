/*
 * Remembers which tutorial keys were shown as a set of strings. Marking a key adds it and saves,
 * and a repeated key leaves the set unchanged.
 */
package com.jaldalix.stylist.service.cache;

import com.jaldalix.stylist.service.CacheService;

import java.util.HashSet;
import java.util.Set;

public class TutorialInfo {

    public Set<String> tutorialKeys = new HashSet<>();

    public boolean isTutorialDisplayed(String key) {
        return tutorialKeys.contains(key);
    }

    public void saveTutorialDisplayed(String key) {
        tutorialKeys.add(key);
        CacheService.getInstance().save();
    }
}
