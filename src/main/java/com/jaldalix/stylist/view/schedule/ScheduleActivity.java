package com.jaldalix.stylist.view.schedule;

import app.util.TextHelper;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.object.Appointment;
import com.jaldalix.sdk.service.implementation.AppointmentService;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.LoxaBeautyDateUtils;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.LoxaBeautyUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.service.PreferencesService;
import com.jaldalix.stylist.view.TutorialUtils;
import com.jaldalix.stylist.view.adapter.ScheduleViewPagerAdapter;
import com.jaldalix.stylist.view.appointment.AppointmentActivity;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.dashboard.ToolbarFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Responsible to enable user to manage his appointment schedule.
 *
 */
public class ScheduleActivity extends CustomAppCompatActivity {
  
  /**
   * Constant with this class's name.
   */
  public static final String TAG = ScheduleActivity.class.getName();
  
  /**
   * Constant with the value for no schedule visualization option specification parameter.
   */
  public static final int NO_SCHEDULE_OPTION = -1;
  
  /**
   * Used to refer to schedule "pager".
   */
  public ViewPager scheduleVP;
  
  /**
   * The schedule's "view pager" adapter.
   */
  public ScheduleViewPagerAdapter viewPagerAdapter;
  
  /**
   * Used to access Firebase Analytics for screen tracking.
   */
  public FirebaseAnalytics firebaseAnalytics;
  
  /**
   * List of first date option to be shown in the "View".
   */
  public ArrayList<Date> firstDateOption;
  
  /**
   * List of appointments that match the specified date ranges.
   */
  public ArrayList<Appointment> appointments;
  
  /**
   * Map of appointments by date key for the schedule's interval.
   */
  public HashMap<String, List<Appointment>> appointmentsMap;
  
  /**
   * Used to refer to schedule's title.
   */
  public TextView scheduleTitleTV;
  
  /**
   * Used to refer to schedule's date.
   */
  public TextView scheduleDateTV;
  
  /**
   * Selected date in the schedule.
   */
  public Date selectedDate;
  
  /**
   * Toolbar fragment contained in the activity to handle notifications status if needed.
   */
  public ToolbarFragment toolbarFragment;
  
  /**
   * Point of time towards the current date to be considered to jump in the schedule view.
   */
  public int offset;
  
  /**
   * Start time used to track the screen loading time.
   */
  public long startScreenLoadingTime;
  
