/*
 * Dialog for global vibration settings: volume percentage, pre-alert switch, pre-alert delay,
 * pre-alert pattern, delay switch, and the millisecond length of each vibration step type. The
 * values are kept in AppUtils, not in the dialog. onCreateView wires each control to a handler
 * that reads the current value from AppUtils, changes it, writes it back and calls refreshLabels.
 * refreshLabels re-reads every value and redraws all labels and disc icons. Two sub-dialogs
 * (number entry and ring selection) are shown through PhoneActivity.activeActivity's fragment
 * manager and call refreshLabels when they report a result.
 */
package com.velvenex.swn.link.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.velvenex.swn.link.model.VibratePattern;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.PhoneActivity;
import com.velvenex.swn.smartwearnotification.R;

//dialog for vibration settings
public class EditNotifConfDialog2 extends DialogFragment {

    private String sourceText;
    private String hintText;
    private int count;

    String logTag="EditNotifConfDialogue";

    RelativeLayout volumeRow;
    TextView volumeLabel;
    private TextView delayLabel;
    private Switch delaySwitch;
    private Switch preAlertSwitch;
    private ImageView preAlertImage;

    TextView veryShortLabel;
    ImageView veryShortImage;

    TextView shortLabel;
    ImageView short2Image;

    TextView veryLongLabel;
    ImageView veryLongImage;

    TextView long2Label;
    ImageView long2Image;

    TextView pauseLabel;
    ImageView pauseImage;

    TextView intervalLabel;

    String summary="";

    /**
     * The dialog takes every setting from AppUtils, so the factory passes in no arguments.
     */
    public static EditNotifConfDialog2 newInstance() {
        EditNotifConfDialog2 dialog = new EditNotifConfDialog2();
        dialog.init();
        return dialog;
    }

    public void init() {

        this.sourceText=sourceText;
        this.hintText=hintText;
        this.count=count;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view;
        // This works only because DialogFragment attaches the returned view to its dialog after
        // onCreateView; requestFeature must run before the window gets content.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        try {
            view = inflater.inflate(R.layout.dialog_vsettings, null);
        } catch (OutOfMemoryError e) {
            //inflate layout
            view = inflater.inflate(R.layout.dialog_vsettings, null);
        }

        //volume
        volumeRow = (RelativeLayout) view.findViewById(R.id.rvolume);
        volumeLabel = (TextView)view.findViewById(R.id.tvolume);

