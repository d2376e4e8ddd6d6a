/*
 * Cached response that carries a single MessageInfoData, which is a ContentData with an
 * unread-message count added. toString prints that data through dataToVerboseString, next to the
 * cache fields inherited from BaseCacheModel.
 */
package com.seldezo.androidstudiotemplate.model;

import com.quanovo.libv2.model.BaseCacheModel;

public class MessageInfoModel extends BaseCacheModel {
	private MessageInfoData data;

	public MessageInfoData getData() {
		return data;
	}
	public void setData(MessageInfoData data) {
		this.data = data;
	}
	
	/**
	 * unreadCount is a plain int, so it reads 0 until setUnreadCount is called.
	 */
	public static class MessageInfoData extends ContentData {
		protected int unreadCount;

		public int getUnreadCount() {
			return unreadCount;
		}
		public void setUnreadCount(int unreadCount) {
			this.unreadCount = unreadCount;
		}
	}
	
	@Override
	public String toString() {
		return "ShopListModel [data=" + dataToVerboseString() + ", lifelimit=" + lifelimit
				+ ", size=" + size + ", offset=" + offset + ", status="
				+ status + ", statuscode=" + statuscode + "]";
	}

	/**
	 * Wraps the single message data object in braces; while data is unset it prints null.
	 */
	public String dataToVerboseString() {
		return new StringBuilder().append("{").
				append(data == null ? null : data.toVerboseString()).
				append("}").
				toString();
	}
}
