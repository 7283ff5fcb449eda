/*
 * Adjusts the text-to-speech rate and pitch, the test phrase and the wait-for-ambient flag, and
 * plays the phrase through AppUtils. Each control writes its setting at once. updateLabels then
 * re-reads all shown values from AppUtils, so the labels always reflect what is stored. The OK
 * button only closes the dialog. While the view exists, a local broadcast receiver on
 * "EditNotifConfDialogue" refreshes the labels on "updateall" messages and skips repeated ids.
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
import android.widget.Switch;
import android.widget.TextView;

import com.velvenex.swn.link.model.NotifAction;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.MyApp;
import com.velvenex.swn.smartwearnotification.PhoneActivity;
import com.velvenex.swn.smartwearnotification.R;

/**
 * Lets the user adjust text-to-speech rate and pitch and play a test phrase.
 */
public class SetTextToSpeechDialog extends DialogFragment {
  private TextView speedLabel;
  private TextView pitchLabel;
  TextView exampleView;
  private ImageView playWatchButton;
  private ImageView playButton;
  private Switch waitAmbientSwitch;

  private String argOne;
  private String argTwo;
  private int argCount;

  /**
   * Same text as the broadcast action registered in onCreateView, which spells it out as a
   * literal.
   */
  String logTag = "EditNotifConfDialogue";

  /**
   * Id of the last broadcast acted on; a repeat of this id is ignored.
   */
  String lastId = "";

  public SetTextToSpeechDialog() {

  }

  public static SetTextToSpeechDialog newInstance() {
    SetTextToSpeechDialog frag = new SetTextToSpeechDialog();
    frag.init();
    return frag;
  }

