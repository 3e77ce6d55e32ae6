/*
 * Lists contacts for import, each with an add/added toggle, and supports text filtering and a
 * running selection count. The constructor's Filter searches originalClients, an unfiltered copy,
 * through ClientService. It then writes the matches back into clients, the adapter's backing list.
 * selectAll, deselectAll and the row toggles change selectedClients and report its size to the
 * hosting ImportContactsActivity. The context must therefore be that activity, since
 * updateSelectedContactsCount casts it. updateClients refills both lists so that later filtering
 * sees the new data.
 */
package com.jaldalix.stylist.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldalix.sdk.object.Client;
import com.jaldalix.sdk.service.implementation.ClientService;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.service.ImageService;
import com.jaldalix.stylist.view.client.ImportContactsActivity;

import java.util.ArrayList;
import java.util.List;

public class ContactArrayAdapter extends ArrayAdapter<Client>
{
    // PUBLIC STATIC PROPERTIES

    public static final String TAG = ContactArrayAdapter.class.getName();

    // PUBLIC PROPERTIES

    public Filter filter;

    /**
     * The same list handed to ArrayAdapter, which uses it as its backing store, so the clear and
     * add calls made while filtering change this list too; it always holds the rows currently
     * shown.
     */
    public List<Client> clients;

    /**
     * Snapshot of every client, untouched by filtering; the filter always searches this list, so
     * rows dropped by a narrower query come back when the query widens.
     */
    public List<Client> originalClients;

    /**
     * Clients marked for import, checked with List.contains and so matched by Client.equals; the
     * list is not tied to filtering, so a client hidden by a query stays selected.
     */
    public List<Client> selectedClients;

    // PUBLIC STATIC CLASSES

    public static class ViewHolder
    {
        public ImageView listViewImportContactPhotoIV;
        public TextView listViewImportContactNoPhotoTV;
        public TextView listViewImportContactNameTV;

        public FrameLayout listViewImportContactAddedFL;
        public TextView listViewImportContactAddTV;

        public View listViewImportContactDividerV;

        private ViewHolder()
        {
        }
    }

    // CONSTRUCTORS

    public ContactArrayAdapter(Context context, int resourceId, List<Client> clients)
    {
        super(context, resourceId, clients);

        this.clients = clients;
        this.originalClients = new ArrayList<>(clients);
        this.selectedClients = new ArrayList<>();

        // Per android.widget.Filter, performFiltering runs on a worker thread and publishResults
        // runs on the UI thread with its result.
        filter = new Filter()
        {
            @Override
            public FilterResults performFiltering(CharSequence constraint)
            {
                FilterResults filterResults = new FilterResults();

                // A null constraint leaves count at 0 and values null, so publishResults empties
                // the list and shows no rows.
                if (constraint != null)
                {
                    // An empty query restores every original client; any other query is matched by
                    // ClientService against originalClients.
                    if (!TextUtils.isEmpty(constraint))
                    {
                        constraint.toString();

                        List<Client> filteredList = ClientService.getInstance().getFilteredClients(constraint.toString(), originalClients);

                        filterResults.count = filteredList.size();
                        filterResults.values = filteredList;
                    }
                    else
                    {
                        filterResults.count = originalClients.size();
                        filterResults.values = originalClients;
                    }
                }

                return filterResults;
            }

            @Override
            public void publishResults(CharSequence charSequence, FilterResults filterResults)
            {
                // Clearing first and then adding each result rewrites the backing list clients in
                // the new order; each ArrayAdapter change notifies the list view.
                ContactArrayAdapter.this.clear();

                if (filterResults != null)
                {
                    // A count of 0 skips the loop, so values is never iterated when it is null.
                    if (filterResults.count > 0)
                    {
                        for (Client client : (ArrayList<Client>) filterResults.values)
                        {
                            ContactArrayAdapter.this.add(client);
                        }
                    }
                }
            }
        };
    }

    // PRIVATE METHODS

    private void updateSelectedContactsCount()
    {
        ((ImportContactsActivity) getContext()).updateSelectionCount(selectedClients.size());
    }

    // PUBLIC METHODS

    public void deselectAll()
    {
        // notifyDataSetChanged rebinds the visible rows, so each one switches back from the added
        // marker to the add button.
        selectedClients.clear();

        notifyDataSetChanged();

        updateSelectedContactsCount();
    }

    /**
     * Returns the custom filter instead of ArrayAdapter's built-in one, so queries go through
     * ClientService and originalClients.
     */
    @Override
    public Filter getFilter()
    {
        return filter;
    }

