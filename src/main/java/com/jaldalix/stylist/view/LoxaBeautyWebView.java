/*
 * A WebView whose constructors all run init, which turns on scripts and DOM storage and installs
 * one WebViewClient. That client hands page start, finish and error events to the listener field.
 * The field is read when each event fires, so setListener can be called before or after loading
 * begins; events fired while it is null are dropped.
 */
package com.jaldalix.stylist.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaldalix.stylist.view.custom.ShopWebViewListener;

/**
 * Web view for the shop site. Links keep loading inside it, and page start, finish and error are
 * reported to the listener.
 */
public class LoxaBeautyWebView extends WebView {

    public static final String TAG = LoxaBeautyWebView.class.getName();

    public ShopWebViewListener listener;

    /**
     * Every constructor ends in init, so a view built in code and one inflated from layout XML get
     * the same settings and client.
     */
    public LoxaBeautyWebView(Context context) {
        super(context);
        init();
    }

    public LoxaBeautyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoxaBeautyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        // The shop site needs scripts and local storage for its cart and sign-in.
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        // Only one client is set here; a later setWebViewClient call would replace it and stop the
        // listener calls.
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // false keeps every link inside this view.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The base behaviour runs before the listener hears of the event.
                super.onPageStarted(view, url, favicon);
                if (listener != null) {
                    listener.onPageStarted(url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (listener != null) {
                    listener.onPageFinished(url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (listener != null) {
                    listener.onPageError(errorCode, description, failingUrl);
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; null stops the forwarding.
     */
    public void setListener(ShopWebViewListener listener) {
        this.listener = listener;
    }
}
