/*
 * Shows the vibrate patterns stored through AppUtils in a RecyclerView and lets the user pick,
 * edit or add one. The adapter is handed this dialog, and choosePattern and editPattern act on a
 * row position in patterns. Both the add button and editPattern open a VibPatternDialog. A
 * confirmed pattern is saved through AppUtils and then refreshList reloads the list and rebuilds
 * the adapter. While the view exists, a local broadcast receiver on action "SelectNotifRingDialog"
 * reloads the list on "updateall" messages and skips repeated ids.
 */
package com.velvenex.swn.link.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.velvenex.swn.link.adapter.NotifSoundsAdapter2;
import com.velvenex.swn.link.model.VibratePattern;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.MyApp;
import com.velvenex.swn.smartwearnotification.PhoneActivity;
import com.velvenex.swn.smartwearnotification.R;

import java.util.ArrayList;

/**
 * Lists the saved vibrate patterns so one can be picked, edited or added.
 */
public class SelectNotifRingDialog2 extends DialogFragment implements SearchView.OnQueryTextListener {
  /**
   * Receives the chosen pattern string in choosePattern; when it is null, a choice only closes the
   * dialog.
   */
  private RingSelectListener listener;
  private int selectedIndex;
  private String logTag = "SelectNotifRingDialog";

  Context context;
  private NotifSoundsAdapter2 adapter;
  RecyclerView recyclerView;
  LinearLayoutManager layoutManager;

  /**
   * Backing list for the adapter, replaced as a whole by loadPatterns, so a row position indexes
   * the list from the last load.
   */
  ArrayList<String> patterns = new ArrayList<String>();

  public interface RingSelectListener {
    public void onRingSelected(String pattern);
  }

  String query = "";
  String lastQuery = "";

  String group = "";

  /**
   * Id of the last broadcast acted on; a broadcast carrying this same id is logged as old and
   * ignored.
   */
  String lastId = "";
  /**
   * When not empty, saving an edited pattern also sends "updateall" for this id through
   * AppUtils.notifyUpdate.
   */
  String targetId = "";

  public SelectNotifRingDialog2() {

  }

  /**
   * The listener, group and target are held in plain fields rather than in the fragment's
   * arguments Bundle.
   */
  public static SelectNotifRingDialog2 newInstance(RingSelectListener listener, String group, String targetId) {
    SelectNotifRingDialog2 frag = new SelectNotifRingDialog2();
    frag.init(listener, group, targetId);
    return frag;
  }

