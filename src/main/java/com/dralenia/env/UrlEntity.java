/*
 * Splits a URL at "?" into a prefix and a map of decoded query parameters, and stringValue joins
 * them back with each value URL-encoded. The two factory methods share the same logic, except that
 * parse alone turns spaces produced by decoding back into "+". Any exception during parsing is
 * swallowed, leaving whatever had been filled in so far.
 */
package com.dralenia.env;

import com.dralenia.common.util.StringUtils;
import com.dralenia.util.CoreUtils;
import com.dralenia.util.encoding.URLDecoder;
import com.dralenia.util.encoding.URLEncoder;

import java.util.HashMap;

public final class UrlEntity {

	private String origin;
	
	private String prefix = "";

	private HashMap<String, String> params = new HashMap<String, String>();

	private UrlEntity() {
		super();
	}

	public String getPrefix() {
		return prefix;
	}

	public HashMap<String, String> getParams() {
		return params;
	}

	public boolean containsParam(String name) {
		return params.containsKey(name);
	}

	public void removeParam(String name) {
		params.remove(name);
	}
	
	/**
	 * Parameters come out in HashMap order, not input order, and names are written unencoded; an
	 * empty map yields just the prefix.
	 */
	public String stringValue() {
		StringBuffer sb = new StringBuffer();
		if (params != null && !params.isEmpty()) {
			for (String k: params.keySet()) {
				sb.append((sb.length() == 0 ? '?' : '&'));
				sb.append(k).append("=");
				sb.append(URLEncoder.encode(params.get(k)));
			}
		}
		sb.insert(0, prefix);
		return sb.toString();
	}

	public static UrlEntity parse(String url) {
		UrlEntity entity = new UrlEntity();
		entity.origin = url;

		try {
			String[] params = StringUtils.split(url, "?");

			// Only a URL that splits into exactly two parts is parsed; otherwise prefix and map
			// stay empty and stringValue gives "".
			if (params.length == 2) {

				entity.prefix = params[0];
				params = StringUtils.split(params[1], "&");

				String name, value;
				int pos;
				for (String param : params) {
					name = "";
					value = "";
					// check for =
					pos = param.indexOf("=");
					// Example: "p?x=1&y" maps x to "1" and y to "", and a repeated name keeps its
					// last value.
					if(pos == -1) {
						name = param;
					} else {
						name = param.substring(0, pos);
						value = param.substring(pos + 1);
					}
					// decode as UTF-8
					value = URLDecoder.decode(value, "UTF-8");

					value = CoreUtils.replaceAll(value, " ", "+");
					entity.params.put(name, value);
				}
			}

		} catch (Exception ex) {
		}

		return entity;
	}
	public static UrlEntity parseNew(String url) {
		UrlEntity entity = new UrlEntity();
		entity.origin = url;

		try {
			String[] params = StringUtils.split(url, "?");

			if (params.length == 2) {

				entity.prefix = params[0];
				params = StringUtils.split(params[1], "&");

				String name, value;
				int pos;
				for (String param : params) {
					name = "";
					value = "";
					// check for =
					pos = param.indexOf("=");
					if(pos == -1) {
						name = param;
					} else {
						name = param.substring(0, pos);
						value = param.substring(pos + 1);
					}
					// decode as UTF-8
					value = URLDecoder.decode(value, "UTF-8");

					entity.params.put(name, value);
				}
			}

		} catch (Exception ex) {
		}

		return entity;
	}
}
