/*
 * Edits three read-aloud flags, app name, title and text, on a NotifItem passed in by the caller.
 * Each switch starts from the item's current value and writes into the item on every click. The
 * item is persisted only when OK calls AppUtils.saveNotifItem.
 */
package com.velvenex.swn.link.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Switch;
import android.widget.TextView;

import com.velvenex.swn.link.model.NotifItem;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.R;

/**
 * Lets the user choose which parts of a notification are read aloud.
 */
public class SetSpeakAloudDialog extends DialogFragment {
  private Switch speakAppSwitch;
  private Switch speakTitleSwitch;
  private Switch speakTextSwitch;
  /**
   * The same object the caller passed, so switch changes show up in the caller's item even if OK
   * is never pressed.
   */
  private NotifItem config;

  String logTag = "SetSpeakAloudDialog";

  public SetSpeakAloudDialog() {

  }

  /**
   * config must be non-null before the view is created, because onCreateView reads it straight
   * away.
   */
  public static SetSpeakAloudDialog newInstance(NotifItem config) {
    SetSpeakAloudDialog frag = new SetSpeakAloudDialog();
    frag.setConfig(config);
    return frag;
  }

  public void setConfig(NotifItem config) {
    this.config = config;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    View view = inflater.inflate(R.layout.dialog_setspeakaloud, null);

    speakAppSwitch = (Switch) view.findViewById(R.id.speakapp);
    speakAppSwitch.setChecked(config.isReadNotifApp());
    speakAppSwitch.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        config.setReadNotifApp(speakAppSwitch.isChecked());
      }
    });

    speakTitleSwitch = (Switch) view.findViewById(R.id.speaktitle);
    speakTitleSwitch.setChecked(config.isReadNotifTitle());
    speakTitleSwitch.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        config.setReadNotifTitle(speakTitleSwitch.isChecked());
      }
    });

    speakTextSwitch = (Switch) view.findViewById(R.id.speaktext);
    speakTextSwitch.setChecked(config.isReadNotifText());
    speakTextSwitch.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        config.setReadNotifText(speakTextSwitch.isChecked());
      }
    });

    TextView okButton = (TextView) view.findViewById(R.id.ok);
    okButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The only place the edited item is saved; closing the dialog any other way skips this.
        AppUtils.saveNotifItem(config);
        SetSpeakAloudDialog.this.dismiss();
      }
    });

    return view;
  }

}
