/*
 * Holds one local contact and turns it into a tagged text string in which each value sits between
 * two identical ::name:: markers. The row constructor splits the stored phone and phone-type
 * strings into arrays, and serialize joins them back with the same separator strings.
 */
package com.velvenex.swn.link.store;

import com.velvenex.swn.smartwearnotification.AppUtils;

public class LocalContact {
	String id = "";
	String name = "";
	String lookupKey = "";
	String lastSync = "";
	String photo = "";
	String photoSmall = "";
	String photoLastSync = "";
	String phones[];
	String phoneTypes[];
	String starred = "";
	String sentToWear = "";
	
	public LocalContact(){
		
	}
	
	/**
	 * Replaces null fields with empty strings, or sentToWear with 0, on the object itself before
	 * writing. For id 7 and name X the output begins ::id::7::id::::nom::X::nom::.
	 */
	public String serialize(){
		if (id==null){
			id = "";
		}
		if (name==null){
			name = "";
		}
		if (starred==null){
			starred = "";
		}		
		if (lookupKey==null){
			lookupKey = "";
		}				
		if (lastSync==null){
			lastSync = "";
		}
		if (photoLastSync==null){
			photoLastSync = "";
		}		
		if (photo==null){
			photo = "";
		}
		if (photoSmall==null){
			photoSmall = "";
		}		
		if (sentToWear == null){
			sentToWear = "0";
		}
		
		String serialized = "";
		
		serialized = "::id::" + id + "::id::";
	
		serialized += "::nom::" + name + "::nom::";
		
		serialized += "::numero::" + AppUtils.join(phones, "::number::") + "::numero::";
		
		serialized += "::phonetype::" + AppUtils.join(phoneTypes, "::numbertype::") + "::phonetype::";
		
		serialized += "::starred::" + starred + "::starred::";

		serialized += "::lookupKey::" + lookupKey + "::lookupKey::";

		serialized += "::starred::" + starred + "::starred::";
	
		serialized += "::lookupKey::" + lookupKey + "::lookupKey::";
	
		serialized += "::lastsync::" + lastSync + "::lastsync::";
	
		serialized += "::photo::" + photo + "::photo::";
		
		serialized += "::photosmall::" + photoSmall + "::photosmall::";
		
		serialized += "::photolastsync::" + photoLastSync + "::photolastsync::";
		
		serialized += "::senttowear::" + sentToWear + "::senttowear::";
	
		return serialized;		
	}
	
	/**
	 * The contact id comes from the integer row key intId. phones and phonesType must be non-null
	 * because split is called on them, and a value without the separator yields a one-element
	 * array.
	 */
	public LocalContact(int intId, String id, String lookupKey, String name, String lastSync, 
			String photo, String photoSmall, String photoLastSync,
			String phones, String phonesType, String starred, String sentToWear){
		this.id = String.valueOf(intId);
		this.lookupKey = lookupKey;
		this.name = name;
		this.lastSync = lastSync;
		this.photo = photo;
		this.photoSmall = photoSmall;
		this.photoLastSync = photoLastSync;
		this.phones = phones.split("::number::");
		this.phoneTypes = phonesType.split("::numbertype::");
		this.starred = starred;
		this.sentToWear = sentToWear;
	}
	
	/**
	 * Returns true only when sentToWear is exactly 1. Null or any other value gives false.
	 */
	public Boolean isSentToWear(){
		Boolean isit = false;
		
		if (sentToWear!=null){
			isit = sentToWear.equals("1");
		}
		
		return isit;
	}

	public String getName() {
		return name;
	}
	
	

}
