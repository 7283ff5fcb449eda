/*
 * Carries one notification between its object form and a tagged text form in which each value sits
 * between two identical ::name:: markers. One constructor parses that text, the other two build an
 * item from values, and serialize writes it back. Side data (play and read-aloud logs, not-sent
 * reason, extra lines, text) lives in the sbox pair list under fixed keys and travels as JSON
 * inside the sbox tag. The sound action is written with its own serialize.
 */
package com.velvenex.swn.link.store;

import com.velvenex.swn.link.model.NotifAction;
import com.velvenex.swn.link.model.PairList;
import com.velvenex.swn.smartwearnotification.AppUtils;

public class NotificationItem {
	private String swapId;
	private String type;
	private String appPackage;
	private String title;
	private String message;
	private Long time;
	private String contact;
    private String extraLines;
    private String text;
    private String sourceKey;
	private String sourceId;
	private String sentToWear;
	/**
	 * Created empty here so the status setters can put entries even when no sbox tag was parsed.
	 */
	PairList sbox = new PairList();

    NotifAction itemSound;
	private String playStatus;
	private String readAloud;
	private String notSentReason;

	/**
	 * The literal space builds a placeholder whose text fields are all space and whose time stays
	 * null. Any other string is parsed by tag, and a null string throws NullPointerException.
	 */
	public NotificationItem(String packedItem){
		if(packedItem.equals("space")) {
			this.type = "space";
			this.appPackage = "space";
			this.title = "space";
			this.message = "space";
			this.sourceKey = "";
		} else {
		this.type = AppUtils.getTagValue(packedItem, "type");
		this.appPackage = AppUtils.getTagValue(packedItem, "apppkg");
		this.title = AppUtils.getTagValue(packedItem, "title");
		this.message = AppUtils.getTagValue(packedItem, "message");
		// Long.parseLong throws NumberFormatException unless the time tag holds a decimal number,
		// so every packed item needs one.
		this.time = Long.parseLong(AppUtils.getTagValue(packedItem, "time"));
		this.contact = AppUtils.getTagValue(packedItem,"contact");
		this.sentToWear = AppUtils.getTagValue(packedItem, "senttowear");
		// The tag name swappid matches the name that serialize writes.
		this.swapId = AppUtils.getTagValue(packedItem, "swappid");
		
		//StatusBoxData
		String statusBox = AppUtils.getTagValue(packedItem, "sbox");
		if (AppUtils.hasValue(statusBox)){
			sbox  = new PairList(statusBox);
		}
		
		//Notif Sound
		String itemSound = AppUtils.getTagValue(packedItem, "itemSound");
		if (AppUtils.hasValue(itemSound)){
			this.itemSound = new NotifAction(itemSound);
		}
		}
	}

    /**
     * Items built here start with sentToWear set to 0 and keep sourceKey and sourceId, which
     * serialize does not write.
     */
    public NotificationItem(String swapId, String type, String appPackage, String title, String message, 
    		String contact, Long time, String sourceKey, String sourceId){
		this.type = type;
    	this.swapId = swapId;
    	this.appPackage = appPackage;
    	this.title = title;
    	this.message = message;
	this.time = time;
	this.contact = contact;
	this.playStatus = "";
	this.readAloud = "";
	this.notSentReason = "";
	this.extraLines = "";
	this.text = "";
	this.sourceId = sourceId;
	this.sentToWear = "0";
	this.sourceKey = sourceKey;
    }

	/**
	 * extraLines and text go into sbox, so they are serialized inside the sbox JSON.
	 */
	public NotificationItem(String swapId, String type, String appPackage, String title, String message, 
			String contact, String extraLines, String text, Long time){
		this.type = type;
		this.swapId = swapId;
		this.appPackage = appPackage;
		this.title = title;
		this.message = message;
		this.time = time;
		this.contact = contact;
		this.setExtraLines(extraLines);
		this.setText(text);
		this.sentToWear = "0";
	}
	