  /**
   * Async task used to build the map of appointments by date.
   */
  public GetAppointmentsMapAsyncTask getAppointmentsMapAsyncTask;
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_schedule);
    
    int scheduleVisualizationOption = getIntent().getIntExtra("scheduleVisualizationOption",
        NO_SCHEDULE_OPTION);
    selectedDate = (Date) getIntent().getSerializableExtra("date");
    
    if (selectedDate == null) {
      selectedDate = new Date();
    }
    
    scheduleTitleTV = findViewById(R.id.scheduleTitleTV);
    scheduleDateTV = findViewById(R.id.scheduleDateTV);
    firebaseAnalytics = FirebaseAnalytics.getInstance(this);
    
    firstDateOption = new ArrayList<>();
    appointments = new ArrayList<>();
    appointmentsMap = new HashMap<>();
    
    scheduleVP = findViewById(R.id.scheduleVP);
    viewPagerAdapter = new ScheduleViewPagerAdapter(getSupportFragmentManager(), firstDateOption,
        appointments, appointmentsMap);
    scheduleVP.setAdapter(viewPagerAdapter);
    
    if (scheduleVisualizationOption != NO_SCHEDULE_OPTION) {
      scheduleVP.setCurrentItem(scheduleVisualizationOption);
      offset = getOffsetFromDate(scheduleVisualizationOption, selectedDate);
    }
    
    scheduleVP.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Do nothing
      }
      
      @Override
      public void onPageSelected(int position) {
        // Tracking schedule activity interactions
        firebaseAnalytics.setCurrentScreen(ScheduleActivity.this, "Schedule_View",
            viewPagerAdapter.getPageTitle(position).toString());
        LoxaBeautyApp.getInstance()
            .trackScreenForUrbanAirship(TextHelper.newBuilderWith("Schedule ")
                .append(viewPagerAdapter.getPageTitle(position).toString()).toString());
        
        offset = getOffsetFromDate(position, selectedDate);
        updateScheduleBar();
      }
      
      @Override
      public void onPageScrollStateChanged(int state) {
        // Do nothing
      }
    });
    
    TabLayout scheduleTL = findViewById(R.id.scheduleTL);
    scheduleTL.setupWithViewPager(scheduleVP);
    
    toolbarFragment = (ToolbarFragment) getSupportFragmentManager()
        .findFragmentById(R.id.scheduleToolbarFragment);
  }
  
  /**
   * Get the corresponding offset from the selected date to be set in the schedule considering the
   * current date.
   *
   * @param scheduleVisualizationOption
   * position in the "pager" (0 day, 1 week, 2 month)
   * @param selectedDate
   * selected date
   * @return
   * the corresponding offset from the selected date
   */
  private int getOffsetFromDate(int scheduleVisualizationOption, Date selectedDate) {
    Date currentDate = new Date();
    int offset = 0;
    
    switch (scheduleVisualizationOption) {
      case 0:
        offset = LoxaBeautyDateUtils.getNumberOfDaysBetweenDates(currentDate,
            selectedDate);
        break;
      case 1:
        offset = LoxaBeautyDateUtils.getNumberOfWeeksBetweenDates(currentDate,
            selectedDate);
        break;
      case 2:
        offset = LoxaBeautyDateUtils.getNumberOfMonthsBetweenDates(currentDate,
            selectedDate);
        break;
      default:
        break;
    }
    
    return currentDate.getTime() > selectedDate.getTime() ? offset * -1 : offset;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void onSaveInstanceState(Bundle bundle) {
    // Do nothing related to saved instance state
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void attachBaseContext(Context newBase) {
    super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void onResume() {
    super.onResume();
    
    toolbarFragment.updateToolbarIcons(TAG);
    
    // Tracking schedule activity interactions
    firebaseAnalytics.setCurrentScreen(this, "Schedule_View",
        viewPagerAdapter.getPageTitle(scheduleVP.getCurrentItem()).toString());
    LoxaBeautyApp.getInstance()
        .trackScreenForUrbanAirship(TextHelper.newBuilderWith("Schedule ")
            .append(viewPagerAdapter.getPageTitle(scheduleVP.getCurrentItem()).toString())
            .toString());
    
    updateScheduleBar();
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void onStart() {
    super.onStart();
    // Tracking schedule activity interactions
    LoxaBeautyApp.getInstance().trackScreenForUrbanAirship("Schedule");
  }
  
  /**
   * Update schedule bar date and title based on the current visualization option and appointments
   * for the selected period.
   */
  private void updateScheduleBar() {
    int currentVisualizationOption = scheduleVP.getCurrentItem();
    Date[] dateInterval = null;
    
    switch (currentVisualizationOption) {
      case 0:
        dateInterval = LoxaBeautyDateUtils.getScheduleArrayDay(scheduleTitleTV,
            scheduleDateTV, offset);
        break;
      case 1:
        dateInterval = LoxaBeautyDateUtils.getScheduleArrayWeek(scheduleTitleTV,
            offset);
        break;
      case 2:
        dateInterval = LoxaBeautyDateUtils.getScheduleArrayMonth(scheduleTitleTV,
            offset);
        break;
      default:
        break;
    }
    
    if (dateInterval != null) {
      getAppointments(currentVisualizationOption, dateInterval[0], dateInterval[1]);
    }
  }
  
  /**
   * Fetch appointments associated with the selected period.
   *
   * @param currentVisualizationOption
   * position in the "pager" (0 day, 1 week, 2 month)
   * @param appointmentFrom
   * start of the period
   * @param appointmentTo
   * end of the period
   */
  private void getAppointments(final int currentVisualizationOption, final Date appointmentFrom,
      final Date appointmentTo) {
    startScreenLoadingTime = TextHelper.getCurrentTimeMillis();
    
    if (getAppointmentsMapAsyncTask != null) {
      getAppointmentsMapAsyncTask.cancel(true);
    }
    
    firstDateOption.clear();
    firstDateOption.add(appointmentFrom);
    String.format("Search appointments from %s to %s", appointmentFrom, appointmentTo);
    
    final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(this, false);
    loadingDialog.show();
    
    long startTime = System.currentTimeMillis();
    
    // Retrieving appointments from +1 day ahead and -1 day behind
    AppointmentService.getInstance()
        .getScheduledAppts(LoxaBeautyDateUtils.getDateMinusNDays(appointmentFrom, 1),
        LoxaBeautyDateUtils.getDatePlusNDays(appointmentTo, 1),
        new Response<List<Appointment>>() {
          @Override
          public void onSuccess(List<Appointment> appointments) {
            switch (currentVisualizationOption) {
              case 0:
                List<Appointment> filteredAppointments = fixExceedingAppointments(
                    appointments, appointmentFrom);
                
                ScheduleActivity.this.appointments.clear();
                ScheduleActivity.this.appointments.addAll(filteredAppointments);
                Collections.sort(ScheduleActivity.this.appointments);
                selectedDate = appointmentFrom;
                
                showAddApptTutorial(ScheduleActivity.this.appointments.isEmpty());
                
                viewPagerAdapter.notifyFragmentDataChanged(currentVisualizationOption,
                    selectedDate, loadingDialog);
                
                LoxaBeautyApp.getInstance()
                    .trackScreenLoadingTime("Schedule View",
                        viewPagerAdapter.getPageTitle(currentVisualizationOption).toString(),
                        TextHelper.getCurrentTimeMillis() - startScreenLoadingTime);
                break;
              case 1:
              case 2:
                getAppointmentsMapAsyncTask = new GetAppointmentsMapAsyncTask(appointments,
                    appointmentFrom, appointmentTo, currentVisualizationOption, loadingDialog);
                getAppointmentsMapAsyncTask.execute();
                break;
            }
          }
          
          @Override
          public void onError(String error) {
            loadingDialog.dismiss();
            if (error.equals("Unauthorized")) {
              goToPreSignInActivity(ScheduleActivity.this);
            } else {
              LoxaBeautyDialogUtils.showCustomDialog(ScheduleActivity.this, error,
                  (dialog, which) -> {
                    dialog.dismiss();
                    loadingDialogDimissed();
                  });
            }
            
            LoxaBeautyApp.getInstance()
                .trackScreenLoadingTime("Schedule View",
                    viewPagerAdapter.getPageTitle(currentVisualizationOption).toString(),
                    TextHelper.getCurrentTimeMillis() - startScreenLoadingTime);
          }
        });
  }
  
  /**
   * Fix exceeding appointments up to a certain date.
   *
   * @param appointments
   * current list of appointments
   * @param dateLimit
   * date limit to be considered
   * @return new filtered list of appointments
   */
  private List<Appointment> fixExceedingAppointments(List<Appointment> appointments,
      Date dateLimit) {
    ArrayList<Appointment> filteredAppointments = new ArrayList<>();
    
    if (appointments.isEmpty() || dateLimit == null) {
      return filteredAppointments;
    }
    
    Date startOfTheDayFilter = LoxaBeautyDateUtils.resetToMidnight(dateLimit);
    Date endOfTheDayFilter = LoxaBeautyDateUtils.resetToLastMillisecondOfTheDay(dateLimit);
    
    for (Appointment appointment : appointments) {
      if (appointment.getDateFrom().getTime() >= startOfTheDayFilter.getTime()
          && appointment.getDateTo().getTime() <= endOfTheDayFilter.getTime()) {
        filteredAppointments.add(appointment);
      } else if (appointment.getDateFrom().getTime() < startOfTheDayFilter.getTime()
          && appointment.getDateTo().getTime() > startOfTheDayFilter.getTime()) {
        appointment.setDateFrom(startOfTheDayFilter);
        filteredAppointments.add(appointment);
      } else if (appointment.getDateFrom().getTime() < endOfTheDayFilter.getTime()
          && appointment.getDateTo().getTime() > endOfTheDayFilter.getTime()) {
        appointment.setDateTo(endOfTheDayFilter);
        filteredAppointments.add(appointment);
      }
    }
    
    return filteredAppointments;
  }
  
  /**
   * Show tutorial regarding adding appointment to screen element.
   *
   * @param show
   * tutorial
   */
  private void showAddApptTutorial(boolean show) {
    if (!show) {
      return;
    }
    
    TutorialUtils.checkAndShowTutorialWithArrowBelowComponent(this,
        findViewById(R.id.scheduleAddApptIV), "addAppointment",
        getString(R.string.tutorial_add_appointment), null);
  }
  
  /**
   * Jump to the next interval in the schedule.
   *
   * @param view
   * the view that called the method
   */
  public void nextPointInTime(View view) {
    offset++;
    updateScheduleBar();
  }
  
  /**
   * Jump to the previous interval in the schedule.
   *
   * @param view
   * the view that called the method
   */
  public void previousPointInTime(View view) {
    offset--;
    updateScheduleBar();
  }
  
  /**
   * Add a new appointment in the selected date.
   *
   * @param view
   * used to add appointment to the schedule
   */
  public void addNewAppt(View view) {
    Intent apptIntent = new Intent(this, AppointmentActivity.class);
    Bundle bundle = new Bundle();
    bundle.putInt("scheduleVisualizationOption", scheduleVP.getCurrentItem());
    bundle.putSerializable("date", LoxaBeautyDateUtils.resetDateWithCurrentTime(selectedDate));
    setData(apptIntent, bundle);
    startActivity(apptIntent);
  }
  
  /**
   * Change selected date in the schedule.
   *
   * @param newSelectedDate
   * new selected date
   */
  public void changeSelectedDate(Date newSelectedDate) {
    if (newSelectedDate != null) {
      this.selectedDate = newSelectedDate;
    }
    
    scheduleDateTV.setText(LoxaBeautyDateUtils.getScheduleSelectedDate(newSelectedDate));
  }
  
  /**
   * This method should be called, when the loading dialog is dismissed
   * to show other popup properly.
   * */
  public void loadingDialogDimissed() {
    checkAppRatingEligibility();
  }
  
  /**
   * Check if the user is eligible to rate the app and show the popup.
   */
  private void checkAppRatingEligibility() {
    if (PreferencesService.getInstance().getAppRatingFlag()) {
      LoxaBeautyDialogUtils.showAppRatingPopup(this);
      PreferencesService.getInstance().saveAppRatingFlag(false);
    }
  }
  
  /**
   * Async task used to get a map of appointments associated with the list of appointments.
   */
  public class GetAppointmentsMapAsyncTask extends
      AsyncTask<Void, Void, HashMap<String, List<Appointment>>> {
    
    /**
     * List of appointments received.
     */
    public List<Appointment> appointments;
    
    /**
     * First date of the schedule range to be considered.
     */
    public Date startDate;
    
    /**
     * Last date of the schedule range to be considered.
     */
    public Date finishDate;
    
    /**
     * Visualization position option.
     */
    public int position;
    
    /**
     * Loading dialog object.
     */
    public Dialog loadingDialog;
    
    /**
     * Constructor with arguments.
     *
     * @param list
     *     - List of appointments
     * @param startOfTheWeek
     *     - first date of the range
     * @param endOfTheWeek
     *     - last date of the range
     * @param position
     *     - visualization position
     * @param loadingDialog
     *     - loadingDialog object
     */
    public GetAppointmentsMapAsyncTask(List<Appointment> list, Date startOfTheWeek,
        Date endOfTheWeek, int position, Dialog loadingDialog) {
      appointments = list;
      startDate = startOfTheWeek;
      finishDate = endOfTheWeek;
      this.position = position;
      this.loadingDialog = loadingDialog;
    }
    
    /**
     * Group the appointments by the date key of their start date.
     *
     * @param appointments
     * loaded appointments
     * @param startDate
     * first date of the range
     * @param finishDate
     * last date of the range
     *
     * @return map of appointments, or null if the task was cancelled
     */
    private HashMap<String, List<Appointment>> getAppointmentsMap(List<Appointment> appointments,
        Date startDate, Date finishDate) {
      HashMap<String, List<Appointment>> mapOfAppointments = new HashMap<>();
      
      for (Appointment appointment : appointments) {
        if (isCancelled()) {
          return null;
        }
        
        String apptDateKey = LoxaBeautyDateUtils.getAppointmentDateKey(
            appointment.getDateFrom());
        List<Appointment> appointmentsProcessed = mapOfAppointments.get(apptDateKey);
        
        if (appointmentsProcessed == null) {
          appointmentsProcessed = new ArrayList<>();
        }
        
        appointmentsProcessed.add(appointment);
        mapOfAppointments.put(apptDateKey, appointmentsProcessed);
      }
      
      return fixExceedingAppointmentsMap(mapOfAppointments, startDate, finishDate);
    }
    
    /**
     * Fit the appointments to the given date and merge them into the map under the given key,
     * if any remain.
     *
     * @param appointments
     * map to be updated
     * @param newAppointments
     * appointments to be fitted to the date
     * @param date
     * date associated with the appointments
     * @param appointmentDate
     * key of the date in the map
     */
    private void adjustMapIfRequire(HashMap<String, List<Appointment>> appointments, List<Appointment> newAppointments, Date date,
        String appointmentDate) {
      List<Appointment> currentAppointments = fixExceedingAppointments(newAppointments, date);
      
      if (currentAppointments == null || currentAppointments.isEmpty()) {
        return;
      }
      
      List<Appointment> nextDayAppointments = appointments.get(appointmentDate);
      if (nextDayAppointments != null) {
        currentAppointments.addAll(nextDayAppointments);
      }
      
      Collections.sort(currentAppointments);
      appointments.put(appointmentDate, currentAppointments);
    }
    
    /**
     * Fix map of appointments.
     *
     * @param appointmentsMap
     * current map of appointments
     * @param startOfTheWeek
     * current starting date
     * @param endOfTheWeek
     * current finish date
     * @return new filtered map of appointments, or null if the task was cancelled
     */
    private HashMap<String, List<Appointment>> fixExceedingAppointmentsMap(
        HashMap<String, List<Appointment>> appointmentsMap, Date startOfTheWeek,
        Date endOfTheWeek) {
      HashMap<String, List<Appointment>> filteredMap = new HashMap<>();
      List<Appointment> list;
      
      String initialDate = LoxaBeautyDateUtils.getAppointmentDateKey(startOfTheWeek);
      String initialDateMinus1 = LoxaBeautyDateUtils.getAppointmentDateKey(
          LoxaBeautyDateUtils.getDateMinusNDays(startOfTheWeek, 1));
      if (!appointmentsMap.containsKey(initialDate)
          && appointmentsMap.containsKey(initialDateMinus1)) {
        list = LoxaBeautyUtils.deepCopyList(appointmentsMap.get(initialDateMinus1));
        adjustMapIfRequire(filteredMap, list, startOfTheWeek, initialDate);
      }
      
      String finalDate = LoxaBeautyDateUtils.getAppointmentDateKey(endOfTheWeek);
      String finalDatePlus1 = LoxaBeautyDateUtils.getAppointmentDateKey(
          LoxaBeautyDateUtils.getDatePlusNDays(endOfTheWeek, 1));
      if (!appointmentsMap.containsKey(finalDate)
          && appointmentsMap.containsKey(finalDatePlus1)) {
        list = LoxaBeautyUtils.deepCopyList(appointmentsMap.get(finalDatePlus1));
        adjustMapIfRequire(filteredMap, list, endOfTheWeek, finalDate);
      }
      
      for (String appointmentDate : appointmentsMap.keySet()) {
        if (isCancelled()) {
          return null;
        }
        
        Date date = LoxaBeautyDateUtils.getAppointmentDateFromKey(appointmentDate);
        if (date.getTime() < startOfTheWeek.getTime() || date.getTime() > endOfTheWeek.getTime()) {
          continue;
        }
        
        list = new ArrayList<>();
        list.addAll(LoxaBeautyUtils.deepCopyList(appointmentsMap.get(appointmentDate)));
        
        Date minusDate = LoxaBeautyDateUtils.getDateMinusNDays(date, 1);
        String minusDateString = LoxaBeautyDateUtils.getAppointmentDateKey(minusDate);
        List<Appointment> minus1DayAppointments = appointmentsMap.get(minusDateString);
        
        if (minus1DayAppointments != null && !minus1DayAppointments.isEmpty()) {
          list.addAll(LoxaBeautyUtils.deepCopyList(minus1DayAppointments));
        } else if (minusDate.getTime() >= startOfTheWeek.getTime()) {
          adjustMapIfRequire(filteredMap, LoxaBeautyUtils.deepCopyList(list),
              minusDate, minusDateString);
        }
        
        Date plusDate = LoxaBeautyDateUtils.getDatePlusNDays(date, 1);
        String plusDateString = LoxaBeautyDateUtils.getAppointmentDateKey(plusDate);
        List<Appointment> plus1DayAppointments = appointmentsMap.get(plusDateString);
        
        if (plus1DayAppointments != null && !plus1DayAppointments.isEmpty()) {
          list.addAll(LoxaBeautyUtils.deepCopyList(plus1DayAppointments));
        } else if (plusDate.getTime() <= endOfTheWeek.getTime()) {
          adjustMapIfRequire(filteredMap, LoxaBeautyUtils.deepCopyList(list), plusDate,
              plusDateString);
        }
        
        if (list.isEmpty()) {
          continue;
        }
        
        List<Appointment> fixAppointments = fixExceedingAppointments(list, date);
        Collections.sort(fixAppointments);
        filteredMap.put(appointmentDate, fixAppointments);
      }
      
      return filteredMap;
    }
    
    @Override
    public HashMap<String, List<Appointment>> doInBackground(Void... voids) {
      long startTime = System.currentTimeMillis();
      HashMap<String, List<Appointment>> mapOfAppointments = getAppointmentsMap(appointments,
          startDate, finishDate);
      return mapOfAppointments;
    }
    
    @Override
    public void onPostExecute(HashMap<String, List<Appointment>> map) {
      
      appointmentsMap.clear();
      appointmentsMap.putAll(map);
      
      showAddApptTutorial(appointmentsMap.isEmpty());
      
      viewPagerAdapter.notifyFragmentDataChanged(position, selectedDate, loadingDialog);
      
      LoxaBeautyApp.getInstance().trackScreenLoadingTime("Schedule View",
          viewPagerAdapter.getPageTitle(position).toString(),
          TextHelper.getCurrentTimeMillis() - startScreenLoadingTime);
    }
    
    @Override
    public void onCancelled(HashMap<String, List<Appointment>> map) {
      loadingDialog.dismiss();
    }
    
  }
}
