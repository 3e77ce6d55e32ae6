/*
 * Persists a calendar account name and calendar id. Each setter stores the value and then saves
 * through CacheService, while the getters only read.
 */
package com.jaldalix.stylist.service.cache;

import com.jaldalix.stylist.service.CacheService;

public class GoogleCalendarInfo {

    public String accountName;
    public String calendarId;

    public String getAccountName() {
        return accountName;
    }

    public String getCalendarId() {
        return calendarId;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
        CacheService.getInstance().save();
    }

    public void setCalendarId(String calendarId) {
        this.calendarId = calendarId;
        CacheService.getInstance().save();
    }
}
