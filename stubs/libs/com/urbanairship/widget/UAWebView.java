/*
 * Stand-in for the Urban Airship (Airship) Android SDK 9.x (com.urbanairship.android:urbanairship-core,
 * class com.urbanairship.widget.UAWebView). That SDK can't be had here, so this stand-in was
 * written from the app's calls: a WebView that shows a message center message by loading its
 * body URL.
 */
package com.urbanairship.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.urbanairship.richpush.RichPushMessage;

/**
 * A WebView for message center messages.
 */
public class UAWebView extends WebView {

    public UAWebView(Context context) {
        super(context);
    }

    public UAWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UAWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Loads the message's body. A null message, or one without a body URL, loads nothing.
     */
    public void loadRichPushMessage(RichPushMessage message) {
        if (message == null || message.getMessageBodyUrl() == null) {
            return;
        }
        loadUrl(message.getMessageBodyUrl());
    }
}
