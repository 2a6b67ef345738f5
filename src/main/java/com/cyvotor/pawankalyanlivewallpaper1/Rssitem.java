/*
 * Holds one RSSITEM row; RssitemDao reads and writes it in the constructor's order: id, url,
 * title, pubDate, description.
 */
package com.cyvotor.pawankalyanlivewallpaper1;

/**
 * Entity mapped to table RSSITEM: one news item for the RSS box.
 */
public class Rssitem {

	/**
	 * Null until the row is inserted; RssitemDao then sets it from the new row id.
	 */
	private Long id;
	private String url;
	private String title;
	/**
	 * Stored as text, exactly as given; nothing here parses it as a date.
	 */
	private String pubDate;
	private String description;

	public Rssitem(Long id, String url, String title, String pubDate, String description) {
		this.id = id;
		this.url = url;
		this.title = title;
		this.pubDate = pubDate;
		this.description = description;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
