/*
 * Plain holder for one celebrity category as read from the server's category list: display name,
 * numeric id, slug and thumbnail url, each with a getter and setter.
 */
package com.gardatec.selenagomezwallpapers.provider;

/**
 * A celebrity category with its name, id, slug and thumbnail url.
 *
 */
public class CatagoryCelebrity {

	private String name;
	private long id;
	private String urlThumb;
	private String slug;
	
	public CatagoryCelebrity(String name, long id, String slug, String url) {
		this.name = name;
		this.id = id;
		this.urlThumb = url;
		this.slug = slug;
	}
	
	/**
	 * Leaves urlThumb null; it stays null until SetURLThumb is called, so getUrlThumb must be
	 * null-checked for objects built here.
	 */
	public CatagoryCelebrity(String name, long id, String slug) {
		this.name = name;
		this.id = id;
		this.slug = slug;
	}
	
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public void SetURLThumb(String url) {
		this.urlThumb = url;
	}
	
	public void setSlug(String slug) {
		this.slug = slug;
	}
	
	public String getName() {
		return name;
	}
	
	public long getId() {
		return id;
	}
	
	public String getUrlThumb() {
		return urlThumb;
	}
	
	public String getSlug() {
		return slug;
	}
}
