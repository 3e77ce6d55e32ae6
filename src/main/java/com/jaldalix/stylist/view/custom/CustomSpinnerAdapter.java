package com.jaldalix.stylist.view.custom;

import android.content.Context;

import android.widget.ArrayAdapter;

import com.jaldalix.sdk.object.State;
import com.jaldalix.stylist.R;

import java.util.List;

/**
 * Spinner adapter for states and provinces. Each row is R.layout.spinner_item, and the state's
 * label (State.toString) goes in its R.id.spinnerItemTV text view, which the callers restyle when
 * a row is selected. Row 0 is the callers' "no state chosen" placeholder.
 */
public class CustomSpinnerAdapter extends ArrayAdapter<State> {

    public CustomSpinnerAdapter(Context context, List<State> states) {
        super(context, R.layout.spinner_item, R.id.spinnerItemTV, states);
    }
}
