/*
 * Keeps one browser tab's navigation state: a list of history entries, a cursor (historyIndex)
 * into that list, and an optional built-in screen that overrides the title. addHistory is the only
 * method that writes entries, and it works like browser history: a reload of the same URL
 * overwrites the current entry, a new page discards forward entries, and an unconfirmed last entry
 * is reused. switchPreviousHistory and switchNextHistory only move the cursor, and getCurrent,
 * getUrl, getTitle and getIcon read through it. Confirmed entries are also reported to the owning
 * TabControl's web GUI.
 */
package com.dralenia.env;

import com.dralenia.common.log.Log;
import com.dralenia.common.util.StringUtils;

import java.util.ArrayList;

public class Tab {

	/**
	 * Key under which TabControl stores this tab in its map.
	 */
	private String index;
	private boolean shadow = false;
	private PeigCommand screenType = null;
	private ArrayList<BrowserHistory> history = new ArrayList<BrowserHistory>();
	private Object browser; // Js browser

	/**
	 * Position of the current entry; -1 means before the first entry, where getCurrent returns
	 * null.
	 */
	private int historyIndex = 0;
	
	private TabControl tabControl;

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}
	
	public boolean isShadow() {
		return shadow;
	}

	public void setShadow(boolean shadow) {
		this.shadow = shadow;
	}

	public BrowserHistory getCurrent() {
		if (history.isEmpty() || historyIndex < 0) {
			return null;
		}
		return history.get(historyIndex);
	}
	
	
	public String getUrl() {
		if (getCurrent() == null) {
			return null;
		}
		return getCurrent().getUrl();
	}

	public String getTitle() {
		// A built-in screen takes priority over the page's own title.
		if (screenType == PeigCommand.SETTINGS) {
			return "Settings";
		} else if (screenType == PeigCommand.DOWNLOADS) {
			return "Downloads";
		}
		if (getCurrent() == null) {
			return null;
		}
		return getCurrent().getTitle();
	}

	public String getIcon() {
		if (getCurrent() == null) {
			return null;
		}
		return getCurrent().getIcon();
	}
	
	public Object getBrowser() {
		return browser;
	}

	public void setBrowser(Object browser) {
		this.browser = browser;
	}
	
	public TabControl getTabControl() {
		return tabControl;
	}

	public void setTabControl(TabControl tabControl) {
		this.tabControl = tabControl;
	}
	
	public PeigCommand getScreenType() {
		return screenType;
	}

	public void setScreenType(PeigCommand screenType) {
		this.screenType = screenType;
	}
	
	public boolean addHistory(String title, String url, boolean confirmed) {
		// Passes an empty icon, so a same-URL call both compares against and stores "" as the
		// icon.
		return addHistory(title, url, "", confirmed);
	}

	public boolean addHistory(String title, String url, String icon, boolean confirmed) {
		Log.d("Tab", "addHistory, " + title + " / " + url);

		boolean changed = true;
		
		// The scheme text is stripped from the title, so a title that is just the URL (as
		// TabControl.addTab passes) shows without it.
		title = StringUtils.replace(title, "https://", "");
		title = StringUtils.replace(title, "http://", "");
		
		if (tabControl != null && confirmed) {
			tabControl.getWebGui().addBrowserHistory(title, url, icon);
		}

		if (url != null) {
			// a page in the tab leaves any built-in screen
			screenType = null;
			BrowserHistory h = null;

			// Same URL as the current entry means it is updated in place. The result is false only
			// when title and icon also match, and here a null icon does overwrite the stored one.
			if (getUrl() != null && getUrl().equals(url)) {
				h = getCurrent();
				if (title != null && title.equals(h.getTitle()) && icon != null && icon.equals(h.getIcon())) {
					changed = false;
				}
				h.setUrl(url);
				h.setTitle(title);
				h.setIcon(icon);
				h.setConfimred(confirmed);
				return changed;
			}

			int size = history.size();
			// Example: entries [A,B,C] at index 1 and new URL D. The list is cut to [A,B]; then B
			// is overwritten if unconfirmed, otherwise D is appended to give [A,B,D] at index 2.
			if (historyIndex < size - 1) {
				// drop the forward history
				history = new ArrayList<BrowserHistory>(history.subList(0, historyIndex + 1));
				size = history.size();
			}

			// an unconfirmed last entry is reused
			if (size > 0 && !history.get(size - 1).isConfimred()) {
				h = history.get(size - 1);
			}

			if (h == null) {
				h = new BrowserHistory();
				history.add(h);
				historyIndex = history.size() - 1;
			}

			h.setUrl(url);
			h.setTitle(title);
			if (icon != null) {
				h.setIcon(icon);
			}
			h.setConfimred(confirmed);
			
		}
		
		return changed;
	}
	
	public void switchPreviousHistory() {
		if (screenType != null) {
			screenType = null;
		}
		
		// The cursor can reach -1 but no lower, which leaves no current entry; switchNextHistory
		// then brings it back to 0.
		historyIndex--;
		if (historyIndex < -1) {
			historyIndex = -1;
		}
	}
	
	public void switchNextHistory() {
		historyIndex++;
		if (historyIndex >= history.size()) {
			historyIndex = history.size() - 1;
		}
	}
	
	public boolean canGoBack() {
		return historyIndex > 0;
	}
	
	public String getPreviousUrl() {
		if (!history.isEmpty() && historyIndex > 0) {
			return history.get(historyIndex - 1).getUrl();
		}
		return null;
	}
	
	public String getNextUrl() {
		if (history.isEmpty()) {
			return null;
		}
		
		if (historyIndex >= history.size() - 1) {
			return null;
		}
		
		return history.get(historyIndex + 1).getUrl();
	}
	
	public void clear() {
		history = new ArrayList<BrowserHistory>();
	}
}
