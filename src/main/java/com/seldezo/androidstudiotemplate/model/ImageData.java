package com.seldezo.androidstudiotemplate.model;

/**
 * One image of a content item. url is the original; url_xs is the smallest size variant and
 * url_link the page the image points to, if any.
 */
public class ImageData {
	/**
	 * Every field, id included, is a String as delivered and stays null unless set. A missing
	 * url_xs or url_link is therefore null, not empty.
	 */
	private String id;
	private String title;
	private String url;
	private String url_link;
	private String url_xs;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getUrl_link() {
		return url_link;
	}
	public void setUrl_link(String url_link) {
		this.url_link = url_link;
	}
	public String getUrl_xs() {
		return url_xs;
	}
	public void setUrl_xs(String url_xs) {
		this.url_xs = url_xs;
	}
}
