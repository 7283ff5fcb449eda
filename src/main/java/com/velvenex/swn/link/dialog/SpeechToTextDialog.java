/*
 * Dialog that prefills a text field, lets the user hear that text spoken before accepting it, and
 * returns the text on OK. One preview button plays the text on the device through a one-off speech
 * NotifAction. The other sends it through AppUtils.speakForced. OK passes the field's current text
 * to the listener, if there is one, and closes the dialog.
 */
package com.velvenex.swn.link.dialog;

import android.app.DialogFragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvenex.swn.link.model.NotifAction;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.R;

//dialog for entering speech-to-text text to be pronounced
public class SpeechToTextDialog extends DialogFragment {

    public interface OnTextEnteredListener {
        void onTextEntered(String enteredText);
    }

    private EditText messageField;
    private OnTextEnteredListener listener;
    private String text;
    private String title;
    private int maxLength;

    /**
     * The listener may be null; in that case OK only closes the dialog.
     */
    public static SpeechToTextDialog newInstance(OnTextEnteredListener listener, String text, String title, int maxCharactersLength) {
        SpeechToTextDialog dialog = new SpeechToTextDialog();
        dialog.init(listener, text, title, maxCharactersLength);
        return dialog;
    }

    public void init(OnTextEnteredListener listener, String text, String title, int maxCharactersLength) {

        this.listener = listener;
        // A null text is treated like an empty one by onCreateView.
        this.text=text;
        this.title=title;
        this.maxLength=maxCharactersLength;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        //inflate view
        View view;
        view = inflater.inflate(R.layout.dialog_speechtotext, null);

        Resources res = getResources();

        messageField = (EditText) view.findViewById(R.id.message);
        ImageView deleteIcon = (ImageView) view.findViewById(R.id.delete);
        if (text != null && !text.equals("")) {
            messageField.setText(text);
        }

        ImageView playbackIcon = (ImageView) view.findViewById(R.id.play);
        playbackIcon.setImageBitmap(AppUtils.getIcon("play2"));
        playbackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a throwaway speech action from the field text as it is at tap time, so
                // unsaved edits are previewed. The action is marked forced, its notification
                // volume is set to -1, and it is played with false as the second argument.
                NotifAction action=new NotifAction();
                action.setSpeech();
                action.setValue(messageField.getText().toString());
                action.setForced(true);
                action.setNotifVolume(-1);
                AppUtils.playAction(action, false);
            }
        });

        ImageView playWatchIcon = (ImageView) view.findViewById(R.id.playwatch);
        playWatchIcon.setImageBitmap(AppUtils.getIcon("playwatch"));
        playWatchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the current field text through speakForced under the fixed key
                // "speakOutForced".
                AppUtils.speakForced("speakOutForced", messageField.getText().toString());
            }
        });

        //Ok button listener
        TextView ok = (TextView) view.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The text is read when OK is tapped and passed on even when it is empty.
                if (listener !=null) {
                    listener.onTextEntered(messageField.getText().toString());
                }
                dismiss(); //close dialogue
            }
        });
       return view;
    }


}
