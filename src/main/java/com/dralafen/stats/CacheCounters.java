/*
 * Mutable record of cache counts and settings, kept in public fields with no checks on write.
 */
package com.dralafen.stats;

public class CacheCounters {
    public int   entryCount;
    public long  hitCount;
    public long  missCount;
    public long  evictionCount;
    public long  byteSize;
    public int   maxEntries;
    public int   priority;
    public boolean enabled;
}
