/*
 * Shows one month of the schedule. newInstance packs the dates and the appointments map into the
 * fragment's arguments, and onCreateView unpacks them and passes them to the month view, together
 * with the adapter that the list view below it renders. The host activity must be a
 * ScheduleActivity, because it is cast to one both when the view is built and when an update
 * arrives before the view exists. Updates through ScheduleUpdatable reach the month view only
 * after onCreateView has set it.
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
import com.jaldalix.stylist.view.adapter.ScheduleArrayAdapter;
import com.jaldalix.stylist.view.custom.ScheduleMonthView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ScheduleMonthFragment extends Fragment implements ScheduleUpdatable {
    public static final String TAG = ScheduleMonthFragment.class.getName();

    public ScheduleMonthView scheduleMonthSMV;

    public static Fragment newInstance(ArrayList<Date> dates,
                                       HashMap<String, List<Appointment>> appointmentsMap) {
        Fragment fragment = new ScheduleMonthFragment();

        Bundle bundle = new Bundle();
        // The keys "date" and "appts" must match the ones onCreateView reads back.
        bundle.putSerializable("date", dates);
        bundle.putSerializable("appts", appointmentsMap);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule_month, container, false);

        ArrayList<Date> dates = (ArrayList<Date>) getArguments().getSerializable("date");
        HashMap<String, List<Appointment>> appointmentsMap =
                (HashMap<String, List<Appointment>>) getArguments().getSerializable("appts");

        // A single adapter instance is shared: the month view receives it through initView and the
        // list view renders it.
        ScheduleArrayAdapter scheduleMonthArrayAdapter = new ScheduleArrayAdapter(getContext(), 0, 2);

        scheduleMonthSMV = view.findViewById(R.id.scheduleMonthSMV);
        scheduleMonthSMV.initView((ScheduleActivity) getActivity(), dates, appointmentsMap,
                scheduleMonthArrayAdapter);

        ListView scheduleMonthLV = view.findViewById(R.id.scheduleMonthLV);
        scheduleMonthLV.setAdapter(scheduleMonthArrayAdapter);

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The hint can arrive before onCreateView, while the view field is still null, and only a
        // page becoming visible clears the selected date.
        if (scheduleMonthSMV != null && isVisibleToUser) {
            scheduleMonthSMV.cleanSelectedDate();
        }
    }

    @Override
    public void updateAppointments(Date date, Dialog loadingDialog) {
        if (scheduleMonthSMV != null) {
            scheduleMonthSMV.updateMonthAppointments(date, loadingDialog);
        } else {
            loadingDialog.dismiss();
            ((ScheduleActivity) getActivity()).loadingDialogDimissed();
        }
    }
}
