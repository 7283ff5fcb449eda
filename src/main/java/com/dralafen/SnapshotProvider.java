/*
 * Declares a one-method source that hands back a CacheSnapshot whenever asked.
 */
package com.dralafen;

import com.dralafen.stats.CacheSnapshot;

public interface SnapshotProvider {
    CacheSnapshot snapshot();
}