    /**
     * Returns the live list rather than a copy, so changes made by the caller change the selection
     * itself.
     */
    public List<Client> getSelectedClients()
    {
        return selectedClients;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final ViewHolder viewHolder;

        // View holder pattern: a freshly inflated row looks up its children once and stores them
        // in its tag, and a recycled row reads them back from the tag.
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listview_import_contact, parent, false);

            viewHolder = new ViewHolder();

            viewHolder.listViewImportContactPhotoIV         = (ImageView)    convertView.findViewById(R.id.listViewImportContactPhotoIV);
            viewHolder.listViewImportContactNoPhotoTV       = (TextView)     convertView.findViewById(R.id.listViewImportContactNoPhotoTV);
            viewHolder.listViewImportContactNameTV          = (TextView)     convertView.findViewById(R.id.listViewImportContactNameTV);

            viewHolder.listViewImportContactAddedFL         = (FrameLayout)  convertView.findViewById(R.id.listViewImportContactAddedFL);
            viewHolder.listViewImportContactAddTV           = (TextView)     convertView.findViewById(R.id.listViewImportContactAddTV);

            viewHolder.listViewImportContactDividerV        = (View)         convertView.findViewById(R.id.listViewImportContactDividerV);

            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Client client = getItem(position);

        String photoUrl = client.getPhotoUrl();

        // With a photo URL the rounded photo is shown; without one, the client's initials take its
        // place.
        if (!TextUtils.isEmpty(photoUrl))
        {
            ImageService.getInstance().showRoundedImageFromPath(photoUrl, viewHolder.listViewImportContactPhotoIV);

            viewHolder.listViewImportContactPhotoIV.setVisibility(View.VISIBLE);
            viewHolder.listViewImportContactNoPhotoTV.setVisibility(View.GONE);
        }
        else
        {
            viewHolder.listViewImportContactNoPhotoTV.setText(client.getInitials());

            viewHolder.listViewImportContactNoPhotoTV.setVisibility(View.VISIBLE);
            viewHolder.listViewImportContactPhotoIV.setVisibility(View.GONE);
        }

        viewHolder.listViewImportContactNameTV.setText(client.getFullName());

        // Both toggle views are set on every bind because a recycled row still carries the
        // visibility it had for its previous client.
        if (selectedClients.contains(client))
        {
            viewHolder.listViewImportContactAddedFL.setVisibility(View.VISIBLE);
            viewHolder.listViewImportContactAddTV.setVisibility(View.GONE);
        }
        else
        {
            viewHolder.listViewImportContactAddedFL.setVisibility(View.GONE);
            viewHolder.listViewImportContactAddTV.setVisibility(View.VISIBLE);
        }

        // Listeners are replaced on every bind so a recycled row acts on the client it now shows.
        // Tapping the added marker removes that client and updates only this row's views, with no
        // full notifyDataSetChanged.
        viewHolder.listViewImportContactAddedFL.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (selectedClients.contains(client))
                {
                    selectedClients.remove(client);

                    updateSelectedContactsCount();

                    viewHolder.listViewImportContactAddedFL.setVisibility(View.GONE);
                    viewHolder.listViewImportContactAddTV.setVisibility(View.VISIBLE);
                }
            }
        });

        // The contains check keeps a client from being added twice if the add view is tapped again
        // before the row rebinds.
        viewHolder.listViewImportContactAddTV.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!selectedClients.contains(client))
                {
                    selectedClients.add(client);

                    updateSelectedContactsCount();

                    viewHolder.listViewImportContactAddedFL.setVisibility(View.VISIBLE);
                    viewHolder.listViewImportContactAddTV.setVisibility(View.GONE);
                }
            }
        });

        // With 5 rows, only position 4 counts as last.
        boolean isLast = getCount() - 1 == position;

        // The last row has no divider below it
        if (isLast)
        {
            viewHolder.listViewImportContactDividerV.setVisibility(View.GONE);
        }
        else
        {
            viewHolder.listViewImportContactDividerV.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Selects only the rows in clients, which are the rows surviving the current filter; clearing
     * first keeps any client from being listed twice.
     */
    public void selectAll()
    {
        selectedClients.clear();
        selectedClients.addAll(clients);

        notifyDataSetChanged();

        updateSelectedContactsCount();
    }

    /**
     * Refills both the shown list and the unfiltered copy so the next filter pass searches the new
     * data; selectedClients is left as it is.
     */
    public void updateClients(List<Client> clients)
    {
        this.clients.clear();
        this.clients.addAll(clients);

        this.originalClients.clear();
        this.originalClients.addAll(clients);

        notifyDataSetChanged();
    }
}
