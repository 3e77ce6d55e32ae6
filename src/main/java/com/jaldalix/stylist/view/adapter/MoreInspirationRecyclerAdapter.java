/*
 * Feeds a RecyclerView with cards for inspiration articles, each card showing the article image
 * and its HTML-formatted title. The adapter keeps its own LinkedList copy of the articles, filled
 * by the constructor and replaced by setArticles, so later changes to a caller's list do not reach
 * it. onCreateViewHolder inflates a card whose ViewHolder caches its two child views.
 * onBindViewHolder fills those views and makes the card open InspirationArticleActivity with the
 * article attached.
 */
package com.jaldalix.stylist.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldalix.sdk.object.InspirationArticle;
import com.jaldalix.stylist.LoxaBeautyUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.service.ImageService;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.inspiration.InspirationArticleActivity;

import java.util.LinkedList;
import java.util.List;

public class MoreInspirationRecyclerAdapter extends RecyclerView.Adapter<MoreInspirationRecyclerAdapter.ViewHolder>
{
    public List<InspirationArticle> inspirationArticles;
    public Context context;

    /**
     * Constructor that pass in the inspiration article list we have and the context
     */
    public MoreInspirationRecyclerAdapter(Context context, List<InspirationArticle> inspirationArticles)
    {
        this.context = context;
        // A null argument leaves the list empty, so getItemCount returns 0.
        this.inspirationArticles = new LinkedList<>();

        if (inspirationArticles != null)
        {
            this.inspirationArticles.addAll(inspirationArticles);
        }
    }

    @Override
    public int getItemCount()
    {
        return this.inspirationArticles.size();
    }

    /**
     * Clears before copying, so passing null empties the adapter; notifyDataSetChanged then
     * rebinds every visible card.
     */
    public void setArticles(List<InspirationArticle> articles)
    {
        inspirationArticles.clear();

        if (articles != null)
        {
            inspirationArticles.addAll(articles);
        }

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i)
    {
        final InspirationArticle inspirationArticle = inspirationArticles.get(i);
        String url = inspirationArticle.getImageUrl();

        // The inspiration_default drawable is passed for both extra image arguments, so the card
        // shows that image whenever the article image is not shown.
        ImageService.getInstance().showImageFromUrlCenterCroppedWithPlaceholderAndError(url, viewHolder.cardViewMoreInspirationIV, R.drawable.inspiration_default, R.drawable.inspiration_default);

        // Titles may contain HTML markup, so they are converted to a Spanned before display.
        Spanned title = LoxaBeautyUtils.fromHtml(inspirationArticle.getTitle());
        viewHolder.cardViewMoreInspirationTitleTV.setText(title);
        // The listener is reset on each bind so a recycled card opens the article it now shows;
        // the article travels as a Parcelable under "article" in a Bundle handed to
        // CustomAppCompatActivity.setData.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(context, InspirationArticleActivity.class);

                Bundle bundle = new Bundle();
                bundle.putParcelable("article", inspirationArticle);
                CustomAppCompatActivity.setData(intent, bundle);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // attachToRoot is false because the RecyclerView attaches the item view itself.
        View view = layoutInflater.inflate(R.layout.cardview_more_inspiration, viewGroup, false);

        return new ViewHolder(view);
    }

    /**
     * Custom view holder
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView cardViewMoreInspirationIV;
        public TextView cardViewMoreInspirationTitleTV;

        public ViewHolder(View itemView)
        {
            super(itemView);
            cardViewMoreInspirationIV = (ImageView) itemView.findViewById(R.id.cardViewMoreInspirationIV);
            cardViewMoreInspirationTitleTV = (TextView) itemView.findViewById(R.id.cardViewMoreInspirationTitleTV);
        }
    }
}
