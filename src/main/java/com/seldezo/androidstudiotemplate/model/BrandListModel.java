/*
 * Cache model holding a list of BrandData. Its toString combines the joined verbose forms of the
 * brands with the cache fields inherited from BaseCacheModel.
 */
package com.seldezo.androidstudiotemplate.model;

import com.quanovo.libv2.model.BaseCacheModel;

import java.util.ArrayList;

public class BrandListModel extends BaseCacheModel {
	private ArrayList<BrandData> data;

	public ArrayList<BrandData> getData() {
		return data;
	}
	
	public void setData(ArrayList<BrandData> data) {
		this.data = data;
	}
	
	@Override
	public String toString() {
		return "BrandListModel [data=" + dataToVerboseString()
				+ ", lifelimit=" + lifelimit + ", size=" + size + ", offset="
				+ offset + ", status=" + status + ", statuscode=" + statuscode
				+ "]";
	}
	
	/**
	 * Joins the verbose form of each brand inside braces, or null when data is null.
	 */
	public String dataToVerboseString() {
		if (data == null) {
			return null;
		}
		// Items are joined with no separator. Brands whose verbose forms are "x" and "y" give
		// "{xy}", and an empty list gives "{}".
		StringBuilder sb = new StringBuilder("{");
		for(BrandData bd : data){
			sb.append(bd.toVerboseString());
		}
		sb.append("}");
		
		return sb.toString();
	}
}
