/*
 * Builds and shows the app's dialogs: loading spinners, registration help, the rating and feedback
 * prompts, a photo source chooser, appointment cancellation, beauty script sending, password entry
 * and generic message dialogs. The get methods inflate a layout, wrap it in an AlertDialog or
 * LoadingDialog, connect taps on its views to DialogInterface.OnClickListener callbacks from the
 * caller with a fixed which code, and return the dialog unshown, so the caller must call show()
 * and usually dismiss it from its callbacks. The showCustomDialog overloads all pass through three
 * builders around CustomDialog.Builder, which pick the message in a fixed order and show the
 * dialog only for a live Activity. showAppRatingPopup chains the prompts, leading either to
 * redirectToAppStore or to FeedbackActivity. No state is kept between calls.
 */
package com.jaldalix.stylist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldalix.stylist.view.custom.CustomDialog;
import com.jaldalix.stylist.view.custom.LoadingDialog;
import com.jaldalix.stylist.view.setting.FeedbackActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Holds only static methods and one constant, so every method works purely from its arguments and
 * the app singleton.
 */
public class LoxaBeautyDialogUtils {
    /**
     * getName() gives the fully qualified name, "com.jaldalix.stylist.LoxaBeautyDialogUtils", for
     * use as a log tag.
     */
    public static final String TAG = LoxaBeautyDialogUtils.class.getName();

    /**
     * Passes isCancelable as true, so the back key can cancel the spinner.
     */
    public static Dialog getLoadingDialog(Context context, boolean transparent) {
        return getLoadingDialog(context, transparent, true);
    }

    /**
     * Builds an unshown spinner dialog from R.layout.loading inside a LoadingDialog with the
     * CustomLoadingDialog style; the caller shows it and dismisses it. With transparent true, the
     * text label is hidden and background dimming is removed, leaving only the rotating image over
     * the unchanged screen.
     */
    public static Dialog getLoadingDialog(Context context, boolean transparent, boolean isCancelable) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the dialog becomes the owner through setContentView
        // below, not through a view hierarchy.
        View view = inflater.inflate(R.layout.loading, null);

        final Dialog loadingDialog = new LoadingDialog(context, R.style.CustomLoadingDialog);
        loadingDialog.setContentView(view);
        // This controls only whether the back key cancels the dialog; touches outside it are not
        // configured here.
        loadingDialog.setCancelable(isCancelable);

