/*
 * Owns the open tabs in a LinkedHashMap keyed by a string counter, so iteration follows opening
 * order, and tracks which key is current. New tabs take the next counter value, become current and
 * get a back-link to this control so their confirmed history reaches the web GUI. Selection,
 * cycling with nextTab and previousTab, and back/forward queries all go through currentTabKey.
 */
package com.dralenia.env;

import com.dralenia.common.log.Log;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class TabControl {

	/**
	 * addTab never hands out "0", since the counter is incremented before use, so getCurrent
	 * returns null until a tab is added or selected.
	 */
	private String currentTabKey = "0";

	LinkedHashMap<String, Tab> tabs = new LinkedHashMap<String, Tab>();

	private int tabIndex = 0;
	
	private WebGuiPrototype webGui;

	public TabControl(WebGuiPrototype webGui) {
		super();
		this.webGui = webGui;
	}
	
	public WebGuiPrototype getWebGui() {
		return webGui;
	}

	public void setWebGui(WebGuiPrototype webGui) {
		this.webGui = webGui;
	}

	public LinkedHashMap<String, Tab> getTabs() {
		return tabs;
	}

	public Tab getTab(String keyName) {
		return tabs.get(keyName);
	}

	public String getCurrentTab() {
		return currentTabKey;
	}

	public Tab getCurrent() {
		return tabs.get(currentTabKey);
	}

	public String getLastUrl() {
		if (getCurrent() == null) {
			return null;
		}
		return getCurrent().getUrl();
	}

	public Tab addTab() {
		return addTab(null);
	}

	/**
	 * Same as addTab(String) but flags the tab as shadow; both methods are synchronized, so they
	 * never give out the same key.
	 */
	public synchronized Tab addShadowTab(String url) {
		tabIndex++;
		Tab tab = new Tab();
		tab.setTabControl(this);
		tab.setIndex("" + tabIndex);
		tabs.put("" + tabIndex, tab);
		currentTabKey = "" + tabIndex;
		if (url != null) {
			// The entry is unconfirmed, so the URL is not sent to the web GUI history and the next
			// page can take the entry over.
			tab.addHistory(url, url, false);
		}
		tab.setShadow(true);
		return tab;
	}

	public synchronized Tab addTab(String url) {
		tabIndex++;
		Tab tab = new Tab();
		tab.setTabControl(this);
		tab.setIndex("" + tabIndex);
		tabs.put("" + tabIndex, tab);
		currentTabKey = "" + tabIndex;
		if (url != null) {
			tab.addHistory(url, url, false);
		}
		return tab;
	}

	/**
	 * An unknown key falls back to the first tab in opening order; at least one tab must exist,
	 * because the result is dereferenced.
	 */
	public Tab selectTab(String index) {
		Tab tab = getTab(index);
		if (tab == null) {
			// invalid index, select first tab
			Log.d("TabControl", "Selected non existing tab!");
			@SuppressWarnings("rawtypes")
			Iterator iterator = tabs.entrySet().iterator();
			if (iterator.hasNext()) {
				@SuppressWarnings("rawtypes")
				Map.Entry set = (Map.Entry)iterator.next();
				tab = (Tab) set.getValue();
			}
		}
		currentTabKey = tab.getIndex();
		return tab;
	}

	public Tab closeTab(String keyName) {
		// currentTabKey is not moved here, so closing the current tab makes getCurrent return null
		// until another selection. Closing the only tab opens a fresh empty one, which becomes
		// current.
		Tab tab = tabs.remove(keyName);
		if (count() == 0) {
			addTab();
		}
		return tab;
	}
	
	public int count() {
		return tabs.size();
	}

	public boolean isCurrent(Tab tab) {
		return currentTabKey.equals(tab.getIndex());
	}
	
	public String getPreviousUrl() {
		return getCurrent().getPreviousUrl();
	}
	
	public String getNextUrl() {
		return getCurrent().getNextUrl();
	}
	
	public boolean canGoBack() {
		if (getCurrent() == null) {
			return false;
		}
		return getCurrent().canGoBack();
	}
	
	public boolean canGoForward() {
		if (getCurrent() == null) {
			return false;
		}
		return getNextUrl() != null;
	}

	public void selectLastTab() {
		Tab tab = null;

		@SuppressWarnings("rawtypes")
		Iterator iterator = tabs.entrySet().iterator();
		@SuppressWarnings("rawtypes")
		Map.Entry set;
		while (iterator.hasNext()) {
			set = (Map.Entry) iterator.next();
			tab = (Tab)set.getValue();
		}
		selectTab(tab.getIndex());
	}

	/**
	 * With keys 1,2,3: current 1 gives 2, and current 3 wraps to 1. A current key missing from the
	 * map, or an empty map, returns current unchanged.
	 */
	public String nextTab() {
		String first = null;
		String last = null;
		
		String current = getCurrentTab();
		
		boolean setNext = false;
		for (Map.Entry<String,Tab> set : tabs.entrySet()) {
			Tab tab = set.getValue();
			last = tab.getIndex();
			if (first == null) {
				first = last;
			}
			if (setNext) {
				return last;
			}
			if (last.equals(current)) {
				setNext = true;
			}
		}
		if (last != null) {
			if (last.equals(current)) {
				return first;
			}
		}
		
		return current;
	}
	
	/**
	 * Mirror of nextTab: with keys 1,2,3, current 2 gives 1 and current 1 wraps to 3; a single tab
	 * returns itself.
	 */
	public String previousTab() {
		String first = null;
		String last = null;

		String current = getCurrentTab();
		String prev = null;
		for (Map.Entry<String,Tab> set : tabs.entrySet()) {
			Tab tab = set.getValue();
			prev = last;
			last = tab.getIndex();
			if (first == null) {
				first = last;
			}
			if (last.equals(current) && !last.equals(first)) {
				return prev;
			}
		}
		
		if (last != null) {
			if (first.equals(current)) {
				return last;
			}
		}
		
		return current;
	}

	/**
	 * Returns the first tab in opening order whose built-in screen matches, or null.
	 */
	public Tab findByScrenType(PeigCommand screenType) {
		if (screenType == null) {
			return null;
		}
		for (Map.Entry<String,Tab> set : tabs.entrySet()) {
			Tab tab = set.getValue();
			if (tab.getScreenType() == screenType) {
				return tab;
			}
		}
		return null;
	}
}
