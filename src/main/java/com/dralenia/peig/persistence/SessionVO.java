/*
 * Maps its four fields under the keys tabKey, url, title and active; unmap restores them, with
 * null for missing text and false for a missing active flag. The full constructor builds an entry
 * to store, and the no-argument one lets the mapping layer create an empty entry before unmap
 * fills it.
 */
package com.dralenia.peig.persistence;

import com.dralenia.mapping.Mapable;
import com.dralenia.mapping.MappedObject;

/**
 * One stored browser tab: its key in the tab control, URL, title and whether it was the current
 * tab.
 */
public class SessionVO implements Mapable {

	private String tabKey;
	private String url;
	private String title;
	private boolean active;

	public SessionVO() {
	}

	public SessionVO(String tabKey, String url, String title, boolean active) {
		this.tabKey = tabKey;
		this.url = url;
		this.title = title;
		this.active = active;
	}

	@Override
	public void map(MappedObject mappedObject) {
		mappedObject.add("tabKey", tabKey);
		mappedObject.add("url", url);
		mappedObject.add("title", title);
		mappedObject.add("active", active);
	}

	@Override
	public void unmap(MappedObject mappedObject) {
		tabKey = mappedObject.getString("tabKey", null);
		url = mappedObject.getString("url", null);
		title = mappedObject.getString("title", null);
		active = mappedObject.getBoolean("active", false);
	}

	public String getUrl() {
		return url;
	}

	public boolean isActive() {
		return active;
	}
}