	/**
	 * Null string fields are replaced with empty strings on the object itself. For swapId a1 and
	 * type sms the output begins ::swappid::a1::swappid::::type::sms::type:: and continues in a
	 * fixed order through sentToWear, followed by sbox and itemSound when present.
	 */
	public String serialize(){
		String serialized;
		
		if (swapId==null){
			swapId = "";
		}
		if (type==null){
			type = "";
		}
		if (appPackage==null){
			appPackage = "";
		}
		if (title==null){
			title = "";
		}
		if (message==null){
			message = "";
		}
		if (contact==null){
			contact = "";
		}
		if (sentToWear==null){
			sentToWear = "";
		}

        final String startTag = "::";
        final String endTag = "::";

        final String swappId = "swappid";
        final String type = "type";
        final String apppkg = "apppkg";
        final String title = "title";
        final String time = "time";
        final String message = "message";
        final String contact = "contact";
        final String senttowear = "senttowear";


        serialized = startTag + swappId + endTag + this.swapId + startTag + swappId + endTag ;
        serialized += startTag + type + endTag + this.type + startTag + type + endTag ;
        serialized += startTag + apppkg + endTag + this.appPackage + startTag + apppkg + endTag ;
        serialized += startTag + title + endTag + this.title + startTag + title + endTag ;
        serialized += startTag + time + endTag + this.time + startTag + time + endTag ;
        serialized += startTag + message + endTag + this.message + startTag + message + endTag ;
        serialized += startTag + contact + endTag + this.contact + startTag + contact + endTag ;
        serialized += startTag + senttowear + endTag + this.sentToWear + startTag + senttowear + endTag ;
		if(sbox!=null){
        	serialized += startTag + "sbox" + endTag + sbox.toJson() + startTag + "sbox" + endTag ;
		}
  		if(itemSound!=null){
			serialized += startTag + "itemSound" + endTag + itemSound.serialize() + startTag + "itemSound" + endTag ;
		}
        return serialized;
	}	
	
	/**
	 * Returns false for both null and the empty string, so getContact never returns null.
	 */
	public Boolean hasContact() {

        Boolean getsTheTag = false;;

        if (contact !=null) {
            getsTheTag = !contact.equals("");
        }

        return getsTheTag;
    }

	public String getSwapId() {
		return swapId;
	}
	
	public String getAppPackage() {
		return appPackage;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public String getContact() {
        if (hasContact())
            return contact;
        else
            return "";
    }
	
	public Long getTime() {
		return time;
	}

	/**
	 * Stored as 1 or 0, the form that the senttowear tag carries.
	 */
	public void setSentToWear(Boolean setOrNot) {
		this.sentToWear = setOrNot? "1" : "0";
	}

	public NotifAction getItemSound(){
		return itemSound;
	}
	public void setItemSound(NotifAction itemSound){
		this.itemSound = itemSound;
	}

	//PlayStatus
	public void updatePlayStatus(PairList pl1){
		String previousValue = getPlayStatus();
		String newValue = previousValue;
		if (!previousValue.equals("")){
			newValue += ";";
		}
		String time = AppUtils.formatTime(pl1.getValue("time"), "HH:mm:ss");		
		newValue += time + " : " +pl1.getValue("data");
		setPlayStatus(newValue);
	}
	/**
	 * Uses the same format as updatePlayStatus, but stamps the entry with the current time instead
	 * of a time from the pair list.
	 */
	public void appendPlayStatus(String logString){
		String previousValue = getPlayStatus();
		String newValue = previousValue;
		if (!previousValue.equals("")){
			newValue += ";";
		}
		String time = AppUtils.formatTime(AppUtils.getCurrentTime(), "HH:mm:ss");		
		newValue += time + " : " + logString;
		setPlayStatus(newValue);
	}	
	/**
	 * Uses the same log format as updatePlayStatus, kept under the ReadAloudStatus key.
	 */
	public void updateReadAloudStatus(PairList pl1){
		String previousValue = getReadAloudStatus();
		String newValue = previousValue;
		if (!previousValue.equals("")){
			newValue += ";";
		}
		String time = AppUtils.formatTime(pl1.getValue("time"), "HH:mm:ss");		
		newValue += time + " : " +pl1.getValue("data");
		setReadAloudStatus(newValue);
	}	
	public void setPlayStatus(String logString){
		sbox.put("PlayStatus", logString);
	}	
	public String getPlayStatus(){
		return sbox.findValue("PlayStatus");
	}
	
	//ReadAloudStatus
	public void setReadAloudStatus(String logString){
		sbox.put("ReadAloudStatus", logString);
	}
	public String getReadAloudStatus(){
		return sbox.findValue("ReadAloudStatus");
	}
	
	//NotSentReason
	public String getNotSentReason(){
		return sbox.findValue("NotSentReason");
	}	
	public void setNotSentReason(String logString){
		sbox.put("NotSentReason", logString);
	}
	
	//ExtraLine
	public String getExtraLines(){
		// The key spelling Extralines must match setExtraLines exactly.
		return sbox.findValue("Extralines");
	}	
	public void setExtraLines(String extraLines){
		sbox.put("Extralines", extraLines);
	}
	
	//NotifText
	public String getText(){
		return sbox.findValue("Text");		 
	}	
	public void setText(String text){
		sbox.put("Text", text);
	}
	
}
