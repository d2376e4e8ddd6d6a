package com.seldezo.androidstudiotemplate.model;

import com.quanovo.libv2.model.BaseCacheModel;

import java.util.ArrayList;

/**
 * List response model whose data holds the content items; the paging and status fields come from
 * BaseCacheModel.
 */
public class BaseContentListModel extends BaseCacheModel {
	private ArrayList<ContentData> data;
	

	public ArrayList<ContentData> getData() {
		return data;
	}
	
	public void setData(ArrayList<ContentData> data) {
		this.data = data;
	}
	
	@Override
	public String toString() {
		return "NewsListModel [data=" + dataToVerboseString()
				+ ", lifelimit=" + lifelimit + ", size=" + size + ", offset="
				+ offset + ", status=" + status + ", statuscode=" + statuscode
				+ "]";
	}
	
	/**
	 * Joins the verbose form of every item with no separator inside braces, or null when data is
	 * null.
	 */
	public String dataToVerboseString() {
		if (data == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder("{");
		for(ContentData cd : data){
			sb.append(cd.toVerboseString());
		}
		sb.append("}");
		
		return sb.toString();
	}
}
