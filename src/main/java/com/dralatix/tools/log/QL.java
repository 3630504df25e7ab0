/*
 * Builds tagged log calls on top of SLF4J. with() tags by the caller object's class name and
 * tag(String) by a given string. Both return a LogBuilder that can add a key, shown as a bracketed
 * prefix, and then log at debug, info, warn or error. Each message is prefixed with the calling
 * line number, read from the stack, and all builders share loggers through one static LRU cache
 * keyed by tag.
 */
package com.dralatix.tools.log;

import android.text.TextUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QL {

    public static enum LOG_KEY {
        Analytics,
        Localization,
        RPC,
        SQL,
        Lifecycle
    }

    private QL() {

    }

    private static QLLoggerCache LOGGERS = new QLLoggerCache();

    /**
     * Passing this from an anonymous class gives that class's name, such as Outer$1, as the tag.
     */
    public static QLBuilder with(Object objTag) {
        return tag(objTag.getClass());
    }

    public static QLBuilder tag(String tag) {
        return new QL.LogBuilder(tag);
    }

    private static QL.LogBuilder tag(Class classObjTag) {
        return new LogBuilder(classObjTag.getName());
    }

    public static class LogBuilder implements QLBuilder {

        private String tag;
        private String logPrefix;

        public LogBuilder(String tag) {
            this.tag = tag;
        }

        @Override
        public QLBuilder key(String logPrefix) {
            this.logPrefix = logPrefix;
            return this;
        }

        /**
         * Uses the enum constant's name, so LOG_KEY.RPC becomes the prefix [RPC].
         */
        @Override
        public QLBuilder key(LOG_KEY logKey) {
            this.logPrefix = logKey.name();
            return this;
        }

        @Override
        public void d(String log) {
            d(log, null);
        }

        @Override
        public void d(String log, Throwable t) {
            getLogger().debug(getLogWithLineNumber(log), t);
        }

        @Override
        public void i(String log) {
            i(log, null);
        }

        @Override
        public void i(String log, Throwable t) {
            getLogger().info(getLogWithLineNumber(log), t);
        }

        @Override
        public void w(String log) {
            w(log, null);
        }

        @Override
        public void w(String log, Throwable t) {
            getLogger().warn(getLogWithLineNumber(log), t);
        }

        @Override
        public void e(String log) {
            e(log, null);
        }

        @Override
        public void e(String log, Throwable t) {
            getLogger().error(getLogWithLineNumber(log), t);
        }

        private String getLogWithLineNumber(String log) {
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            // Frame 3 is read as the level method and frame 4 as its caller. A one-argument call
            // such as d("x") forwards to d("x", null), so both frames are named d and the real
            // caller sits one frame deeper, at 5.
            String currentMethodNameTopLvl = stackTraceElements[3].getMethodName();
            String calledFrom = stackTraceElements[4].getMethodName();
            int lineNumber = stackTraceElements[4].getLineNumber();
            if (currentMethodNameTopLvl.equals(calledFrom)) {
                lineNumber = stackTraceElements[5].getLineNumber();
            }

            // if a key is set and is not blank, pre-pend it to the log string
            String prefix;
            if (!TextUtils.isEmpty(logPrefix)) {
                prefix = "[" + logPrefix + "] ";
            } else {
                prefix = "";
            }
            String lineNumStr = "(" + lineNumber + ") ";

            return lineNumStr + prefix + log;
        }

        private Logger getLogger() {
            // On a miss the logger is created and cached. Once 200 tags are cached, the least
            // recently used one is evicted and is created again on its next use.
            Logger log = LOGGERS.get(tag);
            if (log == null) {
                log = createLogger();
                LOGGERS.put(tag, log);
            }
            return log;
        }

        private Logger createLogger() {
            return LoggerFactory.getLogger(tag);
        }
    }
}
