package com.jaldalix.stylist.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jaldalix.stylist.LoxaBeautyUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.service.CacheService;

/**
 * Shows one-time tutorial overlays on top of an Activity's content view. Each componentId is shown
 * at most once. Its state comes from CacheService and is recorded only when the overlay is
 * actually added.
 */
public class TutorialUtils {

    public interface OnTutorialClosed {
        void onTutorialClosed();
    }

    /**
     * Checks if a Tutorial needs to be displayed and displays it if needed.
     * An Activity is required to show the tutorial
     *
     * @param activity    The Activity the tutorial needs to be shown to
     * @param componentId The unique identifier for the tutorial
     * @param text        The text to show for the tutorial
     * @param listener    Notified when the tutorial is closed
     * @return True if the tutorial was shown - False if it was NOT
     */
    public static boolean checkAndShowTutorial(Activity activity,
                                               String componentId,
                                               String text,
                                               @Nullable OnTutorialClosed listener) {
        // Already seen: nothing is inflated and the listener is never called.
        if (CacheService.getInstance().getTutorialInfo().isTutorialDisplayed(componentId)) return false;

        // Create and Show the Tutorial
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated without a parent, so the layout's root params are dropped.
        // doShowTutorialAndSave supplies full width and wrapped height when it adds the view.
        View tutorialView = inflater.inflate(R.layout.tutorial, null);
        doShowTutorialAndSave(activity, tutorialView, componentId, text, listener);

        return true;
    }

