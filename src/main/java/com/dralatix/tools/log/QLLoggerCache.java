/*
 * Least-recently-used cache from tag to SLF4J Logger, capped at 200 entries by the public
 * constructor.
 */
package com.dralatix.tools.log;

import android.support.v4.util.LruCache;

import org.slf4j.Logger;

public class QLLoggerCache extends LruCache<String, Logger> {
    private static int calculateCacheSize() {
        return 200;
    }

    private QLLoggerCache(int maxSize) {
        super(maxSize);
    }

    public QLLoggerCache() {
        super(calculateCacheSize());
    }
}
