/*
 * Tests the inspiration articles against the stub server with account 1 signed in. The first test
 * goes from the dashboard to the article list and into one article. Reading that article records a
 * read mark, both in the adapter's static set and on the server. After a pause and resume, the
 * dashboard's unread count drops from 5 to 4. The app-link tests open an article by id through the
 * dashboard: a known post loads and is marked read, while an unknown id leaves the article null
 * and records no marks. Asynchronous results are polled with waitFor.
 */
package com.jaldalix.stylist.view.inspiration;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jaldalix.sdk.service.PreferencesService;
import com.jaldalix.stubserver.InspirationRoutes;
import com.jaldalix.stylist.AppTestCase;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.view.ViewConstants;
import com.jaldalix.stylist.view.adapter.InspirationRecyclerAdapter;
import com.jaldalix.stylist.view.dashboard.DashboardActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Map;

import static com.jaldalix.stylist.view.StartAndSignInTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Inspiration articles: browsing a category from the dashboard, reading one (the dashboard's unread
 * count drops), an app link to one post, and one to a post that is gone.
 */
public class InspirationTest extends AppTestCase {

    @Before
    public void signIn() {
        // The same seeded account is used by readMarks, so server marks land where the tests look
        // for them.
        PreferencesService.getInstance().saveSession(server.store().issueToken(server.store().account(1)));
        // Read marks of this session are kept in a static set of the list adapter.
        InspirationRecyclerAdapter.readPosts = new HashSet<>();
    }

    private Map<Integer, String> readMarks() {
        // The read marks the stub server keeps for account 1, keyed by post id; the tests check
        // only the keys.
        return InspirationRoutes.readMarks(server.store().account(1));
    }

    private static String text(Activity activity, int id) {
        // Casts the found view to TextView; it throws if the id is not in the activity's layout.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void browseHairArticlesReadOneAndTheDashboardCountDrops() {
        ActivityController<DashboardActivity> dashboardController = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity dashboard = dashboardController.get();
        // The count view becomes visible only once the count has arrived, so the test waits for
        // that before reading 5.
        waitFor("the unread count", () -> dashboard.dashboardInspirationCountTV.getVisibility() == View.VISIBLE);
        assertEquals("5", dashboard.dashboardInspirationCountTV.getText().toString());

        dashboard.findViewById(R.id.dashboardInspirationLL).performClick();
        // open comes from StartAndSignInTest and builds the activity from the intent the click
        // recorded.
        InspirationsActivity inspirations = open(InspirationsActivity.class, shadowOf(dashboard).getNextStartedActivity());
        // The page the pager shows first (its primary item has the menu visible).
        InspirationFragment page = (InspirationFragment) inspirations.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof InspirationFragment && f.isMenuVisible()).findFirst().get();
        // The list fills from the server, so the test waits for both Hair articles; they arrive in
        // the order asserted.
        waitFor("the Hair articles", () -> page.inspirationArticles.size() == 2);
        assertEquals("Hair", page.category);
        assertEquals("Lived-in blonde for summer", page.inspirationArticles.get(0).getTitle());
        assertEquals("The textured bob", page.inspirationArticles.get(1).getTitle());

        // Row 1 is the second article; its New label shows that it is still unread before the
        // click.
        InspirationRecyclerAdapter.ViewHolder row = (InspirationRecyclerAdapter.ViewHolder) page.inspirationsRV.findViewHolderForAdapterPosition(1);
        assertEquals(View.VISIBLE, row.cardViewInspirationNewTV.getVisibility());
        row.itemView.performClick();

        InspirationArticleActivity article = open(InspirationArticleActivity.class, shadowOf(inspirations).getNextStartedActivity());
        assertEquals("The textured bob", text(article, R.id.cardViewInspirationTitleTV));
        assertEquals("Hair", text(article, R.id.cardViewInspirationCategoryTV));
        WebView body = article.findViewById(R.id.inspirationArticleContentWV);
        // The body is given to the web view as HTML data with a base URL, so the shadow's last
        // loadDataWithBaseURL holds it.
        assertEquals("<p>Cut the perimeter dry, then point-cut the interior.</p>", shadowOf(body).getLastLoadDataWithBaseURL().data);
        // The mark is set asynchronously, in the static set that signIn resets, and then it is
        // checked on the server.
        waitFor("the read mark", () -> InspirationRecyclerAdapter.readPosts.contains(102));
        assertTrue(readMarks().containsKey(102));

        // The count view is already visible, so after the pause and resume that should refetch the
        // count, the test waits on the text instead.
        dashboardController.pause().resume();
        waitFor("the new unread count", () -> "4".equals(dashboard.dashboardInspirationCountTV.getText().toString()));
    }

    @Test
    public void appLinkToAPostOpensItFromTheServerAndMarksItRead() {
        Intent link = new Intent().putExtra(ViewConstants.APP_LINK_ID, "https://www.beautysupply.example/inspiration/103");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, link).setup().get();

        InspirationArticleActivity article = open(InspirationArticleActivity.class, shadowOf(dashboard).getNextStartedActivity());
        // The post is fetched by the id in the link, so the title is checked only after the field
        // is set.
        waitFor("the post", () -> article.inspirationArticle != null);
        assertEquals("Chrome nails at home and in the salon", text(article, R.id.cardViewInspirationTitleTV));
        // The server mark follows the article load, so this step polls as well.
        waitFor("the read mark", () -> readMarks().containsKey(103));
    }

    @Test
    public void appLinkToAPostThatIsGoneShowsNoArticleAndMarksNothing() {
        Intent link = new Intent().putExtra(ViewConstants.APP_LINK_ID, "https://www.beautysupply.example/inspiration/999");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, link).setup().get();

        InspirationArticleActivity article = open(InspirationArticleActivity.class, shadowOf(dashboard).getNextStartedActivity());
        // With no article to wait for, the loading dialog being dismissed marks the end of the
        // request.
        waitFor("the loading dialog to close", () -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertNull(article.inspirationArticle);
        assertEquals("", text(article, R.id.cardViewInspirationTitleTV));
        // The unknown id leaves the server with no read marks at all for the account.
        assertTrue(readMarks().isEmpty());
    }
}
