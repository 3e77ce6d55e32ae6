package com.jaldalix.stylist.view.dashboard;

import app.util.TextHelper;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.callback.SimpleResponse;
import com.jaldalix.sdk.object.Stylist;
import com.jaldalix.sdk.service.PreferencesService;
import com.jaldalix.sdk.service.implementation.InspirationArticleService;
import com.jaldalix.sdk.service.implementation.SquareService;
import com.jaldalix.sdk.service.implementation.StylistService;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.service.ImageService;
import com.jaldalix.stylist.view.ViewConstants;
import com.jaldalix.stylist.view.client.ClientsActivity;
import com.jaldalix.stylist.view.commission.WithdrawCommissionActivity;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.custom.ShopWebViewActivity;
import com.jaldalix.stylist.view.inspiration.InspirationArticleActivity;
import com.jaldalix.stylist.view.inspiration.InspirationsActivity;
import com.jaldalix.stylist.view.message.MessagesActivity;
import com.jaldalix.stylist.view.product.ProductsV2Activity;
import com.jaldalix.stylist.view.schedule.ScheduleActivity;
import com.jaldalix.stylist.view.service.QuickPayActivity;
import com.jaldalix.stylist.view.setting.CheckoutSettingsActivity;
import com.jaldalix.stylist.view.setting.HelpActivity;
import com.jaldalix.stylist.view.setting.SettingsActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Main screen after sign-in: the two promotional banners, the Pravana shortcut, unread inspiration
 * and message counts, and a tile for each area of the app. It also loads the signed-in stylist
 * and opens the screen an app link ("appLinkId" extra) points to.
 */
public class DashboardActivity extends CustomAppCompatActivity implements BannerImageNotify {

    public static final String TAG = DashboardActivity.class.getName();

    public ToolbarFragment toolbarFragment;
    public FirebaseAnalytics firebaseAnalytics;

    public ImageView dashboardBannerIV;
    public ImageView dashboardBannerProgressIV;
    public View dashboardSecondBannerFL;
    public ImageView dashboardSecondBannerIV;
    public ImageView dashboardSecondBannerProgressIV;
    public View dashboardLoxaScriptLL;
    public View dashboardPravanaLL;
    public TextView dashboardInspirationCountTV;
    public TextView dashboardMessagesCountTV;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        dashboardBannerIV = findViewById(R.id.dashboardBannerIV);
        dashboardBannerProgressIV = findViewById(R.id.dashboardBannerProgressIV);
        dashboardSecondBannerFL = findViewById(R.id.dashboardSecondBannerFL);
        dashboardSecondBannerIV = findViewById(R.id.dashboardSecondBannerIV);
        dashboardSecondBannerProgressIV = findViewById(R.id.dashboardSecondBannerProgressIV);
        dashboardLoxaScriptLL = findViewById(R.id.dashboardLoxaScriptLL);
        dashboardPravanaLL = findViewById(R.id.dashboardPravanaLL);
        dashboardInspirationCountTV = findViewById(R.id.dashboardInspirationCountTV);
        dashboardMessagesCountTV = findViewById(R.id.dashboardMessagesCountTV);

        toolbarFragment = (ToolbarFragment) getSupportFragmentManager().findFragmentById(R.id.dashboardToolbarFragment);

        // Loxa Script entry points are hidden for both flavors, as on the client and appointment
        // screens.
        if (LoxaBeautyApp.getInstance().isCanadaFlavor() || LoxaBeautyApp.getInstance().isUsaFlavor()) {
            dashboardLoxaScriptLL.setVisibility(View.GONE);
        }

