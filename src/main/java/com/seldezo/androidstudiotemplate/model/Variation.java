/*
 * A product variation with an id, name, colour, size and stock quantity. setName also derives the
 * colour and size from the name.
 */
package com.seldezo.androidstudiotemplate.model;

import com.quanovo.libv2.util.Log;

public class Variation {
	private static final String DOT = ".";
	private static final String DOT_TEMP = "\\$\\$DOT\\$\\$";

	private String id;
	private String name;
	private String color;
	private String size;
	private int stock_quantity;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	/**
	 * Example: "variation.Navy\.Blue.L" is stored as "Navy\.Blue.L", giving colour "Navy.Blue" and
	 * size "L". Both prefix patterns are regular expressions, so each dot matches any character.
	 * If no unescaped dot remains, the colour and size keep their earlier values.
	 */
	public void setName(String name) {
		// 接頭辞を取る
		name = name.replaceAll("variation.", "");
		this.name = name;

		// ドットで区切る
		Log.d("TEST", name);
		// エスケープされたドットを一時的に退避
		name = name.replaceAll("\\\\.", DOT_TEMP);
		Log.d("TEST", name);
		String[] strs = name.split("\\.", 2);	// 最初のドットで2つに分ける
		Log.d("TEST", "work2:" + (strs != null) + " " + strs.length);

		if(strs != null && strs.length == 2){ //念のための２のチェック。
			this.color = strs[0].replaceAll(DOT_TEMP, DOT);
			this.size = strs[1].replaceAll(DOT_TEMP, DOT);
		}
	}
	public int getStock_quantity() {
		return stock_quantity;
	}
	public void setStock_quantity(int variation_stock_qty) {
		this.stock_quantity = variation_stock_qty;
	}
	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
}
