/*
 * Builds the rows of a settings list from ConfItem entries and binds each control to values kept
 * through AppUtils preferences. getView picks a row builder from the item's title. The "Options"
 * builder adds one nested row per SettingItem, picks a bind method from the setting's key, and
 * usually uses the setting's default value as the preference name. Taps on action buttons go
 * through handleAction, which maps a key to an activity, a mail chooser, a message or a dialog.
 * The background and color pickers wait on the "savedBackgrounds" flag by polling every 500 ms,
 * and the static messageShown flag keeps the wait notice in step.
 */
package com.velvenex.swn.smartwearnotification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.velvenex.swn.link.dialog.DefCallNotificationDialog;
import com.velvenex.swn.link.dialog.HistoryDialog;
import com.velvenex.swn.link.dialog.QuestionDialog;
import com.velvenex.swn.link.dialog.SetDoNotDisturbDialog;
import com.velvenex.swn.link.dialog.SetTextToSpeechDialog;
import com.velvenex.swn.link.model.ItemAction;
import com.velvenex.swn.link.model.NotifItem;
import com.velvenex.swn.link.model.WidgetIcon;
import com.velvenex.swn.link.wizardpager.WizardPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import android.datetimepicker.time.RadialPickerLayout;
import android.datetimepicker.time.TimePickerDialog;

/**
 * Each ConfItem becomes a newly inflated row. The adapter keeps the list it was given and reads
 * rows from it by position.
 */
public class OptionsAdapter extends ArrayAdapter<ConfItem> {
    private String TAG = "CustomListViewAdapter";
    private String className = getClass().getSimpleName();
	Context context;
    ArrayList<ConfItem> items = new ArrayList<ConfItem>();
    Boolean spinnerReady = false;
	int layoutResId;
    /**
     * This is static, so every adapter instance shares it. It is true while the "showmess" notice
     * for unsaved backgrounds is up, which lets the polling methods send "showmess" and "hidemess"
     * just once per wait.
     */
    static Boolean messageShown = false;

	/**
	 * The context must be an Activity, because every row builder casts it to get a LayoutInflater.
	 * The same context is used for preference reads and writes and for starting activities.
	 */
	public OptionsAdapter(Context context, int layoutResourceId, ArrayList<ConfItem> items){
		super(context, layoutResourceId, items);
        this.layoutResId = layoutResourceId;
		this.context = context;
		this.items = items;

	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
        View view = convertView;
        context.getResources();
        // The position must fall within items. get throws IndexOutOfBoundsException for anything
        // outside 0..size-1.
        final ConfItem item = items.get(position);

        // Unknown types fall back to the recycled view
        String type = item.getTitle();
        // Titles work as row-type tags and are matched exactly. Each known builder inflates a new
        // view and ignores convertView, so rows are never recycled.
        if (type.equals("Options")) {
            view = createOptionsView(position, convertView, parent, item);
        }
        else if (type.equals("SetBackground")) {
            view = createBackgroundView(position, convertView, parent, item);
        }
        else if (type.equals("Icone")) {
            view = createIconView(position, convertView, parent, item);
        }
        else if (type.equals("OptionsIcone")) {
            view = createIconOptionView(position, convertView, parent, item);
        }

        return view;
	}

