/*
 * A cache model holding a single TagsData root node instead of a list. toString prints that node's
 * verbose form, or null when no node is set, along with the inherited cache fields.
 */
package com.seldezo.androidstudiotemplate.model;

import com.quanovo.libv2.model.BaseCacheModel;

/**
 *
 * タグ情報ツリーモデル
 *
 */
public class TagsTreeModel extends BaseCacheModel {
    private TagsListModel.TagsData data;

    public TagsListModel.TagsData getData() {
        return data;
    }

    public void setData(TagsListModel.TagsData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "TagsTreeModel [data=" + (data == null ? null : data.toVerboseString()) + ", lifelimit=" + lifelimit + ", size=" + size
                + ", offset=" + offset + ", status=" + status + ", statuscode=" + statuscode + "]";
    }
}
