package com.dralenia.common.log;

/**
 * Static front of the installed IExceptionListener, as Log is of ILog. Without an
 * implementation the exceptions are dropped.
 */
public final class ExceptionListener {

	private static IExceptionListener impl;

	private ExceptionListener() {
	}

	public static void setImpl(IExceptionListener listener) {
		impl = listener;
	}

	public static void catchProcessException(Throwable ex) {
		if (impl != null) {
			impl.catchProcessException(ex);
		}
	}

	public static void catchGeneralException(Throwable ex) {
		if (impl != null) {
			impl.catchGeneralException(ex);
		}
	}
}
