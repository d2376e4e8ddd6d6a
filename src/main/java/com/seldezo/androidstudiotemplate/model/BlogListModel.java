/*
 * Content list model whose only change to its parent is that toString is labelled BlogListModel.
 */
package com.seldezo.androidstudiotemplate.model;

public class BlogListModel extends BaseContentListModel {

	@Override
	public String toString() {
		return "BlogListModel [data=" + dataToVerboseString()
				+ ", lifelimit=" + lifelimit + ", size=" + size + ", offset="
				+ offset + ", status=" + status + ", statuscode=" + statuscode
				+ "]";
	}

}
