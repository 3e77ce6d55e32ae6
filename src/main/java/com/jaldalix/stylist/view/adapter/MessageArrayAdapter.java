/*
 * Shows RichPushMessage rows in a list, with feature-flagged messages sorted to the top and an
 * edit mode that swaps the unread marker for a delete checkbox. Callers push data through
 * updateMessagesList, which reorders the messages by the is_feature extra before replacing the
 * adapter contents. getView then binds each row from the message's extras bundle (thumbnail,
 * subject, exclusive flag) and from its title and sent date. Each row's child views are looked up
 * once and cached in a ViewHolder kept as the row's tag, so recycled rows skip findViewById.
 * Tapping a row opens MessageDetailsActivity with the message id.
 */
package com.jaldalix.stylist.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.jaldalix.stylist.LoxaBeautyDateUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.service.ImageService;
import com.jaldalix.stylist.view.message.MessageDetailsActivity;
import com.urbanairship.richpush.RichPushMessage;

import java.util.ArrayList;
import java.util.List;

public class MessageArrayAdapter extends ArrayAdapter<RichPushMessage>
{
    public static final String TAG = MessageArrayAdapter.class.getName();
    /**
     * Keys read from each message's extras bundle; the feature and exclusive values count as set
     * only when, after trimming, they equal "yes" or "true" in any letter case.
     */
    public static final String KEY_MESSAGE_THUMBNAIL_URL = "message_thumbnail_url";
    public static final String KEY_MESSAGE_SUBJECT = "message_subject";
    public static final String KEY_EXCLUSIVE = "is_exclusive";
    public static final String KEY_FEATURE = "is_feature";

    /**
     * Read on every getView call, so a change shows on rows drawn after the next refresh; when
     * true, rows show the delete checkbox and hide the unread marker and the message image.
     */
    public boolean enableEditMode;

    public MessageArrayAdapter(Context context, int resource, List<RichPushMessage> objects, boolean enableEditMode) {
        super(context, resource, objects);

        this.enableEditMode = enableEditMode;
    }

