/*
 * Reacts to phone-state broadcasts while the "callinprogressenabled" preference is on, which is
 * its default. When the phone rings from an accepted number, it records the time, sets the
 * CallInProgress preference and shows the caller's contact names. Off-hook and idle both clear the
 * shown call and reset the flag. NLService reads and writes the same CallInProgress flag and
 * LastIncomingCaller time.
 */
package com.velvenex.swn.link.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.velvenex.swn.smartwearnotification.AppUtils;

public class CallReceiver extends BroadcastReceiver {
    static int stateIdle = 0;
    static int stateRinging = 1;
    static int stateOffhook = 2;
    static int stateUnset = -1;
    static int stateLast = -1;
    private Boolean inProgress = false;
    private String logTag="CallReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        if (AppUtils.getBooleanPref("callinprogressenabled", true)) {
            AppUtils.log(logTag,"bundle.toString(incoming_number)",bundle.getString("incoming_number"));

            // The incoming number can be null. The ringing branch checks for null before using the
            // number.
            String phoneNumber = bundle.getString("incoming_number");

            AppUtils.log(logTag, "intent.getAction()", intent.getAction());
            String stringState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            AppUtils.log(logTag, "EXTRA_STATE", stringState);

            if (stringState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {

                // All three conditions must hold: the global enable switch is on, a number is
                // present, and AppUtils accepts the number.
                if (AppUtils.isEnabled() && phoneNumber != null && AppUtils.isAcceptedNumber(context, phoneNumber)) {

                    String contactnames = AppUtils.getContactNames(phoneNumber);
                    AppUtils.log(logTag, "contact **********************" + phoneNumber, contactnames);

                    // NLService reads this timestamp and clears CallInProgress once more than 30 s
                    // have passed since it.
                    AppUtils.saveCurrentTime(context, "LastIncomingCaller");
                    AppUtils.putBooleanPref("CallInProgress", true);
                    AppUtils.showIncomingCall(contactnames);

                }
            } else if (stringState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                AppUtils.logBoolean(logTag, "EXTRA_STATE_OFFHOOK CallInProgress", AppUtils.getBooleanPref("CallInProgress", false));
                // Answering (off-hook) and hanging up or missing the call (idle) both remove the
                // caller display and clear the flag. The display therefore lasts only while the
                // phone is ringing.
                AppUtils.clearIncomingCall();
                AppUtils.putBooleanPref("CallInProgress", false);
            } else if (stringState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                AppUtils.logBoolean(logTag, "EXTRA_STATE_IDLE CallInProgress", AppUtils.getBooleanPref("CallInProgress", false));
                AppUtils.clearIncomingCall();
                AppUtils.putBooleanPref("CallInProgress", false);
            }
        }
    }
}
