/*
 * Shows one week of the schedule, following the same argument and update flow as the month page.
 * newInstance packs the dates and the appointments map into the arguments under "date" and
 * "appts", and onCreateView unpacks them into the week view. The slot list is given an initially
 * empty slot adapter, and that same adapter is handed to the week view. The host activity must be
 * a ScheduleActivity, because it is cast to one in onCreateView and in updateAppointments.
 */
package com.jaldalix.stylist.view.schedule;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.jaldalix.sdk.object.Appointment;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.view.adapter.ScheduleSlotArrayAdapter;
import com.jaldalix.stylist.view.custom.ScheduleWeekView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ScheduleWeekFragment extends Fragment implements ScheduleUpdatable {
    public static final String TAG = ScheduleWeekFragment.class.getName();

    public ScheduleWeekView scheduleWeekSWV;

    public static Fragment newInstance(ArrayList<Date> dates,
                                       HashMap<String, List<Appointment>> appointmentsMap) {
        Fragment fragment = new ScheduleWeekFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("date", dates);
        bundle.putSerializable("appts", appointmentsMap);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule_week, container, false);

        ArrayList<Date> dates = (ArrayList<Date>) getArguments().getSerializable("date");
        HashMap<String, List<Appointment>> appointmentsMap =
                (HashMap<String, List<Appointment>>) getArguments().getSerializable("appts");

        ListView scheduleWeekLV = view.findViewById(R.id.scheduleWeekLV);

        // The adapter starts with an empty list and also holds a reference to the list view it is
        // attached to.
        ScheduleSlotArrayAdapter scheduleWeekSlotArrayAdapter = new ScheduleSlotArrayAdapter(getContext(), 0,
                new ArrayList<>(), 1, scheduleWeekLV);

        // The list view gets its adapter before initView receives that adapter, so the week view
        // works with an adapter that is already attached.
        scheduleWeekLV.setAdapter(scheduleWeekSlotArrayAdapter);

        scheduleWeekSWV = view.findViewById(R.id.scheduleWeekSWV);
        scheduleWeekSWV.initView((ScheduleActivity) getActivity(), dates, appointmentsMap,
                scheduleWeekSlotArrayAdapter);

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Can be called before onCreateView, so the null check guards the view; the selected date
        // is cleared only when the page becomes visible.
        if (scheduleWeekSWV != null && isVisibleToUser) {
            scheduleWeekSWV.cleanSelectedDate();
        }
    }

    @Override
    public void updateAppointments(Date date, Dialog loadingDialog) {
        if (scheduleWeekSWV != null) {
            scheduleWeekSWV.updateWeekAppointments(date, loadingDialog);
        } else {
            // No view exists yet, so the loading dialog is closed here and the activity is
            // notified, rather than the caller waiting for a refresh.
            loadingDialog.dismiss();
            ((ScheduleActivity) getActivity()).loadingDialogDimissed();
        }
    }
}
