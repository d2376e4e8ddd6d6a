/*
 * Carries a list of tag tree nodes as a cache model; lifelimit, size, offset, status and
 * statuscode come from BaseCacheModel. Each TagsData node holds an id, name, title,
 * encoded-on-read pathname, display level and child nodes. The verbose string helpers format whole
 * trees for logging.
 */
package com.seldezo.androidstudiotemplate.model;

import com.quanovo.libv2.model.BaseCacheModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.arnx.jsonic.JSONHint;

/**
 *
 * タグ情報モデル
 *
 */
public class TagsListModel extends BaseCacheModel {
    /**
     * May be null when no data was set; dataToVerboseString then returns null instead of "{}".
     */
    private ArrayList<TagsData> data;

    public ArrayList<TagsData> getData() {
        return data;
    }

    public void setData(ArrayList<TagsData> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "TypeListModel [data=" + dataToVerboseString() + ", lifelimit=" + lifelimit + ", size=" + size
                + ", offset=" + offset + ", status=" + status + ", statuscode=" + statuscode + "]";
    }

    public String dataToVerboseString() {
        if (data == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();

        builder.append("{");
        // Element strings are joined with no separator. For example, two elements give "{ShopData
        // [...]ShopData [...]}".
        for (TagsData elem : data) {
            builder.append(elem.toVerboseString());
        }
        builder.append("}");
        return builder.toString();
    }

    public static class TagsData {
        private String id;
        private String name;
        private String title;
        private String pathname;
        private int display_level;
        private List<TagsData> children;

        public String getId() {
            return id;
        }
        public void setId(String shop_id) {
            this.id = shop_id;
        }
        public String getName() {
            return name;
        }
        public void setName(String name) {
            this.name = name;
        }
        public String getTitle() {
            return title;
        }
        public void setTitle(String title) {
            this.title = title;
        }
        /**
         * Returns the stored value URL-encoded as UTF-8, not the raw value. For example, "a b/c"
         * becomes "a+b%2Fc".
         */
        public String getPathname() {
            String result = null;
            try {
                result = URLEncoder.encode(pathname, "utf-8");
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this raw-value fallback is not
                // expected to run.
                result = pathname;
            }
            return result;
        }
        public void setPathname(String pathname) {
            this.pathname = pathname;
        }
        public int getDisplay_level() {
            return display_level;
        }
        public void setDisplay_level(int display_level) {
            this.display_level = display_level;
        }
        public List<TagsData> getChildren() {
            return children;
        }
        /**
         * Sorts a copy so the stored children keep their order; throws if children is null. Not
         * a property of its own, so JSON encoding leaves it out.
         */
        @JSONHint(ignore = true)
        public List<TagsData> getChildrenSorted() {
            List<TagsData> copyList = new ArrayList<TagsData>();
            copyList.addAll(children);

            // Collections.sort is stable, so children with the same display level keep their
            // original relative order.
            Collections.sort(copyList, new TgasComparator());

            return copyList;
        }
        public void setChildren(List<TagsData> children) {
            this.children = children;
        }

        @Override
        public String toString() {
            return name;
        }

        public String toVerboseString() {
            // pathname is printed raw here, unlike getPathname, which encodes it.
            return "ShopData [id=" + id + ", name=" + name + ", pathname=" + pathname + ", display_level=" + display_level
                    + ", children=" + children + ", title=" + title + "]";
        }

        /**
         * 表示階層順でソートするためのComparator
         */
        private class TgasComparator implements Comparator<TagsData> {
            /**
             * 階層順に昇順でソート
             *
             * @param object1 階層を持つ
             * @param object2 階層を持つ
             * @return オペランドの大小関係
             */
            @Override
            public int compare(TagsData object1, TagsData object2) {
                // Ascending order: levels 1 and 3 give -2, so the level 1 node sorts first.
                return object1.getDisplay_level() - object2.getDisplay_level();
            }
        }
    }
}
