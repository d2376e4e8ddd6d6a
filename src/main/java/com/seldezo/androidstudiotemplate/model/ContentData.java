/*
 * Holds one content item: ids, text, timestamps kept as strings, like and follow flags, and lists
 * of tags, images, brands, shops, links and related records. Timestamps stay as raw strings and
 * become Date objects only when an *InDate method is called, each giving null for null or empty
 * text. The tag checks, the publish-or-created date fallback and the verbose dump all read these
 * fields, and the class implements ContentModelMarker and NewIconShowable.
 */
package com.seldezo.androidstudiotemplate.model;

import com.quanovo.libv2.model.NewIconShowable;
import com.quanovo.libv2.util.ISO8601Parser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ContentData implements ContentModelMarker, NewIconShowable {


	protected String id;
	protected String shortid;
	public String getShortid() {
		return shortid;
	}

	public void setShortid(String shortid) {
		this.shortid = shortid;
	}

	protected String type;
	protected ArrayList<ProductData> related_items;


	protected String name;
	protected String content;
	protected String title;
	protected String content_summary;

	protected int sell_price;

	protected String product_name;
	protected ArrayList<ImageData> images;
	protected ArrayList<BrandData> brands;
	protected ArrayList<ShopListModel.ShopData> shops;
	
	/**
	 * Raw timestamp strings; the *InDate getters parse them on every call instead of caching a
	 * Date, so a new value set through a setter takes effect at once.
	 */
	protected String public_at;
	protected String updated_at;
	protected String created_at;

	/**
	 * Boxed flags: null means the value was never set, which is distinct from false, and unboxing
	 * a null getter result throws a NullPointerException.
	 */
	protected Boolean like;
	protected Boolean liked;

	protected String properties;

	protected ArrayList<TagsListModel.TagsData> tags;
	protected ArrayList<ProductData> using_to;
	protected ArrayList<Belonging_to> belonging_to;



	protected Boolean follow;

	protected Boolean followed;
	protected ArrayList<LinkData> links;


	/**
	 * Case-insensitive exact match against each tag's pathname. A null tag list or a null argument
	 * gives false, since equalsIgnoreCase(null) is false; the loop keeps scanning after a hit, but
	 * the answer is only whether any tag matched.
	 */
	public boolean hasTagWithPathname(String pathname)
	{

		boolean hasTag = false;
		if(tags != null){
			for( TagsListModel.TagsData td : tags){
				if(td.getPathname().equalsIgnoreCase(pathname)){
					hasTag = true;
				}
			}	
		}

		return hasTag;
	}

	public boolean hasTagWithPathnamePrefix(String pathname)
	{
		// Both sides are lowercased with the default locale, so the check is a case-insensitive
		// startsWith; a null argument throws here, and an empty prefix matches as soon as one tag
		// exists.
		pathname = pathname.toLowerCase(Locale.getDefault());

		boolean hasTag = false;
		if(tags != null){
			for( TagsListModel.TagsData td : tags){
				if(td.getPathname().toLowerCase(Locale.getDefault()).startsWith(pathname)){
					hasTag = true;
				}
			}	
		}

		return hasTag;
	}
	
	

	@Override
	public Date getUpdatedAtInDate() {
        // Null or empty text skips ISO8601Parser and returns null; any other text goes to the
        // parser as is.
        Date dt = null;
        if (updated_at != null && ! "".equals(updated_at)) {
            dt = ISO8601Parser.parse(updated_at);
        }
        return dt;
	}
	
	@Override
	public Date getPublicAtInDate() {
        Date dt = null;
        if (public_at != null && ! "".equals(public_at)) {
            dt = ISO8601Parser.parse(public_at);
        }
        return dt;
	}
	
	public Date getCreatedAtInDate() {
        Date dt = null;
        if (created_at != null && ! "".equals(created_at)) {
            dt = ISO8601Parser.parse(created_at);
        }
        return dt;
	}

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public ArrayList<ImageData> getImages() {
		return images;
	}

	public void setImages(ArrayList<ImageData> images) {
		this.images = images;
	}

	public ArrayList<BrandData> getBrands() {
		return brands;
	}

	public void setBrands(ArrayList<BrandData> brands) {
		this.brands = brands;
	}

	public ArrayList<LinkData> getLinks() {
		return links;
	}

	public void setLinks(ArrayList<LinkData> links) {
		this.links = links;
	}

	public ArrayList<ShopListModel.ShopData> getShops() {
		return shops;
	}

	public void setShops(ArrayList<ShopListModel.ShopData> shops) {
		this.shops = shops;
	}

	@Override
	public String getUpdated_at() {
		return updated_at;
	}

	@Override
	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}

	@Override
	public String getPublic_at() {
		return public_at;
	}

	public void setPublic_at(String public_at) {
		this.public_at = public_at;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public Boolean isLike() {
		return like;
	}

	public void setLike(Boolean like) {
		this.like = like;
	}

	public Boolean isLiked() {
		return liked;
	}

	public void setLiked(Boolean liked) {
		this.liked = liked;
	}

	
	public Boolean isFollow() {
		return follow;
	}

	public void setFollow(Boolean follow) {
		this.follow = follow;
	}

	public Boolean isFollowed() {
		return followed;
	}

	public void setFollowed(Boolean followed) {
		this.followed = followed;
	}

	public String getProperties() {
		return properties;
	}

	public void setProperties(String properties) {
		this.properties = properties;
	}
	
	/**
	 * Gives only the title, null when unset; toVerboseString is the field dump.
	 */
	public String toString() {
		return title;
	}

	public ArrayList<TagsListModel.TagsData> getTags() {
		return tags;
	}

	public void setTags(ArrayList<TagsListModel.TagsData> tags) {
		this.tags = tags;
	}
	
	public String getContent_summary() {
		return content_summary;
	}

	public void setContent_summary(String content_summary) {
		this.content_summary = content_summary;
	}
	

	public ArrayList<Belonging_to> getBelonging_to() {
		return belonging_to;
	}

	public void setBelonging_to(ArrayList<Belonging_to> belonging_to) {
		this.belonging_to = belonging_to;
	}

	protected String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Prints id, type, content, title, brands, images, links, shops, public_at, created_at, like,
	 * liked and properties; other fields such as name, shortid, url, tags, updated_at and follow
	 * are left out.
	 */
	@Override
	public String toVerboseString() {
		return "ContentData [id=" + id + ", type=" + type + ", content="
				+ content + ", title=" + title
				+ ", brands=" + brands + ", images=" + images + ", links="
				+ links + ", shops=" + shops + ", public_at=" + public_at
				+ ", created_at=" + created_at + ", like=" + like + ", liked="
				+ liked + ", properties=" + properties + "]";
	}

	/**
	 * Falls back to the parsed created_at whenever the parsed public_at comes back null, so null
	 * results only when both are null.
	 */
	@Override
	public Date getPublicAtOrCreatedAtInDate() {
		Date dt = getPublicAtInDate();
		if (dt == null) {
			dt = getCreatedAtInDate();
		}
		return dt;
	}

	/**
	 * Parses only a year-month-day prefix: DateFormat.parse(String) need not consume the whole
	 * text, so a value with a time part after the day yields midnight of that day in the default
	 * time zone.
	 */
	public Date getPublicAtInDateOnlyDay() {
        Date dt = null;
        if (public_at != null && ! "".equals(public_at)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        	try {
				dt = sdf.parse(public_at);
			} catch (ParseException e) {
				e.printStackTrace();
			}
        }
        return dt;
	}
}
