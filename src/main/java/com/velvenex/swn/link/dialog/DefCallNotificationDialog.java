/*
 * Edits one NotifItem in a dialog: its sound or speech, its volume, its read-aloud flag and, for
 * non-call items, the global default-call switch. Each control changes the item in place at once.
 * OK then runs the callback, saves the item through AppUtils and closes. Choosing a sound opens
 * SelectNotifSoundDialog after setting the item's notif key to this dialog's broadcast action. A
 * local broadcast with message "updateall" and a new id then refreshes the views. The receiver is
 * registered in onCreateView and unregistered in onDestroyView, so these two calls must stay
 * paired.
 */
package com.velvenex.swn.link.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.MyApp;
import com.velvenex.swn.smartwearnotification.PhoneActivity;
import com.velvenex.swn.smartwearnotification.R;

public class DefCallNotificationDialog extends DialogFragment {
    private ConfirmCallback callback;
    private Switch enabledSwitch;
    private Switch speakSwitch;
    private ImageView playWatchButton;
    private ImageView playButton;
    TextView currentSoundText;
    RelativeLayout volumeLayout;
    TextView volumeText;

    private int defaultVolume;
    private String defaultSoundName;
    private String defaultSoundId;
    private NotifItem notification;
    String TAG = "DefCallNotificationDialog";

    public static DefCallNotificationDialog newInstance(ConfirmCallback callback, NotifItem notification) {
        DefCallNotificationDialog frag = new DefCallNotificationDialog();
        frag.init(callback, notification);
        return frag;
    }

    /**
     * This must be called before the dialog is shown, because onCreateView and refreshViews use
     * notification directly.
     */
    public void init(ConfirmCallback callback, NotifItem notification){
        this.callback = callback;
        this.notification = notification;
        this.defaultSoundName = defaultSoundName;
        this.defaultSoundId = defaultSoundId;
        this.defaultVolume = defaultVolume;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_defcallconf, null);
        getResources();

        LinearLayout matLay = (LinearLayout) view.findViewById(R.id.material_background);

        // The params object is changed in place to set the panel to 80% of the screen width. A
        // 1080-pixel screen gives 864, and the cast drops any fraction.
        ViewGroup.LayoutParams params = matLay.getLayoutParams();
        float ww = AppUtils.getScreenWidth();
        params.width = (int) (ww * 0.80);

        volumeLayout = (RelativeLayout) view.findViewById(R.id.rvolume);
        volumeText = (TextView) view.findViewById(R.id.tvolume);

