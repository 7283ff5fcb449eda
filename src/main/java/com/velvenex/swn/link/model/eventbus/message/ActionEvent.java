/*
 * Carries a tag string and an action string, storing the action in a PairList under the key
 * "Action", which is the key getAction looks up.
 */
package com.velvenex.swn.link.model.eventbus.message;

import com.velvenex.swn.link.model.PairList;

public class ActionEvent {

	private String name;
   
	private PairList store;
    
    public ActionEvent() {
    	
	}
    
    public ActionEvent(String newName, String newAction) {
    	name = newName;
    	store = new PairList("Action",newAction);
	}
    
    public String getAction() {return store.findValue("Action"); }
    
    public String getTag() {return name; }
    
}