        openAppLink(getIntent().getStringExtra(ViewConstants.APP_LINK_ID));
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An existing dashboard brought to the front (CLEAR_TOP) still opens the new link.
        setIntent(intent);
        openAppLink(intent.getStringExtra(ViewConstants.APP_LINK_ID));
    }

    @Override
    public void onStart() {
        super.onStart();
        // One for the stylist profile and one for the unread inspiration count.
        initApiCallsTiming(2);
    }

    @Override
    public void onResume() {
        super.onResume();
        toolbarFragment.updateToolbarIcons(TAG);

        showBanners();
        showPravanaShortcut();

        // Refreshes the stored banners when their interval has passed; onNotify reloads them.
        fetchPromtionalBannerImageAvailability(null, false, null, true, this);

        loadStylist();
        loadUnreadInspirationCount();
    }

    @Override
    public void onNotify() {
        showBanners();
    }

    /**
     * Click listener of the banners and tiles in this layout.
     *
     * @param   view    The view that contains the click listener.
     */
    public void goTo(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.dashboardBannerIV:
                openBannerLink(PreferencesService.getInstance().getPromotionBannerDetail(PreferencesService.PROMOTION_BANNER_URL));
                break;
            case R.id.dashboardSecondBannerIV:
                openBannerLink(PreferencesService.getInstance().getPromotionBannerDetail(PreferencesService.SECOND_PROMOTION_BANNER_URL));
                break;
            case R.id.dashboardClientsLL:
                logEntry("Clients_entry", "Clients entry");
                intent = new Intent(this, ClientsActivity.class);
                break;
            case R.id.dashboardScheduleLL:
                logEntry("Schedule_entry", "Schedule entry");
                intent = new Intent(this, ScheduleActivity.class);
                break;
            case R.id.dashboardQuickPayLL:
                logEntry("Quick_Pay_entry", "Quick Pay entry");
                intent = new Intent(this, QuickPayActivity.class);
                break;
            case R.id.dashboardLoxaScriptLL:
                logEntry("Loxa_Script_entry", "Loxa Script entry");
                intent = new Intent(this, ProductsV2Activity.class);
                break;
            case R.id.dashboardInspirationLL:
                logEntry("Inspiration_entry", "Inspiration entry");
                intent = new Intent(this, InspirationsActivity.class);
                break;
            case R.id.dashboardMessagesLL:
                logEntry("Messages_entry", "Messages entry");
                intent = new Intent(this, MessagesActivity.class);
                break;
            case R.id.dashboardMyBusinessLL:
                logEntry("Menu_entry", "Menu entry");
                intent = new Intent(this, SettingsActivity.class);
                break;
            case R.id.dashboardShopLL:
                logEntry("Shopping_entry", "Shop entry");
                intent = new Intent(this, ShopWebViewActivity.class);
                break;
            case R.id.dashboardPravanaLL:
                logEntry("Pravana_entry", "Pravana entry");
                openInBrowser(PreferencesService.getInstance().getPravanaDashboardUrl());
                break;
            default:
                LoxaBeautyDialogUtils.showFeatureDisabledDialog(this);
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    private void logEntry(String firebaseEvent, String urbanEvent) {
        TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
        firebaseAnalytics.logEvent(firebaseEvent, null);
        recordCustomUrbanEvent(EventCategory.MAIN.getName(), urbanEvent, 1);
    }

    /**
     * Shows the stored banners. A missing first image falls back to the static dashboard image
     * (ImageService's "mainBanner" error drawable); the second banner is hidden without an image.
     */
    private void showBanners() {
        String bannerImageUrl = PreferencesService.getInstance().getPromotionBannerDetail(PreferencesService.PROMOTION_BANNER_IMAGE_URL);
        ImageService.getInstance().showBannerImageFromUrl("mainBanner", bannerImageUrl, dashboardBannerIV, dashboardBannerProgressIV, null);

        String secondBannerImageUrl = PreferencesService.getInstance().getPromotionBannerDetail(PreferencesService.SECOND_PROMOTION_BANNER_IMAGE_URL);
        if (TextUtils.isEmpty(secondBannerImageUrl)) {
            dashboardSecondBannerFL.setVisibility(View.GONE);
        } else {
            dashboardSecondBannerFL.setVisibility(View.VISIBLE);
            ImageService.getInstance().showBannerImageFromUrl("secondBanner", secondBannerImageUrl, dashboardSecondBannerIV, dashboardSecondBannerProgressIV, null);
        }
    }

    /**
     * Pravana is offered outside Canada only, when the last availability check enabled it.
     */
    private void showPravanaShortcut() {
        PreferencesService preferencesService = PreferencesService.getInstance();
        if (!LoxaBeautyApp.getInstance().isCanadaFlavor() && preferencesService.isPravanaDashboardEnabled()
                && !TextUtils.isEmpty(preferencesService.getPravanaDashboardUrl())) {
            dashboardPravanaLL.setVisibility(View.VISIBLE);
        } else {
            dashboardPravanaLL.setVisibility(View.GONE);
        }
    }

    /**
     * Links to the shop site open in the in-app shop; any other link opens in the browser.
     */
    private void openBannerLink(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        String shopHost = LoxaBeautyApp.getInstance().isUsaUser() ? getString(R.string.applink_host)
                : getString(R.string.canada_applink_host);
        if (url.contains(shopHost)) {
            Intent intent = new Intent(this, ShopWebViewActivity.class);
            intent.putExtra(ViewConstants.SHOPPING_PRODUCT_LINK, url);
            startActivity(intent);
        } else {
            openInBrowser(url);
        }
    }

    private void openInBrowser(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            LoxaBeautyDialogUtils.showCustomDialog(this, Integer.valueOf(R.string.could_not_find_a_browser_app_installed));
        }
    }

    /**
     * Loads the signed-in stylist, keeps it for the other screens and remembers its id, which the
     * push service matches against a message's beautyProId. Its unread counts drive the badges.
     */
    private void loadStylist() {
        StylistService.getInstance().load(new Response<Stylist>() {
            @Override
            public void onSuccess(Stylist stylist) {
                if (stylist != null) {
                    LoxaBeautyApp.getInstance().updateLoggedInStylist(stylist);
                    if (stylist.getId() != null) {
                        com.jaldalix.stylist.service.PreferencesService.getInstance()
                                .saveLastLoggedInStylistId(String.valueOf(stylist.getId()));
                    }

                    showCount(dashboardMessagesCountTV, stylist.getUnreadMessagesCount());
                    // The toolbar badge reads the stylist just stored.
                    toolbarFragment.updateToolbarIcons(TAG);
                }
                decreaseApiCallsCount();
            }

            @Override
            public void onError(String error) {
                if ("Unauthorized".equals(error)) {
                    CustomAppCompatActivity.goToPreSignInActivity(DashboardActivity.this);
                } else {
                    LoxaBeautyDialogUtils.showCustomDialog(DashboardActivity.this, error);
                }
                decreaseApiCallsCount();
            }
        });
    }

    private void loadUnreadInspirationCount() {
        InspirationArticleService.getInstance().getUnreadInspirationCount(new SimpleResponse() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onSuccess(int count) {
                showCount(dashboardInspirationCountTV, count);
                decreaseApiCallsCount();
            }

            @Override
            public void onError(String error) {
                // The badge is hidden; the profile call already reports other errors.
                showCount(dashboardInspirationCountTV, 0);
                if ("Unauthorized".equals(error)) {
                    CustomAppCompatActivity.goToPreSignInActivity(DashboardActivity.this);
                }
                decreaseApiCallsCount();
            }
        });
    }

    /**
     * A null or zero count hides the badge.
     */
    private void showCount(TextView countTV, Integer count) {
        if (count == null || count <= 0) {
            countTV.setVisibility(View.GONE);
        } else {
            countTV.setText(String.valueOf(count));
            countTV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the screen an app link points to, matching its path on the keywords the Airship
     * receiver lets through (ViewConstants *_DEEPLINK). A link marked "#shopping" or "&shopping"
     * opens in the in-app shop. "offers" and unknown links stay on the dashboard.
     */
    private void openAppLink(String appLinkId) {
        if (TextUtils.isEmpty(appLinkId)) {
            return;
        }

        Uri uri = Uri.parse(appLinkId);
        String path = uri.getPath() != null ? uri.getPath().toLowerCase() : appLinkId.toLowerCase();
        Intent intent = null;

        if (appLinkId.contains(ViewConstants.SHOPPING_PRODUCT_FRAGMENT) || appLinkId.contains(ViewConstants.SHOPPING_PRODUCT)) {
            intent = new Intent(this, ShopWebViewActivity.class);
            intent.putExtra(ViewConstants.SHOPPING_PRODUCT_LINK, appLinkId.replace(ViewConstants.SHOPPING_PRODUCT_FRAGMENT, "")
                    .replace(ViewConstants.SHOPPING_PRODUCT, ""));
        } else if (path.contains(ViewConstants.SQUARE_CALLBACK_DEEPLINK)) {
            sendSquareAuthorizationCode(uri);
        } else if (path.contains(ViewConstants.INSPIRATION_DEEPLINK)) {
            // ".../inspiration/42" opens post 42; without a post id the inspiration list opens.
            Integer postId = null;
            try {
                postId = Integer.valueOf(uri.getLastPathSegment());
            } catch (NumberFormatException e) {
                // no post id in the link
            }
            if (postId != null) {
                intent = new Intent(this, InspirationArticleActivity.class);
                intent.putExtra(ViewConstants.FROM_DEEP_LINK, postId.intValue());
            } else {
                intent = new Intent(this, InspirationsActivity.class);
            }
        } else if (path.contains(ViewConstants.APPOINTMENT_DEEPLINK) || path.contains(ViewConstants.SCHEDULE_DEEPLINK)
                || path.contains(ViewConstants.TASKS_DEEPLINK)) {
            intent = new Intent(this, ScheduleActivity.class);
        } else if (path.contains(ViewConstants.QUICK_PAY_DEEPLINK)) {
            intent = new Intent(this, QuickPayActivity.class);
        } else if (path.contains(ViewConstants.LOXASCRIPT_DEEPLINK)) {
            if (dashboardLoxaScriptLL.getVisibility() == View.VISIBLE) {
                intent = new Intent(this, ProductsV2Activity.class);
            }
        } else if (path.contains(ViewConstants.CLIENTS_DEEPLINK)) {
            intent = new Intent(this, ClientsActivity.class);
        } else if (path.contains(ViewConstants.MESSAGES_DEEPLINK)) {
            intent = new Intent(this, MessagesActivity.class);
        } else if (path.contains(ViewConstants.COMMISSIONS_DEEPLINK)) {
            intent = new Intent(this, WithdrawCommissionActivity.class);
        } else if (path.contains(ViewConstants.MY_BUSINESS_DEEPLINK)) {
            intent = new Intent(this, SettingsActivity.class);
        } else if (path.contains(ViewConstants.HELP_DEEPLINK) || path.contains(ViewConstants.FAQS_DEEPLINK)) {
            intent = new Intent(this, HelpActivity.class);
        }

        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Square's OAuth redirect ("square-callback?code=…&state=…") hands the authorization code to
     * the server, then shows the checkout settings with the connection status.
     */
    private void sendSquareAuthorizationCode(Uri uri) {
        String code = uri.getQueryParameter("code");
        if (TextUtils.isEmpty(code)) {
            return;
        }

        final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(this, false, false);
        loadingDialog.show();
        SquareService.getInstance().sendAuthorizationCode(code, uri.getQueryParameter("state"), new SimpleResponse() {
            @Override
            public void onSuccess() {
                loadingDialog.dismiss();
                startActivity(new Intent(DashboardActivity.this, CheckoutSettingsActivity.class));
            }

            @Override
            public void onError(String error) {
                loadingDialog.dismiss();
                if ("Unauthorized".equals(error)) {
                    CustomAppCompatActivity.goToPreSignInActivity(DashboardActivity.this);
                } else {
                    LoxaBeautyDialogUtils.showCustomDialog(DashboardActivity.this, error);
                }
            }
        });
    }
}
