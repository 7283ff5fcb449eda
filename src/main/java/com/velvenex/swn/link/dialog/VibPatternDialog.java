/*
 * Dialog for building a vibration pattern step by step. Five add buttons append a step code to the
 * VibratePattern passed in. A delete button removes the last step, and the preview image is
 * redrawn after each edit. Two play buttons call playDirect on the pattern as it stands. OK
 * refuses a pattern that AppUtils reports as in use; otherwise it hands that same object to the
 * listener. No copy is made here: every button works directly on the given pattern.
 */
package com.velvenex.swn.link.dialog;

import android.app.DialogFragment;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvenex.swn.link.model.VibratePattern;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.MyApp;
import com.velvenex.swn.smartwearnotification.R;

//dialog to change vibrate pattern
public class VibPatternDialog extends DialogFragment {

    ImageView ultraShortImage;
    ImageView shortImage;
    ImageView longImage;
    ImageView ultraLongImage;
    ImageView deleteImage;
    ImageView pauseImage;
    /**
     * Every add, delete, play and preview call dereferences this field, so newInstance must
     * receive a non-null pattern.
     */
    VibratePattern pattern;

    private ImageView previewImage;
    private ImageView playWatchImage;
    private ImageView playImage;

    final float defaultSize = 100;
    private final int blueColor = Color.parseColor("#1D76D2");
    private final int pinkColor = Color.parseColor("#FF4081");
    private final int amberColor = Color.parseColor("#FFC107");
    private final int shadowColor = Color.parseColor("#22" + "000000");
    private final int greenColor = Color.parseColor("#01" + "66BB66");

    //listener for selected vib pattern
    public interface OnPatternSelectedListener {
        void onPatternSelected(VibratePattern selectedPattern);
    }

    private OnPatternSelectedListener listener;

    public static VibPatternDialog newInstance(OnPatternSelectedListener listener, VibratePattern vpattern) {
        VibPatternDialog dialog = new VibPatternDialog();
        dialog.init(listener, vpattern);
        return dialog;
    }

    public void init(OnPatternSelectedListener listener, VibratePattern vpattern) {

        this.listener = listener;
        this.pattern=vpattern;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        //inflate view
        View view;
        view = inflater.inflate(R.layout.dialog_vpattern, null);

        //set the size of the dialog box after checking screen size
        Resources res = MyApp.appContext.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Sizes come from the application context's display metrics, e.g. a 1080x1920 pixel
        // display gives 1026x1632.
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.material_background);
        layout.getLayoutParams().width = (int)(width*0.95); //estimate dialogue width based on screen width
        layout.getLayoutParams().height = (int)(height*0.85); //estimate dialogue height based on screen height

        //step codes: 1 ultra short, 2 short, 3 long, 4 ultra long, -1 pause
        ultraShortImage = (ImageView)view.findViewById(R.id.ultrashort);
        // Each add button's icon is scaled by the same getPatternSize value that the settings
        // dialog uses for that step's disc icon.
        int size=AppUtils.getPatternSize(1);
        ultraShortImage.setImageBitmap(AppUtils.getIconBitmap("add2", size));
        ultraShortImage.setOnClickListener(new View.OnClickListener() {
            // Steps are appended as string codes, e.g. this button adds "1". After each append,
            // the preview and the delete button are redrawn.
            @Override
            public void onClick(View v) {
                pattern.addStep("1");
                refreshPreview();
            }
        });

        shortImage = (ImageView)view.findViewById(R.id.short2);
        size=AppUtils.getPatternSize(2);
        shortImage.setImageBitmap(AppUtils.getIconBitmap("add2", size));
        shortImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pattern.addStep("2");
                refreshPreview();
            }
        });

        longImage = (ImageView)view.findViewById(R.id.long2);
        size=AppUtils.getPatternSize(3);
        longImage.setImageBitmap(AppUtils.getIconBitmap("add2", size));
        longImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pattern.addStep("3");
                refreshPreview();
            }
        });

        ultraLongImage = (ImageView)view.findViewById(R.id.ultralong);
        size=AppUtils.getPatternSize(4);
        ultraLongImage.setImageBitmap(AppUtils.getIconBitmap("add2", size));
        ultraLongImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pattern.addStep("4");
                refreshPreview();
            }
        });

        pauseImage = (ImageView)view.findViewById(R.id.pause);
        size=AppUtils.getPatternSize(-1);
        pauseImage.setImageBitmap(AppUtils.getIconBitmap("add2", size));
        pauseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pattern.addStep("-1");
                refreshPreview();
            }
        });

        deleteImage = (ImageView)view.findViewById(R.id.delete);
        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete button is invisible while the pattern is empty and cannot be clicked
                // then, so this handler only runs when at least one step exists.
                pattern.removeLast();
                refreshPreview();
            }
        });

        previewImage = (ImageView)view.findViewById(R.id.preview);
        playWatchImage = (ImageView)view.findViewById(R.id.playwatch);
        playWatchImage.setImageBitmap(AppUtils.getTintedIcon("playwatch", Color.BLACK));
        playWatchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both play buttons play the current, unsaved pattern: this one passes true, and
                // the play button passes false.
                pattern.playDirect(true);
            }
        });

        playImage = (ImageView)view.findViewById(R.id.play);
        playImage.setImageBitmap(AppUtils.getTintedIcon("play2", Color.BLACK));
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pattern.playDirect(false);
            }
        });

        // Runs once before OK is wired, so the preview and the delete button match the incoming
        // pattern.
        refreshPreview();

        //Ok button listener
        TextView ok = (TextView) view.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A pattern reported as in use is refused with a toast, and the dialog stays open
                // for further edits.
                if (AppUtils.isPatternInUse(pattern)==true)
                {
                    AppUtils.showToast(MyApp.appContext, R.string.vibpatterninuse);
                }
                else
                {
                    if (listener !=null) {
                        listener.onPatternSelected(pattern);
                    }
                    dismiss(); //close dialogue
                }

            }
        });

        // cancel button listener
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        // Cancel calls nothing on the pattern; it only closes the dialog.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(); //close dialogue
            }
        });
        return view;
    }

    /**
     * Every edit handler calls this. It redraws the preview from the pattern, then updates the
     * delete button.
     */
    private void refreshPreview()
    {
        previewImage.setImageBitmap(pattern.createIcon());
        updateDeleteButton();
    }

    private void updateDeleteButton()
    {
        // INVISIBLE, not GONE, keeps the button's space, so the row does not shift when the first
        // step is added. When steps exist, the remove icon is tinted with the colour for the last
        // step's code.
        if (pattern.size()==0) {
            deleteImage.setVisibility(View.INVISIBLE);
        }
        else
        {
            deleteImage.setVisibility(View.VISIBLE);
            int color=AppUtils.getTintColor(pattern.last());
            deleteImage.setImageBitmap(AppUtils.getIconBitmap("remove", color));
        }
    }
}
