/*
 * Builds the inbox from two sources and lets the user act on several messages at once. Each
 * showMessages call takes the Airship inbox list and appends one row per entry of the static
 * serverMessages map, converted by toRow. It then prunes the selection and hands the list to the
 * adapter. onResume calls showMessages right away and again as each source answers. Edit mode is
 * held in editMode, selectedMessageIds and the adapter's enableEditMode, and updateEditMode always
 * sets all three together. The bulk actions work on both sources and then leave edit mode, and the
 * serverChange callbacks update serverMessages and redraw once the server has replied.
 */
package com.jaldalix.stylist.view.message;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.callback.SimpleResponse;
import com.jaldalix.sdk.object.Message;
import com.jaldalix.sdk.service.implementation.MessageService;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.service.PreferencesService;
import com.jaldalix.stylist.view.adapter.MessageArrayAdapter;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.dashboard.ToolbarFragment;
import com.urbanairship.UAirship;
import com.urbanairship.richpush.RichPushInbox;
import com.urbanairship.richpush.RichPushMessage;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Message inbox: the Airship Message Center messages and the server's messages (MessageService),
 * featured messages first. Tapping a message opens MessageDetailsActivity. In edit mode rows get a
 * checkbox, and the checked messages can be marked as read or deleted.
 */
public class MessagesActivity extends CustomAppCompatActivity {

    public static final String TAG = MessagesActivity.class.getName();

