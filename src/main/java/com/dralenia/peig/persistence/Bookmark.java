package com.dralenia.peig.persistence;

import com.dralenia.mapping.Mapable;
import com.dralenia.mapping.MappedObject;

import java.util.UUID;

/**
 * Entry of BookmarkTable: a favourite or a history item. The id is made once and stored with the
 * entry, so the id a rendered page holds (REMOVE_STAR) still finds it after a reload.
 */
public class Bookmark implements Mapable {

	private String id;
	private String url;
	private String description;
	private String image;
	private int count;

	public Bookmark() {
		id = UUID.randomUUID().toString();
	}

	/**
	 * An entry stored without an id keeps the one made by the constructor.
	 */
	@Override
	public void map(MappedObject mappedObject) {
		mappedObject.add("id", id);
		mappedObject.add("url", url);
		mappedObject.add("description", description);
		mappedObject.add("image", image);
		mappedObject.add("count", count);
	}

	@Override
	public void unmap(MappedObject mappedObject) {
		id = mappedObject.getString("id", id);
		url = mappedObject.getString("url", null);
		description = mappedObject.getString("description", null);
		image = mappedObject.getString("image", null);
		count = mappedObject.getInt("count", 0);
	}

	public String getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Icon as given by the browser (favicon), or null.
	 */
	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * Number of visits of a history entry.
	 */
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
