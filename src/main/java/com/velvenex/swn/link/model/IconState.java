/*
 * Holds the phone's quick-setting and status values as strings and moves them to and from a
 * ::tag::value text form. The Context constructor reads live values from the platform, AppUtils
 * helpers and preferences. As a side effect it stores the missed-call list and sends a message
 * whenever that list has changed. The String constructor parses the same tags back out of received
 * text. serialize and updateField write every field in one fixed tag order, while diffFrom emits
 * only the fields that differ from another snapshot. The getters and toggle read values back by
 * parsing serialize's output, after normalizeKey maps quick_ setting names to tags.
 */
package com.velvenex.swn.link.model;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.R;

// Snapshot of the phone's quick-setting states, serialized as ::tag::value pairs
public class IconState
{
	/**
	 * Toggle fields hold "1" for on and "0" for off; wifiState and hotspotState hold "-1" when the
	 * device lacks Wi-Fi.
	 */
	String wifiState;
	String hotspotState;
	String flashlightState;
	String dataState;
	String btState;
	String alarmState;
	String ringState;
	String ringVolume;
	String brightness;
	String autoBrightness;
	String missedCalls;
	String wifiLevel;
	String signalLevel;
	String batteryLevel;

	/**
	 * Sent under the iconupdatetime tag, but diffFrom never compares it.
	 */
	String iconUpdateTime;
	
	/**
	 * Log tag passed to the AppUtils logging calls; it is empty.
	 */
	private String tag = "";

	// Create state from the phone's current settings
	public IconState(Context context)
	{
		// The value comes from a preference and falls back to "-1" when the preference is unset.
		iconUpdateTime = AppUtils.getPrefString(context, "NewIconListDataupdatetime", "-1");
		
		String hasBTLevel = "0";
		// The value is "0" when the device has no Bluetooth or Bluetooth is off, and "1" only when
		// it is enabled.
		if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
			// For Bluetooth
			hasBTLevel = "0";
			if (AppUtils.isBluetoothEnabled(context)) hasBTLevel= "1";
		}

		btState = hasBTLevel;
		
		// Next alarm
		String hasAlarmSet = "";

		// This setting can return null, which is kept as null; only an empty string is replaced by
		// the localized "none" text.
		hasAlarmSet = Settings.System.getString(context.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED);
		if (hasAlarmSet != null) {
			if (hasAlarmSet.equals("")) {
				// no alarm set
				hasAlarmSet = context.getString(R.string.none);
			}
		}

