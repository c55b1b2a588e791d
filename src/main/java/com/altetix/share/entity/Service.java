/*
 * Holds one named link of a merchant; the id can be read but has no setter, so it keeps its
 * default of 0.
 */
package com.altetix.share.entity;

/**
 * A service link of a merchant, parsed from its serviceItem text.
 */
public class Service {

	private int id;
	private String name;
	private String url;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
