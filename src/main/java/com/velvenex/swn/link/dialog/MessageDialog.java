/*
 * A message box with a title, a message and an OK button that calls an optional MessageListener
 * and then dismisses. Both factories turn string resource ids into text through AppUtils before
 * the view exists. The two-argument form leaves the listener null, so its OK only dismisses.
 */
package com.velvenex.swn.link.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.R;

public class MessageDialog extends DialogFragment {

    private MessageListener listener;

    private String title;
    private String message;

    public static MessageDialog newInstance(MessageListener listener, int title, int message) {
        MessageDialog f = new MessageDialog();
        f.setContent(listener, AppUtils.getResourceString(title), AppUtils.getResourceString(message));
        return f;
    }

    public static MessageDialog newInstance(int title, int message) {
        MessageDialog f = new MessageDialog();
        f.setContent(AppUtils.getResourceString(title), AppUtils.getResourceString(message));
        return f;
    }

    public void setContent(MessageListener listener, String title, String message) {
        this.listener = listener;
        this.title = title;
        this.message = message;
    }

    public void setContent(String title, String message) {
        this.title = title;
        this.message = message;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view;

        view = inflater.inflate(R.layout.dialog_message, null);

        float width = AppUtils.getScreenWidth();

        LinearLayout m = (LinearLayout) view.findViewById(R.id.material_background);
        // The card is 85% of screen width, for example 918 pixels on a 1080-pixel-wide screen.
        m.getLayoutParams().width = (int) (width * 0.85);

        TextView titleTxt = (TextView) view.findViewById(R.id.title);

        titleTxt.setText(title);

        TextView messageTxt = (TextView) view.findViewById(R.id.message);

        messageTxt.setText(message);

        TextView okButton = (TextView) view.findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is null when the dialog was built without one. When present, it
                // runs before dismiss.
                if (listener != null) {
                    listener.onConfirmed();
                }
                dismiss();
            }
        });

        return view;
    }

    public interface MessageListener {
        public void onConfirmed();

    }


}
