package com.dralenia.util.res;

import java.util.HashMap;
import java.util.Map;

/**
 * Language tables read from the resource /res.dat.
 * <p>
 * The resource holds one entry per line: {@code key|language|value#}, for example
 * {@code ok|en|OK#}. The reader joins the lines without separators, so every entry ends with
 * {@code #}; neither {@code |} nor {@code #} may occur in a key, a language or a value.
 */
public final class LangTables {

	private static final char SEPARATOR = '|';
	private static final char TERMINATOR = '#';

	/** language -> (key -> value) */
	private final Map<String, Map<String, String>> tables = new HashMap<String, Map<String, String>>();

	private LangTables() {
	}

	/**
	 * @param text the entries, lines joined without separators
	 * @throws IllegalArgumentException when an entry has not three fields
	 */
	public static LangTables load(String text) {
		LangTables res = new LangTables();
		int start = 0;
		int end;
		while ((end = text.indexOf(TERMINATOR, start)) >= 0) {
			String entry = text.substring(start, end);
			start = end + 1;
			int first = entry.indexOf(SEPARATOR);
			int second = entry.indexOf(SEPARATOR, first + 1);
			if (first < 0 || second < 0 || entry.indexOf(SEPARATOR, second + 1) >= 0) {
				throw new IllegalArgumentException("Bad language entry: " + entry);
			}
			String key = entry.substring(0, first);
			String lang = entry.substring(first + 1, second);
			Map<String, String> table = res.tables.get(lang);
			if (table == null) {
				table = new HashMap<String, String>();
				res.tables.put(lang, table);
			}
			table.put(key, entry.substring(second + 1));
		}
		return res;
	}

	/**
	 * @return the table of the language (key -> value), null when the resource has none
	 */
	Map<String, String> getTable(String lang) {
		return tables.get(lang);
	}
}
