/*
 * Carries a name and a PairList. getTarget returns the name, and getExtra reads a value from that
 * list.
 */
package com.velvenex.swn.link.model.eventbus.messages;

import com.velvenex.swn.link.model.PairList;

public class EventMessage {

	private String name;
   
	private PairList store;
    
    /**
     * With a null store, getExtra throws NullPointerException.
     */
    public EventMessage(String newName, PairList newStore) {
    	name = newName;
    	store = newStore;
	}
    
    public String getTarget() { return name; }
    
    public String getExtra(String keyValue) { return store.getValue(keyValue); }
    
    /**
     * Returns the held store itself, so changes made through it affect this entry.
     */
    public PairList getPairs() { return store; }
}
