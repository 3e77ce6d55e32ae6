package com.jaldalix.stylist.view.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Loading spinner dialog. LoxaBeautyDialogUtils sets its content (R.layout.loading) and theme
 * (R.style.CustomLoadingDialog); the window is stretched over the whole screen so the spinner sits
 * in the middle of it.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
