/*
 * A cache model wrapping one TopVisualData. TopVisualData is a ContentData that adds only a
 * no-argument constructor. toString reports it with the inherited cache fields.
 */
package com.seldezo.androidstudiotemplate.model;

import com.quanovo.libv2.model.BaseCacheModel;

/**
 *
 * Top画像モデル
 *
 */
public class TopVisualModel extends BaseCacheModel {
    private TopVisualData data;

    public TopVisualData getData() {
        return data;
    }

    public void setData(TopVisualData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ShopListModel [data=" + dataToVerboseString() + ", lifelimit=" + lifelimit + ", size=" + size
                + ", offset=" + offset + ", status=" + status + ", statuscode=" + statuscode + "]";
    }

    /**
     * Unlike TagsListModel, a null data gives "{null}" rather than null, because appending a null
     * String writes "null".
     */
    public String dataToVerboseString() {
        StringBuilder builder = new StringBuilder();

        builder.append("{");
            builder.append(data == null ? null : data.toVerboseString());
        builder.append("}");

        return builder.toString();
    }

    public static class TopVisualData extends ContentData {
        public TopVisualData() {
            super();
        }
    }
}
