package com.dralenia.common.log;

/**
 * This class writes information to a log.
 * 
 * It is necessary to set solution log controller for using method from Log
 * class. It has to extend <code>ILog</code>.
 * 
 * {@code Log.setImpl(someClass); }
 * 
 * All levels are turned off by default and have to be enabled by the
 * corresponding setter.
 */
public final class Log {

	/**
	 * <p>
	 * Priority constant for the println method; use Log.v.
	 */
	public static final int VERBOSE = 2;

	/**
	 * <p>
	 * Priority constant for the println method; use Log.d.
	 */
	public static final int DEBUG = 3;

	/**
	 * <p>
	 * Priority constant for the println method; use Log.i.
	 */
	public static final int INFO = 4;

	/**
	 * <p>
	 * Priority constant for the println method; use Log.w.
	 */
	public static final int WARN = 5;

	/**
	 * <p>
	 * Priority constant for the println method; use Log.e.
	 */
	public static final int ERROR = 6;

	/**
	 * Each level has its own flag and all start false. Enabling one level never enables another:
	 * with DEBUG on and INFO off, debug messages are written but info messages are not.
	 */
	protected static boolean ERRORABLE = false;
	protected static boolean WARNINGABLE = false;
	protected static boolean INFOABLE = false;
	protected static boolean DEBUGABLE = false;
	protected static boolean VERBOSEABLE = false;

	/**
	 * Implementation of organized usage of LOG. Type have to extend ILog.
	 * 
	 * @see ILog
	 */
	private static ILog iLogImpl;

	/**
	 * Private constructor does not allowing user to create an instance of a
	 * class.
	 * 
	 */
	private Log() {
		// Do nothing.
	}

	/**
	 * Sets implementation type that replicates ILog interface. Concrete type of
	 * implementation is then used to manipulate with LOG.
	 * 
	 * @param impl
	 *            Implementation of log for solution.
	 */
	public static void setImpl(ILog impl) {
		// Passing null turns every level off again, since each is*able check also needs a non-null
		// implementation. Level flags set earlier stay set.
		iLogImpl = impl;
	}

	/**
	 * Returns log tag which is simple name for the specified class by argument.
	 * 
	 * @param clazz
	 *            to write log about.
	 * @return simple name of given class
	 */
	public static synchronized String getLogTag(Class clazz) {
		// Throws NullPointerException for a null clazz. An anonymous class has an empty simple
		// name, which gives an empty tag.
		return clazz.getSimpleName();
	}

	/**
	 * Returns if debug logs can be written.
	 * 
	 * @return if debug logs can be written
	 */
	public static boolean isDebugable() {
		// Both conditions are needed, so a log call made before setImpl returns 0 instead of
		// throwing NullPointerException.
		return DEBUGABLE && iLogImpl != null;
	}

	/**
	 * Returns if verbose logs can be written.
	 * 
	 * @return if verbose logs can be written
	 */
	public static boolean isVerboseable() {
		return VERBOSEABLE && iLogImpl != null;
	}

	/**
	 * Returns if information logs can be written.
	 * 
	 * @return if information logs can be written
	 */
	public static boolean isInfoable() {
		return INFOABLE && iLogImpl != null;
	}

	/**
	 * Returns if warning logs can be written.
	 * 
	 * @return if warning logs can be written
	 */
	public static boolean isWarningable() {
		return WARNINGABLE && iLogImpl != null;
	}

	/**
	 * Returns if error logs can be written.
	 * 
	 * @return if error logs can be written
	 */
	public static boolean isErrorable() {
		return ERRORABLE && iLogImpl != null;
	}

	/**
	 * Set if Debug logs can be written.
	 * 
	 * @param state
	 *            Value to be set.
	 */
	public static void setDebug(boolean state) {
		// Only the flag is stored. Enabling a level before setImpl is allowed and takes effect
		// once an implementation is set.
		DEBUGABLE = state;
	}

	/**
	 * Set if Warning logs can be written.
	 * 
	 * @param state
	 *            Value to be set.
	 */
	public static void setWarning(boolean state) {
		WARNINGABLE = state;
	}

	/**
	 * Set if Information logs can be written.
	 * 
	 * @param state
	 *            Value to be set.
	 */
	public static void setInfo(boolean state) {
		INFOABLE = state;
	}

	/**
	 * Set if Verbose logs can be written.
	 * 
	 * @param state
	 *            Value to be set.
	 */
	public static void setVerbose(boolean state) {
		VERBOSEABLE = state;
	}

	/**
	 * Set if Error logs can be written.
	 * 
	 * @param state
	 *            Value to be set.
	 */
	public static void setError(boolean state) {
		ERRORABLE = state;
	}

	/**
	 * Send a {@link #VERBOSE} log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @return 0 or else positive value depends on implementation
	 */
	public static int v(String tag, String msg) {
		// Arguments are built before the check, so string concatenation in a message runs even
		// when the level is off. Wrap costly messages in isVerboseable(). Returns 0 when nothing
		// is written.
		return isVerboseable() ? iLogImpl.v(tag, msg) : 0;
	}

	/**
	 * Send a {@link #VERBOSE} log message and log the exception.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @param tr
	 *            An exception to log
	 * @return 0 or else positive value depends on implementation
	 */
	public static int v(String tag, String msg, Throwable tr) {
		return isVerboseable() ? iLogImpl.v(tag, msg, tr) : 0;
	}

	/**
	 * Send a {@link #DEBUG} log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @return 0 or else positive value depends on implementation
	 */
	public static int d(String tag, String msg) {
		// Same gating as v: the DEBUG flag and a set implementation.
		return isDebugable() ? iLogImpl.d(tag, msg) : 0;
	}

