/*
 * Shows the welcome layout in a dialog with no title bar, sized from the display, and closed by
 * its OK button. newInstance creates the dialog and calls an empty init. onCreateView inflates the
 * layout, sizes it and wires the OK button.
 */
package com.velvenex.swn.link.dialog;

import android.app.DialogFragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvenex.swn.smartwearnotification.MyApp;
import com.velvenex.swn.smartwearnotification.R;

//welcome dialog
public class WelcomeDialog extends DialogFragment {


    public static WelcomeDialog newInstance() {
        WelcomeDialog dialog = new WelcomeDialog();
        dialog.init();
        return dialog;
    }

    public void init() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // This must run before DialogFragment gives the dialog its content, which happens after
        // onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        //inflate view
        View view;
        view = inflater.inflate(R.layout.dialog_welcome, null);

        Resources res = MyApp.appContext.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();

        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // The inner background gets 95% of the display width and 85% of its height, e.g. a
        // 720x1280 pixel display gives 684x1088.
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.material_background);
        layout.getLayoutParams().width = (int)(width* 0.95); //estimate dialogue width based on screen width
        layout.getLayoutParams().height = (int)(height * 0.85); //estimate dialogue height based on screen height


        //ok button
        TextView ok = (TextView) view.findViewById(R.id.ok);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //dismiss the dialogue
                dismiss();
            }
        });
        return view;
    }
}
