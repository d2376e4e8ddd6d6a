/*
 * Cached list response holding RegionData entries. toString prints the cache fields from
 * BaseCacheModel, with every region rendered by dataToVerboseString.
 */
package com.seldezo.androidstudiotemplate.model;

import com.quanovo.libv2.model.BaseCacheModel;

import java.util.ArrayList;

public class RegionListModel extends BaseCacheModel {
	private ArrayList<RegionData> data;

	public ArrayList<RegionData> getData() {
		return data;
	}
	public void setData(ArrayList<RegionData> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "RegionListModel [data=" + dataToVerboseString() + ", lifelimit=" + lifelimit
				+ ", size=" + size + ", offset=" + offset + ", status="
				+ status + ", statuscode=" + statuscode + "]";
	}

	/**
	 * A null list gives null and an empty one gives "{}". Entries are joined with no separator, so
	 * two regions give "{RegionData [...]RegionData [...]}".
	 */
	public String dataToVerboseString() {
		if (data == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		
		for (RegionData item : data) {
			sb.append("RegionData [id=" + item.id + ", name=" + item.name + "]");
		}
		
		sb.append("}");
		
		return sb.toString();
	}
	
	/**
	 * A non-static inner class, so each instance needs an enclosing RegionListModel to be created.
	 */
	public class RegionData {
		private String id;
		private String name;
		
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		
		public String toVerboseString() {
			return "RegionData [id=" + id + ", name=" + name + "]";
		}
		
		/**
		 * Returns only the name, which makes a region display by its name wherever its toString is
		 * used.
		 */
		@Override
		public String toString() {
			return name;
		}
	}
}
