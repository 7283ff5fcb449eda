/*
 * Shows the global notification settings kept by AppUtils: master enable, read-aloud, vibrate and
 * volume. Each switch takes its state from AppUtils when the view is built and writes back on
 * every click, so there is no confirm step. The volume buttons change the stored value within 1 to
 * 10 and redraw the label. The settings icon opens EditNotifConfDialog2 through
 * PhoneActivity.activeActivity's fragment manager.
 */
package com.velvenex.swn.link.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.PhoneActivity;
import com.velvenex.swn.smartwearnotification.R;

public class MainDialog extends DialogFragment {


    String tag = "EditNotifConfDialogue";

    private String title;
    private String message;
    private int max;

    private Switch enabledSwitch;
    private Switch vibrateSwitch;
    private Switch readAloudSwitch;

    RelativeLayout volumeLayout;

    TextView volumeText;

    String lastId= "";

    /**
     * No arguments are needed here, since every setting shown is read from AppUtils.
     */
    public static MainDialog newInstance() {
        MainDialog f = new MainDialog();
        f.init();
        return f;
    }

    public void init() {
        this.title = title;
        this.message = message;
        this.max = max;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view;
        // retry the inflation once if it runs out of memory
        try {
            view = inflater.inflate(
                    R.layout.dialog_main,
                    null);
        } catch (OutOfMemoryError e) {
            view = inflater.inflate(
                    R.layout.dialog_main,
                    null);
        }

        LinearLayout speechLayout = (LinearLayout) view.findViewById(R.id.sounds);
        // Only the sound section's visibility depends on sound support; its controls are wired
        // regardless.
        if (!AppUtils.isSoundAvailable()) {
                speechLayout.setVisibility(View.GONE);
        }

        Resources res = getResources();

        volumeLayout = (RelativeLayout) view.findViewById(R.id.rvolume);

        volumeText = (TextView) view.findViewById(R.id.tvolume);

        enabledSwitch = (Switch) view.findViewById(R.id.enabled);
        enabledSwitch.setChecked(AppUtils.isNotifEnabled());
        // Click listeners are used so that the setChecked calls with stored values do not write
        // those values back.
        enabledSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.setNotifEnabled(enabledSwitch.isChecked());
            }
        });

        readAloudSwitch = (Switch) view.findViewById(R.id.readaloudenabled);
        readAloudSwitch.setChecked(AppUtils.isReadAloudEnabled());
        readAloudSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.setReadAloudEnabled(readAloudSwitch.isChecked());
            }
        });


        ImageView vdown = (ImageView) view.findViewById(R.id.volumedown);

        vdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int vol = AppUtils.getVolume();
                // The lower bound is 1: at volume 1 the click does nothing, while at 5 it stores 4
                // and updates the label.
                if (vol > 1) {
                    vol--;
                    AppUtils.setVolume(vol);
                    updateVolumeText();
                }
            }
        });

        ImageView vup = (ImageView) view.findViewById(R.id.volumeup);
        vup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int vol = AppUtils.getVolume();
                // The upper bound is 10, the same range as the per-notification editor.
                if (vol < 10) {
                    vol++;
                    AppUtils.setVolume(vol);
                    updateVolumeText();
                }
            }
        });


        vibrateSwitch = (Switch) view.findViewById(R.id.venabled);
        vibrateSwitch.setChecked(AppUtils.isVibrateEnabled());
        vibrateSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.setVibrateEnabled(vibrateSwitch.isChecked());
            }
        });

        ImageView settings = (ImageView) view.findViewById(R.id.vsettings);

        settings.setImageBitmap(AppUtils.getBitmap("layoutsettings"));
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opened on the activity's fragment manager, so it appears as a separate dialog
                // above this one.
                EditNotifConfDialog2 f = EditNotifConfDialog2.newInstance();

                Activity activity = (Activity) PhoneActivity.activeActivity;
                android.app.FragmentManager fm = activity.getFragmentManager();

                f.show(fm, "");

            }
        });

        // updateVolumeText reads AppUtils on each call, so the label always reflects the stored
        // value rather than a cached one.
        updateVolumeText();

        return view;
    }


    public void updateVolumeText() {
        String volumeString = AppUtils.getString(R.string.volume) + ":   " + AppUtils.getVolume();
        volumeText.setText(volumeString);
    }

}
