// Stand-in for the datetimepicker library (not served; also stands for mirko.android.datetimepicker.time): the picker's wheels for hour, minute and, when asked, second.
package android.datetimepicker.time;

import android.content.Context;
import android.view.HapticFeedbackConstants;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * A row of NumberPicker wheels takes the place of the library's round clock face, and in 12-hour
 * mode each hour carries its own AM or PM suffix rather than a separate toggle.
 */
public class RadialPickerLayout extends LinearLayout {
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    private final NumberPicker secondPicker;

    public RadialPickerLayout(Context context, int hour, int minute, int second, boolean is24HourMode, boolean showSeconds, final boolean vibrate) {
        super(context);
        setGravity(Gravity.CENTER);
        NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (vibrate) picker.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
            }
        };
        hourPicker = wheel(context, 23, hour, onChange);
        if (!is24HourMode) {
            hourPicker.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    return (value % 12 == 0 ? 12 : value % 12) + (value < 12 ? " AM" : " PM");
                }
            });
        }
        minutePicker = wheel(context, 59, minute, onChange);
        secondPicker = wheel(context, 59, second, onChange);
        secondPicker.setVisibility(showSeconds ? VISIBLE : GONE);
    }

    private NumberPicker wheel(Context context, int max, int value, NumberPicker.OnValueChangeListener onChange) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setValue(Math.max(0, Math.min(max, value)));
        picker.setOnValueChangedListener(onChange);
        addView(picker);
        return picker;
    }

    public int getHours() {
        return hourPicker.getValue();
    }

    public int getMinutes() {
        return minutePicker.getValue();
    }

    public int getSeconds() {
        return secondPicker.getValue();
    }
}
