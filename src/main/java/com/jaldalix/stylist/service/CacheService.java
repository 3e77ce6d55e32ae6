package com.jaldalix.stylist.service;

import android.text.TextUtils;

import com.jaldalix.stylist.service.cache.Cart;
import com.jaldalix.stylist.service.cache.GoogleCalendarInfo;
import com.jaldalix.stylist.service.cache.MyBag;
import com.jaldalix.stylist.service.cache.PushNotificationInfo;
import com.jaldalix.stylist.service.cache.RatingInfo;
import com.jaldalix.stylist.service.cache.TutorialInfo;

/**
 * Local state kept for the logged in stylist: the checkout cart, the Beauty Script bag, the
 * tutorials already shown, the push notification counter, the chosen calendar and the rating
 * prompt state. The whole object is saved as JSON through PreferencesService.saveCache under the
 * last logged in stylist id, and read back from there the first time it is needed for that
 * stylist. Every part is created on first use, so the getters never return null.
 */
public class CacheService {

    /**
     * The cache in use. Static fields are left out of the JSON.
     */
    public static CacheService instance;

    /**
     * The stylist id the instance was read for. When the last logged in stylist changes, the next
     * getInstance reads that stylist's cache instead.
     */
    public static String instanceStylistId;

    public Cart cart;
    public MyBag myBag;
    public TutorialInfo tutorialInfo;
    public PushNotificationInfo pushNotificationInfo;
    public GoogleCalendarInfo googleCalendarInfo;
    public RatingInfo ratingInfo;

    /**
     * Returns the cache of the last logged in stylist. It is read from the preferences once, and
     * an empty cache is used when nothing is stored or no stylist is logged in.
     */
    public static synchronized CacheService getInstance() {
        String stylistId = PreferencesService.getInstance().getLastLoggedInStylistId();
        if (instance == null || !TextUtils.equals(instanceStylistId, stylistId)) {
            instance = PreferencesService.getInstance().getCache();
            if (instance == null) {
                instance = new CacheService();
            }
            instanceStylistId = stylistId;
        }
        return instance;
    }

    public synchronized Cart getCart() {
        if (cart == null) {
            cart = new Cart();
        }
        return cart;
    }

    public synchronized GoogleCalendarInfo getGoogleCalendarInfo() {
        if (googleCalendarInfo == null) {
            googleCalendarInfo = new GoogleCalendarInfo();
        }
        return googleCalendarInfo;
    }

    public synchronized MyBag getMyBag() {
        if (myBag == null) {
            myBag = new MyBag();
        }
        return myBag;
    }

    public synchronized PushNotificationInfo getPushNotificationInfo() {
        if (pushNotificationInfo == null) {
            pushNotificationInfo = new PushNotificationInfo();
        }
        return pushNotificationInfo;
    }

    public synchronized RatingInfo getRatingInfo() {
        if (ratingInfo == null) {
            ratingInfo = new RatingInfo();
        }
        return ratingInfo;
    }

    public synchronized TutorialInfo getTutorialInfo() {
        if (tutorialInfo == null) {
            tutorialInfo = new TutorialInfo();
        }
        return tutorialInfo;
    }

    /**
     * Drops the cache from memory, as at sign-out. What was saved stays in the preferences, and
     * the next getInstance reads it again for the stylist then logged in.
     */
    public void invalidate() {
        synchronized (CacheService.class) {
            if (instance == this) {
                instance = null;
                instanceStylistId = null;
            }
        }
    }

    /**
     * Saves the whole cache. Nothing is written while no stylist is logged in.
     */
    public void save() {
        PreferencesService.getInstance().saveCache();
    }
}
