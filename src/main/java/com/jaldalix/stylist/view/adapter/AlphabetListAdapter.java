/*
 * Turns a list of services or clients into an alphabetical RecyclerView list with a one-letter
 * header row before each run of items that share an uppercase first letter. updateList sorts the
 * input, builds the flat alphabetRows list of section, service and client rows, and refreshes the
 * view. getItemViewType maps each row's class to a layout, onCreateViewHolder inflates that
 * layout, and onBindViewHolder fills it. Whether a row shows its inner or final divider depends on
 * the row after it. Only client rows report clicks, through the listener given to
 * onClientListItemClick.
 */
package com.jaldalix.stylist.view.adapter;

import app.util.TextHelper;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldalix.sdk.object.Service;
import com.jaldalix.sdk.object.client.ClientList;
import com.jaldalix.stylist.LoxaBeautyUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.service.ImageService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlphabetListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = AlphabetListAdapter.class.getName();

    /**
     * View type codes returned by getItemViewType and switched on when creating and binding
     * holders; a row of any other class gets -1.
     */
    public final int SECTION = 0;
    public final int SERVICE = 1;
    public final int CLIENT = 2;

    /**
     * Set by onClientListItemClick and called only from client rows' click handler, so it must be
     * set before a client row can be tapped.
     */
    public CustomItemClickListener itemClickListener;

    /**
     * Rows in display order, with section headers placed between items; updateList and
     * removeClientsList clear and refill this same list.
     */
    public List<AlphabetRow> alphabetRows;
    /**
     * When true, the trailing icon on service and client rows is hidden at bind time.
     */
    public boolean enableSelectMode;


    /**
     * Common view of every row: the header letter for sections, the name for services and clients.
     */
    public interface AlphabetRow {
        String getText();
    }

    /**
     * Builds the rows right away, so the list passed here is sorted in place and must not be null.
     */
    public AlphabetListAdapter(List list, boolean enableSelectMode) {
        this.alphabetRows = new ArrayList<>();
        this.enableSelectMode = enableSelectMode;
        updateList(list);
    }

    public void removeClientsList() {
        if (!alphabetRows.isEmpty()) {
            alphabetRows.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * The click handler reads the holder's position when the tap happens, not when the holder is
     * created, so a recycled holder reports the row it currently shows.
     */
    @NonNull
    private RecyclerView.ViewHolder getClientsViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.listview_alphabet_client, parent, false);
        RecyclerView.ViewHolder clientViewHolder = new ClientViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.onItemClick(view, clientViewHolder.getPosition());
            }
        });
        return clientViewHolder;
    }

    @NonNull
    private RecyclerView.ViewHolder getSectionViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.listview_alphabet_section, parent, false);
        return new SectionViewHolder(view);
    }

    @NonNull
    private RecyclerView.ViewHolder getServiceViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.listview_alphabet_service, parent, false);
        return new ServiceViewHolder(view);
    }

    /**
     * Returns null for a position outside the list instead of throwing; onBindViewHolder relies on
     * this when it looks one row past the last.
     */
    public Object getItem(int position) {
        try {
            return alphabetRows.get(position);
        } catch (IndexOutOfBoundsException e) {
            // Do nothing
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return (alphabetRows == null) ? 0 : alphabetRows.size();
    }

    /**
     * Checks the row's class in order; null from getItem, or any unexpected row class, gives -1,
     * which onCreateViewHolder and onBindViewHolder both skip.
     */
    @Override
    public int getItemViewType(int position) {
        if (getItem(position) instanceof AlphabetSection) {
            return SECTION;
        } else if (getItem(position) instanceof AlphabetService) {
            return SERVICE;
        } else if (getItem(position) instanceof AlphabetClient) {
            return CLIENT;
        } else {
            return -1;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case SECTION:
                SectionViewHolder sectionHolder = (SectionViewHolder) holder;
                AlphabetSection section = (AlphabetSection) getItem(position);
                sectionHolder.listViewAlphabetSectionTV.setText(section.getText());
                break;

            case SERVICE:
                ServiceViewHolder serviceHolder = (ServiceViewHolder) holder;
                AlphabetService service = (AlphabetService) getItem(position);
                serviceHolder.listViewAlphabetServiceNameTV.setText(service.getText());
                serviceHolder.listViewAlphabetServicePriceTV.setText(service.getPrice());
                if (enableSelectMode) {
                    serviceHolder.listViewAlphabetServiceIV.setVisibility(View.GONE);
                } else {
                    serviceHolder.listViewAlphabetServiceIV.setVisibility(View.VISIBLE);
                }
                // The inner divider is hidden before a section header and on the last row, which
                // shows the final divider instead. For example, with rows A, Alex, Anna, B, Bob:
                // Alex shows its divider, Anna hides it because B follows, and Bob hides it and
                // shows the final divider.
                AlphabetRow nextRow = (AlphabetRow) getItem(position + 1);
                boolean isLast = (getItemCount() - 1 == position);
                if ((nextRow != null && nextRow instanceof AlphabetSection) || isLast) {
                    serviceHolder.listViewAlphabetServiceDividerV.setVisibility(View.GONE);
                } else {
                    serviceHolder.listViewAlphabetServiceDividerV.setVisibility(View.VISIBLE);
                }
                if (isLast) {
                    serviceHolder.listViewAlphabetServiceFinalDividerV.setVisibility(View.VISIBLE);
                } else {
                    serviceHolder.listViewAlphabetServiceFinalDividerV.setVisibility(View.GONE);
                }
                break;

            case CLIENT:
                ClientViewHolder clientHolder = (ClientViewHolder) holder;
                AlphabetClient client = (AlphabetClient) getItem(position);

                // A non-empty photo URL loads a rounded thumbnail; otherwise the client's initials
                // show in its place, and the other view is hidden so recycled holders don't keep
                // the previous client's state.
                String photoUrl = client.getClient().getPhotoUrl();
                if (!TextUtils.isEmpty(photoUrl)) {
                    ImageService.getInstance().showRoundedThumbnailFromUrl(photoUrl, clientHolder.listViewAlphabetClientProfilePhotoIV);
                    clientHolder.listViewAlphabetClientProfilePhotoIV.setVisibility(View.VISIBLE);
                    clientHolder.listViewAlphabetClientNoProfilePhotoTV.setVisibility(View.GONE);
                } else {
                    clientHolder.listViewAlphabetClientNoProfilePhotoTV.setText(client.getInitials());
                    clientHolder.listViewAlphabetClientNoProfilePhotoTV.setVisibility(View.VISIBLE);
                    clientHolder.listViewAlphabetClientProfilePhotoIV.setVisibility(View.GONE);
                }

                clientHolder.listViewAlphabetClientNameTV.setText(client.getText());
                if (enableSelectMode) {
                    clientHolder.listViewAlphabetClientIV.setVisibility(View.GONE);
                } else {
                    clientHolder.listViewAlphabetClientIV.setVisibility(View.VISIBLE);
                }
                // Same divider rules as for service rows, applied to the client layout's dividers.
                AlphabetRow nextRow1 = (AlphabetRow) getItem(position + 1);
                boolean isLast1 = (getItemCount() - 1 == position);
                if ((nextRow1 != null && nextRow1 instanceof AlphabetSection) || isLast1) {
                    clientHolder.listViewAlphabetClientDividerV.setVisibility(View.GONE);
                } else {
                    clientHolder.listViewAlphabetClientDividerV.setVisibility(View.VISIBLE);
                }
                if (isLast1) {
                    clientHolder.listViewAlphabetClientFinalDividerV.setVisibility(View.VISIBLE);
                } else {
                    clientHolder.listViewAlphabetClientFinalDividerV.setVisibility(View.GONE);
                }

                break;

            default:
                break;
        }
    }

    /**
     * The id is the position itself, so it changes whenever rows are added or removed above an
     * item.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Stores the listener that client rows call with the view and the holder's position.
     */
    public void onClientListItemClick(CustomItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public static interface CustomItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * For a view type other than the three constants, no holder is created and null is returned.
     */
    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case SECTION:
                viewHolder = getSectionViewHolder(parent, inflater);
                break;

            case SERVICE:
                viewHolder = getServiceViewHolder(parent, inflater);
                break;

            case CLIENT:
                viewHolder = getClientsViewHolder(parent, inflater);
                break;

            default:
                break;
        }

        return viewHolder;
    }


    /**
     * Clears the rows, sorts the caller's list in place, then walks it and adds a section row each
     * time the uppercase first letter changes. Names Alex, anna and Bob, in that sorted order,
     * give A, Alex, anna, B, Bob. Grouping depends on the sort: if two runs with the same letter
     * are not next to each other, each run gets its own header.
     */
    public void updateList(List list) {
        alphabetRows.clear();

        Collections.sort(list);

        if (!list.isEmpty()) {
            // The row type is chosen from the list's element class; only Service and ClientList
            // produce rows, and any other class leaves the list empty.
            Class clazz = LoxaBeautyUtils.getListType(list);

            // Starts empty so the first item always opens a section.
            String lastFirstLetter = "";
            if (clazz.equals(Service.class)) {
                for (Service service : ((List<Service>) list)) {
                    try {
                        // An empty or null name throws here; the catch skips that item without
                        // adding a header or a row.
                        String firstLetter = service.getName().substring(0, 1).toUpperCase();
                        if (!firstLetter.equals(lastFirstLetter)) {
                            alphabetRows.add(new AlphabetSection(firstLetter));
                            lastFirstLetter = firstLetter;
                        }
                        AlphabetService alphabetService = new AlphabetService(service);
                        alphabetRows.add(alphabetService);
                    } catch (Exception e) {
                        // Do nothing
                    }
                }
            } else if (clazz.equals(ClientList.class)) {
                for (ClientList client : ((List<ClientList>) list)) {
                    try {
                        // Same header logic as for services, keyed on the client's full name.
                        String firstLetter = client.getFullName().substring(0, 1).toUpperCase();
                        if (!firstLetter.equals(lastFirstLetter)) {
                            alphabetRows.add(new AlphabetSection(firstLetter));
                            lastFirstLetter = firstLetter;
                        }
                        AlphabetClient alphabetClient = new AlphabetClient(client);
                        alphabetRows.add(alphabetClient);
                    } catch (Exception e) {
                        // Do nothing
                    }
                }
            }
        }

        // Called even when the input is empty, so the view is cleared to match the empty rows.
        notifyDataSetChanged();
    }


    /**
     * Holds the header row's text view, looked up once when the holder is created.
     */
    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        public TextView listViewAlphabetSectionTV;

        public SectionViewHolder(View v) {
            super(v);
            this.listViewAlphabetSectionTV = v.findViewById(R.id.listViewAlphabetSectionTV);
        }
    }

    /**
     * Caches the service row's icon, name, price and both divider views for reuse across binds.
     */
    public static class ServiceViewHolder extends RecyclerView.ViewHolder {
        public ImageView listViewAlphabetServiceIV;
        public TextView listViewAlphabetServiceNameTV;
        public TextView listViewAlphabetServicePriceTV;
        public View listViewAlphabetServiceDividerV;
        public View listViewAlphabetServiceFinalDividerV;

        public ServiceViewHolder(View v) {
            super(v);
            this.listViewAlphabetServiceIV = v.findViewById(R.id.listViewAlphabetServiceIV);
            this.listViewAlphabetServiceNameTV = v.findViewById(R.id.listViewAlphabetServiceNameTV);
            this.listViewAlphabetServicePriceTV = v.findViewById(R.id.listViewAlphabetServicePriceTV);
            this.listViewAlphabetServiceDividerV = v.findViewById(R.id.listViewAlphabetServiceDividerV);
            this.listViewAlphabetServiceFinalDividerV = v.findViewById(R.id.listViewAlphabetServiceFinalDividerV);
        }
    }

    /**
     * Caches the client row's photo, initials, name, icon and both divider views.
     */
    public static class ClientViewHolder extends RecyclerView.ViewHolder {
        public ImageView listViewAlphabetClientProfilePhotoIV;
        public ImageView listViewAlphabetClientIV;
        public TextView listViewAlphabetClientNoProfilePhotoTV;
        public TextView listViewAlphabetClientNameTV;
        public View listViewAlphabetClientDividerV;
        public View listViewAlphabetClientFinalDividerV;

        public ClientViewHolder(View v) {
            super(v);
            this.listViewAlphabetClientProfilePhotoIV = v.findViewById(R.id.listViewAlphabetClientProfilePhotoIV);
            this.listViewAlphabetClientIV = v.findViewById(R.id.listViewAlphabetClientIV);
            this.listViewAlphabetClientNoProfilePhotoTV = v.findViewById(R.id.listViewAlphabetClientNoProfilePhotoTV);
            this.listViewAlphabetClientNameTV = v.findViewById(R.id.listViewAlphabetClientNameTV);
            this.listViewAlphabetClientDividerV = v.findViewById(R.id.listViewAlphabetClientDividerV);
            this.listViewAlphabetClientFinalDividerV = v.findViewById(R.id.listViewAlphabetClientFinalDividerV);
        }
    }

    /**
     * Header row carrying the single uppercase letter that groups the items after it.
     */
    public class AlphabetSection implements AlphabetRow {
        public String indexLetter;

        public AlphabetSection(String indexLetter) {
            this.indexLetter = indexLetter;
        }

        @Override
        public String getText() {
            return indexLetter;
        }
    }

    /**
     * Row wrapping a Service; its text is the service name.
     */
    public class AlphabetService implements AlphabetRow {
        public Service service;

        public AlphabetService(Service service) {
            this.service = service;
        }

        @Override
        public String getText() {
            return service.getName();
        }

        public Service getService() {
            return service;
        }

        /**
         * A dollar sign followed by the price as returned by getTwoFixedDecimalsString.
         */
        public String getPrice() {
            return TextHelper.newBuilderWith("$")
                    .append(LoxaBeautyUtils.getTwoFixedDecimalsString(service.getPrice()))
                    .toString();
        }
    }

    /**
     * Row wrapping a ClientList; its text is the full name and its initials come from the client
     * object.
     */
    public class AlphabetClient implements AlphabetRow {
        public ClientList client;

        public AlphabetClient(ClientList client) {
            this.client = client;
        }

        @Override
        public String getText() {
            return client.getFullName();
        }

        public ClientList getClient() {
            return client;
        }

        public String getInitials() {
            return client.getInitials();
        }

    }


}
