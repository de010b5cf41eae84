package com.dralenia.common.log;

/**
 * Definition for a log output.
 */
public abstract class ILog {

    /**
     * Method for specified priority <code>VERBOSE</code>. level 2.
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually
     *            identifies the class or activity where the log call occurs.
     * @param msg
     *            The message you would like logged.
     * @return 0 or else positive value depends on implementation
     */
    protected abstract int v(String tag, String msg);

    /**
     * The overloads that take tr attach an exception to the message. Log calls them only when the
     * matching level is enabled and an implementation is set, and it passes tr on unchanged.
     */
    protected abstract int v(String tag, String msg, Throwable tr);

    /**
     * Method for specified priority <code>DEBUG</code> level 3.
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually
     *            identifies the class or activity where the log call occurs.
     * @param msg
     *            The message you would like logged.
     * @return 0 or else positive value depends on implementation
     */
    protected abstract int d(String tag, String msg);

    /**
     * Not reached unless Log.setDebug(true) was called. Levels are not ordered, so enabling
     * VERBOSE does not enable this.
     */
    protected abstract int d(String tag, String msg, Throwable tr);

    /**
     * Method for specified priority <code>INFO</code> level 4.
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually
     *            identifies the class or activity where the log call occurs.
     * @param msg
     *            The message you would like logged.
     * @return 0 or else positive value depends on implementation
     */
    protected abstract int i(String tag, String msg);

    protected abstract int i(String tag, String msg, Throwable tr);

    /**
     * Method for specified priority <code>WARN</code> level 5.
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually
     *            identifies the class or activity where the log call occurs.
     * @param msg
     *            The message you would like logged.
     * @return 0 or else positive value depends on implementation
     */
    protected abstract int w(String tag, String msg);

    protected abstract int w(String tag, String msg, Throwable tr);

    /**
     * Method for specified priority <code>ERROR</code> level 6.
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually
     *            identifies the class or activity where the log call occurs.
     * @param msg
     *            The message you would like logged.
     * @return 0 or else positive value depends on implementation
     */
    protected abstract int e(String tag, String msg);

    /**
     * Error level is also off by default, so these calls produce nothing until Log.setError(true).
     */
    protected abstract int e(String tag, String msg, Throwable tr);

    /**
     * Method for specified priority <code>VERBOSE</code>. level 2
     * 
     * @param msg
     *            The message you would like logged.
     * @return 0 or else positive value depends on implementation
     */
    protected abstract int v(String msg);

    /**
     * Tag-less overloads. Log.v(msg) calls this one rather than v(tag, msg), so the implementation
     * alone decides what tag, if any, is written.
     */
    protected abstract int v(String msg, Throwable tr);

    /**
     * Method for specified priority <code>DEBUG</code> level 3.
     * 
     * @param msg
     *            The message you would like logged.
     * @return 0 or else positive value depends on implementation
     */
    protected abstract int d(String msg);

    protected abstract int d(String msg, Throwable tr);

    /**
     * Method for specified priority <code>INFO</code> level 4.
     * 
     * @param msg
     *            The message you would like logged.
     * @return 0 or else positive value depends on implementation
     */
    protected abstract int i(String msg);

    protected abstract int i(String msg, Throwable tr);

    /**
     * Method for specified priority <code>WARN</code> level 5.
     * 
     * @param msg
     *            The message you would like logged.
     * @return 0 or else positive value depends on implementation
     */
    protected abstract int w(String msg);

    protected abstract int w(String msg, Throwable tr);

    /**
     * Method for specified priority <code>ERROR</code> level 6.
     * 
     * @param msg
     *            The message you would like logged.
     * @return 0 or else positive value depends on implementation
     */
    protected abstract int e(String msg);

    /**
     * All methods are protected, so besides subclasses only classes in com.dralenia.common.log, such
     * as Log, can call them.
     */
    protected abstract int e(String msg, Throwable tr);

}
