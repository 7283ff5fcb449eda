/*
 * Shows a titled dialog whose text field is prefilled with an integer. When OK is pressed, the
 * trimmed input is passed to a NumberCallback as an int and the dialog closes. Callers must use
 * newInstance, which calls init so the callback, title and value are set before the view is made.
 * These values are kept only in fields and not in fragment arguments.
 */
package com.velvenex.swn.link.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.R;

public class AnyNumberDialog extends DialogFragment {
    private NumberCallback callback;
    private EditText messageInput;
    private String title;
    private int value;

    public static AnyNumberDialog newInstance(NumberCallback callback, String title, int value) {
        AnyNumberDialog frag = new AnyNumberDialog();
        frag.init(callback, title, value);
        return frag;
    }

    public void init(NumberCallback callback, String title, int value){
        this.callback = callback;
        this.title = title;
        this.value = value;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature has to be requested before the dialog's content is set, which happens
        // after onCreateView returns; requesting it later throws.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_anynumber, null);
        TextView titleText = (TextView) view.findViewById(R.id.title);
        titleText.setText(title);
        messageInput = (EditText) view.findViewById(R.id.message);
        messageInput.setText(String.valueOf(value));

        TextView ok = (TextView) view.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputValue = messageInput.getText().toString().trim();
                // Input that AppUtils.isNumeric rejects leaves the dialog open with no callback.
                // Accepted input is parsed with Integer.parseInt, so "42" gives 42.
                if(AppUtils.isNumeric(inputValue)){
                    // A null callback, for example after the system recreates the fragment without
                    // init, is skipped but the dialog still closes.
                    if(callback != null){
                        callback.onNumberSet(Integer.parseInt(inputValue));
                    }
                    dismiss();
                }

            }
        });

        return view;
    }

    public interface NumberCallback {
        void onNumberSet(int result);
    }
}
