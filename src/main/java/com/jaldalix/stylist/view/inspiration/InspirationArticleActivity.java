/*
 * Shows a single inspiration article, taken from saved state, from intent extras or, when the
 * intent carries a fromDeepLink post id, from the server. Once the inspirationArticle field is
 * set, showPost fills the header views and a WebView, getMoreInspirationArticles fills a
 * horizontal strip of related articles through the adapter made in onCreate, and markPostAsRead
 * reports the read to the server. Every helper after onCreate reads inspirationArticle, so the
 * field must be set before any of them runs. Links tapped inside the article go through handleUri,
 * and state is saved by turning the article into a string stored under a reusable id.
 */
package com.jaldalix.stylist.view.inspiration;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.callback.SimpleResponse;
import com.jaldalix.sdk.object.InspirationArticle;
import com.jaldalix.sdk.service.implementation.InspirationArticleService;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.LoxaBeautyUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.service.ImageService;
import com.jaldalix.stylist.service.InstanceStateService;
import com.jaldalix.stylist.service.PreferencesService;
import com.jaldalix.stylist.view.adapter.InspirationRecyclerAdapter;
import com.jaldalix.stylist.view.adapter.MoreInspirationRecyclerAdapter;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.dashboard.ToolbarFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Activity to display inspiration article.
 */
public class InspirationArticleActivity extends CustomAppCompatActivity {
    public static final String TAG = InspirationArticleActivity.class.getName();
    public static final String DATE_FORMAT = "MMM dd, yyyy";
    public static final Integer MORE_INSPIRATION_LIMIT = 6;
    public FirebaseAnalytics firebaseAnalytics;
    public ToolbarFragment toolbarFragment;

    // Dynamically set based on loaded article.
    public InspirationArticle inspirationArticle;

    /**
     * This function shows the inspiration article passed in the intent
     *
     * @param bundle contains extras
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_inspiration_article);
        toolbarFragment = (ToolbarFragment) getSupportFragmentManager().findFragmentById(R.id.inspirationToolbarFragment);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // On recreation the article is rebuilt from the string map that onSaveInstanceState stored
        // under savedInstanceStateId; if the id or the map is missing, the field stays null and
        // the article is not shown below.
        if (bundle != null) {
            savedInstanceStateId = bundle.getString("savedInstanceStateId", null);
            if (savedInstanceStateId != null) {
                HashMap<String, String> instanceStateMap = InstanceStateService.getInstance().restoreInstanceState(savedInstanceStateId);
                if (instanceStateMap != null) {
                    inspirationArticle = InstanceStateService.getInstance().getObjectFromString(instanceStateMap.get("article"), InspirationArticle.class);
                }
            }
        } else {
            // A fresh start takes the article from the extras; with no extras there is nothing to
            // show, so the user is sent to the dashboard and the method returns before any view
            // setup.
            Bundle extras = getDataAndRemove();
            if (extras == null) {
                LoxaBeautyUtils.goToDashboard(this);
                super.finish();
                return;
            }
            inspirationArticle = extras.getParcelable("article");
        }

        RecyclerView inspirationMoreRV = (RecyclerView) findViewById(R.id.inspirationArticleMoreRV);
        inspirationMoreRV.setHasFixedSize(true);

        LinearLayoutManager inspirationMoreArticlesLM = new LinearLayoutManager(this);
        inspirationMoreArticlesLM.setOrientation(LinearLayoutManager.HORIZONTAL);
        inspirationMoreRV.setLayoutManager(inspirationMoreArticlesLM);
        inspirationMoreRV.setItemAnimator(new DefaultItemAnimator());
        // Adds a 10 pixel right gap after every item except the last, so with 6 items only the
        // first five get spacing and the strip ends flush.
        inspirationMoreRV.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                boolean isLast = parent.getChildLayoutPosition(view) == parent.getAdapter().getItemCount() - 1;
                if (!isLast) {
                    outRect.right = 10;
                }
            }
        });

        // Starts with no articles; the list is filled later by getMoreInspirationArticles, once
        // the current article's id is known.
        final MoreInspirationRecyclerAdapter moreInspirationRecyclerAdapter = new MoreInspirationRecyclerAdapter(this, null);
        inspirationMoreRV.setAdapter(moreInspirationRecyclerAdapter);

        // The fromDeepLink extra carries a post id, with -1 meaning absent; when present the
        // article is fetched by id before anything is shown, even if one was restored, otherwise a
        // known article is shown at once.
        if (this.getIntent() != null && this.getIntent().getIntExtra("fromDeepLink", -1) != -1) {
            // get and show inspiration article.
            getInspirationArticle(this.getIntent().getIntExtra("fromDeepLink", 0), moreInspirationRecyclerAdapter);
        } else if (inspirationArticle != null) {
            showPost();
            getMoreInspirationArticles(moreInspirationRecyclerAdapter);
            markPostAsRead();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Screen tracking needs the title, so it is skipped while the field is still null, for
        // example while a deep-linked article is loading.
        if (inspirationArticle != null) {
            firebaseAnalytics.setCurrentScreen(this, "Inspiration_Article", inspirationArticle.getTitle());
            LoxaBeautyApp.getInstance().trackScreenForUrbanAirship("Inspiration Article: " + inspirationArticle.getTitle());
        }
    }

    /**
     * This function handles the go back event
     *
     * @param view that has been clicked.
     */
    public void goBack(View view) {
        finish();
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the article is kept: it is stored as a string in InstanceStateService, and the
        // bundle carries just the id that onCreate uses to find it again.
        HashMap<String, String> instanceStateMap = new HashMap<>();
        instanceStateMap.put("article", InstanceStateService.getInstance().getStringFromObject(inspirationArticle));

        // The id is made once and reused, so repeated saves use the same key.
        if (savedInstanceStateId == null) {
            savedInstanceStateId = UUID.randomUUID().toString();
        }

        InstanceStateService.getInstance().saveInstanceState(savedInstanceStateId, instanceStateMap);
        outState.putString("savedInstanceStateId", savedInstanceStateId);
        super.onSaveInstanceState(outState);
    }

