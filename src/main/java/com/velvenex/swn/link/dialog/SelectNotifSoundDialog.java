/*
 * Offers three ways to sound a notification and reports the choice to a listener as an int code, 0
 * for ringtone, 1 for text to speech and 2 for none, then closes. The listener is set through
 * newInstance before showing; without one, a tap only closes the dialog.
 */
package com.velvenex.swn.link.dialog;

import android.app.DialogFragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.velvenex.swn.smartwearnotification.R;

/**
 * Lets the user choose how a notification is sounded: ringtone, text to speech or none.
 */
public class SelectNotifSoundDialog extends DialogFragment {

    /**
     * May be null; each button checks it before calling.
     */
    private SoundSelectListener listener;

    private String message;
    private String summary;
    private int position;

    String logTag = "SelectNotifSoundDialog";

    public SelectNotifSoundDialog() {

    }

    public interface SoundSelectListener {
        public void onSoundSelected(int option);
    }

    /**
     * The listener is kept in a field rather than in the fragment's arguments Bundle.
     */
    public static SelectNotifSoundDialog newInstance(SoundSelectListener listener) {
        SelectNotifSoundDialog frag = new SelectNotifSoundDialog();
        frag.setListener(listener);
        return frag;
    }

    /**
     * Stores the callback that all three buttons report to.
     */
    public void setListener(SoundSelectListener listener) {
        this.listener = listener;
        this.message = message;
        this.summary = summary;
        this.position = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Title removal must be requested before the dialog content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_selectnotifsound, null);

        Resources res = getResources();

        // The codes are positional, 0 here and 1 and 2 in the next two handlers, and any listener
        // must map them the same way.
        TextView btn = (TextView) view.findViewById(R.id.ringtone);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onSoundSelected(0);
                // Runs whether or not a listener is set, since the if covers only the callback.
                SelectNotifSoundDialog.this.dismiss();
            }
        });
        btn = (TextView) view.findViewById(R.id.texttospeech);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onSoundSelected(1);
                SelectNotifSoundDialog.this.dismiss();
            }
        });
        btn = (TextView) view.findViewById(R.id.none);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onSoundSelected(2);
                SelectNotifSoundDialog.this.dismiss();
            }
        });

        return view;
    }

}
