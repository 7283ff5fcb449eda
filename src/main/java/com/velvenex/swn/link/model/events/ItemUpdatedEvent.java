/*
 * Holds the changed item's type and name, fixed at construction because there are no setters.
 */
package com.velvenex.swn.link.model.events;

/**
 * EventBus message telling the icons that the item of this type and name has changed.
 */
public class ItemUpdatedEvent {
    private String itemType;
    private String itemName;

    public ItemUpdatedEvent(String itemType, String itemName) {
        this.itemType = itemType;
        this.itemName = itemName;
    }

    public String getItemType() {
        return itemType;
    }

    public String getItemName() {
        return itemName;
    }
}