    /**
     * The summary names the icon to load and getId supplies the title. A tap on the icon runs the
     * action named by the item's key.
     */
    private View createIconView(int position, View convertView, final ViewGroup parent, ConfItem item) {
        View view;
        final String icone = item.getSummary();
        final String key = item.getKey();
        final Context currentContext = this.context;

        final LayoutInflater inflater1 = ((Activity)currentContext).getLayoutInflater();
        view  = inflater1.inflate(R.layout.option_icon, parent, false);

        final ImageView iconview = (ImageView) view.findViewById(R.id.lineicon);
        iconview.setImageBitmap(AppUtils.loadIcon(currentContext, icone));
        iconview.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleAction(key);
            }
        });

        TextView titre = ((TextView) view.findViewById(R.id.titre));
        titre.setText(item.getId());
        return view;
    }

    /**
     * This builds the same icon row as createIconView and adds an on/off switch. The switch is
     * stored under the key plus "enabled"; for example, key "sos" is stored as "sosenabled".
     */
    private View createIconOptionView(int position, View convertView, final ViewGroup parent, ConfItem item) {
        View view;
        final String icone = item.getSummary();
        final String key = item.getKey();
        final Context currentContext = this.context;

        final LayoutInflater inflater1 = ((Activity)currentContext).getLayoutInflater();
        view  = inflater1.inflate(R.layout.option_iconoption, parent, false);

        final ImageView iconview = (ImageView) view.findViewById(R.id.lineicon);
        iconview.setImageBitmap(AppUtils.loadIcon(currentContext, icone));
        iconview.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleAction(key);
            }
        });

        final Switch enabledSwitch  = (Switch) view.findViewById(R.id.enabled);
        // If nothing is stored under that name, the item's LED flag supplies the initial checked
        // state.
        enabledSwitch.setChecked(AppUtils.getBoolean(currentContext, key + "enabled", item.getLedFlag()));

        enabledSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only a click writes the preference, so the initial setChecked above stores
                // nothing.
                AppUtils.setBoolean(currentContext, key + "enabled", enabledSwitch.isChecked());
            }
        });

        TextView titre = ((TextView) view.findViewById(R.id.titre));
        titre.setText(item.getId());
        return view;
    }

    // Runs the action bound to an option key
    private void handleAction(String action) {
        // Keys are matched exactly and case-sensitively, and a key with no branch does nothing.
        // Each mail branch builds a SENDTO mailto intent and wraps it in a chooser. Each dialog
        // branch shows on the fragment manager of PhoneActivity.activeActivity, not on this
        // adapter's context.
        if (action.equals("showwizard")) {
            AppUtils.startActivity(context, WizardPager.class);
        }
        else if (action.equals("contactdev")) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","dev@support.example", null));
            intent.putExtra(Intent.EXTRA_SUBJECT, AppUtils.resString(R.string.app_name));
            context.startActivity(Intent.createChooser(intent, "Send email..."));
        }
        else if (action.equals("senddebugdata")) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","dev@support.example", null));
            intent.putExtra(Intent.EXTRA_SUBJECT, AppUtils.resString(R.string.app_name) + " Debug Log");
            // The body of the message is whatever AppUtils.getDebugLog returns when the tap
            // happens.
            intent.putExtra(Intent.EXTRA_TEXT   , AppUtils.getDebugLog());
            context.startActivity(Intent.createChooser(intent, "Send email..."));
        }
        else if (action.equals("senddebugloggooglemap")) {
            // The map log comes from the "registerMap" preference. When that value is empty, a
            // toast explains there is nothing to send, and the method returns before any intent is
            // built.
            String pref =  AppUtils.getPref("registerMap", "");
            if (pref.equals("")) {
                AppUtils.showToast(context, "No Google map notifications to send yet");
                return;
            }
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","dev@support.example", null));
            intent.putExtra(Intent.EXTRA_SUBJECT, AppUtils.resString(R.string.app_name) + " Google Map Log");
            intent.putExtra(Intent.EXTRA_TEXT   , pref);
            context.startActivity(Intent.createChooser(intent, "Send email..."));
        }
        else if (action.equals("sos")) {
        }
        else if (action.equals("stealth")) {
        }
        else if (action.equals("ismediaplayeroffenabled")) {
            // Both media-player keys send a message to PhoneActivity. They differ only in the
            // payload, "editplayeroff" or "editplayeron".
            AppUtils.sendMessage(context, "PhoneActivity", "Message", "editplayeroff");
        }
        else if (action.equals("editmediaplayer")) {
            AppUtils.sendMessage(context, "PhoneActivity", "Message", "editplayeron");
        }
        else if (action.equals("clockface")) {
            // The shortcut picker opens with the extras iconref (empty) and parent
            // "CustomListViewAdapter".
            AppUtils.openFragment(context, ShortcutPickerActivity.class, "iconref", "", "parent", "CustomListViewAdapter");
        }
        else if (action.equals("donotdisturbme")) {
            SetDoNotDisturbDialog dialog = SetDoNotDisturbDialog.newInstance();
            dialog.show(((Activity) PhoneActivity.activeActivity).getFragmentManager(), "");
            return;
        }
        else if (action.equals("speechtotextsettings")) {
            SetTextToSpeechDialog dialog = SetTextToSpeechDialog.newInstance();
            dialog.show(((Activity) PhoneActivity.activeActivity).getFragmentManager(), "");

        }
        else if (action.equals("callnotification")) {
            // A saved "DefCall" item is edited if one exists. Otherwise a new item with that name
            // is built, so the dialog always gets an item. The confirm callback has no body.
            NotifItem item = AppUtils.loadNotifItem("DefCall");
            if (item == null) {
                item = new NotifItem("DefCall", true);
            }
            DefCallNotificationDialog dialog = DefCallNotificationDialog.newInstance(
                    new DefCallNotificationDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                        }
                    },
                    item
                    );
            dialog.show(((Activity) PhoneActivity.activeActivity).getFragmentManager(), "");
        }
        else if (action.equals("showhistory")) {
            HistoryDialog dialog = HistoryDialog.newInstance(
                    new HistoryDialog.HistoryListener() {
                    }
                    );
            dialog.show(((Activity) PhoneActivity.activeActivity).getFragmentManager(), "");
        }
        else if (action.equals("alternativecall")) {
            // These three keys only show an informational question, each with its own title and
            // tip resource. The first argument is false in every case.
            AppUtils.showQuestion(false, R.string.alternativecallmonitor, R.string.alternativecallmonitortip);
        }
        else if (action.equals("stopringtonescreenof")) {
            AppUtils.showQuestion(false, R.string.stopringtonescreenof, R.string.stopringtonescreenoftip);
        }
        else if (action.equals("forcewakewatch")) {
            AppUtils.showQuestion(false, R.string.forcewakewatch, R.string.forcewakewatchtip);
        }
        else if (action.equals("resetnotificationaccess")) {
            QuestionDialog dialog = QuestionDialog.newInstance(
                    new QuestionDialog.ButtonClickListener() {
                        @Override
                        public void onButtonClick(int id) {
                            // Only button id 2 opens the system notification-listener settings.
                            // Any other id does nothing in this listener.
                            if (id == 2) {
                                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                                // The settings screen is started from the adapter's context with
                                // FLAG_ACTIVITY_NEW_TASK added.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        }
                    }, R.string.resetnotificationaccess, R.string.resetnotificationaccesstip, R.string.cancel, R.string.ok);

            dialog.show(((Activity) PhoneActivity.activeActivity).getFragmentManager(), "");}
    }

    /**
     * This builds an expandable option row. Item flags decide which parts show: lockFlag shows
     * help, getNotifyFlag shows the switch, and getVibrateFlag or getSpeakerFlag decide whether
     * nested settings rows are added and how they expand.
     */
    private View createOptionsView(int position, View convertView, final ViewGroup parent, ConfItem item) {
        View view;
            final String icone = item.getSummary();
            final String key = item.getKey();
        final Context currentContext = this.context;

        final LayoutInflater inflater1 = ((Activity)currentContext).getLayoutInflater();
            view  = inflater1.inflate(R.layout.option_layout, parent, false);

        // Enabled items get a fully transparent background. Disabled items keep the background
        // from the layout.
        if (item.isEnabled()) {
            RelativeLayout rel= ((RelativeLayout)view.findViewById(R.id.main));
            rel.setBackgroundColor(Color.parseColor("#00000000"));
        }

            final ImageView help = (ImageView) view.findViewById(R.id.info);
            // The help icon loads once per adapter and is then reused for every row.
            if (helpBitmap == null) {
                helpBitmap = AppUtils.loadIcon(currentContext, "help");
            }
            // A tap on help sends a "help" message to ListFragment carrying the item's id and key,
            // so that screen knows which option was asked about.
            if (item.lockFlag) {
                help.setImageBitmap(helpBitmap);
                help.setVisibility(View.VISIBLE);
                help.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        AppUtils.sendPrefMessage(currentContext, "ListFragment", "Message", "help", "prefnom", String.valueOf(item.getId()), "preftag", item.getKey());
                    }
                });
            } else {
                help.setVisibility(View.GONE);
            }

            final ImageView iconview = (ImageView) view.findViewById(R.id.lineicon);
            TextView titre = ((TextView) view.findViewById(R.id.titre));
            titre.setText(item.getId());

            final Switch enabledSwitch  = (Switch) view.findViewById(R.id.lineenabled);
            // When getNotifyFlag is false, the switch is hidden and gets no listener, so its
            // preference is neither read nor written here.
            if (item.getNotifyFlag()) {
                enabledSwitch.setChecked(AppUtils.getBoolean(currentContext, key + "enabled", item.getLedFlag()));

                enabledSwitch.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        AppUtils.setBoolean(currentContext, key + "enabled", enabledSwitch.isChecked());
                    }
                });
            } else {
                enabledSwitch.setVisibility(View.GONE);
            }

            final ImageView more  = (ImageView) view.findViewById(R.id.more);
            final LinearLayout linetargets = (LinearLayout) view.findViewById(R.id.linetargets);
            // A vibrate-flag row is always expanded and records "linesenabledvisible" as true. A
            // speaker-flag row can be collapsed: it starts expanded only if that flag was stored
            // as true, and the more button toggles it.
            if (item.getVibrateFlag()) {
                linetargets.setVisibility(View.VISIBLE);
                AppUtils.storeBoolean(currentContext, key + "linesenabledvisible", true);
            } else if (item.getSpeakerFlag()) {
                if (AppUtils.getBoolean(currentContext, key + "linesenabledvisible", false)) {
                    linetargets.setVisibility(View.VISIBLE);
                }
                if (moreBitmap == null) {
                    moreBitmap = AppUtils.loadIcon(currentContext, "more");
                }
                more.setImageBitmap(moreBitmap);
                more.setVisibility(View.VISIBLE);

                more.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The result of toggleBoolean decides the new state. True collapses the
                        // targets and stores false; false expands them and stores true.
                        if (AppUtils.toggleBoolean(currentContext, key + "linesenabledvisible", false)) {
                            linetargets.setVisibility(View.GONE);
                            AppUtils.storeBoolean(currentContext, key + "linesenabledvisible", false);
                        } else {
                            linetargets.setVisibility(View.VISIBLE);
                            AppUtils.storeBoolean(currentContext, key + "linesenabledvisible", true);
                        }
                    }
                });
            }

            // If either flag is set, the targets container gets one nested row per SettingItem, in
            // list order. The setting's key selects the layout and the binder.
            if (item.getVibrateFlag() | item.getSpeakerFlag()) {
                String prefKey = "";
                ArrayList<SettingItem> list = item.getItems();
                Iterator iter = list.iterator();
                RelativeLayout optionView = null;
                SettingItem settingItem;

                while (iter.hasNext()) {
                    settingItem = (SettingItem)iter.next();
                    // The setting's default value is the preference base name, and most binders
                    // add a suffix to it. For example, base "quiet" becomes "quietswitch" for a
                    // switch and "quietradio" for a radio. An inputnum row uses both
                    // "quietinputnum" and "quietenabled".
                    prefKey = settingItem.getDefaultValue();;

                    if (settingItem.getKey().equals("switch")) {
                        optionView  = (RelativeLayout) inflater1.inflate(R.layout.option_switch, null, false);
                        ((TextView)optionView.findViewById(R.id.title)).setText(settingItem.getTitleRes());

                        bindSwitchButton(optionView, settingItem, prefKey + "switch");
                    } else if (settingItem.getKey().equals("switch2")) {
                        optionView  = (RelativeLayout) inflater1.inflate(R.layout.option_switch2, null, false);
                        ((TextView)optionView.findViewById(R.id.title)).setText(settingItem.getTitleRes());

                        bindSwitch2(optionView, settingItem, prefKey);
                    } else if (settingItem.getKey().equals("switchbutton")) {
                        optionView  = (RelativeLayout) inflater1.inflate(R.layout.option_switch_button, null, false);
                        ((TextView)optionView.findViewById(R.id.title)).setText(settingItem.getTitleRes());

                        bindSwitchButton2(optionView, settingItem);
                    } else if (settingItem.getKey().equals("radio")) {
                        optionView  = (RelativeLayout) inflater1.inflate(R.layout.option_radio, null, false);
                        ((TextView)optionView.findViewById(R.id.title)).setText(settingItem.getTitleRes());

                        bindRadio(optionView, settingItem, prefKey + "radio");
                    } else if (settingItem.getKey().equals("inputnum")) {
                        optionView  = (RelativeLayout) inflater1.inflate(R.layout.option_inputnum, null, false);
                        ((TextView)optionView.findViewById(R.id.title)).setText(settingItem.getTitleRes());

                        // An inputnum row has both a text field and an on/off switch, stored under
                        // separate names.
                        bindInputNum(optionView, settingItem, prefKey + "inputnum");
                        bindSwitchButton(optionView, settingItem, prefKey + "enabled");
                    } else if (settingItem.getKey().equals("fromto")) {
                        // A fromto row sets no title here, because bindFromTo writes the from/to
                        // labels itself.
                        optionView  = (RelativeLayout) inflater1.inflate(R.layout.option_fromto, null, false);
                        bindFromTo(optionView, settingItem, prefKey);
                        bindSwitchButton(optionView, settingItem, prefKey + "enabled");
                    } else if (settingItem.getKey().equals("button")) {
                        optionView  = (RelativeLayout) inflater1.inflate(R.layout.option_button, null, false);
                        ((TextView)optionView.findViewById(R.id.title)).setText(settingItem.getTitleRes());

                        bindButton(optionView, settingItem, prefKey);
                    } else if (settingItem.getKey().equals("button2")) {
                        optionView  = (RelativeLayout) inflater1.inflate(R.layout.option_button, null, false);
                        ((TextView)optionView.findViewById(R.id.title)).setText(settingItem.getTitleRes());

                        bindButton2(optionView, settingItem);
                    } else if (settingItem.getKey().equals("selectapp")) {
                        optionView  = (RelativeLayout) inflater1.inflate(R.layout.option_button, null, false);
                        ((TextView)optionView.findViewById(R.id.title)).setText(settingItem.getTitleRes());

                        bindSelectApp(optionView, settingItem);
                    } else if (settingItem.getKey().equals("selectwidget")) {
                        optionView  = (RelativeLayout) inflater1.inflate(R.layout.option_button, null, false);
                        ((TextView)optionView.findViewById(R.id.title)).setText(settingItem.getTitleRes());

                        bindOneTapIcon(optionView, settingItem);
                    } else if (settingItem.getKey().equals("moinsplus")) {
                        optionView  = (RelativeLayout) inflater1.inflate(R.layout.option_moins_plus, null, false);
                        TextView title = (TextView)optionView.findViewById(R.id.title);
                        // For "swipedist_distance", the title shows the stored value (default
                        // "30") followed by the percent label. For "addvibrate_strengh", it shows
                        // the value times 50 ms; a stored "4" reads "200 ms".
                        if (settingItem.getDefaultValue().equals("swipedist_distance")) {
                            title.setText(AppUtils.getStringPref(currentContext, prefKey, "30") + currentContext.getString(R.string.distancepourc));
                        } else if (settingItem.getDefaultValue().equals("addvibrate_strengh")) {
                            // Both the stored value and the fallback from getValuesKey must parse
                            // as an int, or parseInt throws NumberFormatException.
                            int value = Integer.parseInt(AppUtils.getStringPref(currentContext, prefKey, settingItem.getValuesKey()));
                            title.setText(currentContext.getString(R.string.strength) + ": " + String.valueOf(value * 50) + " ms");
                        } else {
                            title.setText(settingItem.getTitleRes());
                        }

                        bindMoinsPlus(optionView, settingItem, prefKey );
                    } else if (settingItem.getKey().equals("moinsplus2")) {
                        optionView  = (RelativeLayout) inflater1.inflate(R.layout.option_moins_plus2, null, false);

                        // Both kinds use the moinsplus2 layout. bindMoinsPlus1 hides the
                        // large-step buttons, and bindMoinsPlus2 uses all four.
                        bindMoinsPlus2(optionView, settingItem);
                    } else if (settingItem.getKey().equals("moinsplus1")) {
                        optionView  = (RelativeLayout) inflater1.inflate(R.layout.option_moins_plus2, null, false);

                        bindMoinsPlus1(optionView, settingItem );
                    } else if (settingItem.getKey().equals("progress")) {
                        optionView  = (RelativeLayout) inflater1.inflate(R.layout.option_progress, null, false);

                        // The progress and progress2 kinds share a layout and differ only in the
                        // flag that bindProgress passes to SettingItem.setProgress.
                        bindProgress(optionView, settingItem, true);
                    } else if (settingItem.getKey().equals("progress2")) {
                        optionView  = (RelativeLayout) inflater1.inflate(R.layout.option_progress, null, false);

                        bindProgress(optionView, settingItem, false);
                    } else if (settingItem.getKey().equals("spinner")) {
                        optionView  = (RelativeLayout) inflater1.inflate(R.layout.option_spinner, null, false);

                        bindSpinner(optionView, settingItem );
                    } else if (settingItem.getKey().equals("spinner2")) {
                        optionView  = (RelativeLayout) inflater1.inflate(R.layout.option_spinner, null, false);

                        bindSpinner2(optionView, settingItem );
                    } else if (settingItem.getKey().equals("spinnerInt")) {
                        optionView  = (RelativeLayout) inflater1.inflate(R.layout.option_spinner, null, false);

                        bindSpinnerInt(optionView, settingItem );
                    } else if (settingItem.getKey().equals("separation")) {
                        // A separation row is inflated with no binding and serves only as a visual
                        // divider.
                        optionView  = (RelativeLayout) inflater1.inflate(R.layout.option_separatoin, null, false);
                    }

                    // The row is added to the container after binding. Its listeners capture their
                    // own views and preference names, so each nested row works on its own.
                    linetargets.addView(optionView);
                }
            }

            // An empty summary hides the row icon. Any other value is loaded with loadSectionIcon,
            // not with the loadIcon used elsewhere.
            if (!icone.equals("")) {
                iconview.setVisibility(View.VISIBLE);
                iconview.setImageBitmap(AppUtils.loadSectionIcon(icone));
            }
            else {
                iconview.setVisibility(View.GONE);
            }

        return view;
    }


    /**
     * The key is used both as the icon name and as the action key. For example, "contactdev" loads
     * the icon named "contactdev", and a tap opens the mail chooser.
     */
    private void bindButton(View view, SettingItem item, String key) {
            final String name = key;

            final ImageView buttonView = (ImageView) view.findViewById(R.id.button);
            buttonView.setImageBitmap(AppUtils.loadIcon(context, name));
            buttonView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    handleAction(name);
                }
            });
    }

    /**
     * Unlike bindButton, the icon comes from the summary and the action from the default value, so
     * the two can differ.
     */
    private void bindButton2(View view, SettingItem item) {
        final String icone = item.getSummary();
        final String cleaction = item.getDefaultValue();

        final ImageView buttonView = (ImageView) view.findViewById(R.id.button);
        buttonView.setImageBitmap(AppUtils.loadIcon(context, icone));
        buttonView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleAction(cleaction);
            }
        });
    }

    /**
     * With no stored icon string under the action key, a default "onetap" widget icon is built.
     * Either way the icon is tinted black, and a tap opens EditIconActivity to choose another.
     */
    private void bindOneTapIcon(View view, SettingItem item) {
        final String cleaction = item.getDefaultValue();

        WidgetIcon appWidget;

        String iconstring = AppUtils.getStringPref(context, cleaction, "");
        final ImageView buttonView = (ImageView) view.findViewById(R.id.button);

        if (iconstring.equals("")) {
            ItemAction action = new ItemAction("dark0100" , context);
            appWidget = new WidgetIcon("onetap" ,action);
        }
        else {
            appWidget = new WidgetIcon(iconstring, false);
        }
        appWidget.setColors("#000000");
        Bitmap bitmap  = appWidget.getBitmap(context);
        buttonView.setImageBitmap(bitmap);

        buttonView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppUtils.openFragment(context, EditIconActivity.class, "iconref", "onetap", "action", "onetap");
            }
        });
    }

    private void bindSelectApp(View view, SettingItem item) {
        final String cleaction = item.getDefaultValue();

        // Only reads the stored value; no view is bound here
        String name = AppUtils.getStringPref(context, cleaction, "");
    }

    /**
     * A hidden switch forces its preference to true, so the feature acts as enabled even with no
     * visible control. A visible switch reads the stored value, falls back to isCheckable when
     * none is stored, and writes again on each click.
     */
    private void bindSwitchButton(View view, SettingItem item, String prefName) {
        Boolean visible = item.isVisible();
        final String name = prefName;
        final SwitchButton enabledSwitch  = (SwitchButton) view.findViewById(R.id.enabled);

        if (!visible) {
            enabledSwitch.setVisibility(View.GONE);
            AppUtils.setBoolean(context, name, true);
        } else {
            AppUtils.logDebug(context, TAG, "setSwitch name", name);
            AppUtils.logBoolean(context, TAG, "setSwitch H.ReadBoolean(context, name , item.getDefault())", AppUtils.getBoolean(context, name, item.isCheckable()));
 
           enabledSwitch.setChecked(AppUtils.getBoolean(context, name, item.isCheckable()));

            enabledSwitch.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AppUtils.setBoolean(context, name, enabledSwitch.isChecked());
                }
            });
        }
    }

    /**
     * The two labels come from getMinValue and getLabelRes. A stored "0" checks the first button,
     * and any other value, including the getValuesKey fallback, checks the second. Clicks store
     * "0" or "1" under the key ending in "radio".
     */
    private void bindRadio(View view, SettingItem item, String key) {
        final String name = key;

        final RadioButton rad1 = (RadioButton) view.findViewById(R.id.rad1);
        rad1.setText(item.getMinValue());
        final RadioButton rad2 = (RadioButton) view.findViewById(R.id.rad2);
        rad2.setText(item.getLabelRes());

        String pref1;
        pref1 = AppUtils.getStringPref(context, name, item.getValuesKey());
        AppUtils.logDebug(context, TAG, "setRadio name",name);

        if (pref1.equals("0")) {
            rad1.setChecked(true);
        } else {
            rad2.setChecked(true);
        }

        rad1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppUtils.setString(context, name, "0");
            }
        });
        rad2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppUtils.setString(context, name, "1");
            }
        });
    }

   /**
    * The step is parsed from getValues and must be an integer. Values are read with getIntPref but
    * written back as strings.
    */
   private void bindMoinsPlus(View view, SettingItem item, String key) {
       final String name = key;
       final SettingItem finalItem = item;
       final View finalView = view;

       final ImageView moins = (ImageView) view.findViewById(R.id.moins);
       final ImageView plus = (ImageView) view.findViewById(R.id.plus);
       int step = Integer.parseInt(item.getValues());

       moins.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
               TextView title = (TextView)finalView.findViewById(R.id.title);

               int value = AppUtils.getIntPref(context, name, finalItem.getValuesKey());
               // A decrement is stored only when the result stays at zero or above. With step 10,
               // 20 becomes 10 and is saved, while 5 would become -5, so nothing is written and
               // the title stays unchanged.
               int newvalue = value - step;
               if (newvalue > -1) {
                   AppUtils.setString(context, name, String.valueOf(newvalue));
                   if (finalItem.getDefaultValue().equals("swipedist_distance")) {
                       title.setText(AppUtils.getStringPref(context, name, "30") + context.getString(R.string.distancepourc));
                   } else if (finalItem.getDefaultValue().equals("addvibrate_strengh")) {
                       title.setText(context.getString(R.string.strength) + ": " + String.valueOf(newvalue * 50) + " ms");
                   }
               }
           }
       });
       plus.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
               TextView title = (TextView)finalView.findViewById(R.id.title);

               int value = AppUtils.getIntPref(context, name, finalItem.getValuesKey());
               // An increment is always stored. Only the two known setting names refresh the
               // title; other settings keep their static title text.
               int newvalue = value + step;
               AppUtils.setString(context, name, String.valueOf(newvalue));
               if (finalItem.getDefaultValue().equals("swipedist_distance")) {
                   title.setText(AppUtils.getStringPref(context, name, "30") + context.getString(R.string.distancepourc));
               } else if (finalItem.getDefaultValue().equals("addvibrate_strengh")) {
                   title.setText(context.getString(R.string.strength) + ": " + String.valueOf(newvalue * 50) + " ms");
               }
           }
       });
    }

    /**
     * This works like bindSwitchButton, with two differences: it writes through storeBoolean, and
     * a hidden switch leaves its preference untouched instead of forcing it to true.
     */
    private void bindSwitch2(View view, SettingItem item, String key) {
        final String name = key;
        Boolean visible = item.isVisible();
        final Switch enabledSwitch  = (Switch) view.findViewById(R.id.enabled);

        if (!visible) {
            enabledSwitch.setVisibility(View.GONE);
        }
        else {
            enabledSwitch.setChecked(AppUtils.getBoolean(context, name, item.isCheckable()));
            enabledSwitch.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AppUtils.storeBoolean(context, name, enabledSwitch.isChecked());
                }
            });
        }
    }

    /**
     * The default value serves as both the switch's preference name and the action key, so the
     * same key is read, written, and passed to handleAction. The icon is the summary image tinted
     * black.
     */
    private void bindSwitchButton2(View view, SettingItem item) {
        final String cleaction = item.getDefaultValue();
        Boolean visible = item.isVisible();

        final Switch enabledSwitch  = (Switch) view.findViewById(R.id.enabled);

        if (!visible) {
            enabledSwitch.setVisibility(View.GONE);
        }
        else {
            enabledSwitch.setChecked(AppUtils.getBoolean(context, cleaction, item.isCheckable()));
            enabledSwitch.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AppUtils.setBoolean(context, cleaction, enabledSwitch.isChecked());
                }
            });
        }

        final ImageView buttonView = (ImageView) view.findViewById(R.id.button);
        Bitmap bitmap  = AppUtils.tintBitmap(item.getSummary(), Color.BLACK);
        buttonView.setImageBitmap(bitmap);

        buttonView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleAction(cleaction);
            }
        });
    }

    /**
     * Stepping is delegated to the SettingItem, which updates its own stored value. The title is
     * refreshed from getLabel only when enabledFlag is set after the step.
     */
    private void bindMoinsPlus1(View view, SettingItem item) {
        final SettingItem finalItem = item;
        final TextView title = (TextView)view.findViewById(R.id.title);
        title.setText(item.getLabel(context));

        final ImageView moins = (ImageView) view.findViewById(R.id.moins);
        final ImageView plus = (ImageView) view.findViewById(R.id.plus);
        final ImageView moins2 = (ImageView) view.findViewById(R.id.moins2);
        final ImageView plus2 = (ImageView) view.findViewById(R.id.plus2);
        // INVISIBLE hides the large-step buttons but keeps their space, so this row lines up with
        // the four-button rows that share the layout.
        moins2.setVisibility(View.INVISIBLE);
        plus2.setVisibility(View.INVISIBLE);
        // These bitmaps are cached per adapter and shared with bindMoinsPlus2, so each icon loads
        // at most once.
        if (moinsBitmap == null) {
            moinsBitmap = AppUtils.loadIcon(context, "moins");
        }
        if (plusBitmap == null) {
            plusBitmap = AppUtils.loadIcon(context, "plus");
        }

        moins.setImageBitmap(moinsBitmap);
        plus.setImageBitmap(plusBitmap);

        moins.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finalItem.stepDown(context);
                if (finalItem.enabledFlag) {
                    title.setText(finalItem.getLabel(context));
                }
            }
        });
        plus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finalItem.stepUp(context);
                if (finalItem.enabledFlag) {
                    title.setText(finalItem.getLabel(context));
                }
            }
        });
    }

    /**
     * The small buttons call stepDown and stepUp, and the large ones call stepDownBig and
     * stepUpBig. After each step the title is refreshed from the item's label when its flag
     * allows.
     */
    private void bindMoinsPlus2(View view, SettingItem item) {
        final SettingItem finalItem = item;
        final TextView title = (TextView)view.findViewById(R.id.title);
        title.setText(item.getLabel(context));

        final ImageView moins = (ImageView) view.findViewById(R.id.moins);
        final ImageView plus = (ImageView) view.findViewById(R.id.plus);
        final ImageView moins2 = (ImageView) view.findViewById(R.id.moins2);
        final ImageView plus2 = (ImageView) view.findViewById(R.id.plus2);
        if (moinsBitmap == null) {
            moinsBitmap = AppUtils.loadIcon(context, "moins");
        }
        if (plusBitmap == null) {
            plusBitmap = AppUtils.loadIcon(context, "plus");
        }
        if (moins2Bitmap == null) {
            moins2Bitmap = AppUtils.loadIcon(context, "moins2");
        }
        if (plus2Bitmap == null) {
            plus2Bitmap = AppUtils.loadIcon(context, "plus2");
        }
        moins.setImageBitmap(moinsBitmap);
        plus.setImageBitmap(plusBitmap);
        moins2.setImageBitmap(moins2Bitmap);
        plus2.setImageBitmap(plus2Bitmap);

        moins.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finalItem.stepDown(context);
                if (finalItem.enabledFlag) {
                    title.setText(finalItem.getLabel(context));
                }
            }
        });
        plus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finalItem.stepUp(context);
                if (finalItem.enabledFlag) {
                    title.setText(finalItem.getLabel(context));
                }
            }
        });
        moins2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finalItem.stepDownBig(context);
                if (finalItem.enabledFlag) {
                    title.setText(finalItem.getLabel(context));
                }
            }
        });
        plus2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finalItem.stepUpBig(context);
                if (finalItem.enabledFlagValue()) {
                    title.setText(finalItem.getLabel(context));
                }
            }
        });
    }

    /**
     * The initial position comes from getPercent before the listener is attached, so that first
     * setProgress is not passed back to the item. Every later change is passed on with the row's
     * flag, whether it came from the user or not.
     */
    private void bindProgress(View view, SettingItem item, final Boolean flag ) {
        final SettingItem finalItem = item;
        TextView splabel = (TextView)view.findViewById(R.id.title);
        splabel.setText(item.getLabel(context));
        SeekBar seekBar = (SeekBar)view.findViewById(R.id.seekBar);
        seekBar.setProgress(item.getPercent(context));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int status, boolean fromUser) {
                finalItem.setProgress(context, status, flag);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * The values string is split on semicolons to form the entries; "Off;Low;High" gives three
     * entries. The initial selection comes from getSelectedIndex, and each selection after that
     * goes to onSpinnerSelected with its position.
     */
    private void bindSpinner(View view, SettingItem item ) {
        final SettingItem finalItem = item;

        TextView splabel = (TextView)view.findViewById(R.id.title);
        splabel.setText(item.getLabel(context));

        Spinner spinner = (Spinner) view.findViewById(R.id.spinner);

        String[] values = item.getValues().split(";");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_layout,values);
        spinner.setAdapter(adapter);
        spinnerReady = false;
        spinner.setSelection(item.getSelectedIndex(context));

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                String[] values = finalItem.getValues().split(";");
                finalItem.onSpinnerSelected(context, position );
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        spinnerReady = true;
    }

    /**
     * Only the selected index is stored, under the setting's default value. The -1 fallback means
     * the first report is always written when nothing is stored yet, and a position equal to the
     * stored index is skipped.
     */
    private void bindSpinner2(View view, SettingItem item ) {
        final SettingItem finalItem = item;

        TextView splabel = (TextView)view.findViewById(R.id.title);
        splabel.setText(item.getLabel(context));

        Spinner spinner = (Spinner) view.findViewById(R.id.spinner);

        String[] values = item.getValues().split(";");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_layout,values);
        spinner.setAdapter(adapter);
        spinnerReady = false;
        spinner.setSelection(item.getIntValue(context));

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (AppUtils.getInteger(context, finalItem.getDefaultValue(), -1) != position) {
                    AppUtils.setInt(context, finalItem.getDefaultValue(), position);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        spinnerReady = true;
    }

    /**
     * This stores the index like bindSpinner2 and also stores the chosen entry's integer under the
     * name plus "val". With values "5;10;15" and position 1, it stores 1 and 10. Every entry must
     * parse as an int.
     */
    private void bindSpinnerInt(View view, SettingItem item ) {
        final SettingItem finalItem = item;
        final String[] values = item.getValues().split(";");

        TextView splabel = (TextView)view.findViewById(R.id.title);
        splabel.setText(item.getLabel(context));

        Spinner spinner = (Spinner) view.findViewById(R.id.spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_layout,values);
        spinner.setAdapter(adapter);
        spinnerReady = false;
        spinner.setSelection(item.getIntValue(context));

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (AppUtils.getInteger(context, finalItem.getDefaultValue(), -1) != position) {
                    AppUtils.setInt(context, finalItem.getDefaultValue(),  position);
                    AppUtils.setIntVal(context, finalItem.getDefaultValue()+"val",  Integer.parseInt(values[position]));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        spinnerReady = true;
    }

    /**
     * An empty stored value is replaced by getValuesKey and saved at once, so the field and the
     * preference start out the same. After that, every text change saves the whole text as typed.
     */
    private void bindInputNum(View view, SettingItem item, String key) {
        final String name = key;
        final EditText input = (EditText) view.findViewById(R.id.input);
        String value = AppUtils.getStringPref(context, name, "");
        if (value.equals("")) {
            value = item.getValuesKey();
            AppUtils.setString(context, name ,value);
        }
        input.setText(value);

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                AppUtils.setString(context, name, input.getText().toString());
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * A value of 0 to 9 gets a leading zero, and larger values are returned as they are. For
     * example, 7 gives "07" and 10 gives "10".
     */
    static private String twoDigits (int input) {
        if (input >= 10) {
            return String.valueOf(input);
        } else {
            return "0" + String.valueOf(input);
        }
    }

    /**
     * This converts an hour of the day (0 to 23) to a clock hour from 1 to 12. For example, 0
     * gives "12", 12 stays "12", 13 gives "1", 23 gives "11" and 9 stays "9".
     */
    static private String to12Hour (int input) {
        if (input == 12) {
            return String.valueOf(input);
        } else if (input == 0) {
            return String.valueOf(input + 12);
        } else if (input > 12) {
            return String.valueOf(input-12);
        }
        return String.valueOf(input);
    }

    /**
     * Hours 0 to 11 return " AM" and hours 12 to 23 return " PM", each with a leading space so it
     * can be added straight after the minutes.
     */
    static private String amPm (int input) {
        if (input == 12) {
            return " PM";
        } else if (input == 0) {
            return " AM";
        } else if (input > 12) {
            return " PM";
        }
        return " AM";
    }

    /**
     * The range is stored under the key plus "from" and the key plus "to". The first labels always
     * show 24-hour "HH:MM". After a pick, the label follows the "timeas24" preference (default
     * true). In 12-hour mode, 14:05 shows as "2:05 PM".
     */
    private void bindFromTo(View view, SettingItem item, String key) {
        Calendar calendar = Calendar.getInstance();
        final TextView tvFrom = (TextView) view.findViewById(R.id.from);
        final TextView tvTo = (TextView) view.findViewById(R.id.to);

        TimePickerDialog fp;
        int hFrom = AppUtils.getHourPref(context, key + "from");
        int mFrom = AppUtils.getMinutePref(context, key + "from");
        tvFrom.setText(context.getString(R.string.from) + twoDigits(hFrom) + ":" + twoDigits(mFrom));
        // The from-picker opens on the stored from-time and uses 24-hour mode when "timeas24" is
        // set.
        fp = TimePickerDialog.newInstance (new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
                int hr;
                String amPm = "";
                if (!AppUtils.getBoolean(context, "timeas24", true)) {
                    amPm = amPm(hourOfDay);
                    tvFrom.setText(context.getString(R.string.from) + to12Hour(hourOfDay) + ":" + twoDigits(minute) + amPm);
                } else {
                    tvFrom.setText(context.getString(R.string.from) + twoDigits(hourOfDay) + ":" + twoDigits(minute));
                }
                // The picked time is turned into a minute count by AppUtils.toMinutes and stored
                // as a string, the form the hour and minute readers above read back.
                hr = AppUtils.toMinutes(hourOfDay, minute);
                AppUtils.setString(context, key + "from", String.valueOf(hr));
            }}, hFrom, mFrom, AppUtils.getBoolean(context, "timeas24", true), context.getResources().getColor(R.color.braun));

        TimePickerDialog ft;
        int hTo = AppUtils.getHourPref(context, key + "to");
        int mTo = AppUtils.getMinutePref(context, key + "to");
        tvTo.setText(context.getString(R.string.to) + twoDigits(hTo) + ":" + twoDigits(mTo));
        // The to-picker opens on the current clock time, not on the stored to-time.
        ft = TimePickerDialog.newInstance (new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
                int hr;
                String amPm = "";
                if (!AppUtils.getBoolean(context, "timeas24", true)) {
                    amPm = amPm(hourOfDay);
                    tvTo.setText(context.getString(R.string.to) + to12Hour(hourOfDay) + ":" + twoDigits(minute) + amPm);
                } else {
                    tvTo.setText(context.getString(R.string.to) + twoDigits(hourOfDay) + ":" + twoDigits(minute));
                }
                hr = AppUtils.toMinutes(hourOfDay, minute);
                AppUtils.setString(context, key + "to", String.valueOf(hr));
            }}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), AppUtils.getBoolean(context, "timeas24", true), context.getResources().getColor(R.color.braun));

        tvFrom.setOnClickListener(new View.OnClickListener() {
            private String tag;
            public void onClick(View vv) {
                Log.d("Item", "starttime: " + tag+"vrai");
                // Both pickers are created once while binding and reused on every tap. They show
                // on PhoneActivity.activeActivity's fragment manager.
                fp.show(((Activity) PhoneActivity.activeActivity).getFragmentManager(), tag);
            }
        });

        tvTo.setOnClickListener(new View.OnClickListener() {
            private String tag;
            public void onClick(View vv) {
                Log.d("Item", "starttime: " + tag+"vrai");
                ft.show(((Activity) PhoneActivity.activeActivity).getFragmentManager(), tag);
            }
        });
    }

    // - - - - - - - - - - - - - - - - - - - - - - - - - - -
    // SET BACKGROUND
    // - - - - - - - - - - - - - - - - - - - - - - - - - - -

    private View createBackgroundView(int position, View convertView, final ViewGroup parent, ConfItem item) {
        // The summary must name a drawable in this package. getIdentifier returns 0 for an unknown
        // name, and getDrawable then throws.
        View view;
        final String icone = item.getSummary();
        final String key = item.getKey();
        final LayoutInflater inflater1 = ((Activity)context).getLayoutInflater();
        view  = inflater1.inflate(R.layout.option_setbackground, parent, false);

        final TextView title = ((TextView) view.findViewById(R.id.titre));
        title.setText(item.getId());

        final String action = item.getKey();

        final ImageView iconview = (ImageView) view.findViewById(R.id.lineicon);
        int resilogo = context.getResources().getIdentifier(icone, "drawable", context.getPackageName());
        iconview.setImageDrawable(context.getResources().getDrawable(resilogo));

        final ImageView more  = (ImageView) view.findViewById(R.id.more);
        final LinearLayout linetargets = (LinearLayout) view.findViewById(R.id.linetargets);
        // The targets start expanded if "linesenabledvisible" was stored as true. The more button
        // here only expands and records true; it never collapses.
        boolean val = AppUtils.getBoolean(context, key + "linesenabledvisible", false);
        if (val) {
            linetargets.setVisibility(View.VISIBLE);
        }
        more.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                linetargets.setVisibility(View.VISIBLE);
                AppUtils.setBoolean(context, key + "linesenabledvisible", true);
            }
        });

        final RelativeLayout backgroundlayout = (RelativeLayout) view.findViewById(R.id.backgroundrel);
        final ImageView backgroundphoto = (ImageView) view.findViewById(R.id.backgroundimage);

        Bitmap bitmap = AppUtils.loadBackgroundImage(context);
        backgroundphoto.setImageBitmap(bitmap);
        
        backgroundlayout.setBackgroundColor(Color.parseColor("#00FFFFFF"));

        backgroundphoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // messageShown is cleared before each open, so a new wait for saved backgrounds
                // shows the notice again.
                messageShown = false;
                openBackgroundSwap();
            }
        });

        final ImageView swapppng  = (ImageView) view.findViewById(R.id.swapppng);
        Bitmap bitmappng = AppUtils.loadIcon(context, "swapppng");
        swapppng.setImageBitmap(bitmappng);

        swapppng.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                messageShown = false;
                openBackgroundSwap();
            }
        });

        final ImageView colorppng  = (ImageView) view.findViewById(R.id.colorpng);
        Bitmap colorbitmap = AppUtils.loadIcon(context, "colorpng");
        colorppng.setImageBitmap(colorbitmap);

        colorppng.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                messageShown = false;
                openColorSwap();
            }
        });

        return view;
    }

    // Retries every 500 ms until backgrounds are saved, then opens the picker
    private void openBackgroundSwap() {
        // "savedBackgrounds" defaults to true, so if the preference is missing the picker opens at
        // once. While the flag is false, the notice is sent once and the check is posted again on
        // a Handler tied to the calling thread's looper.
        AppUtils.logBoolean(context, TAG, "startSwappBackgroundColor", AppUtils.getBoolean(context, "savedBackgrounds", true));
        Boolean saved = AppUtils.getBoolean(context, "savedBackgrounds", true);

        if (!saved) {
            if (!messageShown) {
                AppUtils.sendMessage(context, "SetPieFragment", "Message", "showmess");
                messageShown = true;
            }
            Handler myHandler = new Handler();
            myHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    openBackgroundSwap();
                }
            }, 500);
        } else {
            // "hidemess" is sent only if this wait showed the notice, and then the flag is cleared
            // before the picker starts.
            if (messageShown) {
                messageShown = false;
                AppUtils.sendMessage(context, "SetPieFragment", "Message", "hidemess");
            }
            AppUtils.startActivity(context, SwapBackgroundActivity.class);
        }
    }

    /**
     * This follows the same wait-and-notice steps as openBackgroundSwap, sharing the static
     * messageShown flag, but opens BackgroundColorActivity.
     */
    private void openColorSwap() {
        AppUtils.logBoolean(context, TAG, "startSwappBackgroundColor", AppUtils.getBoolean(context, "savedBackgrounds", true));
        Boolean saved = AppUtils.getBoolean(context, "savedBackgrounds", true);
        if (!saved) {
            if (!messageShown) {
                AppUtils.sendMessage(context, "SetPieFragment", "Message", "showmess");
                messageShown = true;
            }
            Handler myHandler = new Handler();
            myHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    openColorSwap();
                }
            }, 500);
        } else {
            if (messageShown) {
                messageShown = false;
                AppUtils.sendMessage(context, "SetPieFragment", "Message", "hidemess");
            }
            AppUtils.startActivity(context, BackgroundColorActivity.class);
        }
    }

    /**
     * These bitmaps are per-adapter caches. Each one loads on first use and is reused for every
     * row this adapter builds.
     */
    Bitmap moinsBitmap;
    Bitmap plusBitmap;
    Bitmap plus2Bitmap;
    Bitmap moins2Bitmap;
    Bitmap moreBitmap;
    Bitmap helpBitmap;
}
