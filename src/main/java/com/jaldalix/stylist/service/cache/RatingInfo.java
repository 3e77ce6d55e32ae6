/*
 * Persists the state of the app-rating prompt: whether the app was rated, whether the first
 * suggestion was shown, when the last suggestion happened, and whether that date was saved. Each
 * setter saves through CacheService right after assigning.
 */
package com.jaldalix.stylist.service.cache;

import com.jaldalix.stylist.service.CacheService;

import java.util.Date;

public class RatingInfo {

    public Boolean appRated;
    public Boolean firstSuggestionShowed;
    public Date lastSuggestedDate;
    public Boolean lastSuggestedDateSaved;

    /**
     * A new instance takes its creation time as the last suggested date and starts with every flag
     * false.
     */
    public RatingInfo() {
        lastSuggestedDate = new Date();
        lastSuggestedDateSaved = false;
        firstSuggestionShowed = false;
        appRated = false;
    }

    public Boolean getAppRated() {
        return appRated;
    }

    public Boolean getFirstSuggestionShowed() {
        return firstSuggestionShowed;
    }

    /**
     * Returns the stored Date itself, so mutating it changes this object without a save.
     */
    public Date getLastSuggestedDate() {
        return lastSuggestedDate;
    }

    public Boolean getLastSuggestedDateSaved() {
        return lastSuggestedDateSaved;
    }

    public void setAppRated(Boolean appRated) {
        this.appRated = appRated;
        CacheService.getInstance().save();
    }

    public void setFirstSuggestionShowed(Boolean firstSuggestionShowed) {
        this.firstSuggestionShowed = firstSuggestionShowed;
        CacheService.getInstance().save();
    }

    public void setLastSuggestedDate(Date lastSuggestedDate) {
        this.lastSuggestedDate = lastSuggestedDate;
        CacheService.getInstance().save();
    }

    /**
     * The argument is stored in lastSuggestedDateSaved.
     */
    public void setLastSuggestedDateSaved(Boolean firstSuggestionSavedDate) {
        this.lastSuggestedDateSaved = firstSuggestionSavedDate;
        CacheService.getInstance().save();
    }
}
