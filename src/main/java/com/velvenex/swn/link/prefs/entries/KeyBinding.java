/*
 * Binds a string key to a PairList store; the no-argument constructor leaves both fields null.
 */
package com.velvenex.swn.link.prefs.entries;

import com.velvenex.swn.link.model.PairList;

public class KeyBinding {
    
	private String key;
	private PairList store;
    
    public KeyBinding() {
    	
    }
    
    public KeyBinding(String newKey, PairList newStore) {
    	key = newKey;
    	store = newStore;
    }

}
