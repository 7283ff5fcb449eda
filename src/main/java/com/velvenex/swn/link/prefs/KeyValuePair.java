/*
 * Holds one string key and its string value, both set only by the constructor.
 */
package com.velvenex.swn.link.prefs;

public class KeyValuePair {
	private String key;
	private String value;
	
	public KeyValuePair(String newKey, String newValue) {
		key = newKey;
		value = newValue;
	}

	public String getValue() { return value; }
	
	public String getKey() { return key; }

}
