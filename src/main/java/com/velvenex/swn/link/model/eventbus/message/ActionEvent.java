package com.velvenex.swn.link.model.eventbus.message;

/**
 * EventBus message for the ItemAction with the given tag, e.g. "Update".
 */
public class ActionEvent {
    private String tag;
    private String action;

    public ActionEvent(String tag, String action) {
        this.tag = tag;
        this.action = action;
    }

    public String getTag() {
        return tag;
    }

    public String getAction() {
        return action;
    }
}
