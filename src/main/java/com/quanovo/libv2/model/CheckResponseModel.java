/*
 * Response model whose data holds a single found flag on top of the shared cache and status
 * fields.
 */
package com.quanovo.libv2.model;

public class CheckResponseModel extends BaseCacheModel {

	private CheckResponseData data;

	public CheckResponseData getData() {
		return data;
	}

	public void setData(CheckResponseData data) {
		this.data = data;
	}

	@Override
	public String toString() {
		// Leaves out total and the system and maintenance fields.
		return "CheckResponseModel [data=" + data + ", lifelimit="
				+ lifelimit + ", size=" + size + ", offset=" + offset
				+ ", status=" + status + ", statuscode=" + statuscode + "]";
	}

	/**
	 * A non-static inner class, so each instance needs an enclosing CheckResponseModel.
	 */
	public class CheckResponseData{
		
		private boolean found;

		public boolean isFound() {
			return found;
		}

		public void setFound(boolean found) {
			this.found = found;
		}

		@Override
		public String toString() {
			return "CheckResponseData [found=" + found + "]";
		}
	}
}