    /**
     * Checks if a Tutorial needs to be displayed and displays it if needed.
     * An Activity is required to show the tutorial and a View (widget) is required
     * to attach the tutorial to (tutorial, linked with arrow, is displayed above this
     * view or widget)
     *
     * @param activity    The Activity the tutorial needs to be shown to
     * @param component   The component the arrow will point at
     * @param componentId The unique identifier for the tutorial
     * @param text        The text to show for the tutorial
     * @param listener    Notified when the tutorial is closed
     */
    public static void checkAndShowTutorialWithArrowAboveComponent(final Activity activity,
                                                                   final View component,
                                                                   final String componentId,
                                                                   final String text,
                                                                   final @Nullable OnTutorialClosed listener) {
        if (CacheService.getInstance().getTutorialInfo().isTutorialDisplayed(componentId)) return;

        //First Create a Dummy Tutorial to figure out the dimensions of the tutorial
        LayoutInflater inflater = activity.getLayoutInflater();
        // This copy is only measured, never shown. It gets the same text and arrow setup as the
        // real one so their heights match. INVISIBLE still takes part in layout, unlike GONE.
        final View dummyTutorial = inflater.inflate(R.layout.tutorial, null);
        dummyTutorial.findViewById(R.id.tutorial_arrow_above).setVisibility(View.GONE);
        dummyTutorial.findViewById(R.id.tutorial_arrow_below).setVisibility(View.VISIBLE);
        ((TextView)dummyTutorial.findViewById(R.id.tutorial_text)).setText(text);
        dummyTutorial.setVisibility(View.INVISIBLE);

        // Registered before the dummy is added at the end of this method, so the first layout pass
        // after addView is not missed.
        dummyTutorial.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the measurement and the real tutorial happen once. Without
                // this, every later layout pass would repeat them.
                dummyTutorial.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                final int textHeight = dummyTutorial.findViewById(R.id.tutorial_content_container).getHeight();
                // Total height from the top of the content to the arrow tip, e.g. content 120 px +
                // arrow 20 px = 140 px.
                final int tutorialHeight = textHeight + dummyTutorial.findViewById(R.id.tutorial_arrow_below).getHeight();

                // Remove the Dummy tutorial from the UI
                ((ViewGroup)activity.findViewById(android.R.id.content)).removeView(dummyTutorial);

                // Now create and setup the Tutorial
                component.post(new Runnable() {
                    @Override
                    public void run() {
                        LayoutInflater inflater = activity.getLayoutInflater();
                        View tutorialView       = inflater.inflate(R.layout.tutorial, null);
                        View arrowViewBelow     = tutorialView.findViewById(R.id.tutorial_arrow_below);
                        View contentContainer   = tutorialView.findViewById(R.id.tutorial_content_container);
                        tutorialView.findViewById(R.id.tutorial_arrow_above).setVisibility(View.GONE);
                        arrowViewBelow.setVisibility(View.VISIBLE);

                        // Both positions are screen coordinates. Subtracting the content view's
                        // position turns them into margins inside that view.
                        int[] offset = new int[2];
                        component.getLocationOnScreen(offset);
                        int xOffset = offset[0];
                        int yOffset = offset[1];

                        ViewGroup parentView = (ViewGroup) activity.findViewById(android.R.id.content);
                        int[] parentOffset = new int[2];
                        parentView.getLocationOnScreen(parentOffset);
                        int parentXOffset = parentOffset[0];
                        int parentYOffset = parentOffset[1];

                        // Move the Arrow View and align it with the middle of the view we're pointing at's x coordinate.
                        // Note - we'll have to subtract (Parent X Offset - X Offset) since we want the arrow to align with a specific point on
                        // the whole screen (and since all Views are REALLY aligned with a specific point in their Parent View, we need to subtract
                        // the X Offset this point has in our Parent View).
                        int arrowXOffset = xOffset - parentXOffset + component.getWidth()/2;
                        // Move the whole tutorial up so that its arrow ends right at the top of the component
                        int tutorialYOffset = yOffset - parentYOffset - tutorialHeight;
                        // Example: component at screen (300, 900), 80 px wide, content view at (0,
                        // 75), tutorialHeight 140. The arrow leftMargin is 300 - 0 + 40 = 340 and
                        // the content topMargin is 900 - 75 - 140 = 685. A component closer than
                        // tutorialHeight to the content top gives a negative top margin. The
                        // LayoutParams casts below need both views to be children of a
                        // LinearLayout in R.layout.tutorial.
                        int padding = (int)LoxaBeautyUtils.getDps(10);

                        ((LinearLayout.LayoutParams)arrowViewBelow.getLayoutParams()).leftMargin    = arrowXOffset;
                        ((LinearLayout.LayoutParams)contentContainer.getLayoutParams()).topMargin   = tutorialYOffset;
                        ((LinearLayout.LayoutParams)contentContainer.getLayoutParams()).leftMargin  = padding;
                        ((LinearLayout.LayoutParams)contentContainer.getLayoutParams()).rightMargin = padding;
                        // The margins set above take effect because this view is laid out only
                        // once this call adds it.
                        doShowTutorialAndSave(activity, tutorialView, componentId, text, listener);
                    }
                });
            }
        });
        ViewGroup parentView = (ViewGroup) activity.findViewById(android.R.id.content);
        parentView.addView(dummyTutorial);
    }

    /**
     * Checks if a Tutorial needs to be displayed and displays it if needed.
     * An Activity is required to show the tutorial and a View (widget) is required
     * to attach the tutorial to (a tutorial, linked with arrow, is displayed below this
     * view or widget)
     *
     * @param activity    The Activity the tutorial needs to be shown to
     * @param component   The component the arrow will point at
     * @param componentId The unique identifier for the tutorial
     * @param text        The text to show for the tutorial
     * @param listener    Notified when the tutorial is closed
     * @return The tutorial View, or null if the tutorial was already displayed
     */
    public static View checkAndShowTutorialWithArrowBelowComponent(final Activity activity,
                                                                   final View component,
                                                                   final String componentId,
                                                                   final String text,
                                                                   final @Nullable OnTutorialClosed listener) {
        // Returns null rather than a View when the tutorial was already seen, so callers must
        // null-check.
        if (CacheService.getInstance().getTutorialInfo().isTutorialDisplayed(componentId)) return null;

        LayoutInflater inflater = activity.getLayoutInflater();
        final View tutorialView = inflater.inflate(R.layout.tutorial, null);
        final View arrowViewAbove   = tutorialView.findViewById(R.id.tutorial_arrow_above);
        arrowViewAbove.setVisibility(View.VISIBLE);
        tutorialView.findViewById(R.id.tutorial_arrow_below).setVisibility(View.GONE);

        // Posted so the component has been laid out and its size and screen position are real when
        // they are read.
        component.post(new Runnable() {
            @Override
            public void run() {
                // Example: component at screen (200, 400), 100 px wide and 60 px tall, content
                // view at (0, 75). The arrow leftMargin is 200 + 50 minus half the arrow width,
                // and its topMargin is 400 - 75 + 60 = 385, just under the component.
                int[] offset = new int[2];
                component.getLocationOnScreen(offset);
                int xOffset = offset[0];
                int yOffset = offset[1];

                ViewGroup parentView = (ViewGroup) activity.findViewById(android.R.id.content);
                int[] parentOffset = new int[2];
                parentView.getLocationOnScreen(parentOffset);
                int parentXOffset = parentOffset[0];
                int parentYOffset = parentOffset[1];

                // Move the Arrow View and align it underneath the middle of the view we're pointing at's x coordinate. That means
                // object's XOffset + object's width/2, minus half the arrow's own width so the arrow is centered.
                // Note - we'll have to subtract (Parent X Offset - X Offset) since we want the arrow to align with a specific point on
                // the whole screen (and since all Views are REALLY aligned with a specific point in their Parent View, we need to subtract
                // the X Offset this point has in our Parent View).
                int arrowXOffset = xOffset - parentXOffset + component.getWidth()/2 - arrowViewAbove.getWidth()/2;
                // The arrow View just needs to be lined up directly underneath the View, with no margins
                int arrowYOffset = yOffset - parentYOffset + component.getHeight();
                // Set the New offsets
                ((LinearLayout.LayoutParams)arrowViewAbove.getLayoutParams()).leftMargin = arrowXOffset;
                ((LinearLayout.LayoutParams)arrowViewAbove.getLayoutParams()).topMargin  = arrowYOffset;
                // Set up the Tutorial
                int padding = (int)LoxaBeautyUtils.getDps(10);
                // These LayoutParams casts need the content container to be a child of a
                // LinearLayout in R.layout.tutorial. Any other parent throws ClassCastException.
                View contentContainer = tutorialView.findViewById(R.id.tutorial_content_container);
                ((LinearLayout.LayoutParams)contentContainer.getLayoutParams()).leftMargin = padding;
                ((LinearLayout.LayoutParams)contentContainer.getLayoutParams()).rightMargin = padding;
                ((LinearLayout.LayoutParams)contentContainer.getLayoutParams()).bottomMargin = padding;
                doShowTutorialAndSave(activity, tutorialView, componentId, text, listener);
            }
        });
        // Returned at once, before the posted runnable adds it to the screen, so it is not yet
        // attached when the caller gets it.
        return tutorialView;
    }

    /**
     * Shows the given tutorial View with an animation and marks the tutorial as displayed.
     *
     * @param activity     The Activity the tutorial needs to be shown to
     * @param tutorialView The tutorial View to show
     * @param componentId  The unique identifier for the tutorial
     * @param text         The text to show for the tutorial
     * @param listener     Notified when the tutorial is closed
     */
    public static void doShowTutorialAndSave(final Activity activity,
                                             final View tutorialView,
                                             final String componentId,
                                             final String text,
                                             final @Nullable OnTutorialClosed listener) {
        final ViewGroup parentView = (ViewGroup) activity.findViewById(android.R.id.content);
        // Without a content view nothing is shown and nothing is saved, so the tutorial stays
        // eligible next time.
        if (parentView == null) return;

        ((TextView) tutorialView.findViewById(R.id.tutorial_text)).setText(text);
        tutorialView.findViewById(R.id.tutorial_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation outAnimation = AnimationUtils.loadAnimation(activity, android.R.anim.slide_out_right);
                // The slide lasts twice the platform's long animation time, both in and out.
                outAnimation.setDuration(2 * activity.getResources().getInteger(android.R.integer.config_longAnimTime));
                tutorialView.startAnimation(outAnimation);
                parentView.removeView(tutorialView);
                // The listener fires only on close, not when the tutorial first appears.
                if (listener != null)
                    listener.onTutorialClosed();
            }
        });
        Animation inAnimation = AnimationUtils.loadAnimation(activity, android.R.anim.slide_in_left);
        inAnimation.setDuration(2 * activity.getResources().getInteger(android.R.integer.config_longAnimTime));
        tutorialView.startAnimation(inAnimation);
        // MATCH_PARENT and WRAP_CONTENT are the plain ViewGroup.LayoutParams values, so they fit
        // whatever type the content view is.
        parentView.addView(tutorialView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Marked as displayed as soon as it is shown, not when closed. A tutorial left without
        // pressing close does not come back.
        CacheService.getInstance().getTutorialInfo().saveTutorialDisplayed(componentId);
    }
}