	/**
	 * Send a {@link #DEBUG} log message and log the exception.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @param tr
	 *            An exception to log
	 * @return 0 or else positive value depends on implementation
	 */
	public static int d(String tag, String msg, Throwable tr) {
		return isDebugable() ? iLogImpl.d(tag, msg, tr) : 0;
	}

	/**
	 * Send an {@link #INFO} log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @return 0 or else positive value depends on implementation
	 */
	public static int i(String tag, String msg) {
		return isInfoable() ? iLogImpl.i(tag, msg) : 0;
	}

	/**
	 * Send a {@link #INFO} log message and log the exception.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @param tr
	 *            An exception to log
	 * @return 0 or else positive value depends on implementation
	 */
	public static int i(String tag, String msg, Throwable tr) {
		return isInfoable() ? iLogImpl.i(tag, msg, tr) : 0;
	}

	/**
	 * Send a {@link #WARN} log message and log the exception.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @param tr
	 *            An exception to log
	 * @return 0 or else positive value depends on implementation
	 */
	public static int w(String tag, String msg, Throwable tr) {
		// Gated by the WARN flag. tr is passed to the implementation as given, null included.
		return isWarningable() ? iLogImpl.w(tag, msg, tr) : 0;
	}

	/**
	 * Send a {@link #WARN} log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @return 0 or else positive value depends on implementation
	 */
	public static int w(String tag, String msg) {
		return isWarningable() ? iLogImpl.w(tag, msg) : 0;
	}

	/**
	 * Send an {@link #ERROR} log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @return 0 or else positive value depends on implementation
	 */
	public static int e(String tag, String msg) {
		return isErrorable() ? iLogImpl.e(tag, msg) : 0;
	}

	/**
	 * Send a {@link #ERROR} log message and log the exception.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @param tr
	 *            An exception to log
	 * @return 0 or else positive value depends on implementation
	 */
	public static int e(String tag, String msg, Throwable tr) {
		// Errors are off by default too, so nothing reaches the implementation until
		// setError(true).
		return isErrorable() ? iLogImpl.e(tag, msg, tr) : 0;
	}

	/**
	 * Send a {@link #VERBOSE} log message.
	 * 
	 * @param msg
	 *            The message you would like logged.
	 * @return 0 or else positive value depends on implementation
	 */
	public static int v(String msg) {
		// Tag-less overloads go to the tag-less ILog methods, not to v(tag, msg) with some default
		// tag.
		return isVerboseable() ? iLogImpl.v(msg) : 0;
	}

	/**
	 * Send a {@link #VERBOSE} log message and log the exception.
	 * 
	 * @param msg
	 *            The message you would like logged.
	 * @param tr
	 *            An exception to log
	 * @return 0 or else positive value depends on implementation
	 */
	public static int v(String msg, Throwable tr) {
		return isVerboseable() ? iLogImpl.v(msg, tr) : 0;
	}

	/**
	 * Send a {@link #DEBUG} log message.
	 * 
	 * @param msg
	 *            The message you would like logged.
	 * @return 0 or else positive value depends on implementation
	 */
	public static int d(String msg) {
		return isDebugable() ? iLogImpl.d(msg) : 0;
	}

	/**
	 * Send a {@link #DEBUG} log message and log the exception.
	 * 
	 * @param msg
	 *            The message you would like logged.
	 * @param tr
	 *            An exception to log
	 * @return 0 or else positive value depends on implementation
	 */
	public static int d(String msg, Throwable tr) {
		return isDebugable() ? iLogImpl.d(msg, tr) : 0;
	}

	/**
	 * Send an {@link #INFO} log message.
	 * 
	 * @param msg
	 *            The message you would like logged.
	 * @return 0 or else positive value depends on implementation
	 */
	public static int i(String msg) {
		return isInfoable() ? iLogImpl.i(msg) : 0;
	}

	/**
	 * Send a {@link #INFO} log message and log the exception.
	 * 
	 * @param msg
	 *            The message you would like logged.
	 * @param tr
	 *            An exception to log
	 * @return 0 or else positive value depends on implementation
	 */
	public static int i(String msg, Throwable tr) {
		return isInfoable() ? iLogImpl.i(msg, tr) : 0;
	}

	/**
	 * Send a {@link #WARN} log message and log the exception.
	 * 
	 * @param msg
	 *            The message you would like logged.
	 * @param tr
	 *            An exception to log
	 * @return 0 or else positive value depends on implementation
	 */
	public static int w(String msg, Throwable tr) {
		return isWarningable() ? iLogImpl.w(msg, tr) : 0;
	}

	/**
	 * Send a {@link #WARN} log message.
	 * 
	 * @param msg
	 *            The message you would like logged.
	 * @return 0 or else positive value depends on implementation
	 */
	public static int w(String msg) {
		return isWarningable() ? iLogImpl.w(msg) : 0;
	}

	/**
	 * Send an {@link #ERROR} log message.
	 * 
	 * @param msg
	 *            The message you would like logged.
	 * @return 0 or else positive value depends on implementation
	 */
	public static int e(String msg) {
		return isErrorable() ? iLogImpl.e(msg) : 0;
	}

	/**
	 * Send a {@link #ERROR} log message and log the exception.
	 * 
	 * @param msg
	 *            The message you would like logged.
	 * @param tr
	 *            An exception to log
	 * @return 0 or else positive value depends on implementation
	 */
	public static int e(String msg, Throwable tr) {
		return isErrorable() ? iLogImpl.e(msg, tr) : 0;
	}

}
