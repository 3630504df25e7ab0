package com.dralatix.tools.log;

/**
 * What QL.tag(..) and QL.with(..) return: an optional key, then one log call at debug, info,
 * warn or error level.
 */
public interface QLBuilder {

    QLBuilder key(String logPrefix);

    QLBuilder key(QL.LOG_KEY logKey);

    void d(String log);

    void d(String log, Throwable t);

    void i(String log);

    void i(String log, Throwable t);

    void w(String log);

    void w(String log, Throwable t);

    void e(String log);

    void e(String log, Throwable t);
}
