/*
 * Shows and edits one notification configuration held in a NotifItem: its sound or text-to-speech
 * choice, a volume from 1 to 10, a vibrate pattern and a read-aloud flag. newInstance stores the
 * listener and item before any view exists. onCreateView then wires every control to change that
 * item directly and calls updateViews to mirror its state on screen. The vibrate and sound editors
 * first set the item's notification key to the same string as the local broadcast action this
 * dialog listens for. An "updateall" message with a new id refreshes the views. OK calls the
 * listener, saves the item through AppUtils and dismisses.
 */
package com.velvenex.swn.link.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.velvenex.swn.link.model.NotifItem;
import com.velvenex.swn.link.model.VibratePattern;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.MyApp;
import com.velvenex.swn.smartwearnotification.PhoneActivity;
import com.velvenex.swn.smartwearnotification.R;

public class EditNotifConfDialog extends DialogFragment {

    /**
     * Called when OK is pressed, before the configuration is saved and the dialog closes.
     */
    public interface EditNotifConfListener {
        public void onConfirmed();

    }

    String tag = "EditNotifConfDialogue";
    /**
     * Id of the last broadcast acted on. A repeated id is only logged, so the same intent never
     * refreshes the views twice.
     */
    String lastId = "";

    /**
     * The configuration being edited. Every control writes into this object and onCreateView
     * dereferences it, so newInstance must set it before the view is created.
     */
    private NotifItem notifConfig;
    private String soundKey;
    private String messageId;
    private int volumeLevel;

    RelativeLayout volumeLayout;

    TextView volumeText;
    TextView soundText;
    TextView vibratePatternText;
    private ImageView vibratePatternImage;

    private ImageView playWatchImage;
    private ImageView playImage;

    private ImageView playWatchVibrateImage;
    private ImageView playVibrateImage;
    private Switch speakSwitch;

    private EditNotifConfListener listener;

    /**
     * Use this rather than the constructor, because onCreateView depends on the item and listener
     * passed here.
     */
    public static EditNotifConfDialog newInstance(EditNotifConfListener listener, NotifItem notifConfig) {
        EditNotifConfDialog f = new EditNotifConfDialog();
        f.setConfig(listener, notifConfig);
        return f;
    }

