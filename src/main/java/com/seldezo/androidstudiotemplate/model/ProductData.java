/*
 * Product entry that extends ContentData with its own name, a list of PowertypeData variants, a
 * stock count and a stock timestamp kept as a string. getStock_timestampInDate turns that string
 * into a Date with ISO8601Parser, and toVerboseString adds these four fields to the inherited
 * field dump.
 */
package com.seldezo.androidstudiotemplate.model;

import com.quanovo.libv2.util.ISO8601Parser;

import java.util.ArrayList;
import java.util.Date;

public class ProductData extends ContentData {
	private String name;
	private ArrayList<PowertypeData> powertypes;
	private int stock_quantity;
	private String stock_timestamp;
	
	@Override
	public String getName() {
		return name;
	}
	@Override
	public void setName(String name) {
		this.name = name;
	}
	
	public ArrayList<PowertypeData> getPowertypes() {
		return powertypes;
	}
	public void setPowertypes(ArrayList<PowertypeData> powertypes) {
		this.powertypes = powertypes;
	}
	
	public int getStock_quantity() {
		return stock_quantity;
	}
	public void setStock_quantity(int stock_quantity) {
		this.stock_quantity = stock_quantity;
	}
	
	public String getStock_timestamp() {
		return stock_timestamp;
	}
	public void setStock_timestamp(String stock_timestamp) {
		this.stock_timestamp = stock_timestamp;
	}
	public Date getStock_timestampInDate() {
		// A null or empty timestamp returns null without reaching the parser; any other string is
		// handed to ISO8601Parser.parse as is.
		if (stock_timestamp == null || "".equals(stock_timestamp)) {
			return null;
		} else {
			return ISO8601Parser.parse(stock_timestamp);
		}
	}
	
	@Override
	public String toVerboseString() {
		// powertypes prints through the list's toString, which uses each PowertypeData.toString,
		// so only the variant names show.
		return "ProductData [id=" + id + ", type=" + type + ", content=" + content
				+ ", title=" + title + ", brands=" + brands + ", images="
				+ images + ", links=" + links + ", shops=" + shops
				+ ", public_at=" + public_at + ", created_at=" + created_at
				+ ", like=" + like + ", liked=" + liked + ", properties="
				+ properties + ", name=" + name + ", powertypes=" + powertypes 
				+ ", stock_quantity=" + stock_quantity + ", stock_timestamp=" + stock_timestamp +"]";
	}
	
}
