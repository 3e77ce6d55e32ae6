/*
 * Shows a paged, vertically scrolling list of inspiration articles for one category. onCreateView
 * builds the list around inspirationArticles, resets paging and requests the first page, and a
 * scroll listener asks for the next page as the user nears the end. The loading flag gates
 * requests: it is set before a scroll-triggered request, cleared on error, and after a success
 * left true only when the page had fewer than 10 items, which stops paging. currentPage advances
 * only after a successful page.
 */
package com.jaldalix.stylist.view.inspiration;

import app.util.TextHelper;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.object.InspirationArticle;
import com.jaldalix.sdk.service.implementation.InspirationArticleService;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.view.adapter.InspirationRecyclerAdapter;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to display inspirations.
 */
public class InspirationFragment extends Fragment {
    public static final String TAG = InspirationFragment.class.getName();

    public RecyclerView inspirationsRV;

    public List<InspirationArticle> inspirationArticles;
    public InspirationRecyclerAdapter inspirationRecyclerAdapter;

    public boolean loading;
    public int currentPage;

    public String category;

    private static final String ARG_CATEGORY = "category";

    /**
     * This function creates a new instance of inspiration fragment with a category.
     *
     * @param category in which the fragments will be shown.
     * @return fragment
     */
    public static InspirationFragment newInstance(String category) {
        InspirationFragment inspirationFragment = new InspirationFragment();
        // The category goes both into the field and into the arguments, because the field is lost
        // when the system recreates the fragment and onCreateView then reads it back from the
        // arguments.
        inspirationFragment.category = category;
        Bundle args = new Bundle();
        args.putString(ARG_CATEGORY, category);
        inspirationFragment.setArguments(args);

        return inspirationFragment;
    }

    /**
     * This function creates an inspiration fragment view.
     *
     * @param inflater           creates a view from an xml.
     * @param container          view group to attach the view to
     * @param savedInstanceState stored state.
     * @return view of the fragment.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inspirationsView = inflater.inflate(R.layout.fragment_inspirations, container, false);

        if (category == null && getArguments() != null) {
            category = getArguments().getString(ARG_CATEGORY);
        }

        Context context = getContext();

        inspirationsRV = (RecyclerView) inspirationsView.findViewById(R.id.inspirationsRV);
        inspirationsRV.setHasFixedSize(true);

        final LinearLayoutManager inspirationsLM = new LinearLayoutManager(getContext());
        inspirationsRV.setLayoutManager(inspirationsLM);
        inspirationsRV.setItemAnimator(new DefaultItemAnimator());

        inspirationArticles = new ArrayList<>();
        inspirationRecyclerAdapter = new InspirationRecyclerAdapter(context, inspirationArticles);
        inspirationsRV.setAdapter(inspirationRecyclerAdapter);
        inspirationsRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls with no request in flight can start a load.
                if (dy > 0) {
                    if (!loading) {
                        int totalItemCount = inspirationsLM.getItemCount();
                        int firstVisibleItem = inspirationsLM.findFirstVisibleItemPosition();
                        // Loads when the items after the visible ones are no more than one
                        // screenful: with 20 items, 5 visible and the first visible at 10, 20 -
                        // (10 + 5) = 5 <= 5 starts a load, while at 8 the 7 remaining do not.
                        if ((totalItemCount - (firstVisibleItem + inspirationsLM.getChildCount())) <= inspirationsLM.getChildCount()) {
                            loading = true;
                            getMorePosts();
                        }
                    }
                }
            }
        });

        // Sets currentPage to 1 and loading to false before the first request, so a rebuilt view
        // pages from the start.
        resetResults();

        getMorePosts();

        return inspirationsView;
    }

    /**
     * This function removes reference to recyclerView
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the adapter from the RecyclerView being destroyed; onCreateView makes a new
        // list and adapter if the view is rebuilt.
        inspirationsRV.setAdapter(null);
    }

    /**
     * This function refreshes the list when the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Redraws all rows on return, so changes made while another screen was shown appear.
        inspirationRecyclerAdapter.notifyDataSetChanged();
    }


    private void resetResults() {
        inspirationArticles.clear();
        inspirationRecyclerAdapter.notifyDataSetChanged();
        currentPage = 1;
        loading = false;
    }

    /**
     * This function gets more post from server.
     */
    private void getMorePosts() {
        if (TextUtils.isEmpty(category)) {
            // An empty or missing category falls back to the first entry of the category resource
            // array, and the field keeps that value for later pages.
            category = getResources().getStringArray(R.array.inspiration_article_categories)[0];
        }


        String.format("Getting results for category %s (page %d)", category, currentPage);
        final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(getContext(), false);
        loadingDialog.show();
        final long requestStarted = TextHelper.getCurrentTimeMillis();

        // Requests pages of 10 articles; null goes where the article screen passes an article id.
        InspirationArticleService.getInstance().getPosts(null, category, currentPage, 10, new Response<List<InspirationArticle>>() {

            @Override
            public void onError(String errorMessage) {
                // The load time is reported under the activity's tag with the category and page
                // number, marked as failed.
                LoxaBeautyApp.getInstance().trackScreenLoadingTime(InspirationsActivity.TAG, TextHelper.getCurrentTimeMillis() - requestStarted, category, String.format("Page %d (failed)", currentPage));
                loadingDialog.dismiss();
                // Clearing loading lets a later scroll retry the same page, since currentPage was
                // not advanced.
                loading = false;
                // Without a host there is no context for the dialog or the sign-in screen.
                if (!isAdded()) {
                    return;
                }
                if (errorMessage.equals("Unauthorized")) {
                    CustomAppCompatActivity.goToPreSignInActivity(getContext());
                } else {
                    LoxaBeautyDialogUtils.showCustomDialog(getContext(), errorMessage);
                }
            }

            @Override
            public void onSuccess(List<InspirationArticle> objects) {
                LoxaBeautyApp.getInstance().trackScreenLoadingTime(InspirationsActivity.TAG, TextHelper.getCurrentTimeMillis() - requestStarted, category, String.format("Page %d", currentPage));
                loadingDialog.dismiss();
                // A short page means there is nothing more to load.
                loading = objects.size() < 10;
                inspirationArticles.addAll(objects);
                inspirationRecyclerAdapter.notifyDataSetChanged();
                // The page number advances only here, after the articles are added; a full page of
                // 10 clears loading so paging goes on, while a page of 3 leaves it true and no
                // further page is requested.
                currentPage++;
            }
        });
    }
}