    public void setConfig(EditNotifConfListener listener, NotifItem notifConfig) {
        this.listener = listener;
        this.notifConfig = notifConfig;
        this.soundKey = soundKey;
        this.messageId = messageId;
        this.volumeLevel = volumeLevel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The title bar has to be removed before the window content is set, so this comes first in
        // onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view;
        // retry the inflation once if it runs out of memory
        try {
            view = inflater.inflate(
                    R.layout.dialog_editnotifconf,
                    null);
        } catch (OutOfMemoryError e) {
            // Second and last attempt after an OutOfMemoryError; if it fails too, the error
            // propagates out of onCreateView.
            view = inflater.inflate(
                    R.layout.dialog_editnotifconf,
                    null);
        }

        Resources res = getResources();


        LinearLayout speechLayout = (LinearLayout) view.findViewById(R.id.sounds);
        // Only the sound section's visibility depends on AppUtils.isSoundAvailable; the handlers
        // below are attached either way.
        if (!AppUtils.isSoundAvailable()) {
                speechLayout.setVisibility(View.GONE);
        }

                volumeLayout = (RelativeLayout) view.findViewById(R.id.rvolume);
        volumeText = (TextView) view.findViewById(R.id.tvolume);
        soundText = (TextView) view.findViewById(R.id.currentsound);
        soundText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSoundPicker();
            }
        });

        vibratePatternText = (TextView) view.findViewById(R.id.currentvpattern);

        vibratePatternText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVibratePatternEditor();
            }
        });

        vibratePatternImage = (ImageView) view.findViewById(R.id.vpattern);
        vibratePatternImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVibratePatternEditor();
            }
        });

        playWatchImage = (ImageView) view.findViewById(R.id.playwatch);
        playWatchImage.setImageBitmap(AppUtils.getTintedBitmap("playwatch", Color.BLACK));
        playWatchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The watch and phone play buttons differ only in the boolean they pass; the two
                // vibrate buttons below follow the same true and false split with
                // setVPatternPlaying.
                notifConfig.sendPlayRequest(true);
            }
        });

        playImage = (ImageView) view.findViewById(R.id.play);
        playImage.setImageBitmap(AppUtils.getTintedBitmap("play2", Color.BLACK));
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifConfig.sendPlayRequest(false);
            }
        });

        playWatchVibrateImage = (ImageView) view.findViewById(R.id.playwatchv);
        playWatchVibrateImage.setImageBitmap(AppUtils.getTintedBitmap("playwatch", Color.BLACK));
        playWatchVibrateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifConfig.setVPatternPlaying(true);
            }
        });

        playVibrateImage = (ImageView) view.findViewById(R.id.playv);
        playVibrateImage.setImageBitmap(AppUtils.getTintedBitmap("play2", Color.BLACK));
        playVibrateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifConfig.setVPatternPlaying(false);

            }
        });

        speakSwitch = (Switch) view.findViewById(R.id.speak);

        RelativeLayout speakLayout = (RelativeLayout) view.findViewById(R.id.rspeak);
        // Call-type items hide the read-aloud row and get no switch listener, so their read-aloud
        // flag is never changed here.
        if (notifConfig.isCallType()) {
            speakLayout.setVisibility(View.GONE);
        } else {
            speakSwitch.setChecked(notifConfig.isReadNotif());

            // A click listener rather than a change listener, so the setChecked call above does
            // not write the value back into the item.
            speakSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifConfig.setReadNotif(speakSwitch.isChecked());
                }
            });
        }

        ImageView vdown = (ImageView) view.findViewById(R.id.volumedown);

        vdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int vol = notifConfig.getVolume();
                // Volume stays within 1 to 10: down stops at 1 and up stops at 10, and at a limit
                // the click does nothing, not even a refresh. For example, 3 becomes 2 and the
                // label is redrawn from the item.
                if (vol > 1) {
                    vol--;
                    notifConfig.setVolume(vol);
                    updateViews();
                }
            }
        });

        ImageView vup = (ImageView) view.findViewById(R.id.volumeup);
        vup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int vol = notifConfig.getVolume();
                if (vol < 10) {
                    vol++;
                    notifConfig.setVolume(vol);
                    updateViews();
                }
            }
        });

        ImageView spk = (ImageView) view.findViewById(R.id.editspeak);
        spk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSpeakEditor();
            }
        });

        TextView okButton = (TextView) view.findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener runs before the save, so it sees the edited item before it is
                // stored.
                if (listener != null) {
                    listener.onConfirmed();
                }

                AppUtils.saveNotifConfig(notifConfig);
                dismiss();
            }
        });

        // Fills the labels and visibility from the item once every view reference above has been
        // looked up.
        updateViews();

        // The receiver is registered each time a view is created and unregistered when that view
        // is destroyed.
        LocalBroadcastManager.getInstance(MyApp.appContext).registerReceiver(
                messageReceiver, new IntentFilter("EditNotifConfDialogue"));

        return view;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView, so each created view has exactly one
        // receiver on this action.
        LocalBroadcastManager.getInstance(MyApp.appContext).unregisterReceiver(messageReceiver);
        super.onDestroyView();
    }

    // refreshes the views when an "updateall" message arrives with a new id
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Senders are expected to supply a "Message" string and an "id". Intents without an id
            // are ignored entirely.
            Bundle extras = intent.getExtras();
            String message = extras.getString("Message");
            AppUtils.logWithContext(context, tag, "mMessageReceiver", message);
            String id = extras.getString("id");
            if (id != null) {
                // The id is recorded even when the message is not "updateall", so a later intent
                // reusing that id is treated as old.
                if (!id.equals(lastId)) {
                    lastId = id;
                    if (message.equals("updateall")) {
                        updateViews();
                    }
                } else {
                    AppUtils.logWithContext(context, tag, "ref", "old intent");
                }
            }
        }

    };


    public void updateViews() {
        // The label is the volume string, three spaces and the item's volume; for volume 7 it ends
        // in ":   7".
        String volString = AppUtils.getString(R.string.volume) + ":   " + notifConfig.getVolume();
        volumeText.setText(volString);

        // With audio, the play buttons and the volume row are shown. Without audio, the volume row
        // becomes INVISIBLE and keeps its space, while the play buttons become GONE and take none.
        if (notifConfig != null && notifConfig.hasAudio()) {

            soundText.setText(notifConfig.getSpokenText());

            playWatchImage.setVisibility(View.VISIBLE);
            playImage.setVisibility(View.VISIBLE);
            volumeLayout.setVisibility(View.VISIBLE);
            } else {
                soundText.setText(R.string.setsoundnotification);
                volumeLayout.setVisibility(View.INVISIBLE);

                playWatchImage.setVisibility(View.GONE);
                playImage.setVisibility(View.GONE);
        }

        if (notifConfig != null && notifConfig.hasVPattern()) {

            vibratePatternText.setText(AppUtils.getResourceString(R.string.vibratepattern) + ":");

            VibratePattern vp = notifConfig.getVPattern();
            // The icon bitmap is replaced only when a pattern object is returned; otherwise the
            // previously set bitmap stays.
            if (vp != null) {
                vibratePatternImage.setImageBitmap(vp.createIcon());
            }

            vibratePatternImage.setVisibility(View.VISIBLE);
            playWatchVibrateImage.setVisibility(View.VISIBLE);
            playVibrateImage.setVisibility(View.VISIBLE);
        } else {
            vibratePatternText.setText(R.string.selectvibratepattern);
            vibratePatternImage.setVisibility(View.GONE);
            playWatchVibrateImage.setVisibility(View.GONE);
            playVibrateImage.setVisibility(View.GONE);

        }


    }

    /**
     * Sets the shared notification key first, then hands the editing itself to the item.
     */
    public void openVibratePatternEditor() {
        notifConfig.setNotifKey("EditNotifConfDialogue");
        notifConfig.editVPattern();
    }

    public void openSoundPicker() {
        notifConfig.setNotifKey("EditNotifConfDialogue");

        SelectNotifSoundDialog f = SelectNotifSoundDialog.newInstance(

                new SelectNotifSoundDialog.SoundSelectListener() {
                    @Override
                    public void onSoundSelected(int index) {

                        AppUtils.logInt(tag, "SelectNotifSoundDialog index", index);

                        // Index 0 edits a tone, 1 edits text-to-speech, and 2 clears both to empty
                        // strings and refreshes at once; any other index does nothing. Cases 0 and
                        // 1 do not refresh the views here.
                        switch (index) {
                            case 0: // tone
                                notifConfig.editNotifSound();
                                break;
                            case 1: // tts
                                notifConfig.editTextToSpeech();
                                break;
                            case 2: // none
                                notifConfig.setTextToSpeech("");
                                notifConfig.setNotifSound("");
                                updateViews();
                                break;
                        }
                    }
                }
        );

        // Child dialogs are shown through the fragment manager of PhoneActivity.activeActivity
        // rather than this fragment's host, so that field must hold a running activity.
        Activity activity = (Activity) PhoneActivity.activeActivity;
        android.app.FragmentManager fm = activity.getFragmentManager();
        f.show(fm, "");

    }

    public void openSpeakEditor() {

        // The speak-aloud dialog works on the same item object, and nothing here refreshes the
        // views after it closes.
        SetSpeakAloudDialog f = SetSpeakAloudDialog.newInstance(notifConfig);

        Activity activity = (Activity) PhoneActivity.activeActivity;
        android.app.FragmentManager fm = activity.getFragmentManager();
        f.show(fm, "");

    }
}