		alarmState = hasAlarmSet;
		
		
		// "-1" marks a device without Wi-Fi, which keeps it apart from "0", meaning present but
		// off.
		String currentWifiState = "-1";
		String hasHotspotState = "-1";
		if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI)) {
			// For Wifi
			currentWifiState = "0";
			if (AppUtils.isWifiEnabled(context)) currentWifiState = "1";

			// For wifi hotspot
			hasHotspotState = "0";
			if (AppUtils.isWifiHotspotEnabled(context)) hasHotspotState = "1";
		}

		wifiState = currentWifiState;

		hotspotState = hasHotspotState;
		
		String hasFlashlightState = "0";
		if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
			// The flashlight state is read from a stored preference, not queried from the
			// hardware.
			hasFlashlightState= AppUtils.getPrefString(context, "flashlight", "0");
		}

		flashlightState = hasFlashlightState;
		
		String hasDataState = "0";
		if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
			// For 3g
			hasDataState = "0";
			if (AppUtils.isMobileDataEnabled(context)) hasDataState= "1";
		}

		dataState = hasDataState;
		
		ringState = AppUtils.getRingMode(context);
		
		ringVolume = AppUtils.getRingVolume(context);
		
		// Brightness (in percent) & auto brightness
		float brightnessPercent = 255;
		int currentBrightnessMode = 0;
		// The brightness percent starts at 255 and the mode at 0, and these remain if the first
		// read throws SettingNotFoundException. If only the mode read throws, the brightness is
		// already set.
		try {
			ContentResolver cResolver = context.getContentResolver();
			// Scales the raw 0..255 brightness to a percent, for example 128/255*100 = 50.19,
			// which becomes "50" after the int cast below.
			brightnessPercent = ((float)Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS)/255)*100;
			currentBrightnessMode = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}

		brightness = String.valueOf((int)brightnessPercent);
		autoBrightness = String.valueOf(currentBrightnessMode);

		String currentCalls = AppUtils.getMissedCalls(context);
		// Splitting "" yields one empty element, so the count is taken from the split only when
		// the list is non-empty. For example, "a,b,c" gives 3.
		String[] callSlice = currentCalls.split(",");
		int nbmissedcalls = 0;
		
		if (!currentCalls.equals("")) {
			nbmissedcalls = callSlice.length;
		}
		
		AppUtils.log(context, tag, "nbmissedcalls", nbmissedcalls);
		
		// Only send the missed-call list if it has changed since it was last saved
		if (!currentCalls.equals(AppUtils.getPrefString(context, "localsavedcalllist",""))) {
			// The list is saved before the message is sent, so the next snapshot with the same
			// list sends nothing.
			AppUtils.putPrefString(context, "localsavedcalllist", currentCalls);
			AppUtils.sendMessage(context, "missedcallsupdateSimple/" + currentCalls);
		}
		
		missedCalls = String.valueOf(nbmissedcalls);
		// The signal level comes from the SignalStrength preference, defaulting to -1. wifiLevel
		// is not assigned by this constructor, so it stays null.
		signalLevel = String.valueOf(AppUtils.getPrefInt(context,"SignalStrength",-1));
		
		batteryLevel = String.valueOf(AppUtils.getBatteryLevel(context));
	}
	
	// Create state from data string
	public IconState(Context context, String incomingData)
	{
		// Each field takes the value of its tag in incomingData, so the tag names here must match
		// those written by serialize.
		iconUpdateTime = AppUtils.getTagValue(incomingData, "iconupdatetime");
		wifiState = AppUtils.getTagValue(incomingData, "wifi");
		hotspotState = AppUtils.getTagValue(incomingData, "wifihotspot");
		flashlightState = AppUtils.getTagValue(incomingData, "flashlight");
		dataState = AppUtils.getTagValue(incomingData, "data");
		btState = AppUtils.getTagValue(incomingData, "bt");
		alarmState = AppUtils.getTagValue(incomingData, "alarm");
		ringState = AppUtils.getTagValue(incomingData, "ring");
		ringVolume = AppUtils.getTagValue(incomingData, "ringvol");
		brightness = AppUtils.getTagValue(incomingData, "brightness");
		autoBrightness = AppUtils.getTagValue(incomingData, "autobrightness");
		missedCalls = AppUtils.getTagValue(incomingData, "nbmissedcalls");
		wifiLevel = AppUtils.getTagValue(incomingData, "wifilevel");
		signalLevel = AppUtils.getTagValue(incomingData, "cellularlevel");
		batteryLevel = AppUtils.getTagValue(incomingData, "batlevel");
	}
	
	/**
	 * Compares item, the earlier snapshot, against this one and appends ::tag::value with this
	 * snapshot's value for each field that differs. It returns "" when nothing changed. Every
	 * compared field of item must be non-null, because equals is called on it.
	 */
	public String diffFrom(Context context, IconState item) {
		String result = "";
		
		// These three calls only log the alarm values of both snapshots.
		AppUtils.logText(context, tag, "item.alarm", item.alarmState);

		AppUtils.logText(context, tag, "alarm", alarmState);
		
		AppUtils.log(context, tag, "item.alarm.equals(alarm)", item.alarmState.equals(alarmState));

		if (!item.wifiState.equals(wifiState)) result = result.concat("::wifi::" + wifiState);
		if (!item.hotspotState.equals(hotspotState)) result = result.concat("::wifihotspot::" + hotspotState);
		if (!item.flashlightState.equals(flashlightState)) result = result.concat("::flashlight::" + flashlightState);
		if (!item.dataState.equals(dataState)) result = result.concat("::data::" + dataState);
		if (!item.btState.equals(btState)) result = result.concat("::bt::" + btState);
		if (!item.alarmState.equals(alarmState)) result = result.concat("::alarm::" + alarmState);
		if (!item.ringState.equals(ringState)) result = result.concat("::ring::" + ringState);
		if (!item.ringVolume.equals(ringVolume)) result = result.concat("::ringvol::" + ringVolume);
		if (!item.brightness.equals(brightness)) result = result.concat("::brightness::" + brightness);
		if (!item.autoBrightness.equals(autoBrightness)) result = result.concat("::autobrightness::" + autoBrightness);
		if (!item.missedCalls.equals(missedCalls)) result = result.concat("::nbmissedcalls::" + missedCalls);
		if (!item.wifiLevel.equals(wifiLevel)) result = result.concat("::wifilevel::" + wifiLevel);
		if (!item.signalLevel.equals(signalLevel)) result = result.concat("::cellularlevel::" + signalLevel);
		if (!item.batteryLevel.equals(batteryLevel)) result = result.concat("::batlevel::" + batteryLevel);

		return result;
	}
	
	/**
	 * Replaces each null field with "" in the field itself, so after this call every field is
	 * non-null, which is what diffFrom needs on the object passed to it.
	 */
	public String serialize()
	{
		String result = "";
		
		if (iconUpdateTime == null) iconUpdateTime = "";
		if (wifiState == null) wifiState = "";
		if (hotspotState == null) hotspotState = "";
		if (flashlightState == null) flashlightState = "";
		if (dataState == null) dataState = "";
		if (btState == null) btState = "";
		if (alarmState == null) alarmState = "";
		if (ringState == null) ringState = "";
		if (ringVolume == null) ringVolume = "";
		if (brightness == null) brightness = "";
		if (autoBrightness == null) autoBrightness = "";
		if (missedCalls == null) missedCalls = "";
		if (wifiLevel == null) wifiLevel = "";
		if (signalLevel == null) signalLevel = "";
		if (batteryLevel == null) batteryLevel = "";
		result = result + "::wifilevel::" + wifiLevel;
		result = result + "::cellularlevel::" + signalLevel;
		result = result + "::batlevel::" + batteryLevel;
		result = result + "::iconupdatetime::" + iconUpdateTime;
		result = result + "::wifi::" + wifiState;
		result = result + "::wifihotspot::" + hotspotState;
		result = result + "::flashlight::" + flashlightState;
		result = result + "::data::" + dataState;
		result = result + "::bt::" + btState;
		result = result + "::alarm::" + alarmState;
		result = result + "::ring::" + ringState;
		result = result + "::ringvol::" + ringVolume;
		result = result + "::brightness::" + brightness;
		result = result + "::autobrightness::" + autoBrightness;
		result = result + "::nbmissedcalls::" + missedCalls;
		return result;
	}

	// Update one field and return the serialized state
	public String updateField(String field, String value)
	{
		// Sets only the field whose tag equals field; an unknown tag changes nothing but still
		// returns the full string. Unlike serialize it does not clear nulls, so a null field is
		// written as the text "null".
		String result = "";
		iconUpdateTime = field.equals("iconupdatetime") ? value : iconUpdateTime;
		wifiState = field.equals("wifi") ? value : wifiState;
		hotspotState = field.equals("wifihotspot") ? value : hotspotState;
		flashlightState = field.equals("flashlight") ? value : flashlightState;
		dataState = field.equals("data") ? value : dataState;
		btState = field.equals("bt") ? value : btState;
		alarmState = field.equals("alarm") ? value : alarmState;
		ringState = field.equals("ring") ? value : ringState;
		ringVolume = field.equals("ringvol") ? value : ringVolume;
		brightness = field.equals("brightness") ? value : brightness;
		autoBrightness = field.equals("autobrightness") ? value : autoBrightness;
		missedCalls = field.equals("nbmissedcalls") ? value : missedCalls;
		wifiLevel = field.equals("wifilevel") ? value : wifiLevel;
		signalLevel = field.equals("cellularlevel") ? value : signalLevel;
		batteryLevel = field.equals("batlevel") ? value : batteryLevel;

		result = "";
		result = result + "::wifilevel::" + wifiLevel;
		result = result + "::cellularlevel::" + signalLevel;
		result = result + "::batlevel::" + batteryLevel;
		result = result + "::iconupdatetime::" + iconUpdateTime;
		result = result + "::wifi::" + wifiState;
		result = result + "::wifihotspot::" + hotspotState;
		result = result + "::flashlight::" + flashlightState;
		result = result + "::data::" + dataState;
		result = result + "::bt::" + btState;
		result = result + "::alarm::" + alarmState;
		result = result + "::ring::" + ringState;
		result = result + "::ringvol::" + ringVolume;
		result = result + "::brightness::" + brightness;
		result = result + "::autobrightness::" + autoBrightness;
		result = result + "::nbmissedcalls::" + missedCalls;

		return result;
	}
	
	/**
	 * Reads by parsing this object's own serialize output, so calling it also turns any null
	 * fields into "".
	 */
	public String getStoredValue(String field)
	{
		String result = "";
		String key = normalizeKey(field);
		result = AppUtils.getTagValue(serialize(), key);
		return result;
	}

	/**
	 * Returns defaultValue when the tag's value is empty, for example when a field was null before
	 * serialize cleared it.
	 */
	public String getValueOrDefault(String field, String defaultValue)
	{
		String result = "";
		String key = normalizeKey(field);
		if (!AppUtils.getTagValue(serialize(), key).equals("")) {
			result = AppUtils.getTagValue(serialize(), key);
		} else {
			result = defaultValue;
		}
		return result;
	}

	/**
	 * Integer.parseInt throws NumberFormatException on non-numeric text such as the alarm string,
	 * so use this only for numeric tags; "-1" parses to -1.
	 */
	public int getIntValue(String field, int defaultValue)
	{
		int result = 0;
		String key = normalizeKey(field);
		if (!AppUtils.getTagValue(serialize(), key).equals("")) {
			result = Integer.parseInt(AppUtils.getTagValue(serialize(), key));
		} else {
			result = defaultValue;
		}
		return result;
	}

	/**
	 * Swaps "1" and "0"; any other input, such as "-1" or "", becomes "1".
	 */
	private String invert(String value)
	{
		String result = "1";
		if (value.equals("1")) result = "0";
		if (value.equals("0")) result = "1";
		return result;
	}

	/**
	 * Maps the quick_ setting names to serialization tags; any other key is returned unchanged.
	 */
	public String normalizeKey(String key)
	{
		// First, normalize the key name
		if (key.equals("quick_3g")) key = "data";
		if (key.equals("quick_wifi")) key = "wifi";
		if (key.equals("quick_wifi_hotspot")) key = "wifihotspot";
		if (key.equals("quick_flashlightphone")) key = "flashlight";
		if (key.equals("quick_wifi_hotspot")) key = "wifihotspot";
		if (key.equals("quick_flashlightphone")) key = "flashlight";
		if (key.equals("quick_ring")) key = "ring";
		return key;
	}

	/**
	 * For example, wifi "1" becomes "0", and a "-1" value becomes "1". The new value is returned,
	 * and the serialized string from updateField is discarded.
	 */
	public String toggle(Context context, String key)
	{
		key = normalizeKey(key);

		String value = invert(AppUtils.getTagValue(serialize(), key));

		// Finally, toggle the current value
		updateField(key, value);

		return value;
	}
}
