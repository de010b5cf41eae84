package com.dralenia.exception;

/**
 * Checked failure of a network operation (connection to the AIM).
 */
public class NetworkOperationException extends Exception {

	public NetworkOperationException() {
		super();
	}

	public NetworkOperationException(String message) {
		super(message);
	}
}
