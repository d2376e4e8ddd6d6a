/*
 * Response model whose data says whether an update is needed and carries an update URL, content
 * text and a cachelastflash timestamp. getCacheLastFlashInDate turns that timestamp into a Date
 * through ISO8601Parser.
 */
package com.quanovo.libv2.model;

import com.quanovo.libv2.util.ISO8601Parser;

import java.util.Date;

public class NeedToUpdateResponseModel extends BaseCacheModel {

	private NeedToUpdateData data;

	public NeedToUpdateData getData() {
		return data;
	}

	public void setData(NeedToUpdateData data) {
		this.data = data;
	}

	public class NeedToUpdateData{
		
		private String cachelastflash;
		private boolean needtoupdate;
		private String updateurl;
		private String content;

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		/**
		 * Parses the stored string on every call. No Date is kept.
		 */
		public Date getCacheLastFlashInDate() {
			return ISO8601Parser.parse(cachelastflash);
		}
		
		public boolean isNeedtoupdate() {
			return needtoupdate;
		}

		public void setNeedtoupdate(boolean needtoupdate) {
			this.needtoupdate = needtoupdate;
		}

		public String getUpdateurl() {
			return updateurl;
		}

		public void setUpdateurl(String updateurl) {
			this.updateurl = updateurl;
		}

		public String getCachelastflash() {
			return cachelastflash;
		}

		public void setCachelastflash(String cachelastflash) {
			this.cachelastflash = cachelastflash;
		}

		@Override
		public String toString() {
			// The content field is not included.
			return "NeedToUpdateData [needtoupdate=" + needtoupdate
					+ ", updateurl=" + updateurl + ", cachelastflash="
					+ cachelastflash + "]";
		}
	}

	@Override
	public String toString() {
		return "NeedToUpdateResponseModel [data=" + data + ", lifelimit="
				+ lifelimit + ", size=" + size + ", offset=" + offset
				+ ", status=" + status + ", statuscode=" + statuscode + "]";
	}
}
