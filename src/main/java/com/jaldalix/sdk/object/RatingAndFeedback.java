/*
 * Builds a rating and feedback record holding a numeric rating, a version string and a nested
 * subject and message pair. Source and platform are fixed to "app" and "android" at construction.
 */
package com.jaldalix.sdk.object;

public class RatingAndFeedback {
    public Feedback feedback;
    public Integer rating;
    public String version;
    public final String source;
    public final String platform;

    /**
     * source and platform are final and assigned only here, so every instance carries the same two
     * values.
     */
    public RatingAndFeedback() {
        this.source = "app";
        this.platform = "android";
    }

    /**
     * Creates the Feedback on first access, so callers can set its subject and message without a
     * null check. A later setFeedback(null) clears it, and the next call creates a fresh empty
     * one.
     */
    public Feedback getFeedback() {
        if (this.feedback == null) {
            this.feedback = new Feedback();
        }
        return this.feedback;
    }

    public String getPlatform() {
        return this.platform;
    }

    public Integer getRating() {
        return this.rating;
    }

    public String getSource() {
        return this.source;
    }

    public String getVersion() {
        return this.version;
    }

    public void setFeedback(Feedback feedback) {
        this.feedback = feedback;
    }

    public void setRating(Integer rating) {
        this.rating = rating;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * An inner, non-static class, so each Feedback belongs to an enclosing RatingAndFeedback
     * instance and cannot be created without one.
     */
    public class Feedback {
        public String message;
        public String subject;

        public Feedback() {
        }


        public String getMessage() {
            return this.message;
        }


        public String getSubject() {
            return this.subject;
        }


        public void setMessage(String message) {
            this.message = message;
        }


        public void setSubject(String subject) {
            this.subject = subject;
        }
    }
}
