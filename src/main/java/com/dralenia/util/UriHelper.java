/*
 * Checks URI strings against fixed lists, by prefix or by substring, and appends a fixed service
 * path to a base URL unless the path is already there.
 */
package com.dralenia.util;

public final class UriHelper {
	private static final String[] URI_STARTS_WITH = new String[] {
		"dralenia://callback"
	};
	private static final String[] URI_CONTAINS = new String[] {
		"play.google.com/store/apps/details?id=com.dralenia.peig",
		"/app/peig/id1017617314"
	};
	
	/**
	 * Matches a listed string only at the start of uri. A null uri throws
	 * NullPointerException.
	 */
	public static boolean isUriValid (String uri) {
		for (String s : URI_STARTS_WITH) {
			if (uri.startsWith(s))
				return true;
		}
		return false;
	}
	
	public static boolean containsUriWebsite (String uri) {
		for (String s : URI_CONTAINS) {
			if (uri.indexOf(s) > -1)
				return true;
		}
		return false;
	}
	
	public static String constructAimR3Url (String aimUrl) {
		// A match counts only past index 0, so "h" becomes "h/AIM/services/R3" while
		// "h/AIM/services/R3" comes back unchanged.
		if (aimUrl.indexOf("/AIM/services/R3") > 0)
			return aimUrl;
		return aimUrl + "/AIM/services/R3";
	}	
}