    /**
     * Splits messages into two groups by the is_feature extra and concatenates them, keeping the
     * original order inside each group; a missing bundle or key counts as "no". For example [A no,
     * B yes, C " TRUE "] becomes [B, C, A]. A new list is returned and the input is not changed.
     */
    private List<RichPushMessage> sortMessagesList(List<RichPushMessage> messages)
    {
        List<RichPushMessage> featureYesMessages = new ArrayList<>();
        List<RichPushMessage> featureNoMessages = new ArrayList<>();
        List<RichPushMessage> sorted = new ArrayList<>();

        for (RichPushMessage message : messages)
        {
            Bundle bundle = message.getExtras();
            String feature = "no";

            if (bundle != null)
            {
                feature = bundle.getString(KEY_FEATURE, "no").trim();
            }

            if (feature.equalsIgnoreCase("yes") || feature.equalsIgnoreCase("true"))
            {
                featureYesMessages.add(message);
            }
            else
            {
                featureNoMessages.add(message);
            }
        }

        sorted.addAll(featureYesMessages);
        sorted.addAll(featureNoMessages);

        return sorted;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Only a freshly inflated row needs its child views looked up; recycled rows already carry
        // their ViewHolder as the tag.
        if (convertView == null)
        {
            convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listview_message, parent, false);;

            viewHolder = new ViewHolder();

            viewHolder.listViewMessageNotificationIV = (ImageView) convertView.findViewById(R.id.listViewMessageNotificationIV);
            viewHolder.listViewMessageDeleteRadioButtonIV = (CheckBox) convertView.findViewById(R.id.listViewMessageDeleteRadioButtonIV);
            viewHolder.listViewMessageSenderPhotoIV = (ImageView) convertView.findViewById(R.id.listViewMessageSenderPhotoIV);
            viewHolder.listViewMessageSenderNameTV = (TextView) convertView.findViewById(R.id.listViewMessageSenderNameTV);
            viewHolder.listViewMessageCreatedTV = (TextView) convertView.findViewById(R.id.listViewMessageCreatedTV);
            viewHolder.listViewMessageS = (Space) convertView.findViewById(R.id.listViewMessageS);
            viewHolder.listViewMessageExclusiveTV = (TextView) convertView.findViewById(R.id.listViewMessageExclusiveTV);
            viewHolder.listViewMessageSenderMessageTV = (TextView) convertView.findViewById(R.id.listViewMessageSenderMessageTV);
            viewHolder.listViewMessageIV = (ImageView) convertView.findViewById(R.id.listViewMessageIV);
            viewHolder.listViewMessageDividerV = convertView.findViewById(R.id.listViewMessageDividerV);

            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final RichPushMessage message = getItem(position);

        // Recycled rows keep the visibility they had before, so both branches set the checkbox and
        // the unread marker explicitly.
        if (enableEditMode)
        {
            viewHolder.listViewMessageNotificationIV.setVisibility(View.INVISIBLE);
            viewHolder.listViewMessageDeleteRadioButtonIV.setVisibility(View.VISIBLE);
            viewHolder.listViewMessageIV.setVisibility(View.INVISIBLE);
        }
        else
        {
            // Unread messages show the notification marker; read ones hide it but keep its space
            // (INVISIBLE, not GONE).
            if (message != null)
            {
                if (!message.isRead())
                {
                    viewHolder.listViewMessageNotificationIV.setVisibility(View.VISIBLE);
                }
                else
                {
                    viewHolder.listViewMessageNotificationIV.setVisibility(View.INVISIBLE);
                }
            }

            viewHolder.listViewMessageDeleteRadioButtonIV.setVisibility(View.GONE);
        }

        if (message != null)
        {
            Bundle bundle = message.getExtras();

            String exclusive = "no";

            if (bundle != null)
            {
                exclusive = bundle.getString(KEY_EXCLUSIVE, "no").trim();
            }

            // An exclusive message shows the exclusive label and removes the spacer; otherwise the
            // spacer takes the label's place, so exactly one of the two is visible.
            if (bundle != null && (exclusive.equalsIgnoreCase("yes") || exclusive.equalsIgnoreCase("true")))
            {
                viewHolder.listViewMessageS.setVisibility(View.GONE);
                viewHolder.listViewMessageExclusiveTV.setVisibility(View.VISIBLE);
            }
            else
            {
                viewHolder.listViewMessageS.setVisibility(View.VISIBLE);
                viewHolder.listViewMessageExclusiveTV.setVisibility(View.GONE);
            }

            if (bundle != null)
            {
                // The sender photo comes from the thumbnail URL extra and is loaded center-cropped
                // through ImageService; the subject defaults to an empty string when its key is
                // missing.
                String url = bundle.getString(KEY_MESSAGE_THUMBNAIL_URL);

                ImageService.getInstance().showImageFromUrlCenterCroppedWithPlaceholderAndError(url, viewHolder.listViewMessageSenderPhotoIV, null, R.drawable.cosmoprof);
                String subject = bundle.getString(KEY_MESSAGE_SUBJECT, "");
                viewHolder.listViewMessageSenderMessageTV.setText(subject);
            }

            viewHolder.listViewMessageSenderNameTV.setText(message.getTitle());
            viewHolder.listViewMessageCreatedTV.setText(LoxaBeautyDateUtils.getMessageStringifiedDate(message.getSentDate(), false));
        }

        // For example, with 5 rows only position 4 counts as the last child.
        boolean isLastChild = (getCount() - 1) == position;

        // The last row has no divider below it
        if (isLastChild)
        {
            viewHolder.listViewMessageDividerV.setVisibility(View.GONE);
        }
        else
        {
            viewHolder.listViewMessageDividerV.setVisibility(View.VISIBLE);
        }

        // The listener is replaced on every bind so that it captures this row's message and not
        // the one the recycled view showed before; the id is passed to the detail screen under the
        // "message_id" extra.
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(getContext(), MessageDetailsActivity.class);
                intent.putExtra("message_id", message.getMessageId());
                getContext().startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Sorting happens only here and not in the constructor, so the list given at construction
     * keeps its order until the first update. clear and addAll replace the whole contents before
     * the explicit refresh.
     */
    public void updateMessagesList(List<RichPushMessage> messages)
    {
        messages = sortMessagesList(messages);
        super.clear();
        super.addAll(messages);
        notifyDataSetChanged();
    }

    /**
     * Holds the child views looked up for one row; the private constructor means only this adapter
     * creates instances.
     */
    public static class ViewHolder
    {
        public ImageView listViewMessageNotificationIV;
        public CheckBox listViewMessageDeleteRadioButtonIV;
        public ImageView listViewMessageSenderPhotoIV;
        public TextView listViewMessageSenderNameTV;
        public TextView listViewMessageCreatedTV;
        public Space listViewMessageS;
        public TextView listViewMessageExclusiveTV;
        public TextView listViewMessageSenderMessageTV;
        public ImageView listViewMessageIV;
        public View listViewMessageDividerV;

        private ViewHolder() {}
    }
}