  public void init(RingSelectListener listener, String group, String targetId) {
    this.listener = listener;
    this.group = group;
    this.targetId = targetId;
    selectedIndex = selectedIndex;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Title removal has to be requested before the dialog's content is set, so it comes first.
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

    View view = null;
    // Inflation is tried up to three times, each OutOfMemoryError leading to the next try; an
    // error on the third try propagates.
    try {
      view = inflater.inflate(R.layout.dialog_selectvibratepattern, null);
    } catch (OutOfMemoryError oom){
      try {
        view = inflater.inflate(R.layout.dialog_selectvibratepattern, null);
      } catch (OutOfMemoryError oom2){
        view = inflater.inflate(R.layout.dialog_selectvibratepattern, null);
      }
    }

    // The application context serves the layout manager, the adapter and the
    // LocalBroadcastManager, so registering here and unregistering in onDestroyView use the same
    // manager.
    context = MyApp.appContext;
    layoutManager = new LinearLayoutManager(context);

    Resources res = getResources();

    ImageView ib = (ImageView) view.findViewById(R.id.add);
    // Opens the pattern editor on a fresh VibratePattern; a confirmed pattern is saved and the
    // list reloaded, but unlike editPattern no update is sent to targetId.
    ib.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        VibPatternDialog.newInstance(new VibPatternDialog.OnPatternSelectedListener() {
          @Override
          public void onPatternSelected(VibratePattern vp) {
            AppUtils.saveVibratePattern(vp);
            refreshList();
          }
        }, new VibratePattern()).show(((Activity)PhoneActivity.activeActivity).getFragmentManager(), "");
      }
    });

    recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

    float screenWidth = AppUtils.getScreenWidth();
    float screenHeight = AppUtils.getScreenHeight(context);
    AppUtils.logValue(logTag, "width", screenWidth);
    AppUtils.logValue(logTag, "height", screenHeight);

    // Example: on a 1080 by 1920 screen the list gets a height of 1536 (0.8) and a width of 918
    // (0.85), truncated to int.
    recyclerView.getLayoutParams().height = (int) (screenHeight * 0.8);
    recyclerView.getLayoutParams().width = (int) (screenWidth * 0.85);

    // Patterns must be loaded before setupList, which hands the current list to the adapter.
    loadPatterns();
    setupList();

    // Registered on each view creation and matched by the unregister in onDestroyView.
    LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver,
        new IntentFilter("SelectNotifRingDialog"));

    return view;
  }

  private void loadPatterns() {
    patterns = AppUtils.getVibratePatterns();
  }

  /**
   * Attaches a new vertical LinearLayoutManager, replacing the one made in onCreateView, along
   * with default item animations.
   */
  private void setupList(){
    adapter = new NotifSoundsAdapter2(context, patterns, R.layout.row_list_vpatterns, SelectNotifRingDialog2.this);
    recyclerView.setAdapter(adapter);
    layoutManager = new LinearLayoutManager(context);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
  }

  /**
   * An out-of-range position throws from patterns.get; the stored string is parsed into a
   * VibratePattern for the editor.
   */
  public void editPattern(int position){
    AppUtils.logValue(logTag, "edit index", position);
    String pattern = patterns.get(position);
    VibratePattern vp = new VibratePattern(pattern);

    VibPatternDialog.newInstance(new VibPatternDialog.OnPatternSelectedListener() {
      @Override
      public void onPatternSelected(VibratePattern vp) {
        AppUtils.saveVibratePattern(vp);
        refreshList();
        if (!targetId.equals("")) {
          AppUtils.notifyUpdate(targetId, "updateall");
        }
      }
    }, vp).show(((Activity)PhoneActivity.activeActivity).getFragmentManager(), "");
  }

  /**
   * Only the listener call is governed by the if, so dismiss runs whether or not a listener is
   * set.
   */
  public void choosePattern(int position){
    AppUtils.logValue(logTag, "click index", position);
    if (listener != null)
      listener.onRingSelected(patterns.get(position));
      dismiss();
  }

  /**
   * Builds a new adapter instead of notifying the old one, so every row is rebound; the layout
   * manager is kept.
   */
  private void refreshList(){
    loadPatterns();
    adapter = new NotifSoundsAdapter2(context, patterns, R.layout.row_list_vpatterns, SelectNotifRingDialog2.this);
    recyclerView.setAdapter(adapter);
  }


  /**
   * Returning true marks the text change as handled by this listener.
   */
  @Override
  public boolean onQueryTextChange(String query) {
    this.query = query;
    refreshList();
    return true;
  }


  @Override
  public boolean onQueryTextSubmit(String newText) {
    return false;
  }

  @Override
  public void onDestroyView() {
    // Unregistering before super stops broadcasts from reaching refreshList after the view is torn
    // down.
    LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver);
    super.onDestroyView();
  }

  // Broadcast Receiver
  private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Get extra data included in the Intent
      Bundle bundle = intent.getExtras();
      String message = bundle.getString("Message");
      AppUtils.logEvent(context, logTag, "mMessageReceiver", message);
      // Example: ids "a", "a", "b" act on the first "a", skip the second and act on "b"; lastId
      // moves even when the message is not "updateall".
      String id = bundle.getString("id");
      if (id != null) {
        if (!id.equals(lastId)) {
          lastId = id;

          // Once an id is present, the message must be non-null because equals is called on it.
          if (message.equals("updateall"))
            refreshList();


        } else {
          AppUtils.logEvent(context, logTag, "ref", "old intent");
        }
      }
    }
  };

}
