package com.dralenia.exception;

/**
 * Security failure of a secondary exchange.
 */
public class PeigSecondarySecurityException extends Exception {

	public PeigSecondarySecurityException(String message) {
		super(message);
	}
}
