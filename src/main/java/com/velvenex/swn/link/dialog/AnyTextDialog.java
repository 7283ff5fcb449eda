/*
 * Shows a titled dialog with one text field, prefilled only when the given text is not empty.
 * Pressing OK hands the trimmed text to a TextCallback and closes the dialog. Callers must use
 * newInstance so that init sets the callback, title and text before onCreateView reads them.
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

import com.velvenex.swn.smartwearnotification.R;

public class AnyTextDialog extends DialogFragment {
    private TextCallback callback;
    private EditText messageInput;
    private String title;
    private String text;

    public static AnyTextDialog newInstance(TextCallback callback, String title, String text) {
        AnyTextDialog frag = new AnyTextDialog();
        frag.init(callback, title, text);
        return frag;
    }

    public void init(TextCallback callback, String title, String text){
        this.callback = callback;
        this.title = title;
        this.text = text;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This must run before the content view is attached, which happens after onCreateView
        // returns; requesting the feature afterwards throws.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_anytext, null);
        TextView titleText = (TextView) view.findViewById(R.id.title);
        titleText.setText(title);
        messageInput = (EditText) view.findViewById(R.id.message);
        // A null text, as after the dialog is recreated, is treated like an empty one.
        if(text != null && !text.equals("")) {
            messageInput.setText(text);
        }

        TextView ok = (TextView) view.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the number dialog, any input is accepted here. Even an empty string is
                // passed to the callback and closes the dialog, and whitespace-only input arrives
                // as "".
                if(callback != null){
                    callback.onTextSet(messageInput.getText().toString().trim());
                }
                dismiss();
            }
        });

        return view;
    }

    public interface TextCallback {
        void onTextSet(String result);
    }
}
