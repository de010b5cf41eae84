/*
 * Caches one BookmarkTable and one SessionTable, loading each through PeigStoreUtils from files
 * named by the disc's params. Every mutating bookmark, history or download call writes the whole
 * bookmark table back at once. The constructor calls load, which fills bookmarksTable, and methods
 * that use bookmarksTable directly depend on that. Sessions load on the first getSessions call or
 * are replaced by storeTabSessions. wipeData clears bookmark data only and leaves sessions alone.
 */
package com.dralenia.peig.persistence;

import com.dralenia.env.PeigStoreDisc;
import com.dralenia.env.PeigStoreUtils;

import java.util.ArrayList;

public abstract class PeigPersistenceFile {

	private static final String TAG = "PeigPersistenceFile";

	protected PeigStoreDisc disc;
	private BookmarkTable bookmarksTable;
	private SessionTable sessionTable;

	public PeigPersistenceFile(PeigStoreDisc disc) {
		this.disc = disc;
		// Loading here gives bookmarksTable a value before any method that skips the lazy null
		// check.
		load();
	}
	
	/**
	 * Gets all bookmarks.
	 * 
	 * @return
	 */
	public ArrayList<Bookmark> getBookmarks() {
		if (bookmarksTable == null) {
			// Falls back to an empty table when load returns null; the same pattern repeats in
			// getHistory and getDownloads, so any of the three can be called first.
			bookmarksTable = PeigStoreUtils.load(disc.getPeigParams().getBookmarksFileFullName(), BookmarkTable.class, disc);
			if (bookmarksTable == null) {
				bookmarksTable = new BookmarkTable();
			}
		}
		return bookmarksTable.getBookmarks();
	}
	
	/**
	 * Returns history in stack order. Newest ones are first.
	 * 
	 * @return the history
	 */
	public ArrayList<Bookmark> getHistory() {
		if (bookmarksTable == null) {
			bookmarksTable = PeigStoreUtils.load(disc.getPeigParams().getBookmarksFileFullName(), BookmarkTable.class, disc);
			if (bookmarksTable == null) {
				bookmarksTable = new BookmarkTable();
			}
		}
		return bookmarksTable.getHistory();
	}
	
	/**
	 * Returns downloads in stack order. Newest ones are first.
	 * 
	 * @return downloads
	 */
	public ArrayList<DownloadHistory> getDownloads() {
		if (bookmarksTable == null) {
			bookmarksTable = PeigStoreUtils.load(disc.getPeigParams().getBookmarksFileFullName(), BookmarkTable.class, disc);
			if (bookmarksTable == null) {
				bookmarksTable = new BookmarkTable();
			}
		}
		return bookmarksTable.getDownloads();
	}
	
	/**
	 * Persists the given tab sessions and keeps them as the current ones.
	 * 
	 * @param sessions
	 */
	public void storeTabSessions(ArrayList<SessionVO> sessions) {
		// Stores before assigning, so the cached sessions are replaced only once store has
		// returned.
		SessionTable tmpSessionTable = new SessionTable();
		tmpSessionTable.setSessions(sessions);
		PeigStoreUtils.store(disc.getPeigParams().getPeigSessionsFileFullName(), tmpSessionTable, disc);
		sessionTable = tmpSessionTable;
	}

	/**
	 * Restores the sessions from the sessions file, or starts with an empty table.
	 */
	public void restoreTabSessions() {
		sessionTable = PeigStoreUtils.load(disc.getPeigParams().getPeigSessionsFileFullName(), SessionTable.class, disc);
		if (sessionTable == null) {
			sessionTable = new SessionTable();
		}
	}

	/**
	 * Returns the last stored sessions.
	 * 
	 * @return
	 */
	public ArrayList<SessionVO> getSessions() {
		// Lazy: the first call reads the sessions file via restoreTabSessions.
		if(sessionTable == null) {
			restoreTabSessions();
		}
		return sessionTable.getSessions();
	}
	
	/**
	 * deletes all bookmark, history and download data
	 */
	public void wipeData() {
		// Replaces the table with an empty one and overwrites the bookmarks file, clearing
		// bookmarks, history and downloads together.
		bookmarksTable = new BookmarkTable();
		PeigStoreUtils.store(disc.getPeigParams().getBookmarksFileFullName(), bookmarksTable, disc);
	}
	
