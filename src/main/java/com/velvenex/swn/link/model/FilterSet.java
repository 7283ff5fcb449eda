/*
 * Keeps a named, identified list of FilterItem rules and decides whether a notification passes all
 * of them. A set is built through dialogs shown on PhoneActivity.activeActivity: first the name
 * prompt, then a type chooser, then an app, contact or text picker. Each picker appends a
 * FilterItem and reports back through the listener's updateFilter. The entry methods reassign the
 * shared listener before each dialog chain, so callbacks report to the most recent caller. The
 * string form nests each filter's serialized text, joined by a separator, inside an itemFilterList
 * tag.
 */
package com.velvenex.swn.link.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.velvenex.swn.link.dialog.AnyTextDialog;
import com.velvenex.swn.link.dialog.SelectAppDialog;
import com.velvenex.swn.link.dialog.SelectContactDialog;
import com.velvenex.swn.link.dialog.SelectFilterTypeDialog;
import com.velvenex.swn.link.store.NotificationItem;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.PhoneActivity;
import com.velvenex.swn.smartwearnotification.R;

import java.util.ArrayList;

public class FilterSet {

    ArrayList<FilterItem> filters ;
    String name ;
    /**
     * Receives updateFilter after a name edit or a filter addition. It is set by the listener
     * constructor and again by editName, addFilter and excludeFilter.
     */
    NotifItem listener ;
    String ref ;
    String icon = "" ;
    Boolean ready = false ;
    private String tag = "ItemFilterSet" ;
    /**
     * Creating a set this way gives it a new ref and immediately opens the name dialog, so it must
     * run while an activity is active.
     */
    public FilterSet(NotifItem listener) {
        this.listener = listener ;
        this.filters = new ArrayList<>() ;
        ready = true ;
        ref = AppUtils.generateId() ;
        promptName () ;
    }
    public String serialize() {
        String s = "" ;
        if (icon == null) icon = "" ;
        if (name == null) name = "" ;
        // A missing ref is generated here, so every serialized set carries one.
        if (ref == null) ref = AppUtils.generateId() ;
        s = "::name::"+name+"::name::" ;
        s = s+"::icone::"+icon+"::icone::" ;
        s = s+"::ref::"+ref+"::ref::" ;
        String s2 = "" ;
        // A null or empty filter list produces an empty itemFilterList section.
        if ((filters != null) && (filters.size() > 0)) {
            for (FilterItem f : filters) {
                s2 = AppUtils.appendWithSeparator(s2, "::filter::", f.serialize());
            }
        }
        s = s+"::itemFilterList::"+s2+"::itemFilterList::" ;
        return s ;
    }
    /**
     * Reverses serialize, turning each chunk between filter separators into a FilterItem. With a
     * null string, every field is left unset, including filters.
     */
    public FilterSet(String serialized) {
        if (serialized != null) {
            this.icon = AppUtils.getTaggedValue(serialized, "icone");
            this.name = AppUtils.getTaggedValue(serialized, "name");
            this.ref = AppUtils.getTaggedValue(serialized, "ref");
            String list = AppUtils.getTaggedValue(serialized, "itemFilterList");
            String[] contenu = AppUtils.splitBy(list, "::filter::");
            filters = new ArrayList<>();
            for (int i = 0; i < contenu.length; i++) {
                FilterItem it = new FilterItem(contenu[i]);
                filters.add(it);
            }
        }
    }
    public void editName(NotifItem listener) {
        this.listener = listener ;
        promptName() ;
    }
    /**
     * Once the name is set, an empty set goes straight to adding its first filter as an include
     * rule. A set that already has filters only notifies the listener.
     */
    public void promptName() {
        AnyTextDialog fdialog = AnyTextDialog.newInstance(new AnyTextDialog.TextCallback() {
            @Override
            public void onTextSet (String name) {
                setName (name) ;
                if (getFilters().size() == 0) {
                    promptInclusion();
                } else {
                    listener.updateFilter();
                }
            }
        }, AppUtils.getString(R.string.filtername), getName()) ;
        fdialog.show(((Activity)PhoneActivity.activeActivity).getFragmentManager(), "");
    }
    /**
     * The dialog callback captures the include flag and passes it to whichever adder the chosen
     * type leads to. Indexes 0, 1 and 2 choose app, contact and text, and any other index does
     * nothing.
     */
    public void promptNewFilter (Boolean include) {
                SelectFilterTypeDialog fdialog = SelectFilterTypeDialog.newInstance(new SelectFilterTypeDialog.FilterTypeListener() {
                    @Override
                    public void onFilterTypeSelected(int type) {
                        AppUtils.logInt(tag, "SelectNotifSoundDialog index", type);
                        switch (type) {
                            case 0:
                                addAppFilter(include);
                                break;
                            case 1:
                                addContactFilter(include);
                                break;
                            case 2:
                                addTextFilter(include);
                                break;
                            default:
                                break;
                        }
                    }
                }, include);
                fdialog.show (((Activity)PhoneActivity.activeActivity).getFragmentManager(), "");

    }
    /**
     * Icons come from at most the first three filters, in list order. An entry is null for a
     * filter whose type has no icon.
     */
    public ArrayList<Bitmap> getIcons(Context context) {
        ArrayList<Bitmap> ret = new ArrayList<>();
        int size = getFilters().size();
        if (size > 3) size = 3;
        for (int i = 0; i < size; i++) {
            ret.add(filters.get(i).getIcon(context));
        }

        return ret;
    }

