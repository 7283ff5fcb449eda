/*
 * Associates a string key with a PairList store; the no-argument constructor leaves both fields
 * null.
 */
package com.velvenex.swn.link.prefs.entries;

import com.velvenex.swn.link.model.PairList;

public class StoreBinding {

	private String key;
   
	private PairList store;
    
    public StoreBinding() {
    	
	}
    
    public StoreBinding(String newKey, PairList newStore) {
    	key = newKey;
    	store = newStore;
	}
    
}