        ImageView loadingIV = (ImageView) view.findViewById(R.id.loadingIV);
        // The rotation is attached while the dialog is being built, so callers never start it
        // themselves.
        loadingIV.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_rotation));

        // The label keeps whatever text the layout gives it; only getCustomLoadingDialog sets its
        // text.
        TextView loadingTV = (TextView) view.findViewById(R.id.loadingTV);

        if (transparent) {
            loadingTV.setVisibility(View.GONE);

            // Keep the screen behind the dialog undimmed
            loadingDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        return loadingDialog;
    }

    /**
     * Help dialog for account creation, closable by the back key or the close icon. It sets the
     * Firebase Analytics current screen to "Create_Account_Help" at build time, not when shown.
     * context must be an Activity, because it is cast for setCurrentScreen and any other Context
     * throws ClassCastException.
     */
    public static AlertDialog getCreateAccountHelpDialog(final Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.setCurrentScreen((Activity) context, "Create_Account_Help", null);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_create_account_help, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(view);

        final AlertDialog registrationHelpAlertDialog = alertDialogBuilder.create();
        // Cancelable is true here, unlike the registration help dialog, so the back key closes it
        // as well as the close icon.
        registrationHelpAlertDialog.setCancelable(true);

        ImageView registrationHelpCloseIV = (ImageView) view.findViewById(R.id.registrationHelpCloseIV);
        registrationHelpCloseIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                registrationHelpAlertDialog.dismiss();
            }
        });

        String findingYourInfoDesc;

        // The non-Canada branch uses the _new description string, which differs from the one
        // getRegistrationHelpDialog picks in the same case.
        if (LoxaBeautyApp.getInstance().isCanadaFlavor()) {
            findingYourInfoDesc = context.getString(R.string.cant_find_your_info_desc_canada);
        } else {
            findingYourInfoDesc = context.getString(R.string.cant_find_your_info_desc_new);
        }

        TextView registrationHelpFindingYourInfoDescTV = (TextView) view.findViewById(R.id.registrationHelpFindingYourInfoDescTV);
        registrationHelpFindingYourInfoDescTV.setText(findingYourInfoDesc);

        return registrationHelpAlertDialog;
    }

    /**
     * Like getCreateAccountHelpDialog, but the back key cannot cancel it, so the close icon is its
     * only built-in way out. It also reports the screen through trackScreenForUrbanAirship and
     * swaps four items by flavor: the card image, the zip code title, the zip code description and
     * the info description. context must be an Activity for the same cast.
     */
    public static AlertDialog getRegistrationHelpDialog(final Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.setCurrentScreen((Activity) context, "Registration_Help", null);

        LoxaBeautyApp.getInstance().trackScreenForUrbanAirship("Registration Help");

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_registration_help, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(view);

        final AlertDialog registrationHelpAlertDialog = alertDialogBuilder.create();
        // Not cancelable, so pressing back leaves the help dialog open until the close icon is
        // tapped or the caller dismisses it.
        registrationHelpAlertDialog.setCancelable(false);

        ImageView registrationHelpCloseIV = (ImageView) view.findViewById(R.id.registrationHelpCloseIV);
        registrationHelpCloseIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                registrationHelpAlertDialog.dismiss();
            }
        });

        int cardImageId;
        String findingYourZipCodeTitle;
        String findingYourZipCodeDesc;
        String findingYourInfoDesc;

        // All four values are chosen in one branch, so the card image and its texts always come
        // from the same flavor.
        if (LoxaBeautyApp.getInstance().isCanadaFlavor()) {
            cardImageId = R.drawable.cosmoprof_card_back_help_canada;
            findingYourZipCodeTitle = context.getString(R.string.finding_your_zip_code_canada);
            findingYourZipCodeDesc = context.getString(R.string.finding_your_zip_code_desc_canada);
            findingYourInfoDesc = context.getString(R.string.cant_find_your_info_desc_canada);
        } else {
            cardImageId = R.drawable.cosmoprof_card_back_help;
            findingYourZipCodeTitle = context.getString(R.string.finding_your_zip_code);
            findingYourZipCodeDesc = context.getString(R.string.finding_your_zip_code_desc);
            findingYourInfoDesc = context.getString(R.string.cant_find_your_info_desc);
        }

        ImageView registrationHelpCardIV = (ImageView) view.findViewById(R.id.registrationHelpCardIV);
        registrationHelpCardIV.setImageResource(cardImageId);

        TextView registrationHelpFindingYourZipCodeTitleTV = (TextView) view.findViewById(R.id.registrationHelpFindingYourZipCodeTitleTV);
        registrationHelpFindingYourZipCodeTitleTV.setText(findingYourZipCodeTitle);

        TextView registrationHelpFindingYourZipCodeDescTV = (TextView) view.findViewById(R.id.registrationHelpFindingYourZipCodeDescTV);
        registrationHelpFindingYourZipCodeDescTV.setText(findingYourZipCodeDesc);

        TextView registrationHelpFindingYourInfoDescTV = (TextView) view.findViewById(R.id.registrationHelpFindingYourInfoDescTV);
        registrationHelpFindingYourInfoDescTV.setText(findingYourInfoDesc);

        return registrationHelpAlertDialog;
    }

    /**
     * Yes/no prompt. A tap passes the dialog and which 0 to yesCL or noCL, and this method never
     * dismisses it, so the listeners must, as showAppRatingPopup does. Both listeners must be
     * non-null, because the tap handlers call them directly. It is not cancelable, so the back key
     * does nothing.
     */
    public static AlertDialog getEnjoyingAppDialog(final Context context, final DialogInterface.OnClickListener yesCL, final DialogInterface.OnClickListener noCL) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // The screen name "Rate_Prompt" is the same one getRateAppDialog sets, so analytics does
        // not tell these two dialogs apart.
        mFirebaseAnalytics.setCurrentScreen((Activity) context, "Rate_Prompt", null);

        LoxaBeautyApp.getInstance().trackScreenForUrbanAirship("Rate Prompt");

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_enjoying_app, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(view);

        final AlertDialog rateAppAlertDialog = alertDialogBuilder.create();
        rateAppAlertDialog.setCancelable(false);

        TextView rateAppYesTV = (TextView) view.findViewById(R.id.rateAppYesTV);
        rateAppYesTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // which is 0 for both options; which listener receives the call is what tells the
                // answer apart.
                yesCL.onClick(rateAppAlertDialog, 0);
            }
        });

        TextView rateAppNoTV = (TextView) view.findViewById(R.id.rateAppNoTV);
        rateAppNoTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noCL.onClick(rateAppAlertDialog, 0);
            }
        });

        return rateAppAlertDialog;
    }

    /**
     * Five-star rating dialog. submitCL receives the dialog and the chosen star count, 0 to 5, as
     * which. Cancel dismisses without calling submitCL. Submitting does not dismiss, so submitCL
     * must do it. context must be an Activity because of the analytics cast.
     */
    public static AlertDialog getRateAppDialog(final Context context, final DialogInterface.OnClickListener submitCL) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.setCurrentScreen((Activity) context, "Rate_Prompt", null);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_rate_app, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(view);

        final AlertDialog rateAppAlertDialog = alertDialogBuilder.create();
        rateAppAlertDialog.setCancelable(false);

        // A one-element array holds the rating because the anonymous listeners can capture only
        // effectively final locals. The array reference stays fixed while its slot changes. It
        // starts at 0, so submitting before any star is tapped reports 0.
        final Integer[] rating = new Integer[1];
        rating[0] = 0;

        // Every child of this layout is cast to ImageView and its position becomes the star's
        // value, so the layout must contain only the star images, ordered from one star to five.
        final LinearLayout rateAppStarsLL = (LinearLayout) view.findViewById(R.id.rateAppStarsLL);

        // One listener shared by all five stars finds the rating from the position of the tapped
        // child, so no per-star listener has to know its own value.
        View.OnClickListener ratingCL = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loop all stars and update their image accordingly
                for (int i = 0; i < rateAppStarsLL.getChildCount(); i++) {
                    // Each star is filled while the loop walks toward the tapped one. For example,
                    // tapping the third star fills children 0, 1 and 2, matches at i = 2 and
                    // stores 3.
                    ImageView star = (ImageView) rateAppStarsLL.getChildAt(i);
                    star.setImageResource(R.drawable.blue_filled_star);

                    // Stars are matched by view id, so the five star ids must be distinct.
                    if (star.getId() == v.getId()) {
                        rating[0] = i + 1;
                        break;
                    }
                }

                // Updating last star images that were not previously clicked
                for (int i = rating[0]; i < rateAppStarsLL.getChildCount(); i++) {
                    ImageView star = (ImageView) rateAppStarsLL.getChildAt(i);
                    star.setImageResource(R.drawable.blue_empty_star);
                }
            }
        };

        ImageView rateAppStar1IV = (ImageView) view.findViewById(R.id.rateAppStar1IV);
        // All five stars share ratingCL; the ids looked up here must be the same views that are
        // children of rateAppStarsLL for the position match to work.
        rateAppStar1IV.setOnClickListener(ratingCL);

        ImageView rateAppStar2IV = (ImageView) view.findViewById(R.id.rateAppStar2IV);
        rateAppStar2IV.setOnClickListener(ratingCL);

        ImageView rateAppStar3IV = (ImageView) view.findViewById(R.id.rateAppStar3IV);
        rateAppStar3IV.setOnClickListener(ratingCL);

        ImageView rateAppStar4IV = (ImageView) view.findViewById(R.id.rateAppStar4IV);
        rateAppStar4IV.setOnClickListener(ratingCL);

        ImageView rateAppStar5IV = (ImageView) view.findViewById(R.id.rateAppStar5IV);
        rateAppStar5IV.setOnClickListener(ratingCL);

        TextView rateAppSubmitTV = (TextView) view.findViewById(R.id.rateAppSubmitTV);
        rateAppSubmitTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The rating is sent as which. This is the only dialog here where which is not a
                // fixed code.
                submitCL.onClick(rateAppAlertDialog, rating[0]);
            }
        });

        TextView rateAppCancelTV = (TextView) view.findViewById(R.id.rateAppCancelTV);
        rateAppCancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the dialog without reporting any rating, even if stars were
                // tapped.
                rateAppAlertDialog.dismiss();
            }
        });

        return rateAppAlertDialog;
    }

    /**
     * Rate-now prompt. rateCL receives the dialog and which 0 and must dismiss it. "Remind me
     * later" only dismisses, with no callback, so the caller is not told of that choice. Not
     * cancelable by the back key.
     */
    public static AlertDialog getRateTheAppNowDialog(final Context context, final DialogInterface.OnClickListener rateCL) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_rate_the_app_now, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(view);

        final AlertDialog rateTheAppNowAlertDialog = alertDialogBuilder.create();
        rateTheAppNowAlertDialog.setCancelable(false);

        TextView rateTheAppNowTV = (TextView) view.findViewById(R.id.rateTheAppNowTV);
        rateTheAppNowTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateCL.onClick(rateTheAppNowAlertDialog, 0);
            }
        });

        TextView remindMeLaterTV = (TextView) view.findViewById(R.id.remindMeLaterTV);
        remindMeLaterTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateTheAppNowAlertDialog.dismiss();
            }
        });

        return rateTheAppNowAlertDialog;
    }

    /**
     * Same shape as getRateTheAppNowDialog: sendCL receives which 0 and must dismiss the dialog,
     * while "maybe later" dismisses with no callback.
     */
    public static AlertDialog getSendFeedbackDialog(final Context context, final DialogInterface.OnClickListener sendCL) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_send_feedback, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(view);

        final AlertDialog sendFeedbackAlertDialog = alertDialogBuilder.create();
        sendFeedbackAlertDialog.setCancelable(false);

        TextView feedbackSendFeedbackTV = (TextView) view.findViewById(R.id.feedbackSendFeedbackTV);
        feedbackSendFeedbackTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCL.onClick(sendFeedbackAlertDialog, 0);
            }
        });

        TextView feedbackMaybeLaterTV = (TextView) view.findViewById(R.id.feedbackMaybeLaterTV);
        feedbackMaybeLaterTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendFeedbackAlertDialog.dismiss();
            }
        });

        return sendFeedbackAlertDialog;
    }

    /**
     * Photo source chooser. Taking a photo sends which 0 and choosing from the gallery sends which
     * 1, so one listener could serve both by checking which. Neither option dismisses the dialog
     * itself, and go back dismisses with no callback. The back key cannot cancel it.
     */
    public static AlertDialog getAddPhotoAlertDialog(final Context context, final DialogInterface.OnClickListener takePhotoCL, final DialogInterface.OnClickListener selectFromGalleryCL) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View addPhotoDialogView = inflater.inflate(R.layout.dialog_add_photo, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(addPhotoDialogView);

        final AlertDialog addPhotoAlertDialog = alertDialogBuilder.create();
        addPhotoAlertDialog.setCancelable(false);

        // This will make sure only the LinearLayout inside our xml files is in focus and the rest of background will have a darker color
        addPhotoAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView takePhotoTV = (TextView) addPhotoDialogView.findViewById(R.id.addPhotoTakePhotoTV);
        takePhotoTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // takePhotoCL must dismiss the dialog itself if it should close before the camera
                // flow starts.
                takePhotoCL.onClick(addPhotoAlertDialog, 0);
            }
        });

        TextView selectFromGalleryTV = (TextView) addPhotoDialogView.findViewById(R.id.addPhotoSelectFromGalleryTV);
        selectFromGalleryTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFromGalleryCL.onClick(addPhotoAlertDialog, 1);
            }
        });

        TextView addPhotoDialogGoBackTV = (TextView) addPhotoDialogView.findViewById(R.id.addPhotoDialogGoBackTV);
        addPhotoDialogGoBackTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPhotoAlertDialog.dismiss();
            }
        });

        return addPhotoAlertDialog;
    }

    /**
     * Three choices, each sent with its own which: occurrence 0, series 1 and go back 2. Unlike
     * the other dialogs, go back calls goBackClick instead of dismissing. Because the back key
     * cannot cancel it either, the dialog stays open until one of the three listeners dismisses
     * it. All three listeners must be non-null.
     */
    public static AlertDialog getCancelAppointmentAlertDialog(final Context context,
                                                              final DialogInterface.OnClickListener deleteOccurrenceClick,
                                                              final DialogInterface.OnClickListener deleteSeriesClick,
                                                              final DialogInterface.OnClickListener goBackClick) {

        // Gets the inflater through the system service directly; LayoutInflater.from in the other
        // methods looks up the same service.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View cancelAppointmentDialogView = inflater.inflate(R.layout.dialog_cancel_appointment, null);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setView(cancelAppointmentDialogView);

        final AlertDialog cancelAppointmentAlertDialog = dialogBuilder.create();
        cancelAppointmentAlertDialog.setCancelable(false);

        // This will make sure only the LinearLayout inside our xml files is in focus and the rest of background will have a darker color
        cancelAppointmentAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView deleteSeriesTitleTv = (TextView) cancelAppointmentDialogView.findViewById(R.id.deleteSeriesTitleTv);
        deleteSeriesTitleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSeriesClick.onClick(cancelAppointmentAlertDialog, 1);
            }
        });

        TextView deleteOccurrenceTitleTv = (TextView) cancelAppointmentDialogView.findViewById(R.id.deleteOccurrenceTitleTv);
        deleteOccurrenceTitleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteOccurrenceClick.onClick(cancelAppointmentAlertDialog, 0);
            }
        });

        TextView goBackTV = (TextView) cancelAppointmentDialogView.findViewById(R.id.goBackTV);
        goBackTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Go back reaches the caller with which 2 instead of closing here, so goBackClick
                // decides whether and how the dialog closes.
                goBackClick.onClick(cancelAppointmentAlertDialog, 2);
            }
        });

        return cancelAppointmentAlertDialog;
    }

    /**
     * Sending options: email sends which 0, SMS sends which 1 and cancel sends which 2. A channel
     * flag set to false hides both that option and its divider and attaches no listener; with both
     * flags false only cancel remains. cancelCL must close the dialog, since nothing else here
     * does and the back key cannot cancel it.
     */
    public static AlertDialog getSendBeautyScriptAlertDialog(final Context context,
                                                             String peopleName,
                                                             boolean includeSendBeautyScriptByEmail,
                                                             boolean includeSendBeautyScriptBySms,
                                                             final DialogInterface.OnClickListener sendEmailCL,
                                                             final DialogInterface.OnClickListener sendSmsCL,
                                                             final DialogInterface.OnClickListener cancelCL) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_send_beauty_script, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(view);

        final AlertDialog sendBeautyScriptAlertDialog = alertDialogBuilder.create();
        sendBeautyScriptAlertDialog.setCancelable(false);

        // This will make sure only the LinearLayout inside our xml files is in focus and the rest of background will have a darker color
        sendBeautyScriptAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // TextUtils.isEmpty treats null and "" alike, so either one keeps the title from the
        // layout.
        if (!TextUtils.isEmpty(peopleName)) {
            TextView sendBeautyScriptTitleTV = (TextView) view.findViewById(R.id.sendBeautyScriptTitleTV);
            sendBeautyScriptTitleTV.setText(peopleName);
        }

        View sendBeautyScriptEmailDividerV = view.findViewById(R.id.sendBeautyScriptEmailDividerV);
        final TextView sendBeautyScriptEmailTV = (TextView) view.findViewById(R.id.sendBeautyScriptEmailTV);

        // sendEmailCL is referenced only when this flag is true, so it may be null when email is
        // excluded; the same holds for sendSmsCL below.
        if (includeSendBeautyScriptByEmail) {
            sendBeautyScriptEmailTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendEmailCL.onClick(sendBeautyScriptAlertDialog, 0);
                }
            });
        } else {
            // The divider is hidden together with the option so no separator line is left next to
            // a hidden entry.
            sendBeautyScriptEmailDividerV.setVisibility(View.GONE);
            sendBeautyScriptEmailTV.setVisibility(View.GONE);
        }

        View sendBeautyScriptSmsDividerV = view.findViewById(R.id.sendBeautyScriptSmsDividerV);
        final TextView sendBeautyScriptSmsTV = (TextView) view.findViewById(R.id.sendBeautyScriptSmsTV);

        if (includeSendBeautyScriptBySms) {
            sendBeautyScriptSmsTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendSmsCL.onClick(sendBeautyScriptAlertDialog, 1);
                }
            });
        } else {
            sendBeautyScriptSmsDividerV.setVisibility(View.GONE);
            sendBeautyScriptSmsTV.setVisibility(View.GONE);
        }

        TextView sendBeautyScriptCancelTV = (TextView) view.findViewById(R.id.sendBeautyScriptCancelTV);
        sendBeautyScriptCancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel goes to cancelCL with which 2 instead of dismissing here, matching the go
                // back choice in the appointment dialog.
                cancelCL.onClick(sendBeautyScriptAlertDialog, 2);
            }
        });

        return sendBeautyScriptAlertDialog;
    }

    /**
     * Password prompt with a title set by the caller. This method reads no input from the layout,
     * so enterCL receives only the dialog and which 0, and must reach any entered value through
     * the dialog's views and dismiss the dialog. Cancel dismisses with no callback. The back key
     * cannot cancel it.
     */
    public static AlertDialog getRequestPasswordAlertDialog(String title, final Context context, final DialogInterface.OnClickListener enterCL) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View requestPasswordDialogView = inflater.inflate(R.layout.dialog_request_password, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(requestPasswordDialogView);

        final AlertDialog requestPasswordAlertDialog = alertDialogBuilder.create();
        requestPasswordAlertDialog.setCancelable(false);

        // This will make sure only the LinearLayout inside our xml files is in focus and the rest of background will have a darker color
        requestPasswordAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView requestPasswordTitleTV = (TextView) requestPasswordDialogView.findViewById(R.id.requestPasswordTitleTV);
        // The title is set on every call, so it always replaces the layout's own title text.
        requestPasswordTitleTV.setText(title);

        TextView requestPasswordEnterTV = (TextView) requestPasswordDialogView.findViewById(R.id.requestPasswordEnterTV);
        requestPasswordEnterTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterCL.onClick(requestPasswordAlertDialog, 0);
            }
        });

        TextView requestPasswordCancelTV = (TextView) requestPasswordDialogView.findViewById(R.id.requestPasswordCancelTV);
        requestPasswordCancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPasswordAlertDialog.dismiss();
            }
        });

        return requestPasswordAlertDialog;
    }

    /**
     * Returns a plain dialog that the back key cannot cancel, with no listeners attached here;
     * closing it is left to the caller and the layout.
     */
    public static AlertDialog getTabletRemovalDialog(final Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_tablet_removal_alert, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(view);

        final AlertDialog tabletRemovalDialog = alertDialogBuilder.create();
        tabletRemovalDialog.setCancelable(false);

        return tabletRemovalDialog;
    }

    /**
     * Same as getLoadingDialog with three arguments, but also sets the label to loadingText. The
     * text is set before the transparent check, so with transparent true the label is hidden
     * anyway and loadingText never appears.
     */
    public static Dialog getCustomLoadingDialog(Context context, boolean transparent, boolean isCancelable, String loadingText) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.loading, null);

        final Dialog mLoadingDialog = new LoadingDialog(context, R.style.CustomLoadingDialog);
        mLoadingDialog.setContentView(view);
        mLoadingDialog.setCancelable(isCancelable);

        ImageView loadingIV = (ImageView) view.findViewById(R.id.loadingIV);
        loadingIV.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_rotation));

        TextView loadingTV = (TextView) view.findViewById(R.id.loadingTV);
        loadingTV.setText(loadingText);

        if (transparent) {
            loadingTV.setVisibility(View.GONE);

            // Keep the screen behind the dialog undimmed
            mLoadingDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        return mLoadingDialog;
    }

    /***********************Custom Dialog*************************/
    public static void showCustomDialog(Context context, String message) {
        // A plain string with no listener gives an OK dialog whose button only dismisses it.
        showCustomDialogOk(context, message, null, null, null);
    }

    public static void showCustomDialog(Context context, Integer messageResId) {
        // The message is a string resource id. A call such as showCustomDialog(ctx, R.string.x)
        // boxes the int to Integer and resolves to this overload.
        showCustomDialogOk(context, null, null, messageResId, null);
    }

    public static void showCustomDialog(final Context context, String message,
                                        DialogInterface.OnClickListener clickListener) {
        // clickListener replaces the default dismiss on OK, so it must dismiss the dialog itself
        // if the dialog should close.
        showCustomDialogOk(context, message, null, null, clickListener);
    }

    public static void showCustomDialog(final Context context, Integer messageResId,
                                        DialogInterface.OnClickListener clickListener) {
        showCustomDialogOk(context, null, null, messageResId, clickListener);
    }

    public static void showCustomDialog(final Context context, SpannableStringBuilder formattedMessage,
                                        DialogInterface.OnClickListener clickListener) {
        // Sends the text to the formattedMessage slot, which is the only path that calls
        // setFormattedMessage.
        showCustomDialogOk(context, null, formattedMessage, null, clickListener);
    }

    public static void showCustomDialog(final Context context, String message,
                                        String optionText1Str,
                                        DialogInterface.OnClickListener clickListener,
                                        DialogInterface.OnClickListener clickListener3) {
        // optionText1Str becomes the right option's text. clickListener is registered as the OK
        // listener and clickListener3 as the right option's listener; a null one in either place
        // only dismisses.
        showCustomDialogRight(context, message, optionText1Str, null, null,
                clickListener, clickListener3);
    }

    public static void showCustomDialog(final Context context,
                                        Integer messageResId,
                                        Integer optionText1ResId,
                                        DialogInterface.OnClickListener clickListener,
                                        DialogInterface.OnClickListener clickListener3) {
        // The resource-id form of the single-option dialog, with the same listener mapping as the
        // string form.
        showCustomDialogRight(context, null, null, messageResId,
                optionText1ResId, clickListener, clickListener3);
    }

    public static void showCustomDialog(final Context context, String message,
                                        String optionText1Str,
                                        String optionText2Str,
                                        DialogInterface.OnClickListener clickListener,
                                        DialogInterface.OnClickListener clickListener2) {
        // optionText1Str and clickListener go to the left option, and optionText2Str and
        // clickListener2 go to the right.
        showCustomDialogLeftRight(context, message, optionText1Str, optionText2Str, null,
                null, null, clickListener, clickListener2);
    }

    public static void showCustomDialog(final Context context,
                                        Integer messageResId,
                                        Integer optionText1ResId,
                                        Integer optionText2ResId,
                                        DialogInterface.OnClickListener clickListener,
                                        DialogInterface.OnClickListener clickListener2) {
        showCustomDialogLeftRight(context, null, null, null, messageResId,
                optionText1ResId, optionText2ResId, clickListener, clickListener2);
    }

    public static void showCustomDialog(final Context context, String message,
                                        Integer optionText1ResId,
                                        Integer optionText2ResId,
                                        DialogInterface.OnClickListener clickListener,
                                        DialogInterface.OnClickListener clickListener2) {
        // Mixed form with the message as a string and both option texts as resource ids.
        showCustomDialogLeftRight(context, message, null, null, null,
                optionText1ResId, optionText2ResId, clickListener, clickListener2);
    }

    /**
     * Two-option builder. The message is the string if non-null, else messageResId, else the
     * literal "Error". Each side takes its string text first, then its resource id; a side with
     * neither gets no text set here. A null listener on a side becomes one that only dismisses.
     * Example: showCustomDialog(ctx, "Delete?", R.string.yes, R.string.no, onYes, null) shows
     * "Delete?", left text from R.string.yes, right from R.string.no; a left tap runs onYes and a
     * right tap only dismisses.
     */
    public static void showCustomDialogLeftRight(final Context context, String message,
                                                 String optionText1Str,
                                                 String optionText2Str,
                                                 Integer messageResId,
                                                 Integer optionText1ResId,
                                                 Integer optionText2ResId,
                                                 DialogInterface.OnClickListener clickListener,
                                                 DialogInterface.OnClickListener clickListener2) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);

        if (message != null) {
            builder.setMessage(message);

        } else if (messageResId != null) {
            builder.setMessage(messageResId);

        } else {
            // This fallback ensures the dialog never shows a blank message when every message
            // argument is null.
            builder.setMessage("Error");
        }

        if (optionText1Str != null) {
            builder.setLeftOptionText(optionText1Str);

        } else if (optionText1ResId != null) {
            builder.setLeftOptionText(optionText1ResId);
        }

        if (optionText2Str != null) {
            builder.setRightOptionText(optionText2Str);

        } else if (optionText2ResId != null) {
            builder.setRightOptionText(optionText2ResId);
        }

        // A supplied listener fully replaces the default, so it must dismiss the dialog itself if
        // it should close.
        if (clickListener == null) {
            builder.setLeftOptionClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

        } else {
            builder.setLeftOptionClickListener(clickListener);
        }

        if (clickListener2 == null) {
            builder.setRightOptionClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

        } else {
            builder.setRightOptionClickListener(clickListener2);
        }

        Dialog dialog = builder.create();

        // The dialog is shown only when context is an Activity that is not finishing. With an
        // application context or a finishing Activity, it is built and dropped with no error and
        // no callback.
        if (dialog != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    /**
     * One-option builder: only the right option's text is set. clickListener is registered as the
     * OK listener and clickListener2 as the right option's listener, each defaulting to a dismiss
     * when null. Message selection and the show check match showCustomDialogLeftRight.
     */
    public static void showCustomDialogRight(final Context context, String message,
                                             String optionText1Str,
                                             Integer messageResId,
                                             Integer optionText1ResId,
                                             DialogInterface.OnClickListener clickListener,
                                             DialogInterface.OnClickListener clickListener2) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);

        if (message != null) {
            builder.setMessage(message);

        } else if (messageResId != null) {
            builder.setMessage(messageResId);

        } else {
            builder.setMessage("Error");
        }

        // Only the right option is given text; this builder never calls setLeftOptionText.
        if (optionText1Str != null) {
            builder.setRightOptionText(optionText1Str);

        } else if (optionText1ResId != null) {
            builder.setRightOptionText(optionText1ResId);
        }

        if (clickListener == null) {
            builder.setOkClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

        } else {
            builder.setOkClickListener(clickListener);
        }

        if (clickListener2 == null) {
            builder.setRightOptionClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

        } else {
            builder.setRightOptionClickListener(clickListener2);
        }

        Dialog dialog = builder.create();

        if (dialog != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Message-only builder with a single OK listener. The message is chosen in this order: plain
     * string, then formatted text, then resource id, then "Error". Example:
     * showCustomDialogOk(ctx, null, null, null, null) shows "Error" with an OK that only
     * dismisses. A non-null message wins even when formattedMessage is also given.
     */
    public static void showCustomDialogOk(final Context context, String message,
                                          SpannableStringBuilder formattedMessage,
                                          Integer messageResId,
                                          DialogInterface.OnClickListener clickListener) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);

        if (message != null) {
            builder.setMessage(message);

        } else if (formattedMessage != null) {
            builder.setFormattedMessage(formattedMessage);

        } else if (messageResId != null) {
            builder.setMessage(messageResId);

        } else {
            builder.setMessage("Error");
        }

        if (clickListener == null) {
            builder.setOkClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

        } else {
            builder.setOkClickListener(clickListener);
        }

        Dialog dialog = builder.create();

        // As in the other builders, nothing appears unless context is an Activity that is still
        // alive.
        if (dialog != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    /**
     * The explicit Integer selects the resource-id overload, giving an OK dialog that only
     * dismisses.
     */
    public static void showFeatureDisabledDialog(Context context) {
        showCustomDialog(context, Integer.valueOf(R.string.this_feature_is_disabled_at_the_moment));
    }

    /**
     * Starts the rating flow. "Yes" dismisses the prompt and opens the rate-now dialog, whose rate
     * option dismisses it and calls redirectToAppStore. "No" dismisses the prompt and opens the
     * feedback dialog, whose send option dismisses it and starts FeedbackActivity. The later
     * options in both follow-ups only dismiss. A null context returns at once; any other context
     * must be an Activity because of the analytics cast.
     */
    public static void showAppRatingPopup(final Context context) {
        if (context == null) {
            return;
        }

        AlertDialog dialog = LoxaBeautyDialogUtils.getEnjoyingAppDialog(context, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissing the prompt before building the next dialog means the two are never on
                // screen together.
                dialog.dismiss();

                // The follow-up is built inside the click using the outer context captured by the
                // anonymous class, so that context must still be usable when the user answers.
                AlertDialog dialog1 = LoxaBeautyDialogUtils.getRateTheAppNowDialog(context, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Dismissed first, so the rate-now dialog is already closed when control
                        // leaves for the store or browser.
                        redirectToAppStore(context);
                    }
                });
                dialog1.show();

            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                AlertDialog dialog1 = LoxaBeautyDialogUtils.getSendFeedbackDialog(context, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // An explicit intent to FeedbackActivity started from the same context the
                        // prompt was built with.
                        Intent sendFeedbackIntent = new Intent(context, FeedbackActivity.class);
                        context.startActivity(sendFeedbackIntent);
                    }
                });
                dialog1.show();

            }
        });

        // Only the first prompt is shown here; each follow-up is shown from the callback of the
        // previous dialog.
        dialog.show();
    }

    /**
     * Opens the store listing. Two URLs are chosen by flavor, the app URI is tried first, the
     * website URI is the fallback on ActivityNotFoundException, and nothing happens if neither can
     * be handled. A null context returns at once.
     */
    public static void redirectToAppStore(final Context context) {
        if (context == null) {
            return;
        }

        String googlePlayAndroidApp;
        String googlePlayWebsite;

        // The flavor check goes through the app singleton, not context, so both URLs always match
        // the app's flavor.
        LoxaBeautyApp application = LoxaBeautyApp.getInstance();

        if (application.isCanadaFlavor()) {
            googlePlayAndroidApp = context.getString(R.string.google_play_android_app_canada_url);
            googlePlayWebsite = context.getString(R.string.google_play_website_canada_url);

        } else {
            googlePlayAndroidApp = context.getString(R.string.google_play_android_app_url);
            googlePlayWebsite = context.getString(R.string.google_play_website_url);
        }

        // startActivity throws ActivityNotFoundException when no installed app handles the intent,
        // and that exception triggers the website fallback.
        try {
            // Open the user's google play app:
            Intent googlePlayAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(googlePlayAndroidApp));
            context.startActivity(googlePlayAppIntent);
        } catch (ActivityNotFoundException anfe) {
            // Open website version if user does not have google play app
            Intent googlePlayWebsiteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(googlePlayWebsite));
            // The fallback has its own try so that a missing handler here ends the method quietly
            // instead of throwing out of the outer catch block.
            try {
                context.startActivity(googlePlayWebsiteIntent);
            } catch (ActivityNotFoundException anfe2) {
                // User does not have a browser
            }
        }
    }
}