    /**
     * This function gets the inspiration article based on the postId.
     *
     * @param postId        id of the post.
     * @param moreArticlesRecyclerAdapter
     */
    private void getInspirationArticle(int postId, final MoreInspirationRecyclerAdapter moreArticlesRecyclerAdapter) {
        // The dialog stays up until one of the two callbacks dismisses it.
        final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(this, false);
        loadingDialog.show();

        InspirationArticleService.getInstance().getPost(postId, "", new Response<InspirationArticle>() {
            @Override
            public void onError(String errorMessage) {
                super.onError(errorMessage);

                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(InspirationArticle inspirationArticle) {
                loadingDialog.dismiss();
                // The field is set first because showPost, getMoreInspirationArticles and
                // markPostAsRead all read it.
                InspirationArticleActivity.this.inspirationArticle = inspirationArticle;
                showPost();

                getMoreInspirationArticles(moreArticlesRecyclerAdapter);
                markPostAsRead();
            }
        });
    }

    /**
     * This function loads more inspiration articles.
     *
     * @param moreArticlesRecyclerAdapter
     */
    private void getMoreInspirationArticles(final MoreInspirationRecyclerAdapter moreArticlesRecyclerAdapter) {
        // Requests page 1 of the All category with at most MORE_INSPIRATION_LIMIT (6) articles,
        // passing the current article's id; only success is handled here, and the adapter then
        // gets the whole list.
        InspirationArticleService.getInstance().getPosts(inspirationArticle.getId(), "All",
                1, MORE_INSPIRATION_LIMIT,
                new Response<List<InspirationArticle>>() {
                    @Override
                    public void onSuccess(List<InspirationArticle> objects) {
                        moreArticlesRecyclerAdapter.setArticles(objects);
                    }
                });
    }


    /**
     * This function marks inspiration post as read.
     */
    private void markPostAsRead() {
        // Only unread articles are reported; the id is copied into a final local so the callback
        // records the post that was sent, even if the field changes later.
        if (inspirationArticle.getReadAt() == null) {
            final Integer postId = inspirationArticle.getId();
            InspirationArticleService.getInstance().markAsRead(postId, new SimpleResponse() {
                @Override
                public void onError(String errorMessage) {
                    // An Unauthorized error sends the user to the pre-sign-in screen; any other
                    // error is ignored.
                    if (errorMessage.equals("Unauthorized")) {
                        goToPreSignInActivity(InspirationArticleActivity.this);
                    }
                }

                @Override
                public void onSuccess() {
                    // Records the id through InspirationRecyclerAdapter so the list screen can
                    // show this post as read.
                    InspirationRecyclerAdapter.addPostIdAsRead(postId);
                }
            });
        }
    }

    /**
     * This function shows the inspiration article in the UI.
     */
    private void showPost() {

        // Analytics calls are wrapped so a failure there is only logged and does not stop the
        // article from rendering.
        try {
            firebaseAnalytics.setUserProperty("Country", PreferencesService.getInstance().getSelectedCountry());
            firebaseAnalytics.logEvent("Inspiration_Post_Read_Success",null);
            recordCustomUrbanEvent(EventCategory.INSPIRATION.getName(), "Opened", 1);
        } catch (Exception e) {
            Log.e(TAG, "Exception inside showPost: " + e.getMessage());
        }

        String articleCategory = inspirationArticle.getMainCategory();
        Spanned articleTitle = LoxaBeautyUtils.fromHtml(inspirationArticle.getTitle());
        // The author name is put into a string resource template, formatted with an English
        // locale.
        String articleAuthor = String.format(Locale.ENGLISH, getString(R.string.inspiration_article_author), inspirationArticle.getAuthor());

        TextView categoryTV = (TextView) findViewById(R.id.cardViewInspirationCategoryTV);
        categoryTV.setText(articleCategory);
        TextView titleTV = (TextView) findViewById(R.id.cardViewInspirationTitleTV);
        titleTV.setText(articleTitle);

        WebView contentWV = (WebView) findViewById(R.id.inspirationArticleContentWV);
        // The content is HTML loaded with a null base URL; the client below pairs onPageStarted
        // and onPageFinished to time the load and sends link taps to handleUri.
        contentWV.getSettings().setJavaScriptEnabled(true);
        contentWV.loadDataWithBaseURL(null, inspirationArticle.getContent(), "text/html; charset=utf-8", "utf-8", null);
        contentWV.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Counts down the call started in onPageStarted, labelled with the article title.
                decreaseApiCallsCount("Inspiration Article", inspirationArticle.getTitle());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Starts timing with one pending call.
                initApiCallsTiming(1);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // This String overload serves older platforms and the WebResourceRequest overload
                // below is used from API 24; both leave the decision to handleUri.
                return handleUri(Uri.parse(url));
            }

            @RequiresApi(24)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleUri(request.getUrl());
            }
                }

        );
        TextView dateTV = (TextView) findViewById(R.id.inspirationArticleDateTV);
        // Formats the date as a short English month name, two-digit day and four-digit year, and
        // leaves the field blank when the article has no date.
        dateTV.setText(inspirationArticle.getDate() != null ? new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH).format(inspirationArticle.getDate()) : "");

        TextView authorTV = (TextView) findViewById(R.id.inspirationArticleAuthorTV);
        authorTV.setText(articleAuthor);

        ImageView featuredIV = (ImageView) findViewById(R.id.cardViewInspirationIV);
        // The default inspiration drawable is shown both while the image loads and if loading
        // fails.
        ImageService.getInstance().showImageFromUrlCenterCroppedWithPlaceholderAndError(inspirationArticle.getImageUrl(), featuredIV, R.drawable.inspiration_default, R.drawable.inspiration_default);

        TextView toolbarTitleTV = (TextView) findViewById(R.id.inspirationArticleToolbarTitleTV);
        // The toolbar shows the same HTML-rendered title as the header.
        toolbarTitleTV.setText(articleTitle);
    }

    /**
     * This function handles the different types of Uri that can come from the webview.
     *
     * @param uri that is received.
     */
    private boolean handleUri(Uri uri) {

        Log.i(TAG, "Uri =" + uri);
        final String host = uri.getHost();
        final String scheme = uri.getScheme();
        Log.i(TAG, "host =" + host);
        Log.i(TAG, "scheme =" + scheme);
        // Returning true tells the WebView the URL was handled; http and https links go to an
        // ACTION_VIEW intent, while any other scheme, or none, returns false so the WebView loads
        // the URL itself.
        if (scheme != null && (scheme.startsWith("http") || scheme.startsWith("https"))) {
            // Web links are opened outside the WebView.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            return true;
        }

        return false;
    }

}
