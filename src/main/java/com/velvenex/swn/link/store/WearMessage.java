/*
 * Holds a message with an id, a time, text and data. It reads the message from either tagged
 * ::name:: text or a JSON object, while serialize always writes the tagged form.
 */
package com.velvenex.swn.link.store;

import android.content.Context;

import com.velvenex.swn.smartwearnotification.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WearMessage {
    private  String id;
    private String messageText;
    private String messageData;
    private String messageTime;



	/**
	 * A new message gets a generated id and the current time.
	 */
	public WearMessage(Context context, String text, String data) {
		this.id = AppUtils.generateId(context);
        this.messageText = text;
        this.messageData = data;
		this.messageTime = AppUtils.getCurrentTime();
	}
	
	public WearMessage(Context context, String swnString){
		// Input containing the ::MessageTime:: marker is read as tagged text, and anything else is
		// parsed as JSON.
		if (swnString.contains("::MessageTime::")){
			this.id = AppUtils.getTagValue(swnString, "id");
			this.messageTime = AppUtils.getTagValue(swnString, "MessageTime");
			this.messageText = AppUtils.getTagValue(swnString, "MessageText");	
			this.messageData = AppUtils.getTagContent(swnString, "MessageData");	
			
		} else {
			try {
				JSONObject json;
				json = new JSONObject(swnString);
				this.id = json.getString("id");
				this.messageTime = json.getString("MessageTime");
				this.messageText = json.getString("MessageText");
                this.messageData = json.getString("MessageData");

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public String getId(){
		return this.id;
	}

	public String getMessageTime() {
		return messageTime;
	}
	
	public String getMessageText() { return messageText; }

	public String getMessageData() { return messageData; }

	/**
	 * The output carries the ::MessageTime:: marker, so the string constructor reads it back
	 * through the tagged branch.
	 */
	public String serialize(){
		String serialized = "::id::" + this.id + "::id::";
		serialized += "::MessageTime::" + this.messageTime + "::MessageTime::";
		serialized += "::MessageText::" + this.messageText + "::MessageText::";
		serialized += "::MessageData::" + this.messageData + "::MessageData::";
		return serialized;
	}

}
