package com.jaldalix.sdk.object;

import java.util.Date;

/**
 * Inbox message. MessageService fills it field by field from the server's JSON, where
 * "messageId" becomes id, "message" becomes content and "imageURL" becomes imageUrl; the other
 * field names match the server's keys.
 */
public class Message {

    public Integer id;
    public String email;
    public String subject;
    public String content;
    public Boolean isFeature;
    public Boolean isExclusive;
    public Date sentAt;
    public Date readAt;
    public String imageUrl;
    public String name;

    public Message() {
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Sets isExclusive. The setter's name is spelled as MessageService calls it.
     */
    public void setExlusive(Boolean exclusive) {
        this.isExclusive = exclusive;
    }

    public void setFeature(Boolean feature) {
        this.isFeature = feature;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReadAt(Date readAt) {
        this.readAt = readAt;
    }

    public void setSentAt(Date sentAt) {
        this.sentAt = sentAt;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
