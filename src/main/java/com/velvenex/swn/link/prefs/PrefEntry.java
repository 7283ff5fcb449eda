package com.velvenex.swn.link.prefs;

import com.velvenex.swn.link.model.PairList;

/**
 * Lookups go to the store, so on an instance from the no-argument constructor they throw
 * NullPointerException.
 */
public class PrefEntry {

	private String key;
	private PairList store;
    
    public PrefEntry() {
    	
    }
    
    public PrefEntry(String newKey, PairList newStore) {
    	key = newKey;
    	store = newStore;
    }
	
	public String getKey() {
		return key;
	}
	
	public String lookup(String keyValue) {
		return store.getValue(keyValue);
	}
	
	public Boolean hasValue(String keyValue) {
		return store.getFlag(keyValue);
	}
	
}
