/*
 * Variant record that extends ContentData with its own name field, overriding the inherited name
 * accessors.
 */
package com.seldezo.androidstudiotemplate.model;

public class PowertypeData extends ContentData {
	private String name;
	
	@Override
	public String getName() {
		return name;
	}
	@Override
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Only the name is returned, null when unset, so a list of these prints as a list of names.
	 */
	@Override
	public String toString() {
		return name;
	}
	
	@Override
	public String toVerboseString() {
		return "PowertypeData [id=" + id + ", type=" + type + ", content=" + content
				+ ", title=" + title + ", brands=" + brands + ", images="
				+ images + ", links=" + links + ", shops=" + shops
				+ ", public_at=" + public_at + ", created_at=" + created_at
				+ ", like=" + like + ", liked=" + liked + ", properties="
				+ properties + ", name=" + name + "]";
	}
}
