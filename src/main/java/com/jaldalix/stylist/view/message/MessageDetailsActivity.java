/*
 * Shows one message from either of two sources and marks it read. onCreate first looks up the id
 * in the Airship inbox. Only when that fails does it fall back to MessagesActivity.serverMessages,
 * the static map filled by the list screen. If neither source has the id, a generic error dialog
 * closes the screen. Airship messages reach the web view through loadRichPushMessage and server
 * messages as HTML text; each path sends its own read call to MessageService and saves the
 * returned rating flag. An Unauthorized error on either call sends the user to the pre-sign-in
 * screen.
 */
package com.jaldalix.stylist.view.message;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jaldalix.sdk.callback.SimpleResponse;
import com.jaldalix.sdk.object.Message;
import com.jaldalix.sdk.service.implementation.MessageService;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.LoxaBeautyDateUtils;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.service.PreferencesService;
import com.jaldalix.stylist.view.ViewConstants;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.urbanairship.UAirship;
import com.urbanairship.richpush.RichPushMessage;
import com.urbanairship.widget.UAWebView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Collections;
import java.util.Date;

/**
 * One inbox message, found by the "message_id" extra: an Airship message id, or the id of a
 * server message listed by MessagesActivity. Opening an unread message marks it read in the inbox
 * and tells the server, whose reply sets the app rating flag.
 */
public class MessageDetailsActivity extends CustomAppCompatActivity {

    public static final String TAG = MessageDetailsActivity.class.getName();

    /**
     * This is null when the id is missing or the Airship inbox does not hold it. The server path
     * leaves it null, so markAsRead, which reads it, is reached only on the Airship path.
     */
    public RichPushMessage message;
    public TextView messageDetailsTitleTV;
    public TextView messageDetailsDateTV;
    public UAWebView messageDetailsWV;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_details);

        messageDetailsTitleTV = findViewById(R.id.messageDetailsTitleTV);
        messageDetailsDateTV = findViewById(R.id.messageDetailsDateTV);
        messageDetailsWV = findViewById(R.id.messageDetailsWV);

        String messageId = getIntent().getStringExtra(ViewConstants.MESSAGE_ID);
        // A missing extra skips the inbox lookup. The serverMessages keys come from String.valueOf
        // and are never null, so a null id also fails the next check and ends at the error dialog.
        message = messageId == null ? null : UAirship.shared().getInbox().getMessage(messageId);

        // The Airship inbox is checked first, so an id found in both sources shows the Airship
        // message.
        if (message == null && MessagesActivity.serverMessages.containsKey(messageId)) {
            showServerMessage(MessagesActivity.serverMessages.get(messageId));
            // Returning here keeps the Airship-only steps below from running, since they read
            // message.
            return;
        }

        // The message may have been deleted or expired since the list was shown.
        if (message == null) {
            LoxaBeautyDialogUtils.showCustomDialog(this, R.string.error_generic_message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            return;
        }

        messageDetailsTitleTV.setText(message.getTitle());
        // When the message has no sent date, the date view keeps whatever text the layout gave it.
        if (message.getSentDate() != null) {
            messageDetailsDateTV.setText(LoxaBeautyDateUtils.getMessageStringifiedDatetime(message.getSentDate()));
        }
        messageDetailsWV.loadRichPushMessage(message);

        LoxaBeautyApp.getInstance().trackScreen("Message Detail", message.getTitle());

        // Messages that are already read send no request, so reopening one does not repeat the
        // server call.
        if (!message.isRead()) {
            markAsRead();
        }
    }

    /**
     * A message of the server's (MessageService): its subject, date and HTML text; an unread one is
     * marked read on the server, whose reply sets the app rating flag.
     */
    private void showServerMessage(final Message serverMessage) {
        messageDetailsTitleTV.setText(serverMessage.subject);
        if (serverMessage.sentAt != null) {
            messageDetailsDateTV.setText(LoxaBeautyDateUtils.getMessageStringifiedDatetime(serverMessage.sentAt));
        }
        // No base URL is given, and the content is loaded as UTF-8 HTML.
        messageDetailsWV.loadDataWithBaseURL(null, serverMessage.content, "text/html; charset=utf-8", "utf-8", null);
        LoxaBeautyApp.getInstance().trackScreen("Message Detail", serverMessage.subject);

        // A null readAt marks an unread message. This Message object is the same instance held in
        // MessagesActivity.serverMessages, so setting readAt below also makes the list show it as
        // read when it redraws.
        if (serverMessage.readAt == null) {
            MessageService.getInstance().markAsRead(serverMessage.id, new SimpleResponse() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onSuccess(boolean appRatingFlag) {
                    serverMessage.readAt = new Date();
                    PreferencesService.getInstance().saveAppRatingFlag(appRatingFlag);
                }

                @Override
                public void onError(String error) {
                    // Only this error text leads anywhere. Any other error is dropped, the message
                    // stays on screen, and readAt stays null.
                    if ("Unauthorized".equals(error)) {
                        CustomAppCompatActivity.goToPreSignInActivity(MessageDetailsActivity.this);
                    }
                }
            });
        }
    }

    private void markAsRead() {
        // The inbox copy is marked read before the server call and whatever that call returns, so
        // the list shows it as read even if the request fails.
        UAirship.shared().getInbox().markMessagesRead(Collections.singleton(message.getMessageId()));

        MessageService.getInstance().markUrbanMessageAsRead(message.getMessageId(), new SimpleResponse() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onSuccess(boolean appRatingFlag) {
                // The schedule screen shows the rating prompt when this flag is set.
                PreferencesService.getInstance().saveAppRatingFlag(appRatingFlag);
            }

            @Override
            public void onError(String error) {
                if ("Unauthorized".equals(error)) {
                    CustomAppCompatActivity.goToPreSignInActivity(MessageDetailsActivity.this);
                }
            }
        });
    }

    public void goBack(View view) {
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The count of 1 set here is followed by the single decreaseApiCallsCount call in
        // onResume.
        initApiCallsTiming(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        decreaseApiCallsCount();
    }
}
