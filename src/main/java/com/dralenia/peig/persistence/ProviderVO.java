/*
 * Deprecated value object for one service provider, serialized by map and unmap under "m"-prefixed
 * keys plus "image" and "deleted". Its name serves as the spID key in ProviderTable's index. The
 * setter limits the security level to the defined range, and the display helper falls back from
 * provider name to description.
 */
package com.dralenia.peig.persistence;

import com.dralenia.mapping.Mapable;
import com.dralenia.mapping.MappedObject;

/**
 * Holds the information about a service provider.
 * Is used in the list of providers.
 * 
 */
@Deprecated
public final class ProviderVO implements Mapable {

	/**
	 * NOSET to HIGH are security levels -1 to 2; VISIBLE and HIDDEN reuse the values 1 and 0, so
	 * the int alone does not say which kind a value is.
	 */
	public static final int NOSET = -1;
	public static final int LOW = 0;
	public static final int MIDDLE = 1;
	public static final int HIGH = 2;
	public static final int VISIBLE = 1;
	public static final int HIDDEN = 0;
	/**
	 * spID, used as the index key
	 */
	private String name;
	private String version;
	private String providerName;
	private String description;
	private String providerUrl;
	/**
	 * security level, NOSET or LOW to HIGH
	 */
	private int securityLevel;
	/**
	 * VISIBLE or HIDDEN
	 */
	private int visibility;
	/**
	 * Service provider image. 
	 */
	private String image = null;
	/**
	 * Marked as soft deleted.
	 */
	private boolean deleted = false;
	
	@Override
	public void map(MappedObject mappedObject) {
		mappedObject.add("mName", name);
		mappedObject.add("mVersion", version);
		mappedObject.add("mProviderName", providerName);
		mappedObject.add("mDescription", description);
		mappedObject.add("mProviderUrl", providerUrl);
		mappedObject.add("mSecurityLevel", securityLevel);
		mappedObject.add("mVisibility", visibility);
		// Image is written only when set; unmap defaults a missing image to null, so the round
		// trip keeps null.
		if(image != null) {
			mappedObject.add("image", image);
		}
		mappedObject.add("deleted", deleted);
	}

	@Override
	public void unmap(MappedObject mappedObject) {
		this.name = mappedObject.getString("mName");
		this.version = mappedObject.getString("mVersion");
		this.providerName = mappedObject.getString("mProviderName");
		this.description = mappedObject.getString("mDescription");
		this.providerUrl = mappedObject.getString("mProviderUrl");
		// Assigned directly, bypassing setSecurityLevel, so an out-of-range stored value is kept
		// as-is.
		this.securityLevel = mappedObject.getInt("mSecurityLevel");
		this.visibility = mappedObject.getInt("mVisibility");
		this.image = mappedObject.getString("image", null);
		this.deleted = mappedObject.getBoolean("deleted", false);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getProviderName() {
		return providerName;
	}

	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}

	public String getProviderUrl() {
		return providerUrl;
	}

	public void setProviderUrl(String providerUrl) {
		this.providerUrl = providerUrl;
	}

	public int getSecurityLevel() {
		return securityLevel;
	}

	public void setSecurityLevel(int level) {
		// Values outside -1 to 2 fall back to NOSET: 5 becomes -1, while 0 and 2 are kept.
		if(level >= NOSET && level <= HIGH) {
			this.securityLevel = level;
		}
		else {
			this.securityLevel = NOSET;
		}
	}

	public int getVisibility() {
		return visibility;
	}

	/**
	 * Not range-checked; isVisible is true only for exactly 1.
	 */
	public void setVisibility(int mVisibility) {
		this.visibility = mVisibility;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getProviderNameOrDescriptionMessage() {
		// A null or empty provider name falls back to the description, which may itself be null.
		if(providerName != null && !providerName.equals("")) {
			return providerName;
		}
		else {
			return description;
		}
	}

	/**
	 * 
	 * @return true if visibility is VISIBLE
	 */
	public boolean isVisible() {
		return getVisibility() == VISIBLE;
	}

	public boolean isDeleted() {
		return deleted;
	}

	/**
	 * Soft-delete flag; it is persisted under "deleted" and defaults to false when absent.
	 */
	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
	
}
