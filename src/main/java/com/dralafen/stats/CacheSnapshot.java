/*
 * Plain bundle joining a timestamp, cache details, element arrays and CacheCounters, without
 * validation.
 */
package com.dralafen.stats;

public class CacheSnapshot {
    public long timestamp;
    public CacheInfo   info;
    public CacheFrame[] frames;
    public CacheNode[] nodes;
    public CacheItem [] items;
    public CacheCounters stats;
}
