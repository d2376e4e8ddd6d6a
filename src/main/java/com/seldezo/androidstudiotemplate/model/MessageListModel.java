package com.seldezo.androidstudiotemplate.model;

import com.quanovo.libv2.model.BaseCacheModel;

import java.util.ArrayList;

/**
 * Cache model holding a list of MessageData items.
 */
public class MessageListModel extends BaseCacheModel {
	private ArrayList<MessageData> data;

	public ArrayList<MessageData> getData() {
		return data;
	}
	public void setData(ArrayList<MessageData> data) {
		this.data = data;
	}
	@Override
	public String toString() {
		return "MessageListModel [data=" + dataToVerboseString() + ", lifelimit=" + lifelimit
				+ ", size=" + size + ", offset=" + offset + ", status="
				+ status + ", statuscode=" + statuscode + "]";
	}

	/**
	 * Concatenates every item's verbose string inside one pair of braces with no separator; a null
	 * list gives null, an empty one "{}".
	 */
	public String dataToVerboseString() {
		if (data == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		for (MessageData item : data) {
			sb.append(item.toVerboseString());
		}
		sb.append("}");
		
		return sb.toString();
	}
}
