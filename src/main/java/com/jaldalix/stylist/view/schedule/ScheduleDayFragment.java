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
import com.jaldalix.stylist.view.custom.ScheduleSlotFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shows a certain day (24h period) in a stylist schedule.
 *
 */
public class ScheduleDayFragment extends Fragment implements ScheduleUpdatable {
  
  /**
   * Constant with the fragment tag used to log messages.
   */
  public static final String TAG = ScheduleDayFragment.class.getName();
  
  /**
   * Adapter responsible for dynamically showing slots in the schedule.
   */
  public ScheduleSlotArrayAdapter arrayAdapter;
  
  /**
   * List of appointments.
   */
  public List<Appointment> appointments;
  
  /**
   * {@inheritDoc}
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstance) {
    
    View view = inflater.inflate(R.layout.fragment_schedule_day, container, false);
    
    ArrayList<Appointment> appts = (ArrayList<Appointment>) getArguments()
        .getSerializable("appts");
    this.appointments = appts;
    
    ListView scheduleDayLV = view.findViewById(R.id.scheduleDayLV);
    arrayAdapter = new ScheduleSlotArrayAdapter(getContext(), 0, new ArrayList<>(), 0, scheduleDayLV);
    scheduleDayLV.setAdapter(arrayAdapter);
    
    return view;
  }
  
  /**
   * Instantiate a new instance of ScheduleDayFragment.
   *
   * @param appts
   * appointments to be displayed in the adapter
   * @return a new instance of ScheduleDayFragment
   */
  public static ScheduleDayFragment newInstance(ArrayList<Appointment> appts) {
    ScheduleDayFragment scheduleDayFragment = new ScheduleDayFragment();
    
    Bundle args = new Bundle();
    args.putSerializable("appts", appts);
    
    scheduleDayFragment.setArguments(args);
    return scheduleDayFragment;
  }
  
  /**
   * Used to update the schedule fragment when the appointments list is changed.
   */
  @Override
  public void updateAppointments(Date dateSelected, Dialog loadingDialog) {
    if (arrayAdapter != null) {
      arrayAdapter.clear();
      arrayAdapter.addAll(ScheduleSlotFactory.getScheduleSlots(appointments, dateSelected));
      arrayAdapter.updateSelection(dateSelected);
    }
    
    loadingDialog.dismiss();
    ((ScheduleActivity) getActivity()).loadingDialogDimissed();
  }
}
