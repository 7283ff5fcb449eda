// Stand-in for the datetimepicker library (not served; also stands for mirko.android.datetimepicker.time): a dialog to pick a time, handed to onTimeSet.
package android.datetimepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class TimePickerDialog extends DialogFragment {
    private OnTimeSetListener callback;
    private int hour;
    private int minute;
    private int second;
    private boolean is24HourMode;
    private boolean showSeconds;
    private boolean vibrate;
    private int titleResId;
    private int accentColor;

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second);
    }

    private static TimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute, int second, boolean is24HourMode, boolean showSeconds, boolean vibrate) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.callback = callback;
        dialog.hour = hourOfDay;
        dialog.minute = minute;
        dialog.second = second;
        dialog.is24HourMode = is24HourMode;
        dialog.showSeconds = showSeconds;
        dialog.vibrate = vibrate;
        return dialog;
    }

    // The seconds version; the stand-in does not show tag.
    public static TimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute, int second, boolean is24HourMode, boolean vibrate, int titleResId, String tag) {
        TimePickerDialog dialog = newInstance(callback, hourOfDay, minute, second, is24HourMode, true, vibrate);
        dialog.titleResId = titleResId;
        return dialog;
    }

    // The seconds version seeded with a time of day in milliseconds.
    public static TimePickerDialog newInstance(OnTimeSetListener callback, long timeMillis, boolean is24HourMode, int titleResId, String tag, boolean vibrate) {
        return newInstance(callback, (int) (timeMillis / 3600000), (int) (timeMillis / 60000 % 60), (int) (timeMillis / 1000 % 60), is24HourMode, vibrate, titleResId, tag);
    }

    // The hour and minute version, its buttons in the accent colour.
    public static TimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute, boolean is24HourMode, int accentColor) {
        TimePickerDialog dialog = newInstance(callback, hourOfDay, minute, 0, is24HourMode, false, false);
        dialog.accentColor = accentColor;
        return dialog;
    }

    /**
     * The hour, minute and other settings live only in plain fields and are not written to
     * onSaveInstanceState, so a fragment the system re-creates starts at 0:00 with no listener,
     * whereas the library saves the chosen time across that.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final RadialPickerLayout picker = new RadialPickerLayout(getActivity(), hour, minute, second, is24HourMode, showSeconds, vibrate);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(picker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) callback.onTimeSet(picker, picker.getHours(), picker.getMinutes(), picker.getSeconds());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        if (titleResId != 0) builder.setTitle(titleResId);
        final AlertDialog dialog = builder.create();
        if (accentColor != 0) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(accentColor);
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(accentColor);
                }
            });
        }
        return dialog;
    }
}