  public void init() {
    this.argOne = argOne;
    this.argTwo = argTwo;
    this.argCount = argCount;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    View view = inflater.inflate(R.layout.dialog_settexttospeech, null);

    Resources res = getResources();
    float screenWidth = AppUtils.getScreenWidth();
    // Example: a 1080-wide screen gives the background layout a width of 918.
    double width = screenWidth * 0.85;
    LinearLayout mbl = (LinearLayout) view.findViewById(R.id.material_background);
    mbl.getLayoutParams().width = (int) width;

    speedLabel = (TextView) view.findViewById(R.id.tspeed);
    pitchLabel = (TextView) view.findViewById(R.id.tpitch);

    exampleView = (TextView) view.findViewById(R.id.example);
    exampleView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        editTestText();
      }
    });

    playWatchButton = (ImageView) view.findViewById(R.id.playwatch);
    // Both play icons are drawn at runtime as black bitmaps looked up by name.
    playWatchButton.setImageBitmap(AppUtils.getIconBitmap("playwatch", Color.BLACK));
    playWatchButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
          // Passes true as playAction's onWatch flag; the phone button below passes false.
          playSample(true);
      }
    });

    playButton = (ImageView) view.findViewById(R.id.play);
    playButton.setImageBitmap(AppUtils.getIconBitmap("play2", Color.BLACK));
    playButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        playSample(false);
      }
    });

    ImageView ib = (ImageView) view.findViewById(R.id.speeddown);
    ib.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The rate steps down by 10 only while it is above 10: 20 becomes 10, and 10 stays. The
        // label is refreshed either way.
        int multi = AppUtils.getSpeechRateSetting();
        if (multi > 10){
          multi = multi - 10;
          AppUtils.setSpeechRate(multi);
        }
        updateLabels();
      }
    });

    ib = (ImageView) view.findViewById(R.id.speedup);
    ib.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The rate steps up by 10 only while it is below 100: 90 becomes 100, and 100 stays.
        int multi = AppUtils.getSpeechRateSetting();
        if (multi < 100){
          multi = multi + 10;
          AppUtils.setSpeechRate(multi);
        }
        updateLabels();
      }
    });

    ib = (ImageView) view.findViewById(R.id.pitchdown);
    ib.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Pitch uses the same 10-step bounds as the rate, through its own setting.
        int multi = AppUtils.getPitchRateSetting();
        if (multi > 10){
          multi = multi - 10;
          AppUtils.setPitchRate(multi);
        }
        updateLabels();
      }
    });

    ib = (ImageView) view.findViewById(R.id.pitchup);
    ib.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        int multi = AppUtils.getPitchRateSetting();
        if (multi < 100){
          multi = multi + 10;
          AppUtils.setPitchRate(multi);
        }
        updateLabels();
      }
    });

    TextView tb = (TextView) view.findViewById(R.id.ok);
    tb.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });

    waitAmbientSwitch = (Switch) view.findViewById(R.id.waitambient);
    // The switch starts from the stored flag and writes its checked state back on each click.
    waitAmbientSwitch.setChecked(AppUtils.isWaitForAmbient());
    waitAmbientSwitch.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AppUtils.setWaitForAmbient(waitAmbientSwitch.isChecked());
      }
    });

    // Every view that updateLabels touches, the two labels, the example text and both play
    // buttons, has to be found before this call.
    updateLabels();

    // Asks AppUtils to show the stuttering tip each time the view is built.
    showStutterTip();

    // Registered with the application context, the same one onDestroyView unregisters with.
    LocalBroadcastManager.getInstance(MyApp.appContext).registerReceiver(messageReceiver,
        new IntentFilter("EditNotifConfDialogue"));

    return view;
  }

  @Override
  public void onDestroyView() {
    LocalBroadcastManager.getInstance(MyApp.appContext).unregisterReceiver(messageReceiver);
    super.onDestroyView();
  }

  private void showStutterTip(){
    AppUtils.showTip(true, R.string.speechstuttering, R.string.speechstutteringtip);
  }

  /**
   * The labels read AppUtils.getSpeechRate and getPitchRate, which are separate getters from the
   * ones the step buttons change; a rate of 80 shows as the rate label text followed by ":   80%".
   * The test phrase falls back to the speechteststring resource when no phrase is stored.
   */
  public void updateLabels(){
    String t = AppUtils.getStringRes(R.string.speechrate);
    t = t + ":   " + AppUtils.getSpeechRate() + "%";
    speedLabel.setText(t);
    t = AppUtils.getStringRes(R.string.pitchrate);
    t = t + ":   " + AppUtils.getPitchRate() + "%";
    pitchLabel.setText(t);

    t = AppUtils.getStringSetting("TextToSpeechTestString", AppUtils.getStringRes(R.string.speechteststring));
    exampleView.setText(t);

    playWatchButton.setVisibility(View.VISIBLE);

    playButton.setVisibility(View.VISIBLE);

  }

  /**
   * Builds a forced Speech action from the stored test phrase, not from the label text, and hands
   * it to playAction.
   */
  public void playSample(Boolean onWatch){
    NotifAction action = new NotifAction();
    action.setType("Speech");
    String speech = AppUtils.getStringSetting("TextToSpeechTestString", AppUtils.getStringRes(R.string.speechteststring));
    action.setValue(speech);
    action.setForced(true);
    AppUtils.playAction(action, onWatch);
  }


  /**
   * Opens a text editor titled by the testmessage resource and prefilled with the current phrase;
   * a new value is stored and the labels are refreshed so the example shows it.
   */
  public void editTestText(){

    AnyTextDialog edit = AnyTextDialog.newInstance(new AnyTextDialog.TextCallback() {
      @Override
      public void onTextSet(String value) {
        AppUtils.setStringSetting("TextToSpeechTestString", value);
        updateLabels();
      }
    }, AppUtils.getStringRes(R.string.testmessage), AppUtils.getStringSetting("TextToSpeechTestString", AppUtils.getStringRes(R.string.speechteststring)));

    edit.show(((Activity)PhoneActivity.activeActivity).getFragmentManager(), "");
  }

  // Broadcast Receiver
  private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Get extra data included in the Intent
      Bundle bundle = intent.getExtras();
      String message = bundle.getString("Message");
      AppUtils.logEvent(context, logTag, "mMessageReceiver", message);
      // Acts only on broadcasts with a new id; lastId moves even when the message is not
      // "updateall".
      String id = bundle.getString("id");
      if (id != null) {
        if (!id.equals(lastId)) {
          lastId = id;

          if (message.equals("updateall"))
            updateLabels();

        } else {
          AppUtils.logEvent(context, logTag, "ref", "old intent");
        }
      }
    }
  };

}
