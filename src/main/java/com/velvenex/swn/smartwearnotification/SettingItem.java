/*
 * Describes one setting row and reads or writes its value in preferences, using defaultValue as
 * the preference key. The seekbar methods convert between the stored int and a percentage of
 * minRange..maxRange and step the value within those bounds. The spinner methods map a
 * ';'-separated values string to a stored string.
 */
package com.velvenex.swn.smartwearnotification;

import android.content.Context;

public class SettingItem {
    String defaultValue;
    String values;
    String summary;
    int defaultInt;
    Boolean visible;
    String valuesKey;
    Boolean checkable;
    int labelRes;
    int titleRes;
    int minRange;
    int maxRange;
    String key;
    String prefName;
    int stepSmall;
    int stepBig;
    Boolean enabledFlag;



    public int getMinValue() {
        return titleRes;
    }

    public int getLabelRes() {
        return minValue;
    }

    int minValue;

    public String getDefaultValue() { return defaultValue; }

    public String getSummary() {
        return summary;
    }

    public Boolean isCheckable() {
        return visible;
    }
    public String getKey() {
        return key;
    }
    public Boolean isVisible() {
        return checkable;
    }
    public String getValuesKey() {
        return valuesKey;
    }
    public String getValues() {
        return values;
    }
    public int getTitleRes() {
        return labelRes;
    }
    ////// SEEKBAR
    private float getRange() {

        // Returned as a float so getPercent and setProgress divide in floating point rather than
        // integer arithmetic.
        return maxRange - minRange;
    }
    public int getCurrentValue(Context context) {

        // defaultValue is the preference key, and defaultInt is the fallback when nothing is
        // stored.
        return AppUtils.getInt(context,defaultValue,defaultInt);

    }
    public String getLabel(Context c)
    {
        String label = c.getString(labelRes);
        // Only the "moinsplus1" and "moinsplus2" rows show their current number, as label + " : "
        // + value.
        if (key.equals("moinsplus2") | key.equals("moinsplus1")) {
            label = label + " : " + String.valueOf(getCurrentValue(c));
        }
        return label;
    }
    public int getPercent(Context c) {
        // For example, range 10..110 with 35 stored gives (35-10)/100*100 = 25. When minRange
        // equals maxRange the float division gives NaN or infinity, which the cast turns into 0 or
        // an int extreme.
        int result = (int) ((getCurrentValue(c) - minRange) / getRange() * 100f);
        return result;
    }
    public void setProgress(Context context, int percent, Boolean ApplyNow) {
        // Example: range 10..110 and 50 percent stores 60.
        int val = minRange + (int) ((percent * getRange()) / 100f );
        AppUtils.logValue( context,prefName,"setProgress " + defaultValue,  val);
        // ApplyNow selects putIntNow instead of putInt; the int cast truncates val, so range 0..7
        // at 50 percent stores 3.
        if (ApplyNow) AppUtils.putIntNow(context, defaultValue, val);
        else AppUtils.putInt(context, defaultValue, val);

    }

    ///// SPINNER
    public void onSpinnerSelected(Context c, int position) {

        AppUtils.log(c, prefName, "spinnerSelected", defaultValue);
        // position indexes the split values; an index past the last entry throws
        // ArrayIndexOutOfBoundsException.
        String tab[] = getValues().split(";");
        AppUtils.log(c, prefName, "tab[position]", tab[position]);

        String currentval = AppUtils.getString( c, defaultValue, "");

        AppUtils.log(c, prefName, "currentval", currentval);

        // Writes only on a real change, so reselecting the current option stores nothing.
        if (!currentval.equals(tab[position]))
            AppUtils.putString( c, defaultValue, tab[position]);
    }
    public int getSelectedIndex(Context c){
        int result = 0;
        String tab[] = getValues().split(";");
        // valuesKey serves as the default stored string; the last matching index wins and 0 is
        // returned when none matches, so values "a;b;c" with "b" stored gives 1.
        String val = AppUtils.getString( c, defaultValue, valuesKey);
        for (int k=0; k<tab.length; k++) {
            if (tab[k].equals(val)) result = k;
        }
        return result;
    }
    public int getIntValue(Context c){
        // valuesKey must parse as an int here, or parseInt throws NumberFormatException.
        return AppUtils.getInt( c, defaultValue, Integer.parseInt(valuesKey));
    }
    public Boolean enabledFlagValue() {
        return enabledFlag;
    }
    public void stepUp(Context context) {
        int value = getCurrentValue(context);

        int val = value + stepSmall;
        // Clamped to maxRange: 95 plus a step of 10 with maxRange 100 stores 100.
        if (val > maxRange) val = maxRange;
        AppUtils.putInt(context, defaultValue, val);

    }
    public void stepUpBig(Context context) {
        int value = getCurrentValue(context);

        int val = value + stepBig;
        if (val > maxRange) val = maxRange;
        AppUtils.putInt(context, defaultValue, val);

    }
    public void stepDown(Context context) {
        int value = getCurrentValue(context);
        int val = value - stepSmall;

        // Clamped to minRange, as in the big step below.
        if (val < minRange) val = minRange;
        AppUtils.putInt(context, defaultValue, val);


    }
    public void stepDownBig(Context context) {
        int value = getCurrentValue(context);
        int val = value - stepBig;
        if (val < minRange) val = minRange;
        AppUtils.putInt(context, defaultValue, val);

    }
}