        currentSoundText = (TextView) view.findViewById(R.id.currentsound);
        currentSoundText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSoundPicker();
            }
        });

        playWatchButton = (ImageView) view.findViewById(R.id.playwatch);
        playWatchButton.setImageBitmap(AppUtils.getIcon("playwatch", Color.BLACK));
        playWatchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notification.sendPlayRequest(true);
            }
        });

        playButton = (ImageView) view.findViewById(R.id.play);
        playButton.setImageBitmap(AppUtils.getIcon("play2", Color.BLACK));
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notification.sendPlayRequest(false);
            }
        });

        TextView title = (TextView) view.findViewById(R.id.title);
        // Call-type items hide the enabled row and get the call title. Other items bind the switch
        // to the global default-call setting rather than to the item.
        if(notification.isCallType()) {
            RelativeLayout enabledLayout = (RelativeLayout) view.findViewById(R.id.renabled);
            enabledLayout.setVisibility(View.GONE);
            title.setText(R.string.callnotification);
        }
        else{
            enabledSwitch = (Switch) view.findViewById(R.id.enabled);
            enabledSwitch.setChecked(AppUtils.isDefCallEnabled());
            // A click listener is used instead of a checked-change listener, so the setChecked
            // call above does not write the value back.
            enabledSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.setDefCallEnabled(enabledSwitch.isChecked());
                }
            });
        }

        speakSwitch = (Switch) view.findViewById(R.id.speak);
        RelativeLayout speakLayout = (RelativeLayout) view.findViewById(R.id.rspeak);

        speakSwitch.setChecked(notification.isReadNotif());
        // As with the enabled switch, a click listener is used so the initial setChecked does not
        // write back to the item.
        speakSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notification.setReadNotif(speakSwitch.isChecked());
            }
        });

        ImageView volumedown = (ImageView) view.findViewById(R.id.volumedown);
        volumedown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int volume = notification.getVolume();
                // Volume is kept between 1 and 10. A press at 2 gives 1, and a further press is
                // ignored without a refresh.
                if(volume > 1){
                    volume--;
                    notification.setVolume(volume);
                    refreshViews();
                }
            }
        });

        ImageView volumeup = (ImageView) view.findViewById(R.id.volumeup);
        volumeup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int volume = notification.getVolume();
                // This is the upper end of the same range: 9 becomes 10, and at 10 the press does
                // nothing.
                if(volume < 10){
                    volume++;
                    notification.setVolume(volume);
                    refreshViews();
                }
            }
        });

        TextView ok = (TextView) view.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before the item is saved. The save happens even when no
                // callback was given.
                if(callback != null){
                    callback.onConfirm();
                }
                AppUtils.saveNotification(notification);
                dismiss();
            }
        });

        // Fills the volume and sound rows from the item before the view is first shown.
        refreshViews();

        // The receiver is registered on the application context with the same action string that
        // showSoundPicker gives the item as its notif key.
        LocalBroadcastManager.getInstance(MyApp.appContext).registerReceiver(mMessageReceiver,
                new IntentFilter("DefCallNotificationDialog"));


        return view;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(MyApp.appContext).unregisterReceiver(mMessageReceiver);
        super.onDestroyView();
    }



    /**
     * The volume text is the volume label, then ":   ", then the number, so volume 5 ends in ":
     * 5". An item with audio shows its spoken text and the play and volume controls. Otherwise the
     * prompt text is shown, the volume row is hidden but keeps its space, and the play buttons are
     * removed from the layout.
     */
    public void refreshViews(){
        String vl = AppUtils.getString(R.string.volume) + ":   " + notification.getVolume();
        volumeText.setText(vl);

        if (notification != null && notification.hasAudio()) {
            currentSoundText.setText(notification.getSpokenText());
            playWatchButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
            volumeLayout.setVisibility(View.VISIBLE);
        } else {
            currentSoundText.setText(R.string.setsoundnotification);
            volumeLayout.setVisibility(View.INVISIBLE);
            playWatchButton.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
        }
    }

    public void showSoundPicker(){
        // The key is set to the receiver's action string before the picker opens.
        notification.setNotifKey("DefCallNotificationDialog");

        // The picker is shown on the fragment manager of PhoneActivity.activeActivity, which must
        // hold an Activity at this point.
        SelectNotifSoundDialog.newInstance(new SelectNotifSoundDialog.SoundSelectListener() {
            @Override
            public void onSoundSelected(int which) {
                AppUtils.logIndex(TAG, "SelectNotifSoundDialog index", which);
                // Index 0 edits the sound and 1 edits the text-to-speech text; neither refreshes
                // here. Index 2 sets both to empty strings and refreshes at once.
                switch (which) {
                    case 0:
                        notification.editNotifSound();
                        break;
                    case 1:
                        notification.editTextToSpeech();
                        break;
                    case 2://Clear
                        notification.setTextToSpeech("");
                        notification.setNotifSound("");
                        refreshViews();

                        break;
                }

            }
        }).show(((Activity) PhoneActivity.activeActivity).getFragmentManager(), "");
    }

    public interface ConfirmCallback {
        void onConfirm();
    }

    /**
     * This is the id of the last handled broadcast. A repeat of the same id is logged and ignored,
     * so one intent is handled only once.
     */
    String lastId = "";
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle intentBundle = intent.getExtras();
            String message = intentBundle.getString("Message");
            AppUtils.logMessage(context, TAG, "mMessageReceiver", message);

            String id = intentBundle.getString("id");

            // Broadcasts without an id are dropped before lastId is touched.
            if (id == null)
                return;

            if (!id.equals(lastId)) {
                lastId = id;
            } else {
                AppUtils.logMessage(context, TAG, "ref", "old intent");
                return;
            }

            // Only "updateall" refreshes. Any other message with a new id only updates lastId.
            if (message.equals("updateall")) {
                refreshViews();
            }
        }
    };

}
