/*
 * Holds one RSS entry built from an RSSElementModel. The constructor reads each field from the
 * first element name that has a value. It resolves the link against the feed URL and rewrites the
 * description through ReplaceDestURLUtil, keeping the images that helper returns and a copy with
 * tags removed. The NewIconShowable methods expose the link path as the id and the publish date,
 * which is parsed as RFC 822 first and ISO 8601 second.
 */
package com.seldezo.androidstudiotemplate.model;

import com.seldezo.androidstudiotemplate.util.ReplaceDestURLUtil;
import com.quanovo.libv2.model.NewIconShowable;
import com.quanovo.libv2.model.RSSElementModel;
import com.quanovo.libv2.util.ISO8601Parser;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RSSItem implements NewIconShowable {
	
	private static final String[] title_tags = new String[] {"title"};
	private static final String[] link_tags = new String[] {"link"};
	private static final String[] description_tags = new String[] {"description"};
	private static final String[] publisher_tags = new String[] {"dc:publisher"};
	private static final String[] creator_tags = new String[] {"dc:creator"};
	/**
	 * Order matters: dc:date is tried before pubDate, and the first non-null value wins.
	 */
	private static final String[] date_tags = new String[] {"dc:date", "pubDate"};
	
	private URL baseURL;
	private String url;
	
	private String title;
	private String link;
	private String description;
	private String publisher;
	private String creator;
	private String pubDate;
	
	private List<ImageData> images;
	private String descriptionTagRemover;
	
	/**
	 * The url argument serves only as the base for resolving the link and for ReplaceDestURLUtil;
	 * it is not stored in the url field.
	 */
	public RSSItem(RSSElementModel item, String url) {
		title = getText(title_tags, item);
		link = getText(link_tags, item);
		link = getDestURL(link, url);
		description = getText(description_tags, item);
    	ReplaceDestURLUtil repU = new ReplaceDestURLUtil(description, url);
    	description = repU.getAfterContent();
		// The lazy pattern removes each tag separately; for example, "<p>Hi <b>x</b></p>" becomes
		// "Hi x".
		descriptionTagRemover = description.replaceAll("<.+?>", "");
		images = repU.getImages();
		publisher = getText(publisher_tags, item);
		creator = getText(creator_tags, item);
		pubDate = getText(date_tags, item);
	}
	
	/**
	 * Returns null when none of the given element names has a value.
	 */
	private String getText(String[] tags, RSSElementModel item) {
		String text = null;
		for (String tag : tags) {
			text = item.getElementValue(tag);
			if (text != null){
				break;
			}
		}
		
		return text;
	}
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getPublisher() {
		return publisher;
	}
	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}
	public String getCreator() {
		return creator;
	}
	public void setCreator(String creator) {
		this.creator = creator;
	}
	public String getPubDate() {
		return pubDate;
	}
	public void setPubDate(String upDate) {
		this.pubDate = upDate;
	}
	public Date getPubDateInDate() {
		if (pubDate != null) {
			// Locale.US lets English day and month names such as "Tue, 05 Mar 2019 10:00:00 +0900"
			// parse whatever the device language is; the ParsePosition overload returns null on
			// failure instead of throwing.
			Date rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US)
					.parse(pubDate.trim(), new ParsePosition(0));
			if (rfc822 != null) {
				return rfc822;
			}
		}
		// Reached both when the RFC 822 parse fails and when pubDate is null.
		return ISO8601Parser.parse(pubDate);
	}
	public List<ImageData> getImages() {
		return images;
	}
	public void setImages(List<ImageData> images) {
		this.images = images;
	}
	public String getDescriptionHtmlTagRemover() {
		return descriptionTagRemover;
	}

	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	@Override
	public String getId() {
		String id;
		try {
			id = new URL(getLink()).getPath();
		} catch (MalformedURLException e) {
			id = url;
		}
		
		return id;
	}
	@Override
	public String getCreated_at() {
		return getPubDate();
	}
	@Override
	public Date getPublicAtOrCreatedAtInDate() {
		return getPubDateInDate();
	}
	@Override
	public String toVerboseString() {
		return "RSSItem [id=" + getLink() + ", title=" + title + ", link=" + link
				+ ", description=" + description + ", publisher=" + publisher
				+ ", creator=" + creator + ", upDate=" + pubDate + "]";
	}
	
	/**
	 * Relative links are resolved against the feed URL; for example, base path /feed/rss with link
	 * item/2 gives path /feed/item/2. An absolute link stays unchanged, and a malformed base
	 * returns the link untouched.
	 */
	private String getDestURL(String link, String baseURL) {
		try {
			URL url = new URL(baseURL);
			link = new URL(url, link).toString();
		} catch (MalformedURLException e) {}
		
		return link;
	}
}
