/*
 * Provides the loading row used by the pagination library at the end of a RecyclerView list.
 * onCreateViewHolder inflates the pagination_loading layout into a holder that caches its text and
 * image views, and onBindViewHolder fills them. Binding sets the localized loading text and loads
 * the row image with Glide.
 */
package com.jaldalix.stylist.view.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldalix.stylist.R;
import com.bumptech.glide.Glide;
import com.paginate.recycler.LoadingListItemCreator;

public class CustomLoadingListItemCreator implements LoadingListItemCreator
{
    public Context context;

    public CustomLoadingListItemCreator(Context context)
    {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pagination_loading, parent, false);
        return new LoadingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Uses the context given to the constructor, not the parent's, for both the string and the
        // Glide request.
        String message = context.getString(R.string.loading);

        // set the message
        LoadingViewHolder vh = (LoadingViewHolder) holder;
        vh.loadingTV.setText(message);
        String uri = "";

        Glide
              .with(context)
              .load(uri)
              .placeholder(R.drawable.glide_placeholder)
              .error(R.drawable.glide_placeholder) // error placeholder if failed to load
              // image via URL
              .into(vh.imageView);
    }

    /**
     * Caches the two child views once per inflated row, so binding does not repeat findViewById.
     */
    public static class LoadingViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView imageView;
        public TextView loadingTV;

        public LoadingViewHolder(View itemView)
        {
            super(itemView);
            loadingTV = itemView.findViewById(R.id.loadingTV);
            imageView = itemView.findViewById(R.id.loadingIV);
        }
    }
}
