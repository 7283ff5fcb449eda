/*
 * Wraps a target key and a PairList. getTarget returns the key, and the value and flag lookups go
 * straight to the list.
 */
package com.velvenex.swn.link.model.event;

import com.velvenex.swn.link.model.PairList;

/**
 * Lookups go to the store, so on an instance from the no-argument constructor they throw
 * NullPointerException.
 */
public class BusEvent {

	private String key;
	private PairList store;
    
    public BusEvent() {
    	
    }
    
    public BusEvent(String newKey, PairList newStore) {
    	key = newKey;
    	store = newStore;
    }
	
	public String getTarget() {
		return key;
	}
	
	public String getValue(String keyValue) {
		return store.getValue(keyValue);
	}
	
	public Boolean getFlag(String keyValue) {
		return store.getFlag(keyValue);
	}
	
}
