// Stand-in for Play services' DataEvent: a data item that changed.
package com.google.android.gms.wearable;

public class DataEvent {
    public static final int TYPE_CHANGED = 1;
    private final DataItem dataItem;

    DataEvent(DataItem dataItem) {
        this.dataItem = dataItem;
    }

    // Items are only ever put, never deleted, so every event is a change.
    public int getType() {
        return TYPE_CHANGED;
    }

    public DataItem getDataItem() {
        return dataItem;
    }
}
