/*
 * Stand-in for the Urban Airship (Airship) Android SDK 9.x (com.urbanairship.android:urbanairship-core,
 * class com.urbanairship.richpush.RichPushMessage). That SDK and its message center host can't be
 * had here, so this stand-in was written from the app's calls: a message holds the data it was
 * created with; only its read flag changes, through RichPushInbox.markMessagesRead.
 */
package com.urbanairship.richpush;

import android.os.Bundle;

import java.util.Date;

/**
 * A message center (inbox) message. Its body is a web page at messageBodyUrl.
 */
public class RichPushMessage {

    private final String messageId;
    private final String title;
    private final Date sentDate;
    private final Bundle extras;
    private final String messageBodyUrl;
    private volatile boolean read;

    public RichPushMessage(String messageId, String title, Date sentDate, boolean read, Bundle extras, String messageBodyUrl) {
        if (messageId == null) {
            throw new IllegalArgumentException("messageId must not be null");
        }
        this.messageId = messageId;
        this.title = title;
        this.sentDate = sentDate == null ? null : new Date(sentDate.getTime());
        this.read = read;
        this.extras = extras == null ? new Bundle() : new Bundle(extras);
        this.messageBodyUrl = messageBodyUrl;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public Date getSentDate() {
        return sentDate == null ? null : new Date(sentDate.getTime());
    }

    public boolean isRead() {
        return read;
    }

    void setRead(boolean read) {
        this.read = read;
    }

    /**
     * A copy of the message's extras.
     */
    public Bundle getExtras() {
        return new Bundle(extras);
    }

    /**
     * Where the message body is, or null.
     */
    public String getMessageBodyUrl() {
        return messageBodyUrl;
    }
}