    public void addAppFilter (Boolean include) {
        SelectAppDialog fdialog = SelectAppDialog.newInstance(new SelectAppDialog.AppSelectedListener() {
            @Override
            public void onAppSelected(AppItem appItem) {
                // The filter value is the package name, which FilterItem.matches compares exactly.
                // The label is the app name.
                FilterItem f = new FilterItem("app", appItem.getPackageName(), appItem.getAppName(), (include ? "1" : "0"));
                getFilters().add(f) ;
                listener.updateFilter();
            }
        }) ;
        fdialog.show (((Activity)PhoneActivity.activeActivity).getFragmentManager(), "");

    }
    public void addContactFilter (Boolean include) {
        SelectContactDialog cdialog = SelectContactDialog.newInstance(new SelectContactDialog.ContactSelectedListener() {
            @Override
            public void onContactSelected(ContactItem contactItem) {
                // The contact name serves as both value and label. No ContactItem is attached, so
                // the serialized filter has no itemContact section.
                FilterItem f = new FilterItem("contact", contactItem.getName(), contactItem.getName(), (include ? "1" : "0"));
                getFilters().add(f) ;
                listener.updateFilter();
            }
        }) ;
        cdialog.show (((Activity)PhoneActivity.activeActivity).getFragmentManager(), "");

    }
    public void addTextFilter (Boolean include) {
        AnyTextDialog adialog = AnyTextDialog.newInstance(new AnyTextDialog.TextCallback() {
            @Override
            public void onTextSet(String text) {
                FilterItem f = new FilterItem("text", text, text, (include ? "1" : "0"));
                getFilters().add (f) ;
                listener.updateFilter() ;
            }
        }, AppUtils.getString(R.string.textcondition), "") ;
        adialog.show (((Activity)PhoneActivity.activeActivity).getFragmentManager(), "");

    }
    /**
     * Each entry method sets the listener that the dialog callbacks will notify, then starts the
     * type chooser with include set to true (here) or false (excludeFilter).
     */
    public void addFilter (NotifItem listener) {
        this.listener = listener ;
        promptInclusion();
    }
    public void excludeFilter (NotifItem listener) {
        this.listener = listener ;
        promptExclusion();
    }
    public void promptExclusion () {
        promptNewFilter (false) ;
    }
    public void promptInclusion() {
        promptNewFilter (true) ;
    }
    /**
     * Removes by position, so the index must lie between 0 and getFilterCount() - 1.
     */
    public void removeFilterAt (int num) {
        filters.remove(num) ;
    }

    public ArrayList<FilterItem> getFilters() {
        return filters;
    }

    public String getName() {
        if (name == null) name = "" ;
        return name ;
    }

    public void setName(String s) {this.name = s;}

    public int getFilterCount () {
        return filters.size() ;
    }

    /**
     * Every filter must agree: an include filter must match, and an exclude filter must not. The
     * loop stops at the first failure, and a set with no filters accepts every notification. For
     * example, with app A included and text "ad" excluded, a notification from A mentioning "ad"
     * fails on the second filter.
     */
    public Boolean matches (NotificationItem notif) {
        Boolean res = true ;
        for (int i=0; (i<filters.size() & res) ; i++) {
            Boolean filterOK = filters.get(i).matches (notif) ;
            Boolean include = filters.get(i).isIncluded() ;
            if (filterOK) {
                if (!include) res = false ;
            } else {
                if (include) res = false ;
            }
        }
        return res ;
    }


}
