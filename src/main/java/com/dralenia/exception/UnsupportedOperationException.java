package com.dralenia.exception;

/**
 * General failure of the core (unchecked).
 */
public class UnsupportedOperationException extends RuntimeException {

	public UnsupportedOperationException(String message) {
		super(message);
	}

	public UnsupportedOperationException(Throwable cause) {
		super(cause);
	}
}
