/*
 * Backs a client autocomplete. A Filter matches the typed text against the full list in the
 * clients field through ClientService, then replaces the adapter's displayed items with the
 * matches. When nothing matches, a placeholder Client with id -1 and first name "Client not found"
 * is shown instead: getView hides its photo and initials, and isEnabled makes it unselectable.
 * Real clients show a rounded photo when a URL exists and their initials otherwise, and the
 * divider is hidden on the last row.
 */
package com.jaldalix.stylist.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldalix.sdk.object.Client;
import com.jaldalix.sdk.service.implementation.ClientService;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.service.ImageService;

import java.util.ArrayList;
import java.util.List;

public class ClientArrayAdapter extends ArrayAdapter<Client> {

    /**
     * The unfiltered source for every search; the displayed items are a separate list that
     * publishResults clears and refills.
     */
    public List<Client> clients;
    public Filter filter;
    public static final String CLIENT_NOT_FOUND = "Client not found";
    /**
     * Compared with equals in getView and isEnabled, so a placeholder is recognized by value, not
     * by reference.
     */
    public static final Integer CLIENT_NOT_FOUND_ID = -1;

    public static final String TAG = ClientArrayAdapter.class.getName();

    public ClientArrayAdapter(Context context, int resource, List<Client> clients) {
        // The super call receives no list, so the adapter shows nothing until the first filter
        // result is published.
        super(context, resource);
        this.clients = clients;
        filter = new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();

                // As is usual for Filter, this runs off the UI thread. A null constraint leaves
                // count at 0 and values null, so publishResults clears the list and adds nothing.
                if (constraint != null) {
                    // Filter clients
                    List<Client> filteredClients = ClientService.getInstance().getFilteredClients(constraint.toString(), ClientArrayAdapter.this.clients);

                    // Adds a placeholder entry when no client matches
                    if (filteredClients.isEmpty()) {
                        // The placeholder is added to the list returned by getFilteredClients, so
                        // an empty search still yields one row (count 1) telling the user no
                        // client matched.
                        Client dummyClient = new Client();
                        dummyClient.setClientId(CLIENT_NOT_FOUND_ID);
                        dummyClient.setFirstName(CLIENT_NOT_FOUND);
                        filteredClients.add(dummyClient);
                    }

                    filterResults.count = filteredClients.size();
                    filterResults.values = filteredClients;
                }

                return filterResults;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                // Re-render listview
                clear();

                // publishResults runs on the UI thread, where clear and add update the displayed
                // items directly.
                if (results != null && results.count > 0) {
                    // The cast expects getFilteredClients to return an ArrayList, since values is
                    // the list built in performFiltering.
                    for (Client client : (ArrayList<Client>) results.values) {
                        add(client);
                    }
                }
            }
        };
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    public static class ViewHolder {
        public ImageView autoCompleteTextViewClientProfilePhotoIV;
        public TextView autoCompleteTextViewClientNoProfilePhotoTV;
        public TextView autoCompleteTextViewClientNameTV;
        public View autoCompleteTextViewClientDividerV;

        private ViewHolder() {}
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.autocompletetextview_client, parent, false);

            holder = new ViewHolder();
            holder.autoCompleteTextViewClientProfilePhotoIV = convertView.findViewById(R.id.autoCompleteTextViewClientProfilePhotoIV);
            holder.autoCompleteTextViewClientNoProfilePhotoTV = convertView.findViewById(R.id.autoCompleteTextViewClientNoProfilePhotoTV);
            holder.autoCompleteTextViewClientNameTV = convertView.findViewById(R.id.autoCompleteTextViewClientNameTV);
            holder.autoCompleteTextViewClientDividerV = convertView.findViewById(R.id.autoCompleteTextViewClientDividerV);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Photo
        final Client client = getItem(position);
        String photo = client.getPhotoUrl();
        // Integer.equals returns false for a null id, so a client without an id is treated as a
        // real client, not the placeholder.
        if (!CLIENT_NOT_FOUND_ID.equals(client.getClientId())) {
            if (!TextUtils.isEmpty(photo)) {
                // Displays profile photo
                ImageService.getInstance().showRoundedImageFromUrl(photo, holder.autoCompleteTextViewClientProfilePhotoIV);
                holder.autoCompleteTextViewClientProfilePhotoIV.setVisibility(View.VISIBLE);
                holder.autoCompleteTextViewClientNoProfilePhotoTV.setVisibility(View.GONE);
            } else {
                // Displays client initials
                holder.autoCompleteTextViewClientNoProfilePhotoTV.setText(client.getInitials());
                holder.autoCompleteTextViewClientNoProfilePhotoTV.setVisibility(View.VISIBLE);
                holder.autoCompleteTextViewClientProfilePhotoIV.setVisibility(View.GONE);
            }
        } else {
            // The placeholder has neither photo nor initials, so both views are hidden and only
            // the name text remains.
            holder.autoCompleteTextViewClientProfilePhotoIV.setVisibility(View.GONE);
            holder.autoCompleteTextViewClientNoProfilePhotoTV.setVisibility(View.GONE);
        }
        // Client name
        holder.autoCompleteTextViewClientNameTV.setText(client.getFullName());

        // Hide divider on last position
        boolean isLastPosition = (getCount() - 1) == position;
        // The divider is set in both branches because recycled rows keep their old visibility.
        // Example: with 4 rows, only position 3 hides it.
        if (isLastPosition) {
            holder.autoCompleteTextViewClientDividerV.setVisibility(View.GONE);
        } else {
            holder.autoCompleteTextViewClientDividerV.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        Client client = getItem(position);
        // Returning false for the placeholder makes the "Client not found" row unselectable in the
        // dropdown.
        return !CLIENT_NOT_FOUND_ID.equals(client.getClientId());
    }

}
