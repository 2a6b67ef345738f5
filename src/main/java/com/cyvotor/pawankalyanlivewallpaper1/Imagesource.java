/*
 * Holds one IMAGESOURCE row; ImagesourceDao reads and writes it in the constructor's column order:
 * id, url, resized, cached, cachedLocation, ignore.
 */
package com.cyvotor.pawankalyanlivewallpaper1;

/**
 * Entity mapped to table IMAGESOURCE: one image address from a feed.
 */
public class Imagesource {

	/**
	 * Null until the row is inserted; ImagesourceDao.updateKeyAfterInsert then stores the new row
	 * id here.
	 */
	private Long id;
	private String url;
	private int resized;
	/**
	 * RefreshFeeds inserts 0; the tests expect 1 once the wallpaper has shown the row from its
	 * cached file.
	 */
	private int cached;
	private String cachedLocation;
	/**
	 * Rows with 1 here are never shown, as RefreshFeedsTest checks.
	 */
	private int ignore;

	public Imagesource(Long id, String url, int resized, int cached, String cachedLocation, int ignore) {
		this.id = id;
		this.url = url;
		this.resized = resized;
		this.cached = cached;
		this.cachedLocation = cachedLocation;
		this.ignore = ignore;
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

	public int getResized() {
		return resized;
	}

	public void setResized(int resized) {
		this.resized = resized;
	}

	public int getCached() {
		return cached;
	}

	public void setCached(int cached) {
		this.cached = cached;
	}

	public String getCachedLocation() {
		return cachedLocation;
	}

	public void setCachedLocation(String cachedLocation) {
		this.cachedLocation = cachedLocation;
	}

	public int getIgnore() {
		return ignore;
	}

	public void setIgnore(int ignore) {
		this.ignore = ignore;
	}

}
