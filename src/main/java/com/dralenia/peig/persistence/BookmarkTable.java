/*
 * Holds bookmarks, browsing history, service entries and download records, each in a list, with
 * URL-keyed maps for bookmarks, history and services so lookups avoid a scan. It is serialized
 * through the Mapable pair. map writes only the bookmarks, history and downloads lists, and unmap
 * rebuilds the URL maps from the restored lists. The add and remove methods keep each list and its
 * map in step, while the setters replace a list alone.
 */
package com.dralenia.peig.persistence;

import com.dralenia.common.util.StringUtils;
import com.dralenia.mapping.Mapable;
import com.dralenia.mapping.MappedObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class controls browser history, download history, bookmarks.
 * 
 */
public class BookmarkTable implements Mapable {

	/**
	 * Bookmark list in insertion order; bookmarkHash must hold the same objects keyed by URL,
	 * which addBookmark and removeBookmark both maintain.
	 */
	private ArrayList<Bookmark> bookmarks = new ArrayList<Bookmark>();
	private HashMap<String, Bookmark> bookmarkHash = new HashMap<String, Bookmark>();
	private ArrayList<Bookmark> history = new ArrayList<Bookmark>();
	private HashMap<String, Bookmark> historyHash = new HashMap<String, Bookmark>();
	private ArrayList<Bookmark> services = new ArrayList<Bookmark>();
	private HashMap<String, Bookmark> servicesHash = new HashMap<String, Bookmark>();
	private ArrayList<DownloadHistory> downloads = new ArrayList<DownloadHistory>();

	public ArrayList<Bookmark> getBookmarks() {
		return bookmarks;
	}

	public void setBookmarks(ArrayList<Bookmark> bookmarks) {
		this.bookmarks = bookmarks;
	}

	public HashMap<String, Bookmark> getBookmarkHash() {
		return bookmarkHash;
	}

	public ArrayList<Bookmark> getHistory() {
		return history;
	}

	public HashMap<String, Bookmark> getHistoryHash() {
		return historyHash;
	}

	public void setHistoryHash(HashMap<String, Bookmark> historyHash) {
		this.historyHash = historyHash;
	}

	public void setHistory(ArrayList<Bookmark> history) {
		this.history = history;
	}

	public HashMap<String, Bookmark> getServicesHash() {
		return servicesHash;
	}

	public ArrayList<Bookmark> getServices() {
		return services;
	}

	public void setServices(ArrayList<Bookmark> services) {
		this.services = services;
	}

	public ArrayList<DownloadHistory> getDownloads() {
		return downloads;
	}

	public void setDownloads(ArrayList<DownloadHistory> downloads) {
		this.downloads = downloads;
	}

	@Override
	public void map(MappedObject mappedObject) {
		mappedObject.add("bookmarks", bookmarks);
		mappedObject.add("history", history);
		mappedObject.add("downloads", downloads);
	}

	@Override
	public void unmap(MappedObject mappedObject) {
		// Null is passed as the default, so the null check skips the section when nothing comes
		// back.
		List<Bookmark> bookImport = mappedObject.getList("bookmarks", Bookmark.class, null);
		if (bookImport != null) {
			for (Bookmark x : bookImport) {
				// Restored bookmarks go through addBookmark, so descriptions are stripped and a
				// URL listed twice is toggled: the first copy is added and the second removes it,
				// leaving neither.
				addBookmark(x);
			}
		}

		List<Bookmark> historyImport = mappedObject.getList("history", Bookmark.class, null);
		if (historyImport != null) {
			for (Bookmark x : historyImport) {
				// History is appended in stored order, keeping newest-first; with duplicate URLs
				// the list keeps both but the map keeps the last.
				getHistory().add(x);
				getHistoryHash().put(x.getUrl(), x);
			}
		}
		List<DownloadHistory> downloadImport = mappedObject.getList("downloads", DownloadHistory.class, null);
		if (downloadImport != null) {
			for (DownloadHistory x : downloadImport) {
				getDownloads().add(x);
			}
		}

	}

	public void addBookmark(Bookmark x) {
		// The URL is the map key, so entries without one are ignored.
		if (x.getUrl() == null) {
			return;
		}

		Bookmark tmp = bookmarkHash.get(x.getUrl());
		if (tmp == null) {
			String desc = StringUtils.replace(x.getDescription(), "https://", "");
			desc = StringUtils.replace(desc, "http://", "");
			x.setDescription(desc);
			bookmarks.add(x);
			bookmarkHash.put(x.getUrl(), x);
		} else {
			// The stored entry tmp is removed, not x; x is discarded and not added.
			bookmarkHash.remove(x.getUrl());
			bookmarks.remove(tmp);
		}
	}

	/**
	 * Removes by its id value. The changes are not stored here.
	 * @param id
	 */
	public void removeBookmark(String id) {
		// Linear scan by id; only the first match is removed, and the break right after the
		// removal stops the for-each loop before its iterator sees the changed list.
		for (Bookmark b : bookmarks) {
			if (id.equals(b.getId())) {
				bookmarkHash.remove(b.getUrl());
				bookmarks.remove(b);
				break;
			}
		}
	}

	public void addDownload(DownloadHistory x) {
		if (x.getUrl() == null) {
			return;
		}
		// Inserted at the front so downloads stay newest-first; records without a URL are dropped.
		downloads.add(0, x);
	}

}
