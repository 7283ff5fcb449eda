package com.velvenex.swn.link.model.eventbus.messages;

import com.velvenex.swn.link.model.PairList;

/**
 * EventBus message for one overlay service: the target's name and the extras as tag/value pairs.
 */
public class EventMessage {
    private String target;
    private PairList pairs;

    public EventMessage(String target, PairList pairs) {
        this.target = target;
        this.pairs = pairs;
    }

    public String getTarget() {
        return target;
    }

    public String getExtra(String tag) {
        return pairs.getValue(tag);
    }

    public PairList getPairs() {
        return pairs;
    }
}
