/*
 * Edits the do-not-disturb on/off flag and its start and end times. The times are stored through
 * AppUtils as minutes since midnight under "Donotdisturbfrom" and "Donotdisturbto". The switch
 * writes its state back on every click. Each time label opens a TimePickerDialog, and its result
 * is stored, broadcast as an Int setting change and shown again through updateLabels. The OK
 * button only closes the dialog, since nothing is left pending.
 */
package com.velvenex.swn.link.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.datetimepicker.time.RadialPickerLayout;
import android.datetimepicker.time.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Switch;
import android.widget.TextView;

import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.PhoneActivity;
import com.velvenex.swn.smartwearnotification.R;

/**
 * Lets the user enable do-not-disturb and set its start and end times.
 */
public class SetDoNotDisturbDialog extends DialogFragment {
  private Switch enabledSwitch;
  private TextView fromView;
  private TextView toView;
  private TextView okButton;

  private String fromTime;
  private String toTime;
  private int reserved;

  /**
   * Log entries from this dialog appear under this tag value.
   */
  String logTag = "SetSpeakAloudDialog";

  public SetDoNotDisturbDialog() {

  }

  public static SetDoNotDisturbDialog newInstance() {
    SetDoNotDisturbDialog frag = new SetDoNotDisturbDialog();
    frag.init();
    return frag;
  }

  public void init() {
    this.fromTime = fromTime;
    this.toTime = toTime;
    this.reserved = reserved;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    View view = inflater.inflate(R.layout.dialog_setdonotdisturb, null);

    enabledSwitch = (Switch) view.findViewById(R.id.enabled);
    // The switch starts from the stored flag, and every click writes the new checked state
    // straight back.
    enabledSwitch.setChecked(AppUtils.isDoNotDisturbEnabled());
    enabledSwitch.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AppUtils.setDoNotDisturbEnabled(enabledSwitch.isChecked());
      }
    });

    fromView = (TextView) view.findViewById(R.id.from);
    fromView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        pickFromTime();
      }
    });

    toView = (TextView) view.findViewById(R.id.to);
    toView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        pickToTime();
      }
    });

    okButton = (TextView) view.findViewById(R.id.ok);
    okButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SetDoNotDisturbDialog.this.dismiss();
      }
    });

    // Fills both labels from the stored settings before the view is returned.
    updateLabels();

    return view;
  }

  /**
   * Shows stored minutes as H:MM with unpadded hours and two-digit minutes: 1350 gives "22:30", 65
   * gives "1:05", and an unset value defaults to 0 and gives "0:00".
   */
  private void updateLabels(){
    int mins = AppUtils.getIntSetting("Donotdisturbfrom", 0);
    int hrs = mins / 60;
    mins = mins - (hrs * 60);
    String hrsStr = hrs + "";
    String minsStr = String.format("%02d", mins);
    String time = hrsStr + ":" + minsStr;
    fromView.setText(time);
    mins = AppUtils.getIntSetting("Donotdisturbto", 0);
    hrs = mins / 60;
    mins = mins - (hrs * 60);
    hrsStr = hrs + "";
    minsStr = String.format("%02d", mins);
    time = hrsStr + ":" + minsStr;
    toView.setText(time);
    
  }

  private void pickFromTime(){
    AppUtils.logEvent(logTag, "setTimeInitPicker", "setTimeInitPicker");
    String key = "Donotdisturbfrom";
    int time = AppUtils.getIntSetting(key, 0);
    // Minutes become milliseconds for the picker's start time: 1350 gives 81,000,000. The product
    // is taken in int before widening, and the largest minute of a day, 1439, gives 86,340,000,
    // which fits.
    long time2 = time * 60000;
    TimePickerDialog timer = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
      @Override
      public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
        AppUtils.logValue(logTag, "hourOfDay", hourOfDay);
        AppUtils.logValue(logTag, "minute", minute);
        AppUtils.logValue(logTag, "second", second);
        // Back to minutes since midnight, so 22:30 stores 1350; the seconds are logged but
        // dropped.
        int mins = hourOfDay * 60 + minute;
        AppUtils.setIntSetting(key, mins);
        // Broadcast after the value is stored, so a receiver reading the key sees the new time.
        AppUtils.broadcastSettingChange("Int", key);
        updateLabels();
      }
    }, time2, true, R.string.starttime, "", false);

    // Shown through the fragment manager of PhoneActivity.activeActivity, which must be a live
    // Activity at that moment.
    timer.show(((Activity)PhoneActivity.activeActivity).getFragmentManager(), "");
  }

  /**
   * Same flow as pickFromTime but for the end time; only the key and the picker title differ.
   */
  private void pickToTime(){
    AppUtils.logEvent(logTag, "setTimeInitPicker", "setTimeInitPicker");
    String key = "Donotdisturbto";
    int time = AppUtils.getIntSetting(key, 0);
    long time2 = time * 60000;
    TimePickerDialog timer = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
      @Override
      public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
        AppUtils.logValue(logTag, "hourOfDay", hourOfDay);
        AppUtils.logValue(logTag, "minute", minute);
        AppUtils.logValue(logTag, "second", second);
        int mins = hourOfDay * 60 + minute;
        AppUtils.setIntSetting(key, mins);
        AppUtils.broadcastSettingChange("Int", key);
        updateLabels();
      }
    }, time2, true, R.string.endtime, "", false);

    timer.show(((Activity)PhoneActivity.activeActivity).getFragmentManager(), "");
  }

}
