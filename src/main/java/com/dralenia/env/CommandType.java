/*
 * Command actions. create matches a name case-insensitively and gives NONE for null or unknown
 * text.
 */
package com.dralenia.env;

/**
 * 
 * Type for define action for some command
 *
 */
public enum CommandType {

	NONE, LOGIN, SCRIPT, SERVER_LOGIN, PREAUTH, UPLOAD, DOWNLOAD, VALIDATE, ENFORCE, BROWSER_EXT;

	public static CommandType create(String text) {
		if (text != null) {
			for (CommandType x : CommandType.values()) {
				if (text.equalsIgnoreCase(x.name())) {
					return x;
				}
			}
		}
		return NONE;
	}

}
