/*
 * Cached response whose payload is a header and footer string pair; toString adds the paging and
 * status fields inherited from BaseCacheModel, including total.
 */
package com.seldezo.androidstudiotemplate.model;

import com.quanovo.libv2.model.BaseCacheModel;

public class HTMLWrapperModel extends BaseCacheModel {

	private HTMLWrapperData data;

	public HTMLWrapperData getData() {
		return data;
	}

	public void setData(HTMLWrapperData data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "HTMLWrapperModel [data=" + data + ", lifelimit=" + lifelimit
				+ ", size=" + size + ", offset=" + offset + ", total=" + total
				+ ", status=" + status + ", statuscode=" + statuscode + "]";
	}


	/**
	 * Inner class, so each instance belongs to an enclosing HTMLWrapperModel; either string may
	 * stay null.
	 */
	public class HTMLWrapperData {
		private String header;
		private String footer;
		
		public String getHeader() {
			return header;
		}
		public void setHeader(String header) {
			this.header = header;
		}
		public String getFooter() {
			return footer;
		}
		public void setFooter(String footer) {
			this.footer = footer;
		}
		@Override
		public String toString() {
			return "HTMLWrapperData [header=" + header + ", footer=" + footer
					+ "]";
		}
	}

}