    public ListView messagesLV;
    public TextView messagesNoMessagesTV;
    public View messagesEditTV;
    public View messagesDoneTV;
    public View messagesEditOptionsLL;
    public ToolbarFragment toolbarFragment;
    public MessageArrayAdapter messageArrayAdapter;
    /**
     * Mirrors the adapter's enableEditMode; both are set only in updateEditMode.
     */
    public boolean editMode = false;
    /**
     * Ids of the messages checked in edit mode. Kept here because rows are recycled.
     */
    public Set<String> selectedMessageIds = new HashSet<>();
    /**
     * The server's messages by their id as text, as last loaded. They are listed as rows whose
     * extras use the Airship keys MessageArrayAdapter reads; MessageDetailsActivity finds them here.
     */
    public static Map<String, Message> serverMessages = new LinkedHashMap<>();

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);

        messagesLV = findViewById(R.id.messagesLV);
        messagesNoMessagesTV = findViewById(R.id.messagesNoMessagesTV);
        messagesEditTV = findViewById(R.id.messagesEditTV);
        messagesDoneTV = findViewById(R.id.messagesDoneTV);
        messagesEditOptionsLL = findViewById(R.id.messagesEditOptionsLL);
        toolbarFragment = (ToolbarFragment) getSupportFragmentManager().findFragmentById(R.id.messagesToolbarFragment);

        // The adapter starts empty and out of edit mode. getView is overridden so that each row's
        // checkbox follows selectedMessageIds rather than the state left in a recycled view.
        messageArrayAdapter = new MessageArrayAdapter(this, R.layout.listview_message, new ArrayList<RichPushMessage>(), editMode) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                final RichPushMessage message = getItem(position);
                // The checkbox is taken from the ViewHolder that the base getView stored as the
                // row's tag.
                final CheckBox checkBox = ((MessageArrayAdapter.ViewHolder) view.getTag()).listViewMessageDeleteRadioButtonIV;

                // The listener is removed first, so restoring a recycled row's state does not
                // change the selection.
                checkBox.setOnCheckedChangeListener(null);
                // For example, a row recycled from a checked message and reused for an unchecked
                // one is set to unchecked here without changing the set.
                checkBox.setChecked(message != null && selectedMessageIds.contains(message.getMessageId()));
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // A null item has no id, so its checkbox changes nothing.
                        if (message == null) {
                            return;
                        }
                        if (isChecked) {
                            selectedMessageIds.add(message.getMessageId());
                        } else {
                            selectedMessageIds.remove(message.getMessageId());
                        }
                    }
                });

                // In edit mode a tap on the row checks it instead of opening the message.
                if (enableEditMode) {
                    // The row click handler is only set in edit mode, and a tap there toggles the
                    // checkbox, whose listener above updates the set.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkBox.toggle();
                        }
                    });
                }

                return view;
            }
        };
        messagesLV.setAdapter(messageArrayAdapter);

        // Sets the Edit, Done and options views and the adapter to the non-edit state before the
        // first draw.
        updateEditMode(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        initApiCallsTiming(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        toolbarFragment.updateToolbarIcons(TAG);

        // The stored inbox shows at once; the refresh from the server replaces it when done.
        showMessages();
        // Every inbox fetch ends with a redraw, whether it succeeded or not. This callback is also
        // where decreaseApiCallsCount runs, after the 1 passed in onStart.
        UAirship.shared().getInbox().fetchMessages(new RichPushInbox.FetchMessagesCallback() {
            @Override
            public void onFinished(boolean success) {
                showMessages();
                decreaseApiCallsCount();
            }
        });
        // This request runs alongside the inbox fetch. Both callbacks call showMessages, so the
        // last one to answer draws the final list.
        MessageService.getInstance().getMessages(new Response<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                // The map is cleared first so messages no longer on the server drop out. Keys are
                // the ids as text; for example, id 42 is stored under "42", the same text toRow
                // uses as the row id.
                serverMessages.clear();
                for (Message message : messages) {
                    serverMessages.put(String.valueOf(message.id), message);
                }
                showMessages();
            }

            @Override
            public void onError(String error) {
                // Other errors are ignored, and the map keeps its last contents.
                if ("Unauthorized".equals(error)) {
                    CustomAppCompatActivity.goToPreSignInActivity(MessagesActivity.this);
                }
            }
        });
    }

    /**
     * Wraps a server message in a RichPushMessage so the adapter can draw it like an inbox
     * message. The row gets the id as text, the name, the sent date, a read state that is true
     * when readAt is set, and the feature, exclusive, thumbnail and subject values as text extras.
     */
    private static RichPushMessage toRow(Message message) {
        Bundle extras = new Bundle();
        extras.putString(MessageArrayAdapter.KEY_FEATURE, String.valueOf(message.isFeature));
        extras.putString(MessageArrayAdapter.KEY_EXCLUSIVE, String.valueOf(message.isExclusive));
        extras.putString(MessageArrayAdapter.KEY_MESSAGE_THUMBNAIL_URL, message.imageUrl);
        extras.putString(MessageArrayAdapter.KEY_MESSAGE_SUBJECT, message.subject);
        return new RichPushMessage(String.valueOf(message.id), message.name, message.sentAt, message.readAt != null, extras, null);
    }

    private void showMessages() {
        List<RichPushMessage> messages = UAirship.shared().getInbox().getMessages();
        // Server rows are appended after the inbox rows in the map's insertion order, which is the
        // order the server returned.
        for (Message message : serverMessages.values()) {
            messages.add(toRow(message));
        }

        // Checked ids of messages that are gone are dropped.
        Set<String> currentIds = new HashSet<>();
        for (RichPushMessage message : messages) {
            currentIds.add(message.getMessageId());
        }
        // For example, if a checked message no longer appears after a refresh, its id is removed
        // here so a later bulk action does not send it.
        selectedMessageIds.retainAll(currentIds);

        messageArrayAdapter.updateMessagesList(messages);

        // Only one of the empty-state text and the list is visible at a time.
        if (messages.isEmpty()) {
            messagesNoMessagesTV.setVisibility(View.VISIBLE);
            messagesLV.setVisibility(View.GONE);
        } else {
            messagesNoMessagesTV.setVisibility(View.GONE);
            messagesLV.setVisibility(View.VISIBLE);
        }
    }

    private void updateEditMode(boolean enabled) {
        editMode = enabled;
        // Entering or leaving edit mode always clears the selection, so checks never carry over
        // into the next edit session.
        selectedMessageIds.clear();

        messagesEditTV.setVisibility(enabled ? View.GONE : View.VISIBLE);
        messagesDoneTV.setVisibility(enabled ? View.VISIBLE : View.GONE);
        messagesEditOptionsLL.setVisibility(enabled ? View.VISIBLE : View.GONE);

        messageArrayAdapter.enableEditMode = enabled;
        // Redraws the rows so getView sets the row click handler and checkbox state for the new
        // mode.
        messageArrayAdapter.notifyDataSetChanged();
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Click handler of "Edit".
     */
    public void startEditMode(View view) {
        updateEditMode(true);
    }

    /**
     * Click handler of "Done".
     */
    public void stopEditMode(View view) {
        updateEditMode(false);
    }

    /**
     * Click handler of "Mark as read" in edit mode.
     */
    public void markSelectedAsRead(View view) {
        if (!selectedMessageIds.isEmpty()) {
            // A copy is passed, so clearing selectedMessageIds in updateEditMode afterwards cannot
            // change the set given to the inbox.
            UAirship.shared().getInbox().markMessagesRead(new HashSet<>(selectedMessageIds));
            // This loop must run before updateEditMode, which clears the set. Only server messages
            // that are still unread are sent; Airship ids are not keys of serverMessages and are
            // skipped.
            for (final String id : selectedMessageIds) {
                if (serverMessages.containsKey(id) && serverMessages.get(id).readAt == null) {
                    MessageService.getInstance().markAsRead(serverMessages.get(id).id, serverChange(id));
                }
            }
        }
        // After this redraw the Airship rows show as read. Server rows change only when the
        // serverChange callback sets readAt.
        updateEditMode(false);
        showMessages();
    }

    /**
     * Click handler of "Delete" in edit mode.
     */
    public void deleteSelected(View view) {
        if (!selectedMessageIds.isEmpty()) {
            // A copy again, for the same reason as in markSelectedAsRead.
            UAirship.shared().getInbox().deleteMessages(new HashSet<>(selectedMessageIds));
            for (String id : selectedMessageIds) {
                // Each server message gets its own delete request, and it stays listed until its
                // callback removes it.
                if (serverMessages.containsKey(id)) {
                    MessageService.getInstance().deleteMessage(serverMessages.get(id).id, serverChange(id));
                }
            }
        }
        updateEditMode(false);
        showMessages();
    }

    /**
     * Once the server has marked the message read (or deleted it), the list shows it so.
     */
    private SimpleResponse serverChange(final String id) {
        // Both bulk actions use the same callback. The no-argument onSuccess removes the entry
        // from the map, while the flag variant sets readAt and saves the rating flag; each variant
        // then redraws.
        return new SimpleResponse() {
            @Override
            public void onSuccess() {
                serverMessages.remove(id);
                showMessages();
            }

            @Override
            public void onSuccess(boolean appRatingFlag) {
                // The entry is checked again because a reload may have cleared and refilled the
                // map while the request was out.
                if (serverMessages.containsKey(id)) {
                    serverMessages.get(id).readAt = new java.util.Date();
                }
                PreferencesService.getInstance().saveAppRatingFlag(appRatingFlag);
                showMessages();
            }

            @Override
            public void onError(String error) {
                // Other errors leave the entry unchanged, so the row keeps its earlier state.
                if ("Unauthorized".equals(error)) {
                    CustomAppCompatActivity.goToPreSignInActivity(MessagesActivity.this);
                }
            }
        };
    }
}
