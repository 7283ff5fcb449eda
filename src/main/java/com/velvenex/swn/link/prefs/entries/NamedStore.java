package com.velvenex.swn.link.prefs.entries;

import com.velvenex.swn.link.model.PairList;

public class NamedStore {

	private String name;
   
	private PairList store;
    
    public NamedStore(String newName, PairList newStore) {
    	name = newName;
    	store = newStore;
	}
    
    public String getName() { return name; }
    
    public String lookup(String keyValue) { return store.getValue(keyValue); }
    
    /**
     * Returns the held store itself, so changes made through it affect this entry.
     */
    public PairList getStore() { return store; }
}
