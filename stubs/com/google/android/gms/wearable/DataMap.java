// Stand-in for Play services' DataMap: the keyed values of a data item, kept in a Bundle.
package com.google.android.gms.wearable;

import android.os.Bundle;

public class DataMap {
    final Bundle bundle;

    DataMap(Bundle bundle) {
        this.bundle = bundle;
    }

    public void putString(String key, String value) {
        bundle.putString(key, value);
    }

    public void putByteArray(String key, byte[] value) {
        bundle.putByteArray(key, value);
    }

    public String getString(String key) {
        return bundle.getString(key);
    }

    public byte[] getByteArray(String key) {
        return bundle.getByteArray(key);
    }
}
