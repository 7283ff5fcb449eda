/*
 * Shows a list of configuration rows picked by an "index" argument, built as ConfItem objects and
 * displayed through OptionsAdapter. newInstance stores the index; onCreate and onCreateView read
 * it back, and onActivityCreated builds the rows, sets the adapter and subscribes to the
 * "ListFragment" local broadcast. An "update" message redraws the list, and a "help" message opens
 * a ConfirmDialog whose text is looked up from the preference tag. The subscription is removed in
 * onDestroy.
 */
package com.velvenex.swn.smartwearnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class OptionListFragment extends Fragment {
    private String tag = "ListFragment";
    private ListView listView;
    private OptionsAdapter adapter;
    private View rootView;
    String index;
    /**
     * Static and reassigned in onCreateView, so it holds the activity of the most recent view; the
     * adapter, the broadcasts and resource lookups all use it.
     */
    static Context appContext;
    /**
     * Taken from PhoneActivity.activeActivity; help dialogs are built on it rather than on
     * appContext.
     */
    static Context phoneContext;
    ArrayList<ConfItem> items = new ArrayList<>();
    static ConfirmDialog helpPopup;

    List<ConfItem> pendingItems=new ArrayList<>();



    /**
     * The index must not be null, because buildItems switches on it and a switch on a null String
     * throws NullPointerException.
     */
    public static final OptionListFragment newInstance(String index ) {
        // Create new instance of our fragment.
        OptionListFragment f = new OptionListFragment();
        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putString("index",index);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pull out the data for our fragment.
        Bundle args = getArguments();
        index = args.getString("index");
    }
    @Override 
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
        // Inflate the layout container. 
        rootView = inflater.inflate(R.layout.listfragment, container, false);
        listView = (ListView) rootView.findViewById(R.id.listview);
        appContext = getActivity();
        phoneContext = PhoneActivity.activeActivity;
        // Read again from the arguments, which the framework keeps when it recreates the fragment.
        index = getArguments().getString("index");

        return rootView; 
    } 

 @Override 
 public void onActivityCreated(Bundle savedInstanceState) { 
  super.onActivityCreated(savedInstanceState); 
  // When no activity is attached, no list is built, but the receiver below is registered either
  // way.
  if (getActivity() ==null) {
  } else {
      items=buildItems();
      adapter=new OptionsAdapter(appContext,R.layout.option_layout,items);
      listView.setAdapter(adapter);
  }
        LocalBroadcastManager.getInstance(appContext).registerReceiver(messageReceiver, new IntentFilter("ListFragment"));

 } 

    // Handler for received messages
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getStringExtra("Message");
            Log.d("BroadcastReceiver ListFragment", "Got message: " + msg);
            // Only notifies the adapter; items is not rebuilt, so only changes made to existing
            // ConfItem objects show up.
            if (msg.equals("update")) {
                adapter.notifyDataSetChanged();
            }
            if (msg.equals("help")) {
                // The number arrives as a string extra; text that is not a valid integer throws
                // NumberFormatException here.
                int nom = Integer.parseInt(intent.getStringExtra("prefnom"));
                String tag = intent.getStringExtra("preftag");
                showHelp(nom, tag);
            }
        }
    };
    private void showHelp(int prefnom, String preftag) {
        Resources resources = appContext.getResources();
        // The lookup appends "tip" to the tag, so a tag of "donotdisturb" finds the string
        // resource named "donotdisturbtip"; getIdentifier returns 0 when no such string exists.
        final int resourceId = resources.getIdentifier(preftag + "tip", "string",appContext.getPackageName());
        // Kept in a local so the button listener dismisses its own dialog. The static field holds
        // the latest popup.
        final ConfirmDialog popup = new ConfirmDialog(phoneContext);
        popup.setTitle(prefnom)
                .setMessage(resourceId)
                .setPositiveButton(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                    }
                });
        helpPopup = popup;
        helpPopup.show();
    }
    private ArrayList<ConfItem> buildItems() { 
        ArrayList<ConfItem> items=new ArrayList<>();
     // "permissions" and any index not listed yield an empty list.
     switch (index) {
         case "permissions":
             break;
         case "settings":
             // The full version adds nine rows before the three rows every version shows;
             // otherwise the list holds just those three.
             if (Helper.isFullVersion()) {
                 items.add(new ConfItem(appContext,"onwatchtoo","Options","watchspeaker",R.string.playnotificationsonwatch,true,true));
                 items.add(new ConfItem(appContext,"onphonetoo","Options","phone1",R.string.playnotificationsonphone,true,false));
                 items.add(new ConfItem(appContext,"donotdisturbme","Icone","donotdisturbme",R.string.donotdisturbme,true,true));
                 items.add(new ConfItem(appContext,"speechtotextsettings","Icone","speakgirl",R.string.speechtotextsettings,true,true));
                 items.add(new ConfItem(appContext,"donotdisturb","Options","donotdisturb",R.string.muteifdonotdisturb,true,true));
                 items.add(new ConfItem(appContext,"muteifvibrate","Options","vibrate",R.string.muteifvibrate,true,true));
                 items.add(new ConfItem(appContext,"muteifcharging","Options","charging",R.string.muteifcharging,true,false));
                 items.add(new ConfItem(appContext,"muteifdisconnected","Options","connectionstate_off",R.string.muteifdisconnected,true,false));
                 items.add(new ConfItem(appContext,"stopringtonescreenof","OptionsIcone","help",R.string.stopringtonescreenof,true,true));
             }
             items.add(new ConfItem(appContext,"watchhasspeaker","Options","watchspeaker",R.string.speakertip,true,false));
             items.add(new ConfItem(appContext,"resetnotificationaccess","Icone","tools",R.string.resetnotificationaccess,true,true));
             items.add(new ConfItem(appContext,"contactdev","Icone","email",R.string.contactdev,true,true));

             break;
     }
     return items;
    }

    @Override
    public void onDestroy() {
        // Relies on appContext from onCreateView; LocalBroadcastManager.getInstance returns one
        // shared manager per process.
        super.onDestroy();
        // Unsubscribe the local listener.
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(messageReceiver);
    }
}
