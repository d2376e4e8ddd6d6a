/*
 * Cache model wrapping one CheckPwData. Its toString shows that item's verbose form, or null when
 * there is none, together with the inherited cache fields.
 */
package com.seldezo.androidstudiotemplate.model;

import com.quanovo.libv2.model.BaseCacheModel;

public class CheckPwModel extends BaseCacheModel {

	private CheckPwData data;

	public CheckPwData getData() {
		return data;
	}
	
	public void setData(CheckPwData data) {
		this.data = data;
	}
	
	@Override
	public String toString() {
		return "MessageDetailModel [data=" + (data == null ? null : data.toVerboseString())
				+ ", lifelimit=" + lifelimit + ", size=" + size + ", offset="
				+ offset + ", status=" + status + ", statuscode=" + statuscode
				+ "]";
	}
}
