/*
 * Persisted counter for notification ids: it starts at 0 when unset, and each call returns the
 * current value, stores the next and saves.
 */
package com.jaldalix.stylist.service.cache;

import com.jaldalix.stylist.service.CacheService;

public class PushNotificationInfo {

    public Integer notificationId;

    public Integer getAndIncrementNotificationId() {
        if (notificationId == null) {
            notificationId = 0;
        }
        Integer result = notificationId;
        notificationId += 1;
        CacheService.getInstance().save();
        return result;
    }
}
