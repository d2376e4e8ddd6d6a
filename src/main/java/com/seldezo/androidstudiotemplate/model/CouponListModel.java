/*
 * Holds a list of coupons together with the cache and paging fields it inherits from
 * BaseCacheModel, which toString prints alongside a verbose dump of each item.
 */
package com.seldezo.androidstudiotemplate.model;

import com.quanovo.libv2.model.BaseCacheModel;

import java.util.ArrayList;

public class CouponListModel extends BaseCacheModel {

	private ArrayList<CouponModel.CouponData> data;

	public ArrayList<CouponModel.CouponData> getData() {
		return data;
	}

	public void setData(ArrayList<CouponModel.CouponData> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "CouponModel [data=" + dataToVerboseString() + ", lifelimit=" + lifelimit
				+ ", size=" + size + ", offset=" + offset + ", status="
				+ status + ", statuscode=" + statuscode + "]";
	}
	
	/**
	 * Joins every item's verbose text with no separator. A null data list gives null.
	 */
	public String dataToVerboseString() {
		if (data == null) {
			return null;
		}
		// Two items whose verbose texts are A and B give {AB}; an empty list gives {}.
		StringBuilder builder = new StringBuilder("{");
		for (CouponModel.CouponData c : this.data) {
			builder.append(c.toVerboseString());
		}
		builder.append("}");
		return builder.toString();
	}
	
	

}
