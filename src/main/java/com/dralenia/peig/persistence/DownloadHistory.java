/*
 * Describes one download and is serialized through map and unmap, which carry only url, date,
 * localAddress, fileName and cancel. Its id, finished flag and progress count are not written, so
 * a restored record gets a fresh id and the default finished and done values.
 */
package com.dralenia.peig.persistence;

import com.dralenia.mapping.Mapable;
import com.dralenia.mapping.MappedObject;

public final class DownloadHistory implements Mapable{

	/**
	 * Shared by every instance and starting at 0 in each run, so ids are unique only within one
	 * run unless setId overrides them.
	 */
	private static int counter=0;
	
	private String id;
	private String url;
	private String date;
	private String localAddress;
	private String fileName;
	/**
	 * Defaults that also apply after unmap: a restored download reads as finished with done 0.
	 */
	private boolean finished = true;
	private boolean cancel = false;
	private int done = 0;
	
	public DownloadHistory() {
		// The first instance gets id "0", the next "1", and so on; ids are compared as strings by
		// the lookup code.
		id = "" + counter;
		counter++;
	}

	@Override
	public void map(MappedObject mappedObject) {
		mappedObject.add("url", url);
		mappedObject.add("date", date);
		mappedObject.add("localAddress", localAddress);
		mappedObject.add("fileName", fileName);
		mappedObject.add("cancel", cancel);
	}

	@Override
	public void unmap(MappedObject mappedObject) {
		url = mappedObject.getString("url", null);
		date = mappedObject.getString("date", null);
		localAddress = mappedObject.getString("localAddress", null);
		fileName = mappedObject.getString("fileName", null);
		cancel = mappedObject.getBoolean("cancel", false);
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getLocalAddress() {
		return localAddress;
	}

	public void setLocalAddress(String localAddress) {
		this.localAddress = localAddress;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public int getDone() {
		return done;
	}

	public void setDone(int done) {
		this.done = done;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
	
}
