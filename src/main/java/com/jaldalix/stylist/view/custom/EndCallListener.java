package com.jaldalix.stylist.view.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Brings the user back to the app when a call placed from it ends. The host registers it with
 * LISTEN_NONE and switches to LISTEN_CALL_STATE just before the dialer opens.
 */
public class EndCallListener extends PhoneStateListener {

    public Activity activity;
    /**
     * The intent that reopens the screen the call was placed from.
     */
    public Intent resumeIntent;
    /**
     * Set once the phone goes off hook. The first report after registering is the current state,
     * usually IDLE, and must not be taken as the end of a call.
     */
    public boolean callStarted = false;

    public EndCallListener(Activity activity, Intent resumeIntent) {
        this.activity = activity;
        this.resumeIntent = resumeIntent;
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            callStarted = true;
        } else if (state == TelephonyManager.CALL_STATE_IDLE && callStarted) {
            callStarted = false;

            // Stop listening until the host asks for call-state events again.
            TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
            }

            if (resumeIntent != null) {
                activity.startActivity(resumeIntent);
            }
        }
    }
}
