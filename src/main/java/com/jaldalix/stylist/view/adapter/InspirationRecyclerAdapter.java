/*
 * Shows inspiration articles as cards with an image, a "new" badge, a category and an HTML title.
 * Tapping a card opens InspirationArticleActivity with that article. readPosts is a static set
 * shared by every instance: addPostIdAsRead records article ids read in this session, so the badge
 * hides even before the article's readAt is set. Detaching the adapter from a RecyclerView
 * replaces the set and forgets those ids.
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

import java.util.HashSet;
import java.util.List;

public class InspirationRecyclerAdapter extends RecyclerView.Adapter<InspirationRecyclerAdapter.ViewHolder>
{
    // PUBLIC STATIC PROPERTIES

    public static HashSet<Integer> readPosts = new HashSet<>();

    // PUBLIC PROPERTIES

    public Context context;

    public List<InspirationArticle> inspirationArticles;

    // PUBLIC STATIC CLASSES

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView cardViewInspirationIV;
        public TextView cardViewInspirationNewTV;
        public TextView cardViewInspirationCategoryTV;
        public TextView cardViewInspirationTitleTV;

        public ViewHolder(View view)
        {
            super(view);

            cardViewInspirationIV            = (ImageView) view.findViewById(R.id.cardViewInspirationIV);
            cardViewInspirationNewTV         = (TextView)  view.findViewById(R.id.cardViewInspirationNewTV);
            cardViewInspirationCategoryTV    = (TextView)  view.findViewById(R.id.cardViewInspirationCategoryTV);
            cardViewInspirationTitleTV       = (TextView)  view.findViewById(R.id.cardViewInspirationTitleTV);
        }
    }

    // CONSTRUCTORS

    public InspirationRecyclerAdapter(Context context, List<InspirationArticle> inspirationArticles)
    {
        this.context = context;

        this.inspirationArticles = inspirationArticles;
    }

    // PUBLIC STATIC METHODS

    public static void addPostIdAsRead(Integer postId)
    {
        readPosts.add(postId);
    }

    // OVERRIDDEN PUBLIC METHODS

    @Override
    public int getItemCount()
    {
        return inspirationArticles.size();
    }

    @Override
    public void onBindViewHolder(InspirationRecyclerAdapter.ViewHolder viewHolder, int position)
    {
        InspirationArticle inspirationArticle = inspirationArticles.get(position);

        String imageUrl = inspirationArticle.getImageUrl();

        // The same drawable serves as both the placeholder and the error image, so a card never
        // shows an empty image slot.
        ImageService.getInstance().showImageFromUrlCenterCroppedWithPlaceholderAndError(imageUrl, viewHolder.cardViewInspirationIV, R.drawable.inspiration_default, R.drawable.inspiration_default);

        // An article counts as read if the server gave it a readAt or its id was recorded locally;
        // INVISIBLE keeps the badge's space so the layout does not shift.
        if ((inspirationArticle.getReadAt() != null) || readPosts.contains(inspirationArticle.getId()))
        {
            viewHolder.cardViewInspirationNewTV.setVisibility(View.INVISIBLE);
        }
        else
        {
            viewHolder.cardViewInspirationNewTV.setVisibility(View.VISIBLE);
        }

        String mainCategory = inspirationArticle.getMainCategory();

        viewHolder.cardViewInspirationCategoryTV.setText(mainCategory);

        Spanned titleSpanned = LoxaBeautyUtils.fromHtml(inspirationArticle.getTitle());

        viewHolder.cardViewInspirationTitleTV.setText(titleSpanned);

        // Set on every bind so a recycled card opens the article it now shows, captured from this
        // bind.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(context, InspirationArticleActivity.class);

                Bundle data = new Bundle();
                {
                    // The article travels as a Parcelable under the key "article", attached to the
                    // intent through CustomAppCompatActivity.setData.
                    data.putParcelable("article", inspirationArticle);
                }

                CustomAppCompatActivity.setData(intent, data);

                context.startActivity(intent);
            }
        });
    }

    @Override
    public InspirationRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View cardView = LayoutInflater.from(context).inflate(R.layout.cardview_inspiration, parent, false);

        return new InspirationRecyclerAdapter.ViewHolder(cardView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView)
    {
        super.onDetachedFromRecyclerView(recyclerView);

        if (!readPosts.isEmpty())
        {
            readPosts = new HashSet<>();
        }
    }
}
