/*
 * Stand-in for the Urban Airship (Airship) Android SDK 9.x (com.urbanairship.android:urbanairship-core,
 * class com.urbanairship.richpush.RichPushInbox). That SDK and its message center host can't be
 * had here, so this stand-in was written from the app's calls. The inbox is kept in memory:
 * fetchMessages can't reach the host, so it finishes unsuccessful (on the calling thread) and
 * leaves the stored messages as they are. The host's delivery of a message is played by
 * deliverMessage.
 */
package com.urbanairship.richpush;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The device's message center messages, in the order they were delivered.
 */
public class RichPushInbox {

    /**
     * Told when a fetch from the host is over.
     */
    public interface FetchMessagesCallback {
        void onFinished(boolean success);
    }

    private final Map<String, RichPushMessage> messages = new LinkedHashMap<>();

    public RichPushInbox() {
    }

    /**
     * Asks the host for the current messages. With no host to ask, callback is told the fetch
     * failed.
     */
    public void fetchMessages(FetchMessagesCallback callback) {
        if (callback != null) {
            callback.onFinished(false);
        }
    }

    /**
     * A copy of the stored messages.
     */
    public synchronized List<RichPushMessage> getMessages() {
        return new ArrayList<>(messages.values());
    }

    /**
     * The message with that id, or null.
     */
    public synchronized RichPushMessage getMessage(String messageId) {
        return messages.get(messageId);
    }

    /**
     * Marks the messages with these ids read; unknown ids are skipped.
     */
    public synchronized void markMessagesRead(Set<String> messageIds) {
        for (String messageId : messageIds) {
            RichPushMessage message = messages.get(messageId);
            if (message != null) {
                message.setRead(true);
            }
        }
    }

    /**
     * Removes the messages with these ids; unknown ids are skipped.
     */
    public synchronized void deleteMessages(Set<String> messageIds) {
        for (String messageId : messageIds) {
            messages.remove(messageId);
        }
    }

    /**
     * Host side: a message arrives in the inbox. It replaces a stored message with the same id.
     */
    public synchronized void deliverMessage(RichPushMessage message) {
        messages.remove(message.getMessageId());
        messages.put(message.getMessageId(), message);
    }
}