	/**
	 * load persistable instances if required
	 */
	public void load() {
		// Called only for its side effect of loading bookmarksTable.
		getBookmarks();
	}

	public String convertPath(String filename) {
		return filename;
	}
	
	/**
	 * Add bookmark
	 * 
	 * @param x
	 */
	public void addBookmark(Bookmark x) {
		// Makes sure the table is loaded. Because BookmarkTable.addBookmark toggles, passing a URL
		// already bookmarked removes it, and that result is what gets stored.
		getBookmarks();

		bookmarksTable.addBookmark(x);
		PeigStoreUtils.store(disc.getPeigParams().getBookmarksFileFullName(), bookmarksTable, disc);
	}

	/**
	 * 
	 * @param search
	 * @return returns bookmark or null
	 */
	public Bookmark findBookmark(String search) {
		// Exact URL match against the map key; returns null when the URL is not bookmarked.
		return bookmarksTable.getBookmarkHash().get(search);
	}

	/**
	 * Remove bookmark
	 * 
	 */
	public void removeBookmark(String id) {
		// An unknown id changes nothing, but the file is still rewritten.
		bookmarksTable.removeBookmark(id);
		PeigStoreUtils.store(disc.getPeigParams().getBookmarksFileFullName(), bookmarksTable, disc);
	}

	public void addBrowserHistory(String title, String url, String icon) {
		if (url == null) {
			return;
		}
		if (url.indexOf("http") == -1) {
			return;
		}
		// A repeat visit raises the count (for example 3 to 4), replaces the title, keeps the old
		// icon when the new one is null, and moves the entry to the front.
		Bookmark b = bookmarksTable.getHistoryHash().get(url);
		if (b != null) {
			int cnt = b.getCount() + 1;
			b.setCount(cnt);
			b.setDescription(title);
			if (icon != null) {
				b.setImage(icon);
			}
			bookmarksTable.getHistory().remove(b);
			bookmarksTable.getHistory().add(0, b);
			bookmarksTable.getHistoryHash().put(url, b);
		} else {
			b = new Bookmark();
			b.setCount(1);
			b.setUrl(url);
			b.setDescription(title);
			b.setImage(icon);
			// A new entry starts at count 1 and goes to the front, keeping the history
			// newest-first.
			bookmarksTable.getHistory().add(0, b);
			bookmarksTable.getHistoryHash().put(url, b);
		}
		// Every recorded visit rewrites the whole bookmark file.
		PeigStoreUtils.store(disc.getPeigParams().getBookmarksFileFullName(), bookmarksTable, disc);
	}

	public void updateBookmark(String title, String url, String icon) {
		if (url == null) {
			return;
		}
		if (url.indexOf("http") == -1) {
			return;
		}
		// Only a non-empty icon triggers an update, and only for a URL already bookmarked; nothing
		// is stored otherwise.
		if (icon == null || "".equals(icon)) {
			return;
		}
		Bookmark b = bookmarksTable.getBookmarkHash().get(url);
		if (b != null) {
			b.setDescription(title);
			if (icon != null) {
				b.setImage(icon);
			}
			PeigStoreUtils.store(disc.getPeigParams().getBookmarksFileFullName(), bookmarksTable, disc);
		}
	}

	/**
	 * 
	 * @param x
	 */
	public void addDownload(DownloadHistory x) {
		// Ensures the table is loaded before it is touched.
		getBookmarks();
		
		bookmarksTable.addDownload(x);
		PeigStoreUtils.store(disc.getPeigParams().getBookmarksFileFullName(), bookmarksTable, disc);
	}

	public DownloadHistory findDownload(String value) {
		// Linear search by id; value must be non-null, since equals is called on it.
		for(DownloadHistory d : bookmarksTable.getDownloads()) {
			if(value.equals(d.getId())) {
				return d;
			}
		}
		return null;
	}

	public DownloadHistory removeDownload(String value) {
		for(DownloadHistory d : bookmarksTable.getDownloads()) {
			if(value.equals(d.getId())) {
				// Returns right after removing, so the loop never continues over the modified
				// list.
				bookmarksTable.getDownloads().remove(d);
				PeigStoreUtils.store(disc.getPeigParams().getBookmarksFileFullName(), bookmarksTable, disc);
				return d;
			}
		}
		return null;
	}
	
}
