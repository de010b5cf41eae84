package com.dralenia.peig.persistence;

/**
 * Workspace app shown on the main screen, made from a BROWSER or INDIVIDUAL server command
 * (WebGuiPrototype.addProviderFromBrowserControl). Not stored: the list is rebuilt whenever the
 * server commands are read.
 */
public class Provider {

	/**
	 * Display name of the command.
	 */
	private String name;
	/**
	 * Name of the command.
	 */
	private String key;
	private String url;
	private String image;
	/**
	 * Service provider id the command came with.
	 */
	private String scope;
	private String description;

	public Provider() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	/**
	 * Nothing sets it; the search treats null as no description.
	 */
	public String getDescription() {
		return description;
	}
}
