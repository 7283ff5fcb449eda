package com.velvenex.swn.link.model.event;

import com.velvenex.swn.link.model.PairList;

/**
 * EventBus message for a target by name, with its values as tag/value pairs.
 */
public class BusEvent {
    private String target;
    private PairList values;

    public BusEvent(String target, PairList values) {
        this.target = target;
        this.values = values;
    }

    public String getTarget() {
        return target;
    }

    public String getValue(String tag) {
        return values.getValue(tag);
    }

    public Boolean getFlag(String tag) {
        return values.getFlag(tag);
    }
}
