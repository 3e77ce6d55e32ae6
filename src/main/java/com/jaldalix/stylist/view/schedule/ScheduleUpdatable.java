/*
 * Contract for pages that reload appointments for a date behind a loading dialog.
 */
package com.jaldalix.stylist.view.schedule;

import android.app.Dialog;

import java.util.Date;

public interface ScheduleUpdatable {

    void updateAppointments(Date date, Dialog loadingDialog);

}
