package com.dralenia.peig.common.log;

import com.dralenia.common.log.IExceptionListener;

/**
 * Exception listener of the PC, installed by ExceptionListener.setImpl. The inherited methods
 * write the exceptions to the Log, whose sink is LogImpl.
 */
public class ExceptionListenerImpl extends IExceptionListener {

	public ExceptionListenerImpl() {
	}
}
