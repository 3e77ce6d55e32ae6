/*
 * Tests the message inbox with account 1 signed in. MessagesActivity lists Airship inbox messages
 * together with the server's, and MessageDetailsActivity shows one message and reports it read.
 * The stub inbox handle from signIn lets the tests see, on the server side, the read marks, the
 * deletions and the number of read reports. The static serverMessages map outlives activities, so
 * it is replaced before each test. The tests cover the list's order and read marks for both kinds,
 * deleting in edit mode, and a missing message showing the generic error.
 */
package com.jaldalix.stylist.view.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jaldalix.sdk.service.PreferencesService;
import com.jaldalix.stubserver.MessageRoutes;
import com.jaldalix.stylist.AppTestCase;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.view.ViewConstants;
import com.jaldalix.stylist.view.adapter.MessageArrayAdapter;
import com.jaldalix.stylist.view.dashboard.DashboardActivity;
import com.urbanairship.UAirship;
import com.urbanairship.richpush.RichPushMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.LinkedHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The message inbox (Airship messages and the server's) and a message's details.
 */
public class MessagesTest extends AppTestCase {

    /**
     * The stub server's inbox for account 1: find gives a message's fields, or null once it is
     * deleted, and reads counts the read reports received.
     */
    private MessageRoutes.Inbox inbox;

    @Before
    public void signIn() {
        PreferencesService.getInstance().saveSession(server.store().issueToken(server.store().account(1)));
        // The map is static, so a fresh one drops any messages left by an earlier test.
        MessagesActivity.serverMessages = new LinkedHashMap<>();
        inbox = MessageRoutes.inbox(server.store().account(1), server.store());
    }

    private static RichPushMessage airshipMessage(String id) {
        Bundle extras = new Bundle();
        extras.putString(MessageArrayAdapter.KEY_MESSAGE_SUBJECT, "Spring color launch");
        // An unread message whose subject sits in the extras under the adapter's key, which the
        // list row shows; the second argument shows as the details title.
        return new RichPushMessage(id, "Pravana", new Date(), false, extras, "https://messages.example/" + id);
    }

    private static View row(MessagesActivity messages, int position) {
        // Gets a fresh row from the adapter with no recycled view, so it can be checked and
        // clicked without the ListView laying it out.
        return messages.messageArrayAdapter.getView(position, null, messages.messagesLV);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void inboxListsBothKindsFeaturedFirstAndOpeningOneMarksItRead() {
        // Delivered before the activity is built, so it is in the inbox when the list first fills.
        UAirship.shared().getInbox().deliverMessage(airshipMessage("ua-1"));
        MessagesActivity messages = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        // Three rows: the Airship message and the server's 201 and 202.
        waitFor("the server's messages", () -> messages.messageArrayAdapter.getCount() == 3);

        // 201 is featured and exclusive; the Airship message and 202 keep their order after it.
        View featured = row(messages, 0);
        assertEquals("Members save 20% on color this week", text(featured, R.id.listViewMessageSenderMessageTV));
        assertEquals("CosmoProf", text(featured, R.id.listViewMessageSenderNameTV));
        assertEquals(View.VISIBLE, featured.findViewById(R.id.listViewMessageExclusiveTV).getVisibility());
        assertEquals("Spring color launch", text(row(messages, 1), R.id.listViewMessageSenderMessageTV));

        View second = row(messages, 2);
        // The notification icon is visible on the row of 202, which is still unread.
        assertEquals(View.VISIBLE, second.findViewById(R.id.listViewMessageNotificationIV).getVisibility());
        second.performClick();
        Intent opened = shadowOf(messages).getNextStartedActivity();
        // The details screen gets the server message's id through MESSAGE_ID.
        assertEquals("202", opened.getStringExtra(ViewConstants.MESSAGE_ID));
        MessageDetailsActivity details = Robolectric.buildActivity(MessageDetailsActivity.class, opened).setup().get();
        assertEquals("New education classes near you", details.messageDetailsTitleTV.getText().toString());
        // Opening the details sends the read mark; the server then sets readAt.
        waitFor("the server's read mark", () -> inbox.find(202).get("readAt") != null);

        row(messages, 1).performClick();
        MessageDetailsActivity airship = Robolectric.buildActivity(MessageDetailsActivity.class,
                shadowOf(messages).getNextStartedActivity()).setup().get();
        assertEquals("Pravana", airship.messageDetailsTitleTV.getText().toString());
        // The Airship message is marked read locally at once; reads reaching 2 shows that this
        // read was reported to the server too.
        assertTrue(UAirship.shared().getInbox().getMessage("ua-1").isRead());
        waitFor("the Airship read reported", () -> inbox.reads == 2);

        // The dashboard's badge counts the server's messages still unread: 201.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        waitFor("the badge", () -> "1".contentEquals(dashboard.dashboardMessagesCountTV.getText()));
    }

    @Test
    public void editModeDeletesTheCheckedServerMessage() {
        MessagesActivity messages = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        // No Airship message is delivered here, so only the server's two are listed.
        waitFor("the server's messages", () -> messages.messageArrayAdapter.getCount() == 2);

        messages.findViewById(R.id.messagesEditTV).performClick();
        // In edit mode, a click on row 1 (202) checks the row instead of opening it;
        // deleteSelected then deletes what is checked.
        row(messages, 1).performClick();
        messages.deleteSelected(null);

        waitFor("the delete", () -> inbox.find(202) == null);
        waitFor("the list without it", () -> messages.messageArrayAdapter.getCount() == 1);
        assertEquals("201", messages.messageArrayAdapter.getItem(0).getMessageId());
        // Edit mode ends once the delete has gone through.
        assertFalse(messages.editMode);
    }

    @Test
    public void aMessageThatIsGoneShowsTheGenericError() {
        // An id the inbox does not hold: the details screen shows the app's custom error dialog
        // and leaves message null.
        Intent intent = new Intent().putExtra(ViewConstants.MESSAGE_ID, "ua-deleted");
        MessageDetailsActivity details = Robolectric.buildActivity(MessageDetailsActivity.class, intent).setup().get();

        assertEquals("Something went wrong. Please try again.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.customDialogMessageTV)).getText().toString());
        assertNull(details.message);
        // A message that could not be loaded is never reported read.
        assertEquals(0, inbox.reads);
    }
}