        ImageView volumeDownImage = (ImageView)view.findViewById(R.id.volumedown);
        // Lowers the shared volume by 5 per tap, but only while it is above 10. From 20, taps give
        // 15, then 10, then nothing changes. From 12 one tap gives 7, and it stays there.
        volumeDownImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int volume = AppUtils.getVolumePercent();
                 if (volume>10) {
                     volume-=5;
                     AppUtils.setVolumePercent(volume);
                     refreshLabels();
                 }
            }
        });

        ImageView volumeUpImage = (ImageView)view.findViewById(R.id.volumeup);
        // Raises the volume by 5 per tap, e.g. 95 becomes 100. Unlike the down button, this
        // handler checks no bound before writing.
        volumeUpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int volume=AppUtils.getVolumePercent();
                volume+=5;
                AppUtils.setVolumePercent(volume);
                refreshLabels();
            }
        });

        delaySwitch=(Switch)view.findViewById(R.id.vdelayenabled);
        // The switch is loaded from the stored flag before its listener exists, and setChecked
        // does not fire an OnClickListener, so opening the dialog never writes this setting.
        delaySwitch.setChecked(AppUtils.isVibrateDelayEnabled());
        // A Switch toggles itself before calling its OnClickListener, so isChecked() already
        // returns the new state, and that state is stored.
        delaySwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.setVibrateDelayEnabled(delaySwitch.isChecked());
            }
        });

        preAlertSwitch=(Switch)view.findViewById(R.id.vprealertenabled);
        // Loaded and saved the same way as the delay switch.
        preAlertSwitch.setChecked(AppUtils.isPreAlertEnabled());
        preAlertSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.setPreAlertEnabled(preAlertSwitch.isChecked());
            }
        });

        preAlertImage= (ImageView)view.findViewById(R.id.vprealert);

        // Tapping the pre-alert image opens pattern selection through showNameDialog.
        // refreshLabels then shows the chosen pattern here.
        preAlertImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNameDialog();
            }
        });

        delayLabel = (TextView)view.findViewById(R.id.tvdelayenabled);

        // This label shows the pre-alert delay. A tap opens a number dialog titled with that
        // string plus " (ms)" and seeded with the current delay. The callback stores the number
        // and redraws the labels.
        delayLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnyNumberDialog dialog=AnyNumberDialog.newInstance(new AnyNumberDialog.NumberCallback(){
                    @Override
                    public void onNumberSet(int number) {
                        // The number is stored as given; no range check is applied here.
                        AppUtils.setPreAlertDelay(number);
                        refreshLabels();
                    }
                }, AppUtils.getString(R.string.previbdelay)+ " (ms)", AppUtils.getPreAlertDelay() );
                // PhoneActivity.activeActivity must hold a live Activity when the label is tapped,
                // because the sub-dialog is shown through its fragment manager, not this
                // fragment's host.
                dialog.show(((Activity)PhoneActivity.activeActivity).getFragmentManager(),"");
            }
        });

        //duration indexes: 0 interval, 1 very short, 2 short, 3 long, 4 very long, -1 pause
        veryShortLabel= (TextView) view.findViewById(R.id.tveryshort);

        ImageView veryShortDownImage = (ImageView)view.findViewById(R.id.veryshortdown);
        // Duration rows use a floor guard of 5. A value is lowered only while it is above 5, so 15
        // becomes 10, then 5, then stays. The new value is set, the labels are redrawn, and then
        // the value is persisted.
        veryShortDownImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int duration = AppUtils.getDurationMs(1);
                if (duration>5) {
                    duration-=5;
                    AppUtils.setDurationMs(duration, 1);
                    refreshLabels();
                    AppUtils.persistDuration(duration);
                }

            }
        });

        ImageView veryShortUpImage = (ImageView)view.findViewById(R.id.veryshortup);
        // Up buttons add 5 ms with no guard, e.g. 40 becomes 45. The steps run in the same order
        // as the down button: set, refresh, persist.
        veryShortUpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int duration=AppUtils.getDurationMs(1);
                duration+=5;
                AppUtils.setDurationMs(duration, 1);
                refreshLabels();
                AppUtils.persistDuration(duration);
            }
        });

        veryShortImage= (ImageView) view.findViewById(R.id.veryshort);

        shortLabel= (TextView) view.findViewById(R.id.tshort2);

        ImageView short2DownImage = (ImageView)view.findViewById(R.id.short2down);
        // Same rule as the very short row, applied to index 2.
        short2DownImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int duration = AppUtils.getDurationMs(2);
                if (duration>5) {
                    duration-=5;
                    AppUtils.setDurationMs(duration, 2);
                    refreshLabels();
                    AppUtils.persistDuration(duration);
                }
            }
        });

        ImageView short2UpImage = (ImageView)view.findViewById(R.id.short2up);
        short2UpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int duration=AppUtils.getDurationMs(2);
                duration+=5;
                AppUtils.setDurationMs(duration, 2);
                refreshLabels();
                AppUtils.persistDuration(duration);
            }
        });

        short2Image=(ImageView)view.findViewById(R.id.short2);

        veryLongLabel= (TextView) view.findViewById(R.id.tverylong);

        ImageView veryLongDownImage = (ImageView)view.findViewById(R.id.verylongdown);
        // Very long uses index 4 and long uses index 3. The rows are therefore not in index order,
        // so keep each row's index matched across its get, set and refresh calls.
        veryLongDownImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int duration = AppUtils.getDurationMs(4);
                if (duration>5) {
                    duration-=5;
                    AppUtils.setDurationMs(duration, 4);
                    refreshLabels();
                    AppUtils.persistDuration(duration);
                }
            }
        });

        ImageView veryLongUpImage = (ImageView)view.findViewById(R.id.verylongup);
        veryLongUpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int duration=AppUtils.getDurationMs(4);
                duration+=5;
                AppUtils.setDurationMs(duration, 4);
                refreshLabels();
                AppUtils.persistDuration(duration);
            }
        });

        veryLongImage=(ImageView) view.findViewById(R.id.verylong);

        long2Label= (TextView) view.findViewById(R.id.tlong2);

        ImageView long2DownImage = (ImageView)view.findViewById(R.id.long2down);
        long2DownImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int duration = AppUtils.getDurationMs(3);
                if (duration>5) {
                    duration-=5;
                    AppUtils.setDurationMs(duration, 3);
                    refreshLabels();
                    AppUtils.persistDuration(duration);
                }
            }
        });

        ImageView long2UpImage = (ImageView)view.findViewById(R.id.long2up);
        long2UpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int duration=AppUtils.getDurationMs(3);
                duration+=5;
                AppUtils.setDurationMs(duration, 3);
                refreshLabels();
                AppUtils.persistDuration(duration);
            }
        });

        long2Image=(ImageView)view.findViewById(R.id.long2);

        pauseLabel= (TextView) view.findViewById(R.id.tpause);

        ImageView pauseDownImage = (ImageView)view.findViewById(R.id.pausedown);
        // Pause is stored under index -1. It steps by the same 5 ms rule as the other rows.
        pauseDownImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int duration = AppUtils.getDurationMs(-1);
                if (duration>5) {
                    duration-=5;
                    AppUtils.setDurationMs(duration, -1);
                    refreshLabels();
                    AppUtils.persistDuration(duration);
                }

            }
        });

        ImageView pauseUpImage = (ImageView)view.findViewById(R.id.pauseup);
        pauseUpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int duration=AppUtils.getDurationMs(-1);
                duration+=5;
                AppUtils.setDurationMs(duration, -1);
                refreshLabels();
                AppUtils.persistDuration(duration);
            }
        });

        pauseImage=(ImageView)view.findViewById(R.id.pause);

        // The interval row has a label but no size icon. refreshLabels updates only its text.
        intervalLabel= (TextView) view.findViewById(R.id.tinterval);

        ImageView intervalDownImage = (ImageView)view.findViewById(R.id.intervaldown);
        intervalDownImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int duration = AppUtils.getDurationMs(0);
                if (duration>5) {
                    duration-=5;
                    AppUtils.setDurationMs(duration, 0);
                    refreshLabels();
                    AppUtils.persistDuration(duration);
                }
            }
        });

        ImageView intervalUpImage = (ImageView)view.findViewById(R.id.intervalup);
        intervalUpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int duration=AppUtils.getDurationMs(0);
                duration+=5;
                AppUtils.setDurationMs(duration, 0);
                refreshLabels();
                AppUtils.persistDuration(duration);
            }
        });

        // The handlers refresh only after a change, so every label and icon is filled once here
        // before the view is returned.
        refreshLabels();
        return view;
    }

    /**
     * Rebuilds every displayed value from AppUtils, not only the one that changed, so any handler
     * or sub-dialog callback can call it after writing. It dereferences the view fields set in
     * onCreateView, so it must not run before that method. Each text is a resource string, a colon
     * and three spaces, then the value and its unit, e.g. a volume of 50 ends in ":   50%".
     */
    public void refreshLabels()
    {
        String s = AppUtils.getString(R.string.durationsmodifier)+":   "+AppUtils.getVolumePercent()+ "%";
        volumeLabel.setText(s);

        // Until a pre-alert pattern is chosen, the image keeps its layout default.
        VibratePattern v=AppUtils.getPatternByName(AppUtils.getSelectedPatternName());
        if (v != null)
            preAlertImage.setImageBitmap(v.createIcon());

        s = AppUtils.getString(R.string.previbdelay) + ":   " + AppUtils.getPreAlertDelay() + "ms";
        delayLabel.setText(s);

        s = AppUtils.getString(R.string.veryshort)+":   "+ AppUtils.getDurationMs(1) + "ms";
        veryShortLabel.setText(s);
        // Each step's disc icon is drawn at getPatternSize for the same index as the duration
        // shown beside it.
        int size=AppUtils.getPatternSize(1);
        veryShortImage.setImageBitmap(AppUtils.getIconBitmap("disc", size));

        s = AppUtils.getString(R.string.short2)+":   "+AppUtils.getDurationMs(2)+ "ms";
        shortLabel.setText(s);
        size=AppUtils.getPatternSize(2);
        short2Image.setImageBitmap(AppUtils.getIconBitmap("disc", size));

        s = AppUtils.getString(R.string.verylong)+":   "+AppUtils.getDurationMs(4)+ "ms";
        veryLongLabel.setText(s);
        size=AppUtils.getPatternSize(4);
        veryLongImage.setImageBitmap(AppUtils.getIconBitmap("disc", size));

        s = AppUtils.getString(R.string.long2)+":   "+AppUtils.getDurationMs(3)+ "ms";
        long2Label.setText(s);
        size=AppUtils.getPatternSize(3);
        long2Image.setImageBitmap(AppUtils.getIconBitmap("disc",size));

        s = AppUtils.getString(R.string.pause)+":   "+AppUtils.getDurationMs(-1)+ "ms";
        pauseLabel.setText(s);
        size=AppUtils.getPatternSize(-1);
        pauseImage.setImageBitmap(AppUtils.getIconBitmap("disc", size));

        s = AppUtils.getString(R.string.interval)+":   "+AppUtils.getDurationMs(0)+ "ms";
        intervalLabel.setText(s);
    }

    /**
     * Opens ring selection preset to the currently selected pattern name. On a choice, it builds a
     * VibratePattern from the chosen value, saves that pattern's name, and redraws so the
     * pre-alert image shows the new pattern. Like the delay dialog, it depends on
     * PhoneActivity.activeActivity being a live Activity.
     */
    public void showNameDialog()
    {
        SelectNotifRingDialog2.newInstance(new SelectNotifRingDialog2.RingSelectListener() {
                    @Override
                    public void onRingSelected(String selectedValue) {
                        AppUtils.savePattern(new VibratePattern(selectedValue).getName());
                        refreshLabels();

                    }
                },AppUtils.getSelectedPatternName(), "")
                .show(((Activity)PhoneActivity.activeActivity).getFragmentManager(), "");
    }

}
